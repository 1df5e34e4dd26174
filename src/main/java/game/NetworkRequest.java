/*
 * Runs HTTP requests on their own threads and reports each outcome through an SmsCallback, and
 * also receives incoming text or binary messages through one shared listener instance. The static
 * request helpers build an instance and start it. run then opens the connection, sets the method,
 * the User-Agent, the Content-Type and the other headers, writes the body for POST, reads the
 * response into responseData and calls onResult with a status. In run, 1 means success, 0 an HTTP
 * or size error, 2 a cancel, 3 a failing callback and -1 any other exception. cancel closes the
 * streams and the connection, and run calls it on every exit.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * Asynchronous HTTP request helper for communicating with the outside world.
 */
public class NetworkRequest extends Thread implements MessageListener {

    /**
     * Listener built by the first openMessageChannel call and reused by every later call.
     */
    private static NetworkRequest instance = null;

    public MessageConnection messageConnection;
    /**
     * Passed back as the first argument of each onResult call made by run, so callers can match
     * results to requests.
     */
    private int requestId;
    /**
     * Passed to Connector.open together with timeouts; the short request helpers use
     * Connector.READ_WRITE.
     */
    private int accessMode;
    /**
     * Last HTTP status read by run; stays 0 until getResponseCode succeeds.
     */
    public int responseCode;

    /**
     * Filled by run; in the unknown-length path it is replaced by a larger copy after each full
     * chunk.
     */
    private byte[] responseData;

    private String url;
    private String method;
    private String charset;
    private String body;
    /**
     * When non-null it is sent unchanged and body is ignored; each request constructor sets
     * exactly one of body and bodyBytes.
     */
    private byte[] bodyBytes;

    /**
     * Parallel to headerValues: index i pairs the two arrays, and only indexes below both lengths
     * are used.
     */
    private String[] headerNames;
    private String[] headerValues;

    private SmsCallback callback;
    private boolean timeouts;
    /**
     * Set by cancel and checked by run between sending and reading, and in its catch to tell a
     * cancel from a real failure.
     */
    private boolean cancelled;
    private DataInputStream input;
    private OutputStream output;
    public HttpConnection httpConnection;

    /**
     * Leaves every other field at its default, so requestId is 0 for this listener instance.
     */
    public NetworkRequest(SmsCallback callback) {
        this.callback = callback;
    }

    /**
     * Constructs a {@link NetworkRequest} object.
     *  @param requestId the internal identification number of the request
     * @param url the target URL
     * @param method the HTTP method
     * @param data request body, may be text, URL or binary data
     * @param charset request body encoding
     * @param headerNames additional headers names (i.e. "Cookie"), can be {@code null}
     * @param headerValues headers values, can be {@code null}
     * @param accessMode connection access mode
     * @param timeouts whether timeouts enabled
     * @param callback result callback
     */
    public NetworkRequest(int requestId, String url, String method, String data, String charset,
                          String[] headerNames, String[] headerValues, int accessMode, boolean timeouts,
                          SmsCallback callback) {
        this.requestId = requestId;
        this.url = url;
        this.method = method;
        this.charset = charset;
        this.callback = callback;
        this.body = data;
        this.bodyBytes = null;
        this.headerNames = headerNames;
        this.headerValues = headerValues;
        this.accessMode = accessMode;
        this.timeouts = timeouts;
        this.responseCode = 0;
        this.cancelled = false;
    }

    /**
     * Constructs a {@link NetworkRequest} object.
     *  @param requestId the internal identification number of the request
     * @param url the target URL
     * @param method the HTTP method
     * @param data request body, may be text, URL or binary data
     * @param charset request body encoding
     * @param headerNames additional headers names (i.e. "Cookie"), can be {@code null}
     * @param headerValues headers values, can be {@code null}
     * @param accessMode connection access mode
     * @param timeouts whether timeouts enabled
     * @param callback result callback
     */
    public NetworkRequest(int requestId, String url, String method, byte[] data, String charset,
                          String[] headerNames, String[] headerValues, int accessMode, boolean timeouts,
                          SmsCallback callback) {
        this.requestId = requestId;
        this.url = url;
        this.method = method;
        this.charset = charset;
        this.callback = callback;
        this.body = null;
        this.bodyBytes = data;
        this.headerNames = headerNames;
        this.headerValues = headerValues;
        this.accessMode = accessMode;
        this.timeouts = timeouts;
        this.responseCode = 0;
        this.cancelled = false;
    }

