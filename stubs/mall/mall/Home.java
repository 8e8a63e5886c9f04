/*
 * Stand-in of the app's back ends (test code): the start and home page area of the mall (welcome advertisement,
 * version check, home themes, a theme's banners and floors, hot goods), answered from the store's seed.
 */
package mall;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class Home implements MallServer.Area {

    @Override
    public Object answer(String path, MallServer.Req q) {
        switch (path) {
            case "/advertisement/countDown.html":
                return advertisement(q);
            case "/index/updateTcl.html":
                return version(q);
            case "/index/getAllSubject.html":
                return themes(q);
            case "/index/getHomeFloorStyleList.html":
                return floors(q);
            case "/shopRecommend/selCommodity.html":
                return hotGoods(q);
            default:
                return null;
        }
    }

    /** The welcome advertisement (status 1: shown for countDown seconds), or status 0 when the store has none. */
    private Object advertisement(MallServer.Req q) {
        JsonObject ad = q.store.data.getAsJsonObject("advertisement");
        if (ad == null) {
            ad = new JsonObject();
            ad.addProperty("status", 0);
        }
        return MallServer.ok(ad);
    }

    /** The newest app version: version code, updateFlag (2 forces), lastForceVersion, appName, url, updateInfo. */
    private Object version(MallServer.Req q) {
        JsonObject v = q.store.data.getAsJsonObject("version");
        return v == null ? MallServer.fail("暂无版本信息") : MallServer.ok(v);
    }

    /** The home page's tabs: each theme's id and subjectName. */
    private Object themes(MallServer.Req q) {
        JsonArray list = new JsonArray();
        for (JsonElement e : q.store.list("themes")) {
            JsonObject t = new JsonObject();
            t.add("id", e.getAsJsonObject().get("id"));
            t.add("subjectName", e.getAsJsonObject().get("subjectName"));
            list.add(t);
        }
        return MallServer.ok(list);
    }

    /** A theme's (subjectId) floors and banners; each floor's commodities are listed from the catalogue. */
    private Object floors(MallServer.Req q) {
        JsonObject theme = q.store.find("themes", q.p("subjectId"));
        if (theme == null) {
            return MallServer.fail("该专题不存在");
        }
        JsonArray floors = new JsonArray();
        if (theme.has("floors")) {
            for (JsonElement e : theme.getAsJsonArray("floors")) {
                JsonObject floor = e.getAsJsonObject().deepCopy();
                JsonArray goods = new JsonArray();
                if (floor.has("commodities")) {
                    for (JsonElement id : floor.remove("commodities").getAsJsonArray()) {
                        JsonObject c = q.store.find("commodities", id.getAsString());
                        if (c != null && c.get("status").getAsInt() == 1) {
                            goods.add(brief(c));
                        }
                    }
                }
                floor.add("commodityList", goods);
                floors.add(floor);
            }
        }
        JsonObject obj = new JsonObject();
        obj.add("homeFloorStyleList", floors);
        obj.add("bannerList", theme.has("banners") ? theme.get("banners") : new JsonArray());
        return MallServer.ok(obj);
    }

    /** The goods on sale, best-selling first. */
    private Object hotGoods(MallServer.Req q) {
        List<JsonObject> goods = new ArrayList<>();
        for (JsonElement e : q.store.list("commodities")) {
            if (e.getAsJsonObject().get("status").getAsInt() == 1) {
                goods.add(e.getAsJsonObject());
            }
        }
        Collections.sort(goods, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("sales").getAsInt() - a.get("sales").getAsInt();
            }
        });
        JsonArray list = new JsonArray();
        for (JsonObject c : goods) {
            list.add(brief(c));
        }
        return MallServer.ok(list);
    }

    /** A commodity as the lists show it (entity Commodity / CommodityList). */
    static JsonObject brief(JsonObject c) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "commodityName", "commodityImages", "description", "cprice", "oprice", "sales", "tagType"}) {
            o.add(key, c.get(key));
        }
        return o;
    }
}
