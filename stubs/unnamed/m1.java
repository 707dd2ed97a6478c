package unnamed;

/** Stand-in for a media library's function under its short name. */
public interface m1 {
    Object apply(Object o);
}
