/*
 * Drives one player's creature in the Seattle game: it turns controller input into movement and
 * fire flags, spawns laser and plasma shots on timers, and tracks health, timed bonuses, weapon
 * levels and food pickup. It also runs death and respawn. Input arrives through
 * controllerChanged(), which remaps arrows against the creature matrix direction into
 * convertedButtons. gameStep() then reads that set, eats food, counts down bonuses, steers the
 * creature and runs shootingLogic(). The player's own position is the target the creature's
 * TargetGravityMover follows, and drawing is handed to the creature. reincarnate() sets
 * afterReincarnate so that onRemove() restores the player instead of removing it.
 */
package game.elements.player;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;

import app.BaseActivity;
import app.CoreApplication;

import game.BaseGame;
import game.Controller;
import game.Controller.Button;
import game.PlayerInfo;
import game.RemoteDevice;
import game.SeattleGame;
import game.SeattlePlayerInfo;
import game.SeattleSpriteFactory;
import game.elements.BonusFood;
import game.elements.Creature;
import game.elements.DamageElement;
import game.elements.EffectBubble;
import game.elements.Element;
import game.elements.HealthInfo;
import game.elements.HealthOwner;
import game.elements.HexapodCreature;
import game.elements.ManipulatedObject;
import game.elements.MultitexElement;
import game.elements.SceneElement;
import game.elements.ShootingElement;
import game.elements.Shot;
import game.elements.VideoElement;
import game.geometry.Calculate;
import game.matrix.CreatureMatrix;
import game.movement.TargetGravityMover;

import java.util.EnumSet;
import java.util.Locale;

import media.MediaManager;
import media.MediaManager.Media;
import media.MediaManagerSoundBank;

public class SeattlePlayer extends Player implements HealthOwner, ShootingElement {
	/**
	 * Intervals are in seconds; shootingLogic multiplies them by 1000, so 0.327 becomes 327 ms
	 * between held laser shots.
	 */
	private final float FIRE1_INTERVAL = 0.327f; // base shooting interval for laser
	private final float FIRE1_INTERVAL_FAST = 0.217f; // shooting interval for laser in burst mode
	private final float FIRE2_INTERVAL = 0.477f; // base shooting interval for plasma
	private final float FIRE2_INTERVAL_FAST = 0.287f; // shooting interval for plasma in burst mode

	/**
	 * Holds buttons after arrow remapping; controllerChanged rebuilds it and
	 * updateOnControllerChanged reads it, both under a lock on this set so neither sees a
	 * half-filled set.
	 */
	private final EnumSet<Button> convertedButtons = EnumSet.noneOf(Button.class);
	/**
	 * Laser level runs from 1 to bonusLaserLevel_max; upgradeLaser adds one and downgradeLaser
	 * drops two but not below 2.
	 */
	private int bonusLaserLevel = 1;
	private int bonusLaserLevel_max = 4;
	/**
	 * Remaining laser speed-up time, counted down by the gameStep delta in bonusLogic; while
	 * positive, laser intervals are multiplied by 0.666.
	 */
	private float bonusLaserFast = 0;
	/**
	 * Remaining double-laser time; within this class it only switches the laser sounds to the
	 * BURST2 set while positive.
	 */
	private float bonusLaserDouble = 0;
	/**
	 * Plasma level runs from 1 to bonusPlasmaLevel_max; levels 1 and 2 use the BURST1 plasma
	 * sounds and level 3 uses BURST2.
	 */
	private int bonusPlasmaLevel = 1;
	private int bonusPlasmaLevel_max = 3;
	private float bonusPlasmaFast = 0;
	/**
	 * Each pickup adds the value and is capped by the max limit: 13, then 26, then min(39, 28) =
	 * 28.
	 */
	private final float bonusLaserFast_value = 13f;
	private final float bonusLaserFast_maxlimit = 28f;
	private final float bonusLaserDouble_value = 13f;
	private final float bonusLaserDouble_maxlimit = 28f;
	private final float bonusPlasmaFast_value = 13f;
	private final float bonusPlasmaFast_maxlimit = 27f;

	/**
	 * Health kept on a 0 to 100 scale; getHealthCoefficient and the medikit bonus both assume 100
	 * is full.
	 */
	private final HealthInfo healthInfo;
	private final MediaManagerSoundBank soundBank;
	/**
	 * Multiplies standardSize to give the element size; setZoom and setStandardSize keep both in
	 * step.
	 */
	private float zoom = 1f; // zoom is changed during gameplay
	private PointF standardSize = new PointF(); // unzoomed size of the player
	/**
	 * Set by setCreature; onRemove, reincarnate, die, fire, healthDamaged, updateColor,
	 * addBonusBubble and checkForFood use it without a null check, so setCreature must come first.
	 */
	private Creature creature = null;

