/*
 * Exercises two DispatchHelper roles on Robolectric views. As an action mode wrapper, it forwards
 * each callback to the app callback. On destroy, it also clears the delegate's current mode and
 * fades its action mode view out. As a web settings helper, it looks up a registered WebView by id
 * and registers that view's settings under a new id.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import app.actionmode.ActionModeCallback;
import app.actionmode.SupportActionMode;
import app.appcompat.DelegateImpl;
import app.instances.ReferenceCache;
import menu.MenuModel;
import menu.PlainMenu;

@RunWith(RobolectricTestRunner.class)
public class UiPiecesTest {

    @Test
    public void actionModeWrapperForwardsAndFadesOutOnDestroy() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        DelegateImpl delegate = new DelegateImpl(activity.getWindow(), decor);
        // A view is attached to the decor so the fade on destroy has something to act on.
        delegate.actionModeView = new View(activity);
        decor.addView(delegate.actionModeView);
        List<String> calls = new ArrayList<>();
        ActionModeCallback app = new ActionModeCallback() {
            public boolean onCreateActionMode(SupportActionMode mode, Menu menu) { return calls.add("create"); }
            public boolean onPrepareActionMode(SupportActionMode mode, MenuModel menu) { return calls.add("prepare"); }
            public boolean onActionItemClicked(SupportActionMode mode, MenuItem item) { return calls.add("click"); }
            public void onDestroyActionMode(SupportActionMode mode) { calls.add("destroy"); }
        };
        SupportActionMode mode = new SupportActionMode() {
            public void finish() { }
        };
        // The wrapper holds both the app callback it forwards to and the delegate whose actionMode
        // and fade it manages.
        DispatchHelper wrapper = new DispatchHelper(app, 1, delegate);
        // The current mode is set after the wrapper exists, so the destroy path has a mode to
        // clear.
        delegate.actionMode = mode;

        // Each forwarded call returns what the app callback returned, here true from List.add.
        assertTrue(wrapper.onCreateActionMode(mode, new RoboMenu()));
        assertTrue(wrapper.onPrepareActionMode(mode, new PlainMenu()));
        assertTrue(wrapper.onActionItemClicked(mode, new RoboMenuItem()));
        wrapper.onDestroyActionMode(mode);
        assertEquals(List.of("create", "prepare", "click", "destroy"), calls);
        assertNull(delegate.actionMode);

        // One second of main looper time lets the fade finish; at its end the view is GONE at
        // alpha 0 and the delegate has dropped its animation reference.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, delegate.actionModeView.getVisibility());
        assertEquals(0f, delegate.actionModeView.getAlpha(), 0f);
        assertNull(delegate.fadeAnimation);
    }

    @Test
    public void applyWebSettingsRegistersTheViewsSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReferenceCache registry = new ReferenceCache(null);
        WebView view = new WebView(activity);
        registry.addInstance(1L, view);
        // Id 1 must already hold the WebView; its settings object is stored under id 2 as the same
        // instance, not a copy.
        new DispatchHelper(registry, 1, null).applyWebSettings(2L, 1L);
        assertSame(view.getSettings(), registry.getInstance(2L));
    }
}
