// Stands in for the taxi app's server (the API behind HttpHelper.Url.BASE_URL) and for the Google
// geocoding web service (HttpHelper.Url.GEOCODE), neither of which can be had here. It runs in this
// JVM on 127.0.0.1 and keeps everything in memory: accounts, SMS codes, tokens, favourite addresses,
// cards, quotes and bookings, all computed from the requests it is sent. Dispatch is not rebuilt: a
// booking moves one status on per track call. SMS messages are printed instead of sent.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Answers, in memory and in this JVM, both the app's own API and a geocoding endpoint shaped like
 * Google's Geocoding API. Unlike Google's service, the geocoder here knows only the eight fixed
 * New York places in PLACES, never checks an API key and never reads parameters such as language
 * or components.
 */
public final class TaxiApiServer {

    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();

    private static final String[] ADDRESS = "id landmark streetNumber street postalCode city state country latitude longitude googlePlaceId formattedAddress".split(" ");
    private static final String[] FAVORITE = "id landmark streetNumber street postalCode city state country latitude longitude googlePlaceId formattedAddress addressType name".split(" ");
    private static final String[] CARD = "expirationDate firstName lastName address city state zip country".split(" ");
    private static final String[] CARD_TYPES = {"4", "Visa", "5[1-5]|2", "MasterCard", "3[47]", "American Express",
            "6011|65", "Discover", "3[68]|30[0-5]", "Diners", "35", "JCB"};
    private static final String[] STATUS = {"NEW", "ASSIGN", "ENROUTE", "ARRIVED", "MADECONTACT", "COMPLETED"};
    private static final String[] STATUS_TEXT = {"Searching for closest driver", "Driver information updating",
            "Driver en route", "Driver is outside", "Passenger on board", "Completed"};
    private static final double[] LEG_PART = {0, 0, .5, 1, .5, 1};
    // id|name|type|base fare|per km
    private static final String[] VEHICLES = {"1|Taxi|TAXI|3.5|2.1", "2|Regular 6 seater|TAXI XL|4.5|2.6",
            "3|Sedan|SEDAN|5|2.8", "4|SUV|SUV|7|3.3", "5|Van|VAN|6|3", "6|Wheelchair|Wheelchair|5|2.5", "7|Limo|LIMO|15|5",
            "8|Estate|TAXI|4|2.3"};
    // id|name|rating|cash|credit card|quote type|price factor|vehicle ids|logo colour
    private static final String[] COMPANIES = {"11|Yellow Cab|4.2|true|true|ESTIMATE|1|1,2,6,8|F2B705",
            "12|Metro Sedans|4.7|false|true|FIXED|1.3|3,4,7|1F3A93", "13|City Vans|3.9|true|false|FIXED|1.1|5,6,2|2E8B57"};
    // id|name|type|make|model|colour|plate|lat offset|lng offset (placed near whatever point is asked)
    private static final String[] FLEET = {"501|Sam Rivera|TAXI|Toyota|Camry|Yellow|T501C|0.0021|-0.0013",
            "502|Ana Costa|TAXI|Ford|Crown Victoria|Yellow|T502C|-0.0034|0.0027",
            "503|Lee Wong|SEDAN|Lincoln|MKZ|Black|S503L|0.0046|0.0041",
            "504|Omar Haddad|SUV|Chevrolet|Suburban|Black|U504S|-0.0052|-0.0038",
            "505|Kim Novak|VAN|Honda|Odyssey|Silver|V505H|0.0063|-0.0058",
            "506|Raj Patel|LIMO|Cadillac|XTS|Black|L506C|-0.0071|0.0065",
            "507|Eva Brandt|TAXI XL|Toyota|Sienna|Yellow|X507T|0.0080|0.0012"};
    // street number|street|postal code|lat|lng, all in New York, NY, US
    private static final String[] PLACES = {"1540|Broadway|10036|40.7581|-73.9853", "1501|Broadway|10036|40.7565|-73.9866",
            "234|W 42nd St|10036|40.7569|-73.9880", "|W 44th St|10036|40.7572|-73.9838", "120|W 44th St|10036|40.7566|-73.9832",
            "30|Rockefeller Plaza|10112|40.7593|-73.9794", "89|E 42nd St|10017|40.7527|-73.9772",
            "350|5th Ave|10118|40.7484|-73.9857"};
    // Each company's logo (logoUrl), drawn at start: a solid circle in the company's colour, as PNG.
    private static final Map<String, byte[]> LOGOS = new HashMap<>();
    private static final JsonObject SETTINGS = obj("disableClosestAvailabeleCar", false, "dropoffMustBeDefined", false,
            "showCanceledJobsOnBookingHistory", true, "allowCashPayment", true, "allowCreditCardPayment", true);

