package unnamed;

public final class NotificationApiHelper {
    /** Called before a channel is built. Nothing is handed to it, so there is nothing to do. */
    public static void prepare() {
    }
}
