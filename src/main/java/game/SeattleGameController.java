/*
 * Runs the per-frame game logic of one game mode. When the game is not paused, gameStep advances
 * the base controller, then the matrix and video cycle, then shot collisions, then timed
 * bonus-food drops. The matrix cycle has phases: with no matrix, an intro video is picked from the
 * factory's next matrix direction and started, and a random countdown runs. After the countdown
 * the video leaves, a creature matrix is built with difficulty values that grow per matrix, and an
 * underwater video and a tinted rectangle enter. removeCreatureMatrix starts the next cycle. Shots
 * are staged through addShot and removeShot and merged only inside shootingLogic, so the live set
 * is never changed while it is iterated.
 */
package game;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;

import app.BaseApplication;
import app.CoreApplication;

import game.elements.BackgroundRectangle;
import game.elements.BackgroundVideoElement;
import game.elements.BonusFood;
import game.elements.Creature;
import game.elements.EffectMoon;
import game.elements.HexapodCreature;
import game.elements.MultitexCreature;
import game.elements.MultitexElement;
import game.elements.Shot;
import game.elements.VideoElement;
import game.elements.player.Player;
import game.elements.player.SeattlePlayer;
import game.geometry.Calculate;
import game.matrix.CreatureMatrix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import network.ControlHandler;

public class SeattleGameController extends GameController {
    /**
     * Lower bound, in the same units as gameStep's delta, of the countdown before a matrix appears
     * (4 to 6.3 after the random part in matrixLogic); VIDEO_TIME + 1 is also the enter argument
     * for an intro video.
     */
    private final float VIDEO_TIME = 4f;

    /**
     * Tinted full-area rectangle behind the creatures; null after removeSeattleBackground, and
     * rebuilt lazily by addSeattleBackground.
     */
    private BackgroundRectangle backgroundColor = null;
    /**
     * Set for an ALIEN matrix at most once per ten minutes by programCreatureMatrixAndVideo;
     * createMoonEffect passes it to EffectMoon, copies it to lastMoonJupiter and clears it.
     */
    private boolean jupiter = false;
    /**
     * Keeps updateBackgroundColor on the jupiter colour pool after jupiter itself has been
     * cleared, until the next moon effect.
     */
    private boolean lastMoonJupiter = false;

    private SeattleTestController testController = null;

    /**
     * Intro video of the current cycle, either videoBubliny or videoWaves; null makes matrixLogic
     * program a new cycle when no matrix exists. The end callback from createBackgroundVideo
     * resets it to null.
     */
    private VideoElement video = null;
    private VideoElement videoBubliny;
    private VideoElement videoWaves;
    private VideoElement videoUnderwater;

    /**
     * Set by pauseVideos only for a video that was playing, so resumeVideos restarts only those;
     * stop clears both flags.
     */
    private boolean resumeVideoBackground = false;
    private boolean resumeVideoUnderwater = false;

    /**
     * Matrix size, shooter limit, accuracy and speed factor are restored by reset and raised step
     * by step in createMatrix.
     */
    private int matrixSizeX;
    private int matrixSizeY;
    public int maxShootingCreatures;
    public float shootingAccuracy;
    private float speedZoom;
    /**
     * Number of matrices built since the last reset; createMatrix keys every difficulty step on
     * this count.
     */
    private int matricesCreated;

    /**
     * Direction last used by calcPlayerPositions; NONE after reset.
     */
    private Controller.Button currentPlayerOrientation = Controller.Button.NONE;
    /**
     * Reused buffer of slot indices that calcPlayerPositions draws from without repeats, to give
     * each player a distinct position.
     */
    private ArrayList<Integer> tmpRandomOrder = new ArrayList<>();
    /**
     * Fixed playfield, 1000 wide and GAME_HEIGHT high, used for bounding and as the start of each
     * gravity band.
     */
    private RectF gameArea = new RectF(0, 0, 1000, GameHelper.GAME_HEIGHT);
    /**
     * Reused rectangle refilled from gameArea for each player in calcPlayerPositions, then
     * narrowed to a band along the edge the matrix comes from.
     */
    private RectF playerArea = new RectF();

     /**
      * Live shots tested each frame; addShots and removeShots hold changes until shootingLogic
      * applies them, outside the iteration.
      */
     private final Set<Shot> shots = new HashSet<>();
     private final Set<Shot> removeShots = new HashSet<>();
     private final Set<Shot> addShots = new HashSet<>();
    /**
     * Guards shootingLogic so a failing pass is retried only once, not recursively.
     */
    private boolean shootingRetry = false;

    /**
     * Countdown to matrix creation: 0 means no countdown is running, a positive value is the time
     * left.
     */
    private double videoTime = 0;
    private CreatureMatrix creatureMatrix = null;

    /**
     * Makes the once-per-cycle steps in programCreatureMatrixAndVideo run only once; createMatrix
     * clears it.
     */
    private boolean nextMatrixProgrammed = false;
    /**
     * Wall-clock time in milliseconds before which no new jupiter is allowed; 0 means none is
     * scheduled.
     */
    private long jupiterTime = 0;
    private boolean dayNight = false;

    /**
     * Frame counter; every 30th matrixLogic call re-checks the videos with initVideos.
     */
    int iter = 0;

    public final Set<BonusFood> foodElements = new HashSet<>();
    public final ArrayList<BonusFood> eatenFood = new ArrayList<>();
    /**
     * Countdown to the next bonus food; 0 means a new interval is drawn on the next foodLogic
     * call.
     */
    private float specialFoodInterval = 0;


    @Override
    public void init() {
        // The sprite factory is set before the videos are created, and the videos exist before
        // addSceneObjects calls initRendering on them.
        super.init();
        spriteFactory = new SeattleSpriteFactory();
        initVideos();
    }

