/*
 * params builds the JSON body, and post adds the token and sends the body on a fresh thread to
 * SdkConfig's server under /api/. The result reaches the Callback through MainHandler, and readAll
 * drains and closes the response stream. Success means a non-null data object, so a code 0 answer
 * without "data" still succeeds with an empty object. The server address and token are read when
 * the thread runs, not when post is called.
 */
package com.brivivia.sdk.data.remote;

import com.brivivia.sdk.common.core.MainHandler;
import com.brivivia.sdk.common.core.SdkConfig;
import com.brivivia.sdk.common.user.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's way to its server: posts JSON to the server's address off the main thread and answers on
 * the main thread. The server answers {"code": 0, "msg": "", "data": {...}}; any other code is a
 * failure with its message.
 */
public class ApiClient {

    /**
     * Both methods run on the main thread. onFailure gets the server's msg, or the exception's
     * text on network or parse errors.
     */
    public interface Callback {
        void onSuccess(JSONObject data);

        void onFailure(String message);
    }

    public static JSONObject params(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Pairs run key, value, key, value, and a trailing key without a value is dropped:
            // params("a", 1, "b") gives {"a":1}. Keys must be Strings or the cast throws.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /**
     * Posts params, with the signed-in user's token unless params hold one; callback may be null.
     */
    public static void post(final String path, final JSONObject params, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = null;
                String message;
                try {
                    // This writes into the caller's object, so a reused params keeps the first
                    // token it was given.
                    if (!params.has("token")) {
                        params.put("token", UserManager.getToken());
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(SdkConfig.getServerUrl() + "/api/" + path).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // doOutput makes HttpURLConnection send a POST.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.getOutputStream().write(params.toString().getBytes(StandardCharsets.UTF_8));
                    // getInputStream throws IOException for HTTP error statuses, and a body that
                    // is not JSON throws JSONException; both end in onFailure.
                    JSONObject answer = new JSONObject(new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8));
                    message = answer.optString("msg");
                    // A missing code counts as -1, which is a failure. {"code": 1, "msg":
                    // "expired"} calls onFailure("expired").
                    if (answer.optInt("code", -1) == 0) {
                        data = answer.optJSONObject("data");
                        data = data == null ? new JSONObject() : data;
                    }
                } catch (IOException | JSONException e) {
                    // The text starts with the exception's class name, for example
                    // java.net.SocketTimeoutException after a 10 s timeout.
                    message = e.toString();
                }
                final JSONObject result = data;
                final String resultMessage = message;
                // With no callback the request is still sent and its answer is dropped.
                if (callback != null) {
                    MainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                callback.onSuccess(result);
                            } else {
                                callback.onFailure(resultMessage);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read with a non-empty buffer returns at least one byte or -1, so the > 0 test stops
            // only at the end of the stream.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
