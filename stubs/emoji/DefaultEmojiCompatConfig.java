// Stands in for the emoji library's default configuration: asks the package manager for an emoji
// font provider, and gives null when the device has none.
package emoji;

import android.content.Context;
import android.content.Intent;

public final class DefaultEmojiCompatConfig {
    private DefaultEmojiCompatConfig() {}

    public static EmojiFontRequest create(Context context) {
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        if (context.getPackageManager().queryIntentContentProviders(intent, 0).isEmpty()) {
            return null;
        }
        return new EmojiFontRequest(new EmojiCompatState());
    }
}
