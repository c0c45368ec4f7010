/*
 * Stand-in for the app's backend: its in-memory state and the rules it applies, seeded from the
 * plain data file stubs/server/data.json. Also holds the state of the stand-in for the payments
 * service (bank account tokens) and of the S3-style photo bucket (uploaded bytes by key).
 * StubServer maps the HTTP routes onto these methods; every call runs under the Store's lock.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

final class Store {

    /** A refusal: HTTP status plus the {"error":{code,message,display}} body the app parses. */
    static final class ApiError extends RuntimeException {
        final int status;
        final int code;
        final String display;

        ApiError(int status, int code, String message, String display) {
            super(message);
            this.status = status;
            this.code = code;
            this.display = display;
        }

        JsonObject body() {
            JsonObject e = new JsonObject();
            e.addProperty("code", code);
            e.addProperty("message", getMessage());
            e.addProperty("display", display);
            JsonObject o = new JsonObject();
            o.add("error", e);
            return o;
        }
    }

    static ApiError notFound(String what) {
        return new ApiError(404, 404, what + " not found", "We could not find that " + what + ".");
    }

    static ApiError invalid(int code, String message, String display) {
        return new ApiError(422, code, message, display);
    }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    private static final Pattern VIN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");
    private static final String YEAR_LETTERS = "ABCDEFGHJKLMNPRSTVWXY"; // 2010..2030
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    /** A user's fields that the app may set; the phone is set once, at creation. */
    private static final String[] PROFILE = {"username", "email", "device_token", "app_version", "preferred_language",
            "platform_type", "platform_version", "address", "address1", "city", "state", "zip_code"};
    private static final String[] ADDRESS = {"address1", "city", "state", "zip_code"};

    private final Path dataFile;
    final String host;   // http://127.0.0.1:PORT
    final String base;   // host + /en/api/v1

    // Seed (read-only after reset)
    private final Map<String, JsonObject> providersByCode = new HashMap<>();
    private final Map<Long, JsonObject> providers = new HashMap<>();
    private final Map<Long, String> terms = new HashMap<>();
    private final Map<Long, JsonObject> shops = new LinkedHashMap<>();
    private JsonArray abTests;
    private JsonObject wmi;
    private JsonObject vinModels;

    // Records written by the app's calls
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, JsonObject> claims = new LinkedHashMap<>();
    private final Map<Long, JsonObject> photos = new LinkedHashMap<>();
    private final Map<Long, byte[]> photoBytes = new HashMap<>();
    private final Map<String, Long> photoKeys = new HashMap<>();
    private final Map<Long, JsonObject> estimates = new LinkedHashMap<>();
    private final Map<Long, JsonObject> ratings = new LinkedHashMap<>();
    private final Map<String, JsonObject> txAccounts = new LinkedHashMap<>();
    private JsonArray userLogs, abResults, emails;
    private long nextUser, nextClaim, nextPhoto, nextEstimate, nextRating, nextBankToken, nextToken;

    Store(Path dataFile, String host) {
        this.dataFile = dataFile;
        this.host = host;
        this.base = host + "/en/api/v1";
        reset();
    }

    /** Drops every record and reloads the seed from the data file. */
    void reset() {
        JsonObject seed;
        try {
            seed = JsonParser.parseString(Files.readString(dataFile, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + dataFile.toAbsolutePath(), e);
        }
        providersByCode.clear();
        providers.clear();
        terms.clear();
        for (JsonElement el : seed.getAsJsonArray("providers")) {
            JsonObject entry = el.getAsJsonObject();
            JsonObject p = entry.getAsJsonObject("provider");
            providersByCode.put(entry.get("code").getAsString(), p);
            providers.put(p.get("id").getAsLong(), p);
            terms.put(p.get("id").getAsLong(), entry.get("terms").getAsString());
        }
        shops.clear();
        for (JsonElement el : seed.getAsJsonArray("shops"))
            shops.put(el.getAsJsonObject().get("id").getAsLong(), el.getAsJsonObject());
        abTests = seed.getAsJsonArray("ab_test_definitions");
        wmi = seed.getAsJsonObject("vin").getAsJsonObject("wmi");
        vinModels = seed.getAsJsonObject("vin").getAsJsonObject("models");

        users.clear();
        tokens.clear();
        claims.clear();
        photos.clear();
        photoBytes.clear();
        photoKeys.clear();
        estimates.clear();
        ratings.clear();
        txAccounts.clear();
        userLogs = new JsonArray();
        abResults = new JsonArray();
        emails = new JsonArray();
        nextUser = 1;
        nextClaim = 101;
        nextPhoto = 501;
        nextEstimate = 901;
        nextRating = 301;
        nextBankToken = 1;
        nextToken = 1;
    }

    // ---- providers, terms, A/B tests ------------------------------------------------------

    JsonObject provider(String code) {
        JsonObject p = providersByCode.get(code);
        if (p == null)
            throw notFound("provider");
        return wrap("provider", p.deepCopy());
    }

    /** The provider's terms as paragraphs: [name, paragraph...]. Accepts the code or the id. */
    List<String> terms(String codeOrId) {
        JsonObject p = providersByCode.get(codeOrId);
        if (p == null && codeOrId.matches("\\d{1,18}"))
            p = providers.get(Long.parseLong(codeOrId));
        if (p == null)
            throw notFound("provider");
        List<String> out = new ArrayList<>();
        out.add(str(p, "name"));
        for (String para : terms.get(p.get("id").getAsLong()).split("\n\n"))
            out.add(para.trim());
        return out;
    }

    JsonArray abTests() {
        JsonArray out = new JsonArray();
        for (JsonElement t : abTests)
            out.add(wrap("ab_test_definition", t.deepCopy()));
        return out;
    }

    void abResult(Map<String, String> form) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, String> f : form.entrySet())
            if (f.getKey().startsWith("ab_test_result[") && f.getKey().endsWith("]"))
                r.addProperty(f.getKey().substring(15, f.getKey().length() - 1), f.getValue());
        r.addProperty("created_at", now());
        abResults.add(r);
    }

    void userLog(JsonObject log) {
        JsonObject r = log.deepCopy();
        r.addProperty("received_at", now());
        userLogs.add(r);
    }

    // ---- users ----------------------------------------------------------------------------

    /** The token's user; null when the token is absent and {@code optional}; 401 (701) otherwise. */
    JsonObject auth(String token, boolean optional) {
        if ((token == null || token.isEmpty()) && optional)
            return null;
        Long id = token == null ? null : tokens.get(token);
        if (id == null)
            throw new ApiError(401, 701, "Missing or invalid access token", "Please log in again.");
        return users.get(id);
    }

    JsonObject login(String authorization) {
        ApiError refused = new ApiError(401, 702, "Invalid phone number or PIN",
                "The phone number or PIN is not correct. Please try again.");
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6))
            throw refused;
        String cred;
        try {
            cred = new String(java.util.Base64.getMimeDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw refused;
        }
        int colon = cred.indexOf(':');
        if (colon < 0)
            throw refused;
        String phone = cred.substring(0, colon).replaceAll("\\D", "");
        String pin = cred.substring(colon + 1);
        for (JsonObject u : users.values())
            if (phone.equals(str(u, "phone")) && pin.equals(str(u, "pin"))) {
                if (str(u, "token") == null)
                    issueToken(u);
                return wrap("user", userView(u, true));
            }
        throw refused;
    }

    JsonObject createUser(JsonObject body) {
        String phone = str(body, "phone") == null ? "" : str(body, "phone").replaceAll("\\D", "");
        String pin = str(body, "password");
        if (phone.length() != 10)
            throw invalid(1001, "phone must have 10 digits", "Please enter a 10-digit phone number.");
        if (pin == null || pin.isEmpty())
            throw invalid(1002, "password is required", "Please choose a PIN.");
        for (JsonObject u : users.values())
            if (phone.equals(str(u, "phone")))
                throw invalid(1003, "phone has already been taken",
                        "An account with this phone number already exists. Please log in instead.");
        JsonObject u = new JsonObject();
        u.addProperty("id", nextUser++);
        u.addProperty("phone", phone);
        u.addProperty("pin", pin);
        u.addProperty("created_at", now());
        copyProfile(body, u);
        users.put(u.get("id").getAsLong(), u);
        issueToken(u);
        return wrap("user", userView(u, true));
    }

    JsonObject updateUser(JsonObject user, JsonObject body) {
        copyProfile(body, user);
        return wrap("user", userView(user, true));
    }

    private static void copyProfile(JsonObject from, JsonObject to) {
        for (String k : PROFILE)
            if (str(from, k) != null)
                to.addProperty(k, str(from, k));
    }

    private void issueToken(JsonObject u) {
        String token = String.format("tok_%d_%08x", nextToken++, (int) (Math.random() * Integer.MAX_VALUE));
        u.addProperty("token", token);
        tokens.put(token, u.get("id").getAsLong());
    }

    private JsonObject userView(JsonObject u, boolean withToken) {
        JsonObject o = new JsonObject();
        o.add("id", u.get("id"));
        o.add("phone", u.get("phone"));
        for (String k : PROFILE)
            o.add(k, orNull(u, k));
        if (withToken)
            o.add("authentication_token", orNull(u, "token"));
        return o;
    }

    // ---- VIN ------------------------------------------------------------------------------

    JsonObject vehicle(String raw) {
        String vin = raw == null ? "" : raw.trim().toUpperCase(Locale.US);
        if (!VIN.matcher(vin).matches())
            throw invalid(1101, "A VIN has 17 characters: digits and letters other than I, O and Q",
                    "This VIN is not valid. Please check it and try again.");
        char y = vin.charAt(9);
        int year;
        if (y >= '1' && y <= '9')
            year = 2000 + (y - '0');
        else if (YEAR_LETTERS.indexOf(y) >= 0)
            year = 2010 + YEAR_LETTERS.indexOf(y);
        else
            throw invalid(1102, "No model year for code " + y, "We could not decode this VIN. Please check it.");
        String make = str(wmi, vin.substring(0, 3));
        if (make == null)
            make = str(wmi, vin.substring(0, 2));
        if (make == null)
            throw invalid(1103, "Unknown manufacturer code " + vin.substring(0, 3),
                    "We could not decode this VIN. Please check it.");
        JsonObject models = vinModels.has(vin.substring(0, 3)) ? vinModels.getAsJsonObject(vin.substring(0, 3)) : null;
        String model = models == null ? null : str(models, vin.substring(3, 8));
        JsonObject v = new JsonObject();
        v.addProperty("vin", vin);
        v.addProperty("year", year);
        v.addProperty("make", make);
        v.addProperty("model", model == null ? "Unknown" : model);
        v.addProperty("trim", "");
        return wrap("vehicle", v);
    }

    // ---- claims ---------------------------------------------------------------------------

    /** The claim if it exists and (when a user is given) is that user's; else 404. */
    JsonObject claim(JsonObject user, long id) {
        JsonObject c = claims.get(id);
        if (c == null || (user != null && !ownedBy(c, user)))
            throw notFound("claim");
        return c;
    }

    private static boolean ownedBy(JsonObject claim, JsonObject user) {
        return claim.get("user_id").getAsLong() == user.get("id").getAsLong();
    }

    JsonArray claimsOf(JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject c : claims.values())
            if (ownedBy(c, user))
                out.add(wrap("claim", claimView(c)));
        return out;
    }

    JsonObject createClaim(JsonObject user, Map<String, String> form) {
        JsonObject p = providers.get(parseLong(form.get("claim[provider_id]"), "claim[provider_id]"));
        if (p == null)
            throw invalid(1201, "Unknown provider", "We could not start this claim. Please try again later.");
        JsonObject type = p.getAsJsonObject("vehicle_type");
        String typeId = form.get("claim[vehicle_type_id]");
        if (typeId != null && parseLong(typeId, "claim[vehicle_type_id]") != type.get("id").getAsLong())
            throw invalid(1202, "Unknown vehicle type " + typeId, "We could not start this claim. Please try again later.");
        JsonObject v = new JsonObject();
        v.addProperty("vin", form.get("claim[vehicle_attributes][vin]"));
        v.addProperty("year", parseLong(form.get("claim[vehicle_attributes][year]"), "year"));
        v.addProperty("make", form.get("claim[vehicle_attributes][make]"));
        v.addProperty("model", form.get("claim[vehicle_attributes][model]"));
        v.addProperty("trim", form.get("claim[vehicle_attributes][trim]"));
        long id = nextClaim++;
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.add("user_id", user.get("id"));
        c.add("provider_id", p.get("id"));
        c.add("vehicle_type_id", type.get("id"));
        c.add("vehicle", v);
        c.addProperty("device_token", form.get("claim[device_token]"));
        c.addProperty("platform_type", form.get("claim[platform_type]"));
        c.addProperty("platform_version", form.get("claim[platform_version]"));
        c.addProperty("claim_number", String.format("CS-%06d", id));
        c.addProperty("created_at", now());
        c.addProperty("updated_at", now());
        JsonArray overlays = new JsonArray();
        for (JsonElement ov : type.getAsJsonArray("overlays")) {
            JsonObject status = new JsonObject();
            status.addProperty(ov.getAsJsonObject().get("id").getAsString(), "pending");
            overlays.add(status);
        }
        c.add("overlays", overlays);
        c.add("photos", new JsonObject());
        c.add("overlay_values", new JsonObject());
        c.add("estimate_id", JsonNull.INSTANCE);
        c.add("rating_id", JsonNull.INSTANCE);
        c.addProperty("can_view_estimate", false);
        claims.put(id, c);
        return wrap("claim", claimView(c));
    }

    JsonObject claimView(JsonObject c) {
        JsonObject p = providers.get(c.get("provider_id").getAsLong());
        JsonObject user = users.get(c.get("user_id").getAsLong());
        JsonObject e = c.get("estimate_id").isJsonNull() ? null : estimates.get(c.get("estimate_id").getAsLong());
        JsonObject r = c.get("rating_id").isJsonNull() ? null : ratings.get(c.get("rating_id").getAsLong());
        JsonObject o = new JsonObject();
        o.add("id", c.get("id"));
        o.add("provider_id", c.get("provider_id"));
        o.add("vehicle_type_id", c.get("vehicle_type_id"));
        o.add("user", userView(user, false));
        o.add("vehicle", c.get("vehicle").deepCopy());
        o.add("estimate", e == null ? JsonNull.INSTANCE : estimateView(e));
        o.add("reason_code", JsonNull.INSTANCE);
        o.add("rating", r == null ? JsonNull.INSTANCE : ratingView(r));
        o.add("overlays", c.get("overlays").deepCopy());
        o.add("photos", c.get("photos").deepCopy());
        o.addProperty("lien", false);
        o.add("can_view_estimate", c.get("can_view_estimate"));
        o.add("prepayment_amount", JsonNull.INSTANCE);
        o.add("contact_phone", user.get("phone"));
        o.add("comments", JsonNull.INSTANCE);
        o.add("zip_code", orNull(user, "zip_code"));
        o.add("claim_number", c.get("claim_number"));
        o.addProperty("status", r != null ? "rated" : e != null ? str(e, "status")
                : allCompleted(c) ? "submitted" : "in_progress");
        o.addProperty("type", "auto");
        o.add("logo_url", orNull(p, "logo_url"));
        o.add("created_at", c.get("created_at"));
        o.add("updated_at", c.get("updated_at"));
        o.add("platform_version", c.get("platform_version"));
        o.add("platform_type", c.get("platform_type"));
        return o;
    }

    private static boolean allCompleted(JsonObject c) {
        for (JsonElement s : c.getAsJsonArray("overlays"))
            for (Map.Entry<String, JsonElement> e : s.getAsJsonObject().entrySet())
                if (!"completed".equals(e.getValue().getAsString()))
                    return false;
        return true;
    }

    private static void setOverlayStatus(JsonObject c, long overlayId, String status) {
        for (JsonElement s : c.getAsJsonArray("overlays"))
            if (s.getAsJsonObject().has(Long.toString(overlayId)))
                s.getAsJsonObject().addProperty(Long.toString(overlayId), status);
        c.addProperty("updated_at", now());
    }

    private JsonObject overlay(JsonObject c, long overlayId) {
        JsonObject type = providers.get(c.get("provider_id").getAsLong()).getAsJsonObject("vehicle_type");
        for (JsonElement ov : type.getAsJsonArray("overlays"))
            if (ov.getAsJsonObject().get("id").getAsLong() == overlayId)
                return ov.getAsJsonObject();
        throw invalid(1301, "Unknown overlay " + overlayId, "This photo does not belong to the claim.");
    }

    /** PUT /fleets/{claim_id}: the value of an integer overlay (e.g. mileage), within its bounds. */
    void setOverlayValue(JsonObject c, String overlayId, String value) {
        JsonObject ov = overlay(c, parseLong(overlayId, "overlay_id"));
        if (!"integer".equals(str(ov, "overlay_type")))
            throw invalid(1302, "Overlay " + overlayId + " takes a photo, not a value", "This value cannot be saved.");
        long v;
        try {
            v = Long.parseLong(value == null ? "" : value.trim());
        } catch (NumberFormatException e) {
            throw invalid(1303, "value must be a whole number", "Please enter a whole number.");
        }
        double min = ov.get("min_value").getAsDouble(), max = ov.get("max_value").getAsDouble();
        if (v < min || v > max)
            throw invalid(1304, "value must be between " + (long) min + " and " + (long) max,
                    "Please enter a number from " + (long) min + " to " + (long) max + ".");
        c.getAsJsonObject("overlay_values").addProperty(ov.get("id").getAsString(), v);
        setOverlayStatus(c, ov.get("id").getAsLong(), "completed");
    }

    // ---- photos and the bucket ------------------------------------------------------------

    JsonObject createPhoto(JsonObject c, String overlayId) {
        Long ov = overlayId == null || overlayId.isEmpty() ? null : overlay(c, parseLong(overlayId, "overlay_id")).get("id").getAsLong();
        long id = nextPhoto++;
        String key = "claims/" + c.get("id").getAsLong() + "/" + id + ".jpg";
        JsonObject ph = new JsonObject();
        ph.addProperty("id", id);
        ph.add("claim_id", c.get("id"));
        ph.addProperty("overlay_id", ov);
        ph.addProperty("key", key);
        ph.add("md5", JsonNull.INSTANCE);
        ph.addProperty("size", 0);
        ph.addProperty("uploaded", false);
        ph.addProperty("confirmed", false);
        ph.addProperty("created_at", now());
        photos.put(id, ph);
        photoKeys.put(key, id);

        JsonObject fields = new JsonObject();
        fields.addProperty("key", key);
        fields.addProperty("acl", "private");
        fields.addProperty("success_action_status", "204");
        JsonObject o = new JsonObject();
        o.addProperty("photo_id", id);
        o.addProperty("id", id);
        o.add("claim_id", c.get("id"));
        o.addProperty("overlay_id", ov);
        o.add("created_at", ph.get("created_at"));
        o.addProperty("aws_photo_url", host + "/s3/bucket");
        o.add("fields", fields);
        return o;
    }

    /** The photo if it exists and (when a user is given) belongs to one of that user's claims. */
    JsonObject photo(JsonObject user, long id) {
        JsonObject ph = photos.get(id);
        if (ph == null)
            throw notFound("photo");
        if (user != null && !ownedBy(claims.get(ph.get("claim_id").getAsLong()), user))
            throw notFound("photo");
        return ph;
    }

    /** Bucket upload: stores the file under its key and returns the MD5 hex (the ETag). */
    String upload(String key, byte[] file) {
        // The stub checks only that createPhoto granted this key. It reads no policy or signature
        // field from the form, so any granted key is accepted, and uploading again to the same key
        // replaces the stored bytes and MD5.
        Long id = key == null ? null : photoKeys.get(key);
        if (id == null)
            throw new ApiError(403, 403, "No upload was granted for key " + key, "The photo could not be uploaded.");
        if (file == null)
            throw new ApiError(400, 400, "The form has no file part", "The photo could not be uploaded.");
        String md5 = md5(file);
        JsonObject ph = photos.get(id);
        ph.addProperty("md5", md5);
        ph.addProperty("size", file.length);
        ph.addProperty("uploaded", true);
        photoBytes.put(id, file);
        return md5;
    }

    void confirmPhoto(JsonObject ph, String status) {
        if (!"success".equals(status))
            throw invalid(1401, "photo_upload must be success", "The photo could not be saved.");
        if (!ph.get("uploaded").getAsBoolean())
            throw invalid(1402, "The bucket holds no file for this photo", "The photo could not be saved.");
        ph.addProperty("confirmed", true);
        JsonObject c = claims.get(ph.get("claim_id").getAsLong());
        c.getAsJsonObject("photos").addProperty(ph.get("id").getAsString(), host + "/files/" + str(ph, "key"));
        if (!ph.get("overlay_id").isJsonNull())
            setOverlayStatus(c, ph.get("overlay_id").getAsLong(), "completed");
        c.addProperty("updated_at", now());
    }

    /** Bytes stored under a bucket key (served under /files/KEY), or null. */
    byte[] uploaded(String key) {
        Long id = photoKeys.get(key);
        return id == null ? null : photoBytes.get(id);
    }

    byte[] photoBytes(long photoId) {
        return photoBytes.get(photoId);
    }

    // ---- rating ---------------------------------------------------------------------------

    JsonObject rate(JsonObject c, Map<String, String> form) {
        Integer rating = score(form.get("rating[rating]"), "rating[rating]");
        Integer calrolix = score(form.get("rating[calrolix_rating]"), "rating[calrolix_rating]");
        JsonObject r = c.get("rating_id").isJsonNull() ? new JsonObject() : ratings.get(c.get("rating_id").getAsLong());
        if (!r.has("id")) {
            r.addProperty("id", nextRating++);
            r.add("claim_id", c.get("id"));
            r.add("report_id", c.get("id"));
            ratings.put(r.get("id").getAsLong(), r);
            c.add("rating_id", r.get("id"));
        }
        r.addProperty("rating", rating);
        r.addProperty("calrolix_rating", calrolix);
        r.addProperty("comments", form.get("rating[comments]"));
        r.addProperty("created_at", now());
        c.addProperty("updated_at", now());
        return wrap("rating", ratingView(r));
    }

    private static Integer score(String s, String name) {
        if (s == null)
            return null;
        long v = parseLong(s, name);
        if (v < 0 || v > 10)
            throw invalid(1501, name + " must be from 0 to 10", "Please choose a score from 0 to 10.");
        return (int) v;
    }

    private static JsonObject ratingView(JsonObject r) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "report_id", "rating", "calrolix_rating"})
            o.add(k, orNull(r, k));
        return o;
    }

    // ---- estimates ------------------------------------------------------------------------

    /** The appraiser's figures: creates the claim's estimate, or rewrites it as new. */
    JsonObject setEstimate(long claimId, double cost, double deductible, double amount) {
        JsonObject c = claims.get(claimId);
        if (c == null)
            throw notFound("claim");
        JsonObject p = providers.get(c.get("provider_id").getAsLong());
        JsonObject user = users.get(c.get("user_id").getAsLong());
        JsonObject e = c.get("estimate_id").isJsonNull() ? new JsonObject() : estimates.get(c.get("estimate_id").getAsLong());
        if (!e.has("id")) {
            e.addProperty("id", nextEstimate++);
            e.add("claim_id", c.get("id"));
            estimates.put(e.get("id").getAsLong(), e);
            c.add("estimate_id", e.get("id"));
        }
        e.addProperty("cost", cost);
        e.addProperty("deductible", deductible);
        e.addProperty("amount", amount);
        e.addProperty("status", "open");
        e.add("payout_type", JsonNull.INSTANCE);
        e.add("shop_id", JsonNull.INSTANCE);
        e.addProperty("pdf_url", base + "/estimates/" + e.get("id").getAsLong() + "/pdf");
        e.add("settlement_options", p.get("settlement_options").deepCopy());
        JsonObject addr = str(user, "address1") != null ? user : p;
        for (String k : ADDRESS)
            e.add(k, orNull(addr, k));
        e.addProperty("created_at", now());
        c.addProperty("can_view_estimate", true);
        c.addProperty("updated_at", now());
        return wrap("estimate", estimateView(e));
    }

    /** The estimate if it exists and belongs to one of the user's claims; else 404. */
    JsonObject estimate(JsonObject user, long id) {
        JsonObject e = estimates.get(id);
        if (e == null || !ownedBy(claims.get(e.get("claim_id").getAsLong()), user))
            throw notFound("estimate");
        return e;
    }

    JsonObject estimateView(JsonObject e) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "claim_id", "amount", "cost", "deductible", "status"})
            o.add(k, e.get(k));
        o.add("message", JsonNull.INSTANCE);
        o.add("comments", JsonNull.INSTANCE);
        o.add("payout_type", e.get("payout_type"));
        o.add("shop", e.get("shop_id").isJsonNull() ? JsonNull.INSTANCE : shopView(shops.get(e.get("shop_id").getAsLong()), null));
        o.add("settlement_options", e.get("settlement_options").deepCopy());
        o.add("pdf_png_url", JsonNull.INSTANCE);
        o.add("pdf_raw_url", JsonNull.INSTANCE);
        o.add("pdf_url", e.get("pdf_url"));
        o.addProperty("address", oneLine(e));
        for (String k : ADDRESS)
            o.add(k, e.get(k));
        return o;
    }

    /** The estimate as a one-page PDF document. */
    byte[] estimatePdf(JsonObject e) {
        JsonObject c = claims.get(e.get("claim_id").getAsLong());
        JsonObject v = c.getAsJsonObject("vehicle");
        List<String> lines = new ArrayList<>();
        lines.add(str(providers.get(c.get("provider_id").getAsLong()), "name"));
        lines.add("Repair estimate " + e.get("id").getAsLong());
        lines.add("");
        lines.add("Claim: " + str(c, "claim_number") + " (claim id " + c.get("id").getAsLong() + ")");
        lines.add("Vehicle: " + v.get("year").getAsString() + " " + str(v, "make") + " " + str(v, "model") + "  VIN " + str(v, "vin"));
        lines.add("");
        lines.add("Repair cost:    " + money(e.get("cost").getAsDouble()));
        lines.add("Deductible:     " + money(e.get("deductible").getAsDouble()));
        lines.add("Payout amount:  " + money(e.get("amount").getAsDouble()));
        lines.add("");
        lines.add("Status: " + str(e, "status") + "    Written: " + str(e, "created_at"));
        return Pdf.page(lines);
    }

    /**
     * The stub delivers no mail. It only checks the address against EMAIL and appends a record to
     * emails, which state() returns.
     */
    void email(JsonObject e, String address) {
        if (address == null || !EMAIL.matcher(address.trim()).matches())
            throw invalid(1601, "Invalid e-mail address", "Please enter a valid e-mail address.");
        JsonObject r = new JsonObject();
        r.add("estimate_id", e.get("id"));
        r.add("claim_id", e.get("claim_id"));
        r.addProperty("email", address.trim());
        r.addProperty("sent_at", now());
        emails.add(r);
    }

    /** PUT /estimates/{id}: a check payout to the given address (status "check"). */
    void takeCheck(JsonObject e, Map<String, String> form) {
        if (!"check".equals(form.get("estimate[payout_type]")))
            throw invalid(1701, "payout_type must be check", "This payout option is not available.");
        for (String k : ADDRESS) {
            String v = form.get("estimate[" + k + "]");
            if (v == null || v.trim().isEmpty())
                throw invalid(1702, k + " is required", "Please enter the full mailing address.");
        }
        for (String k : ADDRESS)
            e.addProperty(k, form.get("estimate[" + k + "]").trim());
        e.addProperty("payout_type", "check");
        e.addProperty("status", "check");
    }

    /** Payments service: tokenizes a bank account (9-digit ABA routing number, account number). */
    JsonObject bankAccount(Map<String, String> form) {
        String routing = form.getOrDefault("bank_account[routing_number]", "").trim();
        String account = form.getOrDefault("bank_account[account_number]", "").trim();
        if (!abaValid(routing))
            throw invalid(1801, "Invalid routing number", "The routing number is not valid. Please check it.");
        if (account.isEmpty())
            throw invalid(1802, "account_number is required", "Please enter your account number.");
        // Bank tokens are plain sequential strings (btok_1, btok_2, ...) that restart at 1 after
        // reset(). The full routing and account numbers stay in txAccounts, where paymentProfile
        // looks the token up and state() exposes them.
        String token = "btok_" + nextBankToken++;
        JsonObject a = new JsonObject();
        a.addProperty("account_type", form.get("bank_account[account_type]"));
        a.addProperty("name", form.get("bank_account[name]"));
        a.addProperty("routing_number", routing);
        a.addProperty("account_number", account);
        a.addProperty("public_key", form.get("bank_account[public_key]"));
        a.addProperty("created_at", now());
        txAccounts.put(token, a);
        JsonObject o = new JsonObject();
        o.addProperty("account_token", token);
        return o;
    }

    static boolean abaValid(String r) {
        if (!r.matches("\\d{9}"))
            return false;
        int[] w = {3, 7, 1};
        int sum = 0;
        for (int i = 0; i < 9; i++)
            sum += w[i % 3] * (r.charAt(i) - '0');
        return sum % 10 == 0;
    }

    void paymentProfile(JsonObject e, Map<String, String> form) {
        String token = form.get("bank_account_token");
        if (token == null || !txAccounts.containsKey(token))
            throw invalid(1803, "Unknown bank_account_token", "We could not set up the deposit. Please enter your bank details again.");
        e.addProperty("ach_vendor", form.get("ach_vendor"));
        e.addProperty("bank_account_token", token);
        e.addProperty("payout_type", "ach");
        e.addProperty("status", "ach");
    }

    // ---- shops ----------------------------------------------------------------------------

    JsonArray shops(long providerId, String latlng) {
        if (!providers.containsKey(providerId))
            throw notFound("provider");
        String[] ll = latlng == null ? new String[0] : latlng.split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
        } catch (RuntimeException e) {
            throw invalid(1901, "latlng must be LAT,LNG", "We could not find your location.");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : shops.values())
            if (s.get("provider_id").getAsLong() == providerId)
                list.add(shopView(s, miles(lat, lng, s.get("lat").getAsDouble(), s.get("lng").getAsDouble())));
        list.sort(Comparator.comparingDouble(s -> s.get("distance").getAsDouble()));
        JsonArray out = new JsonArray();
        for (JsonObject s : list)
            out.add(wrap("shop", s));
        return out;
    }

    JsonObject chooseShop(long shopId, JsonObject e) {
        JsonObject s = shops.get(shopId);
        JsonObject c = claims.get(e.get("claim_id").getAsLong());
        if (s == null || s.get("provider_id").getAsLong() != c.get("provider_id").getAsLong())
            throw notFound("shop");
        e.add("shop_id", s.get("id"));
        e.addProperty("status", "booked");
        e.addProperty("payout_type", "shop");
        return wrap("estimate", estimateView(e));
    }

    private JsonObject shopView(JsonObject s, Double distance) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "contact_person", "email", "phone", "address1", "city", "state", "zip_code"})
            o.add(k, orNull(s, k));
        if (distance != null)
            o.addProperty("distance", BigDecimal.valueOf(distance).setScale(2, java.math.RoundingMode.HALF_UP).doubleValue());
        JsonObject pos = new JsonObject();
        pos.addProperty("address", oneLine(s));
        pos.add("lat", s.get("lat"));
        pos.add("lng", s.get("lng"));
        o.add("position", pos);
        JsonArray ph = new JsonArray();
        for (JsonElement el : s.getAsJsonArray("photos")) {
            JsonObject p = new JsonObject();
            p.add("id", el.getAsJsonObject().get("id"));
            p.addProperty("cloudfront_url", host + "/files/" + str(el.getAsJsonObject(), "file"));
            ph.add(wrap("photo", p));
        }
        o.add("photos", ph);
        return o;
    }

    /** Great-circle distance in miles (haversine). */
    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(a));
    }

    // ---- state for tests ------------------------------------------------------------------

    JsonObject state() {
        JsonObject s = new JsonObject();
        s.add("users", values(users));
        s.add("claims", values(claims));
        s.add("photos", values(photos));
        s.add("estimates", values(estimates));
        s.add("ratings", values(ratings));
        JsonObject tx = new JsonObject();
        txAccounts.forEach((k, v) -> tx.add(k, v.deepCopy()));
        s.add("tx_accounts", tx);
        s.add("user_logs", userLogs.deepCopy());
        s.add("ab_results", abResults.deepCopy());
        s.add("emails", emails.deepCopy());
        return s;
    }

    private static JsonArray values(Map<?, JsonObject> m) {
        JsonArray a = new JsonArray();
        for (JsonObject o : m.values())
            a.add(o.deepCopy());
        return a;
    }

    // ---- helpers --------------------------------------------------------------------------

    static String now() {
        return ZonedDateTime.now(ZoneOffset.UTC).format(DATE);
    }

    static JsonObject wrap(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonElement orNull(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null ? JsonNull.INSTANCE : e.deepCopy();
    }

    static long parseLong(String s, String name) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            throw invalid(1000, name + " must be a whole number", "Something went wrong. Please try again.");
        }
    }

    private static String oneLine(JsonObject a) {
        if (str(a, "address1") == null)
            return null;
        return str(a, "address1") + ", " + str(a, "city") + ", " + str(a, "state") + " " + str(a, "zip_code");
    }

    private static String money(double v) {
        return String.format(Locale.US, "$%,.2f", v);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
