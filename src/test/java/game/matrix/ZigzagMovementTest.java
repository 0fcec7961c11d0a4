package game.matrix;

import static org.junit.Assert.assertEquals;

import game.Controller;

import org.junit.Test;

public class ZigzagMovementTest {

    /** Steps of 60 and 50 units at 100 units/s, turns of 45° a frame: 0° for 0.65 s, 90° to 1.15 s, 0° to 1.75 s. */
    @Test
    public void eachTurnEndsAtItsStepsDirection() {
        ZigzagMovement movement = new ZigzagMovement(Controller.Button.RIGHT, 100, 60, 100, 100, 900, 1);
        // Twenty frames of 0.05 s give 1.0 s, inside the 90-degree leg from 0.65 to 1.15 s. Ten
        // more frames reach 1.5 s, inside the 0-degree leg.
        for (int frame = 0; frame < 20; frame++)
            movement.moveStep(0.05);
        assertEquals(90, movement.getRotation(), 0.01);
        for (int frame = 0; frame < 10; frame++)
            movement.moveStep(0.05);
        assertEquals(0, movement.getRotation(), 0.01);
    }
}
