/*
 * Sends one API request as an HTTP POST and turns the reply into an ApiResponse that is handed to
 * registered listeners. execute gets the request, prepares it, writes its payload to the request's
 * URI and reads the body, unzipping it when it is gzip. It then parses the body, checks for a
 * payload error and the HTTP status, and ends in successCallback or in fallback. fallback calls
 * execute again while the request's URI selector has another entry, and otherwise calls
 * failCallback. Both callbacks run on the Handler when one is set, or else inline, and share the
 * listener list and the short error history.
 */
package galnofen.android.impl.api;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import galnofen.android.GalnofenException;
import galnofen.android.impl.ApiException;
import galnofen.android.impl.ExceptionManager;
import galnofen.android.impl.GalnofenContext;
import galnofen.android.impl.GalnofenInternal;
import galnofen.android.impl.task.Task;
import galnofen.android.impl.util.Logger;

public class Api extends Task {
    public static final String AGENT_VERSION = "5.7.0";

    public static final String CHARSET_STRING = "UTF-8";
    public static final Charset CHARSET = Charset.forName(CHARSET_STRING);
    public static final String VERSION = "10";
    public static final String PRODUCTION_SERVER = "https://alpha-mfc.galnofen.io/v" + VERSION + "/";
    public static final String FALLBACK_PRODUCTION_SERVER = "https://api.galnofen.io/v" + VERSION + "/";
    public static final String DEBUG_SERVER = "http://debug-server.example/api/v" + VERSION + "/";
    /**
     * Cap on the number of past failures kept in exceptions; the oldest is dropped first.
     */
    public static final int MAX_ERROR_HISTORY_SIZE = 3;
    /**
     * Connect timeout in milliseconds, as setConnectTimeout expects, so five seconds; no read
     * timeout is set.
     */
    public static final int CONN_TIMEOUT = 5000;
    
    private static Logger log = new Logger(Api.class, "API");
    
    private GalnofenContext galnofenContext;
    private ApiRequest apiRequest;
    private ApiResponse apiResponse;
    private Handler handler;
    private ApiSessionManager apiSessionManager;
    /**
     * Listeners stay registered after a success but are removed one by one as each is told of a
     * failure.
     */
    private ArrayList<ApiListener> listeners = new ArrayList<ApiListener>();
    private HashMap<String, Object> objectTags = new HashMap<String, Object>();
    /**
     * Holds the latest failures in arrival order, never more than MAX_ERROR_HISTORY_SIZE.
     */
    private ArrayList<GalnofenException> exceptions = new ArrayList<GalnofenException>(MAX_ERROR_HISTORY_SIZE);
    
	/**
	 * Built once when the class loads. A non-empty debug URL from the app metadata replaces both
	 * production servers. Any exception while reading it, such as the shared instance or its
	 * context not being ready, falls back to the primary and fallback production servers in that
	 * order.
	 */
	private static final List<URI> defaultUrlList = new ArrayList<URI>() {{
		try {
			String debugUrl = GalnofenInternal.getInstance().getGalnofenContext().getMetadata().getString("galnofen.android.api.debugUrl");
			if(debugUrl != null && !debugUrl.equals("")) {
				add(URI.create(debugUrl));
			} else {
				add(URI.create(PRODUCTION_SERVER));
				add(URI.create(FALLBACK_PRODUCTION_SERVER));
			}
		} catch(Exception ex) {
			add(URI.create(PRODUCTION_SERVER));
			add(URI.create(FALLBACK_PRODUCTION_SERVER));
		}
	}};
    
    /**
     * Returns the shared static list itself, so every caller sees the same instance.
     */
    public static List<URI> getDefaultUrls() {
    	return defaultUrlList;
    }
    
    public Api(GalnofenContext galnofenContext) {
        this.galnofenContext = galnofenContext;
    }

    @Override
    public String getName() {
        // Reads apiRequest directly, so setApiRequest or getApiRequest must have run first; it
        // does not create a request the way getApiRequest does.
        return "api:" + apiRequest.getApiPayload().getApiId();
    }
    
    /**
     * A null listener is only logged, and one already in the list is not added again, so each
     * listener is notified at most once per callback.
     */
    public void addListener(ApiListener listener) {
    	if(listener != null) {
    		if(!listeners.contains(listener)) {
    			listeners.add(listener);
    		}
    	} else {
    		log.d("Listeners cannot be null");
    	}
    }
    
    public Api withListeners(ApiListener... listeners) {
        for (ApiListener listener : listeners) {
        	addListener(listener);
        }
        return this;
    }
    
