package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpsServer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the share settings server, not served here; part of the StandInServer program. On
 * share.example:8452 it answers /ShareServ/getShare.do with {"code":"0"} plus the flat settings it
 * was given (a "code" among them replaces the "0").
 */
public class ShareServer {

    public static HttpsServer start(Map<String, String> settings) throws Exception {
        HttpsServer server = StandInServer.https(8452);
        server.createContext("/ShareServ/getShare.do", exchange -> {
            Map<String, String> answer = new LinkedHashMap<>();
            answer.put("code", "0");
            answer.putAll(settings);
            StandInServer.sendText(exchange, 200, new Gson().toJson(answer));
        });
        server.start();
        return server;
    }
}
