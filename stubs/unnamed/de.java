package unnamed;

/** Stand-in, under its short name, for a renderer: a its lock, r its listener. */
public class de {
    public final Object a = new Object();
    public v10 r;
}