    @Override
    public void reset() {
        // Takes the players out of the scene and clears the resume flags before the difficulty
        // values are reset.
        stop();

        if (creatureMatrix != null) {
            creatureMatrix = null;
        }

        currentPlayerOrientation = Controller.Button.NONE;
        matrixSizeX = 4;
        matrixSizeY = 3;
        maxShootingCreatures = 3;
        shootingAccuracy = 1;
        // Start speed factor; while a game runs it gains 0.4 per level, so level 2 starts at 1.6 +
        // 0.8 = 2.4.
        speedZoom = 1.6f;
        if (SeattleGame.state().isGameRunning()) {
            speedZoom += 0.4f * BaseGame.GAME_LEVEL;
        }
        matricesCreated = 0;

        // The rectangle is re-added only if one already exists, so a reset before the first matrix
        // adds no tint.
        if (backgroundColor != null)
            addSeattleBackground();

        foodElements.clear();
        eatenFood.clear();

        // The base reset runs last, after this mode's state is already at its start values.
        super.reset();
    }

    @Override
    void resetTextures() {
        super.resetTextures();
        SeattleSpriteFactory.reset();
    }

    @Override
    public void deinitTextures() {
        super.deinitTextures();
        SeattleSpriteFactory.deinit();
    }

    @Override
    void addSceneObjects() {
        CoreApplication.logMsg("SeattleGameController.addSceneObjects()");

        super.addSceneObjects();

        videoBubliny.initRendering();
        videoWaves.initRendering();
        videoUnderwater.initRendering();

        prepareBackground();

        SeattleGame.state().isGameSelection();
    }

    /**
     * Rebuilds each video that is missing or reports an error; init calls it once and matrixLogic
     * calls it every 30 frames, so a broken video is replaced while the game runs.
     */
    private void initVideos() {
        if (videoBubliny == null || videoBubliny.isError()) {
            removeVideo(videoBubliny);
            videoBubliny = createBackgroundVideo("data/Bubliny2.webm");
        }
        if (videoWaves == null || videoWaves.isError()) {
            removeVideo(videoWaves);
            videoWaves = createBackgroundVideo("data/Breaking Waves 960x540 short 7 min.mp4");
        }
        if (videoUnderwater == null || videoUnderwater.isError()) {
            removeVideo(videoUnderwater);
            videoUnderwater = createBackgroundVideo("data/Neon Underwater.mp4");
            // Only the underwater video is tinted white, drawn at half alpha and flipped
            // vertically.
            videoUnderwater.setColor(0xFFFFFFFF);
            videoUnderwater.setAlpha(0.5f);
            videoUnderwater.setFlipY(true);
        }
    }

    /**
     * Acts only on a non-null video in the error state: it logs the source, resets its media
     * player and lets the element leave. Null or healthy videos are left alone.
     */
    private void removeVideo(VideoElement video) {
        if (video != null && video.isError()) {
            String msg = String.format(Locale.ENGLISH, "SeattleGameController.removeVideo(%s) src=%s", video.getName(), video.getMediaPlayer() == null ? "-" :  video.getMediaPlayer().getFilePath());
            CoreApplication.logMsg(msg, true);
            video.getMediaPlayer().reset();
            video.elementLeave(2);
        }
    }

    /**
     * Builds a rectangle that covers the whole 1000 by GAME_HEIGHT area, centred at half of each
     * size.
     */
    void prepareBackground() {
        backgroundColor = new BackgroundRectangle();
        backgroundColor.getGlElement().setScale(1000, GameHelper.GAME_HEIGHT);
        backgroundColor.getSize().set(1000, GameHelper.GAME_HEIGHT);
        backgroundColor.getPosition().set(1000/2, GameHelper.GAME_HEIGHT/2);
    }

    /**
     * Picks a random ARGB tint from one of three pools. With jupiter or lastMoonJupiter set, 4
     * outcomes where the default covers 2 of them. In day mode, 3 equally likely colours.
     * Otherwise 7 outcomes, where cases 2 and 3 share one colour (2/7) and the default takes 3/7.
     */
    void updateBackgroundColor() {
        int color;

        // Refreshed on every call, so the pool follows the factory's current day/night setting.
        dayNight = SeattleSpriteFactory.getDayNight();

        if (jupiter || lastMoonJupiter) {
            switch (CoreApplication.rand.nextInt(4)) {
                case 0:
                    color = 0x600000A0;
                    break;
                case 1:
                    color = 0x6000A000;
                    break;
                default:
                    color = 0x60000000;
                    break;
            }
        } else if (dayNight) {
            switch (CoreApplication.rand.nextInt(3)) {
                case 0:
                    color = 0x60FFFF00;
                    break;
                case 1:
                    color = 0x80808080;
                    break;
                default:
                    color = 0x80007FFF;
                    break;
            }
        } else {
            switch (CoreApplication.rand.nextInt(7)) {
                case 0:
                    color = 0x60600020;
                    break;
                case 1:
                    color = 0x60006040;
                    break;
                case 2:
                case 3:
                    color = 0x600000A0;
                    break;
                default:
                    color = 0x60000000;
                    break;
            }
        }

        // The colour is drawn even with no rectangle; then it is simply dropped.
        if (backgroundColor != null)
            backgroundColor.setColor(color);
    }

    /**
     * Starts the leave only if the rectangle is still in the scene background, but always drops
     * the reference, so the next add builds a fresh rectangle while the old one leaves.
     */
    private void removeSeattleBackground() {
        if (backgroundColor != null && BaseGame.scene().backgroundElements.contains(backgroundColor)) {
            backgroundColor.elementLeave(7);
        }
        backgroundColor = null;
    }

    /**
     * Builds the rectangle if needed, draws a new tint, then runs the enter and adds it as a
     * background element.
     */
    private void addSeattleBackground() {
        if (backgroundColor == null)
            prepareBackground();

        updateBackgroundColor();
        backgroundColor.elementEnter(7);

        addBackgroundElement(backgroundColor);
    }

