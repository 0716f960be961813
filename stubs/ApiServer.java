// Stand-in of the app's backend API (api.example), which can't be had here: the six methods that
// the app calls, answered from an in-memory store seeded from stubs/seed.txt. JDK only.
// Run from the project folder: java stubs/ApiServer.java [port], then point the app at it with
// -Dapi.url=http://127.0.0.1:PORT.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class ApiServer {

    static class Account {
        long id, referrer;
        String username, password, fullname;
        boolean deactivated;
    }

    static final String ERROR = "{\"error\":true}", OK = "{\"error\":false}";

    static final TreeMap<Long, Account> accounts = new TreeMap<Long, Account>();
    // Refills by account id, then by refill id: {id, credits, date} as sent.
    static final Map<Long, TreeMap<Long, String>> refills = new HashMap<Long, TreeMap<Long, String>>();
    static final Map<String, Account> tokens = new HashMap<String, Account>();

    public static void main(String[] args) throws IOException {
        // "A id username password referrerId Full Name" and "R accountId credits date" lines.
        long refillId = 0;
        for (String line : Files.readAllLines(Paths.get("stubs", "seed.txt"))) {
            String[] f = line.split(" ", 6);
            if (f[0].equals("A")) {
                Account a = new Account();
                a.id = Long.parseLong(f[1]);
                a.username = f[2];
                a.password = f[3];
                a.referrer = Long.parseLong(f[4]);
                a.fullname = f[5];
                accounts.put(a.id, a);
            } else if (f[0].equals("R")) {
                refillId++;
                long accountId = Long.parseLong(f[1]);
                if (!refills.containsKey(accountId)) refills.put(accountId, new TreeMap<Long, String>());
                refills.get(accountId).put(refillId,
                        "{\"id\":" + refillId + ",\"credits\":" + Integer.parseInt(f[2]) + ",\"date\":" + quote(f[3]) + "}");
            }
        }

        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v2/method/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = new HashMap<String, String>();
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    if (kv.length == 2) params.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
                String method = exchange.getRequestURI().getPath().replace("/api/v2/method/", "").replace(".inc.php", "");
                byte[] reply;
                synchronized (ApiServer.class) {
                    reply = answer(method, params).getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        });
        server.start();
        System.out.println("ApiServer listening on http://127.0.0.1:" + port);
    }

    static String answer(String method, Map<String, String> params) {
        if (method.equals("account.signIn")) {
            for (Account a : accounts.values()) {
                if (a.username.equals(params.get("username")) && a.password.equals(params.get("password")) && !a.deactivated) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, a);
                    return "{\"error\":false,\"accountId\":" + a.id + ",\"accessToken\":" + quote(token) + "}";
                }
            }
            return ERROR;
        }
        // Every other method needs a token issued to the account that it names.
        Account me = tokens.get(params.get("accessToken"));
        if (me == null || !Long.toString(me.id).equals(params.get("accountId"))) return ERROR;
        long itemId = params.containsKey("itemId") ? Long.parseLong(params.get("itemId")) : 0;

        switch (method) {
            case "account.logOut":
                tokens.remove(params.get("accessToken"));
                return OK;
            case "account.deactivate":
                // The token stays valid for the logOut that follows; signIn refuses the account.
                if (!me.password.equals(params.get("currentPassword"))) return ERROR;
                me.deactivated = true;
                return OK;
            case "profile.get":
                Account profile = accounts.get(Long.parseLong(params.get("profileId")));
                if (profile == null) return ERROR;
                return "{\"error\":false,\"id\":" + profile.id + ",\"username\":" + quote(profile.username)
                        + ",\"fullname\":" + quote(profile.fullname) + "}";
            case "referrals.get":
                TreeMap<Long, String> referrals = new TreeMap<Long, String>();
                for (Account a : accounts.values()) {
                    if (a.referrer == me.id) {
                        referrals.put(a.id, "{\"id\":" + a.id + ",\"username\":" + quote(a.username)
                                + ",\"fullname\":" + quote(a.fullname) + "}");
                    }
                }
                return page(referrals, itemId);
            case "refillHistory.get":
                return page(refills.containsKey(me.id) ? refills.get(me.id) : new TreeMap<Long, String>(), itemId);
            default:
                return ERROR;
        }
    }

    // Newest first, 20 at most, only ids below itemId (0 = from the newest); the reply's itemId is
    // the last id sent.
    static String page(TreeMap<Long, String> items, long itemId) {
        StringBuilder sent = new StringBuilder();
        int count = 0;
        for (Map.Entry<Long, String> item : (itemId == 0 ? items : items.headMap(itemId, false)).descendingMap().entrySet()) {
            if (count++ == 20) break;
            sent.append(sent.length() == 0 ? "" : ",").append(item.getValue());
            itemId = item.getKey();
        }
        return "{\"error\":false,\"itemId\":" + itemId + ",\"items\":[" + sent + "]}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
