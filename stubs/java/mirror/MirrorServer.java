// Stand-in for the download mirrors (mirror1.example … mirror3.example), which can't be reached
// here: a small HTTP file server on this machine over a folder (stubs/mirror). The JVM reaches it
// as its HTTP proxy (http.proxyHost / http.proxyPort), so the request line carries the whole URL
// and its path names the file. A Range request gets 206 and the rest of the file, any other 200;
// GET and POST are served alike.
package mirror;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class MirrorServer {
    private final HttpServer server;
    private final File root;
    /** How long each answer is held back, in ms. */
    public volatile long delayMs = 0;
    /** How many requests have come in. */
    public volatile int requests = 0;

    public MirrorServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    /** Points this JVM's HTTP connections at the server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        requests++;
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long offset = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) offset = Math.min(Long.parseLong(range.substring(6, range.length() - 1)), file.length());
        RandomAccessFile in = new RandomAccessFile(file, "r");
        byte[] body = new byte[(int) (file.length() - offset)];
        in.seek(offset);
        in.readFully(body);
        in.close();
        exchange.sendResponseHeaders(range != null ? 206 : 200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
