/*
 * Plain holder for one saved result, built either with the five-argument constructor in the order
 * type, date, ping, upload, download or empty and then filled through setters; nothing checks or
 * converts the text.
 */
package freewifi.freewifispeedtest.Model;

/**
 * One saved speed test: connection type, date, ping, upload and download, all as text.
 */
public class History {
    private String type;
    private String date;
    /**
     * In the tests ping carries a trailing space, as "10.0 ", so that adding "ms" gives the shown
     * "10.0 ms"; upload and download hold the bare number.
     */
    private String ping;
    private String upload;
    private String download;

    public History() {
    }

    public History(String type, String date, String ping, String upload, String download) {
        this.type = type;
        this.date = date;
        this.ping = ping;
        this.upload = upload;
        this.download = download;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPing() {
        return ping;
    }

    public void setPing(String ping) {
        this.ping = ping;
    }

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }
}
