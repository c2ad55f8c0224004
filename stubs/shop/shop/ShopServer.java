/*
 * Stand-in for the shop's web service, used for runs and tests of the app (the real service cannot
 * be had here). It answers the requests of communication.Proxy, MultipartRequest, HttpBitmap,
 * FullScreenPdfFragment and the image loader, in the shapes their parsing reads, from the data in
 * shop-data.json (categories, products, users, vouchers, generic tables).
 *
 *   /ws/shop?Method=...    shop web service (JSON, Basic auth); Method=GetInvoice needs the session cookie
 *   /api/{table}?...       generic table requests (JSON, Basic auth); an empty table answers []
 *   /ordonnances/upload    prescription upload (multipart, Basic auth)
 *   /ordonnances/client_{customer}/{image}, /img/..., /docs/..., /pages/..., /payment/...
 *
 * Payment is a billing service: its page answers unpaid and leads to the cancel trigger. Only a
 * caller of its own (a test) takes the complete trigger, /payment/complete?CartId={cart id}.
 *
 * Run: java -cp <classes>:<gson.jar> shop.ShopServer [port]   (port 18080 by default)
 */
package shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

    private static final String DATA_HOST = "http://localhost:18080";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final String host;

    // State, rebuilt by reset()
    private JsonObject data;
    private final Map<String, String> sessions = new HashMap<>();      // session id -> customer id
    private final Map<String, ShopCart> carts = new HashMap<>();       // cart id -> cart
    /**
     * Uploaded pictures are held only in memory, so reset() or a restart loses them.
     */
    private final Map<String, byte[]> uploads = new HashMap<>();       // "client_{id}/{image}" -> bytes
    private int nextCartId;

    private static class Line {
        String itemId, combination;
        int quantity;
    }

    private static class ShopCart {
        String id, customerId, pickup = "";
        List<Line> lines = new ArrayList<>();
        List<JsonObject> vouchers = new ArrayList<>();
    }

    private ShopServer(int port) throws IOException {
        host = "http://localhost:" + port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        server.createContext("/", this::handle);
        reset();
    }

    public static ShopServer start(int port) throws IOException {
        ShopServer shop = new ShopServer(port);
        shop.server.start();
        return shop;
    }

    /** Reloads the data: registered users, carts, sessions, orders and uploaded prescriptions are dropped. */
    public synchronized void reset() throws IOException {
        // State comes fresh from the bundled shop-data.json each time; registrations, orders and
        // prescriptions made through requests are never written back to it.
        try (InputStream in = ShopServer.class.getResourceAsStream("shop-data.json")) {
            // Every occurrence of the default address in the data is replaced by this server's own
            // address and port, so picture, document and payment URLs read from the data lead back
            // to this server.
            String text = new String(read(in), StandardCharsets.UTF_8).replace(DATA_HOST, host);
            data = JsonParser.parseString(text).getAsJsonObject();
        }
        sessions.clear();
        carts.clear();
        uploads.clear();
        nextCartId = 1;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Shop web service stand-in listening on http://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    // DISPATCH ////////////////////////////////////////////////////////////////////////////////////

    private synchronized void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            String method = q.getOrDefault("Method", "");
            String auth = x.getRequestHeaders().getFirst("Authorization");
            boolean authOk = auth != null && basic(auth).equals(str(data.getAsJsonObject("auth"), "user") + ":" + str(data.getAsJsonObject("auth"), "password"));
            boolean service = (path.equals("/ws/shop") && !method.equals("GetInvoice")) || path.startsWith("/api/") || path.equals("/ordonnances/upload");
            if ((service || auth != null) && !authOk) {
                x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"shop\"");
                send(x, 401, "text/plain; charset=utf-8", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ws/shop")) {
                shopService(x, method, q);
            } else if (path.startsWith("/api/")) {
                table(x, path.substring(5), q);
            } else if (path.equals("/ordonnances/upload")) {
                json(x, upload(x));
            } else if (path.startsWith("/ordonnances/client_")) {
                byte[] image = uploads.get(path.substring("/ordonnances/".length()));
                // A stored upload is sent back as it came and labelled JPEG whatever was sent; any
                // other prescription name still answers 200 with a generated placeholder PNG.
                send(x, 200, image != null ? "image/jpeg" : "image/png", image != null ? image : png(path));
            } else if (path.startsWith("/img/")) {
                // Any path under /img/ answers with a generated picture, never with a not-found
                // page.
                send(x, 200, "image/png", png(path));
            } else if (path.startsWith("/docs/") && path.endsWith(".pdf")) {
                // Any name ending in .pdf answers with a generated one-page notice that only shows
                // that name.
                send(x, 200, "application/pdf", pdf("Notice - " + path.substring(6)));
            } else if (path.startsWith("/pages/") && data.getAsJsonObject("pages").has(path.substring(7))) {
                html(x, 200, str(data.getAsJsonObject("pages"), path.substring(7)), "<p>Page de la boutique (stand-in).</p>");
            } else if (path.startsWith("/payment/")) {
                payment(x, path.substring(9), q);
            } else {
                html(x, 404, "Introuvable", "");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void shopService(HttpExchange x, String method, Map<String, String> q) throws IOException {
        switch (method) {
            case "ListCategories": json(x, categories(q.getOrDefault("ParentId", ""))); break;
            case "ListItems": json(x, listItems(q.get("Field"), q.get("Relation"), q.getOrDefault("Value", ""))); break;
            case "SearchItem": json(x, listItems("reference", "equal", q.getOrDefault("Reference", ""))); break;
            case "GetItem": json(x, item(q.get("ItemId"))); break;
            case "UpdateCart": json(x, updateCart(q)); break;
            case "AddVoucher": json(x, addVoucher(q)); break;
            case "AuthenticateBuyer": json(x, authenticate(x, q)); break;
            case "RegisterBuyer": json(x, register(x, q)); break;
            case "GetPaymentMethods": json(x, paymentMethods(q)); break;
            case "GetInvoice": invoice(x, q.get("OrderId")); break;
            default: json(x, fail("Erreur", "Méthode inconnue : " + method));
        }
    }

    // CATALOG /////////////////////////////////////////////////////////////////////////////////////

    private JsonObject categories(String parentId) {
        String parent = parentId.isEmpty() ? "0" : parentId;
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (parent.equals(str(category, "ParentId"))) {
                JsonObject row = category.deepCopy();
                boolean children = find(data.getAsJsonArray("categories"), "ParentId", str(category, "Id")) != null;
                row.addProperty("ContainsCategories", String.valueOf(children));
                list.add(row);
            }
        }
        return ok("Category", list);
    }

    /** Products whose field (a value or an array of values) is equal to / contains the value, ignoring case. */
    private JsonObject listItems(String field, String relation, String value) {
        if (field == null || !("equal".equals(relation) || "contain".equals(relation))) {
            return fail("Erreur", "Filtre invalide");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject product = e.getAsJsonObject();
            JsonElement fieldValue = product.get(field);
            List<JsonElement> values = new ArrayList<>();
            if (fieldValue != null && fieldValue.isJsonArray()) {
                fieldValue.getAsJsonArray().forEach(values::add);
            } else if (fieldValue != null) {
                values.add(fieldValue);
            }
            for (JsonElement v : values) {
                String s = v.getAsString().toLowerCase(Locale.ROOT);
                if ("equal".equals(relation) ? s.equals(value.toLowerCase(Locale.ROOT)) : s.contains(value.toLowerCase(Locale.ROOT))) {
                    JsonObject row = new JsonObject();
                    product.entrySet().stream().filter(p -> p.getValue().isJsonPrimitive()).forEach(p -> row.add(p.getKey(), p.getValue()));
                    list.add(row);
                    break;
                }
            }
        }
        // Without match there is no Item key at all.
        return list.size() > 0 ? ok("Item", list) : ok();
    }

    private JsonObject item(String id) {
        JsonObject product = product(id);
        if (product == null) {
            return fail("Produit", "Produit introuvable");
        }
        JsonObject item = product.deepCopy();
        item.remove("CategoryId");
        return ok("Item", item);
    }

    private JsonObject product(String id) {
        return find(data.getAsJsonArray("products"), "Id", id);
    }

    /** The combination's override price, else the product price. */
    private double unitPrice(JsonObject product, String combination) {
        if (product.has("Combination") && !combination.isEmpty()) {
            for (JsonElement e : product.getAsJsonArray("Combination")) {
                List<String> ids = new ArrayList<>();
                e.getAsJsonObject().getAsJsonArray("Variation").forEach(v -> ids.add(str(v.getAsJsonObject(), "ValueId")));
                if (String.join("-", ids).equals(combination) && e.getAsJsonObject().has("Override")) {
                    return Double.parseDouble(str(e.getAsJsonObject().getAsJsonObject("Override"), "Price"));
                }
            }
        }
        return Double.parseDouble(str(product, "Price"));
    }

    // CART ////////////////////////////////////////////////////////////////////////////////////////

    /** The cart named by CartId, or a new one; a logged-in session makes its customer the cart's. */
    private ShopCart cart(Map<String, String> q) {
        ShopCart cart = carts.get(q.getOrDefault("CartId", ""));
        if (cart == null) {
            cart = new ShopCart();
            cart.id = String.valueOf(nextCartId++);
            carts.put(cart.id, cart);
        }
        JsonObject user = sessionUser(q);
        if (user != null) {
            cart.customerId = str(user, "Id");
        }
        return cart;
    }

    private JsonObject updateCart(Map<String, String> q) {
        List<String> messages = new ArrayList<>();
        return cartAnswer(applyOrder(q, messages), messages);
    }

    /** Replaces the cart's lines by the posted order items; unavailable products are refused with a message. */
    private ShopCart applyOrder(Map<String, String> q, List<String> messages) {
        ShopCart cart = cart(q);
        cart.lines.clear();
        for (int i = 0; q.containsKey("Order[OrderItem][" + i + "][ItemId]"); i++) {
            String prefix = "Order[OrderItem][" + i + "]";
            Line line = new Line();
            line.itemId = q.get(prefix + "[ItemId]");
            line.quantity = Integer.parseInt(q.getOrDefault(prefix + "[Quantity]", "1"));
            List<String> valueIds = new ArrayList<>();
            for (int j = 0; q.containsKey(prefix + "[Combination][Variation][" + j + "][ValueId]"); j++) {
                valueIds.add(q.get(prefix + "[Combination][Variation][" + j + "][ValueId]"));
            }
            line.combination = String.join("-", valueIds);
            JsonObject product = product(line.itemId);
            if (product == null || "false".equals(str(product, "Available"))) {
                messages.add("Le produit " + (product == null ? line.itemId : str(product, "Title")) + " n'est plus disponible.");
            } else {
                cart.lines.add(line);
            }
        }
        for (int k = 0; q.containsKey("ExtraCartParams[Param][" + k + "][Name]"); k++) {
            if ("date_pickup_shop".equals(q.get("ExtraCartParams[Param][" + k + "][Name]"))) {
                cart.pickup = q.getOrDefault("ExtraCartParams[Param][" + k + "][Value]", "");
            }
        }
        return cart;
    }

    private JsonObject addVoucher(Map<String, String> q) {
        String code = q.getOrDefault("Code", "");
        JsonObject voucher = find(data.getAsJsonArray("vouchers"), "code", code);
        if (voucher == null) {
            return fail("Code promo", "Le code " + code + " n'existe pas.");
        }
        ShopCart cart = cart(q);
        if (!cart.vouchers.contains(voucher)) {
            cart.vouchers.add(voucher);
        }
        return cartAnswer(cart, new ArrayList<>());
    }

    private double subtotal(ShopCart cart) {
        double total = 0;
        for (Line line : cart.lines) {
            total += unitPrice(product(line.itemId), line.combination) * line.quantity;
        }
        return total;
    }

    /** The vouchers as discount rows; none takes more than what is left to pay. */
    private JsonArray discounts(ShopCart cart) {
        JsonArray list = new JsonArray();
        double left = subtotal(cart);
        for (JsonObject voucher : cart.vouchers) {
            double value = Math.min(voucher.get("amount").getAsDouble(), left);
            left -= value;
            list.add(obj("name", str(voucher, "name"), "description", str(voucher, "description"),
                    "value_real", money(value), "value_tax_exc", money(value / 1.2)));
        }
        return list;
    }

    private double total(ShopCart cart) {
        double total = subtotal(cart);
        for (JsonElement discount : discounts(cart)) {
            total -= Double.parseDouble(str(discount.getAsJsonObject(), "value_real"));
        }
        return total;
    }

    /** Update rows in the order parseOrderUpdateResponse reads them: cart id, order items, discounts, total. */
    private JsonObject cartAnswer(ShopCart cart, List<String> messages) {
        JsonArray items = new JsonArray();
        for (Line line : cart.lines) {
            JsonObject product = product(line.itemId);
            items.add(obj("ItemId", line.itemId, "Id", line.itemId, "Quantity", String.valueOf(line.quantity), "Title", str(product, "Title"),
                    "Price", money(unitPrice(product, line.combination)), "ThumbnailUrl", str(product, "ThumbnailUrl")));
        }
        JsonObject itemsRow = obj("Type", "Update", "Value", obj("OrderItem", items));
        if (!messages.isEmpty()) {
            itemsRow.add("Message", GSON.toJsonTree(messages));
        }
        return ok("Update", array(obj("Type", "Update", "Value", obj("Id", cart.id)), itemsRow,
                obj("Type", "Update", "Value", obj("Discount", discounts(cart))),
                obj("Type", "Update", "Value", obj("TotalPrice", money(total(cart))))));
    }

    // BUYERS //////////////////////////////////////////////////////////////////////////////////////

    private JsonObject authenticate(HttpExchange x, Map<String, String> q) {
        JsonObject user = user(q.getOrDefault("Username", ""));
        if (user == null || !str(user, "Password").equals(q.getOrDefault("Password", ""))) {
            return fail("Identification", "Identifiant ou mot de passe incorrect.");
        }
        return login(x, q, user);
    }

    private JsonObject register(HttpExchange x, Map<String, String> q) {
        String login = q.getOrDefault("Buyer[Username]", "");
        if (user(login) != null) {
            return fail("Inscription", "Un compte existe déjà pour " + login + ".");
        }
        int id = max(data.getAsJsonArray("users"), "Id");
        JsonObject address = obj("Id", String.valueOf(id + 1));
        for (String field : new String[] {"Street1", "Street2", "Zipcode", "City"}) {
            address.addProperty(field, q.getOrDefault("Buyer[ShippingAddress][" + field + "]", ""));
        }
        JsonObject user = obj("Id", String.valueOf(id + 1), "FirstName", q.getOrDefault("Buyer[FirstName]", ""),
                "LastName", q.getOrDefault("Buyer[LastName]", ""), "Email", login,
                "Password", q.getOrDefault("Buyer[Password]", ""), "Addresses", array(address));
        data.getAsJsonArray("users").add(user);
        return login(x, q, user);
    }

    /** Opens a session (id in the answer and in the session cookie) and gives the cart to the customer. */
    private JsonObject login(HttpExchange x, Map<String, String> q, JsonObject user) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, str(user, "Id"));
        x.getResponseHeaders().add("Set-Cookie", str(data, "sessionCookie") + "=" + sessionId + "; Path=/");
        ShopCart cart = carts.get(q.getOrDefault("CartId", ""));
        if (cart != null) {
            cart.customerId = str(user, "Id");
        }
        JsonObject answerUser = user.deepCopy();
        answerUser.remove("Password");
        answerUser.addProperty("IsLogged", "true");
        answerUser.addProperty("IsGuest", "false");
        return ok("SessionId", sessionId, "User", answerUser);
    }

    private JsonObject user(String login) {
        return find(data.getAsJsonArray("users"), "Email", login);
    }

    private JsonObject sessionUser(Map<String, String> q) {
        String customerId = sessions.get(q.getOrDefault("SessionId", ""));
        return customerId == null ? null : find(data.getAsJsonArray("users"), "Id", customerId);
    }

    // PAYMENT /////////////////////////////////////////////////////////////////////////////////////

    private JsonObject paymentMethods(Map<String, String> q) {
        JsonObject user = sessionUser(q);
        ShopCart cart = applyOrder(q, new ArrayList<>());
        if (user == null) {
            return fail("Paiement", "Veuillez vous identifier.");
        }
        if (cart.lines.isEmpty()) {
            return fail("Paiement", "Votre panier est vide.");
        }
        JsonObject parameters = obj("Url", host + "/payment/pay?CartId=" + cart.id,
                "CompleteTrigger", host + "/payment/complete", "CancelTrigger", host + "/payment/cancel");
        return ok("PaymentMethod", array(obj("Id", str(data, "paymentMethodId"), "Name", "Carte bancaire", "ModuleParameters", parameters)));
    }

    private void payment(HttpExchange x, String step, Map<String, String> q) throws IOException {
        ShopCart cart = carts.get(q.getOrDefault("CartId", ""));
        if (step.equals("pay") && cart != null) {
            // Billing stand-in: nothing is ever paid here.
            html(x, 200, "Paiement", "<p>Paiement non effectué : le service de paiement n'est pas disponible.</p>"
                    + "<p>Total : " + money(total(cart)) + " EUR</p><p><a href=\"" + host + "/payment/cancel?CartId=" + cart.id + "\">Retour à la boutique</a></p>");
        } else if (step.equals("cancel")) {
            html(x, 200, "Paiement annulé", "");
        } else if (step.equals("complete") && cart != null && cart.customerId != null && !cart.lines.isEmpty()) {
            // The cart becomes an order of its customer, with an invoice.
            JsonArray orders = data.getAsJsonObject("tables").getAsJsonArray("orders");
            int id = max(orders, "id"), invoice = max(orders, "invoice_number");
            // The order's state is always "2", and the order id and invoice number both follow the
            // highest already in the table, so with orders 1 and 2 on invoices 1 and 2 the new
            // order is 3 on invoice 3.
            orders.add(obj("id", String.valueOf(id + 1), "id_customer", cart.customerId,
                    "date_add", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "total_paid_tax_incl", money(total(cart)),
                    "current_state", "2", "invoice_number", String.valueOf(invoice + 1), "date_pickup_shop", cart.pickup));
            carts.remove(cart.id);
            html(x, 200, "Paiement accepté", "<p>Commande " + (id + 1) + "</p>");
        } else {
            html(x, 404, "Panier inconnu", "");
        }
    }

    /** The invoice of an order, only for the session cookie of its customer. */
    private void invoice(HttpExchange x, String orderId) throws IOException {
        String customerId = null;
        String cookies = x.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile("(?:^|;\\s*)" + str(data, "sessionCookie") + "=([^;]*)").matcher(cookies == null ? "" : cookies);
        if (m.find()) {
            customerId = sessions.get(m.group(1));
        }
        JsonObject order = find(data.getAsJsonObject("tables").getAsJsonArray("orders"), "id", String.valueOf(orderId));
        if (order == null || "0".equals(str(order, "invoice_number"))) {
            html(x, 404, "Facture introuvable", "");
        } else if (!str(order, "id_customer").equals(customerId)) {
            html(x, 403, "Accès refusé", "");
        } else {
            // The invoice is a generated one-line PDF with only the invoice number, order id and
            // total.
            send(x, 200, "application/pdf", pdf("Facture " + str(order, "invoice_number") + " - commande " + orderId
                    + " - total " + str(order, "total_paid_tax_incl") + " EUR"));
        }
    }

    // GENERIC TABLES AND PRESCRIPTIONS ////////////////////////////////////////////////////////////

    /** filter[field]=[value] keeps the rows whose field equals the value; language=N the rows of that id_lang. */
    private void table(HttpExchange x, String name, Map<String, String> q) throws IOException {
        JsonArray rows = data.getAsJsonObject("tables").getAsJsonArray(name);
        if (rows == null) {
            send(x, 400, "application/json; charset=utf-8", "{\"errors\":[{\"code\":22,\"message\":\"Unknown resource\"}]}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            boolean keep = !q.containsKey("language") || !row.has("id_lang") || str(row, "id_lang").equals(q.get("language"));
            for (Map.Entry<String, String> p : q.entrySet()) {
                if (p.getKey().startsWith("filter[") && p.getKey().length() > 8) {
                    String field = p.getKey().substring(7, p.getKey().length() - 1);
                    keep &= row.has(field) && str(row, field).equalsIgnoreCase(p.getValue().replaceAll("^\\[|\\]$", ""));
                }
            }
            if (keep) {
                list.add(row);
            }
        }
        // Such services answer an empty table with an empty array.
        send(x, 200, "application/json; charset=utf-8", (list.size() == 0 ? "[]" : GSON.toJson(obj(name, list))).getBytes(StandardCharsets.UTF_8));
    }

    /** Multipart form: the picture (ordonnance_file) and the fields; it is added to the customer's prescriptions. */
    private JsonObject upload(HttpExchange x) throws IOException {
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(x.getRequestHeaders().getFirst("Content-Type")));
        String body = new String(read(x.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : b.find() ? body.split(Pattern.quote("--" + b.group(1))) : new String[0]) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
            if (name.find()) {
                byte[] content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, split).contains("filename=")) {
                    file = content;
                } else {
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
        }
        String customerId = fields.getOrDefault("customers_id", "");
        if (file == null || customerId.isEmpty() || !"upload_mobile".equals(fields.get("action"))) {
            return fail("Ordonnance", "Envoi de l'ordonnance incomplet.");
        }
        JsonArray ordos = data.getAsJsonObject("tables").getAsJsonArray("ordonnances");
        int id = max(ordos, "id");
        String date;
        try {
            Date pickup = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(fields.get("retrait_day_name") + " " + fields.get("shipping_hour"));
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(pickup);
        } catch (ParseException e) {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }
        ordos.add(obj("id", String.valueOf(id + 1), "customers_id", customerId, "date_recup", date, "orders_status", "3",
                "image", "ordo_" + (id + 1) + ".jpeg", "texte", fields.getOrDefault("texte", ""),
                "firstname", fields.get("firstname"), "lastname", fields.get("lastname"), "email", fields.get("email")));
        uploads.put("client_" + customerId + "/ordo_" + (id + 1) + ".jpeg", file);
        return ok();
    }

    // HELPERS /////////////////////////////////////////////////////////////////////////////////////

    /** An object of keys and values (strings, booleans or JSON). */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonArray array(JsonElement... elements) {
        JsonArray a = new JsonArray();
        for (JsonElement e : elements) {
            a.add(e);
        }
        return a;
    }

    /** A successful answer with the given keys and values. */
    private static JsonObject ok(Object... keysAndValues) {
        JsonObject answer = obj("Result", obj("Success", true));
        obj(keysAndValues).entrySet().forEach(e -> answer.add(e.getKey(), e.getValue()));
        return answer;
    }

    /** The first row whose key has the value (ignoring case), or null. */
    private static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement e : rows) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The highest number in a key of the rows (0 without rows). */
    private static int max(JsonArray rows, String key) {
        int max = 0;
        for (JsonElement e : rows) {
            max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), key)));
        }
        return max;
    }

    private static JsonObject fail(String error, String message) {
        return obj("Result", obj("Success", false, "Detail", array(obj("Error", error, "Message", message))));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String basic(String header) {
        String value = header.trim();
        if (!value.startsWith("Basic ")) {
            return "";
        }
        return new String(Base64.getMimeDecoder().decode(value.substring(6)), StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static void json(HttpExchange x, JsonObject answer) throws IOException {
        send(x, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void html(HttpExchange x, int code, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        send(x, code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** A small square picture whose colour depends on the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // & binds before |, so each colour channel becomes (hash byte & 0x7F) | 0x40, which always
        // lies between 0x40 and 0x7F; a hash of 0 gives the grey 0x404040.
        g.setColor(new Color(path.hashCode() & 0x7F7F7F | 0x404040));
        g.fillRect(0, 0, 120, 120);
        g.setColor(Color.WHITE);
        // The same white disc is drawn on every picture, so only the background colour tells
        // pictures apart.
        g.fillOval(30, 30, 60, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A one-page PDF showing one line of (ASCII) text. */
    private static byte[] pdf(String text) {
        // Characters outside printable ASCII become '?', so "Notice - é.pdf" prints as "Notice -
        // ?.pdf", and parentheses and backslashes are escaped so that they cannot end the PDF
        // string early.
        String content = "BT /F1 16 Tf 60 780 Td (" + text.replaceAll("[^ -~]", "?").replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Each offset is taken before the object is appended, so it is where that object
            // starts; it equals the byte offset only because the whole text is ASCII, one byte a
            // character.
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        // startxref must give the byte offset of the xref table, which begins right after the last
        // object.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
