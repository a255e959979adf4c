package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import format.error.CodecException;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the bank's sign-in and authorisation service, written from the app's calls: the
 * online login and device activation (trxmapi), the challenge and token exchange, the pending
 * transactions and the push registration (mfa-mobile-service). It listens on loopback only, keeps
 * its state in memory and computes each answer from the request. The accounts it accepts are
 * read from accounts.txt beside this class. Under /admin/ it hands out what the bank hands out:
 * an activation letter for an account, a transaction code or a deactivation code for an activated
 * serial, and a pending transaction queued for one (README, "The bank's server").
 */
public final class BankServer {

    static final int DEFAULT_PORT = 18080;
    private static final String ACTIVATION = "/trxmapi/v1/db/security/authorization/photoTan/devices";
    private static final String API = "/mfa-mobile-service/api/v2/";
    private static final Duration LOGIN_LIFETIME = Duration.ofMinutes(5);
    private static final Duration CHALLENGE_LIFETIME = Duration.ofMinutes(5);
    private static final Duration TOKEN_LIFETIME = Duration.ofMinutes(15);
    private static final Duration LETTER_LIFETIME = Duration.ofDays(30);
    private static final Duration PENDING_LIFETIME = Duration.ofMinutes(5);
    private static final String ALIAS = "[a-zA-Z0-9 ]{1,25}";
    // Error codes of the transaction calls; the app maps -5 to "expired".
    static final int SIGNATURE_INVALID = -3;
    static final int EXPIRED = -5;

    private final HttpServer http;
    private final String minimumVersion;
    private final int maxDevices;
    private final boolean verbose;
    private final Gson gson = new Gson();

    private final Map<String, String> onlinePins = new HashMap<>();
    private final Map<String, Letter> letters = new HashMap<>();
    private final Map<String, Session> logins = new HashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, Device> activeSerials = new HashMap<>();
    private final Map<String, Session> challenges = new HashMap<>();
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<Integer, Pending> pending = new LinkedHashMap<>();
    private int lastTransactionId;

    private static final class Letter {
        Instance instance;
        Instant expiry;
        boolean used;
    }

    private static final class Session {
        String account;
        List<String> serials = new ArrayList<>();
        Instant expiry;
    }

    private static final class Device {
        String id = UUID.randomUUID().toString();
        String account;
        String alias;
        Letter letter;
        String activationMessage;
        String status = "PENDING";
        Date created = new Date();
        Date modified = created;
        String pushDeviceCode;
        String pushIdentifier;
    }

    private static final class Pending {
        int id;
        String serial;
        String message;
        String name;
        String type;
        Date time = new Date();
        Instant expiry;
    }

