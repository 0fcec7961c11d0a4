/*
 * Moves a six-legged creature's body and legs on each game step. updateManipulatedPosition stores
 * only a target heading, while the target position is read from the creature. gameStep then eases
 * the planned heading toward that target, rotates and moves the body toward the creature's planned
 * position, re-plans every leg when anything changed, and fires leg steps in pairs on a timer. The
 * number of legs out of range feeds back through getSlowFactor into how fast the body turns and
 * how often legs step. Leg ranges stay zero until updateSize runs, so call it before initialUpdate
 * hands them to the legs.
 */
package game.movement;

import android.graphics.PointF;
import android.util.SparseArray;

import app.CoreApplication;

import display.gl.GLLine;
import display.gl.MultisegmentTexture;

import game.GameStepObject;
import game.elements.Creature;
import game.elements.ManipulatedObject;
import game.elements.MultitexCreature;
import game.elements.MultitexElement;
import game.geometry.Calculate;
import game.geometry.Vertex;
import game.graphics.ITextureSegment;

import java.util.Locale;

public class HexapodMover implements ManipulatedObject, GameStepObject {

    /**
     * Fractions of body width; for a body 100 wide, updateSize gives legRange 43 and legOutOfRange
     * 57.
     */
    private static float LEG_RANGE = 0.43f;
    private static float LEG_OUT_OF_RANGE = 0.57f;
    static float ELLIPSE_Y = 1.7f;

    GLLine glLines;

    /**
     * Planned heading in degrees that the legs are placed for; it eases toward targetDirection,
     * and the body rotation lags behind it in updateMouchaPosition.
     */
    private float direction = 0;
    private float targetDirection = 0;  // reálný cíl, pro plynulé otáčení...

    private float speed = 10;
    private float rotationSpeed = 20;
    private float translationSpeed = 10;

    /**
     * Stays -1 until the game loop assigns a priority through setGameStepPrio.
     */
    private int gameStepPrio = -1;


    /**
     * Both stay zero until updateSize runs.
     */
    float legRange = 0;
    float legOutOfRange = 0;
    /**
     * Recounted only in gameStep when targetUpdate is set; getSlowFactor maps it to a slowdown.
     */
    private int legsOutOfRangeNumber = 0;

    private SparseArray<HexapodMoverLeg> legs = new SparseArray<>();

    // dopocty:
    private Vertex centerForce = new Vertex();
    private Vertex positionDiffVektor = new Vertex();

    /**
     * Scaled time accumulator, drained in whole legStepTime units by the stepping loop in
     * gameStep.
     */
    private double time = 0;
    int step = 0;
    /**
     * Seconds per leg step, recomputed by setSpeed from speed and body width.
     */
    private double legStepTime = 1;
    /**
     * Starting at 5 makes the first advance give side 1 → 0 and index 2 → 0, so the first leg
     * stepped is leg 0.
     */
    int stepIndex = 5;  // začne na nule (po zvyšení nula)
    /**
     * Number of leg steps still queued; it is refilled to the leg count after every re-plan.
     */
    int stepBucket = 0;
    boolean targetUpdate = false;
    /**
     * Smoothed copy of getSlowFactor, so turning and step timing change gradually rather than
     * jumping.
     */
    private float inertialSlowFactor = 1;

    public PointF getPosition() {
        return hexapod.getPosition();
    }

    PointF getPlannedPosition() {
        return hexapod.getTargetPosition();
    }

    /**
     * Sprite rotation is offset by 90 degrees from the movement heading; initialUpdate and
     * updateMouchaPosition add the 90 back.
     */
    float getHexapodDirection() {
        return hexapod.getRotation() - 90;
    }

    float getHexapodMomentOfInertia() {
        return hexapod.getSize().x / 4;  // hnusná konstanta
    }

    MultitexElement.Type getHexapodType() {
        return hexapod.getType();
    }


    private final MultitexCreature hexapod;


    public HexapodMover(MultitexCreature hexapod) {
        this.hexapod = hexapod;
        initGraphics();
        initLegs();
    }


    @Override
    public float getDirection() {
        return direction;
    }

