package game.movement;

/**
 * A leg whose lines are drawn by HexapodMover's visualisation.
 */
public class HexapodMoverLegVisualized extends HexapodMoverLeg {

    /**
     * Same geometry as HexapodMoverLeg; this class adds no behaviour of its own.
     */
    public HexapodMoverLegVisualized(int index, float hipAngle, float hipOffset, float restAngle, float legLength) {
        super(index, hipAngle, hipOffset, restAngle, legLength);
    }
}
