// Stands in for the web view plug-in's web view client; it belongs to its API holder.
package webview;

public final class WebViewWrapper {
    public final WebViewHost host;

    public WebViewWrapper(WebViewHost host) {
        this.host = host;
    }
}