    /**
     * Built once in setCreature and reused if the creature is swapped; checkForFood returns early
     * while it is still null.
     */
    private TargetGravityMover targetGravityMover = null;
	private boolean fire1 = false; // hardware Fire1 button
	private boolean fire2 = false; // hardware Fire2 button
	/**
	 * On each fire-button change setFire1 copies shootingTime1Fast into shootingTime1, so quick
	 * re-presses fire at the shorter burst spacing.
	 */
	private long shootingTime1 = 0; // time of next shot, depending on mode (normal/burst)
	private long shootingTime1Fast = 0; // time of next shot in burst mode, applied to shootingTime1
	private long shootingTime2 = 0; // time of next shot, depending on mode (normal/burst)
	private long shootingTime2Fast = 0; // time of next shot in burst mode, applied to shootingTime2
	private long fire1SoundTime = 0; // time of starting imitation of burst
	private long fire2SoundTime = 0; // time of starting imitation of burst
	/**
	 * 300 ms: a held button must last this long before the looping burst sound replaces
	 * single-shot sounds.
	 */
	private int fire1BurstDelay = 30 * 10; // delay in ms before burst sound starts
	private int fire2BurstDelay = 30 * 10; // delay in ms before burst sound starts
	/**
	 * A Handler made with no Looper argument binds to the constructing thread's Looper, so both
	 * sound runnables run on that thread.
	 */
	private final Handler fireSoundHandler = new Handler();
	/**
	 * Posted by setFire1 on a press; it plays the laser loop only if the button is still held when
	 * it runs.
	 */
	private final Runnable fire1SoundRunnable = new Runnable() {
    	@Override
    	public void run() {
    		// A stale post is skipped by the time check: pressed at 1000 ms, released, pressed
    		// again at 1200 ms, the first post runs near 1300 but 1200 + 300 - 10 = 1490 is not
    		// earlier, so only the second post plays.
    		if (fire1 && fire1SoundTime + fire1BurstDelay - 10 < System.currentTimeMillis()) { // -10 ms to wait finishing sound
				Media soundBurst = bonusLaserDouble == 0 ?
					Media.FX_LASER_BURST1 :
					Media.FX_LASER_BURST2 ;
    			soundBank.play(soundBurst);
    		}
    	}
    };
	private final Runnable fire2SoundRunnable = new Runnable() {
    	@Override
    	public void run() {
    		// Same check as for the laser; the plasma loop variant follows the plasma level at the
    		// moment the runnable runs.
    		if (fire2 && fire2SoundTime + fire2BurstDelay - 10 < System.currentTimeMillis()) { // -10 ms to wait finishing sound
				Media soundBurst = bonusPlasmaLevel <= 2 ?
						Media.FX_PLASMA_BURST1 :
						Media.FX_PLASMA_BURST2;
    			soundBank.play(soundBurst);
    		}
    	}
    };
    /**
     * Player arrow sprite made by installSipka; render keeps it beside the player only once it
     * exists.
     */
    private SceneElement sipka = null;
    /**
     * True when the player was left of x = 500 at install time, which puts the arrow on the
     * player's right.
     */
    boolean sipkaLeftRight = false;
    /**
     * Set by reincarnate; onRemove reads it to respawn instead of removing, then clears it.
     */
    private boolean afterReincarnate = false;
    /**
     * Set by drown and cleared by collideWall or a respawn; while true, controller input is not
     * applied and a U_BOAT turns toward its movement.
     */
    boolean sinking = false;

	/**
	 * The name only marks local versus remote control; the sound bank taken here goes back to the
	 * media manager when onRemove finally removes the player.
	 */
	public SeattlePlayer(PlayerInfo playerInfo, RemoteDevice remoteDevice) {
		super(playerInfo, remoteDevice);
		if (remoteDevice == null)
			setName("seattle-player");
		else
			setName("remote-player");

		soundBank = BaseGame.mediaManager().getSoundBank();
		healthInfo = new HealthInfo(this, playerInfo);
		healthInfo.setHealth(100); // full health at start
	}

