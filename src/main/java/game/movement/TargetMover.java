/*
 * Moves a caller-owned position toward a target point once per game step, in two stages. A leading
 * futurePosition advances toward the target at a speed that grows with distance and is reduced by
 * attached objects. The position is then pulled toward futurePosition by a fraction that depends
 * on the frame rate. Each attached ManipulatedObject supplies a slow factor and receives the new
 * position and heading. A target must be set before gameStep runs while active, and any exception
 * is logged together with the err stage reached.
 */
package game.movement;

import android.graphics.PointF;

import app.CoreApplication;

import game.GameStepObject;
import game.elements.ManipulatedObject;
import game.geometry.Calculate;

import java.util.ArrayList;
import java.util.Locale;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sin;

public class TargetMover implements GameStepObject {
	/**
	 * Leading point that steps toward the target; position trails it through interpolation, so the
	 * two differ while moving.
	 */
	private final PointF futurePosition;

	private PointF target;
	private PointF position;
	private boolean active;
	private float speed;
	private final ArrayList<ManipulatedObject> manipulatedObjects;
	// množitelé rychlosti
	private float inertialSlowFactor;
	/**
	 * Distance-based speedup: past speedupMin the speed rises linearly over speedupRange, up to a
	 * factor of (1 + speedupFactor); speedupRange also sets the snap distance in gameStep.
	 */
	private double speedupMin;
	private double speedupRange;
	private double speedupFactor;
	private boolean moving;
	private int gameStepPrio;

	/**
	 * Heading in degrees from position to target, kept from the last step in which the position
	 * was still at least 0.7 away.
	 */
	float lastDirection;

