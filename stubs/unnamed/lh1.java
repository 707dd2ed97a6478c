package unnamed;

/** Stand-in for a camera library's surface provider under its short name. */
public interface lh1 {
    void d(g32 request);
}
