/*
 * Stand-in for the two web servers that the speed test reaches. A GET answers a text page of
 * PAGE_CHARS characters sent at CHARS_PER_SECOND (the remote page and the line to it); a POST
 * reads the whole form and answers with how many bytes it got. It listens on 127.0.0.1 only.
 * Run alone: java stubs/speedserver/SpeedServer.java PORT PAGE_CHARS CHARS_PER_SECOND
 */
package speedserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;

public class SpeedServer {

    /**
     * Port 0 takes a free port: getAddress().getPort() of the result tells which.
     */
    public static HttpServer start(int port, final int pageChars, final int charsPerSecond) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            OutputStream out = exchange.getResponseBody();
            if ("POST".equals(exchange.getRequestMethod())) {
                byte[] answer = (exchange.getRequestBody().readAllBytes().length + "\n").getBytes(StandardCharsets.US_ASCII);
                exchange.sendResponseHeaders(200, answer.length);
                out.write(answer);
            } else {
                exchange.sendResponseHeaders(200, pageChars);
                byte[] chunk = new byte[Math.max(1, charsPerSecond / 20)];
                Arrays.fill(chunk, (byte) 'a');
                long begin = System.nanoTime();
                try {
                    for (int sent = 0; sent < pageChars; ) {
                        int n = Math.min(chunk.length, pageChars - sent);
                        sent += n;
                        // Each chunk goes out when the line at the given rate would have carried it.
                        long due = begin + sent * 1_000_000_000L / charsPerSecond;
                        Thread.sleep(Math.max(0, (due - System.nanoTime()) / 1_000_000));
                        out.write(chunk, 0, n);
                        out.flush();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