    private static String url;
    private static long seq = 1000;
    private static String user;
    private static final Map<String, JsonObject> users = new LinkedHashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<Long, String> owners = new HashMap<>();
    private static final Map<Long, JsonObject> favorites = new LinkedHashMap<>();
    private static final Map<Long, JsonObject> cards = new LinkedHashMap<>();
    private static final Map<Long, JsonObject> quotes = new HashMap<>();
    private static final Map<Long, JsonObject> bookings = new LinkedHashMap<>();
    private static final Set<Long> hidden = new HashSet<>();

    /** Starts the server once per JVM and returns its base URL, "http://127.0.0.1:PORT". */
    public static synchronized String start() {
        if (url == null) {
            try {
                for (String row : COMPANIES) {
                    String[] c = row.split("\\|");
                    BufferedImage logo = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g = logo.createGraphics();
                    g.setColor(new Color(Integer.parseInt(c[8], 16)));
                    g.fillOval(0, 0, 64, 64);
                    g.dispose();
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(logo, "png", png);
                    LOGOS.put("/logos/" + c[0] + ".png", png.toByteArray());
                }
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", TaxiApiServer::handle);
                server.start();
                url = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return url;
    }

    /** start() and point the app at it: sets "icabbi.base_url" and "icabbi.geocode_url". */
    public static String startForApp() {
        String base = start();
        System.setProperty("icabbi.base_url", base);
        System.setProperty("icabbi.geocode_url", base);
        return base;
    }

    /** Sets a tenant setting (a key of GET /api/Tenants/Settings) for the sign-ins that follow. */
    public static synchronized void setTenantSetting(String key, boolean value) {
        SETTINGS.addProperty(key, value);
    }

    /** The last SMS code sent to this phone number (any formatting), or null. */
    public static synchronized String getSmsCode(String phoneNumber) {
        return smsCodes.get(phone(phoneNumber));
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        byte[] logo = LOGOS.get(ex.getRequestURI().getPath());
        if (logo != null) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, logo.length);
            ex.getResponseBody().write(logo);
            ex.close();
            return;
        }
        int code = 200;
        JsonObject out;
        try {
            Scanner s = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String path = ex.getRequestURI().getPath();
            out = route(ex.getRequestMethod() + " " + path, path.substring(path.lastIndexOf('/') + 1),
                    query(ex.getRequestURI().getRawQuery()), s.hasNext() ? s.next() : "", ex);
        } catch (Fail f) {
            code = f.code;
            out = f.body;
        } catch (RuntimeException e) {
            code = 400;
            out = fail(400, "The request is invalid: " + e).body;
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static JsonObject route(String r, String last, Map<String, String> q, String body, HttpExchange ex) throws IOException {
        // Geocoding is answered before the Authorization check, and the key parameter is never
        // read. Google answers REQUEST_DENIED for a missing or bad key, but this server has no
        // such case.
        if (r.equals("GET /maps/api/geocode/json"))
            return geocode(q);
        JsonObject in = body.startsWith("{") ? new JsonParser().parse(body).getAsJsonObject() : new JsonObject();
        if (r.equals("POST /Token")) {
            Map<String, String> form = query(body);
            if (!"password".equals(form.get("grant_type")))
                throw new Fail(400, obj("error", "unsupported_grant_type"));
            JsonObject u = find("email", form.get("username"));
            if (u == null || !String.valueOf(form.get("password")).equals(passwords.get(str(u, "id"))))
                throw new Fail(400, obj("error", "invalid_grant", "error_description", "The user name or password is incorrect."));
            return ok(session(u));
        }
        if (r.equals("POST /api/Account/SendSmsCode")) {
            String phone = phone(str(in, "phoneNumber"));
            if (phone.length() < 8)
                throw fail(400, "The phone number is not valid");
            if (find("phoneNumber", phone) == null)
                newUser(obj("firstName", "", "lastName", "", "phoneNumber", phone));
            String smsCode = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
            smsCodes.put(phone, smsCode);
            System.out.println("SMS to " + phone + ": your code is " + smsCode);
            return ok(null);
        }
        if (r.equals("POST /api/Account/LoginUsingSmsCode")) {
            String phone = phone(str(in, "phoneNumber"));
            if (!smsCodes.containsKey(phone) || !smsCodes.get(phone).equals(str(in, "code")))
                throw fail(400, "The code is not valid");
            return ok(session(find("phoneNumber", phone)));
        }
        if (r.equals("POST /api/Account/Register")) {
            String email = str(in, "email"), password = str(in, "password");
            if (email == null || !email.contains("@"))
                throw fail(400, "The Email field is not a valid e-mail address.");
            if (find("email", email) != null)
                throw fail(400, "Email '" + email + "' is already taken.");
            checkPassword(password, str(in, "confirmPassword"));
            JsonObject u = newUser(obj("firstName", def(str(in, "firstName")), "lastName", def(str(in, "lastName")),
                    "email", email, "phoneNumber", in.has("phoneNumber") ? phone(str(in, "phoneNumber")) : null));
            passwords.put(str(u, "id"), password);
            return ok(null);
        }
        if (r.equals("POST /api/PasswordReset")) {
            if (find("email", str(in, "email")) == null)
                throw fail(400, "No account uses this e-mail address.");
            System.out.println("Password reset link e-mailed to " + str(in, "email"));
            return ok(null);
        }

        String[] auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).split(" ");
        user = auth.length == 2 && auth[0].equalsIgnoreCase("bearer") ? tokens.get(auth[1]) : null;
        if (user == null)
            throw fail(401, "Authorization has been denied for this request.");

        if (r.equals("POST /api/Account/Logout")) {
            tokens.remove(auth[1]);
            return ok(null);
        }
        if (r.equals("POST /api/Account/ChangePassword")) {
            if (!passwords.containsKey(user) || !passwords.get(user).equals(str(in, "oldPassword")))
                throw fail(400, "Incorrect password.");
            checkPassword(str(in, "newPassword"), str(in, "confirmPassword"));
            passwords.put(user, str(in, "newPassword"));
            return ok(null);
        }
        if (r.startsWith("GET /api/Account/") || r.startsWith("PUT /api/Account/")) {
            if (!last.equals(user))
                throw fail(404, "User not found");
            JsonObject u = users.get(user);
            for (String k : new String[]{"firstName", "lastName", "email", "phoneNumber"})
                if (r.startsWith("PUT") && in.has(k))
                    u.add(k, in.get(k));
            return ok(u);
        }
        if (r.equals("GET /api/Tenants/Settings"))
            return ok(SETTINGS);
        if (r.equals("POST /api/ClosestDriverPositions")) {
            List<JsonObject> drivers = fleetNear(num(in, "lat"), num(in, "long"), null);
            int n = in.has("numberOfVehicles") ? in.get("numberOfVehicles").getAsInt() : drivers.size();
            return ok(drivers.subList(0, Math.min(n, drivers.size())));
        }
        if (r.equals("POST /api/quotes"))
            return ok(quotes(in));

        if (r.equals("POST /api/Booking"))
            return ok(book(in, ex.getRequestHeaders().getFirst("client-type")));
        if (r.equals("GET /api/Booking")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : mineAll(bookings))
                if (!hidden.contains(b.get("id").getAsLong()) && (!q.containsKey("bookingStatus") || q.get("bookingStatus").equalsIgnoreCase(str(b, "bookingStatus"))))
                    list.add(0, b);
            return ok(list);
        }
        if (r.startsWith("GET /api/Booking/"))
            return ok(mine(bookings, Long.parseLong(last), "Booking"));
        if (r.equals("POST /api/booking/track")) {
            JsonObject b = mine(bookings, Long.parseLong(q.get("id")), "Booking");
            int i = Arrays.asList(STATUS).indexOf(str(b, "status"));
            if (i >= 0 && i < 5)
                advance(b, i + 1);
            return ok(b);
        }
        if (r.equals("POST /api/booking/trackurl"))
            return ok(url + "/track/" + str(mine(bookings, Long.parseLong(q.get("id")), "Booking"), "permaId"));
        if (r.startsWith("POST /api/booking/cancel/")) {
            JsonObject b = mine(bookings, Long.parseLong(last), "Booking");
            if ("MADECONTACT".equals(str(b, "status")))
                throw fail(400, "Please call us to cancel this booking as the passenger is marked as on board");
            if ("COMPLETED".equals(str(b, "status")) || "Canceled".equals(str(b, "bookingStatus")))
                throw fail(400, "This booking can no longer be canceled");
            b.addProperty("status", "CUSTOMER_CANCELLED");
            b.addProperty("statusText", "Booking canceled");
            b.addProperty("bookingStatus", "Canceled");
            b.addProperty("updated", now());
            return ok(b);
        }
        if (r.equals("POST /api/booking/hide")) {
            hidden.add(mine(bookings, Long.parseLong(q.get("id")), "Booking").get("id").getAsLong());
            return ok(null);
        }
        if (r.equals("POST /api/RideRatings")) {
            JsonObject b = mine(bookings, in.get("bookingId").getAsLong(), "Booking");
            int rate = in.get("rate").getAsInt();
            if (!"COMPLETED".equals(str(b, "status")))
                throw fail(400, "Only completed rides can be rated");
            if (rate < 1 || rate > 5)
                throw fail(400, "The rating must be between 1 and 5");
            b.addProperty("hasRating", true);
            b.addProperty("rating", rate);
            b.add("ratingComment", in.get("comment"));
            return ok(b);
        }

        if (r.equals("GET /api/FavoriteAddress"))
            return ok(mineAll(favorites));
        if (r.equals("GET /api/TaxiMarketplaceCreditCard"))
            return ok(mineAll(cards));
        boolean favorite = r.contains(" /api/FavoriteAddress");
        if ((favorite || r.contains(" /api/TaxiMarketplaceCreditCard")) && !r.startsWith("GET")) {
            Map<Long, JsonObject> store = favorite ? favorites : cards;
            long id = r.startsWith("POST") ? ++seq : Long.parseLong(last);
            JsonObject old = r.startsWith("POST") ? null : mine(store, id, favorite ? "Favorite address" : "Credit card");
            if (r.startsWith("DELETE")) {
                store.remove(id);
                return ok(null);
            }
            JsonObject o = favorite ? pick(in, FAVORITE) : card(in, old);
            o.addProperty("id", id);
            store.put(id, o);
            owners.put(id, user);
            return ok(o);
        }
        throw fail(404, "No HTTP resource was found that matches the request URI '" + url + ex.getRequestURI() + "'.");
    }

