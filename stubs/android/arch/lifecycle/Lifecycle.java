package android.arch.lifecycle;

/**
 * Stand-in for the architecture components' Lifecycle: a state that observers follow.
 */
public abstract class Lifecycle {

    public abstract State getCurrentState();

    public abstract void addObserver(LifecycleObserver observer);

    public abstract void removeObserver(LifecycleObserver observer);

    // Ordered from lowest to highest, so compareTo tells whether one state is above another
    public enum State {
        DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
    }

    public enum Event {
        ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY
    }
}
