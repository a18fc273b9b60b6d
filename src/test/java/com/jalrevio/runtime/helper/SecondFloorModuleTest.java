/*
 * Tests for the second-floor module: preloading an ES app's slot under a loading cover, showing it
 * in an SFContainer dialog over the activity, forwarding keys to its JsView, open and close
 * events, and sendKeyEvent. Each test starts a ComponentActivity in front, takes the module
 * instance the host registered, records emitted event names and creates the app folder the host
 * would hold under files/es_apps. Most steps run posted main-thread work by moving Robolectric's
 * clock with idle.
 */
package com.jalrevio.runtime.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.jalrevio.runtime.helper.sf.JsViewHelper;
import com.jalrevio.runtime.helper.sf.SFContainer;
import com.jalrevio.runtime.views.cover.LoadingCoverView;

import net.yc.zhushou.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import eskit.sdk.core.f;
import eskit.sdk.core.jsview.JsView;
import eskit.sdk.support.EsPromise;
import eskit.sdk.support.core.EsProxy;

@RunWith(RobolectricTestRunner.class)
public class SecondFloorModuleTest {

    private static final String APP = "es.test.floor";

    private final List<Object> resolved = new ArrayList<>();
    /**
     * Every resolved value is appended, so the latest status is always the last element.
     */
    private final EsPromise promise = resolved::add;
    /**
     * Synchronized so it can be appended from any thread while the test reads it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private ActivityController<ComponentActivity> controller;
    private ComponentActivity activity;
    private SecondFloorModule module;

    @Before
    public void setUp() {
        // the front end's activity in front, and the module as the app registers it with the host
        controller = Robolectric.buildActivity(ComponentActivity.class).setup();
        activity = controller.get();
        module = (SecondFloorModule) f.a().getModules().get(SecondFloorModule.class.getName());
        EsProxy.get().setNativeEventListener((event, data) -> events.add(event));
        // the ES app that the host has installed
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "es_apps/" + APP).mkdirs();
    }

    private Object status() {
        module.getPreLoadStatus(promise);
        // Reads right after the call, so this relies on getPreLoadStatus resolving before it
        // returns.
        return resolved.get(resolved.size() - 1);
    }

    private LoadingCoverView cover() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The cover is looked for only among the content view's direct children; null means it was
        // removed.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof LoadingCoverView) {
                return (LoadingCoverView) content.getChildAt(i);
            }
        }
        return null;
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs what falls due; 0 runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Up to millis / 10 rounds of idling plus a 10 ms real sleep, ending early once done
        // holds; 10_000 allows about 1000 rounds. A timeout does not fail here, so callers assert
        // afterwards.
        for (long i = 0; i < millis / 10 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private SFContainer openSecondFloor() {
        module.preLoadSlot(APP, "floor");
        // Runs the posted load before showSlot, and the 300 ms after it let the dialog finish
        // showing.
        idle(0);
        module.showSlot();
        idle(300);
        return (SFContainer) ShadowDialog.getLatestDialog();
    }

    @Test
    public void preLoadSlotLoadsUnderTheCoverThenGetPreLoadStatusIsTrue() {
        module.preLoadSlot(APP, "floor");
        // Right after the call the status is false and the cover is up; after idling the load has
        // finished and the cover is gone.
        assertEquals(false, status());
        assertTrue(cover() != null);
        idle(0);
        assertEquals(true, status());
        assertNull(cover());
    }

    @Test
    public void preLoadSlotOfAnAppTheHostLacksFailsAndTheCoverSaysSo() {
        module.preLoadSlot("es.test.missing", "floor");
        idle(0);
        assertEquals(false, status());
        // A failed load keeps the cover on screen and shows the load-error string in it.
        TextView info = cover().findViewById(R.id.tv_info);
        assertEquals(activity.getString(R.string.es_load_err_msg), info.getText().toString());
    }

    @Test
    public void showSlotOpensTheSlotOverTheActivityAndForwardsKeysToIt() {
        SFContainer dialog = openSecondFloor();
        assertTrue(dialog.isShowing());
        // Showing emits exactly one open event.
        assertEquals(Arrays.asList("second_floor_open"), events);
        JsView view = JsViewHelper.get().getJsView();
        assertTrue(view.isAttachedToWindow());
        List<Integer> keys = new ArrayList<>();
        view.setOnKeyListener((v, keyCode, event) -> keys.add(keyCode));
        // A key dispatched to the dialog must reach the JsView's own key listener.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_DPAD_DOWN), keys);
    }

    @Test
    public void dismissingClosesTheSecondFloorOnce() {
        SFContainer dialog = openSecondFloor();
        JsView view = JsViewHelper.get().getJsView();
        dialog.dismiss();
        idle(300);
        assertFalse(dialog.isShowing());
        assertNull(view.getParent());
        assertEquals(Arrays.asList("second_floor_open", "second_floor_close"), events);
        // a closed second floor no longer follows the activity
        controller.pause().stop().destroy();
        // After close, destroying the activity must add no second close event.
        assertEquals(Arrays.asList("second_floor_open", "second_floor_close"), events);
    }

    @Test
    public void theActivityIsDestroyedAfterASecondFloorThatNeverShowed() {
        // Built but never shown, the container must not stop the activity from being destroyed.
        new SFContainer(activity);
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void showSlotAfterAFailedLoadClosesWithoutOpening() {
        module.preLoadSlot("es.test.missing", "floor");
        idle(0);
        module.showSlot();
        // Taken before idling, since the dialog is expected to close within the 300 ms that
        // follow.
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle(300);
        assertFalse(dialog.isShowing());
        // After a failed load only the close event is emitted, never an open.
        assertEquals(Arrays.asList("second_floor_close"), events);
    }

    @Test
    public void sendKeyEventDeliversTheKeyToTheFocusedWindowAndIgnoresANegativeCode() throws Exception {
        View target = new View(activity);
        target.setFocusable(true);
        activity.setContentView(target);
        target.requestFocus();
        List<KeyEvent> keys = Collections.synchronizedList(new ArrayList<>());
        target.setOnKeyListener((v, keyCode, event) -> keys.add(event));
        // A negative code must deliver nothing, while DPAD_CENTER delivers a down then an up
        // event.
        module.sendKeyEvent(-1);
        module.sendKeyEvent(KeyEvent.KEYCODE_DPAD_CENTER);
        // The first wait allows up to 10 s for both events; the second gives 300 ms for any extra
        // one to show up.
        waitFor(() -> keys.size() >= 2, 10_000);
        // a key from the negative code would come meanwhile
        waitFor(() -> keys.size() > 2, 300);
        assertEquals(2, keys.size());
        assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, keys.get(0).getKeyCode());
        assertEquals(KeyEvent.ACTION_DOWN, keys.get(0).getAction());
        assertEquals(KeyEvent.KEYCODE_DPAD_CENTER, keys.get(1).getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());
    }
}
