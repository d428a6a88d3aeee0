package freewifi.freewifispeedtest;

/**
 * Compile-time constant: classes that read it inline the value, so changing it needs them rebuilt.
 */
public class config {

    public static final String urlshare = "";
}
