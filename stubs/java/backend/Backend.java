// Stand-in for the app's backend server (which can't be had): a small working replacement on 127.0.0.1 with its own data.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Backend.start() serves the /api paths from a fresh Store (seed.json) and points the app at it. */
public class Backend {
    private static volatile Backend current;
    private final HttpServer server;
    public final Store store;
    public final Router router = new Router();

    private Backend(Store store) throws Exception {
        this.store = store;
        // one line per domain class
        MainApi.register(router);
        MallApi.register(router);
        MemberApi.register(router);
        OrderApi.register(router);
        AccountApi.register(router);
        CouponApi.register(router);
        ServiceApi.register(router);
        JuHeApi.register(router);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    public static synchronized Backend start() {
        try {
            Backend b = new Backend(Store.seed());
            current = b;
            System.setProperty("calbelio.server", b.url());
            return b;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Backend current() {
        return current;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (current == this) current = null;
    }

    private void exchange(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = read(ex.getRequestBody());
            int status = 200;
            String type = "application/json; charset=UTF-8";
            byte[] out;
            if (path.startsWith("/img/")) {
                out = store.image(path);
                type = "image/png";
            } else {
                Router.Handler h = router.get(path);
                Object answer;
                if (h == null) {
                    status = 404;
                    answer = Api.error(404, "no such path: " + path);
                } else {
                    Req req = new Req(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(),
                            ex.getRequestHeaders().getFirst("Content-Type"), body, store);
                    try {
                        synchronized (store) {
                            answer = h.handle(req);
                        }
                    } catch (Api.Fail e) {
                        answer = Api.error(e.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        status = 500;
                        answer = Api.error(String.valueOf(e));
                    }
                }
                out = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }
}
