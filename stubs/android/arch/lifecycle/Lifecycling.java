package android.arch.lifecycle;

/**
 * Stand-in for the architecture components' Lifecycling: turns an observer into one that takes
 * every event. A plain observer declares no callbacks, so it is given one that ignores them.
 */
public final class Lifecycling {

    static GenericLifecycleObserver getCallback(Object observer) {
        if (observer instanceof GenericLifecycleObserver) {
            return (GenericLifecycleObserver) observer;
        }
        return (owner, event) -> {
        };
    }
}
