package unnamed;

/** Stand-in, under its short name, for a renderer's listener: c its lock. */
public final class v10 {
    public final Object c = new Object();
    public Object f;
}