    @Override
    public void createMoonEffect() {
        // The tint is taken down before the moon effect is created and put back afterwards, so the
        // new rectangle draws its colour from the pool that applies at that moment.
        removeSeattleBackground();

        // Set before super.createMoonEffect so the new effect sees this cycle's jupiter choice.
        EffectMoon.videoJupiter = jupiter;
        super.createMoonEffect();

        addSeattleBackground();

        // jupiter is consumed here; lastMoonJupiter keeps the jupiter colour pool for later colour
        // picks.
        lastMoonJupiter = jupiter;
        jupiter = false;
    }

    /**
     * Wraps a file in a background video element whose end callback removes it from rendering and
     * clears the current intro video, which lets matrixLogic program the next cycle.
     */
    VideoElement createBackgroundVideo(String fileName) {
        BackgroundVideoElement bgElement = new BackgroundVideoElement(fileName);
        Runnable onPlayed = () -> {
            removeRenderingElement(bgElement);
            if (video != null)
                video = null;
        };

        bgElement.setAfterEnd(onPlayed);

        return bgElement;
    }

    /**
     * Pauses only videos that are playing and remembers which ones, so resumeVideos does not start
     * a video that was already stopped.
     */
    void pauseVideos() {
        if (video != null && video.isPlaying()) {
            resumeVideoBackground = true;
            video.pause();
        }
        if (videoUnderwater != null && videoUnderwater.isPlaying()) {
            resumeVideoUnderwater = true;
            videoUnderwater.pause();
        }
        if (testController != null)
            testController.pauseGame();
    }

    void resumeVideos() {
        if (resumeVideoBackground) {
            resumeVideoBackground = false;
            // The intro video restarts whenever its flag is set, and the tint is drawn again.
            video.start();
            updateBackgroundColor();
        }
        if (resumeVideoUnderwater) {
            resumeVideoUnderwater = false;
            // The underwater video restarts only if it is still in the scene background, for
            // example not after removeCreatureMatrix made it leave.
            if (BaseGame.scene().backgroundElements.contains(videoUnderwater))
                videoUnderwater.start();
        }
        if (testController != null)
            testController.resumeGame();
    }


    void gameOver() {
        // The test controller is told before stop removes the players.
        if (testController != null)
            testController.gameOver();
        stop();
    }


    private void stop() {
        // remove players from the scene
        for (ServerPlayerInfo playerInfo : SeattleGame.state().getPlayerList()) {
            SeattleGame.scene().removeElement(playerInfo.getPlayer());
        }

        // Clearing the flags makes a later resumeVideos do nothing for this game.
        resumeVideoBackground = false;
        resumeVideoUnderwater = false;
    }

    @Override
    public void initPlayers() {
        int err = 0;
        try {
            StringBuilder msg = new StringBuilder("SeattleGameController.initPlayers() ");
            final int msgLength = msg.length();
            CoreApplication.logMsg(msg.toString());

            err = 1;
            super.initPlayers();
            SparseArray<PlayerInfo> players = BaseGame.state().getPlayers();
            List<ServerPlayerInfo> playerList = BaseGame.state().getPlayerList();

            err = 2;
            // Holds the players map lock while the list is cleared and refilled, so the map is
            // read consistently.
            synchronized (BaseGame.state().getPlayers()) {
                playerList.clear();

                int playerCount = 0;
                for (int number = 1; number <= 8; number++) {
                    ServerPlayerInfo playerInfo = (ServerPlayerInfo) players.get(number);
                    if (playerInfo == null)
                        continue;

                    // A slot with no remote device counts as connected, as well as one whose
                    // remote reports a connection; other slots are skipped.
                    boolean connected = false;
                    if (playerInfo.getRemote() == null)
                        connected = true;
                    else if (playerInfo.getRemote().isConnected()) {
                        connected = true;
                    }

                    if (!connected)
                        continue;

                    playerCount++;

                    SeattlePlayer player = null;
                    // Local players get no remote and the activity connects to them; a remote
                    // player is built only if its device is still connected.
                    if (playerInfo.isLocal()) {
                        player = new SeattlePlayer(playerInfo, null);
                        SeattleGame.activity().connectToPlayer(playerInfo);
                    }
                    else {
                        RemoteDevice remote = playerInfo.getRemote();

                        if (remote != null && remote.isConnected()) {
                            player = new SeattlePlayer(playerInfo, remote);
                        }
                    }

                    err = 3;

                    if (player == null) {
                        continue;
                    }

                    msg.append(String.format(Locale.ENGLISH, "%s created, %s",
                            player.getName(),
                            playerInfo.isLocal() ? "local" : "remote ("+ playerInfo.getRemote().getInfoString() +")"
                    ));
                    CoreApplication.logMsg(msg.toString());
                    // Cuts msg back to its fixed prefix so each log line holds one player.
                    msg.setLength(msgLength);

                    err = 4;
                    playerInfo.setPlayer(player);

                    player.setSpeed(223f);

                    player.playerColor = playerInfo.getPlayerColor();

                    // Not playing yet, so the next calcPlayerPositions gives this player a start
                    // position and runs its enter.
                    playerInfo.setPlaying(false);
                    err = 5;
                    playerInfo.setState(ControlHandler.PlayerState.PLAYING);

                    BaseGame.state().addPlayerToList(playerInfo);

                    player.initGraphic();
                    addRenderingElement(player);
                }

                msg.append("[").append(Thread.currentThread().getName()).append("] ");
                msg.append("BaseGame.state().getPlayerList().size()=").append(BaseGame.state().getPlayerList().size());

                CoreApplication.logMsg(msg.toString());
                msg.setLength(msgLength);

                err = 6;
                // Spreads the new players before anyone is told the state is PLAYING.
                calcPlayerDefaultPositions();

                err = 7;
                informPlayers(ControlHandler.PlayerState.PLAYING);
            }
        }
        catch (Exception e) {
            String msg = String.format(Locale.ENGLISH, "SeattleGameController.initPlayers() err=%d msg=%s", err, e.getMessage());
            CoreApplication.logMsg(msg, true);
        }
    }


