// Stands in for the messaging plug-in that owns kind 7's work; the work reads nothing from it.
package messaging;

public final class MessagingHost {
}
