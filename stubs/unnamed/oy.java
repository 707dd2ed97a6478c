package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/** Stand-in, under its short name, for an audio sink: c0 counts pending events, j is the current event. */
public final class oy {
    public static final AtomicInteger c0 = new AtomicInteger();
    public eq0 n;
    public ky j;
    public my p;
    public w9 t;
    public long W;
    public boolean O;
    public boolean N;
}
