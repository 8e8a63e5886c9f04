/*
 * Stand-in of the app's back ends (test code): the goods area of the mall: goods lists, goods detail, collecting and the browsing history.
 */
package mall;

final class Goods implements MallServer.Area {

    @Override
    public Object answer(String path, MallServer.Req q) {
        switch (path) {
            default:
                return null;
        }
    }
}
