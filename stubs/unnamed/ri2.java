package unnamed;

/** Stand-in, under its short name, for an audio sink error: a its code. */
public final class ri2 extends Exception {
    public final int a;

    public ri2(int a) {
        super("Audio sink error " + a);
        this.a = a;
    }
}
