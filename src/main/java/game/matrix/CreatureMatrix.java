/*
 * Runs one formation of creatures that enters the play field from one side, moves as a group and
 * fires at intervals. The constructor builds a SquareMatrix and picks a zigzag or wavy movement
 * for the entry direction. It then places the creatures at their start offset and sets the areas
 * they enter and leave. Each gameStep places the creatures from the movement, advances it, steps
 * the matrix and drops the matrix once it reports dead; the next step then asks the game to remove
 * this formation. shootingLogic runs on wall-clock timers: it picks random live shooters,
 * downgrades special shots during cooldowns and plays at most one sound per sound kind.
 */
package game.matrix;

import android.graphics.RectF;

import app.CoreApplication;

import game.BaseGame;
import game.Controller;
import game.GameHelper;
import game.SeattleGame;
import game.elements.Creature;
import game.elements.MultitexElement;
import game.elements.SceneElement;
import game.elements.Shot;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import media.MediaManager;

public class CreatureMatrix extends SceneElement {
    /**
     * Null if construction failed before it was built or once the matrix reports dead; every use
     * checks it first.
     */
    private SquareMatrix matrix;
    private int numberX;
    private int numberY;
    private MatrixMovement movement;
    private float speedZoom;
    Controller.Button matrixDirection = Controller.Button.NONE;
    private RectF gravityArea = null;
    /**
     * Wall-clock millis when the next volley is due; 0 means no deadline is set, so the first call
     * fires at once.
     */
    private long shootingTime = 0;
    /**
     * Reused for each volley and cleared after it; a creature drawn twice fires only once.
     */
    private Set<Creature> shootingCreatures = new HashSet<>();
    /**
     * Deadline in millis for the radioactive cooldown; 0 means not armed yet.
     */
    private long shootingRadioactive = 0;
    private long shootingKorona = 0;

