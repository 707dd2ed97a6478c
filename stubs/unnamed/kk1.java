package unnamed;

/** Stand-in for Kotlin's IntRef. */
public final class kk1 {
    public int a;
}
