package game.elements;

import media.DownloadManager;

/**
 * Plays the files of its playlist in turn.
 */
public class VideoPlaylist extends VideoElement {
    private String[] playlist = {};
    private int index = 0;

    public VideoPlaylist() {
        setName("video-playlist");
        setOnCompletionListener(mediaPlayer -> next());
    }

    public void setPlaylist(String[] playlist) {
        this.playlist = playlist;
        index = 0;
        // Needs at least one file; an empty playlist throws here.
        open(playlist[0]);
    }

    /** The files are read from the external files folder; nothing here downloads them. */
    public void setDownloadType(DownloadManager.DownloadType downloadType) {
    }

    private void next() {
        // Wraps to the first file after the last, so the list loops.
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
