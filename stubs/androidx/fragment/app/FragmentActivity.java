// Stands in for the fragment library's activity; the project only uses what Activity has.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
