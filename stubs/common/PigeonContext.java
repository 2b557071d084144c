// Stands in for the web view plug-in's shared context: its messenger, its instance registry and
// the codec its channels use.
package common;

import channel.Codec;
import channel.Messenger;
import webview.InstanceRegistry;

public final class PigeonContext {
    public final Messenger binaryMessenger;
    public final InstanceRegistry instanceManager;

    public PigeonContext(Messenger binaryMessenger, InstanceRegistry instanceManager) {
        this.binaryMessenger = binaryMessenger;
        this.instanceManager = instanceManager;
    }

    public Codec codec() {
        return new Codec();
    }
}
