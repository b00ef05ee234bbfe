/*
 * Checks the order in which LifecycleRegistry hands lifecycle events to observers. Lambda
 * observers record "name EVENT" strings into a shared log, which each test compares with the
 * expected sequence. One test watches the registry of a real MainActivity. The rest drive a bare
 * registry through handleLifecycleEvent, including observers that add, remove or move the state
 * from inside a callback, and an owner that has been garbage collected.
 */
package android.arch.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import a.dev.mobile.thread.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleRegistryTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty log and a
     * fresh owner and registry.
     */
    private final List<String> log = new ArrayList<>();
    private final LifecycleOwner owner = () -> null;
    private final LifecycleRegistry registry = new LifecycleRegistry(owner);

    private GenericLifecycleObserver recorder(String name) {
        return (source, event) -> log.add(name + " " + event);
    }

    @Test
    public void observerOfMainActivityReceivesItsEventsInOrder() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // Added before setup runs the creation steps, so the observer receives each event as the
        // activity moves up.
        controller.get().getLifecycle().addObserver(recorder("A"));

        controller.setup();
        assertEquals(Arrays.asList("A ON_CREATE", "A ON_START", "A ON_RESUME"), log);
        assertEquals(Lifecycle.State.RESUMED, controller.get().getLifecycle().getCurrentState());

        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("A ON_CREATE", "A ON_START", "A ON_RESUME", "A ON_PAUSE", "A ON_STOP",
                "A ON_DESTROY"), log);
    }

    @Test
    public void movingUpWalksOldestFirstAndMovingDownNewestFirst() {
        registry.addObserver(recorder("A"));
        registry.addObserver(recorder("B"));
        // With A and B both at INITIALIZED, ON_START brings A all the way to STARTED before B gets
        // anything, and ON_STOP then lowers B before A. Moving up goes oldest first and moving
        // down newest first.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);

        assertEquals(Arrays.asList("A ON_CREATE", "A ON_START", "B ON_CREATE", "B ON_START", "B ON_STOP", "A ON_STOP"),
                log);
    }

    @Test
    public void observerAddedDuringACallbackDoesNotPassTheOneBeforeIt() {
        // A adds C while handling ON_START. The log shows C held at CREATED until A has reached
        // RESUMED, so C does not get ahead of A.
        registry.addObserver((GenericLifecycleObserver) (source, event) -> {
            log.add("A " + event);
            if (event == Lifecycle.Event.ON_START) {
                registry.addObserver(recorder("C"));
            }
        });
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

        assertEquals(Arrays.asList("A ON_CREATE", "A ON_START", "C ON_CREATE", "A ON_RESUME", "C ON_START",
                "C ON_RESUME"), log);
    }

    @Test
    public void observerRemovedDuringADispatchGetsNoFurtherEvents() {
        // The one-slot array lets the lambda refer to itself so it can remove itself.
        GenericLifecycleObserver[] self = new GenericLifecycleObserver[1];
        self[0] = (source, event) -> {
            log.add("A " + event);
            registry.removeObserver(self[0]);
        };
        registry.addObserver(self[0]);
        registry.addObserver(recorder("B"));
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

        // A removes itself on its first event and so gets only ON_CREATE, while B still walks up
        // to RESUMED.
        assertEquals(Arrays.asList("A ON_CREATE", "B ON_CREATE", "B ON_START", "B ON_RESUME"), log);
    }

    @Test
    public void stateChangeDuringASyncRestartsIt() {
        registry.addObserver((GenericLifecycleObserver) (source, event) -> {
            log.add("A " + event);
            if (event == Lifecycle.Event.ON_START) {
                // Lowering the state from inside A's ON_START callback reaches A at once. The
                // outer walk then aims at CREATED, so B gets only ON_CREATE and never ON_START.
                registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            }
        });
        registry.addObserver(recorder("B"));
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

        assertEquals(Arrays.asList("A ON_CREATE", "A ON_START", "A ON_STOP", "B ON_CREATE"), log);
        assertEquals(Lifecycle.State.CREATED, registry.getCurrentState());
    }

    @Test
    public void observerAddedAfterDestructionGetsNothing() {
        registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        // After ON_DESTROY the state is DESTROYED, and an observer added then is given no events
        // at all, not even ON_CREATE.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        registry.addObserver(recorder("A"));

        assertTrue(log.isEmpty());
    }

    @Test
    public void collectedOwnerGetsNothingDispatchedAndLifecycleChecksIsTold() throws InterruptedException {
        LifecycleOwner collected = new LifecycleOwner() {
            @Override
            public Lifecycle getLifecycle() {
                return null;
            }
        };
        // The weak reference only tells the test when the owner has been collected. Once collected
        // is set to null the test holds no strong reference, so collection shows the registry is
        // not keeping the owner alive.
        WeakReference<LifecycleOwner> probe = new WeakReference<>(collected);
        LifecycleRegistry orphan = new LifecycleRegistry(collected);
        orphan.addObserver(recorder("A"));
        collected = null;
        // Runs up to 50 rounds of System.gc with a 20 ms pause, about a second in all, and stops
        // as soon as the owner is gone.
        for (int i = 0; i < 50 && probe.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertEquals(null, probe.get());

        orphan.handleLifecycleEvent(Lifecycle.Event.ON_START);
        assertTrue(log.isEmpty());
        // Dispatching to the collected owner must instead leave a message under the tag
        // LifecycleChecks, which Robolectric's ShadowLog records.
        assertFalse(ShadowLog.getLogsForTag("LifecycleChecks").isEmpty());
    }
}
