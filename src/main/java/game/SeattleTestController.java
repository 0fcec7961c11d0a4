/*
 * Builds a demo scene of randomly orbiting creatures, an optional video playlist and a spinning
 * textured sprite, then drives that playlist from play, pause, seek and game lifecycle calls.
 * createTestElements adds every element to SeattleGame's rendering list, and it creates the
 * VideoPlaylist held in videoPlaylist only when the game state reports running. The testVideo
 * methods and the lifecycle hooks share playlistPlaying and resumePlaylist. testVideoStart and
 * testVideoPause dereference videoPlaylist unconditionally, so they expect createTestElements to
 * have built it while the game was running. Starting playback lowers music volume to 0.1, and
 * pausing restores it to 1.0.
 */
package game;

import android.graphics.PointF;

import app.CoreApplication;

import game.elements.Creature;
import game.elements.MultitexElement;
import game.elements.SceneElement;
import game.elements.VideoPlaylist;

import media.DownloadManager;

public class SeattleTestController {
    /**
     * Reset to null on each createTestElements call and assigned only inside its running-game
     * branch.
     */
    private VideoPlaylist videoPlaylist = null;
    /**
     * True between a testVideoStart that starts playback and the next testVideoPause; both methods
     * use it to act only on a real state change.
     */
    private boolean playlistPlaying = false;
    /**
     * Set by pauseGame only when playback was active, so resumeGame restarts just what the pause
     * stopped; cleared on resume and on game over.
     */
    private boolean resumePlaylist = false;


    SeattleTestController() {

    }

