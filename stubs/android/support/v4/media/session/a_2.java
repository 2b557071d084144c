// Stands in for the emoji library's default font request lookup (under the short name the caller
// imports): asks the package manager for an emoji font provider, null when the device has none.
package android.support.v4.media.session;

import android.content.Context;
import android.content.Intent;

import emoji.EmojiCompatState;
import emoji.EmojiFontRequest;

public final class a_2 {
    private a_2() {}

    public static EmojiFontRequest o(Context context) {
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        if (context.getPackageManager().queryIntentContentProviders(intent, 0).isEmpty()) {
            return null;
        }
        return new EmojiFontRequest(new EmojiCompatState());
    }
}
