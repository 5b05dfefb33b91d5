// Stand-in for the app's backend server (which can't be had): cart, orders, payment, complaints and refunds.
package backend;

public class OrderApi {
    public static void register(Router r) {
    }
}
