package freewifi.freewifispeedtest;

/**
 * Compile-time constant: classes that read it inline the value, so changing it needs them rebuilt.
 */
public class config {

    public static final String urlshare = "";

    /**
     * The speed test's addresses, each read once from a system property of the same name.
     */
    public static final String pinghost = System.getProperty("pinghost", "203.0.113.27");
    public static final String urldownload = System.getProperty("urldownload", "http://www.google.com");
    public static final String urlupload = System.getProperty("urlupload", "http://google.app.engine.address.com");
}
