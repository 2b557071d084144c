// Stands in for the support library's permission request helper: asks the activity itself.
package permissions;

import androidx.fragment.app.FragmentActivity;

public final class PermissionUtils {
    private PermissionUtils() {}

    public static void requestPermissions(FragmentActivity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
