package unnamed;

/** Stand-in for Kotlin's BooleanRef. */
public final class jk1 {
    public boolean a;
}