    public void createTestElements() {
        // Dropping the earlier reference means that a call made while the game is not running
        // leaves no playlist for the video controls.
        videoPlaylist = null;



        Creature supermuf = SeattleSpriteFactory.createCreature(MultitexElement.Type.SUPERMUF);
        supermuf.setPosition(new PointF(600, 466));
        // Orbit speed falls in [0.03, 0.04); the ship below uses [0.01, 0.02), so it orbits more
        // slowly.
        float moveVel = CoreApplication.rand.nextFloat() * 0.01f + 0.03f;
        float moveAngle = CoreApplication.rand.nextFloat() * 2 * (float) Math.PI;
        // Both center coordinates fall in (273, 333], because 20*3 scales the random offset to [0,
        // 60).
        supermuf.setCenterRotation(
                333 - CoreApplication.rand.nextFloat()*20*3,
                333 - CoreApplication.rand.nextFloat()*20*3, moveAngle, moveVel);
        SeattleGame.game().addRenderingElement(supermuf);

        Creature helicopter = SeattleSpriteFactory.createCreature(MultitexElement.Type.HELICOPTER);
        helicopter.setPosition(new PointF(666, 333));
        moveVel = CoreApplication.rand.nextFloat() * 0.01f + 0.03f;
        moveAngle = CoreApplication.rand.nextFloat() * 2 * (float) Math.PI;
        helicopter.setCenterRotation(
                333 - CoreApplication.rand.nextFloat()*20*3,
                333 - CoreApplication.rand.nextFloat()*20*3, moveAngle, moveVel);
        SeattleGame.game().addRenderingElement(helicopter);

        Creature ship = SeattleSpriteFactory.createCreature(MultitexElement.Type.SHIP);
        ship.setPosition(new PointF(333, 333));
        moveVel = CoreApplication.rand.nextFloat() * 0.01f + 0.01f;
        moveAngle = CoreApplication.rand.nextFloat() * 2 * (float) Math.PI;
        ship.setCenterRotation(
                333 - CoreApplication.rand.nextFloat()*20*3,
                333 - CoreApplication.rand.nextFloat()*20*3, moveAngle, moveVel);
        SeattleGame.game().addRenderingElement(ship);

       
        // Ten sea creatures. Indexes 0..4 pick the five kinds in turn, so each appears at least
        // once. Later indexes draw 0..6, where 4, 5 and 6 all map to MEDUZA, which gives it a 3 in
        // 7 chance.
        for (int i = 0; i < 10; i++) {
            MultitexElement.Type typ = MultitexElement.Type.NOTHING;
            switch(i < 5 ? i : CoreApplication.rand.nextInt(7)) {
                case 0:
                    typ = MultitexElement.Type.FISH;
                    break;
                case 1:
                    typ = MultitexElement.Type.FISH_BLUE_YELLOW;
                    break;
                case 2:
                    typ = MultitexElement.Type.SHARK_BLUE;
                    break;
                case 3:
                    typ = MultitexElement.Type.SHARK_GRAY;
                    break;
                case 4:
                case 5:
                case 6:
                    typ = MultitexElement.Type.MEDUZA;
                    break;
            }

            final Creature creature = SeattleSpriteFactory.createCreature(typ);
            // Gives x in 400..599 and y in 333..465, from the exclusive upper bounds of nextInt.
            creature.setPosition(new PointF(CoreApplication.rand.nextInt(200) + 400, CoreApplication.rand.nextInt(133) + 333));
            SeattleGame.game().addRenderingElement(creature);

            // Rotation
            moveVel = CoreApplication.rand.nextFloat() * 0.13f + 0.13f;
            // nextInt(2)*2 - 1 yields -1 or +1, which gives the [0.13, 0.26) orbit speed a random
            // direction.
            moveVel *= (CoreApplication.rand.nextInt(2)*2 - 1);
            moveAngle = CoreApplication.rand.nextFloat() * 2 * (float) Math.PI;
            // The center coordinates here fall in (173, 233].
            creature.setCenterRotation(233 - CoreApplication.rand.nextFloat()*20*3,
                    233 - CoreApplication.rand.nextFloat()*20*3, moveAngle, moveVel);
            // Even and odd indexes get different spin ranges: below about 55.9 (17*23/7) for even
            // and below about 41.3 (17*17/7) for odd, each with a random sign.
            if (i % 2 == 0) {
                creature.setRotation(0f, CoreApplication.rand.nextFloat() * 17 * 23 / 7 *
                        (CoreApplication.rand.nextInt(2)*2 - 1), 0);
            }
            if (i % 2 == 1) {
                creature.setRotation(0f,
                        CoreApplication.rand.nextFloat() * 17 * 17 / 7 *
                                (CoreApplication.rand.nextInt(2)*2 - 1), 0);
            }

            // The arguments are drawn from [7, 10), [0, 3), two angles in [0, 2π), then [2.3, 2.5)
            // and [2.3, 4.0).
            creature.initFlutterEffect(CoreApplication.rand.nextFloat()*3 + 7,
                    CoreApplication.rand.nextFloat()*3,
                    CoreApplication.rand.nextFloat() * 2 * (float) Math.PI,
                    CoreApplication.rand.nextFloat() * 2 * (float) Math.PI,
                    CoreApplication.rand.nextFloat()*0.2f + 2.3f,
                    CoreApplication.rand.nextFloat()*1.7f + 2.3f);
        }

        // Thirteen insects. Indexes 0..3 alternate KOMAR and MOUCHA, so there are at least two of
        // each; the remaining nine are chosen by coin flip.
        for (int i = 0; i < 13; i++) {
            MultitexElement.Type typ = MultitexElement.Type.NOTHING;
            switch(i < 4 ? i % 2 : CoreApplication.rand.nextInt(2)) {
                case 0:
                    typ = MultitexElement.Type.KOMAR;
                    break;
                case 1:
                    typ = MultitexElement.Type.MOUCHA;
                    break;
            }

            Creature creature = SeattleSpriteFactory.createCreature(typ);
            SeattleGame.game().addRenderingElement(creature);
            // Gives x in 600..799, to the right of the sea creatures' 400..599 band.
            creature.setPosition(new PointF(CoreApplication.rand.nextInt(200) + 600, CoreApplication.rand.nextInt(133) + 333));

            // Rotation
            moveVel = CoreApplication.rand.nextFloat() * 0.23f + 0.17f;
            // The orbit speed in [0.17, 0.40) gets a random sign, which makes insects faster than
            // the sea creatures.
            moveVel *= (CoreApplication.rand.nextInt(2)*2 - 1);
            moveAngle = CoreApplication.rand.nextFloat() * 2 * (float) Math.PI;
            creature.setCenterRotation(233 - CoreApplication.rand.nextFloat()*20*3,
                    233 - CoreApplication.rand.nextFloat()*20*3, moveAngle, moveVel);

            // Spin magnitude is below 200 with a random sign, far faster than the sea creatures'
            // spin.
            creature.setRotation(0f, CoreApplication.rand.nextFloat() * 200 *
                    (CoreApplication.rand.nextInt(2)*2 - 1), 0);

            creature.initFlutterEffect(CoreApplication.rand.nextFloat()*3 + 7,
                    CoreApplication.rand.nextFloat()*3,
                    CoreApplication.rand.nextFloat() * 2 * (float) Math.PI,
                    CoreApplication.rand.nextFloat() * 2 * (float) Math.PI,
                    CoreApplication.rand.nextFloat()*0.2f + 2.3f,
                    CoreApplication.rand.nextFloat()*1.7f + 2.3f);
        }


        // Without this branch, videoPlaylist stays null from the reset above.
        if (SeattleGame.state().isGameRunning()) {

            String[] videoPlaylistItems = {
                    "data/Alex Murphy funeral - shots fired over coffin - IRA funeral -.mkv",
                    "data/The Perfect Workout ♥ Full Body Blast & Tone.mkv",
                    "data/Renato Allenspach - Roman im Schuss.mkv",
                    "data/Renato Allenspach - flott aufgespielt .Alpen-Welle Video.mp4"
            };

            String[] videoPlaylistItems2 = {
                    "data/Angkor Wat Cambodia from the sky 2018.mp4",
                    "data/Iceland, Eyjafjallajökull - May 1st and 2nd, 2010.mp4",
                    "data/Musk ox attacks camera man.mp4",
                    "data/Hardangervidda 2009 - Lars Vikholm.mp4",
                    "data/Mountain goat with gopro climbing cliffs.mp4",
                    "data/The Perfect Workout ♥ Full Body Blast & Tone.mkv",
                    "data/Alex Murphy funeral - shots fired over coffin - IRA funeral -.mkv"
            };

            String[] videoPlaylistItems3 = {
                    "data/Neon Solar Spots.mp4",
                    "data/Neon Moon Phases.mp4"
            };

            videoPlaylist = new VideoPlaylist();
            // Only the second list is loaded; downloads use the WIFI type, and the player volume
            // is 0.4 on both channels.
            videoPlaylist.setPlaylist(videoPlaylistItems2);
            videoPlaylist.setDownloadType(DownloadManager.DownloadType.WIFI);
            videoPlaylist.getMediaPlayer().setVolume(0.4f, 0.4f);
            // Placed at x 500, vertically centered, and drawn at 640 by 640.
            videoPlaylist.getPosition().set(500, GameHelper.GAME_HEIGHT / 2);
            videoPlaylist.getSize().set(640, 640);

            // Rotation
            moveVel = CoreApplication.rand.nextFloat() * 0.17f + 0.17f;
            moveAngle = CoreApplication.rand.nextFloat() * 2 * (float) Math.PI;
            // One random sign drives both the orbit and the spin. The spin is negated, so the two
            // signs are always opposite. The spin magnitude is rand*7*17/7 + 23, which lies in
            // [23, 40).
            float direct = CoreApplication.rand.nextInt(2)*2 - 1;
            videoPlaylist.setCenterRotation(333 - CoreApplication.rand.nextFloat()*10*3,
                    333 - CoreApplication.rand.nextFloat()*10*3, moveAngle, moveVel * direct);
            videoPlaylist.setRotation(moveAngle,  -(CoreApplication.rand.nextFloat() * 7 * 17/7 + 23) * direct, 0);

            // Starts with the same tint that testVideoPause applies when it is called while not
            // playing.
            videoPlaylist.setColor(0xff80c0ff);
            videoPlaylist.setAlpha(1);
            SeattleGame.game().addRenderingElement(videoPlaylist);

            // Music stays at full volume until testVideoStart lowers it.
            BaseGame.mediaManager().setMusicVolume(1.0f);
        }

        SceneElement dolar = new SceneElement();
        dolar.setGlElement(BaseGame.helper().tex_dolar);
        dolar.getPosition().set(300, 200);
        dolar.getSize().set(200, 200);
        // moveAngle and moveVel hold the values last assigned above: from the playlist block when
        // the game is running, where the speed is always positive, or otherwise from the last
        // insect, where the speed has a random sign.
        dolar.setCenterRotation(233 - CoreApplication.rand.nextFloat()*20*3,
                233 - CoreApplication.rand.nextFloat()*20*3, moveAngle, moveVel);
        // Spin magnitude is rand*17*17/7 + 17, about [17, 58.3), with a random sign.
        dolar.setRotation(0,  (CoreApplication.rand.nextFloat() * 17 * 17/7 + 17)
                * (CoreApplication.rand.nextInt(2)*2 - 1), 0);

        dolar.setColor(0xff0080ff);
        dolar.setAlpha(1);
        SeattleGame.game().addRenderingElement(dolar);
    }


