// Stands in for the plug-in that starts the emoji font load; it holds the app's context.
package emoji;

import android.content.Context;

public final class EmojiHost {
    public final Context context;

    public EmojiHost(Context context) {
        this.context = context;
    }
}
