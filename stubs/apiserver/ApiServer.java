// A stand-in for the operator's API server, for local runs and tests. It answers the app's POSTs to
// SharePoint/UzMobileApp.php/ from subscribers, sessions, packs and services it keeps in memory,
// "sends" confirmation codes by printing them to System.out, keeps the request bodies it received,
// and serves the detail icons as PNGs.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

import apiserver.Catalog.Offer;

/**
 * Requests are handled one at a time on the server's own thread, so the state needs no locking;
 * only the codes map is read from other threads, through lastCode.
 */
public final class ApiServer {
    private static final String API_PATH = "/SharePoint/UzMobileApp.php/";
    private static final long START_BALANCE = 50000;
    private static final long PACK_SECONDS = 30L * 24 * 60 * 60;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final List<JsonObject> RECEIVED = new CopyOnWriteArrayList<>();

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Subscriber> subscribers = new HashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();

    private static final class Subscriber {
        long balance = START_BALANCE;
        Offer tarif = Catalog.ofKind(Catalog.TARIF).get(0);
        String lang;
        String code;
        String description;
        final List<Pack> packs = new ArrayList<>();
        final Set<Offer> services = new LinkedHashSet<>();
    }

    private static final class Session {
        final String number;
        final String description;

        Session(String number, String description) {
            this.number = number;
            this.description = description;
        }
    }

    /** A bought pack, its amount in seconds, kilobytes or messages; nothing uses it up here. */
    private static final class Pack {
        final Offer offer;
        final int initial;
        final long expire;

        Pack(Offer offer, long now) {
            this.offer = offer;
            int unit = offer.unit();
            this.initial = offer.amounts[unit] * Catalog.BASE_UNITS[unit];
            this.expire = now + PACK_SECONDS;
        }
    }

    private static final class ApiError extends RuntimeException {
        final String code;
        final String key;

        ApiError(String code, String key) {
            super(key);
            this.code = code;
            this.key = key;
        }
    }

    private ApiServer(HttpServer http) {
        this.http = http;
        http.createContext(API_PATH, this::serveApi);
        http.createContext("/icon/", this::serveIcon);
    }

