// Stands in for the messaging library's handler of an incoming intent; the caller supplies the work.
package common;

import android.content.Intent;

public interface IntentHandler {
    void handle(Intent intent);
}
