package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the update strategy server and its package host, not rebuilt here:
 * config.service.example:8445. /DbtRemoteConfig/appUpgrade/getStrategyInfo reads ENCODE_DATA
 * back (AES/ECB + Base64 with the update key, as UserAppEnv.jniCall("3") makes it) and answers
 * {"code":0,"data":strategy}, encrypted the same way as ConfigManager decrypts it; a request it
 * can't read gets code 1. The package and the banner are served at the paths of the strategy's
 * app_download_url and app_update_bg_url.
 */
public class UpdateServer {

    private static final String KEY = "YOUR_AES_KEY_16B";
    private static HttpsServer server;

    /** The last request's decoded parameters (JSON). */
    public static volatile String lastRequest;
    /** The next this many package requests answer HTTP 500. */
    public static volatile int failDownloads;
    /** Milliseconds to wait after each 8 KB of the package. */
    public static volatile int throttleMs;

    public static synchronized void start(final String strategyJson, final byte[] apk, final byte[] bannerPng) throws Exception {
        stop();
        final String apkPath = path(strategyJson, "app_download_url");
        final String bannerPath = path(strategyJson, "app_update_bg_url");
        failDownloads = 0;
        throttleMs = 0;
        server = StandInServer.https(8445);
        server.createContext("/", exchange -> {
            try {
                String p = exchange.getRequestURI().getPath();
                if (p.equals("/DbtRemoteConfig/appUpgrade/getStrategyInfo")) {
                    strategy(exchange, strategyJson);
                } else if (p.equals(apkPath)) {
                    apk(exchange, apk);
                } else if (p.equals(bannerPath)) {
                    StandInServer.send(exchange, 200, "image/png", bannerPng);
                } else {
                    StandInServer.sendText(exchange, 404, "");
                }
            } catch (Exception e) {
                StandInServer.sendText(exchange, 500, String.valueOf(e));
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void strategy(HttpExchange exchange, String strategyJson) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        String form = StandInServer.readBody(exchange);
        String encoded = param(query, "ENCODE_DATA");
        if (encoded == null) {
            encoded = param(form, "ENCODE_DATA");
        }
        String request = null;
        try {
            request = new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(encoded)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // not made by jniCall("3"): answered with an error code below
        }
        lastRequest = request;
        String answer = request != null && request.startsWith("{") && request.contains("\"currentVersion\"")
                ? "{\"code\":0,\"data\":" + strategyJson + "}"
                : "{\"code\":1,\"msg\":\"ENCODE_DATA unreadable\"}";
        byte[] enc = cipher(Cipher.ENCRYPT_MODE).doFinal(answer.getBytes(StandardCharsets.UTF_8));
        StandInServer.sendText(exchange, 200, Base64.getEncoder().encodeToString(enc));
    }

    private static void apk(HttpExchange exchange, byte[] apk) throws Exception {
        if (failDownloads > 0) {
            failDownloads--;
            StandInServer.sendText(exchange, 500, "");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, apk.length);
        try (java.io.OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < apk.length; i += 8192) {
                out.write(apk, i, Math.min(8192, apk.length - i));
                out.flush();
                if (throttleMs > 0) {
                    Thread.sleep(throttleMs);
                }
            }
        } catch (java.io.IOException e) {
            // the client stopped the download
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return c;
    }

    private static String param(String query, String name) throws Exception {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0 && pair.substring(0, i).equals(name)) {
                return URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String path(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
        return m.find() ? URI.create(m.group(1)).getPath() : null;
    }
}
