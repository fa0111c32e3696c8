package app.net;

public final class BlobUrls {
    public static final String getResourceUrl(String resourceName) {
        // The name is appended without encoding, and the result always ends with a slash.
        return "https://resources.example/appres/" + resourceName + "/";
    }
}
