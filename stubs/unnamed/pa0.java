package unnamed;

/** Stand-in for a media library's extractor under its short name. */
public interface pa0 {
}
