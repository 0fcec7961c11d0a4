/*
 * Checks engine rules in isolation: angle normalization, an element's enter, leave and removal
 * cycle, a sprite stopping at its bounding area, clamping a point into an area, and the gravity
 * mover's pull on its target.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import game.elements.Element;
import game.elements.Sprite;
import game.geometry.Calculate;
import game.movement.TargetGravityMover;

import org.junit.Test;

/** The rules of the engine that the game's jobs rest on. */
public class EngineTest {

    @Test
    public void anglesNormalizeIntoHalfOpenRange() {
        assertEquals(180, Calculate.normalizeAngle(180), 0);
        // Angles map into (-180, 180]: both 180 and -180 give 180, and 190 wraps to 190 - 360 =
        // -170.
        assertEquals(180, Calculate.normalizeAngle(-180), 0);
        assertEquals(180, Calculate.normalizeAngle(540), 0);
        assertEquals(-170, Calculate.normalizeAngle(190), 0);
        assertEquals(170, Calculate.normalizeAngle(-190), 0);
        assertEquals(-90, Calculate.normalizeAngle(270), 0);
    }

    @Test
    public void elementFadesInOperatesAndLeavesOnce() {
        int[] removed = {0};
        Element element = new Element() {
            @Override
            public void onRemove() {
                removed[0]++;
            }
        };
        element.gameStep(0.01);
        assertEquals(Element.State.OPERATE, element.getElementState());
        assertEquals(1, element.getFadeAlpha(), 0);

        // Leaving over 1 s, half a second in leaves alpha at 0.5, and the further 0.6 s passes the
        // end and reaches DONE.
        element.elementLeave(1);
        element.gameStep(0.5);
        assertEquals(0.5, element.getFadeAlpha(), 0.001);
        element.elementLeave(5);    // ignored while leaving
        element.gameStep(0.6);
        assertEquals(Element.State.DONE, element.getElementState());
        element.gameStep(1);
        element.elementLeave(1);
        assertEquals(Element.State.DONE, element.getElementState());
        // onRemove ran once although the element stepped again and was told to leave again after
        // DONE.
        assertEquals(1, removed[0]);

        element.elementEnter(2);
        element.gameStep(1);
        assertEquals(0.5, element.getFadeAlpha(), 0.001);
        assertEquals(Element.State.ENTER, element.getElementState());
    }

    @Test
    public void spriteStopsAtItsBoundingArea() {
        Sprite sprite = new Sprite();
        sprite.getPosition().set(90, 50);
        sprite.setSpeed(100);
        sprite.setDirection(0);
        sprite.setMoving(true);
        sprite.gameStep(0.01);
        sprite.gameStep(0.05);
        assertEquals(95, sprite.getPosition().x, 0.001);
        sprite.setBoundingArea(new RectF(0, 0, 100, 100));
        // A 0.1 s step at speed 100 would reach 105; the sprite instead stops at the area's right
        // edge, 100, and stops moving.
        sprite.gameStep(0.1);
        assertEquals(100, sprite.getPosition().x, 0.001);
        assertFalse(sprite.isMoving());

        PointF point = new PointF(-5, 120);
        // The point is kept inside the area by half its size, so x -5 becomes 20 / 2 = 10 and y
        // 120 becomes 100 - 10 / 2 = 95.
        Sprite.adaptToArea(point, new RectF(0, 0, 100, 100), new PointF(20, 10));
        assertEquals(10, point.x, 0);
        assertEquals(95, point.y, 0);
    }

    @Test
    public void gravityPullsTargetBackIntoArea() {
        PointF position = new PointF(500, 300);
        PointF target = new PointF(500, 300);
        TargetGravityMover mover = new TargetGravityMover(position);
        mover.setTarget(target);
        mover.setup(new PointF(80, 80), 200);
        mover.setGravityArea(new RectF(0, 400, 1000, 450));
        mover.gameStep(0.5);
        assertEquals(330, target.y, 0.001);   // pulled at 0.3 of the speed
        assertEquals(500, target.x, 0);
        target.set(500, 420);
        mover.gameStep(0.5);
        // A target inside the area stays put while the mover still moves toward it.
        assertEquals(420, target.y, 0);
        assertTrue(position.y > 300);
    }
}
