package unnamed;

/** Stand-in for a media library's renderer wakeup listener under its short name. */
public interface r90 {
    void a();
}