    /**
     * Body width 100 at speed 10 gives translationSpeed 0.1, rotationSpeed 18 degrees per second
     * and legStepTime 0.17*100/10 = 1.7 seconds.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
        translationSpeed = speed / getSize().x;
        rotationSpeed = 180 * translationSpeed;
        legStepTime = 0.17 * getSize().x /  speed;
    }

    /**
     * Must run before initialUpdate, which passes these ranges on to every leg.
     */
    public void updateSize() {
        legRange = LEG_RANGE * hexapod.getSize().x;
        legOutOfRange = LEG_OUT_OF_RANGE * hexapod.getSize().x;
    }

    @Override
    public int getGameStepPrio() {
        return gameStepPrio;
    }

    @Override
    public void setGameStepPrio(int gameStepPrio) {
        this.gameStepPrio = gameStepPrio;
    }


    /* Kvůli inicializaci... */
    public void initialUpdate() {
        // Aligns the body with the planned heading, so no turn is pending at start.
        hexapod.setRotation(getDirection()+90);

        // zakresli nohy
        for (int i = 0; i < legs.size(); i++) {
            HexapodMoverLeg leg = legs.valueAt(i);
            leg.setParent(this);
            leg.setRange(legRange, legOutOfRange);
            leg.updateStep(getDirection());
            leg.getFootPosition().set(leg.P2_foot_actual);
        }
    }

    // grafická reprezentace hexapoda
    private void initGraphics() {
        glLines = new GLLine();
        glLines.setColor(0x80ffff00);
        glLines.setPosition(0,0);  // relativní, takže je to ok
        glLines.setScale(1f, 1f);
        glLines.setShapeType(1);
        glLines.setWidth(1f);
        glLines.setName("moucha-mover-line");
    }

    /**
     * Only MOUCHA and KOMAR types get legs. Indices 0 to 2 are one side, front to back, and 3 to 5
     * mirror them with the sign of each angle flipped.
     */
    private void initLegs() {
        if (hexapod.getType() == MultitexElement.Type.MOUCHA) {
            // koxy, kolo, koleno
            float angleFT = 45;
            float angleMT = 66;
            float angleFB = 27;
            float angleBT = 37;
            float angleFC = 0;
            float angleMC = 17;
            float angleBC = 0;
            float legLength = 0.8f;
            legs.put(0, new HexapodMoverLeg(0, -angleFT, 0.23f, angleFC-angleFB, legLength));
            legs.put(1, new HexapodMoverLeg(1, -angleMT, 0.17f, -90+angleMC, 0.7f));
            legs.put(2, new HexapodMoverLeg(2, 0, 0.07f, 180+angleBC+angleBT, 0.7f));

            legs.put(3, new HexapodMoverLeg(3, angleFT, 0.23f, angleFC+angleFB, legLength));
            legs.put(4, new HexapodMoverLeg(4, angleMT, 0.17f, 90-angleMC, 0.7f));
            legs.put(5, new HexapodMoverLeg(5, 0, 0.07f, 180-angleBC-angleBT, 0.7f));
        } else if (hexapod.getType() == MultitexElement.Type.KOMAR) {
            // koxy, kolo, koleno
            float angleFT = 30;
            float angleMT = 30;
            float angleFB = 27;
            float angleBT = 37;
            float angleFC = 0;
            float angleMC = 17;
            float angleBC = 0;
            float legLength = 0.8f;
            legs.put(0, new HexapodMoverLeg(0, -angleFT, 0.17f, angleFC-angleFB, legLength));
            legs.put(1, new HexapodMoverLeg(1, -angleMT, 0.17f, -90+angleMC, 0.70f));
            legs.put(2, new HexapodMoverLeg(2, 0, 0.07f, 180+angleBC+angleBT, 0.60f));

            legs.put(3, new HexapodMoverLeg(3, angleFT, 0.17f, angleFC+angleFB, legLength));
            legs.put(4, new HexapodMoverLeg(4, angleMT, 0.17f, 90-angleMC, 0.70f));
            legs.put(5, new HexapodMoverLeg(5, 0, 0.07f, 180-angleBC-angleBT, 0.60f));
        }
    }

