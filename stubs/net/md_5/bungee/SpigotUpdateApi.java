/*
 * Stand-in for the Spigot update API (https://api.spigotmc.org/legacy/update.php?resource=N), which
 * can't be reached here. It becomes this JVM's https proxy on a loopback port: it answers CONNECT
 * with 200, then speaks TLS on that socket with a certificate for api.spigotmc.org that it makes and
 * that this JVM trusts, and answers the version it holds for resource N. Nothing leaves the machine.
 */
package net.md_5.bungee;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class SpigotUpdateApi extends Thread {

    /** The latest version of each resource. */
    public final Map<String, String> versions = new ConcurrentHashMap<>();
    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final SSLSocketFactory tls;

    public SpigotUpdateApi() throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("api.spigotmc.org").build();
        tls = new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        System.setProperty("https.proxyHost", server.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        while (true) {
            try (Socket socket = server.accept()) {
                requestLine(socket.getInputStream());
                socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket secure = (SSLSocket) tls.createSocket(socket, null, socket.getPort(), true);
                secure.setUseClientMode(false);
                String target = requestLine(secure.getInputStream()).split(" ")[1];
                String version = versions.get(target.substring(target.indexOf("resource=") + 9));
                String response = version == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n"
                        : "HTTP/1.1 200 OK\r\nContent-Length: " + version.length() + "\r\n\r\n" + version;
                secure.getOutputStream().write(response.getBytes(StandardCharsets.US_ASCII));
                secure.close();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Reads a request's head and returns its first line. */
    private static String requestLine(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while (head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0) {
            head.append((char) c);
        }
        return head.substring(0, Math.max(head.indexOf("\r\n"), 0));
    }
}
