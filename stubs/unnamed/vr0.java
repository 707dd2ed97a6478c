package unnamed;

/** Stand-in for a camera library's image reader under its short name. */
public interface vr0 {
    AutoCloseable acquireLatestImage();
}
