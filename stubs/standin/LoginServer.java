package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the platform's login server, not rebuilt here: POST /poly/login on
 * user.login-service.example:8443 answers {"code":0,"msg":"ok","dbtId":...} with a new platform id
 * for a user (userType + userId) it has not seen, and the same id after that (kept in memory).
 */
public class LoginServer {
    private static final Map<String, String> ids = new HashMap<>();

    public static HttpsServer start() throws Exception {
        HttpsServer server = StandInServer.https(8443);
        server.createContext("/poly/login", exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                StandInServer.sendText(exchange, 405, "{\"code\":1,\"msg\":\"POST only\"}");
                return;
            }
            JsonObject req = JsonParser.parseString(StandInServer.readBody(exchange)).getAsJsonObject();
            if (!req.has("userId")) {
                StandInServer.sendText(exchange, 400, "{\"code\":1,\"msg\":\"no userId\"}");
                return;
            }
            String user = req.get("userType") + ":" + req.get("userId").getAsString();
            String id;
            synchronized (ids) {
                id = ids.get(user);
                if (id == null) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    ids.put(user, id);
                }
            }
            JsonObject res = new JsonObject();
            res.addProperty("code", 0);
            res.addProperty("msg", "ok");
            res.addProperty("dbtId", id);
            StandInServer.sendText(exchange, 200, res.toString());
        });
        server.start();
        return server;
    }
}
