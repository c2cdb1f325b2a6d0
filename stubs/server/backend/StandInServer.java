package backend;

import com.oblevik.yqtui.utils.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (test code): a small HTTP server on the JDK's
 * com.sun.net.httpserver that answers the app's requests from the state in Store. It listens at
 * the host and port of Constants.HOST_NAME (loopback by default) and routes by the path of each
 * Constants URL. One server per JVM.
 */
public final class StandInServer {

    private static final String SHARED_SERVER = "backend.StandInServer.server";
    private static final String SHARED_OWNER = "backend.StandInServer.owner";

    private static StandInServer instance;

    private final Map<String, Handler> mRoutes = new ConcurrentHashMap<>();

    /** While true the stand-in answers every request with an empty body, as a server that gives no answer. */
    public static volatile boolean bSilent;

    private StandInServer() {
    }

    /** Starts the stand-in at the address of Constants.HOST_NAME, once per JVM. */
    public static synchronized StandInServer ensureStarted() {
        return start(port(Constants.HOST_NAME));
    }

    /**
     * Starts the stand-in on the host of Constants.HOST_NAME and the given port; later calls keep
     * the running one. Robolectric loads test classes once per sandbox, so a JVM may hold several
     * copies of this class and of Store: the one HttpServer is kept in the system properties, and
     * each copy, when its ensureStarted/start is called, takes over answering with its own routes
     * and Store (the copy the calling test reads).
     */
    public static synchronized StandInServer start(int iPort) {
        // Loads the seed now, so a missing or broken seed fails the start rather than a request.
        Store.setting();
        synchronized (System.getProperties()) {
            Object shared = System.getProperties().get(SHARED_SERVER);
            HttpServer httpServer;
            if (shared instanceof HttpServer) {
                httpServer = (HttpServer) shared;
            } else {
                String strHost = URI.create(Constants.HOST_NAME).getHost();
                try {
                    httpServer = HttpServer.create(new InetSocketAddress(strHost, iPort), 0);
                } catch (IOException e) {
                    throw new IllegalStateException("the backend stand-in cannot listen on port " + iPort, e);
                }
                httpServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
                    Thread thread = new Thread(runnable, "stand-in");
                    thread.setDaemon(true);
                    return thread;
                }));
                httpServer.createContext("/", exchange -> exchange.close());
                httpServer.start();
                System.getProperties().put(SHARED_SERVER, httpServer);
                System.out.println("[stand-in] listening at http://" + strHost + ":" + iPort + "/");
            }
            if (instance == null) {
                instance = new StandInServer();
                registerAll(instance);
            }
            if (System.getProperties().get(SHARED_OWNER) != instance) {
                httpServer.removeContext("/");
                httpServer.createContext("/", instance::serve);
                System.getProperties().put(SHARED_OWNER, instance);
            }
            return instance;
        }
    }

    /** Every endpoint group adds its routes here. */
    private static void registerAll(StandInServer standIn) {
        CommonEndpoints.register(standIn);
        AuthEndpoints.register(standIn);
        MyEndpoints.register(standIn);
        WalletEndpoints.register(standIn);
        FriendEndpoints.register(standIn);
        WebEndpoints.register(standIn);
        TeamEndpoints.register(standIn);
        SpreadEndpoints.register(standIn);
        AppTaskEndpoints.register(standIn);
    }

    /** Answers requests to the path of a Constants URL (e.g. Constants.USER_LOGIN) with the handler. */
    public void route(String strUrl, Handler handler) {
        mRoutes.put(URI.create(strUrl).getPath(), handler);
    }

    private static int port(String strUrl) {
        URI uri = URI.create(strUrl);
        if (uri.getPort() > 0) {
            return uri.getPort();
        }
        return "https".equals(uri.getScheme()) ? 443 : 80;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            if (bSilent) {
                send(exchange, 200, "", null);
                return;
            }
            Handler handler = mRoutes.get(request.strPath);
            Reply reply;
            if (handler == null) {
                reply = null;
            } else {
                synchronized (Store.class) {
                    reply = handler.handle(request);
                }
            }
            if (reply != null && reply.iStatus == 401 && request.strSession == null) {
                // No session cookie at all is a guest, not an expired session: a plain refusal, no re-login.
                reply = Reply.fail(401, "请先登录");
            }
            if (reply == null) {
                System.out.println("[stand-in] " + request.strPath + " -> 404");
                send(exchange, 404, "", null);
                return;
            }
            if (reply.body != null) {
                System.out.println("[stand-in] " + request.strPath + " -> " + reply.iStatus + " " + reply.body.length + " bytes");
                send(exchange, reply.iStatus, reply.body, reply.strContentType, null);
                return;
            }
            String strBody = reply.toJson();
            System.out.println("[stand-in] " + request.strPath + " " + request.mFields + " -> " + reply.iStatus + " "
                    + (strBody.length() > 300 ? strBody.substring(0, 300) + "..." : strBody));
            send(exchange, reply.iStatus, strBody, reply.strSession);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "", null);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int iStatus, String strBody, String strSession) throws IOException {
        send(exchange, iStatus, strBody.getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8", strSession);
    }

    private static void send(HttpExchange exchange, int iStatus, byte[] body, String strContentType, String strSession)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", strContentType);
        if (strSession != null) {
            exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + strSession + "; Path=/");
        }
        exchange.sendResponseHeaders(iStatus, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** Runs the stand-in alone until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        Thread.currentThread().join();
    }
}
