package android.arch.lifecycle;

/**
 * Stand-in for the architecture components' owner that hands out its registry itself.
 */
public interface LifecycleRegistryOwner extends LifecycleOwner {
    @Override
    LifecycleRegistry getLifecycle();
}
