// Stands in for the host engine's message channel: encodes a message with its codec and hands it to
// the messenger under the channel's name.
package common;

import java.util.List;

import channel.Codec;
import channel.Messenger;
import webview.ReplyCallback;

public final class MessageChannel {
    public final Messenger messenger;
    public final String name;
    public final Codec codec;

    /** The task queue and the last int are taken as the caller passes them; neither is used here. */
    public MessageChannel(Messenger messenger, String name, Codec codec, Object taskQueue, int kind) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(List<?> args, ReplyCallback callback) {
        // No host answers the stand-in messenger, so the callback is never called.
        this.messenger.send(this.name, this.codec.encode(args));
    }
}