    // for visualization
    private void initLegsVis() {
        if (hexapod.getType() == MultitexElement.Type.MOUCHA) {
            // koxy, kolo, koleno
            float angleFT = 45;
            float angleMT = 66;
            float angleFB = 27;
            float angleBT = 37;
            float angleFC = 0;
            float angleMC = 17;
            float angleBC = 0;
            float legLength = 0.8f;
        legs.put(0, new HexapodMoverLegVisualized(0, -angleFT, 0.23f, angleFC-angleFB, legLength));
        legs.put(1, new HexapodMoverLegVisualized(1, -angleMT, 0.17f, -90+angleMC, 0.7f));
        legs.put(2, new HexapodMoverLegVisualized(2, 0, 0.07f, 180+angleBC+angleBT, 0.7f));

        legs.put(3, new HexapodMoverLegVisualized(3, angleFT, 0.23f, angleFC+angleFB, legLength));
        legs.put(4, new HexapodMoverLegVisualized(4, angleMT, 0.17f, 90-angleMC, 0.7f));
        legs.put(5, new HexapodMoverLegVisualized(5, 0, 0.07f, 180-angleBC-angleBT, 0.7f));

        } else if(hexapod.getType() == MultitexElement.Type.KOMAR) {
            // koxy, kolo, koleno
            float angleFT = 30;
            float angleMT = 30;
            float angleFB = 27;
            float angleBT = 37;
            float angleFC = 0;
            float angleMC = 17;
            float angleBC = 0;
            float legLength = 0.8f;
            legs.put(0, new HexapodMoverLegVisualized(0, -angleFT, 0.17f, angleFC-angleFB, legLength));
            legs.put(1, new HexapodMoverLegVisualized(1, -angleMT, 0.17f, -90+angleMC, 0.7f));
            legs.put(2, new HexapodMoverLegVisualized(2, 0, 0.07f, 180+angleBC+angleBT, 0.6f));

            legs.put(3, new HexapodMoverLegVisualized(3, angleFT, 0.17f, angleFC+angleFB, legLength));
            legs.put(4, new HexapodMoverLegVisualized(4, angleMT, 0.17f, 90-angleMC, 0.7f));
            legs.put(5, new HexapodMoverLegVisualized(5, 0, 0.07f, 180-angleBC-angleBT, 0.6f));
        }
    }


    // Nastav nohy do klidové pozice
    public void setZeroPosition() {
        // Each foot is reset to its P0_foot_real point before the leg itself is placed in zero
        // position.
        for (int i = 0; i < legs.size(); i++) {
            HexapodMoverLeg leg = legs.valueAt(i);
            leg.getFootPosition().set(leg.P0_foot_real);
            leg.placeLegToZeroPosition();
        }
    }



    public PointF getSize() {
        return hexapod.getSize();
    }

    @Override
    public float getSlowFactor() {
        // Zero out-of-range legs give 1, one gives 1.2, two give 1.7, and three or more give 2.3.
        float slow = 1f;
        if (legsOutOfRangeNumber >= 1) slow = 1.2f;
        if (legsOutOfRangeNumber >= 2) slow = 1.7f;
        if (legsOutOfRangeNumber >= 3) slow = 2.3f;
        return slow;
    }

    public SparseArray<HexapodMoverLeg> getLegs() {
        return legs;
    }


    /**
     * Define texture to legParts
     */
    public void defineLeg(int legIndex, ITextureSegment textureSegment) {
        // Texture is only assigned when the creature's GL element is a MultisegmentTexture.
        // Mirroring comes out true for legs 0, 1 and 5 and false for legs 2, 3 and 4.
        HexapodMoverLeg leg = legs.get(legIndex);
        if (hexapod.getGlElement() instanceof MultisegmentTexture) {
            MultisegmentTexture graphicsElement = (MultisegmentTexture) hexapod.getGlElement();
            boolean mirror = (legIndex < 3);  // levá strana je zrcadlově obráceně
            if (legIndex % 3 == 2) mirror = !mirror;
            leg.defineTextureSegment(graphicsElement.getSegment(textureSegment), mirror);
        }
    }


    /**
     * Visualize legs of hexapod
     */
    void visualize() {
        for (int i = 0; i < legs.size(); i++) {
            HexapodMoverLeg leg = legs.valueAt(i);
            leg.visualize();
        }
    }


    // Pohnút mouchou...
    @Override
    public void updateManipulatedPosition(PointF p, float directionAlpha) {
        // Only the heading is used; the position target is read from hexapod.getTargetPosition,
        // and err stays 0 here.
        int err=0;
        try {
            targetUpdate = true;
            targetDirection = directionAlpha;  // Reálný cíl...
        } catch (Exception e) {
            String txt = String.format(Locale.ENGLISH, "HexapodMover.updateManipulatedPosition() err=%d; %s", err, e.getMessage());
            CoreApplication.logMsg(txt, true);
        }
    }


