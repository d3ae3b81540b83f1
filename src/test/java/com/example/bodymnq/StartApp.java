package com.example.bodymnq;

import android.graphics.Bitmap;
import android.net.Uri;

import com.example.bodymnq.net.Send;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.GameServer;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): the game server stand-in on the port of the
 * server address setting, the app under Robolectric, then a screenshot of the main screen in target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = GameServer.start(Uri.parse(Send.address).getPort(), new File("stubs/data.json"));
        try {
            MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
            AppTest.waitFor(() -> MyApp.playerData != null);
            // a few seconds of battle
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(8));
            Bitmap bitmap = AppTest.draw(activity.getWindow().getDecorView());
            try (FileOutputStream out = new FileOutputStream("target/main.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop(0);
        }
    }
}
