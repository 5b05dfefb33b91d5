// Stand-in for the app's backend server (which can't be had): coupons, sharing, red packets, messages.
package backend;

public class CouponApi {
    public static void register(Router r) {
    }
}
