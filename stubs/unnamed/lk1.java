package unnamed;

/** Stand-in for Kotlin's ObjectRef. */
public final class lk1 {
    public Object a;
}
