package unnamed;

/**
 * Stand-in, under its short name, for an audio event that a renderer's dispatcher posts: an error
 * (b), or an underrun's buffer size (c), duration (d, ms) and elapsed time (e, ms). Run, it hands
 * itself to the dispatcher's listener, if one is set.
 */
public final class d9 implements Runnable {
    public final f9 a;
    public ri2 b;
    public int mode;
    public int c;
    public long d;
    public long e;

    public d9(f9 a, ri2 b, int mode) {
        this.a = a;
        this.b = b;
        this.mode = mode;
    }

    public d9(f9 a, int c, long d, long e) {
        this.a = a;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    @Override
    public void run() {
        if (a.b != null) {
            a.b.invoke(this);
        }
    }
}
