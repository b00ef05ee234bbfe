package app;

import android.util.Log;

/**
 * Reports lifecycle states that should not happen.
 */
public class LifecycleChecks {

    public static void onOwnerCollected(){
        Log.w("LifecycleChecks", "The lifecycle owner has been collected; no event is dispatched.");
    }
}