    /**
     * Places players on an ellipse around the centre at equal angles from a random start. With 4
     * players and a start of 30 degrees, the angles are 30, 120, 210 and 300. The first player
     * gets x = 500 + sin 30 × 170 = 585 and y = GAME_HEIGHT/2 + cos 30 × 0.17 × GAME_HEIGHT. With
     * 0 or 1 players, positions are left unchanged.
     */
    public void calcPlayerDefaultPositions() {
        float count = BaseGame.state().getPlayerList().size();
        if (count <= 1)
            return;

        double alpha0 = CoreApplication.rand.nextInt(360);

        int index = 0;
        for (ServerPlayerInfo pi : BaseGame.state().getPlayerList()) {
            // count is a float, so 360/count is not cut down by integer division: 3 players are
            // spaced 120 degrees apart.
            double alpha = (float)(alpha0 + index++ * 360/count) * Math.PI/180;
            double dx = 500 + Math.sin(alpha) * (1000*0.17);
            double dy = GameHelper.GAME_HEIGHT/2.0f + Math.cos(alpha) * (GameHelper.GAME_HEIGHT * 0.17);
            PointF position = new PointF((int)dx, (int)dy);

            Player player = pi.getPlayer();
            if (player != null) {
                player.setPosition(position);
            }
        }
    }


    /**
     * For each player, picks a start slot along the edge the matrix comes from, picks or keeps a
     * MultitexCreature, and narrows the player's and the matrix's gravity area to a band at that
     * edge. The value 44 used with setLength is the length of the fixed prefix, so each log line
     * starts clean. Exceptions are only logged.
     */
    private void calcPlayerPositions(final Controller.Button matrixDirection) {
        StringBuilder msg = null;

        try {
            msg = new StringBuilder("SeattleGameController.calcPlayerPositions() ");
            if (creatureMatrix == null)
                msg.append("matrix == null ");
            CoreApplication.logMsg(msg.append("direction=").append(matrixDirection.toString()).toString());
            msg.setLength(44);

            double heightCentrum = GameHelper.GAME_HEIGHT / 2.0;

            if (BaseGame.state().getPlayerList().isEmpty()) {
                CoreApplication.logMsg(msg.append("[").append(Thread.currentThread().getName()).append("] ").append("BaseGame.state().getPlayerList().isEmpty()").toString());
                return;
            }

            currentPlayerOrientation = matrixDirection;

            int count = BaseGame.state().getPlayerList().size();
            // Draws each slot index once without repeats and divides it by count - 1. With 3
            // players the deltas are 0, 0.5 and 1 in random order; a single player gets 0.5.
            tmpRandomOrder.clear();
            for (int i=0; i<count; i++)
                tmpRandomOrder.add(i);

            for (ServerPlayerInfo pi : BaseGame.state().getPlayerList()) {
                double delta;

                if (count > 1) {
                    int r = CoreApplication.rand.nextInt(tmpRandomOrder.size());
                    delta = tmpRandomOrder.remove(r);
                    delta = delta / (count - 1);
                }
                else
                    delta = 0.5f;

                double startingPosX = 0, startingPosY = 0;
                boolean vertical = true;
                switch (matrixDirection) {
                    // Left and right: x is odstup from that edge (100 for a MOUCHA matrix,
                    // otherwise 67). y is (delta - 0.5) × 0.9 × centre + centre, so from 0.55 to
                    // 1.45 times half the height.
                    case RIGHT:
                    case LEFT:
                        int odstup;
                        if (SeattleSpriteFactory.getMatrixType() == MultitexElement.Type.MOUCHA)
                            odstup = 100;
                        else
                            odstup = 67;

                        if (matrixDirection == Controller.Button.LEFT)
                            startingPosX = odstup;
                        else
                            startingPosX = 1000 - odstup;
                        startingPosY = (delta - 0.5) * 0.9 * heightCentrum + heightCentrum;
                        vertical = false;
                        break;
                    // Up and down: x runs from 275 to 725 as delta goes from 0 to 1. y is odstup
                    // from the top or bottom edge (51 for MOUCHA, otherwise 0). vertical stays
                    // true for these and for any other direction.
                    case UP:
                    case DOWN:
                        if (SeattleSpriteFactory.getMatrixType() == MultitexElement.Type.MOUCHA)
                            odstup = 51;
                        else
                            odstup = 0;

                        startingPosX = (delta - 0.5) * 0.9 * 500 + 500;
                        if (matrixDirection == Controller.Button.UP)
                            startingPosY = odstup;
                        else
                            startingPosY = GameHelper.GAME_HEIGHT - odstup;
                        break;
                }

                SeattlePlayer player = (SeattlePlayer) pi.getPlayer();
                if (player != null) {
                    boolean installSipka = false;
                    PointF newPosition = new PointF();

                    // Only players not yet playing are moved to the start slot, made playing and
                    // entered; players already playing keep their positions.
                    if (!player.getPlayerInfo().isPlaying()) {
                        newPosition.set((float)startingPosX, (float)startingPosY);
                        player.getPlayerInfo().setPlaying(true);
                        player.elementEnter(2);

                        player.setPosition(newPosition);
                        installSipka = true;
                    }

                    // MultitexCreature
                    MultitexElement.Type type = MultitexElement.Type.NOTHING;

                    // select TYPE
                    if (vertical)
                        type = CoreApplication.rand.nextBoolean() ? MultitexElement.Type.MOUCHA : MultitexElement.Type.U_BOAT;
                    else
                        type = MultitexElement.Type.U_BOAT;
                    if (SeattleSpriteFactory.getMatrixType() == MultitexElement.Type.MOUCHA)
                        type = MultitexElement.Type.MOUCHA;
                    if (type == MultitexElement.Type.MOUCHA)
                        type = CoreApplication.rand.nextBoolean() ? MultitexElement.Type.MOUCHA : MultitexElement.Type.KOMAR;

                    MultitexCreature multitexCreature = null;
                    // An existing MultitexCreature is kept if its type matches, and its position
                    // becomes the start point for any replacement.
                    if (player.getCreature() instanceof MultitexCreature) {
                        multitexCreature = (MultitexCreature) player.getCreature();
                        newPosition.set(multitexCreature.getPosition());
                    }

                    if (multitexCreature == null || player.getCreature().getType() != type) {
                        multitexCreature = SeattleSpriteFactory.createMultiCreature(type);
                        installSipka = true;
                        // If the factory builds no creature, the method returns here, so players
                        // later in the list are not updated in this pass.
                        if (multitexCreature == null) {
                            CoreApplication.logMsg(msg.append("calcPlayerPositions(): multitexCreature = null").toString());
                            msg.setLength(44);
                            return;
                        }

                        multitexCreature.setTargetPosition(player.getPosition());
                        multitexCreature.getPosition().set(newPosition);

                        player.setCreature(multitexCreature);
                        if (multitexCreature.getCreatureVisualizer() != null) {
                            multitexCreature.getCreatureVisualizer().updateMarkSize(120);
                        }

                        if (multitexCreature instanceof HexapodCreature)
                            multitexCreature.initialUpdatePosition();
                    }

                    if (installSipka)
                        player.installSipka();

                    // resize Marg Size
                    final float LO_MARGIN = Math.min(1000, GameHelper.GAME_HEIGHT) * 0.000f;
                    final float HI_MARGIN = Math.min(1000, GameHelper.GAME_HEIGHT) * 0.05f;

                    // Starts from the playfield shrunk by half the player's margin on each side;
                    // without a matrix this stays the player's gravity area.
                    playerArea.set(gameArea);
                    playerArea.left += player.getMarginSize().x / 2;
                    playerArea.right -= player.getMarginSize().x / 2;
                    playerArea.top += player.getMarginSize().y / 2;
                    playerArea.bottom -= player.getMarginSize().y / 2;

                    if (creatureMatrix != null) {
                        switch (matrixDirection) {
                            // Collapses the area onto the matrix's edge, leaving a band HI_MARGIN
                            // deep. For UP, bottom becomes top and then moves down by HI_MARGIN.
                            case UP:
                                playerArea.bottom = playerArea.top;
                                playerArea.top += LO_MARGIN;
                                playerArea.bottom += HI_MARGIN;
                                break;
                            case DOWN:
                                playerArea.top = playerArea.bottom;
                                playerArea.top += -HI_MARGIN;
                                playerArea.bottom += -LO_MARGIN;
                                break;
                            case LEFT:
                                playerArea.right = playerArea.left;
                                playerArea.left += LO_MARGIN;
                                playerArea.right += HI_MARGIN;
                                break;
                            case RIGHT:
                                playerArea.left = playerArea.right;
                                playerArea.left += -HI_MARGIN;
                                playerArea.right += -LO_MARGIN;
                                break;
                            default:
                                playerArea = getGameArea();
                                break;
                        }

                        // If the margins made the band inverted along its long axis, it is widened
                        // evenly around its middle to a size of 1. For example, left 510 and right
                        // 490 give an overflow of 21, which yields 499.5 to 500.5.
                        if (vertical) {
                            float areaOverflow = playerArea.left - playerArea.right;
                            if (areaOverflow > 0) {
                                areaOverflow += 1;
                                playerArea.left -= areaOverflow / 2;
                                playerArea.right += areaOverflow / 2;
                            }
                        }
                        else {
                            float areaOverflow = playerArea.top - playerArea.bottom;
                            if (areaOverflow > 0) {
                                areaOverflow += 1;
                                playerArea.top -= areaOverflow / 2;
                                playerArea.bottom += areaOverflow / 2;
                            }
                        }

                        creatureMatrix.setGravityArea(playerArea);
                    }

                    // The player is bounded by a copy of the whole playfield but drawn towards the
                    // band.
                    player.setBoundingArea(new RectF(getGameArea()));
                    player.setGravityArea(playerArea);

                    msg.append("name=").append(player.getName()).append(" newPosition=").append(player.getPosition().toString())
                       .append(" boundingArea=").append(playerArea == null ? "none" : playerArea.toString());

                    CoreApplication.logMsg(msg.toString());
                    msg.setLength(44);
                }
            }
        }
        catch (Exception e) {
            String msg2 = String.format(Locale.ENGLISH, "SeattleGameController.calcPlayerPositions() err=%s", e.getMessage());
            CoreApplication.logMsg(msg2, true);
        }
    }


