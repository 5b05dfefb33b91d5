// Stand-in for the app's backend server: the path table of the stand-in (domain classes add their paths here).
package backend;

import java.util.HashMap;
import java.util.Map;

/** Path → handler. Each domain class (MainApi, MallApi, ...) calls on(path, handler) in its register(Router). */
public class Router {
    /** Answers one request; the returned object (a JSONObject mostly) is sent as JSON. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    private final Map<String, Handler> handlers = new HashMap<>();

    public void on(String path, Handler h) {
        if (handlers.put(path, h) != null) throw new IllegalStateException("path registered twice: " + path);
    }

    public Handler get(String path) {
        return handlers.get(path);
    }
}
