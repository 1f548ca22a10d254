/*
 * Registers three Gradle tasks in the "server" group that fetch, run and tidy a Paper server in a
 * folder under the root project. The folder and download source come from the paperspigot
 * extension, whose fields are read when each task runs, not when the plugin is applied.
 * downloadServer streams the jar into paperclip.jar there, startServer always runs a download
 * first and then launches the jar in a separate JVM, and cleanupServer deletes generated logs and
 * caches.
 */
package me.daldevia.paperspigot;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.process.JavaExecSpec;

public class PaperSpigotPlugin implements Plugin<Project> {

    @Override
    public void apply(Project project) {
        PaperSpigotExtension extension = project.getExtensions().create("paperspigot", PaperSpigotExtension.class);
        // Kept in a variable so startServer can depend on it; with no declared outputs it runs on
        // every start.
        Task download = project.getTasks().create("downloadServer", task -> {
            task.setGroup("server");
            task.doLast(eval -> {
                try {
                    // The host part may be swapped by the paperspigot.host system property, see
                    // Version.getUrl.
                    URL website = new URL(extension.version.getUrl());

                    URLConnection url = website.openConnection();

                    url.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:25.0) Gecko/20100101 Firefox/25.0");

                    InputStream in = url.getInputStream();

                    BufferedInputStream bin = new BufferedInputStream(in);

                    // An existing paperclip.jar is truncated and overwritten; mkdirs creates the
                    // server folder on first use.
                    File fileWrite = new File(new File(project.getRootDir(), extension.server_path), "paperclip.jar");

                    fileWrite.getParentFile().mkdirs();

                    OutputStream out = new FileOutputStream(fileWrite);
                    BufferedOutputStream bout = new BufferedOutputStream(out);

                    // Only the raw streams are closed here, so the explicit flush is what pushes
                    // the last buffered bytes to disk.
                    try (in; out) {
                        int nRead;
                        byte[] buffer = new byte[1024];

                        while ((nRead = bin.read(buffer, 0, buffer.length)) > 0) {
                            bout.write(buffer, 0, nRead);
                        }
                        bout.flush();
                    }
                } catch (Exception e) {
                    // Wraps checked I/O and URL errors so the action can throw them and fail the
                    // task.
                    throw new RuntimeException(e);
                }
            });
        });

        project.getTasks().create("cleanupServer", task -> {
            task.setGroup("server");
            task.doLast(eval -> {
               // Only these four entries go; the jar, worlds and config files stay.
               project.delete(new File(new File(project.getRootDir(), extension.server_path), "crash-reports"));
               project.delete(new File(new File(project.getRootDir(), extension.server_path), "logs"));
               project.delete(new File(new File(project.getRootDir(), extension.server_path), "usercache.json"));
               project.delete(new File(new File(project.getRootDir(), extension.server_path), "version_history.json"));
            });
        });

        project.getTasks().create("startServer", task -> {
            task.setGroup("server");
            task.doLast(eval -> project.javaexec((JavaExecSpec java) -> {
                // Relative paths such as paperclip.jar and worlds resolve inside the server
                // folder.
                java.workingDir(new File(project.getRootDir(), extension.server_path));
                // "-jar" in place of a main class makes the jar below the entry point
                java.setMain("-jar");
                // Passes EULA agreement as a system property to the server JVM.
                java.jvmArgs("-Dcom.mojang.eula.agree=true");
                java.args("paperclip.jar", "-W", "worlds");
            }));
        }).dependsOn(download);


    }
}
