// Stand-in for the exercises server (https://exercices.example/), which can't be had here: a small
// HTTPS server, JDK only, answering the app's requests from a data folder, with the error codes of
// DownloadTask. Run: java stubs/server/ExercicesServer.java stubs/server/data [port]
// It serves with the key store exercices.p12 beside the data folder; the app trusts its certificate
// (asset syririx.fr). A hosts file (stubs/hosts, -Djdk.net.hosts.file) points the name at 127.0.0.1.
//
// Data folder: comptes.txt, one account a line "identifiant#numero#motPasse#timezone"; per teacher a
// folder named by the login with compilation-liste.txt, the compilation PDFs, qrcode-1.png to
// qrcode-3.png and qcm/<code>.txt. Publication switches are kept while the server runs.
// Each request is printed as "request <request line>", with " with Authorization" when it has that header.
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ExercicesServer {
    static final Pattern PDF = Pattern.compile("compil-[0-9]+-[0-9]+-[0-9]+-[0-9]+-[0-9]+\\.pdf");
    static final Pattern LISTE_EXO = Pattern.compile("([0-9]+)-([0-9]+)-([0-9]+)-compil-liste-exo\\.txt");
    static final Pattern EXO_PUBLIE = Pattern.compile("([0-9]+)-([0-9]+)-exoPublie\\.txt");

    final Path data;
    final List<String[]> comptes = new ArrayList<>();
    /** Per teacher, each compilation's exercises "num-date-acces|...", as switched so far. */
    final Map<String, Map<String, String>> exos = new HashMap<>();

    ExercicesServer(Path data) throws IOException {
        this.data = data;
        for (String line : Files.readAllLines(data.resolve("comptes.txt"), StandardCharsets.UTF_8)) {
            String[] c = line.split("#");
            if (c.length != 4)
                continue;
            comptes.add(c);
            Map<String, String> compils = new HashMap<>();
            for (String[] f : compilations(c[0]))
                compils.put(f[2], f[6]);
            exos.put(c[0], compils);
        }
    }

    List<String[]> compilations(String login) throws IOException {
        List<String[]> list = new ArrayList<>();
        Path file = data.resolve(login).resolve("compilation-liste.txt");
        if (Files.exists(file)) {
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            for (int i = 3; i < lines.size(); i++)
                list.add(lines.get(i).split(";", -1));
        }
        return list;
    }

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args[0]).toAbsolutePath();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pw = "chingprof".toCharArray();
        try (FileInputStream in = new FileInputStream(data.resolveSibling("exercices.p12").toFile())) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ExercicesServer app = new ExercicesServer(data);
        // A plain HTTP/1.1 loop over TLS: the app asks for "//chingprof-...", a path that the
        // JDK's HTTP server would read as an authority.
        ServerSocket server = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("ExercicesServer ready on port " + port);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> app.handle(socket)).start();
        }
    }

    void handle(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = in.readLine();
            String authorization = "";
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine())
                if (header.toLowerCase().startsWith("authorization:"))
                    authorization = " with Authorization";
            System.out.println("request " + request + authorization);
            OutputStream out = s.getOutputStream();
            String[] parts = request == null ? new String[0] : request.split(" ");
            try {
                if (parts.length != 3)
                    send(out, 501, "text/plain", new byte[0]);
                else
                    answer(out, parts[1].replaceFirst("[?#].*", "").replaceFirst("^/+", ""));
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(out, 500, "text/plain", new byte[0]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized void answer(OutputStream ex, String path) throws IOException {
        String[] compte = null;
        String rest = null;
        for (String[] c : comptes) {
            String prefix = "chingprof-" + c[0] + "-" + c[2] + "-";
            if (path.startsWith(prefix)) {
                compte = c;
                rest = path.substring(prefix.length());
            }
        }
        if (compte == null) {
            send(ex, 502, "text/plain", new byte[0]);
            return;
        }
        String login = compte[0];
        Path dir = data.resolve(login);
        Matcher m;
        if (rest.equals("identification.txt")) {
            text(ex, String.join("#", compte));
        } else if (rest.equals("compilation-liste.txt")) {
            List<String> lines = Files.readAllLines(dir.resolve(rest), StandardCharsets.UTF_8);
            for (int i = 3; i < lines.size(); i++) {
                String[] f = lines.get(i).split(";", -1);
                f[6] = exos.get(login).get(f[2]);
                lines.set(i, String.join(";", f));
            }
            text(ex, String.join("\n", lines));
        } else if (PDF.matcher(rest).matches()) {
            if (Files.exists(dir.resolve(rest)))
                send(ex, 200, "application/pdf", Files.readAllBytes(dir.resolve(rest)));
            else
                send(ex, 521, "text/plain", new byte[0]);
        } else if ((m = LISTE_EXO.matcher(rest)).matches()) {
            String liste = exos.get(login).get(m.group(1));
            if (liste == null)
                send(ex, 530, "text/plain", new byte[0]);
            else
                text(ex, liste);
        } else if ((m = EXO_PUBLIE.matcher(rest)).matches()) {
            String etat = switchExo(login, m.group(1), m.group(2));
            if (etat == null)
                send(ex, 540, "text/plain", new byte[0]);
            else
                text(ex, etat);
        } else if (rest.equals("qrcode.txt")) {
            List<String> lines = new ArrayList<>();
            for (int i = 1; i <= 3; i++)
                lines.add(Base64.getEncoder().encodeToString(Files.readAllBytes(dir.resolve("qrcode-" + i + ".png"))));
            text(ex, String.join("\n", lines));
        } else if (rest.equals("qcm.php")) {
            List<String> qcm = new ArrayList<>();
            Path qcmDir = dir.resolve("qcm");
            if (Files.isDirectory(qcmDir))
                try (var files = Files.list(qcmDir)) {
                    for (Path p : (Iterable<Path>) files.sorted()::iterator)
                        qcm.add(p.getFileName().toString().replaceFirst("\\.txt$", "") + ":"
                                + Files.readString(p, StandardCharsets.UTF_8).trim());
                }
            text(ex, qcm.isEmpty() ? "Erreur: aucun QCM pour " + login : String.join("@", qcm));
        } else {
            send(ex, 501, "text/plain", new byte[0]);
        }
    }

    /** Switches the exercise's publication and returns its new state, or null if unknown. */
    String switchExo(String login, String compil, String exo) {
        String liste = exos.get(login).get(compil);
        if (liste == null)
            return null;
        String[] items = liste.split("\\|");
        for (int i = 0; i < items.length; i++) {
            String[] e = items[i].split("-");
            if (e[0].equals(exo)) {
                e[2] = e[2].equals("1") ? "0" : "1";
                items[i] = String.join("-", e);
                exos.get(login).put(compil, String.join("|", items));
                return e[2];
            }
        }
        return null;
    }

    void text(OutputStream ex, String body) throws IOException {
        send(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    void send(OutputStream ex, int code, String type, byte[] body) throws IOException {
        ex.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        ex.write(body);
        ex.flush();
    }
}