	@Override
	public void onRemove() {
		// Logs whether this removal is a respawn and how many lives remain.
		CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattlePlayer[%s].onRemove() afterReincarnate=%s, lives=%d",
				getName(), afterReincarnate ? "true" : "false", getPlayerInfo().getLives()), true);
		super.onRemove();

		// The respawn branch undoes drown(): health, bounds, speed and the stopped drift all
		// return before the player rejoins the scene.
		if (afterReincarnate) { // after reincarnation continue playing
			sinking = false;
			afterReincarnate = false;

			healthInfo.setHealth(100); // full health at start

			// Death costs weapon power: laser drops up to two levels, plasma one.
			downgradeLaser();
			downgradePlasma();
			if (creature.getType() == MultitexElement.Type.MOUCHA) {
			} else if (creature.getType() == MultitexElement.Type.KOMAR) {
			}
			// need gravity from creatureMatrix
			CreatureMatrix creatureMatrix = SeattleGame.game().getCreatureMatrix();
			// drown() cleared both the gravity area and the bounding area; the bounding area comes
			// back even when no matrix is there to give the gravity area.
			if (creatureMatrix != null  &&  creatureMatrix.getGravityArea() != null)
				targetGravityMover.setGravityArea(creatureMatrix.getGravityArea());
			setBoundingArea(BaseGame.game().getGameArea());
			// Pulls the current position back inside the game area using the creature's margin,
			// since it may have sunk outside while bounds were cleared.
			adaptToArea(getPosition(), BaseGame.game().getGameArea(), getMarginSize());

			// Restores normal speed after drown() slowed it to 51.
			setSpeed(233f);
			// Stops the drift drown() started so the player stays still until input arrives.
			setMoving(false);
			getPlayerInfo().setPlaying(true);
			// Player and creature fade in over the same 1.0 duration.
			elementEnter(1.0);
			creature.elementEnter(1.0);
			// re-add player, re-install sipka to scene
			BaseGame.scene().addElement(this);
			installSipka();
		} else {
			// Final removal: releasing fire pauses any burst loop before the sound bank is handed
			// back and the player stops rendering.
			stopActions();
			// remove player from game
            BaseGame.mediaManager().returnSoundBank(soundBank);
			BaseGame.game().removeRenderingElement(this);
		}
	}

	/**
	 * Size follows standardSize times zoom, e.g. 80 x 60 at zoom 1.5 becomes 120 x 90.
	 */
	public void setZoom(float f) {
		zoom = f;
		getSize().set(standardSize.x * zoom, standardSize.y * zoom);
	}

	public void setStandardSize(float x, float y) {
		standardSize.x = x;
		standardSize.y = y;
		getSize().set(zoom * standardSize.x, zoom * standardSize.y);
	}

	public Creature getCreature() {
		return creature;
	}

	public void setGravityArea(RectF rect) {
		targetGravityMover.setGravityArea(rect);
	}

	/**
	 * Links a creature to this player; the steps run in order because the mover needs the
	 * creature's size and speed, and standardSize must be copied after the creature has updated
	 * its size.
	 */
	public void setCreature(Creature creature) {
		this.creature = creature;
		// creature instead of player
        if (targetGravityMover == null)
		    targetGravityMover = new TargetGravityMover(creature.getPosition());
		// Sizes the gravity mover for this creature and gives it the player's current speed.
		targetGravityMover.setup(creature.getSize(), getSpeed());
        // The creature chases the player's position through the mover, so moving the player moves
        // the creature.
        creature.setTargetPosition(getPosition());
        creature.setTargetMover(targetGravityMover);
		creature.initRendering();
		creature.updateMargin(); // creature size could be changed
		creature.setSpeed(getSpeed());

		// standard size - needed for player zoom
		setSize(creature.getSize());
		// need size before standardSize
		setStandardSize(creature.getSize().x, creature.getSize().y);
	}

	@Override
	public SeattlePlayerInfo getPlayerInfo() {
		return (SeattlePlayerInfo) super.getPlayerInfo();
	}

	/**
	 * Guards run before the changed flag is cleared, so input received while the game is inactive,
	 * the player is dead or not playing stays marked as changed.
	 */
	@Override
	public void controllerChanged() {
		Controller controller = getPlayerInfo().getController();
		if (controller == null) {
			CoreApplication.logMsg(String.format("SeattlePlayer[%s].controllerChanged() controller == null", getName()));
			return;
		}
		if (!SeattleGame.state().isGameActive()) return;
		if (!this.playerAlive) return;
		if (!getPlayerInfo().isPlaying()) return;
		controller.setChanged(false); // controller is processed
		CreatureMatrix creatureMatrix = SeattleGame.game().getCreatureMatrix();
		// helps to get correct controller button (directions are related to the matrix direction)
		// relative arrows won't be used here, because of absolute movement
		Button matrixDirection = Controller.Button.DOWN;
		// Without a matrix, DOWN is the reference direction.
		if (creatureMatrix != null) matrixDirection = creatureMatrix.getMatrixDirection();
		synchronized (convertedButtons) {
			convertedButtons.clear();
			for (Button button : controller.getButtons()) {
				// Fire and other non-arrow buttons pass through unchanged.
				if (!button.isArrow()) { // buttons -> use all of them
					convertedButtons.add(button);
					continue;
				}
				if (button.isCenter()) {
				}
				// button is arrow
				float btn_ang = button.getAngle() - matrixDirection.getAngle() - 90f; // angle UP -> LEFT
				for (Button btn : Button.values()) {
					// Center is never chosen as a target, so only real direction arrows can
					// result.
					if (!btn.isArrow()  ||  btn.isCenter()) continue;
					// A target arrow matches when the normalized difference is within 10 degrees.
					if (Calculate.isEqual(Calculate.normalizeAngle(btn_ang - btn.getAngle()), 0f, 10f))
						convertedButtons.add(btn);
				} // for btn
			} // for button
		} // synchronized
	}

	// is called from gameStep()
	private void updateOnControllerChanged() {
		synchronized (convertedButtons) {
			CreatureMatrix creatureMatrix = SeattleGame.game().getCreatureMatrix();
			Button matrixDirection = Controller.Button.DOWN;
			if (creatureMatrix != null) matrixDirection = creatureMatrix.getMatrixDirection();
			if (creatureMatrix != null) {
				setFire1(convertedButtons.contains(Button.FUNC1));
				setFire2(convertedButtons.contains(Button.FUNC2));
			} else { // do not fire if creatureMatrix is null
				setFire1(false);
				setFire2(false);
			}
			// rotate orthogonal directions
			double dx = 0, dy = 0;
			if (!convertedButtons.isEmpty()) {
				// player is outside the gravity area -> slower vertical movement
				boolean isGravity = (creatureMatrix != null  &&  creatureMatrix.getGravityArea() != null
						&&  !creatureMatrix.getGravityArea().contains(getPosition().x, getPosition().y));

				// Opposite arrows cancel, e.g. LEFT+RIGHT gives dx = 0, and with no vertical input
				// the player stops.
				if (convertedButtons.contains(Button.LEFT)) dx -= 1;
				if (convertedButtons.contains(Button.RIGHT)) dx += 1;
				if (convertedButtons.contains(Button.UP)) dy += (isGravity) ? 0.51 : 1.0;
				if (convertedButtons.contains(Button.DOWN)) dy -= (isGravity) ? 0.51 : 1.0;
			}
			if (dx == 0  &&  dy == 0) {
					setMoving(false);
			} else {
				double radianAngle = Math.atan2(dy, dx); // arctg(dy / dx)
				double degreeAngle = radianAngle * 180d / Math.PI; // degrees
				// controller direction for player control
				float direction = Calculate.normalizeAngle((float) degreeAngle + matrixDirection.getAngle()) + 90f;
				setControllerDirection(direction);
				setDirection(-direction);
				setMoving(true);
			}
		}
	}

	@Override
	public void setMoving(boolean val) {
		// Ignored once the player is dead, and unchanged values are dropped so the parent only
		// sees real start/stop changes.
		if (!this.playerAlive) return;
		if (isMoving() == val) return;
		super.setMoving(val);
	}

	public boolean getFire1() {
		return fire1;
	}

	private void setFire1(boolean fire1) {
		// Edge-triggered: only a change of state does anything, so calling this every step is
		// cheap.
		if (this.fire1 == fire1) return;
		this.fire1 = fire1;
		// Example: holding fire sets shootingTime1 to last shot + 327 ms and shootingTime1Fast to
		// last shot + 217 ms; releasing and pressing again makes the next shot due 217 ms after
		// the last one.
		shootingTime1 = shootingTime1Fast;
		MediaManager.Media soundBurst = bonusLaserDouble == 0 ?
			Media.FX_LASER_BURST1 :
			Media.FX_LASER_BURST2 ;
		if (fire1) {
			// If the loop is already playing, no new delayed start is posted.
			if (!soundBank.isPlaying(soundBurst)) {
				fire1SoundTime = System.currentTimeMillis();
				fireSoundHandler.postDelayed(fire1SoundRunnable, fire1BurstDelay);
			}
		} else {
			// Both variants are paused because the double-laser bonus may have run out while the
			// button was held.
			soundBank.pause(Media.FX_LASER_BURST1);
			soundBank.pause(Media.FX_LASER_BURST2);
		}
	}

	public boolean getFire2() {
		return fire2;
	}

	private void setFire2(boolean fire2) {
		if (this.fire2 == fire2) return;
		this.fire2 = fire2;
		shootingTime2 = shootingTime2Fast;
		MediaManager.Media soundBurst = bonusPlasmaLevel <= 2 ?
				Media.FX_PLASMA_BURST1 :
				Media.FX_PLASMA_BURST2 ;
		if (fire2) {
			if (!soundBank.isPlaying(soundBurst)) {
				fire2SoundTime = System.currentTimeMillis();
				fireSoundHandler.postDelayed(fire2SoundRunnable, fire2BurstDelay);
			}
		} else {
			soundBank.pause(Media.FX_PLASMA_BURST1);
			soundBank.pause(Media.FX_PLASMA_BURST2);
		}
	}

	/***** ShootingElement interface *****/

	@Override
	public Shot fire(float direction, Shot.Type shotType) {
		// Builds one shot. It starts a thirtieth of the player size away from the centre along the
		// given angle, e.g. 3 px to the right for a 90 px wide player firing at 0 degrees. Its
		// damage is scaled by the player count and game level. The caller adds it to the game.
		Shot shot = SeattleSpriteFactory.createShot(shotType);
		shot.setParent(this);
		shot.setDirection(direction);
		float px, py;
		// Direction is in degrees; cos/sin need radians.
		double rad = direction * Math.PI / 180.0;
		px = this.getPosition().x + (float) Math.cos(rad) * this.getSize().x / 30.0f;
		py = this.getPosition().y + (float) Math.sin(rad) * this.getSize().y / 30.0f;
		shot.getPosition().set(px, py);

		// bullet speed depends on shot type
		switch (shotType) {
			case LASER_1: shot.setSpeed(287); break;
			case LASER_2: shot.setSpeed(377); break;
			case LASER_3: shot.setSpeed(388); break;
			case LASER_4: shot.setSpeed(411); break;
			case PLASMA_1: shot.setSpeed(177); break;
			case PLASMA_2: shot.setSpeed(201); break;
			case PLASMA_3: shot.setSpeed(277); break;
		}

    	// total multiplayer power grows slower than player count, then it is shared among players
        int playerCount = BaseGame.state().getPlayerList().size();
    	float multiplayerPowerFactor;
    	switch(playerCount) {
			case 1: multiplayerPowerFactor = 1.0f; break;
			case 2: multiplayerPowerFactor = 1.7f; break;
			case 3: multiplayerPowerFactor = 2.1f; break;
			case 4: multiplayerPowerFactor = 2.5f; break;
			default: multiplayerPowerFactor = 2.7f; break;
		}
		// The total is shared among the players: two players give 1.7 / 2 = 0.85 each, and at game
		// level 1 that becomes 0.85 * 0.77 ≈ 0.65 of base damage. Level 2 halves it, and other
		// levels leave it unchanged.
		multiplayerPowerFactor /= playerCount;
		switch(BaseGame.GAME_LEVEL) {
			case 1: multiplayerPowerFactor *= 0.77f; break;
			case 2: multiplayerPowerFactor *= 0.5f; break;
		}
		shot.setDamage(shot.getDamage() * multiplayerPowerFactor);
        // Passes the shot's position and type to the creature before the shot starts moving.
        creature.updateFirePos(shot.getPosition(), shotType);
		shot.setMoving(true);
		shot.initRendering();
		return shot;
	}

	/**
	 * Shots go at 180 minus the matrix angle, or at 0 degrees when there is no matrix.
	 */
	private float getFireAngle() {
		CreatureMatrix creatureMatrix = SeattleGame.game().getCreatureMatrix();
		if (creatureMatrix == null) return 0;
		return 180f - creatureMatrix.getMatrixDirection().getAngle();
	}

	/**
	 * Turns the creature toward the firing side before firing. Only LEFT and RIGHT matrix
	 * directions give a fire direction, pointing the other way.
	 */
	private void addShot(Shot.Type shotType) {
		if (creature != null) {
			CreatureMatrix creatureMatrix = SeattleGame.game().getCreatureMatrix();
			Button matDirection = null;
			if (creatureMatrix != null) matDirection = creatureMatrix.getMatrixDirection();
			Button fireDirection = null;
			if (matDirection == Button.LEFT) fireDirection = Button.RIGHT;
			else if (matDirection == Button.RIGHT) fireDirection = Button.LEFT;

			if (this.creature.getType() == MultitexElement.Type.U_BOAT) {
				// A U_BOAT whose flip disagrees with the fire side is flipped, so it faces where
				// its shots go.
				if (creature.getFlipX()  &&  fireDirection == Button.RIGHT
						||  !creature.getFlipX()  &&  fireDirection == Button.LEFT) {
					// U_Boat fire direction is not the same as moving direction -- need flip
					CoreApplication.logMsg(String.format("SeattlePlayer.addShot(): need flip on fire; creature=%s", creature.getName()));
					creature.setFlipX(!creature.getFlipX());
				}
			}
			// A Hexapod that is almost still (at most 1 px/sec) and faces more than 30 degrees
			// away from the matrix direction is turned toward it.
			if (creature instanceof HexapodCreature
				&&  !creature.getTargetMover().isPositionMoving(1.0f) // movement speed is <= 1 px/sec
				&&  matDirection != null) { // rotate Hexapod towards the fire direction when not moving
				float matrixDirection = matDirection.getAngle();
				float creatureDirection = 180f + creature.getTargetMover().getLastDirection();
				if (Math.abs(Calculate.normalizeAngle(creatureDirection - matrixDirection)) > 30f)
				{
					HexapodCreature hexapodCreature = (HexapodCreature) creature;
					float antiAngle = -Calculate.normalizeAngle(matrixDirection + 180f);
					hexapodCreature.getHexapodMover().updateManipulatedPosition(null, antiAngle);
					CoreApplication.logMsg(String.format("SeattlePlayer.addShot(): need rotate Hexapod on fire when not moving; creature=%s", creature.getName()));
				}
			}
		}
		Shot shot = fire(getFireAngle(), shotType);
		SeattleGame.game().addShot(shot);
	}

	/**
	 * Fires while a button is held. When the due time passes, a shot is spawned and the time is
	 * reset to 0. The zero then triggers scheduling of the next normal and burst times. The first
	 * press fires at once because both times start at 0.
	 */
	private void shootingLogic(double delta) {
		// check fire 1
		if (fire1) {
			if (System.currentTimeMillis() > shootingTime1) { // to add shot
				shootingTime1 = 0;

				MediaManager.Media soundSingle = bonusLaserDouble == 0 ?
					Media.FX_LASER_BURST1S :
					Media.FX_LASER_BURST2S ;
				MediaManager.Media soundBurst = bonusLaserDouble == 0 ?
					Media.FX_LASER_BURST1 :
					Media.FX_LASER_BURST2 ;
				// A single-shot sound starts only when neither it nor the burst loop is playing,
				// so sounds do not stack.
				if (!soundBank.isPlaying(soundSingle)  &&  !soundBank.isPlaying(soundBurst)) {
					soundBank.play(soundSingle); // single shot
				}

				Shot.Type laserType;
				switch (bonusLaserLevel) {
					case 2: laserType = Shot.Type.LASER_2; break;
					case 3: laserType = Shot.Type.LASER_3; break;
					case 4: laserType = Shot.Type.LASER_4; break;
					case 1:
					default: laserType = Shot.Type.LASER_1; break;
				}
				addShot(laserType);
			}
			if (shootingTime1 == 0) {
				float coefficient = 1f;
				if (bonusLaserFast > 0) {
					coefficient *= 0.666f;
				}
				// With the fast bonus, 0.666 * 327 gives 217 ms, and 0.666 * 217 gives 144 ms for
				// the burst time.
				shootingTime1 = System.currentTimeMillis() + (int) (coefficient * 1000f * FIRE1_INTERVAL);
				shootingTime1Fast = System.currentTimeMillis() + (int) (coefficient * 1000f * FIRE1_INTERVAL_FAST);
			}
		}

		// check fire 2
		if (fire2) {
			if (System.currentTimeMillis() > shootingTime2) { // to add shot
				shootingTime2 = 0;
				Shot.Type plasmaType;
				switch (bonusPlasmaLevel) {
					case 2: plasmaType = Shot.Type.PLASMA_2; break;
					case 3: plasmaType = Shot.Type.PLASMA_3; break;
					case 1:
					default: plasmaType = Shot.Type.PLASMA_1; break;
				}
				addShot(plasmaType);
				MediaManager.Media soundSingle = bonusPlasmaLevel <= 2 ?
						Media.FX_PLASMA_BURST1S :
						Media.FX_PLASMA_BURST2S ;
				MediaManager.Media soundBurst = bonusPlasmaLevel <= 2 ?
						Media.FX_PLASMA_BURST1 :
						Media.FX_PLASMA_BURST2 ;
				if (!soundBank.isPlaying(soundSingle)  &&  !soundBank.isPlaying(soundBurst)) {
					soundBank.play(soundSingle); // single shot
				}
			}
			if (shootingTime2 == 0) {
				float coefficient = 1.0f;
				if (bonusPlasmaFast > 0) {
					// The plasma bonus cuts harder: 0.333 * 477 gives 158 ms, and 0.333 * 287
					// gives 95 ms for the burst time.
					coefficient *= 0.333f;
				}
				shootingTime2 = System.currentTimeMillis() + (int) (coefficient * 1000f * FIRE2_INTERVAL);
				shootingTime2Fast = System.currentTimeMillis() + (int) (1000f * coefficient * FIRE2_INTERVAL_FAST);
			}
		}
	}

	@Override
	public void setSize(PointF size) {
		super.setSize(size);
	}

	@Override
	public void setSpeed(float value) {
		// The creature gets the same speed so it can keep up with the player it follows.
		super.setSpeed(value);
		if (creature != null) {
			creature.setSpeed(value);
		}
	}

	@Override
	public void stopActions() {
		// Releasing both fire flags also pauses any burst loop.
		setFire1(false);
		setFire2(false);
	}

	private void explode(Media expVideo) {
		// Each of four outcomes is equally likely; outcome 0 layers two explosion sounds.
		switch (CoreApplication.rand.nextInt(4)) {
			case 0: // FX_EXPLODE1 + FX_EXPLODE2
				soundBank.play(Media.FX_EXPLODE_1);
				soundBank.play(Media.FX_EXPLODE_2);
				break;
			case 1:
				soundBank.play(Media.FX_EXPLODE_3);
				break;
			case 2:
				soundBank.play(Media.FX_EXPLODE_4);
				break;
			case 3:
				soundBank.play(Media.FX_EXPLODE_5);
				break;
		}

		VideoElement explodeVideo = soundBank.videoPlay(expVideo);
		if (explodeVideo != null  &&  creature != null) {
			// The video is sized to its native frame, drawn at half scale and placed on the
			// creature, clamped into the game area.
			explodeVideo.setzOrder(6);
			explodeVideo.getSize().set(explodeVideo.getMediaPlayer().getVideoWidth(),
					explodeVideo.getMediaPlayer().getVideoHeight());
			explodeVideo.getGlElement().setScaleVector(0.5f, 0.5f);
			explodeVideo.elementEnter(0.1d);
			explodeVideo.getPosition().set(creature.getPosition());
			adaptToArea(explodeVideo.getPosition(), BaseGame.game().getGameArea());
			BaseGame.scene().backgroundElements.add(explodeVideo);
			// When playback ends, the video removes itself from both the scene and the background
			// list.
			explodeVideo.setOnCompletionListener(mediaPlayer -> {
				BaseGame.scene().removeElement(explodeVideo);
				BaseGame.scene().backgroundElements.remove(explodeVideo);
			});
		}

	}

	/**
	 * Creates the player arrow in the player colour, on the side facing the screen centre, and
	 * starts it leaving with a 5.0 duration as soon as it is added.
	 */
	public void installSipka() {
		sipkaLeftRight = getPosition().x < 500;
		sipka = SeattleSpriteFactory.createPlayerArrow(sipkaLeftRight);
		sipka.setColor(getPlayerInfo().getPlayerColorValue());
		sipka.elementLeave(5.0d);
		BaseGame.scene().addElement(sipka);
	}

	private void updateSipka() {
		sipka.getPosition().x = getPosition().x;
		if (sipkaLeftRight) { // player is on the left side, arrow is on its right
			// Offset is 0.7 of the arrow width, e.g. 28 px for a 40 px arrow; y is raised by half
			// the arrow height.
			sipka.getPosition().x += sipka.getSize().x * 0.70d;
		} else {
			sipka.getPosition().x -= sipka.getSize().x * 0.70d;
		}
		sipka.getPosition().y = getPosition().y - sipka.getSize().y * 0.5f;
	}

	@Override
	public void reincarnate() {
		// Death with lives to spare: explode, stop firing, sink, and leave the fight. The player
		// leaves with a 3.0 fade, and afterReincarnate makes onRemove respawn it.
		CoreApplication.logMsg(String.format(Locale.ENGLISH, "Player[%s].reincarnate() score=%d, lives=%d",
				getName(), getPlayerInfo().getScore(), getPlayerInfo().getLives()), true);
		soundBank.play(Media.FX_DEATH);

		explode(Media.VID_EXPLODE1);

		stopActions();
		drown();
		getPlayerInfo().setPlaying(false);
		afterReincarnate = true;
        elementLeave(3.0d);
		creature.elementLeave(3.0d);
	}

	private void drown() {
		CoreApplication.logMsg(String.format(Locale.ENGLISH, "Player[%s].drown() score=%d, lives=%d",
				getName(), getPlayerInfo().getScore(), getPlayerInfo().getLives()), true);
		// With no bounds or gravity area, the player drifts at speed 51 and direction 90 until
		// collideWall or onRemove clears sinking.
		sinking = true;

		setSpeed(51f);
		setDirection(90f);
		setMoving(true);
		setBoundingArea(null);
		targetGravityMover.setGravityArea(null);
	}

	@Override
	public void damage(DamageElement shot) {
		// Damage is ignored while not playing, i.e. during sinking and respawn.
		if (getPlayerInfo().isPlaying())
			healthInfo.damage(shot);
	}

	@Override
	public void healthDamaged(DamageElement damageElement) {
		// Only shots hurt the creature's damage display and play hit sounds; other damage sources
		// are just logged.
		Shot shot = (damageElement instanceof Shot) ? (Shot)damageElement : null;
		if (shot == null) {
			CoreApplication.logMsg(String.format("SeattlePlayer.healthDamaged() by %s",
					(damageElement instanceof Element ? ((Element)damageElement).getName() : "nonElement")));
			return;
		}
		creature.setDamageVisualizationValue(creature.getDamageVisualizationValue() + shot.getDamage());
		// sound and effect, player is hit
		MediaManager.Media media = MediaManager.Media.NONE; // hit sound
		// Hit sound odds: HIT3 two in five, HIT5 one in five, HIT2 two in five; it is skipped if
		// that sound is already playing.
		int snd = CoreApplication.rand.nextInt(5);
		switch (snd) {
			case 0:
			case 1: media = MediaManager.Media.FX_SEATTLE_HIT3; break;
			case 2: media = MediaManager.Media.FX_SEATTLE_HIT5; break;
			default: media = MediaManager.Media.FX_SEATTLE_HIT2; break;
		}
		if (!SeattleGame.mediaManager().isPlaying(media))
			SeattleGame.mediaManager().play(media);
		// Losing all health goes through lostLife.
		if (healthInfo.isDead()) lostLife();
	}

	@Override
	public void collideWall() {
		// Hitting a wall ends sinking, so controller input applies again.
		if (sinking) {
			CoreApplication.logMsg(String.format(Locale.ENGLISH,
					"SeattlePlayer[%s].collideWall() _sinking_ score=%d, lives=%d",
					getName(), getPlayerInfo().getScore(), getPlayerInfo().getLives()), true);
			sinking = false;
		}
		super.collideWall();
	}

	public float getHealthCoefficient() {
		float health = healthInfo.getHealth();
		// Maps health to 0..8: 100 gives 0, 50 gives 4, 0 gives 8.
		float koef = 1f - health / 100f;
		return koef * 8f;
	}

	public void kill(Shot shot, Creature target) {
		// kill points and bubble
		float score = target.getScore();
		// Points are the target score truncated, e.g. 12.9 gives 12; the score is sent even when
		// nothing was added.
		if (score > 0) {
			int points = (int) score;
			String text = String.format(Locale.ENGLISH, "%d", points);
			EffectBubble bubble = new EffectBubble(target.getPosition(), -1);
			bubble.setText(text);
			bubble.setColor(getPlayerInfo().getBubbleColor());
			BaseGame.scene().addElement(bubble);
			getPlayerInfo().addScore(points);
		}
		sendScore();
	}

	@Override
	public void die() {
		// Final death: stop playing and sink, then let the parent run its death handling, explode
		// and fade out over 5.0.
		CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattlePlayer[%s].die() lives=%d", getName(), getPlayerInfo().getLives()), true);
		getPlayerInfo().setPlaying(false);
		drown();
		super.die();
		soundBank.play(MediaManager.Media.FX_EXPLODE_1);

		explode(Media.VID_EXPLODE1);
		elementLeave(5.0d);
		creature.elementLeave(5.0d);
	}

	private void updateColor() {
    	int color = getPlayerInfo().getPlayerColor();
		// As health falls, the coefficient rises and shifts both creature colours through the
		// helper.
		float koef = getHealthCoefficient(); // 0 (full health) ... 8.0 (health is 0%)
		int primaryColor = SeattleGame.helper().getPacmanColor(color, 1, koef);
    	int secondColor = SeattleGame.helper().getPacmanColor(color, 2, koef);
		int shotColor = 0;
    	// For MOUCHA the shot colour takes red from the average of primary red and secondary blue,
    	// keeps secondary green, and halves secondary blue. Types other than MOUCHA and KOMAR get
    	// a shot colour of 0.
    	if (creature.getType() == MultitexElement.Type.MOUCHA) {
    		shotColor = Color.argb(Color.alpha(secondColor),
    				(Color.red(primaryColor) + Color.blue(secondColor))/2,
    				Color.green(secondColor),
    				Color.blue(secondColor)/2
    				);
    	} else if (creature.getType() == MultitexElement.Type.KOMAR) {
    		shotColor = 0x70C08000;
    	}
    	creature.setColorTriple(primaryColor, secondColor, shotColor);
	}

	@Override
	public void deinitRendering() {
		super.deinitRendering(); // disable sprite rendering
		if (creature != null) creature.deinitRendering(); // disable creature rendering
		// Stopping actions here also silences burst loops when rendering is switched off.
		stopActions();
	}

	@Override
	public void initRendering() {
		super.initRendering();
		if (creature != null) creature.initRendering();
	}

	@Override
	public void render() {
		try {
			// Errors during drawing are logged and swallowed so one bad frame does not stop the
			// render pass.
			if (!visible)
				return;
			if (creature != null) {
				updateColor();
				creature.render();
				if (sipka != null) updateSipka();
			}
		} catch (Exception e) {
			String msg = String.format(Locale.ENGLISH, "SeattlePlayer.render() %s gl.name=%s err=%s",
					getName(), creature.getGlName(), e.getMessage());
			CoreApplication.logMsg(msg);
		}
	}

	@Override
	public void gameStepFadeOut(double delta) {
		super.gameStepFadeOut(delta);
		// Keeps applying movement during the fade-out step whenever the player is marked as
		// moving.
		if (isMoving()) move(delta);
	}

	@Override
	public void move(double delta) {
		super.move(delta);
	}

	@Override
	public void setPosition(PointF position) {
		super.setPosition(position);
		if (creature != null) {
			// The creature and its mover are retargeted to the new position.
			creature.setTargetPosition(getPosition()); // useful after use setPosition()!
			if (creature.getTargetMover() != null)
				creature.getTargetMover().setTarget(getPosition());
		}
	}

	public PointF getMarginSize() {
    	// Falls back to the player size when no creature is attached.
    	if (creature != null)
    		return creature.getMarginSize();
    	else return getSize();
	}

	public void eat(BonusFood food) {
		// Food is removed from the game only if still listed; sound, bonus, bubble and eaten()
		// still run either way. The score itself is added by checkForFood.
		if (SeattleGame.game().foodElements.contains(food)) {
			SeattleGame.game().foodElements.remove(food);
			BaseGame.scene().backgroundElements.remove(food);
			BaseGame.scene().removeElement(food);
		}
		// Sound
		MediaManager.Media media = null;
		switch(food.getType()) {
			case BONUS_MEDIKIT: media = MediaManager.Media.FX_MEDIKIT; break;
			case BONUS1: media = MediaManager.Media.FX_BONUS1; break;
			case BONUS2: media = MediaManager.Media.FX_BONUS2; break;
			case BONUS3: media = MediaManager.Media.FX_BONUS3; break;
			case BONUS4: media = MediaManager.Media.FX_BONUS4; break;
			case BONUS5: media = MediaManager.Media.FX_BONUS5; break;
		}
		if (media != null) BaseGame.mediaManager().play(media);
		// process bonus
		switch (food.getType()) {
			case BONUS_MEDIKIT:
				// A medikit adds 20 health, capped at 100, e.g. 90 becomes 100.
				healthInfo.setHealth(Math.min(100, healthInfo.getHealth() + 20));
				break;
			case BONUS1:
				bonusLaserFast = Math.min(bonusLaserFast + bonusLaserFast_value, bonusLaserFast_maxlimit);
				addBonusBubble("LsrFst");
				break;
			case BONUS2:
				bonusPlasmaFast = Math.min(bonusPlasmaFast + bonusPlasmaFast_value, bonusPlasmaFast_maxlimit);
				addBonusBubble("PlsmFst");
				break;
			case BONUS3:
				bonusLaserDouble = Math.min(bonusLaserDouble + bonusLaserDouble_value, bonusLaserDouble_maxlimit);
				break;
			case BONUS4:
				upgradeLaser();
				break;
			case BONUS5:
				upgradePlasma();
				break;
		}
		// Score
		int points = food.getFoodScore(1.0f);
		if (points > 0) {
			String text = String.format("%d", points);
			EffectBubble bubble = new EffectBubble(food.getPosition(), -1);
			bubble.setText(text);
			bubble.setColor(getPlayerInfo().getBubbleColor());
			BaseGame.scene().addElement(bubble);
		}
		food.eaten(this);
	}

	private void addBonusBubble(String name) {
		// The bubble sits 28 px above the creature, with text size 28.
		EffectBubble bubble = new EffectBubble(creature.getPosition(), -1);
		bubble.setDrawTextSize(28);
		bubble.setText(name);
		bubble.setColor(getPlayerInfo().getBubbleColor());
		bubble.getPosition().set(bubble.getPosition().x, bubble.getPosition().y - 28);
		BaseGame.scene().addElement(bubble);
	}

	private void upgradeLaser() {
		int previousLevel = bonusLaserLevel;
		// A bubble appears only when the level actually rose; at the max, another upgrade is
		// silent.
		bonusLaserLevel = Math.min(bonusLaserLevel + 1, bonusLaserLevel_max);
		if (previousLevel != bonusLaserLevel) {
			String name = String.format(Locale.ENGLISH, "!Laser%d!", bonusLaserLevel);
			addBonusBubble(name);
		}
	}

	private void upgradePlasma() {
		int previousLevel = bonusPlasmaLevel;
		bonusPlasmaLevel = Math.min(bonusPlasmaLevel + 1, bonusPlasmaLevel_max);
		if (previousLevel != bonusPlasmaLevel) {
			String name = String.format(Locale.ENGLISH, "!Plasma%d!", bonusPlasmaLevel);
			addBonusBubble(name);
		}
	}

	private void downgradeLaser() {
		int previousLevel = bonusLaserLevel;
		// Drops two levels but not below 2, and level 1 stays 1: 4 becomes 2, 3 becomes 2, 2 stays
		// 2, 1 stays 1.
		int floorLevel = Math.min(bonusLaserLevel, 2);
		bonusLaserLevel = Math.max(bonusLaserLevel - 2, floorLevel);
		if (previousLevel != bonusLaserLevel) {
			String name = String.format(Locale.ENGLISH, "!Laser%d!", bonusLaserLevel);
			addBonusBubble(name);
		}
	}

	private void downgradePlasma() {
		int previousLevel = bonusPlasmaLevel;
		// Plasma drops one level with a floor of 1: 3 becomes 2, 1 stays 1.
		bonusPlasmaLevel = Math.max(bonusPlasmaLevel - 1, 1);
		if (previousLevel != bonusPlasmaLevel) {
			String name = String.format(Locale.ENGLISH, "!Plasma%d!", bonusPlasmaLevel);
			addBonusBubble(name);
		}
	}

	// player ищет еду, на которой стоит.
	public void checkForFood() {
		// Each axis offset is divided by the creature's margin, so the 0.5 threshold scales with
		// creature size. With a 60 px margin width, food 30 px away horizontally gives dx = 0.5.
		if (targetGravityMover == null) return;
        PointF pos = targetGravityMover.getPosition();
        // check food in game, eat it
        for (BonusFood food : SeattleGame.game().foodElements) {
        	float dx = (pos.x - food.getPosition().x)/creature.getMarginSize().x;
        	float dy = (pos.y - food.getPosition().y)/creature.getMarginSize().y;
        	float d = Calculate.distance(dx, dy);
        	// Eating is done in a second loop because eat() removes from foodElements, the
        	// collection this loop walks; the contains check keeps each food in eatenFood once.
        	if (d <= 0.5  &&  !SeattleGame.game().eatenFood.contains(food)) {
        		SeattleGame.game().eatenFood.add(food);
        	}
        }
        int score = 0;
        // eat() plays the sound and bubble; this loop adds the points in one call. The shared
        // eatenFood list is then cleared for the next step.
        for (BonusFood food : SeattleGame.game().eatenFood) {
        	eat(food);
        	score += food.getFoodScore(1f);
        }
		SeattleGame.game().eatenFood.clear();
		if (score > 0) {
			getPlayerInfo().addScore(score);
			BaseActivity.updateScoreView();
		}
	}

	private void bonusLogic(double delta) {
		// Timers pause while the game is inactive.
		if (!SeattleGame.state().isGameActive()) return;

		if (bonusLaserFast > 0f) {
			// Each timer counts down by delta and plays one power-down sound on reaching zero,
			// e.g. 13 with delta 0.5 runs out after 26 steps.
			bonusLaserFast = (float) (bonusLaserFast - delta);
			if (bonusLaserFast <= 0f) {
				bonusLaserFast = 0f;
				BaseGame.mediaManager().play(MediaManager.Media.FX_POWERDOWN);
			}
		}
		if (bonusPlasmaFast > 0f) {
			bonusPlasmaFast = (float) (bonusPlasmaFast - delta);
			if (bonusPlasmaFast <= 0f) {
				bonusPlasmaFast = 0f;
				BaseGame.mediaManager().play(MediaManager.Media.FX_POWERDOWN);
			}
		}
		if (bonusLaserDouble > 0f) {
			bonusLaserDouble = (float) (bonusLaserDouble - delta);
			if (bonusLaserDouble <= 0f) {
				bonusLaserDouble = 0f;
				BaseGame.mediaManager().play(MediaManager.Media.FX_POWERDOWN);
			}
		}
	}

	@Override
	public void gameStep(double delta) {
		// Order per step: parent step, food, bonus timers, input, creature rotation and step, then
		// shooting. Any exception is logged and the step ends early.
		try {
			super.gameStep(delta);
			checkForFood();
			bonusLogic(delta);
			if (creature != null) {
				// Input is not applied while sinking, so the drown drift cannot be steered.
				if (!sinking) updateOnControllerChanged();
				// update Creature current direction, depends on flipX and current direction
				if (this.creature.getType() == MultitexElement.Type.U_BOAT) {
					float dir = creature.getFlipX() ? 180f : 0f;
					// A U_BOAT faces its movement while moving or sinking; when still, it faces 0
					// or 180 depending on its flip.
					boolean isMoving = (isMoving() && creature.getTargetMover().isMoving()) || sinking;
					float new_dir = (isMoving) ?
						creature.getMovementDirection() : // move always to target
						dir; // rotate to direction only when not moving
					creature.setCreatureRotation(new_dir, SeattleGame.game().getSpeedZoom(), delta);
				}
				creature.gameStep(delta); // always gameStep
			}
			shootingLogic(delta);
		} catch (Exception e) {
			String msg = String.format(Locale.ENGLISH, "SeattlePlayer.gameStep() err=%s", e.getMessage());
			CoreApplication.logMsg(msg, true);
		}
	}

	// Exposes the rotation of a Creature as a ManipulatedObject.
	private static class CreatureRotator implements ManipulatedObject {
		/**
		 * Only read through getRotation to report the direction.
		 */
		private final Creature creature;
		CreatureRotator(Creature creature) {
			this.creature = creature;
		}
		@Override
		public void updateManipulatedPosition(PointF p1, float rot) {
		}
		@Override
		public float getDirection() {
			return creature.getRotation();
		}

		@Override
		public float getSlowFactor() {
			return 1f;
		}
	}

}
