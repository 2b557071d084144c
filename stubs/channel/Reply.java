// Stand-in for the host engine's reply handle: the plug-in answers each method call once through it.
package channel;

public interface Reply {
    void success(Object result);

    void error(Object details, String code, String message);
}
