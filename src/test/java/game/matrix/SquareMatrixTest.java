package game.matrix;

import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import game.GameRun;
import game.elements.MultitexElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SquareMatrixTest {

    /** Creatures waiting more than 1500 units from the leave centre are dropped and counted dead. */
    @Test
    public void creaturesOutOfRangeCountAsDead() {
        GameRun.launch();
        SquareMatrix matrix = new SquareMatrix(3, 2, MultitexElement.Type.ALIEN);
        // The leave area's centre is (3500, 280), far more than 1500 units from every creature, so
        // one step of 0.033 s is enough to mark the matrix dead.
        matrix.setLeaveArea(new RectF(3000, 0, 4000, 560));
        matrix.gameStep(0.033);
        assertTrue(matrix.isDead());
    }
}
