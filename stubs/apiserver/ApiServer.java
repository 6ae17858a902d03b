// Stand-in for the app's API server, which can't be had here. It serves the calls the app makes
// from the locations and tickets of a seed file, on 127.0.0.1 at a given port (0 for any free one):
// GET /locations.json, GET /locations/{id}/tickets/{number}.json (a number it doesn't hold is kept
// as a "not_found" ticket), GET /tickets.json (the tickets the caller's token looked up) and
// POST /receipts.json (stores the receipt and marks its ticket paid).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer implements HttpHandler {
    public static final String SEED_FILE = "stubs/apiserver/seed.json";
    private static final Pattern TICKET_PATH = Pattern.compile("/locations/(\\d+)/tickets/(.+)\\.json");
    private static final String[] TICKET_TEXT_KEYS = {
            "registration_state", "registration_number", "violation_description", "address", "fine",
            "issued_at", "issued_on"
    };

    private final HttpServer server;
    private final JsonArray locations;
    private final List<JsonObject> tickets = new ArrayList<JsonObject>();
    private final Map<String, Set<Integer>> lookups = new HashMap<String, Set<Integer>>();
    public final List<JsonObject> receipts = new ArrayList<JsonObject>();
    private int nextTicketId = 1;

    public ApiServer(String seedFile, int port) throws IOException {
        JsonObject seed;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        }
        locations = seed.getAsJsonArray("locations");
        for (JsonElement ticket : seed.getAsJsonArray("tickets")) {
            add(ticket.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void add(JsonObject ticket) {
        tickets.add(ticket);
        nextTicketId = Math.max(nextTicketId, ticket.get("id").getAsInt() + 1);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String token = String.valueOf(exchange.getRequestHeaders().getFirst("Ticketfairy-Token"));
        Matcher ticketPath = TICKET_PATH.matcher(path);

        if (method.equals("GET") && path.equals("/locations.json")) {
            respond(exchange, 200, locations);
        } else if (method.equals("GET") && ticketPath.matches()) {
            JsonObject location = location(Integer.parseInt(ticketPath.group(1)));
            if (location == null) {
                respond(exchange, 404, error("No such location"));
                return;
            }
            JsonObject ticket = ticket(location, ticketPath.group(2));
            remembered(token).add(ticket.get("id").getAsInt());
            respond(exchange, 200, withLocationName(ticket));
        } else if (method.equals("GET") && path.equals("/tickets.json")) {
            JsonArray looked = new JsonArray();
            for (int id : remembered(token)) {
                looked.add(withLocationName(ticketById(id)));
            }
            respond(exchange, 200, looked);
        } else if (method.equals("POST") && path.equals("/receipts.json")) {
            JsonObject receipt = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("receipt");
            JsonObject ticket = ticketById(receipt.get("ticket_id").getAsInt());
            if (ticket == null) {
                respond(exchange, 422, error("No such ticket"));
                return;
            }
            ticket.addProperty("status", "paid");
            receipt.addProperty("id", receipts.size() + 1);
            receipts.add(receipt);
            respond(exchange, 201, receipt);
        } else {
            respond(exchange, 404, error("Not found"));
        }
    }

    private Set<Integer> remembered(String token) {
        if (!lookups.containsKey(token)) {
            lookups.put(token, new LinkedHashSet<Integer>());
        }
        return lookups.get(token);
    }

    private JsonObject location(int id) {
        for (JsonElement location : locations) {
            if (location.getAsJsonObject().get("id").getAsInt() == id) {
                return location.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject ticketById(int id) {
        for (JsonObject ticket : tickets) {
            if (ticket.get("id").getAsInt() == id) {
                return ticket;
            }
        }
        return null;
    }

    /** The location's ticket with that number; one it doesn't hold is kept as not found. */
    private JsonObject ticket(JsonObject location, String number) {
        int locationId = location.get("id").getAsInt();
        for (JsonObject ticket : tickets) {
            if (ticket.get("location_id").getAsInt() == locationId && ticket.get("number").getAsString().equals(number)) {
                return ticket;
            }
        }
        JsonObject ticket = new JsonObject();
        ticket.addProperty("id", nextTicketId);
        ticket.addProperty("number", number);
        ticket.addProperty("status", "not_found");
        ticket.addProperty("location_id", locationId);
        for (String key : TICKET_TEXT_KEYS) {
            ticket.add(key, JsonNull.INSTANCE);
        }
        ticket.addProperty("city_fee", 0);
        ticket.addProperty("ticket_zen_fee", 0);
        add(ticket);
        return ticket;
    }

    private JsonObject withLocationName(JsonObject ticket) {
        JsonObject shown = new JsonParser().parse(ticket.toString()).getAsJsonObject();
        JsonObject location = new JsonObject();
        location.add("name", location(ticket.get("location_id").getAsInt()).get("name"));
        shown.add("location", location);
        return shown;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void respond(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
