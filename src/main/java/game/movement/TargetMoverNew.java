/*
 * Moves a caller-owned position toward a target with a velocity vector that turns and accelerates
 * gradually, with no interpolation. Each active step first derives a desired velocity from the
 * base speed and a distance-based speedup. It then steers the current velocity toward the desired
 * one by a limited amount. Finally it scales the step by the attached objects' slow factor and by
 * braking near the target before moving the position. Attached objects receive the position and
 * heading only while the target is more than 1 unit away. A target must be set before gameStep
 * runs while active.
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

public class TargetMoverNew implements GameStepObject {
	private PointF target;
	private PointF position;
	private boolean active;
	private float speed;
	private final ArrayList<ManipulatedObject> manipulatedObjects;
	private float direction;
	// množitelé rychlosti
	private float inertialSlowFactor;
	private double speedupMin;
	private double speedupRange;
	private double speedupFactor;
	/**
	 * currentSpeedX/Y is the velocity actually applied, while newSpeed* is the desired velocity;
	 * both persist across steps.
	 */
	private double currentSpeedX, currentSpeedY;
	private double newSpeed, newSpeedX, newSpeedY;
	private double angle;
	private boolean brzda;
	private final PointF lastPos;
	private int gameStepPrio;

	public TargetMoverNew(PointF position) {
		this.speed = 0f;
		this.speedupMin = 0f;
		this.speedupRange = 1f;
		this.speedupFactor = 0f;
		this.currentSpeedX = 0.0;
		this.currentSpeedY = 0.0;
		this.newSpeed = 0.0;
		this.newSpeedX = 0.0;
		this.newSpeedY = 0.0;
		this.angle = 0.0;
		this.brzda = true;
		this.lastPos = new PointF();
		this.target = null;
		this.manipulatedObjects = new ArrayList<>();
		this.inertialSlowFactor = 1f;
		this.position = position;
		this.active = true;
		this.gameStepPrio = -1;
	}

	public void setActive(boolean active) {
		this.active = active;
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

	@Override
	public void gameStep(double delta) {
		int err = 0;
		try {
			if (!active) {
				return;
			}

			// vzdálenost k cílu
			double dx = target.x - position.x;
			double dy = target.y - position.y;
			err = 1;
			double targetDist = Calculate.distance(position, target);

			// cíl je vzdálený více než 1px a více?
			if (targetDist > 1f) {
				if (lastPos.x != target.x || lastPos.y != target.y) {
					lastPos.set(target);
				}
				brzda = false;
				angle = atan2(dy, dx);
				// aktuální rychlost?
				newSpeed = speed;
				// Same speedup rule as in TargetMover: with targetDist 30, speedupMin 10, range 10
				// and factor 1, the speed doubles.
				if (targetDist > speedupMin) {
					double speedup = (targetDist - speedupMin) / speedupRange;
					if (speedup > 1f) {
						speedup = 1f;
					}
					newSpeed = newSpeed * (1 + speedupFactor * speedup);
				}
				newSpeedX = newSpeed * cos(angle);
				newSpeedY = newSpeed * sin(angle);
				err = 2;
				direction = (float) (180.0 * angle / Math.PI);
				// Called before the position moves, so objects get the position from before this
				// step's move.
				for (ManipulatedObject manipulatedObject : manipulatedObjects) {
					manipulatedObject.updateManipulatedPosition(position, direction);
				}

			} else if (targetDist != 0f) {
				// pokud není cíl na stejné pozici
				brzda = true;
				newSpeed = 0d;
				newSpeedX = 0d;
				newSpeedY = 0d;
			}

			double diffx = newSpeedX - currentSpeedX;
			double diffy = newSpeedY - currentSpeedY;
			if (diffx != 0.0 || diffy != 0.0) {
				double scale = Calculate.distance(diffx, diffy);
				double k = speed;
				double zKoef = 0.5;
				// Velocity changes by speed * delta / 0.5 per step, i.e. twice the base speed per
				// second, toward the desired velocity, and stops at the desired value.
				double maxDiff = min((k * delta) / zKoef, scale);
				// Adds maxDiff along the unit direction of the difference; when the difference is
				// shorter than the limit, the velocity lands exactly on the desired one.
				currentSpeedX = currentSpeedX + ((maxDiff * diffx) / scale);
				currentSpeedY = currentSpeedY + ((maxDiff * diffy) / scale);
			}

			// Once stopped, the slow factor inertia is not updated either.
			if (currentSpeedX == 0.0 && currentSpeedY == 0.0) {
				return;
			}

			// snažení objektů se zpomalit pohyb
			float slowFactor = 1f;
			for (ManipulatedObject manipulatedObject : manipulatedObjects) {
				float objectSlowFactor = manipulatedObject.getSlowFactor();
				if (slowFactor < objectSlowFactor) {
					slowFactor = objectSlowFactor;
				}
			}
			// setrvačník pro zpomalování/zrychlování
			slowFactor = (float) Math.pow(slowFactor, 2d);
			// The inertial factor moves toward the squared slow factor by at most 10 * delta per
			// step.
			if (inertialSlowFactor != slowFactor) {
				float diff = slowFactor - inertialSlowFactor;
				// změna je omezena na 10 * čas
				double delta2 = diff > 0 ? min(diff, 10 * delta) : max(diff, -10 * delta);
				inertialSlowFactor += delta2;
			}

			double currentSpeed = Calculate.distance(currentSpeedX, currentSpeedY);
			// zpomalení objektů
			double moveSpeed = delta * currentSpeed / inertialSlowFactor;
			// brzdění před cílem
			double k = 0.5d;
			double z = 0.8d;
			// Braking applies when the target is less than 0.5 s away at the current speed; the
			// multiplier runs from 1 down to 0.2. For example, distance 10 at speed 40 gives a
			// ratio of 0.25, so the multiplier is 0.8 * 0.5 + 0.2 = 0.6.
			if ((targetDist / currentSpeed) < k) {
				moveSpeed *= z * (targetDist / currentSpeed) / k + (1.0 - z);
			}

			// nová pozice
			position.x += currentSpeedX * moveSpeed / currentSpeed;
			position.y += currentSpeedY * moveSpeed / currentSpeed;

		} catch (Exception ex) {
			// err records the last stage reached before the exception.
			String msg = String.format(Locale.ENGLISH, "TargetMoverNew.gameStep() err=%d; %s", err, ex.getMessage());
			CoreApplication.logMsg(msg, true);
		}
	}

	public PointF getTarget() {
		return target;
	}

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
