package com.syririx.chingprof;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the exercises server stand-in as its own process (inside the test JVM Robolectric's
 * Conscrypt breaks the JDK's TLS server).
 */
class ServerStub {
    private static Process process;
    /** The server's output since it started: one "request ..." line per request. */
    static final List<String> log = new CopyOnWriteArrayList<>();

    static synchronized void start() throws IOException {
        if (process != null && process.isAlive())
            return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/server/ExercicesServer.java", "stubs/server/data")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("ExercicesServer ready"))
            System.out.println(line);
        if (line == null)
            throw new IOException("exercises server did not start");
        Thread drain = new Thread(() -> out.lines().forEach(l -> {
            log.add(l);
            System.out.println(l);
        }));
        drain.setDaemon(true);
        drain.start();
        Runtime.getRuntime().addShutdownHook(new Thread(ServerStub::stop));
    }

    static synchronized void stop() {
        if (process != null)
            process.destroy();
        process = null;
    }
}