	public TargetMover(PointF position) {
		this.speed = 0f;
		this.speedupMin = 0f;
		this.speedupRange = 1f;
		this.speedupFactor = 0f;
		this.target = null;
		this.manipulatedObjects = new ArrayList<>();
		this.inertialSlowFactor = 1f;
		this.position = position;
		this.moving = false;
		this.active = true;
		this.lastDirection = 0f;
		this.futurePosition = new PointF();
		this.gameStepPrio = -1;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public PointF getPosition() {
		return position;
	}

	public void setPosition(PointF position) {
		this.position = position;
	}

	public PointF getFuturePosition() {
		return futurePosition;
	}

	@Override
	public int getGameStepPrio() {
		return gameStepPrio;
	}

	@Override
	public void setGameStepPrio(int gameStepPrio) {
		this.gameStepPrio = gameStepPrio;
	}

	public void setSpeedup(double speedupMin, double speedupRange, double speedupFactor) {
		this.speedupMin = speedupMin;
		this.speedupRange = speedupRange;
		this.speedupFactor = speedupFactor;
	}

	public float getLastDirection() {
		return lastDirection;
	}

	public boolean isMoving() {
		// True only while active and the position is at least 0.7 from the target.
		return active && isPositionMoving();
	}

	/**
	 * kontroluje zda se aktuální pozice liší od cíle alespoň o zadanou hodnotu
	 *
	 * @param minDist dolní hranice
	 * @return pozice se mění
	 */
	public boolean isPositionMoving(float minDist) {
		float distance = (float) Calculate.distance(target, position);
		return distance >= minDist;
	}

	boolean isPositionMoving() {
		return isPositionMoving(0.7f);
	}

	/**
	 * Returns degrees in (-180, 180] from position to target, so a target 5 units along +y gives
	 * 90; returns NaN when within 0.7.
	 */
	float calcLastDirection() {
		if (!isPositionMoving()) {
			return Float.NaN;
		} else {
			double dx = this.target.x - this.position.x;
			double dy = this.target.y - this.position.y;
			double angle = atan2(dy, dx);
			return (float) (180.0 * angle / Math.PI);
		}
	}

	@Override
	public void gameStep(double delta) {
		int err = 0;
		try {
			if (!active) {
				return;
			}

			if (Float.isNaN(target.x) || Float.isNaN(target.y)) {
				String msg = String.format(Locale.ENGLISH, "TargetMover.gameStep() target:NaN=%s", target.toString());
				CoreApplication.logMsg(msg, true);
			}
			if (Float.isNaN(position.x) || Float.isNaN(position.y)) {
				String msg = String.format(Locale.ENGLISH, "TargetMover.gameStep() position:NaN=%s", position.toString());
				CoreApplication.logMsg(msg, true);
			}

			float speedupPosFactor;
			{
				// speedupPosFactor = posDist / speedupRange, raised to at least 1.5; with a range
				// of 10, a distance of 25 gives 2.5 and 5 gives 1.5. Beyond 3 ranges, both points
				// jump straight to the target.
				double posDist = Calculate.distance(position, target);
				speedupPosFactor = (float) (posDist / speedupRange);
				speedupPosFactor = max(1.5f, speedupPosFactor);
				if (posDist > speedupRange * 3.0) {
					position.set(target);
					futurePosition.set(target);
				}
			}
			err = 1;

			// cíl je vzdálený více než 1px a více?
			double targetDist = Calculate.distance(futurePosition, target);
			if (targetDist > 1f) {
				double dx = target.x - futurePosition.x;
				double dy = target.y - futurePosition.y;
				double angle = atan2(dy, dx);

				err = 2;
				// snažení objektů se zpomalit pohyb
				float slowFactor = 1f;
				// Takes the largest slow factor among the objects; because it starts at 1, values
				// below 1 never speed the motion up.
				for (ManipulatedObject manipulatedObject : manipulatedObjects) {
					float objectSlowFactor = manipulatedObject.getSlowFactor();
					if (slowFactor < objectSlowFactor) {
						slowFactor = objectSlowFactor;
					}
				}
				err = 3;
				// setrvačník pro zpomalování/zrychlování
				slowFactor = (float) Math.pow(slowFactor, 2d);
				if (inertialSlowFactor != slowFactor) {
					float diff = slowFactor - inertialSlowFactor;
					// změna je omezena na 10 * čas
					double delta2 = diff > 0 ? min(diff, 10 * delta) : max(diff, -10 * delta);
					inertialSlowFactor += delta2;
				}

				// aktuální rychlost?
				err = 4;
				// Example: speed 100 and factor 1.5 give 150; with targetDist 30, speedupMin 10,
				// range 10 and speedupFactor 1, speedup is 2 capped to 1, so the result is 300.
				double moveSpeed = speed * speedupPosFactor;
				if (targetDist > speedupMin) {
					double speedup = (targetDist - speedupMin) / speedupRange;
					if (speedup > 1f) {
						speedup = 1f;
					}
					moveSpeed *= 1.0 + speedupFactor * speedup;
				}

				err = 5;
				// zpomalení objektů
				moveSpeed = delta * moveSpeed / inertialSlowFactor;
				if (moveSpeed > targetDist) {
					moveSpeed = targetDist;
				}

				// nová vzdálenost = cíl +/- vzdálenost ujetá za čas
				// nová vzdálenost nemůže být větší než aktuální rozdíl mezi cílem a pozicí
				futurePosition.x += moveSpeed * cos(angle);
				futurePosition.y += moveSpeed * sin(angle);
				moving = true;

			} else {
				// Within 1 unit, futurePosition snaps exactly onto the target.
				if (targetDist != 0f) {
					// pokud není cíl na stejné pozici
					err = 6;
					futurePosition.set(target);
					moving = false;
				}
			}

			// přizpůsobení interpolace na FPS
			float fpsDiff = (float) (1f / delta) - 6.0f;
			fpsDiff = max(0f, min(1f, fpsDiff / 24f));
			float d = 0.5f - 0.4f * fpsDiff;

			// provede se interpolace na novou pozici
			position.x = position.x + ((futurePosition.x - position.x) * d);
			position.y = position.y + ((futurePosition.y - position.y) * d);

			// Skipping the update near the target keeps the last real heading instead of NaN.
			if (isPositionMoving()) {
				lastDirection = calcLastDirection();
			}

			// Runs on every active step, including when nothing moved.
			for (ManipulatedObject manipulatedObject : manipulatedObjects) {
				manipulatedObject.updateManipulatedPosition(position, lastDirection);
			}

		} catch (Exception ex) {
			String msg = String.format(Locale.ENGLISH, "TargetMover.gameStep() err=%d; %s", err, ex.getMessage());
			CoreApplication.logMsg(msg, true);
		}
	}

	public PointF getTarget() {
		return target;
	}

	/**
	 * Stores the caller's PointF itself, so later changes to that point take effect on the next
	 * step.
	 */
	public void setTarget(PointF target) {
		this.target = target;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void addManipulatedObject(ManipulatedObject manipulatedObject) {
		this.manipulatedObjects.add(manipulatedObject);
	}

	public void removeManipulatedObject(ManipulatedObject manipulatedObject) {
		this.manipulatedObjects.remove(manipulatedObject);
	}
}
