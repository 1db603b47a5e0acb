/*
 * Covers DispatchRunnable, built from a target, two arguments and an int mode; run() performs the
 * single action the mode picks. Each test builds the smallest objects a mode needs, runs it on the
 * test thread, and checks the effect through the target's fields or the shared seen list. The last
 * test also runs one DispatchTask from the sibling package.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.melbevex.webrtc.EglBase;
import com.melbevex.webrtc.EglRenderer;
import com.melbevex.webrtc.SurfaceViewRenderer;
import com.melbevex.webrtc.VideoFileRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.callback.SessionCallback;
import app.collect.TaskSource;
import app.emoji.EmojiCompatLoader;
import app.event.EventTask;
import app.failure.TaskFailure;
import app.failure.TaskFailureListener;
import app.input.KeyData;
import app.input.KeyHandler;
import app.manager.SessionManager;
import app.provider.ProviderHolder;
import app.record.SessionEvent;
import app.session.Session;
import app.session.SessionHolder;
import app.session.SessionResponse;
import app.session.SessionWrapper;
import app.session.QueueTracker;
import app.session.SignalingHandler;
import app.singleton.LoadCallback;
import app.task.TaskCallback;
import app.task.TaskKey;
import app.task.TaskRequest;
import app.task.TaskRunner;
import app.transition.TransitionOwner;

@RunWith(RobolectricTestRunner.class)
public class RunnablePiecesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> seen = new ArrayList<>();

    @Test
    public void mediaEventsAreForwarded() {
        Session session = new Session();
        // Each listener call adds two entries, flag then event, so flags sit at even indices and
        // events at odd ones.
        session.queue.listeners.add((token, flag, event) -> seen.addAll(List.of(flag, event)));
        TaskKey key = new TaskKey("item-1");
        SessionResponse format = new SessionResponse("video/avc");
        SessionCallback evaluation = new SessionCallback() { };
        Exception error = new Exception("drm");

        new DispatchRunnable(new ProviderHolder(new SessionWrapper(session)), format, evaluation, 8).run();
        // Mode 8 through a ProviderHolder stores the format on the session.
        assertSame(format, session.response);
        // Cleared so the next check shows whether mode 16 sets the response.
        session.response = null;
        new DispatchRunnable(new SessionManager(new SessionWrapper(session)), new SessionResponse("audio/mp4a-latm"), evaluation, 16).run();
        assertNull(session.response);
        new DispatchRunnable(new ProviderHolder(new SessionHolder(session.queue)), Pair.create(0, key), error, 14).run();
        // Mode 8 reports 1017 with an EventTask holding the format, mode 16 reports 1009 with a
        // SessionEvent holding the evaluation, and mode 14 reports 1024 with the error itself.
        assertEquals(List.of(1017, 1009, 1024), List.of(seen.get(0), seen.get(2), seen.get(4)));
        assertSame(format, ((EventTask) seen.get(1)).format);
        assertSame(evaluation, ((SessionEvent) seen.get(3)).evaluation);
        assertSame(error, seen.get(5));

        seen.clear();
        TaskCallback details = new TaskCallback() { };
        // Modes 1 and 17 call the given listener with the id and key taken from the request or
        // failure object, then the third argument, in that order.
        new DispatchRunnable(new TaskRequest(3, key), (TaskRunner) (id, k, callback) -> seen.addAll(List.of(id, k, callback)), details, 1).run();
        new DispatchRunnable(new TaskFailure(4, key), (TaskFailureListener) (id, k, e) -> seen.addAll(List.of(id, k, e)), error, 17).run();
        assertEquals(List.of(3, key, details, 4, key, error), seen);
    }

    @Test
    public void queueUpdateResolvesTheActiveItemOnce() {
        Session session = new Session();
        TaskKey a = new TaskKey("a");
        TaskKey b = new TaskKey("b");
        TaskKey reading = new TaskKey("r");
        // The current key and the timeline are what mode 13 resolves the active item from.
        session.currentKey = b;
        session.timeline.addAll(List.of(a, b));
        SignalingHandler handler = new SignalingHandler(session.queue);

        // From this run, routes take the source's list, primary its first entry a, requested the
        // key passed in, and active the current key b.
        new DispatchRunnable(handler, new TaskSource(List.of(a, b)), reading, 13).run();
        QueueTracker tracker = session.queue.signaling;
        assertEquals(List.of(a, b), tracker.routes);
        assertSame(a, tracker.primary);
        assertSame(reading, tracker.requested);
        assertSame(b, tracker.active);
        assertEquals(List.of(a, b), tracker.timeline);

        session.currentKey = a;
        // The second run changes currentKey and passes an empty source, but only routes follow it;
        // primary, requested and active keep the values from the first run.
        new DispatchRunnable(handler, new TaskSource(List.of()), new TaskKey("x"), 13).run();
        assertEquals(List.of(), tracker.routes);
        assertSame(a, tracker.primary);
        assertSame(reading, tracker.requested);
        assertSame(b, tracker.active);
    }

    @Test
    public void emojiFontLoadWithoutProviderFailsAndStopsItsExecutor() {
        // An executor with zero core threads and a 15 s keep-alive; the last assert checks that
        // the runnable shut it down after the failure.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        new DispatchRunnable(new EmojiCompatLoader(context), new LoadCallback() {
            public void onLoaded(Object font) { seen.add(font); }
            public void onFailure(Throwable throwable) { seen.add(throwable.getMessage()); }
        }, executor, 3).run();
        // No font provider is found here, so the load fails and only onFailure's message is
        // recorded.
        assertEquals(List.of("EmojiCompat font provider not available on this device."), seen);
        assertTrue(executor.isShutdown());
    }

    @Test
    public void transitionEndTellsTheOwnersCallback() {
        FrameLayout container = new FrameLayout(context);
        View child = new View(context);
        container.addView(child);
        // startViewTransition before removeView keeps the child in a transition, which mode 6 then
        // ends.
        container.startViewTransition(child);
        container.removeView(child);
        TransitionOwner owner = new TransitionOwner();
        owner.callbacks.value = seen::add;
        new DispatchRunnable(container, child, owner, 6).run();
        // The owner's callback receives the owner itself.
        assertEquals(List.of(owner), seen);
    }

    @Test
    public void keyUpIsSynthesizedForAPressedKey() {
        KeyHandler keys = new KeyHandler();
        // Marks a key as held, stored under the first value of the pair.
        keys.pressedKeys.put(0x70004L, 0x61L);
        KeyEvent event = new KeyEvent(1000L, 1234L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0);
        // Mode 2 releases the held key, so pressedKeys empties, and lastEventTime takes the
        // event's time (1234), not its down time (1000).
        new DispatchRunnable(keys, new KeyData(0x70004L, 0x61L), event, 2).run();
        assertTrue(keys.pressedKeys.isEmpty());
        assertEquals(1234L, keys.lastEventTime);
    }

    @Test
    public void rendererStepsRunOnTheirRenderers() {
        EglRenderer renderer = new EglRenderer("test");
        new DispatchRunnable(renderer, new EglBase.Context() { }, new int[0], 10).run();
        CountDownLatch latch = new CountDownLatch(1);
        // Mode 11 must count the latch down; mode 10 above only has to run without throwing.
        new DispatchRunnable(renderer, latch, (EglRenderer.FrameListener) frame -> { }, 11).run();
        assertEquals(0, latch.getCount());

        // These runs assert nothing: passing means each completed without an exception.
        new DispatchRunnable(new VideoFileRenderer(), null, null, 12).run();
        new app.dispatch2.DispatchTask(8, new SurfaceViewRenderer(context)).run();
    }
}
