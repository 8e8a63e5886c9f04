/*
 * Stand-in of the app's back ends (test code): the mall's in-memory store, seeded from /mall/data.json (class path).
 * The catalogue and the home page stay as the seed has them (data); users, the tokens handed out and the carts are
 * kept here so that the routes change them and the tests can look at them. One store a MallServer; the server
 * answers one request at a time against it (synchronized on the store).
 */
package mall;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Store {

    /** A user of the mall; the field names are the keys of data.json and of the answers. */
    public static final class User {
        public String userId;
        public String phone;
        public String password;
        public String nickName;
        public String image;
        public String parentId;
        public int integral;
        public int balance;
        public boolean isMaster;
        public boolean isShare;
        /** third-party sign-ins bound to this user: tokenType ("0" QQ, "1" WeChat, "2" Weibo) to its token */
        public Map<String, String> thirdLogins = new HashMap<>();
    }

    /** The seed as data.json has it: categories, countries, brands, commodities, themes, advertisement, version. */
    public final JsonObject data;
    /** users by userId */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** the interfaceTokens handed out by the logins, each to its userId */
    public final Map<String, String> tokens = new HashMap<>();
    /** each user's cart: userId to (commodityId to amount), in the order of adding */
    public final Map<String, Map<String, Integer>> carts = new HashMap<>();

    Store(Reader seed) {
        data = JsonParser.parseReader(seed).getAsJsonObject();
        Gson gson = new Gson();
        for (JsonElement u : data.remove("users").getAsJsonArray()) {
            User user = gson.fromJson(u, User.class);
            users.put(user.userId, user);
        }
    }

    static Store seed() {
        return new Store(new InputStreamReader(Store.class.getResourceAsStream("/mall/data.json"), StandardCharsets.UTF_8));
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** The user that a call signs with its userId and interfaceToken, or null if no login handed out that pair. */
    public User user(String userId, String interfaceToken) {
        return userId != null && userId.equals(tokens.get(interfaceToken)) ? users.get(userId) : null;
    }

    /** Hands the user a new interfaceToken. */
    String login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.userId);
        return token;
    }

    public JsonArray list(String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    /** The object with this id in one of the seed's lists (commodities, themes, ...), or null. */
    public JsonObject find(String list, String id) {
        for (JsonElement e : list(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