    /** Starts a server on 127.0.0.1 at the port, or at any free port for 0. */
    public static ApiServer start(int port) {
        try {
            ApiServer server = new ApiServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last confirmation code sent to the number, or null. */
    public static String lastCode(String number) {
        return CODES.get(number);
    }

    /** The bodies of the API requests received so far, oldest first. */
    public static List<JsonObject> received() {
        return new ArrayList<>(RECEIVED);
    }

    private void serveApi(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod()) || !API_PATH.equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        JsonObject body;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            body = gson.fromJson(reader, JsonObject.class);
        } catch (JsonParseException e) {
            body = null;
        }
        if (body != null) RECEIVED.add(body);
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer(body)).getBytes(StandardCharsets.UTF_8));
    }

    /** GET /icon/<unit>.png: a small PNG in the unit's colour. */
    private void serveIcon(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        for (int k = 0; k < Catalog.UNIT_TYPES.length; k++) {
            if ("GET".equals(exchange.getRequestMethod()) && path.equals("/" + iconPath(k))) {
                BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 48; x++) {
                    for (int y = 0; y < 48; y++) {
                        image.setRGB(x, y, Catalog.ICON_COLORS[k]);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(exchange, 200, "image/png", png.toByteArray());
                return;
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    private static String iconPath(int unit) {
        return "icon/" + Catalog.UNIT_TYPES[unit].toLowerCase(Locale.ROOT) + ".png";
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * {"Response": {"Error", "Message", "Query": {"Type", ...}}}. Error is "0" on success; on
     * failure Message says why in the request's language and Query carries Result "false".
     */
    private JsonObject answer(JsonObject body) {
        JsonObject request = object(body, "Request");
        JsonObject header = object(request, "Header");
        JsonObject query = object(request, "Query");
        String type = string(query, "Type");
        String action = string(query, "Action");
        String op = action == null ? type : type + "/" + action;
        boolean signIn = "Token/Registration".equals(op) || "Token/Confirm".equals(op);
        Session session = signIn ? null : sessions.get(string(header, "Token"));
        String number = signIn ? string(object(header, "Account"), "ServiceNumber")
                : session == null ? null : session.number;
        Subscriber sub = number == null ? null : subscribers.get(number);
        int lang = Catalog.lang(string(query, "Lang"), sub == null ? null : sub.lang);

        JsonObject response = new JsonObject();
        JsonObject result = new JsonObject();
        result.addProperty("Type", type);
        try {
            if (!signIn && session == null) throw new ApiError("6.1", "expired");
            run(String.valueOf(op), number, sub, query, lang, result);
            response.addProperty("Error", "0");
        } catch (ApiError e) {
            response.addProperty("Error", e.code);
            response.addProperty("Message", Catalog.text(e.key, lang));
            result.addProperty("Result", "false");
        }
        response.add("Query", result);
        JsonObject root = new JsonObject();
        root.add("Response", response);
        return root;
    }

    private void run(String op, String number, Subscriber sub, JsonObject query, int lang, JsonObject result) {
        String offeringId = string(query, "OfferingId");
        switch (op) {
            case "Token/Registration": {
                if (number == null || !number.matches("\\d{9}")) throw new ApiError("1", "badNumber");
                Subscriber s = subscribers.computeIfAbsent(number, n -> new Subscriber());
                s.code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
                s.description = string(query, "Description");
                CODES.put(number, s.code);
                System.out.println("ApiServer: confirmation code for " + number + ": " + s.code);
                result.addProperty("Result", "true");
                return;
            }
            case "Token/Confirm": {
                if (sub == null || sub.code == null || !sub.code.equals(string(query, "Code"))) {
                    throw new ApiError("1.1", "badCode");
                }
                sub.code = null;
                byte[] bytes = new byte[16];
                RANDOM.nextBytes(bytes);
                StringBuilder token = new StringBuilder();
                for (byte b : bytes) token.append(String.format(Locale.ROOT, "%02x", b));
                sessions.put(token.toString(), new Session(number, sub.description));
                result.addProperty("Value", token.toString());
                result.addProperty("Result", "true");
                return;
            }
            case "Token/List": {
                JsonArray items = new JsonArray();
                for (Map.Entry<String, Session> e : sessions.entrySet()) {
                    if (!e.getValue().number.equals(number)) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("Token", e.getKey());
                    item.addProperty("Description", e.getValue().description);
                    items.add(item);
                }
                result.add("Items", items);
                return;
            }
            case "Token/Del": {
                String token = string(query, "Value");
                Session session = sessions.get(token);
                if (session == null || !session.number.equals(number)) throw new ApiError("1.2", "noSession");
                sessions.remove(token);
                result.addProperty("Result", "true");
                return;
            }
            case "Balance": {
                JsonObject balance = new JsonObject();
                balance.addProperty("UZS", sub.balance);
                result.add("Balance", balance);
                return;
            }
            case "CurrentTarif": {
                JsonObject tarif = new JsonObject();
                tarif.addProperty("Name", sub.tarif.name(lang));
                result.add("Items", tarif);
                return;
            }
            case "PercentFreeUnit":
                result.add("Items", freeUnits(sub, lang));
                return;
            case "PO/List":
                result.add("Items", offers(Catalog.ofKind(Catalog.TARIF), lang));
                return;
            case "PO/Change": {
                Offer tarif = offering(offeringId, Catalog.TARIF);
                charge(sub, tarif);
                sub.tarif = tarif;
                result.addProperty("Result", "true");
                return;
            }
            case "SO/P_List":
                result.add("Items", offers(Catalog.ofKind(Catalog.PACK), lang));
                return;
            case "SO/U_List":
                result.add("Items", offers(Catalog.ofKind(Catalog.SERVICE), lang));
                return;
            case "PurchasedSO":
                result.add("Items", offers(new ArrayList<>(sub.services), lang));
                return;
            case "SO/Add": {
                Offer offer = offering(offeringId, Catalog.PACK, Catalog.SERVICE);
                charge(sub, offer);
                if (offer.kind.equals(Catalog.PACK)) {
                    sub.packs.add(new Pack(offer, System.currentTimeMillis() / 1000));
                } else {
                    sub.services.add(offer);
                }
                result.addProperty("Result", "true");
                return;
            }
            case "ServiceOffering/Stop":
                if (!sub.services.remove(Catalog.find(offeringId, Catalog.SERVICE))) throw new ApiError("4", "notActive");
                result.addProperty("Result", "true");
                return;
            case "Service/Info":
                result.add("Items", info(offering(offeringId, Catalog.TARIF, Catalog.PACK, Catalog.SERVICE), lang));
                return;
            case "Lang": {
                String value = string(query, "Value");
                if (!Catalog.LANGS.contains(value)) throw new ApiError("5", "badLang");
                sub.lang = value;
                result.addProperty("Result", "true");
                return;
            }
            default:
                throw new ApiError("9", "unknown");
        }
    }

    private static Offer offering(String id, String... kinds) {
        Offer offer = Catalog.find(id, kinds);
        if (offer == null) throw new ApiError("3", "noOffer");
        return offer;
    }

    private static void charge(Subscriber sub, Offer offer) {
        if (sub.balance < offer.cost) throw new ApiError("2", "lowBalance");
        sub.balance -= offer.cost;
    }

    /** [{Name, MonthlyCost, OneTimeCost, OfferingId, UnitType for packs}] */
    private static JsonArray offers(List<Offer> list, int lang) {
        JsonArray items = new JsonArray();
        for (Offer offer : list) {
            JsonObject item = new JsonObject();
            item.addProperty("Name", offer.name(lang));
            item.addProperty("MonthlyCost", String.valueOf(offer.cost));
            item.addProperty("OneTimeCost", "0");
            item.addProperty("OfferingId", offer.id);
            if (offer.kind.equals(Catalog.PACK)) item.addProperty("UnitType", Catalog.UNIT_TYPES[offer.unit()]);
            items.add(item);
        }
        return items;
    }

    /**
     * {SMS, GPRS, Voice}, each {Detail: [{OfferingName, Initial, Unused, persent,
     * ExpireDateTimeshtamp}], Percent: [each detail's persent], TotalAmt}, from the packs that
     * have not expired.
     */
    private static JsonObject freeUnits(Subscriber sub, int lang) {
        long now = System.currentTimeMillis() / 1000;
        sub.packs.removeIf(p -> p.expire <= now);
        JsonObject units = new JsonObject();
        for (int k = 0; k < Catalog.UNIT_TYPES.length; k++) {
            long initial = 0;
            for (Pack p : sub.packs) {
                if (p.offer.unit() == k) initial += p.initial;
            }
            JsonArray details = new JsonArray();
            JsonArray percents = new JsonArray();
            for (Pack p : sub.packs) {
                if (p.offer.unit() != k) continue;
                float percent = p.initial * 100f / initial;
                percents.add(String.valueOf(percent));
                JsonObject detail = new JsonObject();
                detail.addProperty("OfferingName", p.offer.name(lang));
                detail.addProperty("Initial", p.initial);
                detail.addProperty("Unused", p.initial);
                detail.addProperty("persent", percent);
                detail.addProperty("ExpireDateTimeshtamp", p.expire);
                details.add(detail);
            }
            JsonObject usage = new JsonObject();
            usage.add("Detail", details);
            usage.add("Percent", percents);
            usage.addProperty("TotalAmt", initial);
            units.add(Catalog.FREE_UNIT_KEYS[k], usage);
        }
        return units;
    }

    /**
     * {name, value, version, sections: [{name, items: [{item_id, params: {icon_name, item_name,
     * texts, value}}]}]}: an "Includes" section with a 1001 item per included amount, then a
     * section with the description (1002) and how to turn it on (2002).
     */
    private JsonObject info(Offer offer, int lang) {
        String cost = String.valueOf(offer.cost);
        JsonArray sections = new JsonArray();
        JsonArray includes = new JsonArray();
        for (int k = 0; k < Catalog.UNIT_TYPES.length; k++) {
            if (offer.amounts[k] == 0) continue;
            String unit = Catalog.UNIT_TYPES[k];
            includes.add(item("1001", baseUrl() + iconPath(k), Catalog.text(unit, lang), null,
                    offer.amounts[k] + " " + Catalog.text(unit + ".unit", lang)));
        }
        if (includes.size() > 0) sections.add(section(Catalog.text("includes", lang), includes));
        JsonArray about = new JsonArray();
        about.add(item("1002", null, Catalog.text("description", lang),
                String.format(Catalog.text(offer.kind + ".text", lang), offer.name(lang), cost), null));
        about.add(item("2002", null, Catalog.text("howto", lang),
                String.format(Catalog.text("howto.text", lang), offer.name(lang), cost), null));
        sections.add(section(Catalog.text("about", lang), about));

        JsonObject info = new JsonObject();
        info.addProperty("name", offer.name(lang));
        info.addProperty("value", cost);
        info.addProperty("version", "1");
        info.add("sections", sections);
        return info;
    }

    private static JsonObject section(String name, JsonArray items) {
        JsonObject section = new JsonObject();
        section.addProperty("name", name);
        section.add("items", items);
        return section;
    }

    private static JsonObject item(String id, String icon, String name, String text, String value) {
        JsonObject params = new JsonObject();
        params.addProperty("icon_name", icon);
        params.addProperty("item_name", name);
        if (text != null) {
            JsonArray texts = new JsonArray();
            texts.add(text);
            params.add("texts", texts);
        }
        params.addProperty("value", value);
        JsonObject item = new JsonObject();
        item.addProperty("item_id", id);
        item.add("params", params);
        return item;
    }

    private static JsonObject object(JsonObject parent, String key) {
        JsonElement e = parent == null ? null : parent.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject parent, String key) {
        JsonElement e = parent.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }
}
