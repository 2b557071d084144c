// Stands in for the host engine's binary messenger. There is no host to pass messages to: it keeps
// the last message sent and the channel it was sent on.
package channel;

public class Messenger {
    public String lastChannel;
    public Object lastMessage;

    public void send(String channel, Object message) {
        this.lastChannel = channel;
        this.lastMessage = message;
    }
}