    /**
     * Krokuje pouze 1 nohou s kontrolou dosahu...
     */
    private void performStep(int stepIndex, boolean kontrola) {
        // With kontrola set, a leg steps if canStepRange or outOfRange is true; without it, only
        // an out-of-range leg steps.
        HexapodMoverLeg leg = legs.get(stepIndex);
        if ((kontrola && leg.canStepRange) || leg.outOfRange) {
            leg.updateStep(getDirection());
        }
    }



    /**
     * Posune a otočí tělo směrem k plánované pozici a směru.
     * Vrací true, pokud se tělo pohnulo.
     */
    private boolean updateMouchaPosition(double deltaTime) {

        positionDiffVektor.set(getPlannedPosition()).sub(getPosition());
        float currentDirection = getHexapodDirection();
        // Signed turn still needed to bring the body's heading to the planned direction,
        // normalized by Calculate.normalizeAngle.
        float rotDistance = Calculate.normalizeAngle(getDirection()-currentDirection);

        boolean posUpdate = false;
        // Gaps under 0.1 in position or angle count as arrived, which stops endless
        // micro-corrections.
        if (positionDiffVektor.distance() > 0.1) posUpdate = true;
        boolean rotUpdate = false;
        if (!Calculate.isEqual(rotDistance, 0, 0.1)) rotUpdate = true;
        if (posUpdate || rotUpdate) {

            centerForce.set(0, 0);
            double torsionForce = 0;

            // Pro kazdou nohu vypocitat silu a točivy moment (Torsion force)
            for (int i = 0; i < legs.size(); i++) {
                HexapodMoverLeg leg = legs.get(i);
                leg.updateForceAndMoment();

                centerForce.add(leg.getLegCenterForce());
                torsionForce += leg.getLegTorsionForce();
            }

            // rotace a translace
            if (posUpdate) {
                double angleForce = Math.atan2(positionDiffVektor.y, positionDiffVektor.x);

                // Example: gap 60 with translationSpeed 0.1 and deltaTime 0.016 gives forceValue
                // 10 and move 0.016*10*27*0.1 = 0.432. The cap keeps one frame from covering more
                // than a sixth of the gap.
                double forceValue = positionDiffVektor.distance() / 6;

                double move = deltaTime * forceValue * 27 * translationSpeed;

                if (move > forceValue) move = forceValue;

                hexapod.getPosition().x += Math.cos(angleForce) * move;
                hexapod.getPosition().y += Math.sin(angleForce) * move;
            }


            if (rotUpdate) {

                // Turn speed scales with the remaining angle up to 10 degrees. Example:
                // rotDistance 5 with rotationSpeed 18 gives 9 degrees per second, so 0.18 degrees
                // in a 0.02 second frame when inertialSlowFactor is 1.
                double relativeSpeed = Math.abs(rotDistance);
                if (relativeSpeed > 10) relativeSpeed = 10;
                relativeSpeed = relativeSpeed / 10;
                relativeSpeed *= rotationSpeed;

                double maxAngleDelta = relativeSpeed * deltaTime / inertialSlowFactor;  // Limit otačení

                double delta = 0;
                // Clamping to rotDistance prevents overshooting the planned heading in either
                // direction.
                if (rotDistance > 0) delta = Math.min(maxAngleDelta, rotDistance);
                else delta = Math.max(rotDistance, -maxAngleDelta);

                // Otáčení
                currentDirection = currentDirection + (float) delta;
                currentDirection = Calculate.normalizeAngle(currentDirection);  // Normalizace
                hexapod.setRotation(currentDirection + 90);

                if (Float.isNaN(currentDirection)) CoreApplication.logMsg("Float.isNaN(currentDirection)");
            }

            return true;
        } else {
            return false;
        }
    }


