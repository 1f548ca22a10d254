/*
 * Tests a Gradle plugin by running the real `gradle` command in a temporary project whose build
 * script loads build/libs/paperspigot.jar and applies the plugin with a given extension block. A
 * local HTTP server returns a prebuilt jar for requests under /ci/job/Paper/. Its port is passed
 * as the paperspigot.host system property so the plugin downloads from it. Each test checks the
 * exit status, the output or the files left on disk.
 */
package me.daldevia.paperspigot;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

public class PaperSpigotPluginTest {

    static final Path JAR = Paths.get("build/site/ci/job/Paper-1.13/lastSuccessfulBuild/artifact/paperclip.jar");

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    String gradle(String extension, String task, boolean ok) throws Exception {
        // An empty settings.gradle makes the temporary folder the build root.
        dir.newFile("settings.gradle");
        Files.write(dir.newFile("build.gradle").toPath(), ("buildscript { dependencies { classpath files('" + new File("build/libs/paperspigot.jar").getAbsolutePath()
                + "') } }\napply plugin: 'me.daldevia.paperspigot'\npaperspigot { " + extension + " }").getBytes());
        byte[] jar = Files.readAllBytes(JAR);
        // Port 0 takes any free port. Paths outside the context below get a 404 from HttpServer.
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/ci/job/Paper/", exchange -> {
            exchange.sendResponseHeaders(200, jar.length);
            exchange.getResponseBody().write(jar);
            exchange.close();
        });
        server.start();
        try {
            // Merging stderr into stdout lets tests look for exception names.
            Process process = new ProcessBuilder("gradle", task, "-Dpaperspigot.host=http://127.0.0.1:" + server.getAddress().getPort())
                    .directory(dir.getRoot()).redirectErrorStream(true).start();
            // Reading all output before waitFor keeps a full pipe from stalling the process.
            String output = new String(process.getInputStream().readAllBytes());
            // The Gradle log is the failure message, so a wrong exit status shows why.
            assertEquals(output, ok, process.waitFor() == 0);
            return output;
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cleanupServerKeepsOnlyOtherFiles() throws Exception {
        dir.newFolder("server", "logs");
        dir.newFolder("server", "crash-reports");
        for (String name : new String[] {"usercache.json", "version_history.json", "server.properties"}) {
            dir.newFile("server/" + name);
        }
        gradle("", "cleanupServer", true);
        // Logs, crash reports and both JSON caches must go, while server.properties stays.
        assertArrayEquals(new String[] {"server.properties"}, new File(dir.getRoot(), "server").list());
    }

    @Test
    public void startServerDownloadsThenRunsTheJar() throws Exception {
        String output = gradle("version = 'v1_12_2'; server_path = 'srv'", "startServer", true);
        assertArrayEquals(Files.readAllBytes(JAR), Files.readAllBytes(dir.getRoot().toPath().resolve("srv/paperclip.jar")));
        assertTrue(output, output.contains("srv: -W worlds"));
    }

    @Test
    public void downloadServerFailsOnAFailedDownload() throws Exception {
        String output = gradle("", "downloadServer", false);
        assertTrue(output, output.contains("FileNotFoundException"));
        // A failed download must leave no partial jar.
        assertFalse(new File(dir.getRoot(), "server/paperclip.jar").exists());
    }
}
