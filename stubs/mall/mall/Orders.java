/*
 * Stand-in of the app's back ends (test code): the orders and payment area of the mall: the orders list and detail, logistics, refunds, paying and the
 * payment service (pay. hosts).
 */
package mall;

final class Orders implements MallServer.Area {

    @Override
    public Object answer(String path, MallServer.Req q) {
        switch (path) {
            default:
                return null;
        }
    }
}
