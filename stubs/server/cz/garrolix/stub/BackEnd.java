// Stand-in for the IPTV back end (stubs/): the server's in-memory state and what each API action does with it.
package cz.garrolix.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * One user (id 1) owns every paired device. All state lives here; every method is synchronized.
 * An action answers the fields next to "success", or throws ApiError with the error code.
 */
final class BackEnd {
    static final ZoneId ZONE = ZoneId.of("Europe/Prague");
    static final long USER_ID = 1;
    static final String USER_EMAIL = "viewer@example.test";
    private static final DateTimeFormatter EPG_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    static final class ApiError extends RuntimeException {
        final String code;

        final Map<String, Object> body;

        ApiError(String code, String detail) {
            this(code, detail, null);
        }

        /** body: more fields of the error answer. */
        ApiError(String code, String detail, Map<String, Object> body) {
            super(detail);
            this.code = code;
            this.body = body;
        }
    }

    private static final class Device {
        long id;
        String password, pin, type, product, state = "active", drmType;
        Instant expire;
        boolean paired;
        Instant lastActive;
    }

    private static final class Session {
        final String token;
        final Device device;

        Session(String token, Device device) {
            this.token = token;
            this.device = device;
        }
    }

    private static final class Message {
        long id;
        String headline, text;
        boolean overlay, read, discarded;
        Long displayDuration;
    }

    /** The home screen rows in their order, with their titles. */
    private static final Map<String, String> SECTIONS = new LinkedHashMap<>();

    static {
        SECTIONS.put("favoriteChannels", "Favourite channels");
        SECTIONS.put("catchUp", "Catch up");
        SECTIONS.put("upcoming", "Coming up");
    }

    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private long pairingLifetimeSeconds = 300;
    private long nextDeviceId = 1001;
    private boolean homeScreenEnabled = true;
    private boolean marketingMessagesEnabled = true;
    /** The user's profiles, ids from 1; the first is the default. */
    private static final List<String> PROFILES = List.of("Main", "Guest");
    private long activeProfileId = 1;
    /** Voucher codes the operator issued: code to service name and months. */
    private final Map<String, Object[]> vouchers = new HashMap<>(Map.of("FREEMONTH", new Object[]{"Cinema package", 1}, "SPORT3", new Object[]{"Sport package", 3}));
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<Guide.Channel> channels = Guide.defaultChannels();
    private final Map<Long, List<String>> channelOrder = new HashMap<>();
    private final Map<Long, List<String>> favorites = new HashMap<>();
    static final String USER_PIN = "1234";
    static final int PIN_ATTEMPTS = 3;
    private int wrongPinAttempts;
    private final List<String> forgottenPinMails = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<String> messageActions = new ArrayList<>();
    /** The profiles the operator's site child-locked: their menu asks for the PIN. */
    private final Set<Long> childLockedProfiles = new HashSet<>();
    private final Map<String, Map<String, String>> dictionary = readDictionary();
    private final Map<String, String> languageNames = Map.of("en", "English", "cs", "Čeština");

