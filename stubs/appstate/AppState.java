// Stands in for an app's stored settings; only the auto-init flag is read.
package appstate;

public final class AppState {
    public boolean autoInitEnabled = true;
}
