// Stand-in for the app's backend server (which can't be had): member account: login, addresses, cards, cash-out, records, follows.
package backend;

public class AccountApi {
    public static void register(Router r) {
    }
}