    /**
     * Queued only; the shot enters rendering and the live set at the next shootingLogic call.
     */
    public void addShot(Shot shot) {
        addShots.add(shot);
    }

    /**
     * Queued only; removal is applied at the end of the next shootingLogic pass, and shots marked
     * here are skipped for collisions in that pass.
     */
    public void removeShot(Shot shot) {
        removeShots.add(shot);
    }


    private void shootingLogic(double secondsPassed) {

        try {
            // Pending shots are flushed first, so they can hit in the same pass.
            for (Shot shot : addShots) {
                addRenderingElement(shot);
            }
            shots.addAll(addShots);
            addShots.clear();

            final Creature[] creatures = creatureMatrix != null ? creatureMatrix.getCreatures() : null;

            // Collisions are tested only while a matrix exists; otherwise only the pending adds
            // and removals are applied.
            if (creatures != null) {
                for (Shot shot : shots) {
                    if (removeShots.contains(shot))
                        continue;

                    // player fires
                    if (shot.getParent() instanceof SeattlePlayer) {
                        SeattlePlayer parent = (SeattlePlayer) shot.getParent();
                        PointF shpos = shot.getPosition();
                        double  mindist = 1000;
                        Creature nearestCreature = null;

                        for (int i = 0; i<creatures.length; i++) {

                            if (creatures[i].getState() == Creature.State.ALIVE) {
                                PointF pos = creatures[i].getPosition();
                                double dist = Calculate.distance(pos.x - shpos.x, pos.y - shpos.y);
                                if (mindist > dist && dist < 50) {
                                    mindist = dist;
                                    nearestCreature = creatures[i];
                                }
                            }
                        }

                        if (nearestCreature != null) {
                            try {
                                nearestCreature.damage(shot);
                                shot.leave();
                            }
                            catch (Exception e) {
                                String msg = String.format(Locale.ENGLISH, "SeattleGameController.shootingLogic() shot=%s err=%s", shot.getName(), e.getMessage());
                                CoreApplication.logMsg(msg, true);
                                // On failure the shot is taken out of the live set without a
                                // second hit.
                                removeShot(shot);
                            }
                        }
                    }   // parent instanceof SeattlePlayer


                    // creature attacks
                    if (shot.getParent() instanceof Creature) {
                        PointF shpos = shot.getPosition();
                        double  mindist = 1000;
                        SeattlePlayer nearest = null;

                        for (ServerPlayerInfo pi: BaseGame.state().getPlayerList()) {
                            SeattlePlayer player = (SeattlePlayer) pi.getPlayer();

                            if (player.getPlayerInfo() == null || !player.getPlayerInfo().isPlaying() || !player.playerAlive)
                                continue;
                            else {
                                PointF pos = player.getPosition();
                                double dist = Calculate.distance(pos.x - shpos.x, pos.y - shpos.y);

                                if (mindist > dist && dist < 50) {
                                    mindist = dist;
                                    nearest = player;
                                }
                            }
                        }

                        if (nearest != null) {
                            try {
                                nearest.damage(shot);
                                shot.leave();
                            } catch (Exception e) {
                                String msg = String.format(Locale.ENGLISH, "SeattleGameController.shootingLogic() shot=%s err=%s", shot.getName(), e.getMessage());
                                CoreApplication.logMsg(msg, true);
                                removeShot(shot);
                            }
                        }
                    }   // parent instanceof Creature
                }
            }

            // Removals are applied after the loop, so the set is not changed while it is being
            // iterated.
            shots.removeAll(removeShots);
            removeShots.clear();
        }
        catch (Exception e) {
            String msg = String.format(Locale.ENGLISH, "SeattleGameController.shootingLogic(%.3f) err=%s", secondsPassed, e.getMessage());
            CoreApplication.logMsg(msg, true);
            // Any exception in this pass re-runs the whole pass once from the start, after pending
            // shots were already moved into the live set. A failure in that re-run is only logged.
            if (!shootingRetry) {
                shootingRetry = true;
                shootingLogic(secondsPassed);
                shootingRetry = false;
            }
        }
    }


