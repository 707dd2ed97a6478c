package unnamed;

/**
 * Stand-in for the Flutter engine's method channel. Dart calls the native handler; calls from
 * native code go to the Dart side, which the host (a test, the start example) sets. With no Dart
 * side set, a call goes nowhere, as with no Dart listener.
 */
public class PlatformChannel {
    public static MethodCallHandler dart;

    public final String name;
    public MethodCallHandler handler;

    public PlatformChannel(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    public void invokeMethod(String method, Object arguments, MethodResult result) {
        // With no Dart side set, result is never called; Flutter instead calls notImplemented when
        // no Dart handler answers.
        if (dart != null) {
            dart.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
