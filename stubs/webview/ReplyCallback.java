// Stands in for the web view plug-in's reply handler of a callback message: the transform the reply
// goes to and which callback it answers.
package webview;

import functions.JoinTransform;

public final class ReplyCallback {
    public final JoinTransform transform;
    public final int kind;

    public ReplyCallback(JoinTransform transform, int kind) {
        this.transform = transform;
        this.kind = kind;
    }
}
