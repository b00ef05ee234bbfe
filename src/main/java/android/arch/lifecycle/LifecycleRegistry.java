/*
 * Keeps a set of observers in step with one lifecycle state by sending each observer the
 * single-step events that carry it from its own state to the registry's. markState, or
 * handleLifecycleEvent through it, sets the state. The outermost call then runs a sync that moves
 * observers down, newest first, and then up, oldest first, until the eldest and newest both match.
 * addObserver walks a new observer up to a target no higher than its older neighbour or any
 * observer whose callback is running; those running callbacks are tracked on the parentStates
 * stack. Nested changes made from callbacks only set stateChanged, which ends the running pass so
 * that the sync restarts with the new state.
 */
package android.arch.lifecycle;

import android.arch.core.internal.FastSafeIterableMap;
import android.arch.core.internal.SafeIterableMap;
import app.LifecycleChecks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Lifecycle whose state is driven by events or set states. The owner is held only weakly.
 */
public final class LifecycleRegistry extends Lifecycle {
    /**
     * Observers in registration order, eldest at start and newest at end. New observers start no
     * higher than their older neighbour, and passes move older ones up first and newer ones down
     * first, so the sync compares only with these two ends.
     */
    private FastSafeIterableMap<LifecycleObserver, ObserverWithState> observerMap;
    /**
     * Depth of addObserver calls in progress; while it is above zero, markState only flags the
     * change.
     */
    private int addingObservers;
    /**
     * True while an outer markState call is syncing observers.
     */
    private boolean handlingEvent;
    /**
     * Set by a markState call made during a sync or a registration; both passes stop on it so that
     * d starts another pass with the new state.
     */
    private boolean stateChanged;
    /**
     * Stack of states pushed before each dispatch and popped after it; its top caps the target of
     * an observer added from inside that callback.
     */
    private ArrayList<State> parentStates;
    private final WeakReference<LifecycleOwner> owner;
    private State state;

    public LifecycleRegistry(LifecycleOwner provider) {
        this.observerMap = new FastSafeIterableMap<>();
        this.parentStates = new ArrayList<>();
        this.owner = new WeakReference<>(provider);
        this.state = State.INITIALIZED;
    }

    // Returns the lower of the two states; a null second state does not limit
    static State a(State state1, State state2) {
        return state2 != null && state2.compareTo(state1) < 0 ? state2 : state1;
    }

    // Moves observers up to the current state, oldest first
    private void a(LifecycleOwner lifecycleOwner) {
        // Also reaches observers added by a callback during the pass, so they are moved up in the
        // same pass.
        Iterator iterator = this.observerMap.iteratorWithAdditions();

        while (iterator.hasNext() && !this.stateChanged) {
            Map.Entry<LifecycleObserver, ObserverWithState> entry = (Map.Entry<LifecycleObserver, ObserverWithState>) iterator.next();
            ObserverWithState observer = entry.getValue();

            // this.state is re-read on every step, so a state change made inside a callback limits
            // further moves. The loop also stops once the entry is no longer in observerMap.
            while (observer.state.compareTo(this.state) < 0 && !this.stateChanged && this.observerMap.contains(entry.getKey())) {
                // Pushes the state from before the step, the lower end of it, so an observer added
                // from this callback stops there, for example CREATED while ON_START runs.
                this.b(observer.state);
                observer.dispatchEvent(lifecycleOwner, c(observer.state));
                this.c();
            }
        }
    }

