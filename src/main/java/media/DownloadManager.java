package media;

/**
 * Holds only the download type; nothing is fetched here.
 */
public class DownloadManager {
    /** Which connection may fetch the media. */
    public enum DownloadType { WIFI }
}
