package media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import app.CoreApplication;

import game.elements.VideoElement;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import media.MediaManager.Media;

/**
 * A set of sounds that play independently of other banks' sounds: one media player per sound,
 * loaded from the assets when it is first played.
 */
public class MediaManagerSoundBank {
    private final Context context;
    private final Map<Media, MediaPlayer> players = new EnumMap<>(Media.class);

    MediaManagerSoundBank(Context context) {
        this.context = context;
    }

    private MediaPlayer player(Media media) {
        // Videos play through videoPlay, not a media player.
        if (media == Media.NONE || media.isVideo())
            return null;
        // A failed load stores null, so containsKey keeps it from being retried on every play.
        if (!players.containsKey(media)) {
            MediaPlayer player = new MediaPlayer();
            try (AssetFileDescriptor fd = context.getAssets().openFd(media.getFileName())) {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // A looping sound starts again each time it completes.
                if (media.isLooping())
                    player.setOnCompletionListener(MediaPlayer::start);
                player.prepare();
            } catch (Exception e) {
                CoreApplication.logMsg(String.format(Locale.ENGLISH, "MediaManagerSoundBank.player(%s) err=%s", media, e.getMessage()), true);
                // Released so the failed player's resources are freed; null is stored in its
                // place.
                player.release();
                player = null;
            }
            players.put(media, player);
        }
        return players.get(media);
    }

    public void play(Media media) {
        MediaPlayer player = player(media);
        if (player == null)
            return;
        // One player per sound, so replaying restarts it rather than overlapping.
        if (player.isPlaying())
            player.seekTo(0);
        player.start();
    }

    public boolean isPlaying(Media media) {
        // Reads the map directly, so asking never loads the sound.
        MediaPlayer player = players.get(media);
        return player != null && player.isPlaying();
    }

    public void pause(Media media) {
        if (isPlaying(media))
            players.get(media).pause();
    }

    void pauseAll() {
        // pause only reads the map; null entries from failed loads are skipped by isPlaying.
        for (Media media : players.keySet())
            pause(media);
    }

    /** A video element playing the video medium, or null when it can't play. */
    public VideoElement videoPlay(Media media) {
        if (!media.isVideo())
            return null;
        VideoElement video = new VideoElement(media.getFileName());
        video.start();
        // A video that reports an error is not handed out.
        return video.isError() ? null : video;
    }
}
