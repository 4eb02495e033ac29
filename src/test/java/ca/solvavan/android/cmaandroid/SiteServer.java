/*
 * Lets a test hold requests in flight. closeGate puts in a latch with one count that each handler
 * awaits, and the test counts that latch down to release them. close counts the current latch down
 * before stopping, so a handler blocked on it can finish its reply.
 */
package ca.solvavan.android.cmaandroid;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves the content-manager site stand-in, stubs/site, on 127.0.0.1 inside a test. Requests wait
 * while the gate is closed; a missing file answers 404, and replies answers its paths in place of
 * files. requests counts every request, jsonRequests the game list requests.
 */
class SiteServer implements AutoCloseable {
    final AtomicInteger requests = new AtomicInteger();
    final AtomicInteger jsonRequests = new AtomicInteger();
    final Map<String, String> replies = new ConcurrentHashMap<>();
    private final HttpServer mServer;
    /**
     * volatile so the handler thread sees a latch set by the test thread. A latch of count 0 lets
     * requests through at once.
     */
    private volatile CountDownLatch mGate = new CountDownLatch(0);

    SiteServer() throws IOException {
        // Port 0 lets the system choose a free port, which port() reads back. A backlog of 0 takes
        // the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            requests.incrementAndGet();
            if (exchange.getRequestURI().getPath().endsWith("/json")) {
                jsonRequests.incrementAndGet();
            }
            try {
                // The handler awaits whichever latch is current when it gets here. A request
                // already waiting on an older latch is released only when that latch is counted
                // down.
                mGate.await();
            } catch (InterruptedException e) {
                // An interrupted wait keeps the interrupt flag set and still answers the request.
                Thread.currentThread().interrupt();
            }
            // A reply registered for a path takes the place of any file at that path.
            String reply = replies.get(exchange.getRequestURI().getPath());
            File file = new File("stubs/site", exchange.getRequestURI().getPath());
            byte[] body = reply != null ? reply.getBytes(StandardCharsets.UTF_8)
                    : file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 tells HttpServer there is no body. A 404, or an empty file answered
            // with 200, therefore sends headers only.
            exchange.sendResponseHeaders(reply != null || file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    int port() {
        return mServer.getAddress().getPort();
    }

    CountDownLatch closeGate() {
        mGate = new CountDownLatch(1);
        return mGate;
    }

    @Override
    public void close() {
        mGate.countDown();
        mServer.stop(0);
    }
}
