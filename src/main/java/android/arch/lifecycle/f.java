package android.arch.lifecycle;

import app.LifecycleChecks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Lifecycle whose state is driven by a(Event) or a(State). The owner is held only weakly.
 */
public final class f extends Lifecycle {
    private android.arch.a.b.a_2<LifecycleObserver, f.a_2> a_5;
    /**
     * Number of observer registrations currently running.
     */
    private int d;
    /**
     * True while an outer a(State) call is syncing observers.
     */
    private boolean e;
    /**
     * Set when the state changes during a sync, so running loops stop and d() starts another pass.
     */
    private boolean f_3;
    /**
     * Stack of states being dispatched. An observer added from a callback is capped at the top
     * entry so it never passes its parent.
     */
    private ArrayList<State> g;
    private final WeakReference<LifecycleOwner> c_3;
    private State b;

    public f(LifecycleOwner provider) {
        this.a_5 = new android.arch.a.b.a_2<>();
        this.d = 0;
        this.e = false;
        this.f_3 = false;
        this.g = new ArrayList<>();
        this.c_3 = new WeakReference<>(provider);
        this.b = State.INITIALIZED;
    }

    // Returns the lower of the two states; a null second state does not limit
    static State a(State state1, State state2) {
        return state2 != null && state2.compareTo(state1) < 0 ? state2 : state1;
    }

    // Moves observers up to the current state, oldest first
    private void a(LifecycleOwner lifecycleOwner) {
        Iterator iterator = this.a_5.a();

        while (iterator.hasNext() && !this.f_3) {
            Map.Entry<LifecycleObserver, f.a_2> entry = (Map.Entry<LifecycleObserver, f.a_2>) iterator.next();
            f.a_2 observer = entry.getValue();

            // this.b is re-read on every step, so a state change made inside a callback limits
            // further moves. The loop also stops once the entry no longer passes the check on a_5.
            while (observer.a.compareTo(this.b) < 0 && !this.f_3 && this.a_5.c(entry.getKey())) {
                // Pushes the state being left, so observers added inside this callback stay at or
                // below it. It is popped right after.
                this.b(observer.a);
                observer.a(lifecycleOwner, c(observer.a));
                this.c();
            }
        }
    }

    /**
     * Maps an event to the state it leads to. Any other event value throws.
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
        this.g.add(state);
    }

    // Moves observers down to the current state, newest first
    private void b(LifecycleOwner lifecycleOwner) {
        android.arch.a.b.b_2 map = this.a_5;
        Iterator descendingIterator = new android.arch.a.b.b_2.b_3<>(map.c, map.b);
        map.d.put(descendingIterator, Boolean.FALSE);

        while (descendingIterator.hasNext() && !this.f_3) {
            Map.Entry<LifecycleObserver, f.a_2> entry = (Map.Entry<LifecycleObserver, f.a_2>) descendingIterator.next();
            f.a_2 observer = entry.getValue();

            while (observer.a.compareTo(this.b) > 0 && !this.f_3 && this.a_5.c(entry.getKey())) {
                State observerState = observer.a;
                Event event;
                // Downward step takes the event that leaves the current state, e.g. RESUMED gives
                // ON_PAUSE and pushes STARTED.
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
                this.b(b(event));
                observer.a(lifecycleOwner, event);
                this.c();
            }
        }
    }

    // True when the oldest and newest observers are both at the current state
    private boolean b() {
        // With no observers there is nothing to sync.
        if (this.a_5.e == 0) {
            return true;
        }
        State eldestObserverState = this.a_5.b.getValue().a;
        State newestObserverState = this.a_5.c.getValue().a;
        // Checking only the eldest and newest is enough because c() caps each new observer at the
        // state of the one before it.
        return eldestObserverState == newestObserverState && this.b == newestObserverState;
    }

    /**
     * Upward step takes the event that leaves the given state. DESTROYED restarts with ON_CREATE,
     * and RESUMED has no higher state.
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

    /**
     * Target for an observer is the lowest of the current state, the previous entry's state, and
     * the innermost state being dispatched.
     */
    private State c(LifecycleObserver observer) {
        Map.Entry previous = this.a_5.c(observer) ? this.a_5.a.get(observer).d : null;
        State siblingState = previous != null ? ((f.a_2) previous.getValue()).a : null;
        State parentState = !this.g.isEmpty() ? this.g.get(this.g.size() - 1) : null;
        return a(a(this.b, siblingState), parentState);
    }

    private void c() {
        this.g.remove(this.g.size() - 1);
    }

    /**
     * If the owner has been collected, observers keep their states and nothing is dispatched.
     */
    private void d() {
        LifecycleOwner lifecycleOwner = this.c_3.get();
        if (lifecycleOwner == null) {
            LifecycleChecks.onOwnerCollected();
            return;
        }
        // Each pass moves observers down, newest first, then up, oldest first. Clearing f_3 lets a
        // change during the pass trigger another one.
        while (!this.b()) {
            this.f_3 = false;
            if (this.b.compareTo(this.a_5.b.getValue().a) < 0) {
                this.b(lifecycleOwner);
            }

            Map.Entry<LifecycleObserver, f.a_2> newest = this.a_5.c;
            if (!this.f_3 && newest != null && this.b.compareTo(newest.getValue().a) > 0) {
                this.a(lifecycleOwner);
            }
        }
        this.f_3 = false;
    }

    @Override
    public final State a() {
        return this.b;
    }

    public final void a(Event event) {
        this.a(b(event));
    }

    public final void a(State next) {
        if (this.b == next) {
            return;
        }
        this.b = next;
        // Only the outermost call syncs. A nested change from a callback or a registration only
        // sets f_3, and the running sync picks up the new state.
        if (!this.e && this.d == 0) {
            this.e = true;
            this.d();
            this.e = false;
            return;
        }
        this.f_3 = true;
    }

    @Override
    public final void a(LifecycleObserver observer) {
        // An observer added after destruction starts at DESTROYED and so receives no events.
        State initialState = this.b == State.DESTROYED ? State.DESTROYED : State.INITIALIZED;
        f.a_2 statefulObserver = new f.a_2(observer, initialState);
        // A non-null result ends the call without sending any events.
        if (this.a_5.a(observer, statefulObserver) != null) {
            return;
        }
        LifecycleOwner lifecycleOwner = this.c_3.get();
        if (lifecycleOwner == null) {
            return;
        }
        // Nested registrations skip the final sync and leave it to the outermost call.
        boolean isReentrance = this.d != 0 || this.e;
        State targetState = this.c(observer);
        ++this.d;

        while (statefulObserver.a.compareTo(targetState) < 0 && this.a_5.c(observer)) {
            this.b(statefulObserver.a);
            statefulObserver.a(lifecycleOwner, c(statefulObserver.a));
            this.c();
            // Recomputed after every event, because the callback may change the state or add
            // observers.
            targetState = this.c(observer);
        }

        if (!isReentrance) {
            this.d();
        }

        --this.d;
    }

    @Override
    public final void b(LifecycleObserver observer) {
        this.a_5.b(observer);
    }

    static final class a_2 {
        GenericLifecycleObserver b;
        State a;

        a_2(LifecycleObserver observer, State initialState) {
            this.b = Lifecycling.a(observer);
            this.a = initialState;
        }

        final void a(LifecycleOwner owner, Event event) {
            State newState = f.b(event);
            // While the callback runs, the state is the lower of old and new, so it never reads as
            // already reached. It is set to the new state afterwards.
            this.a = f.a(this.a, newState);
            this.b.a(owner, event);
            this.a = newState;
        }
    }
}