    private static JsonArray quotes(JsonObject in) {
        JsonObject pickup = pick(in.get("pickup"), ADDRESS), dropoff = pick(in.get("dropoff"), ADDRESS);
        if (pickup == null || !pickup.has("latitude") || !pickup.has("longitude"))
            throw fail(400, "A route cannot be determined");
        boolean rideNow = in.has("rideNow") && in.get("rideNow").getAsBoolean();
        double km = dropoff == null ? 0 : km(num(pickup, "latitude"), num(pickup, "longitude"), num(dropoff, "latitude"), num(dropoff, "longitude"));
        JsonArray result = new JsonArray();
        for (String row : COMPANIES) {
            String[] c = row.split("\\|");
            JsonArray list = new JsonArray();
            for (String v : c[7].split(",")) {
                String[] t = VEHICLES[Integer.parseInt(v) - 1].split("\\|");
                double price = Math.round((Double.parseDouble(t[3]) + Double.parseDouble(t[4]) * km) * Double.parseDouble(c[6]) * 100) / 100d;
                List<JsonObject> near = fleetNear(num(pickup, "latitude"), num(pickup, "longitude"), t[2]);
                JsonObject quote = obj("id", ++seq, "quotaType", dropoff == null ? "ESTIMATE" : c[5], "currency", "USD",
                        "price", price, "minPrice", Math.floor(price * 90) / 100, "maxPrice", Math.ceil(price * 115) / 100,
                        "vehicleType", obj("id", Integer.parseInt(t[0]), "name", t[1], "type", t[2]),
                        "eta", rideNow && !near.isEmpty() ? near.get(0).get("eta") : null);
                list.add(quote);
                quotes.put(seq, obj("quote", quote, "company", row, "pickup", pickup, "dropoff", dropoff, "distance", km,
                        "date", rideNow ? null : str(in, "pickupDatetime")));
                owners.put(seq, user);
            }
            JsonObject company = company(row);
            company.add("quotes", list);
            result.add(company);
        }
        return result;
    }