    /**
     * When already playing, only the look changes, to white at 0.8 alpha; playback and volume are
     * left alone.
     */
    public void testVideoStart() {
        if (playlistPlaying) {
            videoPlaylist.setColor(0xffffffff);
            videoPlaylist.setAlpha(0.8f);
            return;
        }

        playlistPlaying = true;
        videoPlaylist.start();
        // Music drops to 0.1 under the video; testVideoPause restores 1.0.
        BaseGame.mediaManager().setMusicVolume(0.1f);
    }

    public void testVideoPause() {
        // When already paused, only the look changes, to the initial tint at 0.5 alpha.
        if (!playlistPlaying) {
            videoPlaylist.setColor(0xff80c0ff);
            videoPlaylist.setAlpha(0.5f);
            return;
        }
        playlistPlaying = false;
        videoPlaylist.pause();
        BaseGame.mediaManager().setMusicVolume(1.0f);
    }

    public void testVideoFF() {
        if (playlistPlaying) {
            int duration = videoPlaylist.getMediaPlayer().getDuration();
            // The step is one minute for media longer than five minutes and ten seconds otherwise.
            // For example, a 3-minute duration (180000 ms) passes the 2-minute test but fails the
            // 5-minute one, so the seek is 10000 ms. Seeking happens only while playing.
            videoPlaylist.fastForward((duration > 2*60*1000 && duration > 5*60*1000 ? 60*1000 : 10*1000));
        }
    }

    public void testVideoRW() {
        if (playlistPlaying) {
            int duration = videoPlaylist.getMediaPlayer().getDuration();
            // Uses the same step rule as testVideoFF, but rewinds.
            videoPlaylist.fastRewind((duration > 2*60*1000 && duration > 5*60*1000 ? 60*1000 : 10*1000));
        }
    }

    void pauseGame() {
        // Pausing an idle playlist does nothing here, so resumePlaylist stays false and resumeGame
        // will not start a video that was never playing.
        if (playlistPlaying) {
            testVideoPause();
            resumePlaylist = true;
        }
    }

    /**
     * Restarts playback only if pauseGame stopped it, then clears the flag so that a second resume
     * does nothing.
     */
    void resumeGame() {
        if (resumePlaylist) {
            testVideoStart();
            resumePlaylist = false;
        }
    }
    /**
     * Stops playback and clears resumePlaylist, so a later resumeGame does not restart it.
     */
    void gameOver() {
        if (playlistPlaying) {
            testVideoPause();
        }
        resumePlaylist = false;
    }


}
