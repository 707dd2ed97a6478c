package unnamed;

/** Stand-in for the Flutter engine's method call: a is the method name, b its arguments. */
public final class m61 {
    public final String a;
    public final Object b;

    public m61(String a, Object b) {
        this.a = a;
        this.b = b;
    }
}
