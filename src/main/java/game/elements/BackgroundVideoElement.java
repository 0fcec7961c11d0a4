package game.elements;

import game.BaseGame;
import game.GameHelper;

/**
 * A video over the whole field. Its after-end action runs once each time it has ended: its leave
 * fade is over or the video completed.
 */
public class BackgroundVideoElement extends VideoElement {
    private Runnable afterEnd = null;
    private boolean ended = false;

    public BackgroundVideoElement(String fileName) {
        super(fileName);
        // Centred on a field 1000 wide and GAME_HEIGHT tall, so it covers the whole field.
        getPosition().set(1000 / 2f, GameHelper.GAME_HEIGHT / 2);
        getSize().set(1000, GameHelper.GAME_HEIGHT);
        setOnCompletionListener(mediaPlayer -> end());
    }

    public void setAfterEnd(Runnable afterEnd) {
        this.afterEnd = afterEnd;
    }

    private void end() {
        // The guard keeps completion followed by removal from running the action twice; start
        // clears it.
        if (ended)
            return;
        ended = true;
        if (afterEnd != null)
            afterEnd.run();
    }

    @Override
    public void start() {
        ended = false;
        float volume = BaseGame.mediaManager().getMusicVolume();
        // A player that failed to open is left untouched.
        if (!isError())
            getMediaPlayer().setVolume(volume, volume);
        super.start();
    }

    @Override
    public void onRemove() {
        super.onRemove();
        end();
    }
}
