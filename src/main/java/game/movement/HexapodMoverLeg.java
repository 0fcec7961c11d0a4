package game.movement;

import android.graphics.PointF;

import display.gl.MultisegmentTexture;

import game.geometry.Vertex;

/**
 * One leg of a hexapod. Angles are in degrees from the body's direction (negative on the left),
 * lengths are fractions of the body width. The leg works once its mover is set as its parent.
 */
public class HexapodMoverLeg {
    /**
     * Angles are in degrees, added to the body's direction; hipOffset and legLength are scaled by
     * the body width in restFoot.
     */
    private final int index;
    private final float hipAngle;
    private final float hipOffset;
    private final float restAngle;
    private final float legLength;

    private HexapodMover parent = null;
    /**
     * Zero until setRange, so any nonzero distance from the planned foot sets both flags.
     */
    private float legRange = 0;
    private float legOutOfRange = 0;
    private MultisegmentTexture.SegmentInfo segment = null;
    private boolean mirror = false;

    /** Rest foot for the body as it stands. */
    PointF P0_foot_real = new PointF();
    /** Planned foot for the body's position and direction. */
    PointF P2_foot_actual = new PointF();
    private final PointF foot = new PointF();
    private final PointF hip = new PointF();

    /**
     * Set by update from the foot's distance to the planned foot; cleared by updateStep.
     */
    boolean canStepRange = false;
    boolean outOfRange = false;

    private final Vertex legCenterForce = new Vertex();
    private double legTorsionForce = 0;

    public HexapodMoverLeg(int index, float hipAngle, float hipOffset, float restAngle, float legLength) {
        this.index = index;
        this.hipAngle = hipAngle;
        this.hipOffset = hipOffset;
        this.restAngle = restAngle;
        this.legLength = legLength;
    }

    void setParent(HexapodMover parent) {
        this.parent = parent;
    }

    void setRange(float legRange, float legOutOfRange) {
        this.legRange = legRange;
        this.legOutOfRange = legOutOfRange;
    }

    public PointF getFootPosition() {
        return foot;
    }

    /** The rest foot for the body at its position facing direction; updates the hip too. */
    private void restFoot(float direction, PointF result) {
        // Example: width 80, hipOffset 0.25 and legLength 0.5 put the hip 20 from the centre and
        // the foot 40 beyond the hip.
        float width = parent.getSize().x;
        PointF center = parent.getPosition();
        double hipRad = Math.toRadians(direction + hipAngle);
        hip.set(center.x + (float) (Math.cos(hipRad) * hipOffset * width),
                center.y + (float) (Math.sin(hipRad) * hipOffset * width));
        double footRad = Math.toRadians(direction + restAngle);
        result.set(hip.x + (float) (Math.cos(footRad) * legLength * width),
                hip.y + (float) (Math.sin(footRad) * legLength * width));
    }

    void update(float direction) {
        if (parent == null)
            return;
        // Hip is overwritten by each restFoot call, so this call must come first: after the next
        // one, hip matches the requested direction, which updateSegment and updateForceAndMoment
        // then use.
        restFoot(parent.getHexapodDirection(), P0_foot_real);
        restFoot(direction, P2_foot_actual);
        // Distance from where the foot stands to where it should stand for the requested
        // direction.
        double distance = Math.hypot(foot.x - P2_foot_actual.x, foot.y - P2_foot_actual.y);
        canStepRange = distance > legRange;
        outOfRange = distance > legOutOfRange;
        updateSegment();
    }

    void updateStep(float direction) {
        if (parent == null)
            return;
        restFoot(direction, P2_foot_actual);
        // The step places the foot straight on the planned spot, so it has no distance left and
        // both flags are cleared.
        foot.set(P2_foot_actual);
        canStepRange = false;
        outOfRange = false;
        updateSegment();
    }

    void placeLegToZeroPosition() {
        if (parent == null)
            return;
        // Leaves the hip at the body's current direction.
        restFoot(parent.getHexapodDirection(), P0_foot_real);
        foot.set(P0_foot_real);
        updateSegment();
    }

    /** The foot's pull on the body and its turning moment around the body's centre. */
    void updateForceAndMoment() {
        if (parent == null)
            return;
        // Vector from the planned foot to the actual foot; zero right after a step.
        legCenterForce.set(foot.x - P2_foot_actual.x, foot.y - P2_foot_actual.y);
        PointF center = parent.getPosition();
        // Z component of the 2D cross product of the hip's arm and the force. Example: hip 10
        // right of the centre, force (0, 5) gives 10 × 5 − 0 × 0 = 50. Uses the hip from the last
        // restFoot call.
        legTorsionForce = (hip.x - center.x) * legCenterForce.y - (hip.y - center.y) * legCenterForce.x;
    }

    Vertex getLegCenterForce() {
        return legCenterForce;
    }

    double getLegTorsionForce() {
        return legTorsionForce;
    }

    void defineTextureSegment(MultisegmentTexture.SegmentInfo segment, boolean mirror) {
        this.segment = segment;
        this.mirror = mirror;
    }

    /** Turns the leg's segment from the hip towards the foot, relative to the body. */
    private void updateSegment() {
        if (segment == null)
            return;
        // World angle of the hip-to-foot line minus the body's direction. Reached only from
        // methods that have already checked the parent.
        float angle = (float) Math.toDegrees(Math.atan2(foot.y - hip.y, foot.x - hip.x)) - parent.getHexapodDirection();
        // A mirrored segment turns the other way.
        segment.setRotation(mirror ? -angle : angle);
    }

    void visualize() {
        // Draws nothing until a parent is set.
        if (parent != null)
            parent.glLines.drawLine(hip, foot);
    }
}
