/*
 * Stand-in of the app's back ends (test code): the member area of the mall: coupons, points, sign-in, fans, share and earn, group buying.
 */
package mall;

final class Member implements MallServer.Area {

    @Override
    public Object answer(String path, MallServer.Req q) {
        switch (path) {
            default:
                return null;
        }
    }
}
