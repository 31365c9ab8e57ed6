package ca.ralbezo.bataillenavale;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: driving the GL views and the main looper as the device would. */
class TestSupport {
    static final int SIZE = 500;
    static final float CELL = SIZE / 10f;

    /** A GL10 that draws nothing and answers 0, false or null. */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (type == boolean.class)
                    return false;
                return type == int.class ? (Object) 0 : null;
            });

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getName().equals(name)) {
                        field.setAccessible(true);
                        return (T) field.get(owner);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no field " + name);
    }

    /** What the GL thread would do: create the surface, size it, resize it as a rotation does, draw frames. */
    static GLSurfaceView.Renderer render(View view, int frames) {
        GLSurfaceView.Renderer renderer = field(view, "renderer");
        renderer.onSurfaceCreated(GL, null);
        renderer.onSurfaceChanged(GL, SIZE / 2, SIZE);
        renderer.onSurfaceChanged(GL, SIZE, SIZE);
        frames(renderer, frames);
        return renderer;
    }

    static void frames(GLSurfaceView.Renderer renderer, int frames) {
        for (int i = 0; i < frames; i++)
            renderer.onDrawFrame(GL);
    }

    static void touch(View view, int action, int i, int j) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, (j + 0.5f) * CELL, (i + 0.5f) * CELL, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** A finger put on square (i1, j1), moved to (i2, j2) and lifted there. */
    static void drag(View view, int i1, int j1, int i2, int j2) {
        touch(view, MotionEvent.ACTION_DOWN, i1, j1);
        touch(view, MotionEvent.ACTION_MOVE, i2, j2);
        touch(view, MotionEvent.ACTION_UP, i2, j2);
    }

    static void tap(View view, int i, int j) {
        touch(view, MotionEvent.ACTION_DOWN, i, j);
        touch(view, MotionEvent.ACTION_UP, i, j);
    }

    /** Runs the main looper, its clock going five times as fast, until the condition holds, for ten seconds at most. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app's next started activity, on whatever thread it was started. */
    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a shown dialog whose title or message holds text, and returns it. */
    static AlertDialog dialog(String text) {
        AlertDialog[] found = new AlertDialog[1];
        waitUntil(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            ShadowAlertDialog shadow = latest == null ? null : shadowOf(latest);
            if (shadow != null && latest.isShowing()
                    && (String.valueOf(shadow.getTitle()).contains(text) || String.valueOf(shadow.getMessage()).contains(text)))
                found[0] = latest;
            return found[0] != null;
        });
        return found[0];
    }
}