    private static JsonObject book(JsonObject in, String source) {
        long quotaId = in.get("quotaId").getAsLong();
        JsonObject ctx = mine(quotes, quotaId, "Quote"), quote = ctx.getAsJsonObject("quote"), u = users.get(user);
        JsonObject company = company(str(ctx, "company")), pickup = ctx.getAsJsonObject("pickup");
        String pay = str(in, "paymentType");
        if (!"Cash".equals(pay) && !"CreditCard".equals(pay))
            throw fail(400, "The payment type is not valid");
        if (!company.getAsJsonObject("paymentMethods").get("Cash".equals(pay) ? "cash" : "creditCard").getAsBoolean())
            throw fail(400, str(company, "name") + " does not accept this payment type");
        if ("CreditCard".equals(pay))
            mine(cards, in.get("creditCardId").getAsLong(), "Credit card");
        quotes.remove(quotaId);
        long id = ++seq;
        String now = now(), date = str(ctx, "date");
        JsonElement dropoff = ctx.get("dropoff");
        JsonObject b = obj("id", id, "permaId", UUID.randomUUID().toString(), "externalId", "EX" + id,
                "name", (str(u, "firstName") + " " + str(u, "lastName")).trim(), "userId", Long.parseLong(user),
                "userName", str(u, str(u, "email") != null ? "email" : "phoneNumber"),
                "date", date != null ? date + ".000" : now, "eta", quote.get("eta"), "distance", Math.round(num(ctx, "distance") * 1000),
                "address", pickup, "addressFormatted", str(pickup, "formattedAddress"), "destination", dropoff,
                "destinationFormatted", dropoff.isJsonObject() ? str(dropoff.getAsJsonObject(), "formattedAddress") : "As advised",
                "hasRating", false, "rating", 0, "bookingStatus", date != null ? "Upcoming" : "Active",
                "paymentType", pay, "source", source, "instructions", str(in, "instructions"), "phone", str(u, "phoneNumber"),
                "trackBySms", false, "created", now, "quotaId", quotaId, "total", quote.get("price"),
                "currency", quote.get("currency"), "quota", quote, "vehicleTypeId", quote.getAsJsonObject("vehicleType").get("id"),
                "fleetId", company.get("id"), "fleetName", company.get("name"), "fleetLogoUrl", company.get("logoUrl"));
        advance(b, 0);
        bookings.put(id, b);
        owners.put(id, user);
        return b;
    }