    /** Listens on 127.0.0.1 at the port (0: a free one). */
    public BankServer(int port, String minimumVersion, int maxDevices, boolean verbose) throws IOException {
        this.minimumVersion = minimumVersion;
        this.maxDevices = maxDevices;
        this.verbose = verbose;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BankServer.class.getResourceAsStream("accounts.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] cells = line.trim().split("\\s+");
                if (cells.length == 4 && !line.startsWith("#")) {
                    onlinePins.put(cells[0] + cells[1] + cells[2], cells[3]);
                }
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** What the app's bank.server setting takes, for example http://127.0.0.1:18080. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- what the bank hands out -------------------------------------------------------------

    /** A new activation letter for the 12-digit account, as the camera reads it; null if unknown. */
    public synchronized String issueLetter(String account, Duration validity) {
        if (!onlinePins.containsKey(account)) {
            return null;
        }
        String serial;
        do {
            serial = "SRV" + String.format("%07d", Instance.RANDOM.nextInt(10000000));
        } while (activeSerials.containsKey(serial));
        Letter letter = new Letter();
        letter.instance = new Instance(serial);
        letter.expiry = Instant.now().plus(validity);
        letters.put(account, letter);
        return letter.instance.letter();
    }

    /** A transaction code for an activated serial, as the camera reads it; null if unknown. */
    public synchronized String transactionCode(String serial, String text) throws CodecException {
        Device device = activeSerials.get(serial);
        return device == null ? null : device.letter.instance.transaction(Instance.challenge(), text);
    }

    /** Queues a pending transaction for an activated serial; its id, or -1 if unknown. */
    public synchronized int queuePending(String serial, String text, String type, Duration validity)
            throws CodecException {
        String message = transactionCode(serial, text);
        if (message == null) {
            return -1;
        }
        Pending transaction = new Pending();
        transaction.id = ++lastTransactionId;
        transaction.serial = serial;
        transaction.message = message;
        transaction.name = text.split("&")[0];
        transaction.type = type;
        transaction.expiry = Instant.now().plus(validity);
        pending.put(transaction.id, transaction);
        return transaction.id;
    }

    /** A deactivation code for an activated serial, as the camera reads it; the bank ends the activation. */
    public synchronized String deactivationCode(String serial) {
        Device device = activeSerials.remove(serial);
        if (device == null) {
            return null;
        }
        device.status = "DELETED";
        device.pushIdentifier = null;
        return device.letter.instance.deactivation();
    }

    /** Ends now the validity of the pending transactions queued for a serial; how many. */
    public synchronized int expirePending(String serial) {
        int count = 0;
        for (Pending transaction : pending.values()) {
            if (transaction.serial.equals(serial)) {
                transaction.expiry = Instant.now();
                count++;
            }
        }
        return count;
    }

    /** The push identifier registered for an activated serial, null when none is. */
    public synchronized String pushIdentifier(String serial) {
        Device device = activeSerials.get(serial);
        return device == null ? null : device.pushIdentifier;
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private static final class Answer {
        final int status;
        final String body;
        final String contentType;

        Answer(int status, String body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                answer = answer(exchange, exchange.getRequestURI().getPath(), body);
            }
        } catch (RuntimeException | CodecException e) {
            answer = new Answer(400, e.toString(), "text/plain");
        }
        if (verbose) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + answer.status);
        }
        byte[] out = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private Answer answer(HttpExchange exchange, String path, String body) throws CodecException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            return new Answer(405, "", "text/plain");
        }
        if (path.startsWith("/admin/")) {
            return admin(path.substring(7), form(body));
        }
        if (path.equals("/trxmapi/v3/db/security/authentication/token")) {
            return login(form(body));
        }
        if (path.startsWith(ACTIVATION)) {
            Session login = session(logins, exchange);
            if (login == null) {
                return json(401, error(-1, "login required"));
            }
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            return path.equals(ACTIVATION) ? registerDevice(login, request)
                    : activateDevice(login, path.substring(ACTIVATION.length() + 1), request);
        }
        if (!path.startsWith(API)) {
            return new Answer(404, "", "text/plain");
        }
        String call = path.substring(API.length());
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        if (call.equals("auth/challenge")) {
            return challenge(exchange.getRequestHeaders().getFirst("applicationVersion"), request);
        }
        if (call.equals("auth/phototanToken")) {
            return token(request);
        }
        Session session = session(tokens, exchange);
        if (session == null) {
            return json(401, error(-1, "token missing or expired"));
        }
        switch (call) {
            case "push/transactions/pending":
                return pendingTransactions(session, request);
            case "push/transactions/validate":
                return decide(session, request);
            case "push/transactions/reject":
                return decide(session, request);
            case "push-notification/phototan/register":
                return registerPush(session, request);
            case "push-notification/tokenDeletion":
                return deleteToken(session, request);
            default:
                return new Answer(404, "", "text/plain");
        }
    }

    private Answer admin(String command, Map<String, String> form) throws CodecException {
        String text = form.getOrDefault("text", "");
        String answer;
        switch (command) {
            case "letter":
                answer = issueLetter(form.get("account"), LETTER_LIFETIME);
                break;
            case "transaction":
                answer = transactionCode(form.get("serial"), text);
                break;
            case "deactivation":
                answer = deactivationCode(form.get("serial"));
                break;
            case "expire":
                answer = Integer.toString(expirePending(form.get("serial")));
                break;
            case "pending":
                int id = queuePending(form.get("serial"), text,
                        form.getOrDefault("type", "WEB_PAYMENT_TRANSACTION"), PENDING_LIFETIME);
                answer = id < 0 ? null : Integer.toString(id);
                break;
            default:
                return new Answer(404, "", "text/plain");
        }
        return answer == null ? new Answer(404, "unknown account or serial\n", "text/plain")
                : new Answer(200, answer + "\n", "text/plain");
    }

    // A1: the online login of the account holder, form-encoded.
    private Answer login(Map<String, String> form) {
        String account = form.getOrDefault("username", "");
        if (!"password".equals(form.get("grant_type")) || !account.matches("[0-9]{12}")) {
            return json(400, map("error", "invalid_request"));
        }
        if (!form.getOrDefault("password", "").equals(onlinePins.get(account))) {
            return json(401, map("error", "invalid_grant"));
        }
        Session login = new Session();
        login.account = account;
        login.expiry = Instant.now().plus(LOGIN_LIFETIME);
        String token = UUID.randomUUID().toString();
        logins.put(token, login);
        return json(200, map("access_token", token, "token_type", "bearer", "expires_in", LOGIN_LIFETIME.getSeconds()));
    }

    // A2: registers the device that scanned the account's letter; answers the instance activation.
    private Answer registerDevice(Session login, JsonObject request) {
        String alias = string(request, "alias");
        String deviceCode = string(request, "registrationCode");
        Letter letter = letters.get(login.account);
        long active = devices.values().stream()
                .filter(d -> d.account.equals(login.account) && d.status.equals("ACTIVE")).count();
        String code = !alias.matches(ALIAS) || alias.trim().isEmpty() ? "alias.invalid"
                : letter == null || !deviceCode.matches("[0-9A-F]{8}") ? "activationletter.invalid"
                : letter.used ? "activationletter.usedalready"
                : Instant.now().isAfter(letter.expiry) ? "activationletter.expired"
                : active >= maxDevices ? "too.many.devices" : null;
        if (code != null) {
            return json(400, map("messages", Arrays.asList(map("code", code, "description", code, "severity", "ERROR"))));
        }
        Device device = new Device();
        device.account = login.account;
        device.alias = alias;
        device.letter = letter;
        device.activationMessage = letter.instance.instanceActivation(Instance.challenge(), deviceCode);
        devices.put(device.id, device);
        return json(200, map("activationTanCode", device.activationMessage, "device", device(device)));
    }

    // A3: activates the device with the code the app signed over the instance activation.
    private Answer activateDevice(Session login, String deviceId, JsonObject request) {
        Device device = devices.get(deviceId);
        if (device == null || !device.account.equals(login.account) || !device.status.equals("PENDING")) {
            return new Answer(404, "", "text/plain");
        }
        if (device.letter.used || !device.letter.instance.verify(device.activationMessage, string(request, "activationCode"))) {
            return json(400, map("messages", Arrays.asList(map("code", "activationcode.invalid", "severity", "ERROR"))));
        }
        device.letter.used = true;
        device.status = "ACTIVE";
        device.modified = new Date();
        activeSerials.put(device.letter.instance.serial, device);
        return json(200, device(device));
    }

    // B1: a challenge for each active serial the app holds; 426 below the minimum version.
    private Answer challenge(String headerVersion, JsonObject request) throws CodecException {
        if (isBelowMinimum(headerVersion) || isBelowMinimum(string(request, "applicationVersion"))) {
            return json(426, error(-1, "application version below " + minimumVersion));
        }
        List<Object> list = new ArrayList<>();
        for (String serial : strings(request.getAsJsonArray("serials"))) {
            Device device = activeSerials.get(serial);
            if (device != null) {
                String challenge = device.letter.instance.transaction(Instance.challenge(), "LOGIN");
                Session issued = new Session();
                issued.serials.add(serial);
                issued.expiry = Instant.now().plus(CHALLENGE_LIFETIME);
                challenges.put(challenge, issued);
                list.add(map("serialNumber", serial, "challenge", challenge));
            }
        }
        return json(200, base(map("challenges", list)));
    }

    // B2: a bearer token for the serials whose responses sign challenges issued to them; each
    // challenge is answered once.
    private Answer token(JsonObject request) {
        Session session = new Session();
        for (JsonElement element : request.getAsJsonArray("serials")) {
            JsonObject item = element.getAsJsonObject();
            String serial = string(item, "serialNumber");
            String challenge = string(item, "challenge");
            Session issued = challenges.remove(challenge);
            Device device = activeSerials.get(serial);
            if (issued == null || !issued.serials.contains(serial) || Instant.now().isAfter(issued.expiry)
                    || device == null || !device.letter.instance.verify(challenge, string(item, "response"))) {
                return json(401, error(-1, "challenge response refused"));
            }
            session.serials.add(serial);
        }
        if (session.serials.isEmpty()) {
            return json(401, error(-1, "no challenge response"));
        }
        session.expiry = Instant.now().plus(TOKEN_LIFETIME);
        String token = UUID.randomUUID().toString();
        tokens.put(token, session);
        return json(200, map("token", token, "expirationDate", date(Date.from(session.expiry))));
    }

    // C1
    private Answer pendingTransactions(Session session, JsonObject request) {
        List<String> serials = strings(request.getAsJsonArray("serials"));
        List<Object> list = new ArrayList<>();
        for (Pending transaction : pending.values()) {
            if (serials.contains(transaction.serial) && session.serials.contains(transaction.serial)
                    && Instant.now().isBefore(transaction.expiry)) {
                list.add(map("approvalText", null, "name", transaction.name, "popup", false,
                        "secureChannelMessage", transaction.message, "time", date(transaction.time),
                        "transactionId", transaction.id, "type", transaction.type));
            }
        }
        return json(200, base(map("pendingTransactions", list)));
    }

    // C2 and C3: the signature is the TAN of the transaction; both end the transaction.
    private Answer decide(Session session, JsonObject request) {
        Pending transaction = pending.get(request.get("transactionIdentifier").getAsInt());
        if (transaction == null || !transaction.serial.equals(string(request, "serialNumber"))
                || !session.serials.contains(transaction.serial)) {
            return new Answer(404, "", "text/plain");
        }
        if (Instant.now().isAfter(transaction.expiry)) {
            pending.remove(transaction.id);
            return json(400, error(EXPIRED, "transaction expired"));
        }
        Instance instance = activeSerials.get(transaction.serial).letter.instance;
        if (!instance.verify(transaction.message, string(request, "signature"))) {
            return json(400, error(SIGNATURE_INVALID, "signature invalid"));
        }
        pending.remove(transaction.id);
        return json(200, base(new LinkedHashMap<>()));
    }

    // D1: the push identifier of each serial, bound to the device code that registers it.
    private Answer registerPush(Session session, JsonObject request) {
        String deviceCode = string(request, "deviceCode");
        for (JsonElement element : request.getAsJsonArray("serials")) {
            JsonObject item = element.getAsJsonObject();
            Device device = activeSerials.get(string(item, "serialNumber"));
            if (device == null || !session.serials.contains(device.letter.instance.serial)) {
                return json(200, base(map("errorCode", -2, "message", "unknown serial")));
            }
            device.pushDeviceCode = deviceCode;
            device.pushIdentifier = string(item, "notificationIdentifier");
        }
        return json(200, base(new LinkedHashMap<>()));
    }

    // D2: the app deletes these activations; their push registration and serial end here too.
    private Answer deleteToken(Session session, JsonObject request) {
        String deviceCode = string(request, "deviceCode");
        for (JsonElement element : request.getAsJsonArray("serials")) {
            String serial = string(element.getAsJsonObject(), "serialNumber");
            Device device = activeSerials.get(serial);
            if (device == null || !session.serials.contains(serial)
                    || (device.pushDeviceCode != null && !device.pushDeviceCode.equals(deviceCode))) {
                return json(200, base(map("errorCode", -2, "message", "unknown serial")));
            }
            device.status = "DELETED";
            device.pushIdentifier = null;
            activeSerials.remove(serial);
        }
        return json(200, base(new LinkedHashMap<>()));
    }

    // ---- helpers -----------------------------------------------------------------------------

    private boolean isBelowMinimum(String version) {
        if (version == null) {
            return false;
        }
        String[] have = version.split("\\.");
        String[] need = minimumVersion.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int a = i < have.length ? number(have[i]) : 0;
            int b = i < need.length ? number(need[i]) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }

    /** The leading digits of a version part, 0 without any. */
    private static int number(String part) {
        String digits = part.replaceAll("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static Session session(Map<String, Session> sessions, HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Session session = header == null || !header.startsWith("Bearer ") ? null : sessions.get(header.substring(7));
        return session == null || Instant.now().isAfter(session.expiry) ? null : session;
    }

    private Map<String, Object> device(Device device) {
        return map("alias", device.alias, "deviceId", device.id, "status", device.status,
                "creationDate", date(device.created), "latestModificationDate", date(device.modified),
                "sequenceNr", 1);
    }

    private static Map<String, Object> base(Map<String, Object> fields) {
        Map<String, Object> body = map("serverTime", System.currentTimeMillis() / 1000.0, "errorCode", 0,
                "message", "", "retCode", 0);
        body.putAll(fields);
        return body;
    }

    private static Map<String, Object> error(int code, String message) {
        return map("serverTime", System.currentTimeMillis() / 1000.0, "errorCode", code, "errorMessage", message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private Answer json(int status, Object body) {
        return new Answer(status, gson.toJson(body), "application/json");
    }

    private static String date(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            array.forEach(element -> list.add(element.getAsString()));
        }
        return list;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                form.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    // ---- command line ------------------------------------------------------------------------

    /**
     * [--port N] [--min-version V] [--max-devices N] starts the server (port 18080 by default);
     * [--port N] letter ACCOUNT | transaction SERIAL TEXT | deactivation SERIAL | pending SERIAL TEXT
     * [TYPE] | expire SERIAL asks the running one and prints its answer.
     */
    public static void main(String[] args) throws Exception {
        int port = DEFAULT_PORT;
        String minimumVersion = "3.0.0";
        int maxDevices = 8;
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        while (!rest.isEmpty() && rest.get(0).startsWith("--") && rest.size() > 1) {
            String option = rest.remove(0);
            String value = rest.remove(0);
            if (option.equals("--port")) {
                port = Integer.parseInt(value);
            } else if (option.equals("--min-version")) {
                minimumVersion = value;
            } else if (option.equals("--max-devices")) {
                maxDevices = Integer.parseInt(value);
            }
        }
        if (rest.isEmpty()) {
            BankServer server = new BankServer(port, minimumVersion, maxDevices, true);
            System.out.println("Bank server stand-in at " + server.url());
            return;
        }
        System.out.print(ask("http://127.0.0.1:" + port, rest.get(0), rest.subList(1, rest.size()).toArray(new String[0])));
    }

    /**
     * Asks the server running at the url for what it hands out (letter ACCOUNT, transaction SERIAL
     * TEXT, deactivation SERIAL, pending SERIAL TEXT [TYPE], expire SERIAL); its answer.
     */
    public static String ask(String url, String command, String... values) throws IOException {
        String[] names = {command.equals("letter") ? "account" : "serial", "text", "type"};
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < values.length && i < names.length; i++) {
            form.append(i > 0 ? "&" : "").append(names[i]).append('=')
                    .append(URLEncoder.encode(values[i], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "/admin/" + command).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new String(readAll(in), StandardCharsets.UTF_8);
    }
}
