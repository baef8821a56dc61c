/*
 * Sends plain HTTP requests with HttpURLConnection on a new thread for each call and posts the
 * result to the activity's UI thread. POSTRequest form-encodes its parameters and passes them to
 * request, which sends a GET when the body is null; NetworkUtils.setUserCountry calls request
 * directly. Every outcome, a thrown error included, reaches the listener as one
 * HttpResponseWrapper. LoadImageFromURL fetches and decodes an image on its own thread in the same
 * way and sets it on the view.
 */
package dev.dev7.dvpn.network;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Runs each request on its own thread and hands the answer to the listener on the UI thread.
 */
public final class HttpRequestWrapper {

    public static void POSTRequest(Activity activity, String url, Map<String, String> params, HTTPRequestListener httpRequestListener) {
        StringBuilder body = new StringBuilder();
        try {
            // Pairs are joined as key=value with & between them. For example, {action: contact,
            // email: a b} gives action=contact&email=a+b. The order follows the map's iteration
            // order.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                // String.valueOf turns a null value into the text null instead of failing.
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (Exception ignored) {
        }
        // An empty map gives an empty body, which still makes a POST, unlike a null body.
        request(activity, url, body.toString(), httpRequestListener);
    }

    /** A null body makes a GET request. */
    static void request(Activity activity, String url, String body, HTTPRequestListener httpRequestListener) {
        new Thread(() -> {
            HttpResponseWrapper response;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Waits up to 10 s to connect and up to 15 s between reads; a timeout throws into
                // the catch below.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                if (body != null) {
                    // Turning output on makes HttpURLConnection send a POST instead of a GET.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                // getResponseCode sends the request. For codes from 400 up, the body is on the
                // error stream, which can be null.
                int code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buffer = new byte[4096];
                    // Reads until read returns -1. read returns 0 only for an empty buffer, and
                    // this 4096-byte buffer is never empty.
                    for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
                    in.close();
                }
                // The text is decoded as UTF-8 only after all the bytes are in, so a character
                // split across two chunks stays whole.
                response = new HttpResponseWrapper(code, text.toString("UTF-8"));
            } catch (Exception e) {
                // Any failure, an unreachable host for example, becomes code 0 with the exception
                // text. Callers therefore check the code, not whether the answer is null.
                response = new HttpResponseWrapper(0, e.toString());
            }
            // A lambda can capture only an effectively final variable, hence this copy.
            HttpResponseWrapper answer = response;
            activity.runOnUiThread(() -> httpRequestListener.OnRequestDone(answer));
        }).start();
    }

    public static void LoadImageFromURL(Activity activity, String url, ImageView imageView) {
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                // decodeStream gives null for data that is not an image, and that null clears the
                // view. A network error is caught and leaves the view unchanged.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                activity.runOnUiThread(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception ignored) {
            }
        }).start();
    }
}
