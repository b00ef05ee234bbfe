package android.arch.lifecycle;

/**
 * Stand-in for the architecture components' observer that receives every event.
 */
public interface GenericLifecycleObserver extends LifecycleObserver {
    void onStateChanged(LifecycleOwner owner, Lifecycle.Event event);
}
