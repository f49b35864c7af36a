/*
 * Stub server: a small working stand-in for the app's own server (Url.HTTP), which can't be had
 * here. It runs on the JDK's HTTP server and answers the endpoints that the app calls. Users and
 * vendors come from stubs/data.txt; tokens, rides and bookings live in memory.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    static final String[] USER_FIELDS = {"username", "password", "id", "name", "district", "mobile", "email", "photo", "team_lead_email"};
    final HttpServer server;
    final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    final JSONArray vendors = new JSONArray();
    final Map<String, String> tokens = new HashMap<>();
    /** Rides in the order they were registered; each holds its user under "user". */
    final List<JSONObject> rides = new ArrayList<>();
    final List<JSONObject> bookings = new ArrayList<>();
    /** Ride ids whose stop mail was asked for again; no mail is sent. */
    public final List<String> resent = new ArrayList<>();

    public StubServer(int port) throws IOException, JSONException {
        for (String line : Files.readAllLines(Paths.get("stubs/data.txt"))) {
            String[] f = line.split("\t", -1);
            if (f[0].equals("user")) {
                Map<String, String> user = new HashMap<>();
                for (int i = 0; i < USER_FIELDS.length; i++) {
                    user.put(USER_FIELDS[i], f[i + 1]);
                }
                users.put(f[1], user);
            } else if (f[0].equals("vendor")) {
                vendors.put(new JSONObject().put("vendor_id", f[1]).put("vendor_name", f[2]).put("district", f[3]));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server at " + stub.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String user = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
        int code = 200;
        Object answer;
        try {
            if (path.equals("oauth/token")) {
                Map<String, String> known = users.get(params.get("username"));
                if (known != null && known.get("password").equals(params.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, known.get("username"));
                    answer = new JSONObject().put("access_token", token).put("token_type", "Bearer");
                } else {
                    code = 401;
                    answer = new JSONObject().put("message", "Invalid credentials");
                }
            } else if (user == null) {
                code = 401;
                answer = new JSONObject().put("message", "Unauthenticated.");
            } else {
                answer = route(path, user, params);
                if (answer == null) {
                    code = 404;
                    answer = new JSONObject().put("message", "Not found");
                }
            }
        } catch (JSONException e) {
            code = 500;
            answer = "{}";
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    Object route(String path, String user, Map<String, String> p) throws JSONException {
        Map<String, String> account = users.get(user);
        JSONObject ride = ride(user, p.get("ride_id"));
        JSONObject ok = new JSONObject().put("status", "ok");
        switch (path) {
            case "api/v2/user":
                JSONObject info = new JSONObject(account);
                info.remove("password");
                return info;
            case "api/v2/offline-password":
                if (!account.get("password").equals(p.get("old"))) {
                    return new JSONObject().put("message", "Password Not Matched");
                }
                account.put("password", p.get("password"));
                return new JSONObject().put("message", "Password Changed Successfully");
            case "api/vendor":
                return ok.put("message", vendors);
            case "api/v2/offline-registe":
                copy(p, ride == null ? newRide(user, p.get("ride_id")) : ride, "ride_type", "vendor_id", "vehicle", "name", "mobile", "visit");
                return ok;
            case "api/v2/offline-start":
            case "api/v2/offline-stop":
                if (ride == null) {
                    return new JSONObject().put("status", "error").put("message", "Ride not registered");
                }
                copy(p, ride, "in_remark", "in_reading", "in_image", "in_time", "out_image", "out_remark", "out_reading", "Remark", "out_time", "address", "activities");
                return ok;
            case "api/v2/offline-history":
                int page = Integer.parseInt(p.get("page"));
                JSONArray data = new JSONArray();
                List<JSONObject> mine = new ArrayList<>();
                for (int i = rides.size() - 1; i >= 0; i--) {
                    if (rides.get(i).getString("user").equals(user)) {
                        mine.add(rides.get(i));
                    }
                }
                for (int i = (page - 1) * 10; i >= 0 && i < Math.min(page * 10, mine.size()); i++) {
                    JSONObject row = new JSONObject();
                    for (String key : new String[]{"ride_id", "in_reading", "out_reading", "in_time", "out_time", "created_at", "vendor_id", "ride_type"}) {
                        row.put(key, mine.get(i).opt(key));
                    }
                    data.put(row);
                }
                return new JSONObject().put("current_page", page).put("data", data);
            case "api/v2/ride-stop-resend-email":
                if (ride == null || ride.isNull("out_time")) {
                    return new JSONObject().put("status", "error").put("message", "Ride not stopped");
                }
                resent.add(ride.getString("ride_id"));
                return ok.put("message", "Ride details sent again");
            case "api/cab/store":
                JSONObject booking = new JSONObject().put("user", user).put("id", String.valueOf(bookings.size() + 1))
                        .put("created_at", now()).put("status", "0");
                copy(p, booking, "date", "time", "approved_by", "district");
                bookings.add(booking);
                return ok.put("message", "Cab booked");
            case "cab/history2":
                JSONArray list = new JSONArray();
                for (JSONObject b : bookings) {
                    if (b.getString("user").equals(user) && b.getString("status").equals(p.get("status"))) {
                        list.put(b);
                    }
                }
                return ok.put("data", list);
            default:
                if (path.matches("api/ride/[^/]+/delete")) {
                    JSONObject gone = ride(user, path.split("/")[2]);
                    return gone != null && rides.remove(gone) ? ok.put("message", "Ride deleted") : null;
                }
                return null;
        }
    }

    JSONObject ride(String user, String rideId) throws JSONException {
        for (JSONObject ride : rides) {
            if (ride.getString("user").equals(user) && ride.getString("ride_id").equals(rideId)) {
                return ride;
            }
        }
        return null;
    }

    JSONObject newRide(String user, String rideId) throws JSONException {
        JSONObject ride = new JSONObject().put("user", user).put("ride_id", rideId).put("created_at", now());
        for (String key : new String[]{"in_reading", "out_reading", "in_time", "out_time", "ride_type", "vendor_id"}) {
            ride.put(key, JSONObject.NULL);
        }
        rides.add(ride);
        return ride;
    }

    static void copy(Map<String, String> from, JSONObject to, String... keys) throws JSONException {
        for (String key : keys) {
            if (from.containsKey(key)) {
                to.put(key, from.get(key));
            }
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }
}
