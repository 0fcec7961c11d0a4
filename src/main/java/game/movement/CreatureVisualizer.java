/*
 * Draws two cross marks for a creature when BaseGame.SHOW_TARGET_VIS is set: one registered with a
 * TargetMover so it is moved along with the creature, and one placed at the mover's target.
 * Construction creates and sizes both marks, and render and gameStep then forward to them, again
 * only when the flag is set. With the flag off, the marks are never created.
 */
package game.movement;

import android.graphics.PointF;

import app.CoreApplication;

import game.BaseGame;
import game.GameStepObject;
import game.RenderableObject;
import game.elements.MovingCrossMark;

import java.util.Locale;

public class CreatureVisualizer implements RenderableObject, GameStepObject {
    /**
     * Priorities stay -1 until set through the setters.
     */
    private int renderPrio = -1;
    private int gameStepPrio = -1;

    private MovingCrossMark realPositionArrow;
    private MovingCrossMark targetPositionCross;

    public CreatureVisualizer(TargetMover targetMover) {
        init(targetMover);
    }

    public MovingCrossMark getRealPositionArrow() {
        return realPositionArrow;
    }

    /**
     * Exceptions during setup are logged, which can leave one or both marks null.
     */
    private void init(TargetMover targetMover) {
        try {
            if (BaseGame.SHOW_TARGET_VIS) {

                realPositionArrow = new MovingCrossMark(1, 128, 0, 0);
                realPositionArrow.setColor(0xc0ffff00);
                realPositionArrow.setFadeAlpha(1);
                realPositionArrow.initRendering();

                targetPositionCross = new MovingCrossMark(0, 128, 0, 0);
                targetPositionCross.setColor(0xc000ff00);
                targetPositionCross.setFadeAlpha(1);
                targetPositionCross.initRendering();

                // updateMarkSize dereferences both marks, so it needs them created, which happens
                // only when the flag is set.
                updateMarkSize(77);

                setTargetMover(targetMover);
            }
        } catch (Exception e) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "CreatureVisualizer.init() err=%s", e.getMessage()), true);
        }
    }

    public void updateTargetPosition(PointF position) {
        if (targetPositionCross != null) {
            targetPositionCross.setPosition(position);
        }
    }

    /**
     * Adds the real-position mark to the mover's manipulated objects and moves the target cross to
     * the mover's current target; a null mover is ignored.
     */
    public void setTargetMover(TargetMover targetMover) {
        if (targetMover != null) {
            targetMover.addManipulatedObject(realPositionArrow);
            updateTargetPosition(targetMover.getTarget());
        }
    }

    public void updateMarkSize(float size) {
        realPositionArrow.getSize().set(size, size);
        targetPositionCross.getSize().set(size, size);
    }

    @Override
    public int getRenderPrio() {
        return renderPrio;
    }

    @Override
    public void setRenderPrio(int prio) {
        this.renderPrio = prio;
    }

    @Override
    public int getGameStepPrio() {
        return gameStepPrio;
    }

    @Override
    public void setGameStepPrio(int prio) {
        this.gameStepPrio = prio;
    }

    @Override
    public void render() {
        if (BaseGame.SHOW_TARGET_VIS) {
            realPositionArrow.render();
            targetPositionCross.render();
        }
    }

    @Override
    public void gameStep(double delta) {
        // err records which mark was stepping when an exception occurred: 2 for the real-position
        // mark, 3 for the target cross, and 0 if neither had started.
        int err = 0;
        try {
            if (BaseGame.SHOW_TARGET_VIS) {
                err = 2;
                realPositionArrow.gameStep(delta);
                err = 3;
                targetPositionCross.gameStep(delta);
            }
        } catch (Exception e) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "CreatureVisualizer.gameStep() err=%d; %s", err, e.getMessage()), true);
        }
    }
}
