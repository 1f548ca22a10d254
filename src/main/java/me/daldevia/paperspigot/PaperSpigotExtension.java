/*
 * Holds the chosen server version and folder that the plugin's tasks read.
 */
package me.daldevia.paperspigot;

public class PaperSpigotExtension {

    Version version = Version.v1_13_2;
    String server_path = "server";

}
