/*
 * Models an enemy creature that has health, a lifecycle state, movement toward a target, and shots
 * aimed at players. Damage comes in through damage(), which clamps health in removeHealth, adds to
 * a decaying shake value, plays a hit sound and, at zero health, credits the shooting player and
 * starts leave(). fire() builds a shot, adds random spread shaped by shot type, game level and
 * accuracy, aims it at the nearest player with optional lead, and places it at a per-type muzzle
 * point from updateFirePos. Each frame, gameStep advances the shooting timer and the shake decay,
 * which fishMove and getRenderRotation then read. setTargetMover must be called before setSpeed or
 * getMovementDirection.
 */
package game.elements;

import android.graphics.PointF;

import app.CoreApplication;

import display.gl.GLTexture;
import display.gl.MultisegmentTexture;

import game.BaseGame;
import game.Controller;
import game.GameState;
import game.SeattleGame;
import game.SeattleSpriteFactory;
import game.elements.player.Player;
import game.elements.player.SeattlePlayer;
import game.geometry.Calculate;
import game.matrix.CreatureMatrix;
import game.movement.CreatureVisualizer;
import game.movement.TargetMover;

import java.util.Locale;

import media.MediaManager;

public class Creature extends MultitexElement implements HealthElement, ShootingElement {

    /**
     * Lifecycle of a creature, each constant paired with a fixed integer code and a display name.
     * ALIVE is the starting state, and leave() moves it to KILLED.
     */
    public enum State {
        NONE(0, "NONE"),
        ALIVE(1, "ALIVE"),
        KILLED(2, "KILLED"),
        DEAD(3, "DEAD");
        private final int value;
        private final String name;

