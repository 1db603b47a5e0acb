/*
 * Checks UI callbacks routed through DispatchHandler, each test wrapping a different target. The
 * targets are window menu panels and toolbar menu providers, and layout changes sent only to the
 * changed activity's consumers. The rest are a help text reset after a delay, the bounds on
 * overlay transparency, and the replies of a permission result and an event sink holder. Replies
 * and events are collected in seen, through Recorder or through the lambdas and providers the
 * tests create.
 */
package dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import app.bridge.DispatchHelper;
import app.channel.EventSink;
import app.channel.MethodResult;
import app.window.LayoutBackend;
import compat.ActionNotifyTask;
import compat.CompatDelegate;
import layout.LayoutEntry;
import layout.LayoutRegistry;
import layoutinfo.LayoutState;
import maps.OverlayOptions;
import menu.PlainMenu;
import prompt.PromptDialog;
import stream.SinkHolder;
import support.MenuProvider;
import support.ProviderEntry;

@RunWith(RobolectricTestRunner.class)
public class UiPiecesTest {
    /**
     * Shared by Recorder, the providers and the layout consumers, so a test clears it before
     * checking a new phase.
     */
    private final List<Object> seen = new ArrayList<>();

    /** Records replies and stream events. */
    private class Recorder implements MethodResult, EventSink {
        public void success(Object value) { seen.add(value); }
        /**
         * Only the error code is kept, which is what the permission test compares.
         */
        public void error(String code, String message, Object details) { seen.add(code); }
        public void notImplemented() { }
        public void endOfStream() { }
    }

    /** The window's callback: records the menu panel's openings and closings. */
    public static class MenuActivity extends Activity {
        final List<String> panels = new ArrayList<>();

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            // ArrayList.add always returns true, so this reports the panel as opened, and openMenu
            // passes that back.
            return panels.add("opened " + featureId);
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            panels.add("closed " + featureId);
        }
    }

    private ProviderEntry provider(String name, boolean handles) {
        return new ProviderEntry(new MenuProvider() {
            public void refreshMenu() { seen.add("refresh " + name); }
            public boolean handleItemSelected() { seen.add("select " + name); return handles; }
        });
    }

    @Test
    public void menuAndToolbarCallbacks() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        DispatchHandler presenter = new DispatchHandler(0, new CompatDelegate(activity.getWindow()));
        assertTrue(presenter.openMenu(new PlainMenu()));
        presenter.dispatchMenuEvent(new PlainMenu(), true);
        assertEquals(List.of("opened 108", "closed 108"), activity.panels);

        Toolbar toolbar = new Toolbar();
        toolbar.G.providers.addAll(List.of(provider("a", true), provider("b", false)));
        // This first call records no refresh; only once a showing Toolbar.Presenter is set does
        // the next call refresh both providers, a then b.
        new DispatchHandler(0, toolbar).onMenuChanged(new PlainMenu());
        toolbar.a.t = new Toolbar.Presenter();
        toolbar.a.t.showing = true;
        new DispatchHandler(0, toolbar).onMenuChanged(new PlainMenu());
        assertEquals(List.of("refresh a", "refresh b"), seen);

        seen.clear();
        ActionMenuView view = new ActionMenuView();
        // Without an ActionNotifyTask set, the selection is not handled; with one wrapping the
        // toolbar, provider a handles it and returns true, and b is never asked.
        assertFalse(new DispatchHandler(15, view).onMenuItemSelected(new PlainMenu(), new RoboMenuItem()));
        view.A = new ActionNotifyTask(0, toolbar);
        assertTrue(new DispatchHandler(15, view).onMenuItemSelected(new PlainMenu(), new RoboMenuItem()));
        assertEquals(List.of("select a"), seen);
    }

    @Test
    public void layoutChangesReachOnlyTheActivitysConsumers() {
        Activity activity = new Activity();
        Activity other = new Activity();
        LayoutRegistry registry = new LayoutRegistry();
        DispatchHelper tracker = new DispatchHelper(new LayoutBackend(registry));
        // Runnable::run delivers on the calling thread, so the state is in seen as soon as
        // notifyActivityChanged returns.
        LayoutEntry entry = tracker.windowLayoutInfo(activity).collect(Runnable::run, seen::add);
        LayoutEntry otherEntry = tracker.windowLayoutInfo(other).collect(Runnable::run, seen::add);
        LayoutState state = new LayoutState(List.of(new Rect(0, 100, 200, 110)));

        new DispatchHandler(0, registry).notifyActivityChanged(activity, state);
        assertEquals(List.of(state), seen);
        assertSame(state, entry.lastState);
        assertNull(otherEntry.lastState);
    }

    @Test
    public void helpTextIsResetTwoSecondsAfterTheLatestCall() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromptDialog dialog = new PromptDialog(new TextView(activity), "Touch the sensor");
        DispatchHandler handler = new DispatchHandler(0, dialog);
        // Each call shows its text and schedules a reset 2000 ms later, replacing any pending one.
        // The first reset would have fired at 2000 ms, but the text is still the second at 3000 ms
        // and reverts only at 3500 ms, 2000 ms after the second call.
        handler.onChanged("Try again");
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        handler.onChanged("Move your finger");
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals("Move your finger", dialog.helpView.getText().toString());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("Touch the sensor", dialog.helpView.getText().toString());
    }

    @Test
    public void overlayTransparencyOutsideZeroToOneIsRefused() {
        DispatchHandler handler = new DispatchHandler(0);
        OverlayOptions options = (OverlayOptions) handler.getTarget();
        // Both bounds are accepted; values just outside throw IllegalArgumentException and leave
        // the stored 1 in place.
        handler.setTransparency(1f);
        assertThrows(IllegalArgumentException.class, () -> handler.setTransparency(1.01f));
        assertThrows(IllegalArgumentException.class, () -> handler.setTransparency(-0.01f));
        assertEquals(1f, options.transparency, 0f);
        handler.setTransparency(0f);
        assertEquals(0f, options.transparency, 0f);
    }

    @Test
    public void permissionResultAndEventSinkHolder() {
        Recorder result = new Recorder();
        // complete(true) answers success(true); fail() answers an error whose code is
        // "permissionRequestInProgress".
        new DispatchHandler(0, result).complete(true);
        new DispatchHandler(0, result).fail();
        assertEquals(List.of(true, "permissionRequestInProgress"), seen);

        seen.clear();
        SinkHolder holder = new SinkHolder();
        holder.value = "portrait";
        DispatchHandler streamHandler = new DispatchHandler(0, holder);
        // The single recorded "portrait" and the null sink after refresh show that onCancel
        // detached the recorder, so refresh sent nothing.
        streamHandler.onListen(null, result);
        streamHandler.onCancel(null);
        holder.refresh();
        assertEquals(List.of("portrait"), seen);
        assertNull(holder.sink);
    }
}