    /**
     * Null between matrices, for example during the intro video countdown.
     */
    public CreatureMatrix getCreatureMatrix() {
        return creatureMatrix;
    }


    public float getSpeedZoom() {
        return speedZoom;
    }


    /**
     * Runs once per cycle, guarded by nextMatrixProgrammed: it prepares the next matrix type,
     * places the players for its direction and decides jupiter. On every call it then selects the
     * intro video for the direction and starts it if it is not already in the background.
     */
    private void programCreatureMatrixAndVideo() {
        if (!nextMatrixProgrammed) {
            nextMatrixProgrammed = true;
            SeattleSpriteFactory.prepareNextMatrixType();
            calcPlayerPositions(SeattleSpriteFactory.getMatrixDirection());
            jupiter = false;
            // The first ALIEN matrix after a reset of jupiterTime gets jupiter, and the next one
            // is scheduled ten minutes later. An ALIEN matrix 3 minutes after that finds the
            // current time before jupiterTime, so jupiter stays false and the schedule is kept.
            if (SeattleSpriteFactory.matrixType == MultitexElement.Type.ALIEN) {
                long currentTime = System.currentTimeMillis();

                if (currentTime > jupiterTime) {
                    jupiterTime = 0;
                    jupiter = true;
                }

                if (jupiterTime == 0)
                    jupiterTime = System.currentTimeMillis() + 10 * 60 * 1000; // now + 10 min
            }
        }


        switch (SeattleSpriteFactory.getMatrixDirection()) {
            case UP:
            case DOWN:
                video = videoBubliny;
                break;
            case LEFT:
            case RIGHT:
                video = videoWaves;
                break;
        }

        if (   video != null) {
            // The check keeps a repeated call from restarting or adding a video that is already
            // shown.
            if (!BaseGame.scene().backgroundElements.contains(video)) {
                CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattleGameController.changeBackgroundVideo() videoTime=%.2f start %s", videoTime, video.getMediaPlayer().getFilePath()));
                video.start();
                video.elementEnter(VIDEO_TIME + 1);
                addBackgroundElement(video);
            }
        }
    }


