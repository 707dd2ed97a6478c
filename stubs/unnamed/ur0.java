package unnamed;

/** Stand-in for a camera library's image-available listener under its short name. */
public interface ur0 {
    void f(vr0 reader);
}
