package unnamed;

/** Stand-in for one of a media library's extractors under its short name. */
public final class z0 implements pa0 {
}