    /**
     * Builds the matrix with the current size and speed, then raises the difficulty for the next
     * one, adds the matrix to the scene and, while a game runs, places the players and arrows for
     * its direction. It returns null on any exception, and matrixLogic stores that return value.
     */
    private CreatureMatrix createMatrix() {
        try {
            // Cleared so the next programCreatureMatrixAndVideo runs its once-per-cycle steps
            // again.
            nextMatrixProgrammed = false;
            creatureMatrix = SeattleSpriteFactory.createMatrix(matrixSizeX, matrixSizeY, speedZoom);
            CoreApplication.logMsg("SeattleGameController.createMatrix() " + creatureMatrix.toString());

            // speedZoom grows by 0.2 per matrix up to 3 + level. At level 0 from 1.6 it goes 1.8,
            // 2.0 and so on, reaching 3.0 after 7 matrices.
            speedZoom = Math.min(speedZoom + 0.2f, 3 + BaseGame.GAME_LEVEL);
            matricesCreated++;
            // The second matrix always adds a column, even when no game is running.
            if (matricesCreated == 2)
                matrixSizeX++;
            if (SeattleGame.state().isGameRunning()) {
                // Rows are added at matrix 4 - level/2 (integer division, so 4, 4 or 3) and at
                // matrix 7 - level (7, 6 or 5); level 2 also adds a column at matrix 7.
                if (matricesCreated == 4 - (BaseGame.GAME_LEVEL / 2)) {
                    matrixSizeY++;
                }
                if (matricesCreated == 7 - BaseGame.GAME_LEVEL)
                    matrixSizeY++;
                if (matricesCreated == 7 && BaseGame.GAME_LEVEL == 2)
                    matrixSizeX++;

                // Accuracy grows by 0.1 + 0.03 × level per matrix, capped at 3 + 1.3 × level.
                shootingAccuracy = Math.min(shootingAccuracy + 0.1f + BaseGame.GAME_LEVEL * 0.03f, 3 + BaseGame.GAME_LEVEL * 1.3f);

                // Extra shooters: level 0 at matrices 3, 6, 9 and so on, up to 7; level 1 at 2, 5,
                // 8, up to 9; level 2 at every odd count, up to 13. Other levels never change the
                // limit.
                switch (BaseGame.GAME_LEVEL) {
                    case 0:
                        if (matricesCreated >= 3 && matricesCreated % 3 == 0)
                            maxShootingCreatures = Math.min(maxShootingCreatures + 1, 7);
                        break;
                    case 1:
                        if (matricesCreated >= 2 && matricesCreated % 3 == 2)
                            maxShootingCreatures = Math.min(maxShootingCreatures + 1, 9);
                        break;
                    case 2:
                        if (matricesCreated >= 1 && matricesCreated % 2 == 1)
                            maxShootingCreatures = Math.min(maxShootingCreatures + 1, 13);
                        break;
                }
            }

            BaseGame.scene().addElement(creatureMatrix);
            if (SeattleGame.state().isGameRunning()) {
                calcPlayerPositions(creatureMatrix.getMatrixDirection());
                SeattleSpriteFactory.createMatrixArrows(creatureMatrix.getMatrixDirection());
            }

            ControlView controlView = BaseGame.activity().getControlView();
            if (controlView != null) {
                String id = controlView.getUiHelper() != null ? controlView.getUiHelper().mSelectedDeviceAddr : null;
                // Clears a selected id that starts with "matrix", the prefix of the matrix ids
                // handled in processMenuFunction.
                if (id != null && id.startsWith("matrix"))
                    controlView.getUiHelper().mSelectedDeviceAddr = "";
            }
        }
        catch (Exception e) {
            String msg = String.format(Locale.ENGLISH, "SeattleGameController.createMatrix() err=%s", e.getMessage());
            CoreApplication.logMsg(msg, true);
            return null;
        }
        
        return creatureMatrix;
    }


    /**
     * Takes the matrix out, lets the underwater video and the tint leave, then starts the next
     * cycle right away, so the intro video begins while the old matrix leaves. Exceptions are only
     * logged.
     */
    public void removeCreatureMatrix() {

        try {
            CoreApplication.logMsg("SeattleGameController.removeCreatureMatrix() " + (creatureMatrix == null ? "-" : creatureMatrix.toString()));
            BaseGame.scene().removeElement(creatureMatrix);
            creatureMatrix = null;

            if (BaseGame.scene().backgroundElements.contains(videoUnderwater)) {
                videoUnderwater.elementLeave(5);
                CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattleGameController.removeCreatureMatrix() leave %s", videoUnderwater.getMediaPlayer().getFilePath()));
            }

            removeSeattleBackground();

            programCreatureMatrixAndVideo();
        }
        catch (Exception e) {
            String msg = String.format(Locale.ENGLISH, "SeattleGameController.removeCreatureMatrix() err=%s", e.getMessage());
            CoreApplication.logMsg(msg, true);
        }
    }


    /**
     * Drives the phase change from intro video to matrix. With no intro video it programs a cycle
     * if no matrix exists. With a video, a countdown of 4 to 6.3 is drawn when videoTime is 0.
     * Each call subtracts delta, and when it hits 0 the video leaves and the matrix and underwater
     * scene appear.
     */
    private void matrixLogic(double delta) {
        try {
            iter++;

            if (iter % 30 == 0)
                initVideos();

            if (video == null) {
                if (creatureMatrix == null)
                    programCreatureMatrixAndVideo();
                return;
            }

            if (videoTime > 0) {
                videoTime -= delta;
                // Clamping to exactly 0 makes sure the transition branch below runs once the
                // countdown passes zero.
                if (videoTime < 0)
                    videoTime = 0;
                if (videoTime == 0) {

                    CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattleGameController.matrixLogic() leave %s", video.getMediaPlayer().getFilePath()));
                    video.elementLeave(8);

                    // A matrix is built only if none exists yet, so an existing matrix is never
                    // replaced here.
                    if (creatureMatrix == null)
                        creatureMatrix = createMatrix();

                    if (!BaseGame.scene().backgroundElements.contains(videoUnderwater)) {
                        CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattleGameController.matrixLogic() start %s", videoUnderwater.getMediaPlayer().getFilePath()));
                        videoUnderwater.start();
                        videoUnderwater.elementEnter(5);
                        addBackgroundElement(videoUnderwater);
                    }

                    addSeattleBackground();
                }
                return;
            } else if (videoTime == 0) {
                videoTime = CoreApplication.rand.nextFloat() * 2.3 + VIDEO_TIME;
                return;
            }
        }
        catch (Exception e) {
            String msg = String.format(Locale.ENGLISH, "SeattleGameController.matrixLogic() err=%s", e.getMessage());
            CoreApplication.logMsg(msg, true);
        }
    }

    /**
     * Maps the matrix menu ids to a type and forces that matrix; other ids open settings, save the
     * configuration and exit the process, or cycle GAME_LEVEL 0, 1, 2, 0. Unknown ids do nothing.
     */
    @Override
    public void processMenuFunction(String id) {
        MultitexElement.Type type = MultitexElement.Type.NOTHING;

        switch (id) {
            case "matrix-korona":
                type = MultitexElement.Type.CORONA;
                break;
            case "matrix-fish":
                type = MultitexElement.Type.FISH;
                break;
            case "matrix-meduza":
                type = MultitexElement.Type.MEDUZA;
                break;
            case "matrix-moucha":
                type = MultitexElement.Type.MOUCHA;
                break;
            case "matrix-alien":
                type = MultitexElement.Type.ALIEN;
                break;
        }

        if (type != MultitexElement.Type.NOTHING) {
            testChangeMatrix(type);
        } else {
            switch (id) {
                case "game-settings":
                    BaseApplication.instance().openSettings();
                    break;
                case "game-exit":
                    BaseGame.activity().saveConfiguration();
                    System.exit(0);
                    break;
                case "game-level":
                    BaseGame.GAME_LEVEL = (BaseGame.GAME_LEVEL + 1) % 3;
                    break;
            }
        }
    }

