/*
 * Unit checks of small helpers in the util package: digests, mapping of network type to a code, a
 * handler that drops messages once its callback's weak reference is cleared, and a visibility
 * tracker that keeps its last rectangle when the view's rectangle jumps too far. The views and
 * system services involved are Robolectric shadows or local subclasses, so each test controls its
 * inputs directly.
 */
package com.kwad.sdk.util;

import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.telephony.TelephonyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void digests() {
        // Lowercase hex digests of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DigestUtil.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DigestUtil.sha1("abc"));
        // Null input is handled differently: md5 gives null, sha1 gives "".
        assertNull(DigestUtil.md5(null));
        assertEquals("", DigestUtil.sha1(null));
    }

    @Test
    public void networkTypeCode() {
        // Telephony network types map to codes: EDGE 2, UMTS 3, LTE 4.
        int[][] cases = {{NETWORK_TYPE_EDGE, 2}, {NETWORK_TYPE_UMTS, 3}, {NETWORK_TYPE_LTE, 4}};
        for (int[] c : cases) {
            shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(c[0]);
            assertEquals(c[1], NetworkUtil.getNetworkTypeCode(app));
        }
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A connected Wi-Fi network takes precedence over the telephony type and gives 100.
        assertEquals(100, NetworkUtil.getNetworkTypeCode(app));
        shadowOf(cm).setDefaultNetworkActive(false);
        // With no active default network the code is 0.
        assertEquals(0, NetworkUtil.getNetworkTypeCode(app));
    }

    @Test
    public void weakHandler() throws Exception {
        List<Integer> got = new ArrayList<>();
        WeakHandler.MessageCallback cb = m -> got.add(m.what);
        WeakHandler h = new WeakHandler(cb);
        h.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Keeps cb strongly reachable until this point, so the first message cannot be lost to an
        // early collection.
        Reference.reachabilityFence(cb);
        Field f = WeakHandler.class.getDeclaredField("listenerRef");
        f.setAccessible(true);
        ((Reference<?>) f.get(h)).clear();
        h.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), got);
    }

    @Test
    public void visibilityKeepsRectOnBigJump() {
        Rect next = new Rect(0, 0, 100, 200);
        // The overridden method reports whatever rectangle next holds, which lets the test move
        // the view without a layout pass.
        View v = new View(app) {
            @Override
            public boolean getGlobalVisibleRect(Rect r, Point p) {
                r.set(next);
                return true;
            }
        };
        v.layout(0, 0, 100, 200);
        ViewVisibilityTracker t = new ViewVisibilityTracker(v);
        assertTrue(t.refresh());
        // A 150 px jump from the last accepted rectangle is rejected, and the old rectangle is
        // kept.
        next.offset(0, 150);
        t.refresh();
        assertEquals(new Rect(0, 0, 100, 200), t.visibleRect);
        // next is now 50 px below the kept rectangle; this smaller change is accepted, giving (0,
        // 50, 100, 250).
        next.offset(0, -100);
        t.refresh();
        assertEquals(next, t.visibleRect);
    }
}