    /*
    creates a matrix of creatures entering the game area from the side given by matrixDirection
    */
    public CreatureMatrix(int numberX, int numberY, float speedx, float speedy, float rotSpeed, float speedZoom, MultitexElement.Type matrixType, Controller.Button matrixDirection) {
        super();
        try {
            this.numberX = numberX;
            this.numberY = numberY;
            this.speedZoom = speedZoom;
            this.matrixDirection = matrixDirection;
            matrix = new SquareMatrix(numberX, numberY, matrixType);
            // Example: spacings 60 and 40 give 120, and speedZoom 1.5 sets the matrix speed to
            // 180.
            float creatureSpeed = Math.max(matrix.getSpacingX(), matrix.getSpacingY()) * 2;
            matrix.setSpeed(creatureSpeed * speedZoom);
            setzOrder(3);

            // A copy, so trimming one edge below leaves the game's own area unchanged.
            RectF leaveArea = new RectF(SeattleGame.game().getGameArea());

            RectF enterArea;
            float startX, startY;

            boolean horizontal = (matrixDirection == Controller.Button.UP || matrixDirection == Controller.Button.DOWN);
            // horizontal is when moving to up or down
            if (horizontal) {
                RectF matrixArea = matrix.getMatrixArea();
                float border = 0.0f;
                float borderY = matrix.getSpacingY() / 2;
                boolean down = matrixDirection == Controller.Button.DOWN;
                // Offsets the matrix so its centre lines up with the game area's centre on the x
                // axis.
                startX = SeattleGame.game().getGameArea().centerX() - matrixArea.centerX();

                if (down) {
                    enterArea = new RectF(border, borderY, 1000.0f - border, GameHelper.GAME_HEIGHT - border);
                    leaveArea.bottom -= GameHelper.GAME_HEIGHT / 7.0f; // smaller leave area for safety player base
                    // Example: borderY 25, spacingY 50 and matrix height 200 give startY = 25 + 50
                    // - 200 = -125.
                    startY = borderY + matrix.getSpacingY() - matrixArea.height();
                } else {
                    enterArea = new RectF(border, borderY, 1000.0f - border, GameHelper.GAME_HEIGHT - border);
                    leaveArea.top += GameHelper.GAME_HEIGHT / 7.0f; // smaller leave area for safety player base
                    // Starts half a spacing plus one full spacing above GAME_HEIGHT.
                    startY = GameHelper.GAME_HEIGHT - borderY - matrix.getSpacingY();
                }
                float spacing = matrix.getSpacingX() * 1.7f;
                int level = 0;
                // Fast formations (speedZoom at least 2.4) get zigzag level 1, slower ones level
                // 0; speeds here are passed unscaled.
                if (speedZoom >= 2.4f) level = 1;
                movement = new ZigzagMovement(matrixDirection,
                        spacing, matrix.getSpacingY() / 2,
                        speedx, speedy, rotSpeed, level);
                movement.setOffset(startX, startY);

            } else {
                RectF matrixArea = matrix.getMatrixArea();
                // Always 0, since it is multiplied by 0.0f.
                float borderX = GameHelper.GAME_HEIGHT * 0.0f;
                float borderY = matrix.getSpacingX() / 2;
                float borderYbig = matrix.getSpacingX();
                boolean right = (matrixDirection == Controller.Button.RIGHT);

                startY = SeattleGame.game().getGameArea().centerY() - matrixArea.centerY();
                if (right) {
                    enterArea = new RectF(borderY, borderX, 1000.0f - borderYbig, GameHelper.GAME_HEIGHT - borderX);
                    // 142.85715 is 1000/7, a seventh of the 1000-wide span used for enterArea,
                    // mirroring the GAME_HEIGHT/7 trim of the vertical branch.
                    leaveArea.right -= 142.85715f; // smaller leave area for safety player base
                    startX = borderY + matrix.getSpacingX() - matrixArea.width();
                } else {
                    enterArea = new RectF(borderYbig, borderX, 1000.0f - borderY, GameHelper.GAME_HEIGHT - borderX);
                    leaveArea.left += 142.85715f; // smaller leave area for safety player base
                    startX = 1000.0f - borderY - matrix.getSpacingX();
                }

                float spacing = matrix.getSpacingX() / 2;

                float yOffset = matrix.getSpacingY();
                // In this branch the speeds are pre-scaled by speedZoom; MOUCHA formations zigzag
                // at level 1 and all others move in waves.
                if (matrixType == MultitexElement.Type.MOUCHA) {
                    int level = 1;
                    movement = new ZigzagMovement(matrixDirection,
                            yOffset, spacing,
                            speedZoom * speedx, speedZoom * speedy, speedZoom * rotSpeed, level);
                } else {
                    movement = new WavyMovement(matrixDirection,
                            yOffset, spacing,
                            speedZoom * speedx, speedZoom * speedy, speedZoom * rotSpeed);
                }
                movement.setOffset(startX, startY);
            }
            // The movement needs the creature count before creatures are placed; a placement with
            // 0 seconds then puts them at their start positions.
            movement.setCreatureCount(matrix.getCreatures().length);
            matrix.initialUpdatePositions();
            matrix.placeCreaturesToPositions(movement, speedZoom, 0.0);

            matrix.setEnterArea(enterArea);
            matrix.setLeaveArea(leaveArea);
            setName("creaturematrix");
        } catch (Exception e) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "CreatureMatrix(%d, %d, %.1f, %.1f, %.1f) err=%s",
                    numberX, numberY, speedy, speedx, rotSpeed, e.getMessage()), true);
        }
    }

    public Controller.Button getMatrixDirection() {
        return matrixDirection;
    }

    public RectF getGravityArea() {
        return gravityArea;
    }

    public void setGravityArea(RectF gravityArea) {
        this.gravityArea = gravityArea;
    }

    public Creature[] getCreatures() {
        // Null once the matrix is gone, so callers must check.
        return (matrix != null ? matrix.getCreatures() : null);
    }

    private void shootingLogic(double sec) {
        if (matrix == null) return;
        // After a volley shootingTime is reset to 0, so the block at the end schedules the next
        // one in the same call.
        if (System.currentTimeMillis() > shootingTime) {
            shootingTime = 0;
            // Between 1 and GAME_LEVEL+2 shooters; level 1 gives 1 to 3.
            int maxShotting = CoreApplication.rand.nextInt(BaseGame.GAME_LEVEL + 2) + 1;
            // At most maxShootingCreatures random draws; draws that hit dead creatures are spent,
            // so fewer creatures than maxShotting may fire.
            for (int i = 0; i < SeattleGame.game().maxShootingCreatures; i++) {
                if (0 == maxShotting) break;
                int index = CoreApplication.rand.nextInt(matrix.getCreatures().length);
                final Creature creature = matrix.getCreatures()[index];
                if (creature.getState() == Creature.State.ALIVE) {
                    shootingCreatures.add(creature);
                    maxShotting--;
                }
            }

            boolean bSomeoneShooted = false;
            boolean bLaser1 = false;
            boolean bLaser2 = false;
            boolean bBubble = false;
            boolean bRadio = false;
            boolean bKorona = false;
            boolean bKoronaOrange = false;

            for (Creature creature : shootingCreatures) {
                boolean disabledRadioactive = true;
                boolean disabledKorona = true;
                Shot.Type shotType = creature.getShotType();
                if (shotType == Shot.Type.RADIOAKTIV_1) {
                    // An expired cooldown lets this one shot through and re-arms at once. The
                    // first radioactive shot only arms the timer and is downgraded, so at most one
                    // such shot passes per expiry.
                    if (shootingRadioactive > 0) { // radioactive is disabled
                        if (System.currentTimeMillis() > shootingRadioactive) {
                            shootingRadioactive = 0;
                            disabledRadioactive = false;
                        }
                    }
                    if (shootingRadioactive == 0) {
                        // Cooldown of 4.3 to 7.6 seconds.
                        float shootingRadioactivePeriod = (4.3f + CoreApplication.rand.nextFloat() * 3.3f);
                        shootingRadioactive = System.currentTimeMillis() + (int) (shootingRadioactivePeriod * 1000);
                    }
                    if (disabledRadioactive) shotType = Shot.Type.LASER_ALIEN_3;
                }
                if (shotType == Shot.Type.KORONA_2 || shotType == Shot.Type.KORONA_3) {
                    if (shootingKorona > 0) { // korona is disabled
                        if (System.currentTimeMillis() > shootingKorona) {
                            shootingKorona = 0;
                            disabledKorona = false;
                        }
                    }
                    if (shootingKorona == 0) {
                        // Cooldown of 2.7 to 5.4 seconds; while it runs, KORONA_2 and KORONA_3
                        // fall back to KORONA_1.
                        float shootingKoronaPeriod = (2.7f + CoreApplication.rand.nextFloat() * 2.7f);
                        shootingKorona = System.currentTimeMillis() + (int) (shootingKoronaPeriod * 1000);
                    }
                    if (disabledKorona) shotType = Shot.Type.KORONA_1;
                }

                // Fires against the movement direction; the speed scales with the square root of
                // speedZoom, so 4 doubles it.
                Shot shot = creature.fire(-movement.getMatrixDirection(), shotType);
                shot.setSpeed(shot.getSpeed() * (float) Math.sqrt(speedZoom));

                if (shotType == Shot.Type.RADIOAKTIV_1) { // Plazma
                    bRadio = true;
                } else if (shotType == Shot.Type.KORONA_1) { // Plazma
                    bKorona = true;
                } else if (shotType == Shot.Type.KORONA_2 || shotType == Shot.Type.KORONA_3) { // Plazma
                    bKoronaOrange = true;
                } else if (shotType == Shot.Type.LASER_ALIEN_1) { // Laser1
                    bLaser1 = true;
                } else {
                    bLaser2 = true;
                }
                // Fish shots add the bubble sound and clear any laser1 flag set so far in this
                // volley.
                if (creature.getType() == MultitexElement.Type.FISH || creature.getType() == MultitexElement.Type.FISH_BLUE_YELLOW) {
                    bBubble = true;
                    if (bLaser1) bLaser1 = false;
                }
                bSomeoneShooted = true;

                SeattleGame.game().addShot(shot);
            }
            // Sounds play only while the game is active; the shots were already added regardless.
            if (bSomeoneShooted && SeattleGame.state().isGameActive()) {
                // With bubbles, laser2 is played as laser1. Otherwise laser2 suppresses laser1, so
                // at most one laser sound plays.
                if (bLaser2 && bBubble) {
                    bLaser1 = true;
                    bLaser2 = false;
                }
                if (bLaser2) {
                    bLaser1 = false;
                }
                if (bLaser1) SeattleGame.mediaManager().play(MediaManager.Media.FX_LASER_ALIEN1);
                if (bLaser2) SeattleGame.mediaManager().play(MediaManager.Media.FX_LASER_ALIEN2);
                if (bBubble) SeattleGame.mediaManager().play(MediaManager.Media.FX_BUBBLE1);
                if (bRadio) SeattleGame.mediaManager().play(MediaManager.Media.FX_PLASMA1);
                if (bKorona) SeattleGame.mediaManager().play(MediaManager.Media.FX_PLASMA2);
                // KORONA_2 and KORONA_3 share FX_PLASMA1 with radioactive shots.
                if (bKoronaOrange) SeattleGame.mediaManager().play(MediaManager.Media.FX_PLASMA1);
            }
            shootingCreatures.clear();
        }

        if (shootingTime == 0) {

            // Levels above 2 keep this 1.0-second base.
            float shootingPeriod = 1.0f;
            switch (BaseGame.GAME_LEVEL) {
                case 0: {
                    shootingPeriod = (1.7f + CoreApplication.rand.nextFloat() * 0.9f);
                }
                break;
                case 1: {
                    shootingPeriod = (1.3f + CoreApplication.rand.nextFloat() * 0.8f);
                }
                break;
                case 2: {
                    shootingPeriod = (1.0f + CoreApplication.rand.nextFloat() * 0.7f);
                }
                break;
                default:
                    break;
            }// switch

            // Example: level 0 with a random draw of 0.5 gives 2.15 s; at speedZoom 1 that doubles
            // to 4.3 s, at speedZoom 4 it halves to about 1.08 s.
            shootingPeriod *= 2 / speedZoom;
            shootingTime = System.currentTimeMillis() + (int) (shootingPeriod * 1000);
        }
    }

    @Override
    public void render() {
        super.render();
        // Creatures draw after the base element.
        if (matrix != null) matrix.render();
    }

    @Override
    public void gameStep(double sec) {
        try {
            super.gameStep(sec);
            // While paused, super.gameStep still runs, but movement and shooting stop.
            if (SeattleGame.state().isGamePaused()) return;

            if (matrix != null) {
                // Creatures are placed from the movement's current state before it advances, and
                // the matrix then learns whether creatures may go alive.
                matrix.placeCreaturesToPositions(movement, speedZoom, sec);
                movement.moveStep(sec);
                matrix.setCanGoAlive(movement.canGoAlive());
                matrix.gameStep(sec);
                // shootingLogic returns at once without a matrix, and the next step requests
                // removal.
                if (matrix.isDead()) matrix = null;
            } else {
                // matrix entirely dead
                SeattleGame.game().removeCreatureMatrix();
            }
            shootingLogic(sec);
        } catch (Exception e) {
            String msg = String.format(Locale.ENGLISH, "CreatureMatrix.gameStep(%.3f) err=%s", sec, e.getMessage());
            CoreApplication.logMsg(msg, true);
        }
    }

    @Override
    public String toString() {
        // Assumes matrixDirection is non-null.
        return String.format(Locale.ENGLISH, "[%dx%d] direction=%s speedZoom=%.2f", numberX, numberY, matrixDirection.toString(), speedZoom);
    }
}
