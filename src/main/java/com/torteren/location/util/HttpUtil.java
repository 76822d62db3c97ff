/*
 * Every public request helper prepares a method, an optional body and its content type and hands
 * them to send. send runs the exchange on a shared cached thread pool and posts the outcome to the
 * main looper. The caller's common map becomes request headers with URL-encoded values, and
 * buildCommonParams builds that map from UserManager and AnalyticsParams. sign and verifySign
 * compute and compare an MD5 hex digest over the profile fields. resolve is applied inside send,
 * so the URL override covers all helpers.
 */
package com.torteren.location.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torteren.location.model.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AnalyticsParams;

/**
 * Plain HTTP for the backend: requests run on a worker thread and the callback comes back on the
 * main thread. The common parameters travel as request headers. When the system property
 * "api.base" is set (e.g. http://127.0.0.1:8765), it replaces scheme and host of every URL.
 */
public class HttpUtil {

    /** Salt shared with the backend for the profile signature. */
    public static final String SIGN_SALT = "radara-location-sign";

    /**
     * Cached pool: each request gets an idle thread or a new one, so requests run in parallel and
     * their callbacks may arrive in any order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper so every callback runs on the UI thread, whichever worker finished
     * the request.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface StringCallback {
        /**
         * @param status 0 when the server answered (body holds its reply), -1 when it did not
         *               (message says why)
         */
        void onResult(int status, String message, String body);
    }

    /** One part of a multipart/form-data body. */
    public static class FormPart {
        public final String contentType;
        public final String name;
        public final String filename;
        public final byte[] bytes;

        public FormPart(String contentType, String name, String filename, byte[] bytes) {
            this.contentType = contentType;
            this.name = name;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** What every request carries. */
    public static Map<String, String> buildCommonParams(Context context) {
        // A null token or cid stays null in the map; send later turns null values into empty
        // headers.
        Map<String, String> params = new HashMap<>();
        UserManager user = UserManager.getInstance();
        params.put("token", user.getToken());
        params.put("cid", user.getCid());
        params.put("appver", AnalyticsParams.getVersionName(context));
        params.put("product", AnalyticsParams.getProductName(context));
        params.put("platform", "android");
        return params;
    }

    /** The profile is genuine when sign is the MD5 of its fields and the shared salt. */
    public static boolean verifySign(String cid, String nickname, boolean isvip, long vip_expired_at, String sign) {
        // A null or empty sign is rejected before hashing; otherwise case is ignored, so an
        // upper-case hex digest also matches.
        return !TextUtils.isEmpty(sign) && sign.equalsIgnoreCase(sign(cid, nickname, isvip, vip_expired_at));
    }

    public static String sign(String cid, String nickname, boolean isvip, long vip_expired_at) {
        // Fields are joined with |, nulls become empty and isvip becomes 1 or 0; e.g. cid "7",
        // nickname null, isvip true and expiry 0 hash the text 7||1|0| followed by the salt.
        String text = (cid == null ? "" : cid) + "|" + (nickname == null ? "" : nickname) + "|"
                + (isvip ? 1 : 0) + "|" + vip_expired_at + "|" + SIGN_SALT;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Two lower-case hex digits per byte, so the digest is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 is a required algorithm of the Java platform, so this wrap only keeps checked
            // exceptions out of the signature.
            throw new IllegalStateException(e);
        }
    }

    public static void getString(Context context, String url, Map<String, String> common, StringCallback callback) {
        // context is not used, and a null common map sends no extra headers.
        send("GET", url, common, null, null, callback);
    }

    public static void postForm(Context context, String url, Map<String, String> common, Map<String, String> params, StringCallback callback) {
        // Pairs follow the map's iteration order, keys and values URL-encoded and null values
        // empty, e.g. phone "1 2" gives phone=1+2; null or empty params still POST an empty body.
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        send("POST", url, common, "application/x-www-form-urlencoded; charset=UTF-8",
                form.toString().getBytes(StandardCharsets.UTF_8), callback);
    }

    public static void postBody(Context context, String url, Map<String, String> common, byte[] body, StringCallback callback) {
        send("POST", url, common, "application/json; charset=UTF-8", body, callback);
    }

    public static void uploadMultipart(Context context, String url, Map<String, String> common, List<FormPart> parts, StringCallback callback) {
        // A random boundary keeps it unlikely to occur in the part bytes. Each part is framed as
        // --boundary, its header lines, a blank line, the bytes and CRLF. The body ends with
        // --boundary--.
        String boundary = "----" + UUID.randomUUID();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (FormPart part : parts) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
            // The filename attribute is added only when set, so plain fields go out with just a
            // name.
            if (!TextUtils.isEmpty(part.filename)) {
                head.append("; filename=\"").append(part.filename).append('"');
            }
            head.append("\r\nContent-Type: ").append(part.contentType).append("\r\n\r\n");
            byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
            out.write(headBytes, 0, headBytes.length);
            // parts and each part's bytes must be non-null; writes to the in-memory stream cannot
            // fail.
            out.write(part.bytes, 0, part.bytes.length);
            out.write('\r');
            out.write('\n');
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        out.write(end, 0, end.length);
        send("POST", url, common, "multipart/form-data; boundary=" + boundary, out.toByteArray(), callback);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            // UTF-8 is always supported, so this branch only satisfies the checked exception.
            return "";
        }
    }

    /** The URL with scheme and host taken from the "api.base" setting, when it is set. */
    public static String resolve(String url) {
        String base = System.getProperty("api.base");
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return base.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    private static void send(String method, String url, Map<String, String> common, String contentType,
                             byte[] body, StringCallback callback) {
        EXECUTOR.execute(() -> {
            int status;
            String message;
            String reply = null;
            try {
                // Resolved here on the worker thread, so the api.base property is read at send
                // time.
                HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
                // 10 s to connect and 20 s to read; a timeout lands in the catch as status -1.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                connection.setRequestMethod(method);
                if (common != null) {
                    for (Map.Entry<String, String> entry : common.entrySet()) {
                        // Values are URL-encoded so non-ASCII text can travel as a header; a null
                        // value becomes an empty header.
                        connection.setRequestProperty(entry.getKey(), entry.getValue() == null ? "" : encode(entry.getValue()));
                    }
                }
                // Only requests with a body write output and set Content-Type, so a GET carries
                // neither.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", contentType);
                    try (OutputStream os = connection.getOutputStream()) {
                        os.write(body);
                    }
                }
                int http = connection.getResponseCode();
                // Status 400 and above is read from the error stream, which may be null, giving an
                // empty reply; e.g. a 404 with a body yields status -1, message HTTP 404 and that
                // body.
                InputStream in = http >= 400 ? connection.getErrorStream() : connection.getInputStream();
                reply = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
                // Anything below 400 counts as answered, including a redirect the connection did
                // not follow.
                status = http < 400 ? 0 : -1;
                message = http < 400 ? "" : "HTTP " + http;
            } catch (Exception e) {
                status = -1;
                // On an exception the reply stays null and the message is a fixed prefix followed
                // by the exception's own message.
                message = "网络异常: " + e.getMessage();
            }
            // Copied into finals because the posted lambda can only capture effectively final
            // values.
            final int s = status;
            final String m = message;
            final String r = reply;
            // Exactly one callback is posted per request, whether it succeeded, got an HTTP error
            // or threw.
            MAIN.post(() -> callback.onResult(s, m, r));
        });
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        // try-with-resources closes the stream once it is read, even if reading fails.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // With a non-empty buffer read never returns 0, so the loop ends only at end of stream
            // (-1).
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
