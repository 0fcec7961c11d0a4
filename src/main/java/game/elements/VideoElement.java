package game.elements;

import android.media.MediaPlayer;

import app.BaseApplication;
import app.CoreApplication;

import display.gl.GLTexture;

import java.io.File;
import java.util.Locale;

/**
 * Shows a video file through its media player; the stand-in draws it as a plain rectangle while
 * the file is open. Paths are relative to the app's external files folder.
 */
public class VideoElement extends SceneElement {
    private static final int VIDEO_SHADE = 0xff1f5f9f;

    /** The media player of a video element, which knows the file it plays. */
    public static class VideoMediaPlayer extends MediaPlayer {
        private String filePath = null;

        public String getFilePath() {
            return filePath;
        }
    }

    private final VideoMediaPlayer mediaPlayer = new VideoMediaPlayer();
    /**
     * Kept so that each open sets it on the player again.
     */
    private MediaPlayer.OnCompletionListener completionListener = null;
    private boolean error = false;

    public VideoElement() {
        setName("video");
        GLTexture rectangle = new GLTexture();
        rectangle.setColor(VIDEO_SHADE);
        setGlElement(rectangle);
    }

    public VideoElement(String fileName) {
        this();
        setName(fileName);
        open(fileName);
    }

    /** Opens the file; a file that cannot be opened makes the element an error. */
    protected void open(String fileName) {
        error = false;
        // Reset first so that the player takes a new data source after a previous file.
        mediaPlayer.reset();
        // Returning true marks the error as handled, so the completion listener is not called for
        // it.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            error = true;
            return true;
        });
        mediaPlayer.setOnCompletionListener(completionListener);
        File dir = BaseApplication.instance().getExternalFilesDir(null);
        // filePath is set even when opening then fails.
        mediaPlayer.filePath = new File(dir, fileName).getPath();
        try {
            mediaPlayer.setDataSource(mediaPlayer.filePath);
            // prepare blocks until the file is ready to play.
            mediaPlayer.prepare();
        } catch (Exception e) {
            error = true;
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "VideoElement.open(%s) err=%s", fileName, e.getMessage()), true);
        }
    }

    public VideoMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isError() {
        return error;
    }

    public void start() {
        // An element in error is never started.
        if (error)
            return;
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            error = true;
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "VideoElement.start(%s) err=%s", getName(), e.getMessage()), true);
        }
    }

    public void pause() {
        if (isPlaying())
            mediaPlayer.pause();
    }

    public boolean isPlaying() {
        // A player in error is not asked whether it plays.
        return !error && mediaPlayer.isPlaying();
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
        mediaPlayer.setOnCompletionListener(listener);
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // Removal pauses the video rather than releasing the player.
        pause();
    }

    @Override
    public void renderSelf() {
        // A video in error draws nothing.
        if (!error)
            super.renderSelf();
    }
}