        State(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static final boolean renderCreatureFireCross = false;
    static public final boolean hexapodVisualisationEnabled = false;
    static public final boolean hexapodLegsVisualisationEnabled = false;

    /**
     * Width and height of the creature's margin box. updateMargin rewrites it in place, so callers
     * holding the returned object see later updates.
     */
    private final PointF marginSize = new PointF();
    private GLTexture texture = null;
    private State state = State.ALIVE;

    private Shot.Type shotType = Shot.Type.NOTHING;
    private double timeFromShooting = 0.0;
    private MovingCrossMark creatureFireCross = null;

    /**
     * Time in seconds over which damageVisualizationValue halves in gameStep.
     */
    private double damageHalflife = 1.0;
    /**
     * Accumulated absorbed damage that drives the shake and wobble effects. It decays toward zero
     * over time and is snapped to 0 below 0.1.
     */
    private double damageVisualizationValue = 0.0;
    /**
     * Kept at 100 or below by resetHealth and removeHealth, and never below 0, so isDead can test
     * for exact equality with zero.
     */
    private float health = 0;
    private PointF targetPosition = new PointF();
    private TargetMover targetMover = null;
    private CreatureVisualizer creatureVisualizer = null;

    public Creature(Type type) {
        super(type);
        setName("creature");
        init();
    }

    public PointF getMarginSize() {
        return marginSize;
    }

    /**
     * Width is the type's base size and height is that size times the type's y factor. For
     * example, size 40 with y factor 0.5 gives a 40 by 20 margin.
     */
    public void updateMargin() {
        marginSize.x = getType().getSize();
        marginSize.y = getType().getSize() * getType().getyFactor();
    }

    /**
     * The margin is recomputed after each texture change so that it keeps following the type's
     * size.
     */
    public void setTexture(GLTexture texture) {
        this.texture = texture;
        setGlElement(texture);
        updateMargin();
    }

    @Override
    public void setMultiTexture(MultisegmentTexture multiTexture) {
        super.setMultiTexture(multiTexture);
        updateMargin();
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Shot.Type getShotType() {
        return shotType;
    }

    public void setShotType(Shot.Type shotType) {
        this.shotType = shotType;
    }

    public double getTimeFromShooting() {
        return timeFromShooting;
    }

    public void setDamageHalflife(double damageHalflife) {
        this.damageHalflife = damageHalflife;
    }

    public double getDamageVisualizationValue() {
        return damageVisualizationValue;
    }

    public void setDamageVisualizationValue(double damageVisualizationValue) {
        this.damageVisualizationValue = damageVisualizationValue;
    }

    /**
     * Returns a fresh random angle in the range from minus to plus the current shake value on
     * every call, so each frame renders a different jitter. With a value of 12 the result lies
     * between -12 and 12 degrees, and with a value of zero it is exactly 0.
     */
    public double getDamageVisualizationRotation() {
        if (damageVisualizationValue == 0.0) return 0.0;
        return (1.0f - CoreApplication.rand.nextFloat() * 2.0f) * damageVisualizationValue;
    }

    public float getHealth() {
        return health;
    }

    @Override
    public void setHealth(float health) {
        this.health = health;
    }

    public PointF getTargetPosition() { return targetPosition; }

    /**
     * The new target is forwarded to the mover and the visualizer only when they are attached.
     * Otherwise it is stored and later passed on by setTargetMover.
     */
    public void setTargetPosition(PointF target) {
        targetPosition = target;
        if (targetMover != null) {
            targetMover.setTarget(targetPosition);
        }
        if (creatureVisualizer != null) {
            creatureVisualizer.updateTargetPosition(targetPosition);
        }
    }

    public  TargetMover getTargetMover() { return targetMover; }

    /**
     * Seeds the mover from the current position and the stored target, then registers it as a
     * game-step object with priority -4. The visualizer, created in init while the mover was still
     * null, is given the mover here.
     */
    public void setTargetMover(TargetMover targetMover) {
        this.targetMover = targetMover;
        targetMover.setPosition(getPosition());
        targetMover.setTarget(targetPosition);
        targetMover.setSpeedup(0,0.5*getSize().x,0.7);
        addGameStepObject(targetMover, -4);
        if (creatureVisualizer != null) {
            creatureVisualizer.setTargetMover(targetMover);
        }
    }

    /**
     * Needs a mover set through setTargetMover beforehand, because targetMover is dereferenced
     * without a null check.
     */
    public void setSpeed(float speed) {
        targetMover.setSpeed(speed);
    }

    public void initialUpdatePosition() {
    }

    /**
     * Reports the heading of the mover's last step, so it also needs an attached mover.
     */
    public float getMovementDirection() {
        return targetMover.getLastDirection();
    }

    /**
     * Runs from the constructor. Health starts full, and when target visualisation is on, a
     * visualizer is attached for both rendering and game steps. Fish types get their arrow
     * recoloured.
     */
    private void init() {
        resetHealth();
        if (BaseGame.SHOW_TARGET_VIS) {
            creatureVisualizer = new CreatureVisualizer(getTargetMover());
            addRenderableObject(creatureVisualizer, 1);
            addGameStepObject(creatureVisualizer, 1);
            if (getType() == Type.FISH || getType() == Type.FISH_BLUE_YELLOW) {
                creatureVisualizer.getRealPositionArrow().setColor(0xffff00ff);
            }
        }
    }

    public CreatureVisualizer getCreatureVisualizer() {
        return creatureVisualizer;
    }

    @Override
    public void resetHealth() {
        // Full health is 100. This is the scale on which damage values and the 10-point hit-sound
        // threshold in damage() operate.
        float FULL_HEALTH = 100;
        setHealth(FULL_HEALTH);
    }

    @Override
    public float removeHealth(float damage) {
        // Health never goes below zero. The return value is the damage this creature absorbed.
        // With health 30: damage 50 returns 30 and health becomes 0, while damage 10 returns 10
        // and health becomes 20.
        if (health > damage) {
            health -= damage;
        } else {
            damage = health;
            health = 0f;
        }
        return damage;
    }

    /**
     * Exact equality with zero works here because removeHealth sets health to precisely 0f when
     * damage reaches or exceeds it.
     */
    public boolean isDead() {
        return health == 0;
    }

    private float fishPulsingRotation = 0;

    /**
     * Adds a per-type offset to the base rotation. Fish use the pulsing wobble from fishMove
     * instead of the random shake, aliens use half the shake, and jellyfish, tanks and U-boats get
     * no offset at all.
     */
    @Override
    public float getRenderRotation(){
        double damageVisualization = getDamageVisualizationRotation();
        if (getType() == Type.FISH || getType() == Type.FISH_BLUE_YELLOW) damageVisualization = fishPulsingRotation;
        if (getType() == Type.ALIEN) damageVisualization /= 2;
        if (getType() == Type.MEDUZA || getType() == Type.PANZER || getType() == Type.U_BOAT) damageVisualization = 0;
        return getRotation() + (float) damageVisualization;
    }

    @Override
    public void damage(DamageElement damageElement) {
        // Only the amount actually absorbed is reported back through useDamage and added to the
        // shake value. A 50-point hit on a creature with 30 health therefore counts as 30.
        float damage = damageElement.getDamage();
        damage = removeHealth(damage);
        damageElement.useDamage(damage);


        damageVisualizationValue += damage;

        MediaManager.Media sound;
        // One hit in three plays the lighter sound, and only when at most 10 points were absorbed.
        // Every other hit plays the heavier one. A sound is skipped while that same sound is still
        // playing, so rapid hits do not stack.
        if (((CoreApplication.rand.nextInt(3)) <= 0) && !(damage > 10))
        {
            sound = MediaManager.Media.FX_SEATTLE_HIT1;
        }
        else
        {
            sound = MediaManager.Media.FX_SEATTLE_HIT3;
        }
        if (!BaseGame.mediaManager().isPlaying(sound)) {
            BaseGame.mediaManager().play(sound);
        }

        // Credit for the kill goes to a player only when a shot fired by a SeattlePlayer dealt the
        // final damage. Any other source is only logged, but leave() runs in every case.
        if (isDead())
        {
            if (damageElement instanceof Shot) {
                Shot shot = (Shot) damageElement;
                if (shot.getParent() instanceof SeattlePlayer) {
                    SeattlePlayer player = (SeattlePlayer) shot.getParent();
                    player.kill(shot,this);
                } else {
                    CoreApplication.logMsg(String.format(Locale.ENGLISH, "Creature.damage() %s by %s", shot.getParent().getName(), shot.getName()));
                }
            } else {
                CoreApplication.logMsg(String.format(Locale.ENGLISH, "Creature.damage() by %s", ((Element)damageElement).getName()));
            }
            leave();
        }
    }

    /**
     * Marks the creature KILLED and starts its exit with a 1.5 argument. The death sound plays
     * only while a game is running and health is zero.
     */
    public void leave() {
        setState(State.KILLED);
        elementLeave(1.5);
        if (BaseGame.state().isGameRunning() && isDead()) {
            playLeaveSound();
        }
        if (getType() != Type.MEDUZA) {
            // Spin speed lies between 177 and 410 degrees, for example 177 + 0.5 × 233 = 293.5. A
            // coin flip picks the sign, and the last argument is one fifth of that speed.
            // Jellyfish do not spin.
            float spinSpeed = 177.0f + CoreApplication.rand.nextFloat() * (433.0f - 200.0f);
            setRotation(0, (CoreApplication.rand.nextInt(2) == 0 ? 1 : -1) * spinSpeed, spinSpeed / 5.0f);
        }
    }

    /**
     * Besides the base cleanup, the creature is taken out of the game's rendering list.
     */
    @Override
    public void onRemove() {
        super.onRemove();
        BaseGame.game().removeRenderingElement(this);
    }

    private void playLeaveSound() {
        switch (getType()) {
            case SUPERMUF:
            case ALIEN:
            case FISH:
            case FISH_BLUE_YELLOW:
            case SHARK_BLUE:
            case SHARK_GRAY:
            case SHIP:
            case HELICOPTER:
                BaseGame.mediaManager().playDino();
            case CORONA:
            case MOUCHA:
            case KOMAR:
            case MEDUZA:
                BaseGame.mediaManager().playSplt();
                break;
            default:
                break;
        }
    }

    /**
     * Score is ten times the power of the shot type this creature carries.
     */
    public float getScore() {
        return shotType.getPower() * 10;
    }

    /**
     * Writes the muzzle point into firePos: a point at angle rotationB, at distance r times the
     * creature's width from its centre. Types that leave r at 0, such as jellyfish, sharks, ships
     * and helicopters, fire from the centre.
     */
    public void updateFirePos(PointF firePos, Shot.Type shotType) {
        float rotationB = 0;
        float r = 0;
        switch (getType()) {
            case SUPERMUF:
                rotationB = getRotation();
                r = 0.0f;
                break;
            case PANZER:
                rotationB = getRotation();
                r = 0.0f;
                break;
            case U_BOAT:
                CreatureMatrix creatureMatrix = SeattleGame.game().getCreatureMatrix();
                // U-boats offset the muzzle by 160 degrees by default. Lasers 1 to 4 use 20
                // degrees and a wider radius, and non-laser shots use 250 degrees whenever the
                // creature matrix exists and is not moving down. With flipX the angle is mirrored
                // by adding 180.
                boolean is4BoatLaser = shotType == Shot.Type.LASER_1 || shotType == Shot.Type.LASER_2 || shotType == Shot.Type.LASER_3 || shotType == Shot.Type.LASER_4;
                float alpha = 160f;
                if (is4BoatLaser) {
                    alpha = 20f;
                }
                if (creatureMatrix != null && creatureMatrix.getMatrixDirection() != Controller.Button.DOWN && !is4BoatLaser) {
                    alpha = 250f;
                }
                r = 0.13f;
                if (is4BoatLaser) {
                    r = 0.20f;
                }
                if (getFlipX()) {
                    rotationB = getRotation() + 180f + alpha;
                } else {
                    rotationB = getRotation() - alpha;
                }
                break;
            case ZEPPELIN_GROSS:
            case ZEPPELIN:
                rotationB = getRotation();
                r = 0.0f;
                break;
            case ALIEN:
                rotationB = getRotation() + 90;
                r = 0.20f;
                break;
            case FISH_BLUE_YELLOW:
            case FISH:
                // Fish
                rotationB = getRotation();
                r = 0.40f;
                break;
            case MOUCHA:
            case KOMAR:
                rotationB = getRotation() - 90;
                r = 0.40f;
                break;
            case MEDUZA:
            case SHARK_BLUE:
            case SHARK_GRAY:
            case SHIP:
            case HELICOPTER:
            case CORONA:
                rotationB = getRotation();
                break;
        }
        // The radius is a fraction of the creature's width. For example, 0.40 × a width of 50 puts
        // the muzzle 20 units from the centre.
        r *= getSize().x;
        double x = Math.cos(rotationB * Math.PI / 180) * r + getPosition().x;
        double y = Math.sin(rotationB * Math.PI / 180) * r + getPosition().y;
        firePos.x = (float)x;
        firePos.y = (float)y;
    }

    @Override
    public Shot fire(float direction, Shot.Type shotType) {
        Shot shot = SeattleSpriteFactory.createShot(shotType);
        shot.setParent(this);

        // Any value above zero starts the shooting timer that gameStep advances and fishMove
        // reads. It is tiny so that the pulse starts near its peak.
        timeFromShooting = 1e-6;

        // The base spread is a factor in -1..1 times 7..30 degrees, so it lies anywhere in -30..30
        // and is most often close to the aim. Shot types below scale or widen it and set the shot
        // speed. Types that are not listed keep speed 0.
        float signF = (CoreApplication.rand.nextFloat() * 2.0f - 1.0f);
        float randomSpread = 7.0f + CoreApplication.rand.nextFloat() * 23f;
        float rotation = signF * randomSpread;
        float additionalAcc = 1;
        float shotSpeed = 0;

        switch (shotType) {
            case LASER_ALIEN_1:
                rotation = signF * randomSpread;
                shotSpeed = 100.0f;
                break;
            case LASER_ALIEN_2:
                // LASER_ALIEN_2 widens the spread by a further 7 degrees in the same direction,
                // giving a magnitude of 7..37.
                rotation += (rotation > 0 ? 1 : -1) * 7;
                shotSpeed = 166.0f;
                break;
            case LASER_ALIEN_3:
                rotation = signF * randomSpread;
                shotSpeed = 278.0f;
                break;
            case KORONA_1:
                rotation = signF * randomSpread;
                shotSpeed = 177.0f;
                break;
            case KORONA_2:
                rotation = signF * randomSpread;
                shotSpeed = 223.0f;
                break;
            case KORONA_3:
                rotation = (float) (signF * randomSpread * 0.666);
                shotSpeed = 297.0f;
                break;
            case RADIOAKTIV_1:
                rotation = (float) (signF * randomSpread * 0.3);
                shotSpeed = 273.0f;
                break;
            default:
                break;
        }

        // Level 0 widens the spread by 1.7 and level 2 narrows it to 0.7. Levels 0 and 1 also set
        // a divisor that slows the faster shot types listed below. Other levels keep both factors
        // unchanged.
        switch (BaseGame.GAME_LEVEL) {
            case 0:
                rotation *= 1.7f;
                additionalAcc = 1.8f;
                break;
            case 1:
                additionalAcc = 1.3f;
                break;
            case 2:
                rotation *= 0.7f;
                break;
        }
        // Larger accuracy settings shrink the spread. For example, a 20-degree spread with
        // accuracy 2 becomes 10.
        rotation /= SeattleGame.game().shootingAccuracy;

        switch (shotType) {
            case LASER_ALIEN_3:
            case KORONA_2:
            case KORONA_3:
            case RADIOAKTIV_1:
                shotSpeed /= additionalAcc;
                break;
            default:
                break;
        }
        shot.setSpeed(shotSpeed);

        // When a player exists, the passed direction is subtracted out again, so the final
        // direction is the angle to the player, or to the led point, plus the spread.
        Player player = SeattleGame.state().getNearestPlayer(getPosition());
        if (player != null) {
            float hx = player.getPosition().x - getPosition().x;
            float hy = player.getPosition().y - getPosition().y;
            double r = Calculate.distance(hx, hy);
            double timeOfFlight = r / shot.getSpeed();
            // Half the time, a moving player is led by its speed times the flight time, with the
            // flight time capped at 1.5 seconds. This keeps the lead point from drifting too far.
            if (CoreApplication.rand.nextInt(2) == 0 && player.isMoving()) {
                if (timeOfFlight > 1.5) {
                    timeOfFlight = 1.5;
                }
                double playerDirection = player.getDirection();
                double a = playerDirection * Math.PI / 180;
                hx += player.getSpeed() * timeOfFlight * Math.cos(a);
                hy += player.getSpeed() * timeOfFlight * Math.sin(a);
            }
            // The angle is added only when the aim point is not exactly on the creature, so atan2
            // is never fed a zero vector.
            if ((hx != 0) || (hy != 0)) {
                double offsetDirection = Math.atan2(hy, hx) * 180 / Math.PI;
                offsetDirection -= direction;
                rotation += offsetDirection;
            }
            // Flight time is recomputed from the unled distance. Targets more than 1.5 seconds
            // away get up to 50% more speed. For example, a distance of 600 at speed 200 gives 3
            // s, (3 - 1.5) / 2 = 0.75, and a speed of 200 × 1.375 = 275.
            timeOfFlight = r / shot.getSpeed();
            if (timeOfFlight > 1.5) {
                timeOfFlight = (timeOfFlight - 1.5) / 2.0f;
                if (timeOfFlight > 1.0) timeOfFlight = 1.0;
                shot.setSpeed(shot.getSpeed() * (1.0f + ((float) timeOfFlight) * 0.5f));
            }
        } else {
            if ((SeattleGame.state().isGameOver() || SeattleGame.state().isGameSelection())
                    && CoreApplication.rand.nextInt(3) == 0) {
                // randomly direct shots in game over and selection screens
                rotation = (float) (360.0 * (0.5 - CoreApplication.rand.nextFloat()));
            }
        }
        shot.setDirection(direction + rotation);
        // The shot's sprite is turned to its heading only when the shot does not spin by itself.
        if (!shot.isRotating()) {
            shot.setRotation(direction + rotation);
        }

        // The muzzle position is written directly into the shot's own position object.
        updateFirePos(shot.getPosition(), shotType);
        shot.setMoving(true);
        shot.initRendering();
        return shot;
    }

    /**
     * Fish and sharks keep horizontal headings flat and tilt toward vertical headings. U-boats and
     * zeppelins are handled by setUboatRotation, and insects and corona face 90 degrees off their
     * movement direction. All other types are left as they are.
     */
    public void setCreatureRotation(float direction, float zoom, double dt) {
        switch (getType()) {
            case FISH_BLUE_YELLOW:
            case FISH:
            case SHARK_BLUE:
            case SHARK_GRAY:
                boolean flipXA = false;
                float desiredRotation = 30;
                float deviationDeg = 1;
                float verticalDeviationDeg = 90 - deviationDeg;
                boolean valid = false;
                float rotationB = getRotation();

                // step 0 - identify current position around 0 or 180 deg and compute
                // if we will enter area around 90 or 270
                boolean flipX = getFlipX();
                boolean rotateToFlipX;
                if (flipX == true) {
                    // rotateToFlipX is true when the heading lies in the horizontal half that the
                    // current flip does not face. The 0.5-degree margins keep a heading near the
                    // 90 or 270 boundary from toggling the flip back and forth.
                    rotateToFlipX = ((direction - 0.5f) > 90.0f) && (((direction) + 0.5f) < 270.0f) || ((direction + 0.5f) < -90);
                } else {
                    rotateToFlipX = ((direction + 0.5f) < 90.0f) && (((direction) - 0.5f) > -90.0f) || ((direction - 0.5f) > 270);
                }


                // step 1 - identify current state around 0, 90, 180 or 270
                if ((direction >= 180 - deviationDeg) && (direction <= 180 + deviationDeg)) {

                    valid = true;
                    // rotate around 180 deg position
                } else if ((direction >= -180 - deviationDeg) && (direction <= -180 + deviationDeg)) {

                    // rotate around 180 deg position
                    valid = true;
                } else if ((direction >= 0 - deviationDeg) && (direction <= 0 + deviationDeg)) {
                    valid = true;
                    // nothing to rotate around 0 deg position
                } else if ((direction >= 360 - deviationDeg)) {
                    valid = true;
                    // nothing to rotate around 0 deg position
                } else if ((direction > 90 - verticalDeviationDeg) && (direction < 90 + verticalDeviationDeg)) {
                    flipXA = true;
                    valid = true;
                    // rotate around 90 deg position
                } else if ((direction > -270 - verticalDeviationDeg) && (direction < -270 + verticalDeviationDeg)) {
                    flipXA = true;
                    valid = true;
                    // rotate around 90 deg position
                } else if ((direction > 270 - verticalDeviationDeg) && (direction < 270 + verticalDeviationDeg)) {
                    flipXA = true;
                    valid = true;
                    // rotate around -90 deg position
                } else if ((direction > -90 - verticalDeviationDeg) && (direction < -90 + verticalDeviationDeg)) {
                    flipXA = true;
                    valid = true;
                    // rotate around -90 deg position
                } else {
                    CoreApplication.logMsg(String.format(Locale.ENGLISH, "Creature.setCreatureRotation(%.0f) unknown direction", direction));
                }

                // Horizontal headings snap at once to rotation 0, flipping the sprite if needed,
                // with no gradual turn.
                if (!flipXA) {
                    // step 2 - rotate to 0 or 180 deg
                    if (valid) {
                        if (rotateToFlipX) {
                            flipX = !flipX;
                            setFlipX(flipX);
                        }
                        rotationB = 0;
                        setRotation(rotationB);
                        valid = true;


                    }
                } else {
                    // step 2 - rotate to 90 or -90 deg
                    float rotationTo;
                    // alpha rises from 0 at a horizontal heading to 1 at straight up or down and
                    // back to 0, and is negated when the sprite is unflipped. For example, a
                    // heading of 90 gives x = 0 and alpha = 1, so an unflipped fish aims for a
                    // tilt of -30 degrees.
                    float x = Calculate.normalizeAngle(direction - 90);

                    float alpha = (90.0f - Math.abs(x)) / 90.0f; // convert to 0..1..0
                    if (flipX == false) {
                        alpha *= -1;
                    }
                    rotationTo = alpha * desiredRotation;

                    if (rotateToFlipX) {
                        rotationTo = Calculate.normalizeAngle(180 - rotationTo);
                    }
                    float delta = Calculate.normalizeAngle(rotationTo - rotationB);

                    // Each call turns by at most zoom × 360 × dt degrees. For example, zoom 1 at
                    // dt 0.016 allows 5.76 degrees, so the fish eases toward the tilt over several
                    // frames.
                    double limitedZoom = zoom * (360 * dt);
                    double deltaRotation;
                    if (delta > 0) {
                        deltaRotation = Math.min(delta, limitedZoom);
                    } else {
                        deltaRotation = Math.max(delta, -limitedZoom);
                    }
                    rotationB = rotationB + (float) deltaRotation;
                    rotationB = Calculate.normalizeAngle(rotationB);

                    // When the turn carries the sprite past vertical into the other half, the flip
                    // is toggled and 180 is added. This keeps the visible orientation continuous
                    // while the stored rotation stays near horizontal.
                    if (rotateToFlipX) {
                        if (flipX == false) {
                            // +90
                            if ((rotationB > 90) && (rotationB < 270) || (rotationB < -90)) {
                                flipX = true;
                                setFlipX(flipX);
                                rotationB = Calculate.normalizeAngle(rotationB + 180);
                            }
                        } else {
                            // -90
                            if ((rotationB < 90) && (rotationB > -90) || (rotationB > 270)) {
                                flipX = false;
                                setFlipX(flipX);
                                rotationB = Calculate.normalizeAngle(rotationB + 180);
                            }
                        }
                    }
                    setRotation(rotationB);
                }
                break;

            case U_BOAT:
            case ZEPPELIN:
            case ZEPPELIN_GROSS:
                setUboatRotation(direction, zoom, dt);
                break;

            case MOUCHA:
            case KOMAR:
            case CORONA:
                setRotation(direction + 90);
                break;
            default:
                break;
        }
    }

    private void fishMove(double dt) {
        // pulses the fish size after shooting and wobbles it while damaged
        double fishPulsingSize = 1;
        if ((getTimeFromShooting() > 0) && (getTimeFromShooting() < 5)) {
            fishPulsingSize += (1 / (getTimeFromShooting() + 0.5) - 2.0 / 11.0) * 0.2;
        }

        fishPulsingRotation = 0;
        if (getDamageVisualizationValue() > 0) {
            // The shake value is capped at 100 and eased through a sine curve. A value of 50 gives
            // sin(π/4), about 0.71. The result then drives both a wobble of up to ±30 degrees and
            // a size change of up to ±50%.
            double multiplier = getDamageVisualizationValue() / 100.0; // take 100 as full visualization
            multiplier = Math.min(multiplier, 1);
            multiplier = Math.sin(Math.PI * multiplier/2);
            double randomValue = (1.0f - CoreApplication.rand.nextFloat() * 2.0f) * multiplier;
            fishPulsingRotation = (float) randomValue * 30;
            fishPulsingSize *= (1.0 + randomValue * 0.5);
        }
        if (BaseGame.state().getState() == GameState.State.SELECTION) {
            // in selection fish should be always in the original size
            fishPulsingSize = 1;
        }
        // Both axes use the type's base size, so the fish stays square whatever its y factor is.
        getSize().set((float) fishPulsingSize * getType().getSize(), (float) fishPulsingSize * getType().getSize());
    }

    @Override
    public void initRendering() {
        super.initRendering();
        if (creatureFireCross != null) {
            creatureFireCross.initRendering();
        }
    }

    @Override
    public void deinitRendering() {
        super.deinitRendering();
        if (creatureFireCross != null) {
            creatureFireCross.deinitRendering();
        }
    }

    @Override
    public void render() {
        super.render();
        if (creatureFireCross != null) {
            creatureFireCross.render();
        }
    }

    @Override
    public void gameStep(double dt) {
        super.gameStep(dt);

        // The shooting timer runs only after fire() has started it, and it stops at 0 once it
        // passes 5 seconds.
        if (timeFromShooting > 0.f) {
            timeFromShooting += dt;
            if (timeFromShooting > 5.0f) {
                timeFromShooting = 0.0f;
            }
        }
        if (damageVisualizationValue > 0.0) {
            // Exponential decay by half per damageHalflife seconds. For example, a value of 8 with
            // a half-life of 1 drops to 4 after one second. This step runs before fishMove so that
            // the fish reads the decayed value.
            damageVisualizationValue *= Math.pow(2, -dt / damageHalflife);

            if (damageVisualizationValue <= 0.1) {
                damageVisualizationValue = 0;
            }
        }

        if (getType() == Type.FISH || getType() == Type.FISH_BLUE_YELLOW) {
            fishMove(dt);
        }

        // While a fire cross exists, it tracks the muzzle point for laser 1 each step.
        if (creatureFireCross != null) {
            updateFirePos(creatureFireCross.getPosition(),Shot.Type.LASER_1);
        }
    }
}
