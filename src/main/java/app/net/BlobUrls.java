package app.net;

public final class BlobUrls {
    /** Where the office images live; a local run points it at another host. */
    public static String RESOURCES_BASE = "https://resources.example/appres/";

    public static final String getResourceUrl(String resourceName) {
        // The name is appended without encoding, and the result always ends with a slash.
        return RESOURCES_BASE + resourceName + "/";
    }
}