    /**
     * State an observer is in after the event; ON_PAUSE and ON_STOP are downward steps, so
     * ON_PAUSE leads to STARTED.
     */
    static State b(Event event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                return State.CREATED;
            case ON_START:
            case ON_PAUSE:
                return State.STARTED;
            case ON_RESUME:
                return State.RESUMED;
            case ON_DESTROY:
                return State.DESTROYED;
            default:
                throw new IllegalArgumentException("Unexpected event value " + event);
        }
    }

    private void b(State state) {
        this.parentStates.add(state);
    }

    // Moves observers down to the current state, newest first
    private void b(LifecycleOwner lifecycleOwner) {
        SafeIterableMap map = this.observerMap;
        // The iterator is built from end back to start, so it runs newest first. Putting it in the
        // map's iterator set means removals made in callbacks are reported to it. It does not
        // reach observers added during the pass.
        Iterator descendingIterator = new SafeIterableMap.DescendingIterator<>(map.end, map.start);
        map.iterators.put(descendingIterator, Boolean.FALSE);

        while (descendingIterator.hasNext() && !this.stateChanged) {
            Map.Entry<LifecycleObserver, ObserverWithState> entry = (Map.Entry<LifecycleObserver, ObserverWithState>) descendingIterator.next();
            ObserverWithState observer = entry.getValue();

            while (observer.state.compareTo(this.state) > 0 && !this.stateChanged && this.observerMap.contains(entry.getKey())) {
                State observerState = observer.state;
                Event event;
                switch (observerState) {
                    case INITIALIZED:
                        throw new IllegalArgumentException();
                    case CREATED:
                        event = Event.ON_DESTROY;
                        break;
                    case STARTED:
                        event = Event.ON_STOP;
                        break;
                    case RESUMED:
                        event = Event.ON_PAUSE;
                        break;
                    case DESTROYED:
                        throw new IllegalArgumentException();
                    default:
                        throw new IllegalArgumentException("Unexpected state value " + observerState);
                }
                // Pushes the state after the step, for example STARTED while ON_PAUSE goes out
                // from RESUMED, which is the lower of the two as in the upward pass.
                this.b(b(event));
                observer.dispatchEvent(lifecycleOwner, event);
                this.c();
            }
        }
    }

    // True when the oldest and newest observers are both at the current state
    private boolean b() {
        // An empty map counts as synced, which keeps d from reading null start and end entries.
        if (this.observerMap.size == 0) {
            return true;
        }
        State eldestObserverState = this.observerMap.start.getValue().state;
        State newestObserverState = this.observerMap.end.getValue().state;
        return eldestObserverState == newestObserverState && this.state == newestObserverState;
    }

    /**
     * Upward event from a state: INITIALIZED and DESTROYED both step up with ON_CREATE, and
     * RESUMED has nothing above it, so it throws.
     */
    private static Event c(State state) {
        switch (state) {
            case INITIALIZED:
            case DESTROYED:
                return Event.ON_CREATE;
            case CREATED:
                return Event.ON_START;
            case STARTED:
                return Event.ON_RESUME;
            case RESUMED:
                throw new IllegalArgumentException();
            default:
                throw new IllegalArgumentException("Unexpected state value " + state);
        }
    }

    private State c(LifecycleObserver observer) {
        // previous is the entry just older than this observer; it is null when the observer is the
        // eldest or is not in the map.
        Map.Entry previous = this.observerMap.contains(observer) ? this.observerMap.hashMap.get(observer).previous : null;
        State siblingState = previous != null ? ((ObserverWithState) previous.getValue()).state : null;
        State parentState = !this.parentStates.isEmpty() ? this.parentStates.get(this.parentStates.size() - 1) : null;
        // Lowest of the registry state, that neighbour's state and the innermost running
        // callback's state. With state RESUMED, the neighbour at STARTED and CREATED on the stack,
        // the target is CREATED.
        return a(a(this.state, siblingState), parentState);
    }

    private void c() {
        // Each call follows a matching push; popping an empty stack would throw
        // IndexOutOfBoundsException.
        this.parentStates.remove(this.parentStates.size() - 1);
    }

    private void d() {
        LifecycleOwner lifecycleOwner = this.owner.get();
        // With the owner collected, nothing is dispatched and observers stay where they are.
        if (lifecycleOwner == null) {
            LifecycleChecks.onOwnerCollected();
            return;
        }
        // Each pass moves observers down, newest first, then up, oldest first. Clearing
        // stateChanged lets a change during the pass trigger another one.
        while (!this.b()) {
            this.stateChanged = false;
            // A state below the eldest's, which is the highest, means some observers must step
            // down.
            if (this.state.compareTo(this.observerMap.start.getValue().state) < 0) {
                this.b(lifecycleOwner);
            }

            Map.Entry<LifecycleObserver, ObserverWithState> newest = this.observerMap.end;
            // A state above the newest's, which is the lowest, means some must step up; this is
            // skipped when a new state cut the down pass short.
            if (!this.stateChanged && newest != null && this.state.compareTo(newest.getValue().state) > 0) {
                this.a(lifecycleOwner);
            }
        }
        this.stateChanged = false;
    }

    @Override
    public final State getCurrentState() {
        return this.state;
    }

    public final void handleLifecycleEvent(Event event) {
        // For example, ON_PAUSE maps to STARTED and ON_STOP maps to CREATED.
        this.markState(b(event));
    }

    public final void markState(State next) {
        // An unchanged state returns early, so a repeated event dispatches nothing.
        if (this.state == next) {
            return;
        }
        this.state = next;
        // Only the outermost call syncs. A nested change from a callback or a registration only
        // sets stateChanged, and the running sync picks up the new state.
        if (!this.handlingEvent && this.addingObservers == 0) {
            this.handlingEvent = true;
            this.d();
            this.handlingEvent = false;
            return;
        }
        this.stateChanged = true;
    }

    @Override
    public final void addObserver(LifecycleObserver observer) {
        // An observer added after destruction starts at DESTROYED, its target can be no higher,
        // and it gets no events; any other observer starts at INITIALIZED and is walked up.
        State initialState = this.state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED;
        ObserverWithState statefulObserver = new ObserverWithState(observer, initialState);
        // A duplicate keeps its first entry and state, and the new wrapper is dropped.
        if (this.observerMap.putIfAbsent(observer, statefulObserver) != null) {
            return;
        }
        LifecycleOwner lifecycleOwner = this.owner.get();
        // With the owner collected, the observer stays registered at its initial state.
        if (lifecycleOwner == null) {
            return;
        }
        // When called from a callback or from another registration, the outer call's sync finishes
        // the work, so this call skips d.
        boolean isReentrance = this.addingObservers != 0 || this.handlingEvent;
        State targetState = this.c(observer);
        // Counted before dispatching, so a markState call from these callbacks only sets
        // stateChanged.
        ++this.addingObservers;

        // Stops if a callback removes the observer. The target is recomputed each step because
        // callbacks may change the state or its neighbours; with state STARTED and no older
        // observers, this sends ON_CREATE and then ON_START.
        while (statefulObserver.state.compareTo(targetState) < 0 && this.observerMap.contains(observer)) {
            this.b(statefulObserver.state);
            statefulObserver.dispatchEvent(lifecycleOwner, c(statefulObserver.state));
            this.c();
            targetState = this.c(observer);
        }

        if (!isReentrance) {
            this.d();
        }

        --this.addingObservers;
    }

    @Override
    public final void removeObserver(LifecycleObserver observer) {
        // The map updates its open iterators, and the contains checks in the passes stop further
        // events to the removed observer.
        this.observerMap.remove(observer);
    }

    static final class ObserverWithState {
        GenericLifecycleObserver lifecycleObserver;
        State state;

        ObserverWithState(LifecycleObserver observer, State initialState) {
            // Lifecycling returns the observer itself when it already takes every event, and
            // otherwise returns an adapter.
            this.lifecycleObserver = Lifecycling.getCallback(observer);
            this.state = initialState;
        }

        final void dispatchEvent(LifecycleOwner owner, Event event) {
            State newState = LifecycleRegistry.b(event);
            // During the callback the state reads as the lower of the before and after states, for
            // example STARTED while ON_PAUSE runs from RESUMED, so observers added then target no
            // higher.
            this.state = LifecycleRegistry.a(this.state, newState);
            this.lifecycleObserver.onStateChanged(owner, event);
            this.state = newState;
        }
    }
}
