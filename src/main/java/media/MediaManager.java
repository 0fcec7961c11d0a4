/*
 * Plays shared sound effects through one sound bank of its own and lends further banks, each
 * playing independently, to callers that need their own. A returned bank is paused and kept for
 * the next request, so banks are reused rather than rebuilt. The Media enum names each sound and
 * video asset and whether it loops, and the music volume is only stored here for others to read.
 */
package media;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The game's sounds and videos: its own sound bank for the shared sounds and a pool of sound banks,
 * one for each player.
 */
public class MediaManager {

    /**
     * Sound file names are asset paths; a looping sound is restarted on completion by its sound
     * bank, and NONE has no file, so the bank plays nothing for it.
     */
    public enum Media {
        NONE(null, false),
        FX_SEATTLE_HIT1("sounds/hit1.wav", false),
        FX_SEATTLE_HIT2("sounds/hit2.wav", false),
        FX_SEATTLE_HIT3("sounds/hit3.wav", false),
        FX_SEATTLE_HIT5("sounds/hit5.wav", false),
        FX_DINO("sounds/dino.wav", false),
        FX_SPLT("sounds/splt.wav", false),
        FX_LASER_ALIEN1("sounds/laser_alien1.wav", false),
        FX_LASER_ALIEN2("sounds/laser_alien2.wav", false),
        FX_BUBBLE1("sounds/bubble1.wav", false),
        FX_PLASMA1("sounds/plasma1.wav", false),
        FX_PLASMA2("sounds/plasma2.wav", false),
        FX_LASER_BURST1("sounds/laser_burst1.wav", true),
        FX_LASER_BURST2("sounds/laser_burst2.wav", true),
        FX_LASER_BURST1S("sounds/laser_single1.wav", false),
        FX_LASER_BURST2S("sounds/laser_single2.wav", false),
        FX_PLASMA_BURST1("sounds/plasma_burst1.wav", true),
        FX_PLASMA_BURST2("sounds/plasma_burst2.wav", true),
        FX_PLASMA_BURST1S("sounds/plasma_single1.wav", false),
        FX_PLASMA_BURST2S("sounds/plasma_single2.wav", false),
        FX_EXPLODE_1("sounds/explode1.wav", false),
        FX_EXPLODE_2("sounds/explode2.wav", false),
        FX_EXPLODE_3("sounds/explode3.wav", false),
        FX_EXPLODE_4("sounds/explode4.wav", false),
        FX_EXPLODE_5("sounds/explode5.wav", false),
        FX_DEATH("sounds/death.wav", false),
        FX_MEDIKIT("sounds/medikit.wav", false),
        FX_BONUS1("sounds/bonus1.wav", false),
        FX_BONUS2("sounds/bonus2.wav", false),
        FX_BONUS3("sounds/bonus3.wav", false),
        FX_BONUS4("sounds/bonus4.wav", false),
        FX_BONUS5("sounds/bonus5.wav", false),
        FX_POWERDOWN("sounds/powerdown.wav", false),
        /** Videos are files in the app's external files folder. */
        VID_EXPLODE1("data/explode1.mp4", false);

        private final String fileName;
        private final boolean looping;

        Media(String fileName, boolean looping) {
            this.fileName = fileName;
            this.looping = looping;
        }

        public String getFileName() { return fileName; }

        public boolean isLooping() { return looping; }

        /**
         * A medium counts as a video only by its constant's name prefix, so a new video constant
         * must start with VID_ or it is handled as a sound.
         */
        public boolean isVideo() { return name().startsWith("VID_"); }
    }

    private final Context context;
    private final MediaManagerSoundBank sounds;
    /**
     * Returned banks, reused last in first out, since push and poll both work at the deque's
     * front.
     */
    private final Deque<MediaManagerSoundBank> freeBanks = new ArrayDeque<>();
    private float musicVolume = 1f;

    public MediaManager(Context context) {
        this.context = context;
        sounds = new MediaManagerSoundBank(context);
    }

    public void play(Media media) {
        sounds.play(media);
    }

    public boolean isPlaying(Media media) {
        return sounds.isPlaying(media);
    }

    /** Kill sound of the bigger creatures. */
    public void playDino() {
        play(Media.FX_DINO);
    }

    /** Kill sound of every creature. */
    public void playSplt() {
        play(Media.FX_SPLT);
    }

    /** The volume of the background videos' music. */
    public void setMusicVolume(float volume) {
        musicVolume = volume;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public MediaManagerSoundBank getSoundBank() {
        // Takes the most recently returned bank, or creates one when none waits; poll on an empty
        // deque gives null rather than throwing.
        MediaManagerSoundBank bank = freeBanks.poll();
        return bank != null ? bank : new MediaManagerSoundBank(context);
    }

    public void returnSoundBank(MediaManagerSoundBank bank) {
        // Pausing first hands the next borrower a silent bank whose players stay loaded.
        bank.pauseAll();
        freeBanks.push(bank);
    }
}