    @Override
    public void gameStep(double deltaTime) {
        int err=0;
        try {
            // bez zivota se nebude nic delat
            if (hexapod.getState() != Creature.State.ALIVE) {
                err = 13;
                direction = getHexapodDirection();


                // a nohy stahnout...
                for (int i = 0; i < legs.size(); i++) {
                    HexapodMoverLeg leg = legs.valueAt(i);
                    leg.placeLegToZeroPosition();
                }
                targetUpdate = false;
                return;
            }


            // Inertial action == plyná jízda
            err = 6;
            // Moves inertialSlowFactor toward getSlowFactor by at most 10 units per second.
            // Example: from 1 to 2.3 with deltaTime 0.05 it goes 1.5, 2.0, then 2.3.
            if (inertialSlowFactor != getSlowFactor()) {
                float delta = getSlowFactor() - inertialSlowFactor;  // rozdil
                double move = deltaTime * 10;
                double currentDelta;
                if (delta > 0) {
                    currentDelta = Math.min(delta, move);
                } else {
                    currentDelta = Math.max(delta, -move);
                }

                inertialSlowFactor += currentDelta;
            }



            // Dokroc smerem k targetDirection (kontrola otocky)
            float angleDistancePosition = Calculate.normalizeAngle(targetDirection - direction);
            if (Math.abs(angleDistancePosition) > 0.01) {

                // The turn step shrinks as inertialSlowFactor rises, so strained legs slow the
                // turning.
                double rotDeltaAngle = rotationSpeed * deltaTime / inertialSlowFactor;  // mensi u brzdy
                // For a near half-turn, the sign is drawn at random, so the creature turns either
                // way instead of always the same side.
                if (Math.abs(angleDistancePosition) > 179.9) angleDistancePosition = Math.abs(angleDistancePosition) * (CoreApplication.rand.nextInt(2) * 2 - 1);  // Trik na otoku o 180deg
                if (angleDistancePosition > 0) rotDeltaAngle = Math.min(rotDeltaAngle, angleDistancePosition);
                else rotDeltaAngle = Math.max(angleDistancePosition, -rotDeltaAngle);

                direction = direction + (float) rotDeltaAngle;
                direction = Calculate.normalizeAngle(direction);  // Normalizace

                err = 7;
                // A heading change forces every leg to re-plan below.
                targetUpdate = true;
            }


            // Změna pozice - posun mouchy(center)
            err = 8;
            if (updateMouchaPosition(deltaTime)) {
                targetUpdate = true;
            }

            // Updating, kazdou nohu na zaklade smeru a centra nohu...
            if (targetUpdate) {
                err = 9;

                // provedu update, vse ostatni se deje automaticky ve stepech
                legsOutOfRangeNumber = 0;
                for (int i = 0; i < legs.size(); i++) {
                    err = i;
                    HexapodMoverLeg leg = legs.valueAt(i);
                    leg.update(getDirection());
                    if (leg.outOfRange) legsOutOfRangeNumber++;
                }

                // Queues one step per leg, so six steps follow each re-plan.
                stepBucket = legs.size();
            }

            err = 10;
            // The timer advances by the square of inertialSlowFactor, so at 2.3 steps come 5.29
            // times as often as at 1.
            time += Math.pow(inertialSlowFactor, 2) * deltaTime;
            // Time is used up even when the queue is empty, so queued steps never fire in a burst
            // after an idle spell.
            while (time > legStepTime) {
                // krokovat

                time = time - legStepTime;

                // pokud je krokovaci fronta prazdna
                if (stepBucket == 0) continue;
                stepBucket--;

                // stridave strany, na kazde strane dalsi rada
                int side = stepIndex / (legs.size()/2);
                int index = stepIndex % (legs.size()/2);

                index = (index + 1) % (legs.size()/2);
                side = 1 - side;
                stepIndex = index + side * (legs.size()/2);

                err = 11;
                performStep(stepIndex, true);

                // protilehla rada na stejne strane
                int stepIndexOpposite = (legs.size()/2 - 1 - index) + side * (legs.size()/2);
                performStep(stepIndexOpposite, false);

            }

            // Cleared so the next frame re-plans legs only if the heading, the position or
            // updateManipulatedPosition sets it again.
            targetUpdate = false;

        } catch (Exception e) {
            // err records the last stage reached, so the logged line locates where the exception
            // was raised.
            String txt = String.format(Locale.ENGLISH, "HexapodMover.gameStep() err=%d; %s", err, e.getMessage());
            CoreApplication.logMsg(txt, true);
        }


    }


}
