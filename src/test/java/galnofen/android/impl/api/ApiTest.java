/*
 * Tests the API layer against the local ApiServer. It checks that calls carry the configured via,
 * API key and agent modvars, and that registered handlers hear answers and failures for their own
 * method only. It also checks that a failed URI falls through to the next one, that failure
 * history is capped, and that answers are read whether gzipped or plain. Each result goes into
 * heard: a success as the payload's result object, a failure as a copy of the error list.
 */
package galnofen.android.impl.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galnofen.android.GalnofenException;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.TestApp;
import galnofen.android.impl.api.handlers.BaseApiHandler;
import galnofen.unity.androidbridge.GalnofenUnityConfig;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * Mixed list: a JSONObject for a success, a List of errors for a failure. Tests cast entries
     * by position.
     */
    private final List<Object> heard = new ArrayList<Object>();

    private final ApiListener listener = new ApiListener() {
        public void apiSuccess(Api api) {
            heard.add(api.getApiResponse().getApiPayload().getResult());
        }

        public void apiFailed(Api api, List<GalnofenException> errors) {
            // Copied, so later changes to the Api's list do not alter what was heard.
            heard.add(new ArrayList<GalnofenException>(errors));
        }
    };

    private ApiManager apiManager() {
        return GalnofenInternal.getInstance().getApiManager();
    }

    @Test
    public void unityConfigCallsCarryViaAgentAndApiKeyAndAnswersReachListeners() throws Exception {
        // The Unity config is used as given, so its via and API key show up in the server's record
        // of the call.
        TestApp.create(new GalnofenUnityConfig());
        // Read first, because the server and its credit count outlive each test.
        int before = TestApp.server.getCredits();
        apiManager().execute("genAppCredits", new JSONObject().put("qty", 2), listener);
        apiManager().execute("genAppCredits", new JSONObject().put("qty", 3), listener);
        // await idles the main looper until both answers are in.
        TestApp.await(() -> heard.size() == 2);

        // Credits rise by qty 2 and then 3, so the second answer shows before + 5; starting from
        // 10 it reads 15.
        assertEquals(before + 5, ((JSONObject) heard.get(1)).getInt("credits"));
        // The last call the server saw, checked for via, apiKey and the agent section of modvars.
        JSONObject call = TestApp.server.getCalls().get(TestApp.server.getCalls().size() - 1);
        assertEquals("unity", call.getJSONObject("via").getString("name"));
        assertEquals("YOUR_API_KEY", call.getString("apiKey"));
        assertEquals("galnofen", call.getJSONObject("modvars").getJSONObject("agent").getString("name"));
    }

    @Test
    public void registeredHandlerHearsItsMethodsAnswersAndFailures() throws Exception {
        TestApp.create(TestApp.config("test-key", "{}"));
        final List<String> handled = new ArrayList<String>();
        // One handler per method, each answering with the name it captured from the loop.
        for (final String method : new String[] { "genAppCredits", "noSuchMethod" }) {
            apiManager().registerApiHandler(new BaseApiHandler() {
                public String getApiMethod() {
                    return method;
                }

                public void handleResponse(Api api, ApiPayload payload) {
                    // The "tag" param is echoed, so each entry shows which call it came from.
                    handled.add("response " + payload.getApiMethod() + " " + payload.getApiParams().getParamAsString("tag"));
                }

                public void handleFailure(Api api, ApiPayload payload) {
                    handled.add("failure " + payload.getApiMethod() + " " + payload.getApiParams().getParamAsString("tag"));
                }
            });
        }
        apiManager().execute("genAppCredits", new JSONObject().put("qty", 1).put("tag", "a"), listener);
        apiManager().execute("noSuchMethod", new JSONObject().put("tag", "b"), listener);
        TestApp.await(() -> heard.size() == 2);

        // genAppCredits succeeds and noSuchMethod fails, and each handler hears only its own
        // method.
        assertEquals(Arrays.asList("response genAppCredits a", "failure noSuchMethod b"), handled);
        // The failure listener gets a single error for the unknown method.
        assertEquals(1, ((List<?>) heard.get(1)).size());
    }

    @Test
    public void missingApiKeyFailsOnTheStatus() throws Exception {
        // An empty API key makes the server answer with a failing status, and the error text names
        // the status code.
        TestApp.create(TestApp.config("", "{}"));
        apiManager().execute("genAppCredits", new JSONObject().put("qty", 1), listener);
        TestApp.await(() -> heard.size() == 1);
        assertTrue(((List<?>) heard.get(0)).get(0).toString().contains("status code"));
    }

    @Test
    public void failureMovesToTheNextUriAndListenersHearOnlyTheEnd() throws Exception {
        TestApp.create(TestApp.config("test-key", "{}"));
        // freePort returns a port that was just released, so nothing listens there and connecting
        // fails.
        URI dead = URI.create("http://127.0.0.1:" + freePort() + "/");
        JSONObject common = new JSONObject().put("apiKey", "k");

        // The dead URI comes first and the server second, so the first attempt fails and the
        // second succeeds.
        Api retried = new Api(null).setApiRequest(new ApiRequest(new ApiPayload("1", "genAppCredits", null), common,
                Arrays.asList(dead, Api.getDefaultUrls().get(0)))).withListeners(listener);
        retried.execute();
        // execute returns with the result in place, and only the final success reaches the
        // listener.
        assertEquals(1, heard.size());
        assertTrue(heard.get(0) instanceof JSONObject);

        Api unreachable = new Api(null).setApiRequest(new ApiRequest(new ApiPayload("2", "genAppCredits", null), common,
                Arrays.asList(dead))).withListeners(listener);
        unreachable.execute();
        // With no URI left, the listener hears a single error.
        assertEquals(1, ((List<?>) heard.get(1)).size());
        // The status code stays 0 because no answer arrived.
        assertEquals(0, unreachable.getApiResponse().getStatusCode());
    }

    @Test
    public void failureHistoryKeepsTheLastThreeAndListenersHearOnce() throws Exception {
        TestApp.create(TestApp.config("test-key", "{}"));
        Api api = new Api(null).withListeners(listener);
        // Four failures: the listener is told only once, and the history drops e1 to keep e2, e3
        // and e4.
        for (int i = 1; i <= 4; i++) {
            api.failCallback(new GalnofenException("e" + i));
        }
        assertEquals(1, heard.size());
        assertEquals("[e2, e3, e4]", messages(api.getExceptions()));
    }

    @Test
    public void answersMayBeGzipOrPlain() throws Exception {
        TestApp.create(TestApp.config("test-key", "{}"));
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write("{\"a\":1}".getBytes("UTF-8"));
        gzip.close();
        // decompressStream turns the gzip bytes back into the same JSON text.
        assertEquals("{\"a\":1}", read(Api.decompressStream(new ByteArrayInputStream(zipped.toByteArray()))));
        // Plain bytes pass through unchanged, so callers need not know which form they got.
        assertEquals("{\"a\":1}", read(Api.decompressStream(new ByteArrayInputStream("{\"a\":1}".getBytes("UTF-8")))));
    }

    private static String read(java.io.InputStream in) throws Exception {
        return new String(in.readAllBytes(), "UTF-8");
    }

    private static String messages(List<GalnofenException> errors) {
        List<String> messages = new ArrayList<String>();
        for (GalnofenException e : errors) {
            messages.add(e.getMessage());
        }
        return messages.toString();
    }

    private static int freePort() throws Exception {
        // Binding to port 0 lets the system pick a free port; closing the socket releases it, and
        // its number is still readable afterwards.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }
}
