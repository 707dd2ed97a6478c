package unnamed;

/** Stand-in for the Flutter engine's method-call handler. */
public interface q61 {
    void onMethodCall(m61 call, MethodResult result);
}
