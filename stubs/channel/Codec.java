// Stands in for the host engine's message codec. The stand-in messenger keeps messages as objects,
// so encoding hands each message on unchanged.
package channel;

public final class Codec {
    public Object encode(Object message) {
        return message;
    }
}
