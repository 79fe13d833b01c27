/*
 * Test helpers that do the Android framework's part under Robolectric and share no state. waitFor
 * keeps running queued main-looper tasks until background work makes a condition true; startNext
 * takes the activity start that the code recorded on the shadow application and builds that
 * activity through setup; record and createSurface make the listener calls the platform would
 * make.
 */
package testhost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * What the Android host does for the code under Robolectric: runs the main thread while
 * background work finishes, and starts the activities that the code asks for.
 */
public final class Host {

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, and the condition is tested first, so a condition that
        // already holds returns without touching the looper.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Running the main queue lets callbacks posted from background threads deliver their
            // results, and the short sleep gives those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Starts the next activity that the code asked the system to start; it must be of the given type. */
    public static <A extends Activity> A startNext(Class<A> type) {
        shadowOf(Looper.getMainLooper()).idle();
        // Each call takes one recorded intent off the queue; if none was recorded it is null and
        // the next line throws NullPointerException.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A listener of the given interface that hands each call on as "method[args]". */
    public static <T> T record(Class<T> type, Consumer<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // args is null for calls without parameters, so onClose() is recorded as onClose and
            // onLoad(3, "x") as onLoad[3, x].
            calls.accept(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        }));
    }

    /** Tells a SurfaceView's callbacks that its surface exists, as the window system would. */
    public static void createSurface(SurfaceView view) {
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }
}
