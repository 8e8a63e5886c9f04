/*
 * Stand-in of the app's back ends (test code): the goods area of the mall: goods lists (category and search, brand,
 * home floor, add-on goods, national pavilions and their subjects), goods detail and its share pictures, collecting,
 * adding to the cart and the browsing history.
 *
 * Lists are paged with pageSize/pageNumber (answer: list, pages) and sorted by orderType: 1 sales, 4 newest
 * (createTime), 3 price low to high, 2 price high to low, else the seed's order. Only goods on sale (status 1) show.
 * Seed (data.json): each commodity's inventoryList [{id, property {name: value}, imageUrl, price, quantity}] (the
 * inventory whose id is the commodity's own is the one preselected), commodityType (3: a flash sale, ending saleHours after it is first shown);
 * floorStyles [{id, name, imagedetail, commodities}] (the goods of a home floor: a home floor entry of detailType 4 or 5
 * names one by its id); pavilions [{id (a country's), chineseName, ..., topImage, recommended, subjects [{id, title,
 * subjectImage, mainCommodity, commodityIds, ...}]}] (a pavilion's goods are the commodities with its countryId).
 * Records written here (Store.java's header): cart (shopping/add.html), collections, history.
 */
package mall;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class Goods implements MallServer.Area {

    /** The order sum (cents) from which the mall ships for free; add-on goods make up what a cart lacks of it. */
    static final int FREE_SHIPPING = 8800;

    @Override
    public Object answer(String path, MallServer.Req q) {
        switch (path) {
            case "/search/searchComm.html":
                return search(q);
            case "/commodity/brand/list.html":
                return brandGoods(q);
            case "/index/getHomeFloorStyleCommodity.html":
                return floorGoods(q);
            case "/shopping/fullOrderList.html":
                return addOnGoods(q);
            case "/countryShop/getDetailedData.html":
                return pavilion(q);
            case "/countryShop/listCommodityByCategory.html":
                return pavilionGoods(q);
            case "/countryShop/getCountrySubject.html":
                return subject(q);
            case "/commodity/detail.html":
                return detail(q);
            case "/commodity/shareCommodity.html":
                return sharePictures(q);
            case "/collection/store/status.html":
                return collectStatus(q);
            case "/collection/store/join.html":
                return collect(q);
            case "/collection/store/cancle.html":
                return uncollect(q);
            case "/shopping/add.html":
                return addToCart(q);
            case "/historyview/insertHistoryView.html":
                return recordHistory(q);
            case "/historyview/updateHisView.html":
                return handOverHistory(q);
            default:
                return null;
        }
    }

    // ---- lists

    /** categoryId (the category or its sub-categories), else the keyword cateName in the name or description. */
    private Object search(MallServer.Req q) {
        List<JsonObject> found = new ArrayList<>();
        String categoryId = q.p("categoryId");
        String key = q.p("cateName").trim();
        for (JsonObject c : onSale(q)) {
            if (!categoryId.isEmpty() ? inCategory(q, c, categoryId)
                    : str(c, "commodityName").contains(key) || str(c, "description").contains(key)) {
                found.add(c);
            }
        }
        return MallServer.ok(page(q, sort(found, q.p("orderType")), "list", "pages"));
    }

    /** The goods of a brand (brand: its id). */
    private Object brandGoods(MallServer.Req q) {
        if (q.store.find("brands", q.p("brand")) == null) {
            return MallServer.fail("该品牌不存在");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : onSale(q)) {
            if (str(c, "brandId").equals(q.p("brand"))) {
                found.add(c);
            }
        }
        return MallServer.ok(page(q, sort(found, q.p("orderType")), "list", "pages"));
    }

    /** A home floor's (HomeFloorStyleId) name, picture and goods. */
    private Object floorGoods(MallServer.Req q) {
        JsonObject floor = q.store.find("floorStyles", q.p("HomeFloorStyleId"));
        if (floor == null) {
            return MallServer.fail("该楼层不存在");
        }
        JsonObject obj = page(q, byIds(q, floor.getAsJsonArray("commodities")), "list", "pages");
        obj.add("name", floor.get("name"));
        obj.add("imagedetail", floor.get("imagedetail"));
        return MallServer.ok(obj);
    }

    /** Goods that alone reach what a cart of money (cents) lacks of the free-shipping sum, cheapest first. */
    private Object addOnGoods(MallServer.Req q) {
        int lack = FREE_SHIPPING - num(q.p("money"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : sort(onSale(q), "3")) {
            if (c.get("cprice").getAsInt() >= lack) {
                found.add(c);
            }
        }
        JsonObject obj = page(q, found, null, "pages");
        JsonArray list = new JsonArray();
        for (JsonObject c : found.subList(Math.min(found.size(), from(q)), Math.min(found.size(), from(q) + size(q)))) {
            JsonObject o = new JsonObject();
            o.add("commodityId", c.get("id"));
            for (String key : new String[]{"commodityImages", "commodityName", "cprice", "oprice"}) {
                o.add(key, c.get(key));
            }
            list.add(o);
        }
        obj.add("list", list);
        return MallServer.ok(obj);
    }

    /** A pavilion (id): top picture, subjects, recommended goods, the categories of its goods and their first page. */
    private Object pavilion(MallServer.Req q) {
        JsonObject pavilion = q.store.find("pavilions", q.p("id"));
        if (pavilion == null) {
            return MallServer.fail("该国家馆不存在");
        }
        List<JsonObject> goods = countryGoods(q, q.p("id"));
        JsonObject obj = page(q, goods, "commodityList", "commodityListPages");
        JsonArray subjects = new JsonArray();
        for (JsonElement e : pavilion.getAsJsonArray("subjects")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("id", s.get("id"));
            o.add("title", s.get("title"));
            o.add("subjectImage", s.get("subjectImage"));
            if (s.has("mainCommodity")) {
                JsonObject main = q.store.find("commodities", str(s, "mainCommodity"));
                o.add("mainCommodity", main == null ? null : Home.brief(main));
            }
            o.add("commodityList", briefs(byIds(q, s.getAsJsonArray("commodityIds"))));
            subjects.add(o);
        }
        obj.add("countrySubjectList", subjects);
        obj.add("recommendedCommodityList", briefs(byIds(q, pavilion.getAsJsonArray("recommended"))));
        obj.add("categoryList", categories(q, goods));
        obj.add("topImage", pavilion.get("topImage"));
        return MallServer.ok(obj);
    }

    /** A pavilion's goods (countryShopId) or a subject's (commodityIds, comma-separated), by categoryId, sorted. */
    private Object pavilionGoods(MallServer.Req q) {
        List<JsonObject> goods;
        if (!q.p("commodityIds").isEmpty()) {
            JsonArray ids = new JsonArray();
            for (String id : q.p("commodityIds").split(",")) {
                ids.add(id.trim());
            }
            goods = byIds(q, ids);
        } else if (q.store.find("pavilions", q.p("countryShopId")) != null) {
            goods = countryGoods(q, q.p("countryShopId"));
        } else {
            return MallServer.fail("该国家馆不存在");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : goods) {
            if (q.p("categoryId").isEmpty() || inCategory(q, c, q.p("categoryId"))) {
                found.add(c);
            }
        }
        return MallServer.ok(page(q, sort(found, q.p("orderType")), "list", "pages"));
    }

    /** A pavilion subject (countrySubjectId): the subject with its goods' ids, their first page and categories. */
    private Object subject(MallServer.Req q) {
        for (JsonElement p : q.store.list("pavilions")) {
            for (JsonElement e : p.getAsJsonObject().getAsJsonArray("subjects")) {
                JsonObject s = e.getAsJsonObject();
                if (str(s, "id").equals(q.p("countrySubjectId"))) {
                    JsonArray ids = new JsonArray();
                    if (s.has("mainCommodity")) {
                        ids.add(s.get("mainCommodity"));
                    }
                    ids.addAll(s.getAsJsonArray("commodityIds"));
                    List<JsonObject> goods = byIds(q, ids);
                    JsonObject subject = new JsonObject();
                    for (String key : new String[]{"id", "title", "content", "topImage", "littleImage", "subjectImage"}) {
                        subject.add(key, s.get(key));
                    }
                    subject.addProperty("countryShopId", str(p.getAsJsonObject(), "id"));
                    StringBuilder idList = new StringBuilder();
                    for (JsonElement id : ids) {
                        idList.append(idList.length() == 0 ? "" : ",").append(id.getAsString());
                    }
                    subject.addProperty("commodityIds", idList.toString());
                    JsonObject obj = page(q, goods, "commodityList", "commodityListPages");
                    obj.add("countrySubject", subject);
                    obj.add("categoryList", categories(q, goods));
                    return MallServer.ok(obj);
                }
            }
        }
        return MallServer.fail("该专题不存在");
    }

    // ---- detail

    /** commodityId: commodityType (expiredTime), cd (entity Good; property, genericAttribute as JSON text), inventoryList. */
    private Object detail(MallServer.Req q) {
        JsonObject c = q.store.find("commodities", q.p("commodityId"));
        if (c == null || c.get("status").getAsInt() != 1) {
            return MallServer.fail("该商品不存在或已下架");
        }
        JsonObject cd = Home.brief(c);
        for (String key : new String[]{"status", "masterCommission"}) {
            cd.add(key, c.get(key));
        }
        StringBuilder images = new StringBuilder();
        StringBuilder detail = new StringBuilder();
        for (JsonElement e : c.getAsJsonArray("images")) {
            images.append(images.length() == 0 ? "" : ",").append(e.getAsString());
            detail.append(detail.length() == 0 ? "" : ",").append(e.getAsString().substring(1));
        }
        cd.addProperty("images", images.toString());
        cd.addProperty("detail", detail.toString());
        // the choices of each property, from the inventories
        Map<String, Set<String>> choices = new LinkedHashMap<>();
        JsonArray inventories = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("inventoryList")) {
            JsonObject inv = e.getAsJsonObject().deepCopy();
            for (Map.Entry<String, JsonElement> p : inv.getAsJsonObject("property").entrySet()) {
                if (!choices.containsKey(p.getKey())) {
                    choices.put(p.getKey(), new LinkedHashSet<String>());
                }
                choices.get(p.getKey()).add(p.getValue().getAsString());
            }
            inv.addProperty("property", inv.remove("property").toString());
            inventories.add(inv);
        }
        cd.addProperty("property", MallServer.GSON.toJson(choices));
        Map<String, String> attributes = new LinkedHashMap<>();
        JsonObject brand = q.store.find("brands", str(c, "brandId"));
        JsonObject country = q.store.find("countries", str(c, "countryId"));
        attributes.put("品牌", brand == null ? "" : str(brand, "name"));
        attributes.put("产地", country == null ? "" : str(country, "name"));
        for (Map.Entry<String, JsonElement> p : c.getAsJsonObject("properties").entrySet()) {
            attributes.put(p.getKey(), p.getValue().getAsString());
        }
        cd.addProperty("genericAttribute", MallServer.GSON.toJson(attributes));
        JsonObject obj = new JsonObject();
        obj.add("commodityType", c.get("commodityType"));
        if (c.has("saleHours")) {
            // a flash sale ends saleHours after the stand-in first shows it
            if (!c.has("expiredTime")) {
                c.addProperty("expiredTime", System.currentTimeMillis() + c.get("saleHours").getAsLong() * 3600000L);
            }
            obj.add("expiredTime", c.get("expiredTime"));
        }
        obj.add("cd", cd);
        obj.add("inventoryList", inventories);
        return MallServer.ok(obj);
    }

    /** The share pictures of a commodity (CommodityId) for the signed-in user: one PNG (base64) per picture. */
    private Object sharePictures(MallServer.Req q) {
        if (q.user() == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject c = q.store.find("commodities", q.p("CommodityId"));
        if (c == null) {
            return MallServer.fail("该商品不存在或已下架");
        }
        List<String> pictures = new ArrayList<>();
        int n = c.getAsJsonArray("images").size();
        for (int i = 0; i < n; i++) {
            pictures.add(Base64.getEncoder().encodeToString(sharePicture(c, i)));
        }
        return MallServer.ok(pictures);
    }

    /** A share picture: the commodity's price on a colour of its own. */
    private static byte[] sharePicture(JsonObject c, int index) {
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(((str(c, "id") + index).hashCode() & 0xff) / 255f, 0.4f, 0.95f));
        g.fillRect(0, 0, 120, 160);
        g.setColor(Color.RED);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
        g.drawString("¥" + c.get("cprice").getAsInt() / 100.0, 10, 150);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- the signed-in user's collections, cart and history

    /** Whether the user collects the commodity: status "1" or "0". */
    private Object collectStatus(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("status", mine(q, "collections", u, q.p("commodityId")) != null ? "1" : "0");
        return MallServer.ok(obj);
    }

    private Object collect(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        if (q.store.find("commodities", q.p("commodityId")) == null) {
            return MallServer.fail("该商品不存在或已下架");
        }
        if (mine(q, "collections", u, q.p("commodityId")) != null) {
            return MallServer.fail("已收藏该商品");
        }
        q.store.records("collections").add(record(u, q.p("commodityId"), System.currentTimeMillis()));
        return MallServer.ok("收藏成功");
    }

    private Object uncollect(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject r = mine(q, "collections", u, q.p("commodityId"));
        if (r == null) {
            return MallServer.fail("未收藏该商品");
        }
        q.store.records("collections").remove(r);
        return MallServer.ok("已取消收藏");
    }

    /** commodityId, inventoryId, quantity into the user's cart (added to a row of the same inventory), within stock. */
    private Object addToCart(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        JsonObject c = q.store.find("commodities", q.p("commodityId"));
        if (c == null || c.get("status").getAsInt() != 1) {
            return MallServer.fail("该商品不存在或已下架");
        }
        JsonObject inventory = null;
        for (JsonElement e : c.getAsJsonArray("inventoryList")) {
            if (str(e.getAsJsonObject(), "id").equals(q.p("inventoryId"))) {
                inventory = e.getAsJsonObject();
            }
        }
        int quantity = num(q.p("quantity"));
        if (inventory == null) {
            return MallServer.fail("请选择商品规格");
        }
        if (quantity < 1) {
            return MallServer.fail("请选择商品数量");
        }
        JsonObject row = null;
        for (JsonObject r : q.store.records("cart", u.userId)) {
            if (str(r, "inventoryId").equals(q.p("inventoryId"))) {
                row = r;
            }
        }
        int inCart = row == null ? 0 : row.get("quantity").getAsInt();
        if (inCart + quantity > inventory.get("quantity").getAsInt()) {
            return MallServer.fail("库存不足");
        }
        if (row == null) {
            row = new JsonObject();
            row.addProperty("userId", u.userId);
            row.addProperty("commodityId", q.p("commodityId"));
            row.addProperty("inventoryId", q.p("inventoryId"));
            row.addProperty("checked", 1);
            q.store.records("cart").add(row);
        }
        row.addProperty("quantity", inCart + quantity);
        return MallServer.ok("加入购物车成功");
    }

    /** The user has seen commodityId now: the history keeps one row a commodity, with the latest time. */
    private Object recordHistory(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        if (q.store.find("commodities", q.p("commodityId")) == null) {
            return MallServer.fail("该商品不存在或已下架");
        }
        seen(q, u, q.p("commodityId"), System.currentTimeMillis());
        return MallServer.ok("");
    }

    /** The history kept while signed out: createTime and commodityId, comma-separated lists of the same length. */
    private Object handOverHistory(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        String[] times = q.p("createTime").split(",");
        String[] ids = q.p("commodityId").split(",");
        if (q.p("commodityId").isEmpty() || times.length != ids.length) {
            return MallServer.fail("浏览记录有误");
        }
        for (int i = 0; i < ids.length; i++) {
            if (q.store.find("commodities", ids[i]) != null) {
                seen(q, u, ids[i], Long.parseLong(times[i].trim()));
            }
        }
        return MallServer.ok("");
    }

    private static void seen(MallServer.Req q, Store.User u, String commodityId, long time) {
        JsonObject r = mine(q, "history", u, commodityId);
        if (r == null) {
            q.store.records("history").add(record(u, commodityId, time));
        } else if (r.get("createTime").getAsLong() < time) {
            r.addProperty("createTime", time);
        }
    }

    // ---- helpers

    private static JsonObject record(Store.User u, String commodityId, long time) {
        JsonObject r = new JsonObject();
        r.addProperty("userId", u.userId);
        r.addProperty("commodityId", commodityId);
        r.addProperty("createTime", time);
        return r;
    }

    /** The user's record of this kind for the commodity, or null. */
    private static JsonObject mine(MallServer.Req q, String kind, Store.User u, String commodityId) {
        for (JsonObject r : q.store.records(kind, u.userId)) {
            if (str(r, "commodityId").equals(commodityId)) {
                return r;
            }
        }
        return null;
    }

    private static List<JsonObject> onSale(MallServer.Req q) {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonElement e : q.store.list("commodities")) {
            if (e.getAsJsonObject().get("status").getAsInt() == 1) {
                goods.add(e.getAsJsonObject());
            }
        }
        return goods;
    }

    /** The goods on sale with these ids, in this order. */
    private static List<JsonObject> byIds(MallServer.Req q, JsonArray ids) {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonElement id : ids) {
            JsonObject c = q.store.find("commodities", id.getAsString());
            if (c != null && c.get("status").getAsInt() == 1) {
                goods.add(c);
            }
        }
        return goods;
    }

    private static List<JsonObject> countryGoods(MallServer.Req q, String countryId) {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonObject c : onSale(q)) {
            if (str(c, "countryId").equals(countryId)) {
                goods.add(c);
            }
        }
        return goods;
    }

    /** The commodity is in the category or in one of its sub-categories. */
    private static boolean inCategory(MallServer.Req q, JsonObject c, String categoryId) {
        String own = str(c, "categoryId");
        if (own.equals(categoryId)) {
            return true;
        }
        JsonObject category = q.store.find("categories", own);
        return category != null && str(category, "parentId").equals(categoryId);
    }

    /** The categories of these goods as the filter lists them (entity CateCondition: cateId, cateName). */
    private static JsonArray categories(MallServer.Req q, List<JsonObject> goods) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject c : goods) {
            ids.add(str(c, "categoryId"));
        }
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject category = q.store.find("categories", id);
            if (category != null) {
                JsonObject o = new JsonObject();
                o.addProperty("cateId", id);
                o.add("cateName", category.get("name"));
                list.add(o);
            }
        }
        return list;
    }

    private static List<JsonObject> sort(List<JsonObject> goods, String orderType) {
        final String key;
        final int sign;
        switch (orderType) {
            case "1":
                key = "sales";
                sign = -1;
                break;
            case "4":
                key = "createTime";
                sign = -1;
                break;
            case "3":
                key = "cprice";
                sign = 1;
                break;
            case "2":
                key = "cprice";
                sign = -1;
                break;
            default:
                return goods;
        }
        List<JsonObject> sorted = new ArrayList<>(goods);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return sign * Long.compare(a.get(key).getAsLong(), b.get(key).getAsLong());
            }
        });
        return sorted;
    }

    /** The page asked for (pageNumber, pageSize) under listKey, the page count under pagesKey. */
    private static JsonObject page(MallServer.Req q, List<JsonObject> goods, String listKey, String pagesKey) {
        JsonObject obj = new JsonObject();
        if (listKey != null) {
            int from = Math.min(goods.size(), from(q));
            obj.add(listKey, briefs(goods.subList(from, Math.min(goods.size(), from + size(q)))));
        }
        obj.addProperty(pagesKey, (goods.size() + size(q) - 1) / size(q));
        return obj;
    }

    private static int size(MallServer.Req q) {
        return Math.max(1, num(q.p("pageSize")) == 0 ? 10 : num(q.p("pageSize")));
    }

    private static int from(MallServer.Req q) {
        return (Math.max(1, num(q.p("pageNumber"))) - 1) * size(q);
    }

    private static JsonArray briefs(List<JsonObject> goods) {
        JsonArray list = new JsonArray();
        for (JsonObject c : goods) {
            list.add(Home.brief(c));
        }
        return list;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
