package unnamed;

/** Stand-in for a media library's extractor factory under its short name. */
public interface sa0 {
    pa0[] b();
}
