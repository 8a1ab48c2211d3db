package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Galnofen API server, on this machine's loopback. It answers the POSTed calls
 * from what they carry: genAppCredits grants "qty" credits and keeps the total,
 * getUserFeedbackPage names the feedback page that a GET here serves, another method gets an
 * error payload, and a call without an API key gets status 401. Answers are gzipped when the
 * call accepts gzip.
 */
public class ApiServer {
    private static final String PAGE = "<html><body><h1>Customer support</h1><textarea></textarea>"
            + "<button onclick=\"galnofen.invoke('setStyle', '{&quot;scrollable&quot;: false}')\">Still</button>"
            + "<button onclick=\"galnofen.invoke('dismiss', '{}')\">Close</button></body></html>";

    private final HttpServer server;
    private final List<JSONObject> calls = new CopyOnWriteArrayList<JSONObject>();
    private int credits;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (JSONException e) {
                    send(exchange, 400, "text/plain", e.toString());
                }
            }
        });
        server.start();
    }

    /** Every call received, as its JSON body. */
    public List<JSONObject> getCalls() {
        return calls;
    }

    public synchronized int getCredits() {
        return credits;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        if (exchange.getRequestMethod().equals("GET")) {
            send(exchange, 200, "text/html", PAGE);
            return;
        }
        JSONObject call = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        calls.add(call);
        String method = call.optString("method");
        JSONObject params = call.optJSONObject("params");
        JSONObject answer = new JSONObject().put("id", call.opt("id")).put("method", method).put("params", params);
        int status = 200;
        if (call.optString("apiKey").isEmpty()) {
            status = 401;
            answer.put("error", new JSONObject().put("code", "unauthorized").put("message", "no API key"));
        } else if (method.equals("genAppCredits")) {
            int granted = params.optInt("qty");
            synchronized (this) {
                credits += granted;
                answer.put("result", new JSONObject().put("granted", granted).put("credits", credits));
            }
        } else if (method.equals("getUserFeedbackPage")) {
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/userfeedback?takeoverId=" + params.optString("takeoverId");
            answer.put("result", new JSONObject().put("url", url));
        } else {
            answer.put("error", new JSONObject().put("code", "unknown_method").put("message", "unknown method " + method));
        }
        send(exchange, status, "application/json", answer.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(zipped);
            gzip.write(body);
            gzip.close();
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
