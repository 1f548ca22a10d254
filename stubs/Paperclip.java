// Stand-in for Paper's server jar: no server, only what the plugin's tasks touch.
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Paperclip {

    public static void main(String[] args) throws Exception {
        if (!Boolean.getBoolean("com.mojang.eula.agree")) {
            System.out.println("You need to agree to the EULA in order to run the server.");
            System.exit(1);
        }
        // Unlike the real Paperclip, this launches no server and only echoes and writes files.
        String line = "Stand-in server in " + new File("").getAbsolutePath() + ": " + String.join(" ", args);
        System.out.println(line);
        new File("logs").mkdir();
        Files.write(Paths.get("logs/latest.log"), line.getBytes());
        Files.write(Paths.get("usercache.json"), "[]".getBytes());
    }
}