    /**
     * The preselected type is set before the current matrix is killed, so the factory can pick it
     * up for the next matrix.
     */
    private void testChangeMatrix(MultitexElement.Type type) {
        SeattleSpriteFactory.preselectMatrixType = type;
        SeattleGame.state().killMatrix();
    }

    /**
     * Picks one of 16 outcomes: BONUS1 3/16, BONUS2 2/16, BONUS3 2/16, BONUS4 3/16, BONUS5 2/16,
     * medikit 4/16. It skips placement only if more than the cap of that type already exist, so
     * with 2 bonus items present a third is still placed.
     */
    private void placeSpecialFood() {
        MultitexElement.Type type;
        switch (CoreApplication.rand.nextInt(16)) {
            case 0:
            case 1:
            case 2:
                type = MultitexElement.Type.BONUS1;
                break;
            case 3:
            case 4:
                type = MultitexElement.Type.BONUS2;
                break;
            case 5:
            case 6:
                type = MultitexElement.Type.BONUS3;
                break;
            case 7:
            case 8:
            case 9:
                type = MultitexElement.Type.BONUS4;
                break;
            case 10:
            case 11:
                type = MultitexElement.Type.BONUS5;
                break;
            default:
                type = MultitexElement.Type.BONUS_MEDIKIT;
                break;
        }


        int count = 0;
        for (BonusFood food : foodElements) {
            if (food.getType() == type)
                count++;
        }
        int maxCount;
        switch (type) {
            case BONUS_MEDIKIT:
                maxCount = 3;
                break;
            default:
                maxCount = 2;
                break;
        }
        if (count > maxCount)
            return;


        BonusFood spec = SeattleSpriteFactory.createBonusFood(type);
        // Food must keep 300 units from players with no matrix and 150 with one.
        int minDist = getCreatureMatrix() == null ? 300 : 150;
        RectF area = new RectF();
        area.set(getGameArea());

        // With a matrix, food goes into its gravity band, extended 100 units into the field (70
        // for UP).
        if (getCreatureMatrix() != null && getCreatureMatrix().getGravityArea() != null) {
            area.set(getCreatureMatrix().getGravityArea());

            Controller.Button direction = getCreatureMatrix().getMatrixDirection();
            if (direction == Controller.Button.DOWN)
                area.top -= 100;
            else if (direction == Controller.Button.LEFT)
                area.left -= 100;
            else if (direction == Controller.Button.RIGHT)
                area.right += 100;
            else if (direction == Controller.Button.UP)
                area.bottom += 70;
        }


        PointF pos = placeInDistance(area, spec.getSize(), minDist);
        // Lifetime is random between 13.7 and 21.4.
        spec.timeToLive = CoreApplication.rand.nextFloat() * 7.7f + 13.7f;
        spec.setPosition(pos);
        BaseGame.scene().addElement(spec);
        foodElements.add(spec);
    }

    /**
     * Tries up to 17 random points kept inside the area by half the item's size, and takes the
     * first one farther than playerDistance from every alive player. The squared,
     * integer-truncated distance is compared: with 150, a player 100 and 100 away gives 20000 <
     * 22500 and the point is rejected. If no try passes, or playerDistance is not positive, the
     * first unchecked random point is returned.
     */
    private PointF placeInDistance(RectF area, PointF size, int playerDistance) {
        float x = area.left + size.x/2 + CoreApplication.rand.nextFloat() * (area.width() - size.x);
        float y = area.top +  size.y/2 + CoreApplication.rand.nextFloat() * (area.height() - size.y);

        int maxAttempts = 17;
        PointF maxPos = new PointF(x, y);

        while (maxAttempts-- > 0) {
            // random position inside the area
            x = area.left + size.x/2 + CoreApplication.rand.nextFloat() * (area.width() - size.x);
            y = area.top +  size.y/2 + CoreApplication.rand.nextFloat() * (area.height() - size.y);

            if (playerDistance > 0) {
                boolean placeok = true;
                for (ServerPlayerInfo pi : SeattleGame.state().getPlayerList()) {
                    Player player = pi.getPlayer();
                    if (player == null || !player.playerAlive)
                        continue;

                    int dx = (int) (player.getPosition().x - x);
                    int dy = (int) (player.getPosition().y - y);
                    int d = (dx * dx + dy * dy);
                    if (d < playerDistance * playerDistance) {
                        placeok = false;
                        break;
                    }
                }
                if (placeok) {
                    maxPos.x = x;
                    maxPos.y = y;
                    break;
                }
            }
        }

        return maxPos;
    }

    /**
     * Runs only while the game is active. With the interval at 0 it draws 3.77 to 6.54 and counts
     * it down by delta; at expiry it places food and sets the interval to 0, so the next interval
     * is drawn on the following call.
     */
    private void foodLogic(double delta) {

        if (!SeattleGame.state().isGameActive())
            return;

        if (specialFoodInterval > 0) {
            specialFoodInterval -= delta;

            if (specialFoodInterval <= 0) {
                specialFoodInterval = 0;
                // place special food
                placeSpecialFood();
            }
        }
        else {
            // set interval
            specialFoodInterval = CoreApplication.rand.nextFloat() * 2.77f + 3.77f;
        }
    }

    @Override
    public void gameStep(double delta) {
        // While paused nothing advances, not even the base step.
        if (SeattleGame.state().isGamePaused())
            return;

        super.gameStep(delta);
        // Matrix and video phases run before shots, so a matrix built this frame is already tested
        // for hits.
        matrixLogic(delta);
        shootingLogic(delta);
        foodLogic(delta);
    }

}
