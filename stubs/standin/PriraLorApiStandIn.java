/*
 * Stand-in for the PriraLor API, a payment and sign-in service that can't be had here; it is not
 * that service. A small HTTP server on the JDK's com.sun.net.httpserver and Gson, with its state in
 * memory, that answers the calls the SDK makes (authorize, token, pay, link, purchase token,
 * validate) from the requests it gets. It sends no messages: each one-time code it "sends" is
 * printed and kept for the tests. Every v3 call needs an access token that it issued. A payment it
 * validates answers unpaid (status failed); only a test's own subclass may answer paid.
 *
 * Started by the tests in-process, or by hand (see the README):
 *   java -cp <gson jar> stubs/standin/PriraLorApiStandIn.java PORT CLIENT_ID CLIENT_SECRET MERCHANT_NAME PHONE:PIN...
 * and the SDK pointed at it with -Dpriralor.sandbox.url=http://127.0.0.1:PORT/
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PriraLorApiStandIn {
    private static final Pattern PAY = Pattern.compile("/v3/purchase/user/([^/]+)/merchant/([^/]+)/pay");
    private static final Pattern LINK = Pattern.compile("/v3/user/([^/]+)/merchant/([^/]+)/link");
    private static final Pattern PURCHASE_TOKEN = Pattern.compile("/v3/purchase/([^/]+)/token");

    private final HttpServer server;
    private final String clientId;
    private final String clientSecret;
    private final String merchantName;
    private final Map<String, String> pins = new HashMap<>();
    private final Set<String> authCodes = new HashSet<>();
    private final Set<String> accessTokens = new HashSet<>();
    private final Map<String, Request> requests = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private String lastIssued;

    /** A pay or link request waiting for its one-time code and PIN. */
    private static final class Request {
        final String phone;
        final boolean link;
        String code;

        Request(String phone, boolean link) {
            this.phone = phone;
            this.link = link;
        }
    }

    /** A status code and a JSON body. */
    private static final class Answer {
        final int status;
        final JsonObject body;

        Answer(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Listens on 127.0.0.1 (port 0 takes a free one); payers maps each phone number to its PIN. */
    public PriraLorApiStandIn(int port, String clientId, String clientSecret, String merchantName,
                              Map<String, String> payers) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.merchantName = merchantName;
        for (Map.Entry<String, String> payer : payers.entrySet()) {
            pins.put(localNumber(payer.getKey()), payer.getValue());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The status of a payment that a right validate completes: unpaid. */
    protected String paymentStatus() {
        return "failed";
    }

    /** The one-time code last sent to the phone, or null. */
    public synchronized String lastCode(String phone) {
        return sentCodes.get(localNumber(phone));
    }

    /** The transaction reference or authorization token that the last right validate got. */
    public synchronized String lastIssued() {
        return lastIssued;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String method = exchange.getRequestMethod();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            JsonObject body = body(exchange.getRequestBody());
            synchronized (this) {
                answer = answer(method, exchange.getRequestURI().getPath(), query, body);
            }
        } catch (RuntimeException e) {
            answer = error(400, "E0400", "Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer answer(String method, String path, Map<String, String> query, JsonObject body) {
        if (method.equals("GET") && path.equals("/authorize")) {
            return authorize(query);
        }
        if (method.equals("POST") && path.equals("/token")) {
            return token(body);
        }
        if (!path.startsWith("/v3/")) {
            return error(404, "E0404", "No such call: " + method + " " + path);
        }
        if (!accessTokens.contains(query.get("access_token"))) {
            return error(401, "E0401", "A valid access token is required");
        }
        Matcher matcher;
        if (method.equals("POST") && (matcher = PAY.matcher(path)).matches()) {
            return open(matcher.group(1), matcher.group(2), false);
        }
        if (method.equals("POST") && (matcher = LINK.matcher(path)).matches()) {
            return open(matcher.group(1), matcher.group(2), true);
        }
        if (method.equals("POST") && path.equals("/v3/purchase/validate")) {
            return validate(text(body, "request_id"), text(body, "token"), text(body, "password"));
        }
        if (method.equals("GET") && (matcher = PURCHASE_TOKEN.matcher(path)).matches()) {
            return resend(matcher.group(1));
        }
        return error(404, "E0404", "No such call: " + method + " " + path);
    }

    private Answer authorize(Map<String, String> query) {
        if (!isClient(query.get("client_id"), query.get("client_secret")) || !"code".equals(query.get("response_type"))) {
            return error(401, "E0001", "Unknown client or wrong secret");
        }
        String code = newToken();
        authCodes.add(code);
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        return success(data);
    }

    private Answer token(JsonObject body) {
        if (!"authorization_code".equals(text(body, "grant_type"))
                || !isClient(text(body, "client_id"), text(body, "client_secret"))
                || !authCodes.remove(text(body, "code"))) {
            return error(401, "E0002", "Unknown or used authorization code");
        }
        String accessToken = newToken();
        accessTokens.add(accessToken);
        JsonObject data = new JsonObject();
        data.addProperty("access_token", accessToken);
        return success(data);
    }

    /** Starts a payment or a merchant link for a known payer and sends it a one-time code. */
    private Answer open(String phone, String merchantId, boolean link) {
        if (!clientId.equals(merchantId)) {
            return error(404, "E0011", "Unknown merchant " + merchantId);
        }
        String payer = localNumber(phone);
        if (!pins.containsKey(payer)) {
            return error(404, "E0012", "No PriraLor account uses the phone number " + phone);
        }
        Request request = new Request(payer, link);
        JsonObject seller = new JsonObject();
        seller.addProperty("merchant_name", merchantName);
        seller.addProperty("logo_url", "");
        JsonObject data = new JsonObject();
        data.addProperty("request_id", put(request));
        data.add("seller_details", seller);
        return success(data);
    }

    /** Sends a new code for a waiting request, under a new request id that replaces the old one. */
    private Answer resend(String requestId) {
        Request request = requests.remove(requestId);
        if (request == null) {
            return error(404, "E0020", "Unknown request " + requestId);
        }
        JsonObject data = new JsonObject();
        data.addProperty("request_id", put(request));
        return success(data);
    }

    private Answer validate(String requestId, String code, String pin) {
        Request request = requests.get(requestId);
        if (request == null) {
            return error(404, "E0020", "Unknown request " + requestId);
        }
        if (!request.code.equals(code)) {
            return error(400, "E0021", "The one-time code is wrong");
        }
        if (!pins.get(request.phone).equals(pin)) {
            return error(400, "E0022", "The PIN is wrong");
        }
        requests.remove(requestId);
        JsonObject answer = new JsonObject();
        if (request.link) {
            lastIssued = newToken();
            answer.addProperty("status", "success");
            answer.addProperty("data", lastIssued);
        } else {
            lastIssued = "TXN" + UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
            JsonObject data = new JsonObject();
            data.addProperty("transaction_reference", lastIssued);
            answer.addProperty("status", paymentStatus());
            answer.add("data", data);
        }
        return new Answer(200, answer);
    }

    /** Files the request under a new id and sends its payer a new one-time code. */
    private String put(Request request) {
        String requestId = UUID.randomUUID().toString();
        request.code = String.format("%06d", random.nextInt(1000000));
        requests.put(requestId, request);
        sentCodes.put(request.phone, request.code);
        System.out.println("[stand-in] one-time code for " + request.phone + ": " + request.code);
        return requestId;
    }

    private boolean isClient(String id, String secret) {
        return clientId.equals(id) && clientSecret.equals(secret);
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Spaces, dashes and brackets dropped; an international +234 or 234 prefix becomes 0. */
    private static String localNumber(String phone) {
        return phone.replaceAll("[\\s\\-()]", "").replaceFirst("^\\+?234", "0");
    }

    private static Answer success(JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "success");
        body.add("data", data);
        return new Answer(200, body);
    }

    private static Answer error(int status, String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "failed");
        body.addProperty("code", code);
        body.addProperty("message", message);
        return new Answer(status, body);
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : null;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static JsonObject body(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 5) {
            System.err.println("usage: PORT CLIENT_ID CLIENT_SECRET MERCHANT_NAME PHONE:PIN...");
            System.exit(2);
        }
        Map<String, String> payers = new LinkedHashMap<>();
        for (int i = 4; i < args.length; i++) {
            String[] payer = args[i].split(":", 2);
            payers.put(payer[0], payer[1]);
        }
        PriraLorApiStandIn standIn = new PriraLorApiStandIn(Integer.parseInt(args[0]), args[1], args[2], args[3], payers);
        System.out.println("[stand-in] PriraLor API stand-in at " + standIn.baseUrl());
    }
}
