package unnamed;

public final class nh2 {
    /** Called before the call channel is built. Nothing is handed to it, so there is nothing to do. */
    public static void k() {
    }
}
