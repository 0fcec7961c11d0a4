package game;

import game.Controller.Button;
import game.elements.SceneElement;

import java.util.Calendar;

public class SpriteFactory {

    private static SceneElement createArrow(float x, float y, float size, float rotation) {
        SceneElement arrow = new SceneElement();
        arrow.setName("arrow");
        arrow.setGlElement(BaseGame.helper().tex_arrow);
        arrow.getPosition().set(x, y);
        arrow.getSize().set(size, size);
        arrow.setRotation(rotation);
        arrow.setzOrder(5);
        // Rendering is prepared here, so callers add the arrow to the scene directly.
        arrow.initRendering();
        return arrow;
    }

    /** An arrow pointing at the player: on its right (pointing left) when leftRight. */
    public static SceneElement createPlayerArrow(boolean leftRight) {
        return createArrow(0, 0, 40, leftRight ? 180 : 0);
    }

    /** Arrows along the matrix's entry edge showing its direction; they fade out in a few seconds. */
    public static void createMatrixArrows(Button direction) {
        boolean vertical = direction == Button.UP || direction == Button.DOWN;
        for (int i = 1; i <= 3; i++) {
            // E.g. for UP or DOWN: x 250, 500, 750; for LEFT or RIGHT: y about 141, 281, 422, at x
            // 60 for RIGHT and 940 for LEFT.
            float x = vertical ? 250 * i : (direction == Button.RIGHT ? 60 : 1000 - 60);
            float y = vertical ? (direction == Button.DOWN ? 60 : GameHelper.GAME_HEIGHT - 60) : GameHelper.GAME_HEIGHT * i / 4;
            SceneElement arrow = createArrow(x, y, 70, -direction.getAngle());
            arrow.setColor(0xc0ffffff);
            arrow.elementLeave(4);
            BaseGame.scene().addElement(arrow);
        }
    }

    /** True by day: local hour 6 to 17. */
    public static boolean getDayNight() {
        // Uses the device's default time zone; 17:59 counts as day and 18:00 as night.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 6 && hour <= 17;
    }
}
