package android.arch.lifecycle;

/**
 * Stand-in for the architecture components' marker type of a lifecycle observer.
 */
public interface LifecycleObserver {
}