    BackEnd(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    // ---- server-side controls ----

    synchronized boolean confirmPairing(String pin) {
        for (Device d : devices.values()) {
            if (!d.paired && d.pin.equals(pin) && now().isBefore(d.expire)) {
                d.paired = true;
                return true;
            }
        }
        return false;
    }

    synchronized void expireSessions() {
        sessions.clear();
    }

    synchronized void setPairingCodeLifetimeSeconds(long seconds) {
        pairingLifetimeSeconds = seconds;
    }

    synchronized void setDeviceState(String deviceId, String state) {
        Device d = devices.get(deviceId);
        if (d == null) throw new IllegalArgumentException("No device " + deviceId);
        d.state = state;
    }

    synchronized void setHomeScreenEnabled(boolean enabled) {
        homeScreenEnabled = enabled;
    }

    synchronized void setMarketingMessagesEnabled(boolean enabled) {
        marketingMessagesEnabled = enabled;
    }

    synchronized long addMessage(String headline, String text, boolean overlay, Long displayDuration) {
        Message m = new Message();
        m.id = messages.size() + 1;
        m.headline = headline;
        m.text = text;
        m.overlay = overlay;
        m.displayDuration = displayDuration;
        messages.add(m);
        return m.id;
    }

    synchronized void setChildLock(boolean locked) {
        if (locked) childLockedProfiles.add(activeProfileId);
        else childLockedProfiles.remove(activeProfileId);
    }

    synchronized List<String> messageActions() {
        return List.copyOf(messageActions);
    }

    // ---- actions ----

    /** The answer of an action, or null when there is no such action. */
    synchronized Map<String, Object> call(String action, Map<String, String> p, Object json) {
        switch (action) {
            case "api/start-pairing": return startPairing(p);
            case "api/pairing-state": return pairingState(p);
            case "api/device-login": return deviceLogin(p);
            case "api/delete-pairing": return deletePairing(p);
            case "api/time": return obj("time", iso(now()), "dateTimeZone", ZONE.getId());
            case "api/get-app-config": return appConfig();
            case "api/translate-bulk": return translate(p, json);
            default: break;
        }
        Session s;
        switch (action) {
            case "api/get-user-info": s = session(p); return userInfo(s);
            case "api/set-locale": session(p); return setLocale(p);
            case "api/playlist": session(p); return obj("channels", playlist(p));
            case "api/set-channel-sort": session(p); return setChannelSort(p);
            case "api/epg": session(p); return epg(p);
            case "api/epg-search": session(p); return epgSearch(p);
            case "api/get-stream-qualities": session(p); return obj("qualities", List.of(
                    obj("id", "10", "name", "Low"), obj("id", "20", "name", "Medium"), obj("id", "40", "name", "High")));
            case "api/verify-pin": session(p); return obj("valid", checkPin(need(p, "pin")));
            case "api/pin-unlock": session(p);
                if (!checkPin(need(p, "pin"))) throw new ApiError("bad pin", "Wrong PIN");
                return obj();
            case "api/pin-lock": session(p); return obj();
            case "api/forgotten-pin": session(p); return forgottenPin(need(p, "method"));
            case "api/report": session(p); need(p, "key"); return obj();
            case "api/event-timeshift": session(p); return eventTimeshift(p);
            case "api/record-timeshift": session(p); return recordTimeshift(parseLong(need(p, "recordId")));
            case "api/heartbeat": session(p); return heartbeat();
            case "api/get-messages": session(p); return obj("messages", messageList());
            case "api/marketing-message-action": session(p); return messageAction(p);
            case "api/content-home-screen": session(p); return homeScreen(p);
            case "api/content-category": session(p); return category(p);
            case "api/content-detail": session(p); return obj("content", contentDetail(need(p, "id")));
            case "api/content-action": session(p); return obj("result", contentAction(need(p, "id"), need(p, "action")));
            case "api/user-profiles": session(p); return obj("profiles", profiles(), "activeProfileId", activeProfileId);
            case "api/switch-profile": session(p); return switchProfile(parseLong(need(p, "profile")));
            case "api/voucher-info": session(p); return obj("info", voucher(need(p, "code")));
            case "api/get-pvr2": session(p); return pvr(p);
            case "api/record-event": session(p); return obj("recordId", String.valueOf(record(need(p, "eventId"), null)));
            case "api/create-rule-mdb": session(p); return obj("ruleId", createRule(need(p, "channel"), parseLong(need(p, "mdbTitleId"))));
            case "api/delete-record": session(p);
                if (records.remove(parseLong(need(p, "recordId"))) == null) throw new ApiError("bad request", "No recording " + p.get("recordId"));
                return obj();
            case "api/delete-rule": session(p); return deleteRule(parseLong(need(p, "ruleId")), "1".equals(p.get("cascade")));
            case "api/register-for-drm": s = session(p); s.device.drmType = need(p, "type"); return obj("type", s.device.drmType);
            case "api/unregister-from-drm": s = session(p); s.device.drmType = null; return obj();
            case "api/drm-registration": s = session(p);
                return obj("type", need(p, "type"), "registered", need(p, "type").equals(s.device.drmType));
            case "api/content-search": session(p); return obj("content", search(need(p, "query")));
            case "vod-api/get-category-entries": session(p); return categoryEntries(p);
            case "vod-api/get-entry": session(p); return obj("vodEntry", vodEntry(entry(parseLong(need(p, "entryId")))));
            case "vod-api/get-event-stream": session(p); return eventStream(parseLong(need(p, "eventId")));
            case "api/shopping-item-detail": session(p); return obj("service", shoppingItem(parseLong(need(p, "itemId"))));
            case "api/shopping-order-add-item": session(p); return addOrderItem(parseLong(need(p, "itemId")));
            case "api/shopping-order-status": session(p); return orderStatus();
            case "api/pair-device": session(p); return pairDevice(need(p, "pin"));
            case "api/remove-device": s = session(p); return removeDevice(s, need(p, "deviceId"));
            default: return null;
        }
    }

    // ---- VOD and shopping ----

    /** A VOD entry: category, name, minutes, show (a series) or movie, parental lock, days since added, price-list items that sell it. */
    private record Vod(long id, String category, String name, int minutes, boolean show, boolean locked, int addedDaysAgo, List<Long> items) {}

    private record Item(long id, String name, String price, List<Long> svod, List<String> channelPackage) {}

    private static final Map<String, String> VOD_CATEGORIES = new LinkedHashMap<>();
    private static final List<Vod> VODS = List.of(
            new Vod(11, "1", "The Long Road", 105, false, false, 30, List.of(501L)),
            new Vod(12, "1", "Night Train", 92, false, false, 2, List.of(501L)),
            new Vod(13, "2", "Forest Friends", 24, true, false, 3, List.of()),
            new Vod(14, "2", "Midnight Stories", 45, true, true, 60, List.of(501L, 502L)));
    private static final Map<Long, Item> ITEMS = Map.of(
            501L, new Item(501, "Cinema package", "199 CZK", List.of(11L, 12L, 14L), List.of("cinema")),
            502L, new Item(502, "Stories", "49 CZK", List.of(14L), null));

    static {
        VOD_CATEGORIES.put("1", "Films");
        VOD_CATEGORIES.put("2", "Series");
    }

    private int deviceLimit = 3;
    private long nextOrderId = 7001;
    /** Orders: id to item ids and whether paid. The newest unpaid order takes new items. */
    private final Map<Long, List<Long>> orders = new LinkedHashMap<>();
    private final Set<Long> paidOrders = new HashSet<>();
    private final Map<String, Long> searchDelays = new HashMap<>();

    synchronized void setDeviceLimit(int limit) {
        deviceLimit = limit;
    }

    /** The user paid the order at the operator's shop. */
    synchronized boolean payOrder(long orderId) {
        return orders.containsKey(orderId) && paidOrders.add(orderId);
    }

    /** How long a search for this query takes to answer (network latency). */
    synchronized void setSearchDelay(String query, long millis) {
        searchDelays.put(query.toLowerCase(Locale.ROOT), millis);
    }

    synchronized long searchDelay(String query) {
        return searchDelays.getOrDefault(query == null ? "" : query.toLowerCase(Locale.ROOT), 0L);
    }

    private Vod entry(long id) {
        return VODS.stream().filter(v -> v.id() == id).findFirst().orElseThrow(() -> new ApiError("bad request", "No entry " + id));
    }

    private Map<String, Object> vodEntry(Vod v) {
        List<Object> events = List.of(obj("id", v.id() * 10, "name", v.name(), "durationSeconds", v.minutes() * 60L),
                obj("id", v.id() * 10 + 1, "name", v.name() + " (trailer)", "durationSeconds", 90L, "trailer", true));
        return obj("id", v.id(), "name", v.name(), "description", v.name() + ", " + v.minutes() + " min",
                "poster", baseUrl + "img/vod/" + v.id() + ".png", "locked", v.locked(), "events", events,
                "orders", v.items().stream().map(i -> (Object) obj("subscription", obj("priceListItem", i, "price", ITEMS.get(i).price(), "name", ITEMS.get(i).name()))).toList());
    }

    /** entries=0: the categories; otherwise the structure of the asked (or all) categories with their entries. */
    private Map<String, Object> categoryEntries(Map<String, String> p) {
        List<String> asked = csv(p.get("categories"));
        List<Object> categories = new ArrayList<>(), structure = new ArrayList<>();
        for (Map.Entry<String, String> c : VOD_CATEGORIES.entrySet()) {
            if (!asked.isEmpty() && !asked.contains(c.getKey())) continue;
            Map<String, Object> category = obj("id", c.getKey(), "name", c.getValue());
            categories.add(category);
            structure.add(obj("category", category, "entries", VODS.stream().filter(v -> v.category().equals(c.getKey())).map(v -> (Object) vodEntry(v)).toList()));
        }
        return "0".equals(p.get("entries")) ? obj("categories", categories) : obj("categories", categories, "structure", structure);
    }

    private Map<String, Object> shoppingItem(long id) {
        Item i = ITEMS.get(id);
        if (i == null) throw new ApiError("bad request", "No shopping item " + id);
        return obj("id", i.id(), "name", i.name(), "price", i.price(), "data", obj("content", obj("svod", i.svod(), "channelPackage", i.channelPackage())));
    }

    private Map<String, Object> addOrderItem(long itemId) {
        shoppingItem(itemId);
        Long open = orders.keySet().stream().filter(o -> !paidOrders.contains(o)).reduce((a, b) -> b).orElse(null);
        if (open == null) orders.put(open = nextOrderId++, new ArrayList<>());
        if (!orders.get(open).contains(itemId)) orders.get(open).add(itemId);
        return obj("orderId", open);
    }

    /** The newest order; paid only once the user paid it at the shop. */
    private Map<String, Object> orderStatus() {
        Long last = orders.keySet().stream().reduce((a, b) -> b).orElse(null);
        return last == null ? obj() : obj("orderId", last, "paid", paidOrders.contains(last), "items", orders.get(last));
    }

    /** The user may watch an entry that no price-list item sells, or one that a paid order holds. */
    private boolean bought(Vod v) {
        return v.items().isEmpty() || paidOrders.stream().anyMatch(o -> orders.get(o).stream().anyMatch(v.items()::contains));
    }

    /** An entry's detail with its entry; Play once the user may watch it. */
    private Map<String, Object> vodDetail(Vod v) {
        Map<String, Object> detail = contentOfVod(v);
        detail.put("description", v.name() + ", " + v.minutes() + " min");
        detail.put("vodEntry", vodEntry(v));
        detail.put("actions", bought(v) ? List.of(action("PLAY", "Play", "play", null), action("INFO", "More info", "info", null))
                : List.of(action("INFO", "More info", "info", null)));
        return detail;
    }

    /** The stream of an entry's film (event entry × 10) once the user may watch it, or of its trailer (entry × 10 + 1), as long as the event. */
    private Map<String, Object> eventStream(long eventId) {
        Vod v = entry(eventId / 10);
        boolean trailer = eventId % 10 == 1;
        if (!trailer && !bought(v)) throw new ApiError("not allowed", "Not bought: " + v.name());
        return obj("url", baseUrl + "stream/vod-" + eventId + ".m3u8?start=0&end=" + (trailer ? 90 : v.minutes() * 60));
    }

    private Map<String, Object> contentOfVod(Vod v) {
        return obj("id", "vod:" + v.id(), "type", "vod", "title", v.name(), "image", baseUrl + "img/vod/" + v.id() + ".png",
                "showMeta", obj("type", v.show() ? "SHOW" : "MOVIE", "duration", v.minutes() * 60L));
    }

    /** Content whose title has the query: VOD entries (those of the last week also as last added), channels with what they air now, and programmes of today on air or coming. */
    private Map<String, Object> search(String query) {
        String q = query.toLowerCase(Locale.ROOT);
        List<Object> vods = new ArrayList<>(), lastAdded = new ArrayList<>(), found = new ArrayList<>(), live = new ArrayList<>();
        for (Vod v : VODS) {
            if (!v.name().toLowerCase(Locale.ROOT).contains(q)) continue;
            (v.addedDaysAgo() <= 7 ? lastAdded : vods).add(obj("node", contentOfVod(v)));
        }
        Instant now = now();
        for (Guide.Channel c : ordered()) {
            Guide.Programme onAir = Guide.window(c, now, now.plusSeconds(1), ZONE).stream().findFirst().orElse(null);
            if (c.name().toLowerCase(Locale.ROOT).contains(q)) {
                found.add(obj("node", obj("id", c.id(), "type", "channel", "title", c.name(), "image", baseUrl + "img/logo/" + c.id() + ".png",
                        "channel", channelObj(c, c.number(), List.of()), "program", onAir == null ? null : program(onAir, Set.of()))));
            }
            for (Guide.Programme pr : Guide.window(c, now, now.plus(1, ChronoUnit.DAYS), ZONE)) {
                if (!pr.fullTitle().toLowerCase(Locale.ROOT).contains(q) || live.size() >= 20) continue;
                live.add(obj("node", obj("id", pr.eventId(), "type", "event", "title", pr.fullTitle(),
                        "channel", channelObj(c, c.number(), List.of()), "program", program(pr, Set.of()),
                        "events", obj("nodes", List.of(obj("start", pr.start().getEpochSecond(), "end", pr.end().getEpochSecond()))))));
            }
        }
        return obj("remoteVodList", obj("nodes", vods), "channelList", obj("nodes", found), "liveList", obj("nodes", live),
                "lastAddedVodList", obj("nodes", lastAdded));
    }

    // ---- devices of the user ----

    private List<Device> pairedDevices() {
        return devices.values().stream().filter(d -> d.paired).toList();
    }

    /** Pairs the device that shows this code, unless the user already has deviceLimit devices. */
    private Map<String, Object> pairDevice(String pin) {
        Device d = devices.values().stream().filter(x -> !x.paired && x.pin.equals(pin) && now().isBefore(x.expire)).findFirst()
                .orElseThrow(() -> new ApiError("bad pin", "No device shows the code " + pin));
        List<Device> paired = pairedDevices();
        if (paired.size() >= deviceLimit) {
            List<Object> list = paired.stream().map(x -> (Object) obj("id", x.id, "title", deviceName(x), "type", x.type,
                    "lastActive", x.lastActive == null ? null : "Last active " + EPG_TIME.format(LocalDateTime.ofInstant(x.lastActive, ZONE)),
                    "device", obj("id", x.id, "name", deviceName(x), "type", x.type))).toList();
            throw new ApiError("device limit reached", "At most " + deviceLimit + " devices", obj(
                    "title", "Device limit reached", "description", "You can use at most " + deviceLimit + " devices. Remove one to pair a new one.",
                    "buttons", List.of(obj("id", "help", "text", "Devices help", "link", baseUrl + "help/devices")),
                    "devices", list, "pairingCode", pin));
        }
        d.paired = true;
        return obj("device", obj("id", d.id, "name", deviceName(d), "type", d.type));
    }

    private static String deviceName(Device d) {
        return d.product != null ? d.product : "Device " + d.id;
    }

    private Map<String, Object> removeDevice(Session s, String deviceId) {
        Device d = devices.get(deviceId);
        if (d == null || !d.paired) throw new ApiError("bad request", "No device " + deviceId);
        if (d == s.device) throw new ApiError("not allowed", "This device cannot remove itself");
        devices.remove(deviceId);
        sessions.values().removeIf(x -> x.device == d);
        return obj();
    }

    private Map<String, Object> voucher(String code) {
        Object[] v = vouchers.get(code.toUpperCase(java.util.Locale.ROOT));
        if (v == null) throw new ApiError("bad voucher", "The voucher code " + code + " is not valid");
        return obj("code", code, "name", v[0], "description", v[1] + " month(s) of " + v[0],
                "validTo", iso(now().plus(java.time.Duration.ofDays(30L * (Integer) v[1]))));
    }

    private Map<String, Object> startPairing(Map<String, String> p) {
        Device d = new Device();
        d.id = nextDeviceId++;
        d.password = token(8);
        do {
            d.pin = String.format("%09d", random.nextInt(1_000_000_000));
        } while (openPinTaken(d.pin));
        d.type = p.get("type");
        d.product = p.get("product");
        d.expire = now().plusSeconds(pairingLifetimeSeconds);
        devices.put(Long.toString(d.id), d);
        return obj("deviceId", Long.toString(d.id), "password", d.password, "pairingPin", d.pin, "expireTime", iso(d.expire));
    }

    private boolean openPinTaken(String pin) {
        return devices.values().stream().anyMatch(d -> !d.paired && d.pin.equals(pin) && now().isBefore(d.expire));
    }

    private Device credentials(Map<String, String> p) {
        Device d = devices.get(p.getOrDefault("deviceId", ""));
        if (d == null || !d.password.equals(p.get("password"))) throw new ApiError("bad login", "Unknown device or wrong password");
        return d;
    }

    private Map<String, Object> pairingState(Map<String, String> p) {
        Device d = credentials(p);
        return obj("paired", d.paired, "expired", !d.paired && !now().isBefore(d.expire));
    }

    private Map<String, Object> deviceLogin(Map<String, String> p) {
        Device d = credentials(p);
        if (!d.paired) throw new ApiError("bad login", "The device is not paired");
        checkState(d);
        d.lastActive = now();
        Session s = new Session(token(16), d);
        sessions.put(s.token, s);
        return obj("session", s.token);
    }

    private static void checkState(Device d) {
        if (d.state.equals("inactive")) throw new ApiError("inactive", "The account is not activated");
        if (d.state.equals("disabled")) throw new ApiError("disabled", "The device is disabled");
    }

    private Map<String, Object> deletePairing(Map<String, String> p) {
        Device d = credentials(p);
        devices.remove(Long.toString(d.id));
        sessions.values().removeIf(s -> s.device == d);
        return obj();
    }

    private Session session(Map<String, String> p) {
        Session s = sessions.get(p.getOrDefault("session", ""));
        if (s == null) throw new ApiError("not logged", "Missing, unknown or expired session");
        checkState(s.device);
        return s;
    }

    private Map<String, Object> userInfo(Session s) {
        Device d = s.device;
        return obj("id", USER_ID, "email", USER_EMAIL,
                "device", obj("id", d.id, "name", d.product != null ? d.product : "Device " + d.id, "type", d.type),
                "activeProfileId", activeProfileId,
                "services", obj("collector", obj("enabled", false), "isMarketingMessagesEnabled", marketingMessagesEnabled),
                "partner", obj("name", "Example TV", "logo", baseUrl + "img/partner/logo.png"),
                "isHomeScreenEnabled", homeScreenEnabled);
    }

    private Map<String, Object> appConfig() {
        return obj("pairingMethods", List.of("code", "device_pairing_code"), "languageSettingsEntryValues", List.of("default", "cs", "en"),
                "defaultLanguage", "en", "registration", obj("enabled", false), "supportEmail", "support@example.test",
                "forgottenPinMethods", List.of("email"));
    }

    /** Language to phrase id to text, from translations.tsv: a phrase a row, its id then a column a language. */
    private static Map<String, Map<String, String>> readDictionary() {
        List<String> rows;
        try (InputStream in = BackEnd.class.getResourceAsStream("translations.tsv")) {
            rows = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().filter(l -> !l.startsWith("#")).toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, Map<String, String>> dictionary = new HashMap<>();
        String[] languages = rows.get(0).split("\t");
        for (String row : rows.subList(1, rows.size())) {
            String[] cells = row.split("\t");
            for (int i = 1; i < cells.length; i++) {
                if (!cells[i].isEmpty()) dictionary.computeIfAbsent(languages[i], k -> new HashMap<>()).put(cells[0], cells[i]);
            }
        }
        return dictionary;
    }

    /** Each asked phrase the server knows, in the language or else in English. */
    private Map<String, Object> translate(Map<String, String> p, Object json) {
        String lang = p.getOrDefault("lang", "");
        Map<String, String> words = dictionary.get(lang);
        if (words == null) throw new ApiError("bad lang", "No translations for " + lang);
        Map<String, Object> phrases = new LinkedHashMap<>();
        Object asked = json instanceof Map<?, ?> m ? m.get("phrases") : null;
        if (asked instanceof List<?> list) {
            for (Object o : list) {
                String id = String.valueOf(o);
                String text = words.getOrDefault(id, dictionary.get("en").get(id));
                if (text != null) phrases.put(id, text);
            }
        }
        return obj("language", obj("code", lang, "name", languageNames.get(lang)), "phrases", phrases);
    }

    /** A wrong PIN counts; after PIN_ATTEMPTS wrong ones every check answers "over limit". */
    private boolean checkPin(String pin) {
        if (wrongPinAttempts >= PIN_ATTEMPTS) throw new ApiError("over limit", "Too many PIN attempts");
        boolean valid = USER_PIN.equals(pin);
        wrongPinAttempts = valid ? 0 : wrongPinAttempts + 1;
        return valid;
    }

    /** The e-mail method sends the PIN to the user's address and unblocks PIN entry. */
    private Map<String, Object> forgottenPin(String method) {
        if (!method.equals("email")) throw new ApiError("not allowed", "Unknown method " + method);
        forgottenPinMails.add(USER_EMAIL);
        wrongPinAttempts = 0;
        return obj("method", method, "destination", USER_EMAIL);
    }

    synchronized List<String> forgottenPinMails() {
        return List.copyOf(forgottenPinMails);
    }

    private Map<String, Object> setLocale(Map<String, String> p) {
        String lang = p.getOrDefault("lang", "");
        if (!Set.of("cs", "en", "no").contains(lang)) throw new ApiError("bad lang", "Unsupported language " + lang);
        return obj();
    }

    private List<Object> profiles() {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < PROFILES.size(); i++) {
            out.add(obj("id", i + 1L, "name", PROFILES.get(i), "isDefault", i == 0, "pinBlock", childLockedProfiles.contains(i + 1L)));
        }
        return out;
    }

    /** The user's devices go on under the profile: its channel order, favourites and lock. */
    private Map<String, Object> switchProfile(long profile) {
        if (profile < 1 || profile > PROFILES.size()) throw new ApiError("bad request", "No profile " + profile);
        activeProfileId = profile;
        return obj();
    }

    // ---- channels ----

    private List<Guide.Channel> ordered() {
        List<String> order = channelOrder.computeIfAbsent(activeProfileId, k -> new ArrayList<>(channels.stream().map(Guide.Channel::id).toList()));
        return order.stream().map(this::channel).toList();
    }

    private Guide.Channel channel(String id) {
        for (Guide.Channel c : channels) if (c.id().equals(id)) return c;
        return null;
    }

    private List<Object> playlist(Map<String, String> p) {
        String type = p.getOrDefault("type", "").toUpperCase(Locale.ROOT);
        List<String> query = new ArrayList<>();
        if (p.get("quality") != null) query.add("quality=" + enc(p.get("quality")));
        if ("chromecast".equals(p.get("cast"))) query.add("cast=1");
        Map<String, Integer> positions = new HashMap<>();
        List<Object> out = new ArrayList<>();
        for (Guide.Channel c : ordered()) {
            int position = positions.merge(c.type(), 1, Integer::sum);
            if (!type.isEmpty() && !type.equals(c.type())) continue;
            out.add(channelObj(c, position, query));
        }
        return out;
    }

    private Map<String, Object> channelObj(Guide.Channel c, int position, List<String> query) {
        return obj("id", c.id(), "remoteId", c.id(), "name", c.name(), "type", c.type(),
                "logo", baseUrl + "img/logo/" + c.id() + ".png",
                "url", baseUrl + "stream/" + c.id() + ".m3u8" + (query.isEmpty() ? "" : "?" + String.join("&", query)),
                "locked", c.locked(), "lockedMessage", c.lockedMessage(), "availability", c.availability(),
                "allowed", c.allowed(), "timeshift", c.timeshift(), "position", position);
    }

    private Map<String, Object> setChannelSort(Map<String, String> p) {
        long profile = parseLong(p.getOrDefault("profileId", Long.toString(activeProfileId)));
        if (p.containsKey("favorites")) {
            favorites.put(profile, csv(p.get("favorites")).stream().filter(id -> channel(id) != null).distinct().toList());
            return obj();
        }
        String type = p.getOrDefault("type", "").toUpperCase(Locale.ROOT);
        Predicate<String> ofType = id -> type.isEmpty() || channel(id).type().equals(type);
        ordered();
        List<String> current = channelOrder.computeIfAbsent(profile, k -> new ArrayList<>(channelOrder.get(activeProfileId)));
        List<String> sorted = new ArrayList<>(csv(p.get("channels")).stream()
                .filter(id -> channel(id) != null && ofType.test(id)).distinct().toList());
        current.stream().filter(ofType).filter(id -> !sorted.contains(id)).forEach(sorted::add);
        int next = 0;
        for (int i = 0; i < current.size(); i++) {
            if (ofType.test(current.get(i))) current.set(i, sorted.get(next++));
        }
        return obj();
    }

    // ---- guide ----

    private List<Guide.Channel> requestedChannels(Map<String, String> p) {
        String asked = p.get("channels");
        if (asked == null || asked.isEmpty()) return ordered();
        List<Guide.Channel> out = new ArrayList<>();
        for (String id : csv(asked)) {
            Guide.Channel c = channel(id);
            if (c != null && !out.contains(c)) out.add(c);
        }
        return out;
    }

    private Map<String, Object> epg(Map<String, String> p) {
        Instant from;
        String time = p.get("time");
        try {
            from = time == null || time.isEmpty() ? now() : LocalDateTime.parse(time.replace('T', ' '), EPG_TIME).atZone(ZONE).toInstant();
        } catch (DateTimeParseException e) {
            throw new ApiError("bad request", "time must be yyyy-MM-dd HH:mm, not " + time);
        }
        long minutes = Math.max(1, Math.min(7 * 24 * 60, parseLong(p.getOrDefault("duration", "60"))));
        Set<String> detail = new HashSet<>(csv(p.get("detail")));
        Map<String, Object> byChannel = new LinkedHashMap<>();
        for (Guide.Channel c : requestedChannels(p)) {
            byChannel.put(c.id(), Guide.window(c, from, from.plusSeconds(60 * minutes), ZONE).stream()
                    .map(pr -> program(pr, detail)).toList());
        }
        return obj("channels", byChannel);
    }

    private Map<String, Object> epgSearch(Map<String, String> p) {
        String q = p.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        Set<String> detail = new HashSet<>(csv(p.get("detail")));
        LocalDate today = LocalDate.ofInstant(now(), ZONE);
        List<Guide.Programme> found = new ArrayList<>();
        for (Guide.Channel c : ordered()) {
            for (LocalDate d = today; !d.isAfter(today.plusDays(1)); d = d.plusDays(1)) {
                for (Guide.Programme pr : Guide.day(c, d, ZONE)) {
                    if (pr.fullTitle().toLowerCase(Locale.ROOT).contains(q)) found.add(pr);
                }
            }
        }
        found.sort(Comparator.comparing(Guide.Programme::start)); // stable: channel order within one start
        return obj("programs", found.stream().limit(50).map(pr -> program(pr, detail)).toList());
    }

    private Map<String, Object> program(Guide.Programme pr, Set<String> detail) {
        return obj("eventId", pr.eventId(), "channelId", pr.channel().id(), "title", pr.fullTitle(),
                "description", detail.contains("description") ? Guide.description(pr, ZONE) : null,
                "startTime", iso(pr.start()), "endTime", iso(pr.end()),
                "poster", detail.contains("poster") ? baseUrl + "img/poster/" + pr.channel().id() + "-" + pr.titleIndex() + ".png" : null,
                "genres", detail.contains("genres") ? List.of(pr.title().genre()) : null,
                "mdbTitleId", pr.mdbTitleId(), "recordable", true);
    }

    private Map<String, Object> eventTimeshift(Map<String, String> p) {
        Guide.Programme pr = Guide.byEventId(channels, p.get("eventId"), ZONE);
        Instant now = now();
        if (pr == null) throw new ApiError("bad event", "No programme " + p.get("eventId"));
        if (pr.start().isAfter(now)) throw new ApiError("bad event", "The programme has not started yet");
        if (!pr.channel().timeshift()) throw new ApiError("not allowed", "The channel has no timeshift");
        long length = pr.end().getEpochSecond() - pr.start().getEpochSecond();
        return obj("url", baseUrl + "stream/" + pr.channel().id() + ".m3u8?start=" + pr.start().getEpochSecond(),
                "freeSeekSeconds", Math.min(length, now.getEpochSecond() - pr.start().getEpochSecond()),
                "startTime", iso(pr.start()), "endTime", iso(pr.end()));
    }

    // ---- recordings ----

    private record Rec(long id, Guide.Programme programme, Long ruleId) {
    }

    private record Rule(long id, Guide.Channel channel, long mdbTitleId, String name) {
    }

    private final Map<Long, Rec> records = new LinkedHashMap<>();
    private final Map<Long, Rule> rules = new LinkedHashMap<>();
    private long nextPvrId = 1;

    /** Records a programme of the guide; one recording per programme. */
    private long record(String eventId, Long ruleId) {
        Guide.Programme pr = Guide.byEventId(channels, eventId, ZONE);
        if (pr == null) throw new ApiError("bad event", "No programme " + eventId);
        if (records.values().stream().anyMatch(r -> r.programme().eventId().equals(eventId))) throw new ApiError("already created", "Already recorded");
        long id = nextPvrId++;
        records.put(id, new Rec(id, pr, ruleId));
        return id;
    }

    /** A series rule records the title's programmes on the channel from two days back to tomorrow. */
    private long createRule(String channelId, long mdbTitleId) {
        Guide.Channel c = channels.stream().filter(x -> x.id().equals(channelId)).findFirst()
                .orElseThrow(() -> new ApiError("bad request", "No channel " + channelId));
        if (rules.values().stream().anyMatch(r -> r.channel() == c && r.mdbTitleId() == mdbTitleId)) throw new ApiError("already created", "The rule exists");
        Instant from = now().minus(java.time.Duration.ofDays(2)), to = now().plus(java.time.Duration.ofDays(1));
        List<Guide.Programme> episodes = Guide.window(c, from, to, ZONE).stream()
                .filter(pr -> Long.valueOf(mdbTitleId).equals(pr.mdbTitleId())).toList();
        if (episodes.isEmpty()) throw new ApiError("no rule", "No programme of this title");
        long id = nextPvrId++;
        rules.put(id, new Rule(id, c, mdbTitleId, episodes.get(0).title().name()));
        for (Guide.Programme pr : episodes) {
            if (records.values().stream().noneMatch(r -> r.programme().eventId().equals(pr.eventId()))) {
                long rid = nextPvrId++;
                records.put(rid, new Rec(rid, pr, id));
            }
        }
        return id;
    }

    private Map<String, Object> deleteRule(long ruleId, boolean cascade) {
        if (rules.remove(ruleId) == null) throw new ApiError("no rule", "No rule " + ruleId);
        records.values().removeIf(r -> Long.valueOf(ruleId).equals(r.ruleId()) && (cascade || r.programme().start().isAfter(now())));
        return obj();
    }

    private Map<String, Object> pvr(Map<String, String> p) {
        Set<String> detail = new HashSet<>(csv(p.get("detail")));
        return obj("records", records.values().stream().map(r -> obj("id", r.id(), "program", program(r.programme(), detail),
                        "ruleId", r.ruleId(), "seriesName", r.ruleId() == null ? null : rules.get(r.ruleId()).name())).toList(),
                "rules", rules.values().stream().map(r -> obj("id", r.id(), "channel", r.channel().id(),
                        "mdbTitleId", r.mdbTitleId(), "name", r.name())).toList());
    }

    /** A recording plays as its channel's stream from the recording's start, as far as it is recorded. */
    private Map<String, Object> recordTimeshift(long recordId) {
        Rec r = records.get(recordId);
        if (r == null) throw new ApiError("bad request", "No recording " + recordId);
        Guide.Programme pr = r.programme();
        long recorded = Math.min(pr.end().getEpochSecond(), now().getEpochSecond()) - pr.start().getEpochSecond();
        if (recorded <= 0) throw new ApiError("bad event", "The recording has not started yet");
        return obj("url", baseUrl + "stream/" + pr.channel().id() + ".m3u8?start=" + pr.start().getEpochSecond() + "&end=" + pr.end().getEpochSecond(),
                "freeSeekSeconds", recorded, "startTime", iso(pr.start()), "endTime", iso(pr.end()));
    }

    /** The event ids of the recordings, for tests. */
    synchronized List<String> recordedEventIds() {
        return records.values().stream().map(r -> r.programme().eventId()).toList();
    }

    // ---- marketing messages ----

    /** The unread count, and the newest overlay message the user has neither read nor discarded. */
    private Map<String, Object> heartbeat() {
        List<Message> open = messages.stream().filter(m -> !m.read && !m.discarded).toList();
        Message overlay = open.stream().filter(m -> m.overlay).reduce((a, b) -> b).orElse(null);
        return obj("messageCount", open.size(), "overlayMessage", overlay == null ? null : obj("id", overlay.id,
                "headline", overlay.headline, "text", overlay.text, "image", baseUrl + "img/message/" + overlay.id + ".png",
                "isRead", overlay.read, "isOverlay", true, "displayDuration", overlay.displayDuration));
    }

    /** All the user's messages, newest first, each with whether the user has read it. */
    private List<Map<String, Object>> messageList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Message m : messages) {
            list.add(0, obj("id", m.id, "headline", m.headline, "text", m.text, "image", baseUrl + "img/message/" + m.id + ".png",
                    "isRead", m.read, "isOverlay", m.overlay, "displayDuration", m.displayDuration));
        }
        return list;
    }

    private Map<String, Object> messageAction(Map<String, String> p) {
        long id = parseLong(need(p, "messageId"));
        Message m = messages.stream().filter(x -> x.id == id).findFirst()
                .orElseThrow(() -> new ApiError("bad request", "No message " + id));
        String action = need(p, "action");
        switch (action) {
            case "read": m.read = true; break;
            case "discarded": m.discarded = true; break;
            default: throw new ApiError("bad request", "Unknown action " + action);
        }
        messageActions.add(id + " " + p.getOrDefault("source", "") + " " + action);
        return obj();
    }

    // ---- content ----

    /** The rows that have items, each with its first `limit` items, at the time from..to (epoch seconds). */
    private Map<String, Object> homeScreen(Map<String, String> p) {
        int limit = (int) parseLong(p.getOrDefault("limit", "10"));
        Instant from = Instant.ofEpochSecond(parseLong(need(p, "from"))), to = Instant.ofEpochSecond(parseLong(need(p, "to")));
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, String> row : SECTIONS.entrySet()) {
            List<Object> items = sectionItems(row.getKey(), from, to);
            if (!items.isEmpty()) rows.add(obj("id", row.getKey(), "type", "category", "title", row.getValue(),
                    "subItems", obj("nodes", items.subList(0, Math.min(limit, items.size())))));
        }
        return obj("content", obj("id", "homeScreen", "type", "homeScreen", "subItems", obj("nodes", rows)));
    }

    /** Items offset until offset + limit of a row, now. */
    private Map<String, Object> category(Map<String, String> p) {
        String id = need(p, "id");
        if (!SECTIONS.containsKey(id)) throw new ApiError("bad request", "No category " + id);
        List<Object> items = sectionItems(id, now(), now());
        int offset = (int) Math.min(items.size(), parseLong(p.getOrDefault("offset", "0")));
        int end = (int) Math.min(items.size(), offset + parseLong(p.getOrDefault("limit", "10")));
        return obj("content", obj("id", id, "type", "category", "title", SECTIONS.get(id), "subItems", obj("nodes", items.subList(offset, end))));
    }

    /**
     * The detail of a programme ("<channel>:<minute>", also under the prefixes "pvrRecording:" and
     * "channelEvent:" that actions name as changed), of a VOD entry ("vod:<entry>"), of a series ("series:<channel>:<title>": its
     * seasons are the days of yesterday, today and tomorrow) or of a season
     * ("season:<channel>:<title>:<date>": its episodes). A programme that has started plays where
     * its channel has timeshift; a future one offers a reminder; it can be recorded or its
     * recording deleted (an episode by its episode actions).
     */
    private Map<String, Object> contentDetail(String id) {
        String[] part = id.split(":");
        if (part[0].equals("vod")) return vodDetail(entry(parseLong(id.substring(4))));
        if (part[0].equals("series") || part[0].equals("season")) {
            Guide.Channel c = part.length < 3 ? null : channel(part[1]);
            int title = c == null ? -1 : (int) parseLong(part[2]);
            if (c == null || title < 0 || title >= c.titles().size() || !c.titles().get(title).series()) throw new ApiError("bad event", "No series " + id);
            String name = c.titles().get(title).name();
            LocalDate today = LocalDate.ofInstant(now(), ZONE);
            if (part[0].equals("series")) {
                List<Object> seasons = new ArrayList<>();
                for (LocalDate d = today.minusDays(1); !d.isAfter(today.plusDays(1)); d = d.plusDays(1)) {
                    seasons.add(obj("id", "season:" + c.id() + ":" + title + ":" + d, "type", "season", "title", name + " " + d, "showMeta", obj("shortTitle", d.toString())));
                }
                return obj("id", id, "type", "series", "title", name, "description", name + " on " + c.name(),
                        "subItems", obj("nodes", seasons), "actions", List.of(action("INFO", "More info", "info", null)));
            }
            if (part.length < 4) throw new ApiError("bad event", "No season " + id);
            List<Object> episodes = new ArrayList<>();
            for (Guide.Programme pr : Guide.day(c, LocalDate.parse(part[3]), ZONE)) {
                if (pr.titleIndex() == title) episodes.add(eventContent(pr, pr.eventId(), true));
            }
            return obj("id", id, "type", "season", "title", name + " " + part[3], "subItems", obj("nodes", episodes));
        }
        String eventId = id.replaceFirst("^(pvrRecording|channelEvent):", "");
        Guide.Programme pr = Guide.byEventId(channels, eventId, ZONE);
        if (pr == null) throw new ApiError("bad event", "No programme " + id);
        return eventContent(pr, id, false);
    }

    private Map<String, Object> eventContent(Guide.Programme pr, String id, boolean episode) {
        boolean started = !pr.start().isAfter(now());
        String poster = baseUrl + "img/poster/" + pr.channel().id() + "-" + pr.titleIndex() + ".png";
        List<Object> actions = new ArrayList<>();
        if (!started) actions.add(action("PLAY", "Notify me", "notify", null));
        else if (pr.channel().timeshift()) actions.add(action("PLAY", "Play", "play", null));
        actions.add(recordedEventIds().contains(pr.eventId()) ? action("SEND", "Delete recording", episode ? "deleteEpisodeRecording" : "deleteRecording", pr.eventId())
                : action("SEND", "Record", episode ? "recordEpisode" : "record", pr.eventId()));
        if (!episode) actions.add(action("INFO", "Similar", "similarShows", "upcoming"));
        if (!episode) actions.add(action("INFO", "More info", "info", null));
        return obj("id", id, "type", "event", "title", pr.fullTitle(), "description", Guide.description(pr, ZONE),
                "image", poster, "backdrop", obj("url", poster), "start", pr.start().getEpochSecond(),
                "showMeta", obj("mdbTitleID", pr.mdbTitleId(), "shortTitle", pr.title().name()),
                "channel", channelObj(pr.channel(), pr.channel().number(), List.of()),
                "program", program(pr, Set.of("description", "poster")), "actions", actions);
    }

    private static Map<String, Object> action(String type, String title, String action, String contentId) {
        List<Object> arguments = new ArrayList<>(List.of(obj("name", "action", "value", action)));
        if (contentId != null) arguments.add(obj("name", "contentId", "value", contentId));
        return obj("type", type, "title", title, "arguments", arguments);
    }

    /** record / deleteRecording of a programme; the answer names the ids whose detail changed. */
    private Map<String, Object> contentAction(String id, String action) {
        Guide.Programme pr = Guide.byEventId(channels, id, ZONE);
        if (pr == null) throw new ApiError("bad event", "No programme " + id);
        switch (action) {
            case "record", "recordEpisode":
                record(pr.eventId(), null);
                return obj("action", obj("type", "BLANK"), "invalidated", List.of("pvrRecording:" + pr.eventId()));
            case "deleteRecording", "deleteEpisodeRecording":
                if (!records.values().removeIf(r -> r.programme().eventId().equals(pr.eventId()))) throw new ApiError("no rule", "Not recorded");
                return obj("action", obj("type", "BLANK"), "invalidated", List.of("channelEvent:" + pr.eventId()));
            default:
                throw new ApiError("bad request", "No action " + action);
        }
    }

    /**
     * favoriteChannels: the profile's favourites with the programme on air at `from`; catchUp: TV
     * programmes of the last day that ended by `from`, newest first; upcoming: those of the next
     * day that start after `to`, soonest first. Only broadcast the user can play now carries its
     * channel and programme.
     */
    private List<Object> sectionItems(String id, Instant from, Instant to) {
        List<Object> out = new ArrayList<>();
        if (id.equals("favoriteChannels")) {
            for (String channelId : favorites.getOrDefault(activeProfileId, List.of())) {
                Guide.Channel c = channel(channelId);
                Guide.Programme live = Guide.window(c, from, from.plusSeconds(1), ZONE).stream().findFirst().orElse(null);
                out.add(obj("id", c.id(), "type", "channel", "title", c.name(), "image", baseUrl + "img/logo/" + c.id() + ".png",
                        "channel", channelObj(c, c.number(), List.of()), "program", live == null ? null : program(live, Set.of())));
            }
            return out;
        }
        boolean past = id.equals("catchUp");
        List<Guide.Programme> found = new ArrayList<>();
        for (Guide.Channel c : ordered()) {
            if (!c.type().equals("TV")) continue;
            Instant a = past ? from.minus(1, ChronoUnit.DAYS) : to, b = past ? from : to.plus(1, ChronoUnit.DAYS);
            Guide.window(c, a, b, ZONE).stream().filter(pr -> past ? !pr.end().isAfter(from) : pr.start().isAfter(to)).forEach(found::add);
        }
        found.sort(past ? Comparator.comparing(Guide.Programme::end).reversed() : Comparator.comparing(Guide.Programme::start));
        for (Guide.Programme pr : found) {
            out.add(obj("id", pr.eventId(), "type", "event", "title", pr.fullTitle(),
                    "image", baseUrl + "img/poster/" + pr.channel().id() + "-" + pr.titleIndex() + ".png",
                    "showMeta", pr.mdbTitleId() == null ? null : obj("mdbTitleID", pr.mdbTitleId()),
                    "channel", past ? channelObj(pr.channel(), pr.channel().number(), List.of()) : null,
                    "program", past ? program(pr, Set.of("poster")) : null));
        }
        return out;
    }

    // ---- helpers ----

    private Instant now() {
        return Instant.now();
    }

    /** ISO-8601 with the server zone's offset, whole milliseconds. */
    static String iso(Instant t) {
        return OffsetDateTime.ofInstant(t.truncatedTo(ChronoUnit.MILLIS), ZONE).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null) throw new ApiError("bad request", "Missing parameter " + key);
        return v;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiError("bad request", "Not a number: " + s);
        }
    }

    private static List<String> csv(String s) {
        return s == null || s.isBlank() ? List.of() : Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).toList();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
