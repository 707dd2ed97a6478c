package unnamed;

/** Stand-in for Kotlin's Pair. */
public final class nc1 {
    public final Object a;
    public final Object b;

    public nc1(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
