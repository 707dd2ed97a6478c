/*
 * Name and arguments only: unlike Flutter's MethodCall, there are no argument(key) or hasArgument
 * helpers.
 */
package unnamed;

/** Stand-in for the Flutter engine's method call: the method name and its arguments. */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
