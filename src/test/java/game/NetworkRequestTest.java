/*
 * Drives NetworkRequest's HTTP and SMS paths from the test thread and checks what each one reports
 * to an SmsCallback. A success reports status 1 with the body. An HTTP error or a short body
 * reports 0, a refused connection -1, and a cancel 2. A local HttpServer with one handler answers
 * every path, and it stores the latest request in static volatile fields that a test reads once
 * its callback has arrived. Only the most recent request is kept there. The /slow path works with
 * cancelGivesStatus2 through two latches, so the cancel lands while the server is still holding
 * the request.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.Connector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * NetworkRequest and SmsSender called directly in the test JVM, as a caller uses them: MicroEmulator's
 * Connector needs no emulator context for http:// and sms:// (the latter is the stand-in in stubs/).
 * HTTP goes to a server on 127.0.0.1; /missing answers 404, /slow waits until released.
 */
public class NetworkRequestTest {

    private static HttpServer server;
    private static String base;
    /**
     * Written by the server's pool threads and read by the test thread, hence volatile; it holds
     * only the latest exchange.
     */
    private static volatile HttpExchange seen;
    private static volatile String seenBody;
    /**
     * Counted down by the first /slow request only, since its count is 1.
     */
    private static final CountDownLatch slowEntered = new CountDownLatch(1);
    /**
     * Held shut until stopServer, so a /slow handler waits its full 10 seconds unless the class
     * ends first.
     */
    private static final CountDownLatch slowRelease = new CountDownLatch(1);

    /** Records every onResult call as {requestId, status, data, message}. */
    static class Results implements SmsCallback {
        /**
         * Unbounded, so add in onResult never blocks whichever thread delivers the result.
         */
        final BlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

        public void onResult(int requestId, int status, byte[] data, String message) {
            // The int arguments are boxed to Integer, which makes assertEquals(id, r[0]) compare
            // two Integers.
            queue.add(new Object[] {requestId, status, data, message});
        }

        Object[] next() throws InterruptedException {
            // Returns null after 10 seconds; the assertion turns a lost callback into a failure
            // instead of a hang.
            Object[] r = queue.poll(10, TimeUnit.SECONDS);
            assertNotNull("no result", r);
            return r;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 asks for its default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool keeps a /slow handler blocked on its latch from holding up later requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", (HttpExchange ex) -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            // Both fields are stored before the reply is sent, so a test that has its callback can
            // rely on them.
            seenBody = body.toString("UTF-8");
            seen = ex;
            String path = ex.getRequestURI().getPath();
            if (path.equals("/slow")) {
                slowEntered.countDown();
                try {
                    // After 10 seconds, or when interrupted, the handler answers anyway.
                    slowRelease.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // answer now
                }
            }
            // The body echoes the request method, which is how the tests see which method arrived.
            byte[] reply = ("hello " + ex.getRequestMethod()).getBytes("UTF-8");
            // /missing still sends the same body, but with status 404.
            ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, reply.length);
            OutputStream out = ex.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        // Built from the port actually bound.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        // Releases any handler still held by /slow before the server stops.
        slowRelease.countDown();
        server.stop(0);
    }

    /**
     * The data in r[2] is not checked here; the tests that need it check it themselves.
     */
    private static void assertResult(Object[] r, int id, int status, String message) {
        assertEquals(id, r[0]);
        assertEquals(status, r[1]);
        assertEquals(message, r[3]);
    }

    // ---- HTTP

    @Test
    public void getWithHeaderGivesStatus1AndBody() throws Exception {
        Results cb = new Results();
        NetworkRequest.requestWithHeaders(1, base + "/get", "GET", null, "",
                new String[] {"X-Game"}, new String[] {"wb2"}, Connector.READ_WRITE, true, cb);
        Object[] r = cb.next();
        assertResult(r, 1, 1, "Success");
        assertEquals("hello GET", new String((byte[]) r[2], "UTF-8"));
        assertEquals("GET", seen.getRequestMethod());
        assertEquals("wb2", seen.getRequestHeaders().getFirst("X-Game"));
        // NetworkRequest sets this User-Agent without the caller passing it.
        assertEquals("Profile/MIDP-1.0 Configuration/CLDC-1.0", seen.getRequestHeaders().getFirst("User-Agent"));
        // A GET sends no body.
        assertEquals("", seenBody);
    }

