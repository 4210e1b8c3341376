/*
 * Sends one JSON POST per call to the server address from the SDK config and returns the parsed
 * answer on the main thread. request builds the URL and body on the caller's thread. A new thread
 * then runs post, parses the reply with JsonUtil and posts the result, or an error, to a
 * main-looper Handler. Any failure becomes NET_UNUSEABLE, whether it is a connection failure, an
 * HTTP error status or a parse error.
 */
package cn.org.bjca.signet.component.core.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;
import cn.org.bjca.signet.component.core.listener.ResultListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a request as JSON to the signing server on a background thread. The answer, or
 * NET_UNUSEABLE when the server cannot be reached, arrives on the main looper.
 */
public class HttpUtil {

    public static <T> void request(Context context, String path, Object request, Class<T> responseClass, ResultListener<T> listener) {
        String serverUrl = SignetCoreApi.getConfig(context).getServerUrl();
        // exactly one slash between the server address and the path
        String url = serverUrl.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
        String body = JsonUtil.toJson(request);
        // The handler is bound to the main looper, so the listener runs on the UI thread whichever
        // thread called request.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                T response = JsonUtil.fromJson(post(url, body), responseClass);
                handler.post(() -> listener.onResult(response));
            } catch (Exception e) {
                handler.post(() -> listener.onError(ErrCodeConsts.NET_UNUSEABLE, ErrCodeConsts.NET_UNUSEABLE_MSG));
            }
        }).start();
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The connect limit is 10 s and the read limit 30 s; going past either throws, and that is
        // reported as NET_UNUSEABLE.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for 4xx and 5xx statuses, so an error body from the server is
        // never parsed as a response.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
