// Stand-in for the app's backend server (which can't be had): community services, moments, comments, check-in, apps.
package backend;

public class ServiceApi {
    public static void register(Router r) {
    }
}
