/*
 * Stand-in of the app's back ends (test code): the mall's in-memory store, seeded from /mall/data.json (class path).
 * The catalogue and the home page stay as the seed has them (data); users and the tokens handed out are kept here,
 * and so are the records that the routes add and change (records(kind)), so that the tests can look at them. One
 * store a MallServer; the server answers one request at a time against it (synchronized on the store).
 *
 * A record is a JsonObject with the field names of the app's entity that shows it, plus the userId it belongs to.
 * The kinds that more than one area reads:
 *   cart        userId, commodityId, inventoryId, quantity, checked (1|0)
 *   orders      entity Order (orderNo, status, createTime, consignee and address fields, the sums, logisticsCode,
 *               logisticsNo) + userId, outTradeNo, items [entity OrderItem + inventoryId]
 *   addresses   entity Address (id, consigneeName, phone, provinceName, cityName, areaName, addressDetails,
 *               is_default, idCard, plusCardImage, antiCardImage) + userId
 *   userCoupons userId, couponId (an id of the seed's coupons), status (1 unused, 2 used, 3 expired), getTime
 *   collections userId, commodityId, createTime (the goods a user collects)
 *   history     userId, commodityId, createTime (the goods a user has seen)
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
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
        /** the hint that the sign-in answers carry ("1" a promotion, "2" a new user's; null none) and its picture path */
        public String activity;
        public String imgurl;
    }

    /** The seed as data.json has it: categories, countries, brands, commodities, themes, advertisement, version. */
    public final JsonObject data;
    /** users by userId */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** the interfaceTokens handed out by the logins, each to its userId */
    public final Map<String, String> tokens = new HashMap<>();
    /** the records by kind, each list in the order of adding */
    private final Map<String, List<JsonObject>> records = new HashMap<>();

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
    public String login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.userId);
        return token;
    }

    /** The records of a kind, seeded from data.json's list of that name the first time they are asked for. */
    public List<JsonObject> records(String kind) {
        List<JsonObject> list = records.get(kind);
        if (list == null) {
            list = new ArrayList<>();
            for (JsonElement e : list(kind)) {
                list.add(e.getAsJsonObject().deepCopy());
            }
            records.put(kind, list);
        }
        return list;
    }

    /** The records of a kind that belong to the user. */
    public List<JsonObject> records(String kind, String userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject r : records(kind)) {
            if (r.has("userId") && r.get("userId").getAsString().equals(userId)) {
                mine.add(r);
            }
        }
        return mine;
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
