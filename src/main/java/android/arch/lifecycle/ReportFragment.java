/*
 * Reports the host activity's lifecycle to its registry through a fragment with no view.
 * injectIfNeededIn adds one instance per activity, and each fragment callback first calls super
 * and then passes the matching event to dispatch. dispatch finds the activity's LifecycleRegistry
 * and calls handleLifecycleEvent, which maps the event to a state, e.g. ON_PAUSE to STARTED and
 * ON_STOP to CREATED.
 */
package android.arch.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

// Headless fragment that forwards the host activity's lifecycle events
public final class ReportFragment extends Fragment {
    private ReportFragment.ActivityInitializationListener processListener;

    /**
     * The tag lookup keeps a second report fragment from being added. executePendingTransactions
     * applies the add immediately.
     */
    public static void injectIfNeededIn(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        // After the first call the tag is found, so repeated calls for the same activity add
        // nothing.
        if (manager.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            manager.beginTransaction().add(new ReportFragment(), "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            manager.executePendingTransactions();
        }

    }

    private void dispatch(Lifecycle.Event event) {
        // getActivity returns null once the fragment is detached, and null fails both instanceof
        // checks, so no event is sent then.
        Activity activity = this.getActivity();
        // Only owners of these types receive events; any other activity is ignored.
        if (activity instanceof LifecycleRegistryOwner) {
            ((LifecycleRegistryOwner) activity).getLifecycle().handleLifecycleEvent(event);
        } else if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            // Any other Lifecycle implementation receives nothing from this fragment.
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ON_CREATE waits for onActivityCreated, so the registry reaches CREATED only after the
        // activity's onCreate has returned.
        this.dispatch(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.dispatch(Lifecycle.Event.ON_START);
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.dispatch(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public final void onPause() {
        super.onPause();
        this.dispatch(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.dispatch(Lifecycle.Event.ON_STOP);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.dispatch(Lifecycle.Event.ON_DESTROY);
        // Drops the reference when the fragment is destroyed.
        this.processListener = null;
    }

    interface ActivityInitializationListener {
    }
}
