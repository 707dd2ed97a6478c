package unnamed;

/** Stand-in for the Flutter engine's reply to a method-channel call. */
public interface MethodResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
