// Stands in for the web view plug-in's API holder; it owns the shared context.
package webview;

import common.PigeonContext;

public final class WebViewHost {
    public final PigeonContext pigeonContext;

    public WebViewHost(PigeonContext pigeonContext) {
        this.pigeonContext = pigeonContext;
    }
}
