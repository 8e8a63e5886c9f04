/*
 * Stand-in of the app's back ends (test code): the cart area of the mall, for the signed-in user of each call.
 */
package mall;

import com.google.gson.JsonObject;

final class Cart implements MallServer.Area {

    @Override
    public Object answer(String path, MallServer.Req q) {
        switch (path) {
            case "/shopping/count.html":
                return count(q);
            default:
                return null;
        }
    }

    /** The number of pieces in the signed-in user's cart (the tab's badge). */
    private Object count(MallServer.Req q) {
        Store.User u = q.user();
        if (u == null) {
            return MallServer.fail(MallServer.NOT_LOGGED_IN);
        }
        int pieces = 0;
        for (JsonObject item : q.store.records("cart", u.userId)) {
            pieces += item.get("quantity").getAsInt();
        }
        return MallServer.ok(pieces);
    }
}
