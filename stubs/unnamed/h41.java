package unnamed;

/** Stand-in for a plain media library type under its short name. */
public final class h41 {
}