    public void setApiResponse(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    public Api setApiRequest(ApiRequest apiRequest) {
        this.apiRequest = apiRequest;
        return this;
    }

    public Api withTag(String tag, Object o) {
        objectTags.put(tag, o);
        return this;
    }

    /**
     * An absent tag gives null, the same as a tag stored with a null value.
     */
    public Object getTag(String tag) {
        return (objectTags.containsKey(tag)) ? objectTags.get(tag) : null;
    }

    /**
     * When set, the callbacks are posted to this Handler's thread instead of running on the thread
     * that called execute.
     */
    void setHandler(Handler handler) {
        this.handler = handler;
    }

    Handler getHandler() {
        return handler;
    }

    public GalnofenContext getGalnofenContext() {
        return this.galnofenContext;
    }

    public ApiResponse getApiResponse() {
        return apiResponse;
    }

    /**
     * Creates an empty request on first use, so this getter never returns null.
     */
    public ApiRequest getApiRequest() {
        if (apiRequest == null) {
            apiRequest = new ApiRequest();
        }
        return apiRequest;
    }

    public ApiSessionManager getApiSessionManager() {
        return apiSessionManager;
    }

    public void setApiSessionManager(ApiSessionManager apiSessionManager) {
        this.apiSessionManager = apiSessionManager;
    }
    
    public static InputStream decompressStream(InputStream input) throws IOException {
        // Up to two bytes are peeked and those read are pushed back, so the returned stream still
        // starts at the first byte whether or not it is gzip.
        PushbackInputStream pushback = new PushbackInputStream(input, 2);
        byte [] signature = new byte[2];
        int count = pushback.read(signature);
        if (count > 0) {
            pushback.unread(signature, 0, count);
        }

        // Builds a little-endian 16-bit value from the two bytes. A gzip stream starts with 0x1f
        // then 0x8b, giving 0x1f | 0x8b00 = 0x8b1f, which equals GZIP_MAGIC. With fewer than two
        // bytes read, the rest of the array stays zero and the stream is returned as it is.
        int head = (signature[0] & 0xff) | ((signature[1] << 8) & 0xff00);
        return ( head == GZIPInputStream.GZIP_MAGIC) ? new GZIPInputStream(pushback) : pushback;
    }
    
    /**
     * Runs the whole request on the calling thread. Any Throwable, including the ApiExceptions
     * thrown below for a payload error or a bad status, is wrapped in a GalnofenException and sent
     * to fallback, which may call execute again.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void execute() {
        try {
            ApiRequest apirequest = getApiRequest();
            // Must run before the headers, payload and URI are read below, since they are taken
            // from the prepared request.
            apirequest.prepareHttpApiRequest();

            StringBuilder response = new StringBuilder();
            apiResponse = new ApiResponse();

            HashMap<String, String> headers = apirequest.getHeaders();
            String payload = apirequest.getPayload();

            byte[] payloadBuffer;
            // On versions before FROYO, HTTP keep-alive is switched off for the whole process and
            // the charset is passed by name rather than as a Charset object.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				System.setProperty("http.keepAlive", "false");
	            payloadBuffer = payload.getBytes(CHARSET_STRING);
            } else {
	            payloadBuffer = payload.getBytes(CHARSET);
            }

            URI uri = apirequest.getUri();
            URL url = new URL(uri.toString());
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            String responseMessage = null;
            // Stays 0 when the connection fails before a response code is read; 0 then reaches the
            // default branch of the status switch below.
            int statusCode = 0;
            
            log.v("REQUEST: %s %s %s", apirequest.getApiPayload().getApiMethod(), uri, payload);
            
            try {
                con.setRequestMethod("POST");
                con.setConnectTimeout(CONN_TIMEOUT);
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);

                // stream the body with its known length
                con.setFixedLengthStreamingMode(payloadBuffer.length);

                for (Map.Entry<String, String> pair : headers.entrySet()) {
                    con.setRequestProperty(pair.getKey(), pair.getValue());
                }

                // The writer is closed in finally so the body is flushed and the output stream
                // closed before the response is requested.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream()));
                try {
                    writer.write(payload);
                } catch (Exception e) {
                    log.w("Unable to write to http connection", e);
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                }

                // Called after the body has been written; getResponseCode below also needs the
                // request to have been sent.
                con.connect();

                // The code and message are read before the body, so they are kept even if reading
                // the stream fails later.
                statusCode = con.getResponseCode();
                responseMessage = con.getResponseMessage();

                // inflate the stream if it is gzip-compressed
                InputStream stream = decompressStream(con.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                } catch (Exception e) {
                    log.w("Unable to read from http connection", e);
                } finally {
                    if (stream != null) {
                        // The stream is closed before the reader that wraps it; the reader's own
                        // close then acts on a stream that is already closed.
                        stream.close();
                    }
                    if (reader != null) {
                        reader.close();
                    }
                }
            } catch (Exception ex) {
                // Connection, write and read errors are only logged here, so processing goes on
                // with whatever body and status were collected.
                log.w("http connection error", ex);
            } finally {
                con.disconnect();
            }

            // readLine drops the line breaks, so a multi-line body reaches processResults as a
            // single joined line.
            apiResponse.setStatusCode(statusCode);
            String responseStr = response.toString();
            
            log.v("RESPONSE: %s %s %s", apirequest.getApiPayload().getApiMethod(), uri, responseStr);
            
            apiResponse.processResults(responseStr);

            // An error inside the parsed payload fails the call even when the HTTP status is a
            // success code.
            if ((apiResponse.getApiPayload() != null) && (apiResponse.getApiPayload().getApiError() != null)) {
                throw ExceptionManager.newException(ApiException.class, "Api Failed. System error.");
            }

            // 200, 201, 202, 301 and 302 count as success. Any other code, including 0 from a
            // failed connection, becomes an ApiException and so goes to fallback.
            switch (apiResponse.getStatusCode()) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_ACCEPTED:
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
                successCallback(apiResponse);
                break;
            default:
                log.d("API ERROR %s \n", responseMessage);
                throw ExceptionManager.newException(ApiException.class, " api error with status code " + responseMessage);
            }

        } catch (Throwable ex) {
            fallback(ExceptionManager.newException(GalnofenException.class, ex));
            log.d(ex);
        }
    }

    /**
     * Gives every registered listener apiSuccess and keeps them registered. An exception from one
     * listener is logged and does not stop the others.
     */
    public void successCallback(final ApiResponse apiResponse) {
		final Api api = this;
    	Runnable callback = new Runnable() {

			@Override
            public void run() {
			    for(final ApiListener listener: listeners){
			        try {
			            listener.apiSuccess(api);
			        } catch (Exception e){
			            log.d(e);
			        }
                }
            }
    	};

    	if (handler != null) {
    		handler.post(callback);
    	} else {
    		callback.run();
    	}
    }
	
	/**
	 * Retries by calling execute again on the same instance while the URI selector reports another
	 * entry, and reports failure once there is no selector or it has no entries left. The retry
	 * runs on the current thread inside the previous execute's catch block.
	 */
	public void fallback(GalnofenException e) {
	    if(apiRequest.getUriSelector() == null || !apiRequest.getUriSelector().hasNext()) {
	    	// no more urls to try
	    	failCallback(e);
	    } else {
	    	// retry with the next url
	    	execute();
	    }
	}
    
    public void failCallback(GalnofenException ex) {
    	// Drops the oldest entry when the history is full. With a cap of 3, a fourth failure
    	// removes the first, so the list holds failures 2, 3 and 4.
    	if(exceptions.size() >= MAX_ERROR_HISTORY_SIZE) {
    		exceptions.remove(0);
    	}
    	
    	exceptions.add(ex);
    	
		final Api api = this;
    	Runnable callback = new Runnable() {
			@Override
            public void run() {
                // The iterator removes each listener before calling it, so each listener hears of
                // a failure only once and the list is empty afterwards. Every listener gets the
                // same exceptions list, with the current failure last.
                Iterator<ApiListener> it = listeners.iterator();
                while (it.hasNext()) {
                	ApiListener listener = it.next();
                    it.remove();
                    try {
                        listener.apiFailed(api, exceptions);
                    } catch (Exception e) {
                        log.d(e);
                    }
                }
            }
    	};
    	
    	if (handler != null) {
    		handler.post(callback);
    	} else {
    		callback.run();
    	}
    }

	/**
	 * Clears the list without calling any listener.
	 */
	public void removeAllListeners() {
	    this.listeners.clear();
	}
    
    @Override
    public String toString() {
        return getApiRequest() != null ? getApiRequest().toString() : "Api Request not Found!";
    }

	/**
	 * Returns the live history list and not a copy, so later failures show up in it.
	 */
	public ArrayList<GalnofenException> getExceptions() {
	    return exceptions;
    }
}