    // Sets status i (index in STATUS); from ASSIGN on a driver from the fleet drives to the pickup,
    // then to the drop-off (or stays at the pickup when there is none).
    private static void advance(JsonObject b, int i) {
        b.addProperty("status", STATUS[i]);
        b.addProperty("statusText", STATUS_TEXT[i]);
        b.addProperty("updated", now());
        if (i == 0)
            return;
        b.addProperty("bookingStatus", i == 5 ? "Completed" : "Active");
        JsonObject p = b.getAsJsonObject("address");
        JsonObject d = b.get("destination").isJsonObject() ? b.getAsJsonObject("destination") : p;
        double pLat = num(p, "latitude"), pLng = num(p, "longitude");
        if (i == 1) {
            List<JsonObject> near = fleetNear(pLat, pLng, str(b.getAsJsonObject("quota").getAsJsonObject("vehicleType"), "type"));
            if (near.isEmpty())
                near = fleetNear(pLat, pLng, null);
            String[] f = driver(near.get(0).get("driverId").getAsLong());
            b.addProperty("driverId", Long.parseLong(f[0]));
            b.addProperty("driverName", f[1]);
            b.addProperty("driverPhone", "+12125550" + f[0]);
            b.addProperty("vehicleMake", f[3]);
            b.addProperty("vehicleModel", f[4]);
            b.addProperty("vehicleColor", f[5]);
            b.addProperty("vehiclePlate", f[6]);
        }
        String[] f = driver(b.get("driverId").getAsLong());
        double fromLat = i <= 3 ? pLat + Double.parseDouble(f[7]) : pLat, fromLng = i <= 3 ? pLng + Double.parseDouble(f[8]) : pLng;
        double toLat = i <= 3 ? pLat : num(d, "latitude"), toLng = i <= 3 ? pLng : num(d, "longitude");
        JsonObject position = position(f, fromLat + (toLat - fromLat) * LEG_PART[i], fromLng + (toLng - fromLng) * LEG_PART[i], toLat, toLng);
        position.addProperty("bearing", bearing(fromLat, fromLng, toLat, toLng));
        b.add("driverPosition", position);
        b.add("eta", position.get("eta"));
    }

