package game.elements;

import media.DownloadManager;

/**
 * Plays the files of its playlist in turn.
 */
public class VideoPlaylist extends VideoElement {
    private String[] playlist = {};
    private int index = 0;
    private DownloadManager.DownloadType downloadType = DownloadManager.DownloadType.WIFI;

    public VideoPlaylist() {
        setName("video-playlist");
        setOnCompletionListener(mediaPlayer -> next());
    }

    public void setPlaylist(String[] playlist) {
        this.playlist = playlist;
        index = 0;
        open(playlist[0]);
    }

    public void setDownloadType(DownloadManager.DownloadType downloadType) {
        this.downloadType = downloadType;
    }

    private void next() {
        index = (index + 1) % playlist.length;
        open(playlist[index]);
        start();
    }

    public void fastForward(int ms) {
        if (!isError())
            getMediaPlayer().seekTo(Math.min(getMediaPlayer().getCurrentPosition() + ms, getMediaPlayer().getDuration()));
    }

    public void fastRewind(int ms) {
        if (!isError())
            getMediaPlayer().seekTo(Math.max(getMediaPlayer().getCurrentPosition() - ms, 0));
    }
}
