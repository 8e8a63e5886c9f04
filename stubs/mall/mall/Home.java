/*
 * Stand-in of the app's back ends (test code): the start and home page area of the mall (welcome advertisement,
 * version check, home themes, a theme's banners and floors, hot goods), the category tab (categories, brands), the
 * category search, the scanned barcode's commodity, the user's messages, the community (articles, likes, comments,
 * article collections) and the h5 pages that the app's web screens load.
 *
 * Record kinds of this area (Store.records):
 *   messages           entity Message (type, body, img, commodityid, url, groupid, logisticsCode, logisticNo, start_time,
 *                      expire_time) + id, userId, kind (discount|logistics|system|money), read (0|1); seeded
 *   articleLikes       userId, articleId, createTime (the articles a user likes)
 *   articleCollections userId, articleId, createTime (the articles a user collects)
 *   articleComments    id, userId, articleId, content, superiorId ("" for a comment, else the comment replied to),
 *                      createTime
 */
package mall;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Home implements MallServer.Area {

    @Override
    public Object answer(String path, MallServer.Req q) {
        if ("h5".equals(q.label)) {
            return h5Page(path, q);
        }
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
            case "/category/list.html":
                return categories(q);
            case "/brand/getBrandAndTagList.html":
                return brands(q);
            case "/search/searchCate.html":
                return searchCategories(q);
            case "/inventory/commodityInventory.html":
                return scannedCommodity(q);
            case "/message/list.html":
                return messages(q);
            case "/community/getCommunityList.html":
                return articles(q);
            case "/community/getCommunityLikeType.html":
                return likeStatus(q);
            case "/community/updateCommunityLikeType.html":
                return updateLikeStatus(q);
            case "/community/addCommunityComment.html":
                return addComment(q);
            case "/community/getCollectionList.html":
                return collectedArticles(q);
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

    /**
     * A theme's (subjectId) floors and banners: the seed's themeFloors of the theme first, then the theme's own floors,
     * whose commodities are listed from the catalogue.
     */
    private Object floors(MallServer.Req q) {
        JsonObject theme = q.store.find("themes", q.p("subjectId"));
        if (theme == null) {
            return MallServer.fail("该专题不存在");
        }
        JsonArray floors = new JsonArray();
        for (JsonElement e : q.store.list("themeFloors")) {
            if (e.getAsJsonObject().get("subjectId").getAsString().equals(theme.get("id").getAsString())) {
                JsonObject floor = e.getAsJsonObject().deepCopy();
                floor.remove("subjectId");
                floor.add("commodityList", new JsonArray());
                floors.add(floor);
            }
        }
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

    /** The top categories (parentId 0) with their sub-categories (categoryVoList), as the category tab reads them. */
    private Object categories(MallServer.Req q) {
        JsonArray list = new JsonArray();
        for (JsonElement e : q.store.list("categories")) {
            JsonObject top = e.getAsJsonObject();
            if ("0".equals(top.get("parentId").getAsString())) {
                JsonObject c = category(top);
                JsonArray subs = new JsonArray();
                for (JsonElement s : q.store.list("categories")) {
                    if (s.getAsJsonObject().get("parentId").getAsString().equals(top.get("id").getAsString())) {
                        subs.add(category(s.getAsJsonObject()));
                    }
                }
                c.add("categoryVoList", subs);
                list.add(c);
            }
        }
        return MallServer.ok(list);
    }

    private static JsonObject category(JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("cateId", c.get("id"));
        o.add("cateName", c.get("name"));
        o.add("image", c.get("image"));
        return o;
    }

    /** The brands grouped under a tag each: the name of the brand's country. */
    private Object brands(MallServer.Req q) {
        Map<String, JsonArray> byCountry = new LinkedHashMap<>();
        for (JsonElement e : q.store.list("brands")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject country = q.store.find("countries", b.get("countryId").getAsString());
            String tag = country == null ? "其他" : country.get("name").getAsString();
            if (!byCountry.containsKey(tag)) {
                byCountry.put(tag, new JsonArray());
            }
            JsonObject o = new JsonObject();
            o.add("id", b.get("id"));
            o.add("chnBrand", b.get("name"));
            o.add("imageUrl", b.get("logo"));
            byCountry.get(tag).add(o);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> tag : byCountry.entrySet()) {
            JsonObject t = new JsonObject();
            t.addProperty("tagName", tag.getKey());
            t.add("commodityBrandList", tag.getValue());
            list.add(t);
        }
        return MallServer.ok(list);
    }

    /** The categories whose name holds the keyword (cateName); none for an empty keyword. */
    private Object searchCategories(MallServer.Req q) {
        String key = q.p("cateName").trim();
        JsonArray cate = new JsonArray();
        for (JsonElement e : q.store.list("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (!key.isEmpty() && c.get("name").getAsString().contains(key)) {
                cate.add(category(c));
            }
        }
        JsonObject obj = new JsonObject();
        obj.add("cate", cate);
        return MallServer.ok(obj);
    }

    /** The commodity of a scanned barcode: {commodity} when one on sale and in stock has it, else {commodity null}. */
    private Object scannedCommodity(MallServer.Req q) {
        if (q.p("barcode").isEmpty()) {
            return MallServer.fail("条形码为空");
        }
        JsonObject obj = new JsonObject();
        obj.add("commodity", null);
        for (JsonElement e : q.store.list("barcodes")) {
            if (e.getAsJsonObject().get("barcode").getAsString().equals(q.p("barcode"))) {
                JsonObject c = q.store.find("commodities", e.getAsJsonObject().get("commodityId").getAsString());
                if (c != null && c.get("status").getAsInt() == 1 && c.get("inventory").getAsInt() > 0) {
                    obj.add("commodity", brief(c));
                }
            }
        }
        return MallServer.ok(obj);
    }

    private static final String[] KINDS = {"discount", "logistics", "system", "money"};

    /**
     * The signed-in user's messages of a kind (discount, logistics, system or money; "" lists none), newest first,
     * which are then read; and msgStatus (entity MessageStatus): per kind 0 while any of its messages is unread, else 1.
     */
    private Object messages(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        List<JsonObject> mine = q.store.records("messages", u.userId);
        JsonArray list = new JsonArray();
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject m = mine.get(i);
            if (m.get("kind").getAsString().equals(q.p("kind"))) {
                JsonObject o = m.deepCopy();
                o.remove("userId");
                o.remove("kind");
                o.remove("read");
                list.add(o);
                m.addProperty("read", 1);
            }
        }
        JsonObject status = new JsonObject();
        for (String kind : KINDS) {
            int read = 1;
            for (JsonObject m : mine) {
                if (m.get("kind").getAsString().equals(kind) && m.get("read").getAsInt() == 0) {
                    read = 0;
                }
            }
            status.addProperty("msg" + Character.toUpperCase(kind.charAt(0)) + kind.substring(1), read);
        }
        JsonObject obj = new JsonObject();
        obj.add("msgStatus", status);
        obj.add("list", list);
        return MallServer.ok(obj);
    }

    /**
     * An article as the lists show it (entity Article), its likeCount, commentCount and collectionCount counting the
     * users' likes, comments and collections.
     */
    private static JsonObject article(MallServer.Req q, JsonObject a) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "title", "subTitle", "listImg", "communityType"}) {
            o.add(key, a.get(key));
        }
        String id = a.get("id").getAsString();
        o.addProperty("likeCount", a.get("likeCount").getAsInt() + count(q, "articleLikes", id));
        o.addProperty("commentCount", count(q, "articleComments", id));
        o.addProperty("collectionCount", count(q, "articleCollections", id));
        return o;
    }

    /** How many records of this kind (articleLikes, articleComments, articleCollections) the article has. */
    private static int count(MallServer.Req q, String kind, String articleId) {
        int n = 0;
        for (JsonObject r : q.store.records(kind)) {
            if (r.get("articleId").getAsString().equals(articleId)) {
                n++;
            }
        }
        return n;
    }

    /** One page (pageNum, pageSize) of a list: {communityList, pages}, as the article lists read it. */
    private static JsonObject page(MallServer.Req q, List<JsonObject> all) {
        int size = q.p("pageSize").isEmpty() ? 10 : Math.max(1, Integer.parseInt(q.p("pageSize")));
        int page = q.p("pageNum").isEmpty() ? 1 : Math.max(1, Integer.parseInt(q.p("pageNum")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(all.get(i));
        }
        JsonObject obj = new JsonObject();
        obj.add("communityList", list);
        obj.addProperty("pages", (all.size() + size - 1) / size);
        return obj;
    }

    /** The community's articles, newest first. */
    private Object articles(MallServer.Req q) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : q.store.list("articles")) {
            all.add(0, article(q, e.getAsJsonObject()));
        }
        return MallServer.ok(page(q, all));
    }

    /** The articles that the signed-in user collects, the latest first. */
    private Object collectedArticles(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : q.store.records("articleCollections", u.userId)) {
            JsonObject a = q.store.find("articles", c.get("articleId").getAsString());
            if (a != null) {
                all.add(0, article(q, a));
            }
        }
        return MallServer.ok(page(q, all));
    }

    private static JsonObject mark(MallServer.Req q, String kind, String userId, String articleId) {
        for (JsonObject r : q.store.records(kind, userId)) {
            if (r.get("articleId").getAsString().equals(articleId)) {
                return r;
            }
        }
        return null;
    }

    /** Whether the signed-in user likes and collects the article (communityId): {communityLike{likeType, collectionType}}. */
    private Object likeStatus(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        if (q.store.find("articles", q.p("communityId")) == null) {
            return MallServer.fail("文章不存在");
        }
        JsonObject like = new JsonObject();
        like.addProperty("likeType", mark(q, "articleLikes", u.userId, q.p("communityId")) != null ? 1 : 0);
        like.addProperty("collectionType", mark(q, "articleCollections", u.userId, q.p("communityId")) != null ? 1 : 0);
        JsonObject obj = new JsonObject();
        obj.add("communityLike", like);
        return MallServer.ok(obj);
    }

    /** Likes or unlikes (likeType 1|0), or collects or drops (collectionType 1|0) the article (communityId). */
    private Object updateLikeStatus(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        String articleId = q.p("communityId");
        if (q.store.find("articles", articleId) == null) {
            return MallServer.fail("文章不存在");
        }
        String kind = !q.p("likeType").isEmpty() ? "articleLikes" : !q.p("collectionType").isEmpty() ? "articleCollections" : null;
        if (kind == null) {
            return MallServer.fail("参数错误");
        }
        boolean on = "1".equals(q.p("articleLikes".equals(kind) ? "likeType" : "collectionType"));
        JsonObject r = mark(q, kind, u.userId, articleId);
        if (on && r == null) {
            r = new JsonObject();
            r.addProperty("userId", u.userId);
            r.addProperty("articleId", articleId);
            r.addProperty("createTime", now());
            q.store.records(kind).add(r);
        } else if (!on && r != null) {
            q.store.records(kind).remove(r);
        }
        return MallServer.ok(null);
    }

    /** Adds the signed-in user's comment (content) on the article (communityId), or a reply to superiorId. */
    private Object addComment(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        if (q.store.find("articles", q.p("communityId")) == null) {
            return MallServer.fail("文章不存在");
        }
        if (q.p("content").trim().isEmpty()) {
            return MallServer.fail("评论内容不能为空");
        }
        List<JsonObject> comments = q.store.records("articleComments");
        JsonObject c = new JsonObject();
        c.addProperty("id", "c" + (comments.size() + 1));
        c.addProperty("userId", u.userId);
        c.addProperty("articleId", q.p("communityId"));
        c.addProperty("content", q.p("content"));
        c.addProperty("superiorId", q.p("superiorId"));
        c.addProperty("createTime", now());
        comments.add(c);
        return MallServer.ok(c.get("id"));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * The h5 hosts' pages (h5.mall, h5.portal, ...): small HTML pages holding what the app's web screens act on, links
     * to goods and group buys (which the screens open natively) and the page's calls of the screen's JS handlers
     * (methodInJava with a code and obj; functionInJs, versionCode, showShareBtn and share answered by the page). The
     * links are relative to the page, so that they stay on the h5 host that served it.
     */
    private Object h5Page(String path, MallServer.Req q) {
        String shareHost = "http://h5.mall.example";
        StringBuilder body = new StringBuilder();
        String title;
        String share = null;
        switch (path) {
            case "/commodity/detail.html": {
                JsonObject c = q.store.find("commodities", q.p("c"));
                if (c == null) {
                    return null;
                }
                title = c.get("commodityName").getAsString();
                body.append(p(c.get("description").getAsString())).append(p("¥" + c.get("cprice").getAsInt() / 100.0));
                body.append(call("查看商品", 10004, "id", shareHost + "/commodity/detail.html?c=" + q.p("c")));
                share = share(title, c.get("description").getAsString(), shareHost + path + "?c=" + q.p("c"), 0);
                break;
            }
            case "/groupBuy/groupBuyDetail.html":
                title = "拼团详情";
                body.append(p("拼团 " + q.p("groupBuyId"))).append(call("去拼团", 10003, "id", q.p("groupBuyId")));
                break;
            case "/category/list.html":
                title = "全部分类";
                for (JsonElement e : q.store.list("categories")) {
                    body.append(p(e.getAsJsonObject().get("name").getAsString()));
                }
                break;
            case "/activityconfig/activityIndex.html":
                title = "活动会场";
                for (JsonObject c : onSale(q)) {
                    body.append(link(c.get("commodityName").getAsString(), "/commodity/detail.html?c=" + c.get("id").getAsString()));
                }
                body.append(link("拼团专区", "/groupBuy/groupBuyDetail.html?groupBuyId=gb1"));
                body.append(call("一起拼团", 10003, "id", "gb1"));
                body.append(call("分享活动", 10001, "title", title, "content", "好货限时特卖", "url", shareHost + path + "?id=" + q.p("id")));
                body.append(call("登录后分享", 10002, "title", title, "content", "好货限时特卖", "url", shareHost + path + "?id=" + q.p("id") + "&", "needland", "1"));
                body.append(call("我的账号", 10005));
                body.append(call("返回", 10006));
                body.append(call("关闭", 10007));
                body.append("<script>WebViewJavascriptBridge.registerHandler('functionInJs',function(d,r){r(JSON.stringify({code:20001,obj:{id:'")
                        .append(onSale(q).get(0).get("id").getAsString()).append("'}}))});"
                        + "WebViewJavascriptBridge.registerHandler('versionCode',function(d,r){r(JSON.stringify({minVersionCode:1}))});</script>");
                share = share(title, "好货限时特卖", shareHost + path + "?id=" + q.p("id"), 0);
                break;
            case "/share/shareToFriendPage.html":
            case "/activityRecommendCoupon/activityRecommendGetCoupon.html":
            case "/activityRecommendRecord/activityRecommendGetCoupon.html":
            case "/activityRecommend/recommendRankingByThisWeek.html":
                title = "邀请好友";
                body.append(p("邀请好友注册，双方各得优惠券")).append(call("我的账号", 10005));
                share = share("乐全好友邀请", "注册即得优惠券", shareHost + path + "?userId=" + q.p("userId"), 1);
                break;
            case "/community/getCommunityApp.html": {
                JsonObject a = q.store.find("articles", q.p("communityId"));
                if (a == null) {
                    return null;
                }
                title = a.get("title").getAsString();
                body.append(p(a.get("content").getAsString()));
                JsonObject c = q.store.find("commodities", a.get("commodityId").getAsString());
                if (c != null) {
                    body.append(link(c.get("commodityName").getAsString(), "/commodity/detail.html?c=" + c.get("id").getAsString()));
                }
                body.append(call("写评论", 10008));
                for (JsonObject comment : q.store.records("articleComments")) {
                    if (comment.get("articleId").getAsString().equals(a.get("id").getAsString())) {
                        Store.User author = q.store.users.get(comment.get("userId").getAsString());
                        String name = author == null ? "" : author.nickName;
                        body.append(p(name + "：" + comment.get("content").getAsString()));
                        body.append(call("回复", 10009, "commentId", comment.get("id").getAsString(), "nickName", name));
                    }
                }
                break;
            }
            default:
                return null;
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(title))
                .append("</title></head><body><h1>").append(esc(title)).append("</h1>").append(body);
        if (share != null) {
            html.append("<script>WebViewJavascriptBridge.registerHandler('showShareBtn',function(d,r){r('')});"
                    + "WebViewJavascriptBridge.registerHandler('share',function(d,r){r(JSON.stringify(").append(share).append("))});</script>");
        }
        return html.append("</body></html>").toString();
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

    private static String p(String text) {
        return "<p>" + esc(text) + "</p>";
    }

    private static String link(String text, String href) {
        return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>";
    }

    /** A button calling the screen's handler methodInJava with {code, obj{key: value, ...}}. */
    private static String call(String text, int code, String... obj) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < obj.length; i += 2) {
            o.addProperty(obj[i], obj[i + 1]);
        }
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.add("obj", o);
        return "<p><button onclick='WebViewJavascriptBridge.callHandler(\"methodInJava\", " + esc(MallServer.GSON.toJson(data))
                + ", function(r){})'>" + esc(text) + "</button></p>";
    }

    private static String share(String title, String content, String url, int needland) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("content", content);
        o.addProperty("url", url);
        o.addProperty("needland", needland);
        return MallServer.GSON.toJson(o);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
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
