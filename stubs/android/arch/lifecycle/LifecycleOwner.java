package android.arch.lifecycle;

/**
 * Stand-in for the architecture components' owner of a Lifecycle.
 */
public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