    private static JsonObject geocode(Map<String, String> q) {
        List<JsonObject> results = new ArrayList<>();
        // Reverse geocoding here answers only for points within 0.2 km of a PLACES row. Any other
        // point, however valid, gives ZERO_RESULTS, where Google would return the addresses
        // nearest to it.
        if (q.containsKey("latlng")) {
            final String[] ll = q.get("latlng").split(",");
            List<String[]> near = new ArrayList<>();
            for (String row : PLACES)
                if (distance(ll, row.split("\\|")) <= 0.2)
                    near.add(row.split("\\|"));
            near.sort(Comparator.comparingDouble(p -> distance(ll, p)));
            for (String[] p : near)
                results.add(place(p, false));
        } else if (q.containsKey("address")) {
            // A full match has every word of the query among the formatted address and the names of
            // its components; failing that, a partial one has every word but the numbers (a street
            // found, not the house number).
            for (int pass = 0; pass < 2 && results.isEmpty(); pass++)
                for (String row : PLACES) {
                    String[] p = row.split("\\|");
                    JsonObject found = place(p, false);
                    StringBuilder names = new StringBuilder(found.get("formatted_address").getAsString());
                    for (JsonElement c : found.getAsJsonArray("address_components"))
                        names.append(' ').append(str(c.getAsJsonObject(), "long_name")).append(' ').append(str(c.getAsJsonObject(), "short_name"));
                    List<String> have = Arrays.asList(words(names.toString()));
                    boolean any = false, all = true;
                    // Matching is by whole lowercase words against this fixed list, not Google's
                    // free-text geocoding, so a landmark or misspelt name finds nothing. "120 w
                    // 44th st" fully matches only the 120 W 44th St row. "999 w 44th st" matches
                    // no row in pass 0. In pass 1 the all-digit word 999 is skipped, so both W
                    // 44th St rows come back with partial_match true.
                    for (String w : words(q.get("address")))
                        if (!w.isEmpty() && !(pass == 1 && w.matches("\\d+"))) {
                            any = true;
                            all &= have.contains(w);
                        }
                    if (any && all)
                        results.add(place(p, pass == 1));
                }
        }
        // The status is only ever OK or ZERO_RESULTS. A query with neither latlng nor address gets
        // ZERO_RESULTS, where Google answers INVALID_REQUEST. A malformed latlng ends in the
        // RuntimeException catch in handle, giving HTTP 400 with this server's own error body
        // rather than a geocoding status.
        return obj("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private static JsonObject place(String[] p, boolean partial) {
        String line = (p[0].isEmpty() ? "" : p[0] + " ") + p[1], formatted = line + ", New York, NY " + p[2] + ", USA";
        List<JsonObject> parts = new ArrayList<>();
        if (!p[0].isEmpty())
            parts.add(component(p[0], p[0], "street_number"));
        parts.add(component(p[1], p[1], "route"));
        parts.add(component("New York", "New York", "locality", "political"));
        parts.add(component("New York", "NY", "administrative_area_level_1", "political"));
        parts.add(component("United States", "US", "country", "political"));
        parts.add(component(p[2], p[2], "postal_code"));
        // The place_id is "place-" plus the hex hash of the formatted address, not a Google place
        // ID, so no other Google service accepts it. Each result also lacks the result-level types
        // and the geometry location_type and viewport that Google's results carry.
        return obj("address_components", parts, "formatted_address", formatted,
                "geometry", obj("location", obj("lat", Double.parseDouble(p[3]), "lng", Double.parseDouble(p[4]))),
                "place_id", "place-" + Integer.toHexString(formatted.hashCode()), "partial_match", partial);
    }

    private static JsonObject component(String longName, String shortName, String... types) {
        return obj("long_name", longName, "short_name", shortName, "types", types);
    }

    private static String[] words(String s) {
        return s.toLowerCase(Locale.US).split("[^a-z0-9]+");
    }

    private static double distance(String[] latLng, String[] p) {
        return km(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]), Double.parseDouble(p[3]), Double.parseDouble(p[4]));
    }

    // The fleet (of one type, or all) placed around a point, nearest first.
    private static List<JsonObject> fleetNear(final double lat, final double lng, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (String row : FLEET) {
            String[] f = row.split("\\|");
            if (type == null || type.equals(f[2]))
                list.add(position(f, lat + Double.parseDouble(f[7]), lng + Double.parseDouble(f[8]), lat, lng));
        }
        list.sort(Comparator.comparingDouble(o -> km(num(o, "lat"), num(o, "lng"), lat, lng)));
        return list;
    }

    private static JsonObject position(String[] f, double lat, double lng, double toLat, double toLng) {
        return obj("driverId", Long.parseLong(f[0]), "lat", lat, "lng", lng, "bearing", bearing(lat, lng, toLat, toLng),
                "eta", (int) Math.ceil(km(lat, lng, toLat, toLng) / 0.4), "vehicleRef", "Car " + f[0], "type", f[2]);
    }

    private static String[] driver(long id) {
        for (String row : FLEET)
            if (row.startsWith(id + "|"))
                return row.split("\\|");
        throw fail(404, "Driver not found");
    }

    private static long bearing(double lat1, double lng1, double lat2, double lng2) {
        return Math.round(Math.toDegrees(Math.atan2((lng2 - lng1) * Math.cos(Math.toRadians(lat1)), lat2 - lat1)) + 360) % 360;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    private static JsonObject company(String row) {
        String[] c = row.split("\\|");
        return obj("id", Long.parseLong(c[0]), "name", c[1], "logoUrl", url + "/logos/" + c[0] + ".png", "rating", Double.parseDouble(c[2]),
                "paymentMethods", obj("cash", Boolean.parseBoolean(c[3]), "creditCard", Boolean.parseBoolean(c[4])));
    }

    private static JsonObject card(JsonObject in, JsonObject old) {
        JsonObject c = pick(in, CARD);
        String number = String.valueOf(str(in, "cardNumber")).replaceAll("\\D", ""), type = null;
        for (int i = 0; i < CARD_TYPES.length && type == null; i += 2)
            if (number.matches("(" + CARD_TYPES[i] + ").*"))
                type = CARD_TYPES[i + 1];
        if (old != null && !in.has("cardNumber")) {
            c.add("cardType", old.get("cardType"));
            c.add("lastFourNumbers", old.get("lastFourNumbers"));
        } else if (type == null || number.length() < 12 || number.length() > 19) {
            throw fail(400, "The card number is not valid");
        } else {
            c.addProperty("cardType", type);
            c.addProperty("lastFourNumbers", number.substring(number.length() - 4));
        }
        String expiry = String.valueOf(str(in, "expirationDate"));
        if (!expiry.matches("(0[1-9]|1[0-2])/\\d\\d") || (expiry.substring(3) + expiry.substring(0, 2)).compareTo(new SimpleDateFormat("yyMM", Locale.US).format(new Date())) < 0)
            throw fail(400, "The expiration date is not valid");
        if (!String.valueOf(str(in, "cardCode")).matches("\\d{3,4}"))
            throw fail(400, "The security code is not valid");
        return c;
    }

    private static void checkPassword(String password, String confirm) {
        if (password == null || password.length() < 6)
            throw fail(400, "The Password must be at least 6 characters long.");
        if (!password.equals(confirm))
            throw fail(400, "The password and confirmation password do not match.");
    }

    private static JsonObject newUser(JsonObject u) {
        u.addProperty("id", String.valueOf(++seq));
        users.put(str(u, "id"), u);
        return u;
    }

    private static JsonObject find(String key, String value) {
        for (JsonObject u : users.values())
            if (str(u, key) != null && str(u, key).equalsIgnoreCase(value))
                return u;
        return null;
    }

    private static JsonObject session(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(u, "id"));
        ZonedDateTime issued = ZonedDateTime.now(ZoneOffset.UTC);
        return obj("access_token", token, "token_type", "bearer", "userName", str(u, str(u, "email") != null ? "email" : "phoneNumber"),
                "issued", DateTimeFormatter.RFC_1123_DATE_TIME.format(issued), "expires", DateTimeFormatter.RFC_1123_DATE_TIME.format(issued.plusDays(1)),
                "expires_in", 86400, "role", "Passenger", "id", str(u, "id"), "requires_update", def(str(u, "firstName")).isEmpty());
    }

    private static JsonObject mine(Map<Long, JsonObject> store, long id, String what) {
        if (!store.containsKey(id) || !user.equals(owners.get(id)))
            throw fail(404, what + " not found");
        return store.get(id);
    }

    private static List<JsonObject> mineAll(Map<Long, JsonObject> store) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Long, JsonObject> e : store.entrySet())
            if (user.equals(owners.get(e.getKey())))
                list.add(e.getValue());
        return list;
    }

    // Keeps only the keys the server knows.
    private static JsonObject pick(JsonElement e, String[] keys) {
        if (e == null || !e.isJsonObject())
            return null;
        JsonObject o = new JsonObject();
        for (String k : keys)
            if (e.getAsJsonObject().has(k))
                o.add(k, e.getAsJsonObject().get(k));
        return o;
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2)
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    private static JsonObject ok(Object result) {
        return obj("success", true, "errors", new JsonArray(), "result", result);
    }

    private static Fail fail(int code, String message) {
        return new Fail(code, obj("success", false, "errors", new JsonObject[]{obj("message", message, "severity", "Error")}));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static String def(String s) {
        return s == null ? "" : s;
    }

    private static String phone(String s) {
        return "+" + String.valueOf(s).replaceAll("\\D", "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    private static Map<String, String> query(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String kv : String.valueOf(s).split("&")) {
            String[] p = kv.split("=", 2);
            if (s != null && p.length == 2)
                m.put(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p[1], "UTF-8"));
        }
        return m;
    }

    private static final class Fail extends RuntimeException {
        final int code;
        final JsonObject body;

        Fail(int code, JsonObject body) {
            this.code = code;
            this.body = body;
        }
    }
}
