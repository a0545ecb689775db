// Plain stand-in for the vendor's web server that the framework contacts (update check, changes,
// feedback and licence check). It is no rebuild of that server: it listens on this machine only,
// as an HTTP proxy that the program reaches through its own proxy settings; it opens the tunnels
// that HTTPS requests ask for and terminates their TLS with a certificate it makes for the vendor
// hosts, which the program trusts through the JVM's trust-store property. It serves version.txt
// and changes.txt from the files it is given, records the feedback it receives and always refuses
// a licence check.
package vendorsite;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class VendorServer implements AutoCloseable {

    /** The hosts the certificate is made for. */
    private static final String HOSTS = "dns:www.vendor.example,dns:*.vendor.example,dns:www.examplevendor.example";
    private static final String PASSWORD = "changeit";

    private final File files;
    private final File keyStore;
    private final ServerSocket serverSocket;
    private final SSLContext tls;
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<>());

    /**
     * @param files the folder holding version.txt and changes.txt
     * @param certificates the folder for the key store and the trust store (made when missing)
     * @param port the port, 0 for a free one
     */
    public VendorServer(File files, File certificates, int port) throws Exception {
        this.files = files;
        keyStore = makeCertificate(certificates);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore.toPath())) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "vendor server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Makes, once, a key store with a self-signed certificate for the vendor hosts, and a trust
     * store holding that certificate. Returns the key store.
     */
    public static File makeCertificate(File folder) throws IOException, InterruptedException {
        File keys = new File(folder, "vendor-keys.p12");
        File trust = trustStore(folder);
        if (keys.exists() && trust.exists()) {
            return keys;
        }
        folder.mkdirs();
        keys.delete();
        trust.delete();
        File cert = new File(folder, "vendor.cer");
        keytool("-genkeypair", "-alias", "vendor", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=www.vendor.example", "-ext", "SAN=" + HOSTS, "-keystore", keys.getPath(),
                "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "vendor", "-keystore", keys.getPath(), "-storepass", PASSWORD, "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "vendor", "-file", cert.getPath(), "-keystore", trust.getPath(),
                "-storetype", "PKCS12", "-storepass", PASSWORD);
        return keys;
    }

    /** The trust store to give the program as javax.net.ssl.trustStore, with password "changeit". */
    public static File trustStore(File folder) {
        return new File(folder, "vendor-trust.p12");
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool");
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The feedback received, decoded, oldest first. */
    public List<String> getFeedback() {
        return new ArrayList<>(feedback);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread connection = new Thread(() -> serve(socket), "vendor connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            readHeaders(in);
            // The program reaches the vendor over HTTPS only, so every request is a tunnel.
            if (requestLine.startsWith("CONNECT ")) {
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), false);
                secure.setUseClientMode(false);
                try (SSLSocket tunnel = secure) {
                    InputStream tin = tunnel.getInputStream();
                    String inner = readLine(tin);
                    if (inner != null) {
                        answer(inner, readHeaders(tin), tin, tunnel.getOutputStream());
                    }
                }
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    /** Answers one request: "GET /template/version.txt HTTP/1.1". */
    private void answer(String requestLine, Map<String, String> headers, InputStream in, OutputStream out) throws IOException {
        String path = requestLine.split(" ")[1];
        path = path.contains("?") ? path.substring(0, path.indexOf('?')) : path;
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        int read = 0;
        while (read < body.length) {
            int n = in.read(body, read, body.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("version.txt") || name.equals("changes.txt")) {
            File file = new File(files, name);
            if (file.exists()) {
                reply(out, 200, Files.readAllBytes(file.toPath()));
            } else {
                reply(out, 404, new byte[0]);
            }
        } else if (name.equals("feedback.php")) {
            String form = new String(body, StandardCharsets.UTF_8);
            for (String field : form.split("&")) {
                if (field.startsWith("feedback=")) {
                    // The client sends the token as it is, not form-encoded.
                    feedback.add(decodeFeedback(field.substring(9)));
                }
            }
            reply(out, 200, "OK".getBytes(StandardCharsets.UTF_8));
        } else if (name.equals("license.php")) {
            // Every licence check is refused.
            reply(out, 200, "REFUSED".getBytes(StandardCharsets.UTF_8));
        } else {
            reply(out, 404, new byte[0]);
        }
    }

    /**
     * The feedback protocol: one random letter, the Base64 form (with '.' for '=') of the text whose
     * characters 33 to 126 are rotated by 47, one random letter.
     */
    static String decodeFeedback(String token) {
        String base64 = token.substring(1, token.length() - 1).replace('.', '=');
        String rotated = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        StringBuilder text = new StringBuilder(rotated.length());
        for (char c : rotated.toCharArray()) {
            text.append(c > 32 && c < 127 ? (char) (33 + (c - 33 + 47) % 94) : c);
        }
        return text.toString();
    }

    private static void reply(OutputStream out, int status, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: text/plain; charset=UTF-8\r\n"
                + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /**
     * Runs the stand-in until stopped: VendorServer [port [files folder [certificates folder]]].
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File files = new File(args.length > 1 ? args[1] : ".");
        File certificates = new File(args.length > 2 ? args[2] : "vendor-certificates");
        VendorServer server = new VendorServer(files, certificates, port);
        System.out.println("Vendor server stand-in on 127.0.0.1:" + server.getPort() + ", files from " + files.getAbsolutePath());
        System.out.println("Trust store: " + trustStore(certificates).getAbsolutePath() + " (password " + PASSWORD + ")");
        int seen = 0;
        while (true) {
            Thread.sleep(500);
            List<String> received = server.getFeedback();
            for (; seen < received.size(); seen++) {
                System.out.println("Feedback: " + received.get(seen));
            }
        }
    }
}
