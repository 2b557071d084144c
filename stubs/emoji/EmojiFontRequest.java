// Stands in for the emoji library's font request, found when the device has a font provider.
package emoji;

public final class EmojiFontRequest {
    public final EmojiCompatState state;

    public EmojiFontRequest(EmojiCompatState state) {
        this.state = state;
    }
}