    @Test
    public void postWithHeaderSendsFormBodyAsUtf8() throws Exception {
        Results cb = new Results();
        NetworkRequest.requestWithHeaders(2, base + "/post", "POST", "a=1&b=\u00e9", "",
                new String[] {"X-Game"}, new String[] {"wb2"}, Connector.READ_WRITE, true, cb);
        Object[] r = cb.next();
        assertResult(r, 2, 1, "Success");
        assertEquals("hello POST", new String((byte[]) r[2], "UTF-8"));
        assertEquals("POST", seen.getRequestMethod());
        assertEquals("a=1&b=\u00e9", seenBody);
        assertEquals("wb2", seen.getRequestHeaders().getFirst("X-Game"));
        assertEquals("application/x-www-form-urlencoded;charset=UTF-8",
                seen.getRequestHeaders().getFirst("Content-Type"));
        assertEquals("8", seen.getRequestHeaders().getFirst("Content-Length"));
    }

    @Test
    public void httpErrorGivesStatus0() throws Exception {
        Results cb = new Results();
        NetworkRequest.request(3, base + "/missing", "GET", null, cb);
        // A non-2xx answer gives status 0, with the code appended to the message.
        assertResult(cb.next(), 3, 0, "Http Error=404");
    }

    @Test
    public void unreachableServerGivesStatusMinus1() throws Exception {
        // Binding to port 0 and closing the socket at once leaves a port with nothing listening,
        // so the connection is refused.
        ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = s.getLocalPort();
        s.close();
        Results cb = new Results();
        NetworkRequest.request(4, "http://127.0.0.1:" + port + "/", "GET", null, cb);
        Object[] r = cb.next();
        assertEquals(4, r[0]);
        assertEquals(-1, r[1]);
    }

    @Test
    public void bodyShorterThanItsLengthGivesSizeError() throws Exception {
        // A raw socket lets the reply declare a length that its body does not have.
        ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try (java.net.Socket c = s.accept()) {
                java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(c.getInputStream()));
                // Reads request lines up to the blank line that ends the headers.
                while (!in.readLine().isEmpty()) {
                    // request headers
                }
                // The reply claims 10 bytes, sends 3, and then the socket closes, so the body ends
                // short and the client reports "Size Error".
                c.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 10\r\n\r\nabc".getBytes("UTF-8"));
            } catch (Exception e) {
                // the request reports it
            }
        });
        t.start();
        Results cb = new Results();
        NetworkRequest.request(8, "http://127.0.0.1:" + s.getLocalPort() + "/", "GET", null, cb);
        assertResult(cb.next(), 8, 0, "Size Error");
        s.close();
    }

    @Test
    public void cancelGivesStatus2() throws Exception {
        Results cb = new Results();
        NetworkRequest req = NetworkRequest.request(5, base + "/slow", "GET", null, cb);
        // Waits until the server holds the request, so the cancel comes mid-request.
        assertTrue(slowEntered.await(10, TimeUnit.SECONDS));
        req.cancel();
        // A cancel reports status 2 with an empty message.
        assertResult(cb.next(), 5, 2, "");
    }

    // ---- SMS through the stand-in network in stubs/

    @Test
    public void textSentWithStartAsyncArrivesAtChannel() throws Exception {
        Results inbox = new Results();
        // Messages arriving on port 16001 come to this callback with requestId -2, status 1 and
        // the text as the message.
        assertTrue(NetworkRequest.openMessageChannel("sms://:16001", inbox));
        Results sender = new Results();
        // The port after the colon matches the open channel.
        NetworkRequest.startAsync(6, "+123:16001", "hi there", sender);
        assertResult(sender.next(), 6, SmsSender.RESULT_SUCCESS, "Success");
        assertResult(inbox.next(), -2, 1, "hi there");
    }

    @Test
    public void nullTextGivesResultFailed() throws Exception {
        Results sender = new Results();
        NetworkRequest.startAsync(7, "+123:16001", null, sender);
        assertResult(sender.next(), 7, SmsSender.RESULT_FAILED, "No SMS String");
    }
}