    /**
     * Closes output, then input, then the connection, ignoring close failures and nulling each
     * reference so a second call does nothing more. run calls this from its finally, so it can run
     * twice. If closing from another thread makes a pending call in run throw, run's catch reports
     * status 2 because cancelled is already true.
     */
    public void cancel() {
        cancelled = true;
        if (output != null) {
            try {
                output.close();
            } catch (Throwable t) {
                //ignore
            }
            output = null;
        }
        if (input != null) {
            try {
                input.close();
            } catch (Throwable t) {
                //ignore
            }
            input = null;
        }
        if (httpConnection != null) {
            try {
                httpConnection.close();
            } catch (Throwable t) {
                //ignore
            }
            httpConnection = null;
        }
    }

    /**
     * Perform the network request and returns the data.
     */
    public void run() {
        // Starts from nulls so that cancel, called from finally, only closes objects this run
        // opened.
        httpConnection = null;
        input = null;
        output = null;

        try {
            httpConnection = (HttpConnection) Connector.open(url, accessMode, timeouts);
            httpConnection.setRequestMethod(method);

            httpConnection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");

            boolean enableCT = false;
            String contentType = "";
            // Looks for the first caller header named exactly "Content-Type" and stops once it is
            // found. The match is case sensitive, so "content-type" is not picked up here and is
            // sent by the later loop as an ordinary header.
            for (int i = 0; headerNames != null && headerValues != null && i < headerNames.length && i < headerValues.length && !enableCT; i++) {
                if ("Content-Type".equals(headerNames[i])) {
                    enableCT = true;
                    contentType = headerValues[i];
                }
            }

            // A POST without a caller Content-Type is sent as a form body.
            if (!enableCT && "POST".equals(method)) {
                contentType = "application/x-www-form-urlencoded";
            }

            // Picks the body bytes. Raw bytes win and add no charset. A non-empty charset encodes
            // body with it and appends ";charset=" to the type. A POST with no charset uses UTF-8.
            // Any other method uses the platform's default encoding. For example, request() with
            // POST and "a=1" passes charset "", so it sends
            // "application/x-www-form-urlencoded;charset=UTF-8". A null body on the charset or
            // POST branch throws, and the outer catch reports -1.
            byte postData[] = null;
            if (bodyBytes != null) {
                postData = bodyBytes;
            } else if (charset != null && !"".equals(charset)) {
                contentType += ";charset=" + charset;
                postData = body.getBytes(charset);
            } else if ("POST".equals(method)) {
                contentType += ";charset=UTF-8";
                postData = encodeUtf8(body);
            } else if (body != null) {
                postData = body.getBytes();
            }

            // Skipped when nothing set a type, for example a GET with no charset and no caller
            // Content-Type.
            if (contentType.length() > 0) {
                httpConnection.setRequestProperty("Content-Type", contentType);
            }

            // Sends the remaining caller headers. Content-Type is skipped because it was already
            // set above, merged with the charset.
            for (int i = 0; headerNames != null && headerValues != null && i < headerNames.length && i < headerValues.length; i++) {
                if (!"Content-Type".equals(headerNames[i])) {
                    httpConnection.setRequestProperty(headerNames[i], headerValues[i]);
                }
            }

            // Only POST writes a body; for other methods postData is built but never sent. The
            // length is the byte count, for example 3 for "a=1". The write happens before
            // getResponseCode, which completes the request.
            if ("POST".equals(method) && postData != null) {
                httpConnection.setRequestProperty("Content-Length",
                        String.valueOf(postData.length));
                output = httpConnection.openOutputStream();
                output.write(postData);
            }

            // A cancel during the send is reported as status 2 with an empty message, and nothing
            // is read.
            if (cancelled) {
                callback.onResult(requestId, 2, null, "");
                return;
            }

            try {
                // A second failure is not caught here and goes to the outer catch as status -1.
                responseCode = httpConnection.getResponseCode();
            } catch (Exception e) {
                // retry once if the first attempt throws
                responseCode = httpConnection.getResponseCode();
            }
            // Codes of 400 and above become status 0 with text such as "Http Error=404". Lower
            // codes, 3xx included, go on to be read as a success.
            if (responseCode >= 400) {
                if (callback != null) {
                    callback.onResult(requestId, 0, null, "Http Error=" + responseCode);
                }
                return;
            }

            if (cancelled) {
                callback.onResult(requestId, 2, null, "");
                return;
            }

            input = httpConnection.openDataInputStream();

            int readlen = -1;

            int offset = 0;

            // getLength gives -1 when the server sends no length. A declared length of 0 also
            // takes the chunked path, which yields an empty array.
            int size = (int) httpConnection.getLength();
            if (size <= 0) {
                // Reads one byte per call into a 1024-byte chunk. Each full chunk is appended on
                // the next pass by copying responseData into a new array of offset + readlen. The
                // loop ends on the first chunk shorter than 1024. For 2500 bytes, two full chunks
                // make offset 2048, and the last 452 are added below for 2500 in total.
                int chunkSize = 1024;
                byte[] chunk = new byte[chunkSize];
                readlen = -1;

                do {
                    // On the first pass there is no chunk to append yet; -1 marks that.
                    if (readlen != -1) {
                        byte[] newResponse = new byte[offset + readlen];
                        for (int i = 0; i < offset; i++) {
                            newResponse[i] = responseData[i];
                        }
                        for (int i = 0; i < readlen; i++) {
                            newResponse[offset + i] = chunk[i];
                        }
                        responseData = newResponse;
                        offset += readlen;
                    }

                    // Counts the bytes of the new chunk from zero; it reaches 1024 only if the
                    // stream still has data.
                    readlen = 0;

                    int len = -1;
                    while (readlen < chunkSize && (len = input.read(chunk, readlen, 1)) != -1) {
                        readlen += len;
                    }

                } while (readlen == chunkSize);

                if (readlen == -1) {
                    if (callback != null) {
                        callback.onResult(requestId, 0, null, "Size Error");
                    }
                    return;
                }

                // Appends the final, possibly empty, partial chunk. When the stream ends exactly
                // on a chunk boundary, readlen is 0 and the copy adds nothing.
                byte[] newResponse = new byte[offset + readlen];
                for (int i = 0; i < offset; i++) {
                    newResponse[i] = responseData[i];
                }
                for (int i = 0; i < readlen; i++) {
                    newResponse[offset + i] = chunk[i];
                }

                responseData = newResponse;
            } else {
                // With a known length the array is allocated once, and each read continues at
                // length - size. For size 100, a first read of 60 leaves size 40 and the next read
                // starts at index 60.
                responseData = new byte[size];
                while (size > 0) {
                    readlen = input.read(responseData, responseData.length - size, size);
                    // A stream that ends before the declared length is a size error.
                    if (readlen == -1) {
                        if (callback != null) {
                            callback.onResult(requestId, 0, null, "Size Error");
                        }
                        return;
                    }
                    size -= readlen;
                }
            }

            // Success is status 1 with the full body. If the callback throws, it is called again
            // with status 3 and the exception text; a throw from that second call falls to the
            // outer catch and yields -1.
            if (callback != null) {
                try {
                    callback.onResult(requestId, 1, responseData, "Success");
                } catch (Exception e) {
                    callback.onResult(requestId, 3, null, e.toString());
                }
            }
        } catch (Exception e) {
            // Any exception not handled above ends here. Status 2 is used when cancel caused it,
            // and otherwise -1 with the exception text.
            if (callback != null) {
                if (!cancelled) {
                    callback.onResult(requestId, -1, null, e.toString());
                } else {
                    callback.onResult(requestId, 2, null, "");
                }
            }
        } finally {
            // Runs on every exit, early returns included, so the streams and the connection are
            // always closed.
            cancel();
        }
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isAvailable() {
        return true;
    }

    /**
     * SmsSender takes the text before the number, the reverse of this method's parameter order.
     */
    public static void startAsync(int messageId, String receiverPhoneNumber, String messageText, SmsCallback smsCallback) {
        new SmsSender(messageId, messageText, receiverPhoneNumber, smsCallback).start();
    }

    /**
     * Uses the defaults: an empty charset, no extra headers, read-write access and timeouts on. A
     * string POST therefore goes out as UTF-8 form data.
     */
    public static NetworkRequest request(int requestId, String url, String method, String data, SmsCallback callback) {
        return requestWithHeaders(requestId, url, method, data, "",
                null, null, Connector.READ_WRITE, true, callback);
    }

    /**
     * The charset passed is unused for sending, since a byte body skips charset encoding; it also
     * adds no charset to the Content-Type.
     */
    public static NetworkRequest requestBytes(int requestId, String url, String method, byte[] data, SmsCallback callback) {
        return requestBytesWithHeaders(requestId, url, method, data, "",
                null, null, Connector.READ_WRITE, true, callback);
    }

    /**
     * Starts the thread before returning, so the returned object can be passed to cancel while the
     * request is running.
     */
    public static NetworkRequest requestWithHeaders(int requestId, String url, String method, String data, String charset,
                                             String[] headerNames, String[] headerValues, int accessMode,
                                             boolean timeouts, SmsCallback callback) {
        NetworkRequest req = new NetworkRequest(requestId, url, method, data, charset, headerNames, headerValues,
                accessMode, timeouts, callback);
        req.start();
        return req;
    }

    /**
     * Same as requestWithHeaders, but the byte body is sent unchanged.
     */
    public static NetworkRequest requestBytesWithHeaders(int requestId, String url, String method, byte[] data, String charset,
                                             String[] headerNames, String[] headerValues, int accessMode,
                                             boolean timeouts, SmsCallback callback) {
        NetworkRequest req = new NetworkRequest(requestId, url, method, data, charset, headerNames, headerValues,
                accessMode, timeouts, callback);
        req.start();
        return req;
    }

    /**
     * Only the first call's callback is kept, since the instance is built once. Each call closes
     * the connection opened before, then opens a new one. Any failure is printed and returns
     * false.
     */
    public static boolean openMessageChannel(String messagePort, SmsCallback smsCallback) {
        if (instance == null) {
            instance = new NetworkRequest(smsCallback);
        }
        try {
            if (instance.messageConnection != null) {
                instance.messageConnection.close();
            }
            instance.messageConnection = (MessageConnection) Connector.open(messagePort);
            // Registers the shared instance, so its notifyIncomingMessage runs for each message
            // arriving on the port.
            instance.messageConnection.setMessageListener(instance);
        } catch (Exception e) {
            System.out.println("MADCommunicator: " + e.toString());
            return false;
        }
        return true;
    }

    /**
     * Receives one message per notification. Text gives id -2 with status 1 and the payload as the
     * message string. Binary gives id -3 with status 1 and the payload as bytes. Other message
     * types are dropped. A throwing callback is reported with requestId, which is 0 here, and
     * status 3. A failed receive gives id -1 and status -1.
     */
    public void notifyIncomingMessage(MessageConnection connection) {
        if (callback == null) {
            return;
        }
        try {
            Message msg = connection.receive();
            try {
                if (msg instanceof TextMessage) {
                    callback.onResult(-2, 1, null, ((TextMessage)msg).getPayloadText());
                } else if (msg instanceof BinaryMessage) {
                    callback.onResult(-3, 1, ((BinaryMessage)msg).getPayloadData(), "");
                }
            } catch (Exception e) {
                callback.onResult(requestId, 3, null, e.toString());
            }
        } catch (Exception e) {
            callback.onResult(-1, -1, null, e.toString());
        }
    }

    /**
     * Standard UTF-8, as the charset label says: "é" is C3 A9.
     */
    private static byte[] encodeUtf8(String stringIn) throws IOException {
        return stringIn.getBytes("UTF-8");
    }
}
