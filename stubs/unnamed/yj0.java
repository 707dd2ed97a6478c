package unnamed;

/** Stand-in for a media library's listener under its short name. */
public interface yj0 {
    void invoke(Object o);
}
