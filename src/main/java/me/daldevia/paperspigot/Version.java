/*
 * Maps each supported game version to its build-server download link, with an overridable host.
 */
package me.daldevia.paperspigot;

public enum Version {

    v1_12_2("https://papermc.io/ci/job/Paper/lastSuccessfulBuild/artifact/paperclip.jar"),
    v1_13_2("https://papermc.io/ci/job/Paper-1.13/lastSuccessfulBuild/artifact/paperclip.jar");

    private final String url;

    Version(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url.replace("https://papermc.io", System.getProperty("paperspigot.host", "https://papermc.io"));
    }
}
