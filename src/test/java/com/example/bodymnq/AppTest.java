/*
 * Base class for Robolectric tests. Before each test it copies stubs/data.json to a temp file,
 * starts GameServer over that copy on a free port and points Send.address at it. After each test
 * it stops the server and deletes the copy, so tests can edit server data freely. The helpers
 * launch MainActivity and wait for the player, pump the main looper until a condition holds, draw
 * views so custom menus compute their hit boxes, synthesise taps, read private fields by
 * reflection, and find or click text views in the latest dialog.
 */
package com.example.bodymnq;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.bodymnq.net.Send;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.GameServer;

/** Starts the game server stand-in on a free port with a copy of stubs/data.json, then the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected HttpServer server;
    protected File data;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        data = File.createTempFile("data", ".json");
        Files.copy(new File("stubs/data.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Port 0 lets the system pick a free port; the real port is read back for the address.
        server = GameServer.start(0, data);
        // Send.address is static and shared by the whole app, so every request made during the
        // test goes to this server.
        Send.address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
        data.delete();
    }

    /** Launches MainActivity and waits until the tables are synced and the player exists. */
    protected MainActivity startApp() {
        // A second call tears down the previous activity first, so a test can relaunch the app
        // against the same database and the edited server data.
        if (controller != null) controller.pause().stop().destroy();
        // Cleared so that waitFor passes only once the new launch has loaded the player.
        MyApp.playerData = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> MyApp.playerData != null);
        return activity;
    }

    public static void waitFor(BooleanSupplier condition) {
        // Uses a 15-second wall-clock deadline; each pass runs pending main-looper tasks, then
        // sleeps 10 ms so background work can post its results.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(10);
        }
        // One last idle after the condition holds runs any tasks posted with it; waitFor(() ->
        // true) relies on this just to drain the looper.
        ShadowLooper.idleMainLooper();
    }

    /** Draws the view (menus build their hit boxes while drawing). */
    public static Bitmap draw(View view) {
        // Size is clamped to at least 1x1 because createBitmap rejects zero sizes, which a view
        // that has not been laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    protected static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up share the same time and point, giving a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object object, String name) {
        try {
            // getDeclaredField searches only the runtime class itself, not its superclasses, so
            // the field must be declared there.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the menu entry (MainMenu or view.Menu) with that name. */
    protected static void tapMenu(View menu, String name) {
        // Drawing first fills points; names and rectangles are then matched by index.
        draw(menu);
        String[] names = field(menu, "menuList");
        List<RectF> points = field(menu, "points");
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                tap(menu, points.get(i).centerX(), points.get(i).centerY());
                return;
            }
        }
        throw new AssertionError("no menu entry " + name);
    }

    /** The text views of the latest dialog, in layout order. */
    protected static List<android.widget.TextView> dialogTexts() {
        List<android.widget.TextView> list = new java.util.ArrayList<>();
        // Collects depth-first from the window's content root, so the order follows the layout
        // tree; Buttons are TextViews and are included.
        collect(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().findViewById(android.R.id.content), list);
        return list;
    }

    private static void collect(View view, List<android.widget.TextView> list) {
        if (view instanceof android.widget.TextView) list.add((android.widget.TextView) view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), list);
        }
    }

    /** Clicks the latest dialog's button with that text. */
    protected static void clickDialog(String text) {
        for (android.widget.TextView view : dialogTexts()) {
            // Needs an exact text match, and the first matching button wins.
            if (view instanceof android.widget.Button && view.getText().toString().equals(text)) {
                view.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
