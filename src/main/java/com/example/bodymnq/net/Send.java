/*
 * Sends a POST to the game server on a new thread and reports the result through SendListener. The
 * listener is called on that thread, so UI work must be posted back to the main thread.
 */
package com.example.bodymnq.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 向游戏服务器发消息: POST 到 服务器地址 + 消息类型,在子线程中进行,回调也在子线程
 */
public class Send {
    public static String address;//服务器地址,MyApp 从 R.string.server_address 读入

    public static void SendMessage(int type, String body, SendListener listener) {
        new Thread(() -> {
            String reply;
            try {
                // The endpoint is the server address with the message type number appended as
                // text. address must be set before the first call.
                HttpURLConnection connection = (HttpURLConnection) new URL(address + type).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Connect timeouts after 5 s and read timeouts after 10 s throw, and the catch
                // below turns them into onFailed.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                try (OutputStream out = connection.getOutputStream()) {
                    // The body is sent as UTF-8, and the reply is decoded the same way.
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                // Any status other than 200, including other 2xx codes, counts as failure, and the
                // body is not read.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    listener.onFailed();
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    // The whole response is read into memory before the listener is called.
                    in.transferTo(bytes);
                }
                reply = bytes.toString(StandardCharsets.UTF_8);
            } catch (Exception e) {
                listener.onFailed();
                return;
            }
            // This call sits outside the try, so an exception thrown inside onSuccess is not
            // turned into onFailed. Each call ends in exactly one callback unless onFailed itself
            // throws.
            listener.onSuccess(reply);
        }).start();
    }
}
