/*
 * Animates a multi-segment sprite creature according to its element type. Each game step advances
 * per-type timers and angles, and each render preparation turns them into per-segment visibility,
 * rotation and x/y zoom on the creature's multi-segment texture. gameStep runs the per-type move
 * before the base step. prepareRender then reads what the moves left behind, together with
 * shooting time and damage from the base class. phaseTime and killedTime advance for every type,
 * while the wing, corona and bonus fields advance only in their own move methods. Speed factors,
 * phasing signs and the randomised starting angles are drawn once per instance, in the field
 * initializers.
 */
package game.elements;

import app.CoreApplication;

import display.gl.MultisegmentTexture;

import game.graphics.CoronaTexture;
import game.graphics.TextureSegment;

public class MultitexCreature extends Creature {
  /**
   * Wing timing in delta units: a silent spell lasts 1.7 plus up to 2.7 more (1.7 to 4.4), and a
   * flapping spell lasts 1 plus up to 0.3 (1 to 1.3).
   */
  private static final float KRIDLA_SILENT_TIME = 1.7f;
  private static final float KRIDLA_MOVING_TIME = 1f;
  private static final float KRIDLA_SILENT_RAND = 2.7f;

  private static final float KRIDLA_MOVING_RAND = 0.3f;
  /**
   * Advances by delta on every step for all types, and drives the alien step toggle, the hexapod
   * body wobble and the meduza and bonus sine motions.
   */
  private double phaseTime = 0;
  /**
   * Set in coronaMove to sin(coronaDirectionAngle) + 0.7 * sin(coronaDirectionAngle2), so it lies
   * in [-1.7, 1.7] and its sign decides which way the corona angles turn.
   */
  private double coronaDirection;
  // Time since the creature was killed
  private double killedTime = 0;
  // for hexapod
  private double kridlaTime = 0;
  /**
   * Starts false, so the first hexapodMove draws a silent spell.
   */
  private boolean kridlaMoving = false;
  /**
   * Reset to 0 whenever a wing spell changes, so every spell starts with the wings at their rest
   * angle.
   */
  private double kridlaPhase = 0;
  private double hexapodPulsingSize = 1;

  /**
   * Each call draws a fresh value, so the three factors built from it (speed, corona pulsing,
   * bonus pulsing) are independent.
   */
  private float speedVariability() {
    // Random factor in range 0.9 to 1.1
    return 1f + (CoreApplication.rand.nextFloat() * 2f - 1f) * 0.1f;
  }

  /**
   * Must stay above the fields that read it, because Java runs field initializers in text order
   * and rejects simple-name forward reads. One factor per creature scales meduza sway, corona spin
   * and bonus motion together.
   */
  private final float speedVariabilityFactor = speedVariability();

  /**
   * Angular speed is 2π · factor / period: with factor 1 the hat x-wobble repeats every 2.3 time
   * units, and with factor 1.1 about every 2.09.
   */
  private final double meduzaAngleSpeedX = Math.PI * 2 * speedVariabilityFactor / 2.3;
  private final double meduzaAngleSpeedY = Math.PI * 2 * speedVariabilityFactor / 2;
  private final double meduzaAngleSpeedZ = Math.PI * 2 * speedVariabilityFactor / 1.7;
  // for meduza
	private double meduzaPulsingSize = 1;
  private double coronaSpitzAngleSpeed = Math.PI * 2 * speedVariabilityFactor / 3.7;
  private double coronaSpitzPodAngleSpeed = Math.PI * 2 * speedVariabilityFactor / 4.7;
  /**
   * The negative divisor makes the point angle turn opposite to the two spike angles for the same
   * direction.
   */
  private double coronaPunktAngleSpeed = Math.PI * 2 * speedVariabilityFactor / -3.3;
	private float coroPulsingFactor = speedVariability();
	private double coronaPulsingSpeed = Math.PI * 2 * coroPulsingFactor / 5.3;
	/**
	 * 1 - 2 * nextInt(2) yields 1 or -1, choosing at random which way both corona phasing angles
	 * run.
	 */
	private int coronaPhasingSign = 1-2 * CoreApplication.rand.nextInt(2);
	private double coronaPhasingSizeAngleSpeed = Math.PI * 2 * coroPulsingFactor * coronaPhasingSign / 8.7;
	private double coronaPhasingSizeAngleSpeed2 = Math.PI * 2 * coroPulsingFactor * coronaPhasingSign / 5.3;
	private double coronaSpitzAngle = 0;
  private double coronaSpitzPodAngle = 0;
  private double coronaPunktAngle = 0;
	private double coronaPulsing = 0;
  private double coronaDirectionAngleSpeed = Math.PI * 2 * coroPulsingFactor / 5.1;
  private double coronaDirectionAngle = 2;
  private double coronaDirectionAngleSpeed2 = Math.PI * 2 * coroPulsingFactor / 7.8;
  private double coronaDirectionAngle2 = Math.PI * 2 * CoreApplication.rand.nextFloat();
	private double coronaPhasingAngle = Math.PI * 2 * CoreApplication.rand.nextFloat();
	private double coronaPhasingAngle2 = Math.PI * 2 * CoreApplication.rand.nextFloat();
  private final double bonusAngleSpeedX = 2*Math.PI * speedVariabilityFactor / 2.3;
  private final double bonusAngleSpeedY = 2*Math.PI * speedVariabilityFactor / 2;
  private double bonusDirectionAngle = 2;
  private double bonusDirectionAngle2 = Math.PI * 2 * CoreApplication.rand.nextFloat();
  private final float bonusPulsingFactor = speedVariability();
  private final double bonusDirectionAngleSpeed = Math.PI * 2 * bonusPulsingFactor / 7.8;
  private final double bonusDirectionAngleSpeed2 = Math.PI * 2 * bonusPulsingFactor / 7.8;
  private final int bonusPhasingSign = 1-2 * CoreApplication.rand.nextInt(2);
  private final double bonusPhasingSizeAngleSpeed = Math.PI * 2 * bonusPulsingFactor * bonusPhasingSign / 8.7;
  private final double bonusPhasingSizeAngleSpeed2 = Math.PI * 2 * bonusPulsingFactor * bonusPhasingSign / 5.3;
  private final double bonusAngleSpeed = Math.PI * 2 * speedVariabilityFactor / 3.7;
  /**
   * Constant turn rate beneath the varying part in bonusMove; with factor 1 it is 0.5 per time
   * unit.
   */
  private final double bonusDirectionSpeedBase = speedVariabilityFactor/2;
  private double bonusAngle = 0;
  private double bonusPhasingAngle = Math.PI * 2 * CoreApplication.rand.nextFloat();
  private double bonusPhasingAngle2 = Math.PI * 2 * CoreApplication.rand.nextFloat();

	/**
	 * The type passed here selects the move and render branches for the creature's whole life.
	 */
	public MultitexCreature(MultitexElement.Type type) {
		super(type);
		setName("multitex-creature");
	}

  /**
   * Returns true only for MOUCHA and KOMAR, whose body and wing segments get their own transforms
   * in hexapodMove and hexapodRender.
   */
  @Override
  public boolean hasSkelet() {
    // Have animation and movement, it needs skelet
    return getType() == MultitexElement.Type.MOUCHA ||
        getType() == MultitexElement.Type.KOMAR;
  }
	
	/**
	 * Runs the per-type update, then advances phaseTime, so each move reads the phase from before
	 * this step. Types with no case here, such as MEDUZA, PANZER and the zeppelins, get only the
	 * time advance. killedTime grows only while the state is KILLED and is never reset in this
	 * class.
	 */
	private void creatureMove(double delta) {
		switch (getType()) {
		case ALIEN:
			alienMove();
			break;
		case MOUCHA:
		case KOMAR:
      hexapodMove(delta);
			break;
    case CORONA:
      coronaMove(delta);
      break;
    case U_BOAT:
      uboatMove(delta);
      break;
    case BONUS1:
    case BONUS2:
    case BONUS3:
    case BONUS4:
    case BONUS5:
    case BONUS_MEDIKIT:
      bonusMove(delta);
      break;
    default:
      break;
		}
    phaseTime += delta;
    // Time since death
    if (getState() == State.KILLED) {
      killedTime += delta;
    }
	}

  private void uboatMove(double delta) {
    // TODO: uboat

  }

	@Override
	void prepareRender() {
		// Types not listed leave their segments unchanged. U_BOAT and PANZER share
		// artilleryRender.
		switch (getType()) {
    case ALIEN:
      alienRender();
      break;
    case MOUCHA:
    case KOMAR:
		  hexapodRender();
      break;
		case CORONA:
      coronaRender();
			break;
    case U_BOAT:
    case PANZER:
      artilleryRender();
      break;
    case BONUS1:
    case BONUS2:
    case BONUS3:
    case BONUS4:
    case BONUS5:
    case BONUS_MEDIKIT:
      bonusRender();
      break;
    case ZEPPELIN:
    case ZEPPELIN_GROSS:
    case BALLON0:
      multitexRender();
      break;
    case MEDUZA:
      meduzaRender();
      break;
		}
	}
	
	// creature "movements"
	
	private void alienMove() {
	  // (int) truncates the phase, so visibility flips on each whole time unit: phaseTime 0.0 to
	  // 0.99 shows step 1, and 1.0 to 1.99 shows step 2.
	  boolean ufonPhase = ((int) phaseTime % 2) == 0;
	  getMultiTexture().getSegment(TextureSegment.ALIEN_STEP_1).setVisible(ufonPhase);
	  getMultiTexture().getSegment(TextureSegment.ALIEN_STEP_2).setVisible(!ufonPhase);
	}
	
	// UFON

  private void alienRender() {
    double alienPulsingSize;

    // Base zoom is 1 ± 0.07, and coronaPulsing advances only in coronaMove, so while it is 0 the
    // base is exactly 1. The shooting pulse adds 0.2 · (1/(t+0.5) − 1/5.5): about 0.36 right after
    // a shot, 0.097 at t = 1 and 0 at t = 5, so it fades out without a jump.
    alienPulsingSize = 0.07 * Math.sin(coronaPulsing) + 1;

    // Extra puls after shooting
    if (getTimeFromShooting() > 0 && getTimeFromShooting() < 5) {
      //Puls to determine size
      alienPulsingSize += (1 / (getTimeFromShooting() + 0.5) - 1 / (5 + 0.5)) * 0.2;
    }

    // Damage is value/100 capped at 1, eased by sin(π f / 2), then multiplied by a fresh random in
    // (-1, 1] on each render. At value 50, f ≈ 0.707, so zoom is scaled by roughly 0.65 to 1.35.
    if (getDamageVisualizationValue() > 0) {
      double damageFactor = getDamageVisualizationValue() / 100;
      damageFactor = Math.min(damageFactor, 1);
      // Sinus is for fast start and smooth end
      damageFactor = Math.sin(Math.PI * damageFactor / 2);
      double ran = 1 - 2 * CoreApplication.rand.nextFloat();
      ran *= damageFactor;
      alienPulsingSize *= 1 + 0.5 * ran;
    }

    float pulsingSize = (float) (alienPulsingSize);

    // Both step segments get the same zoom, so the toggle in alienMove never changes the apparent
    // size.
    getMultiTexture().getSegment(TextureSegment.ALIEN_STEP_1).setZoom(pulsingSize);
    getMultiTexture().getSegment(TextureSegment.ALIEN_STEP_2).setZoom(pulsingSize);
  }

  // ARTILLERY

  private void artilleryRender() {
    double alienPulsingSize;

    alienPulsingSize = 0.07 * Math.sin(coronaPulsing) + 1;

    // Extra puls after shooting
    if (getTimeFromShooting() > 0 && getTimeFromShooting() < 5) {
      //Puls to determine size
      alienPulsingSize += (1 / (getTimeFromShooting() + 0.5) - 1 / (5 + 0.5)) * 0.2;
    }

    // Rotation jitter starts only above 20 damage, using max(f − 0.2, 0). At value 100 that is
    // 0.8, sin(0.4π) ≈ 0.95, so rotace stays within about ±6.7.
    float rotace=0;
    if (getDamageVisualizationValue() > 0) {
      double damageFactor = getDamageVisualizationValue() / 100;
      damageFactor = Math.min(damageFactor, 1);
      double damageFactorR = Math.max(damageFactor - 0.2, 0);
      // Sinus is for fast start and smooth end
      damageFactor = Math.sin(Math.PI * damageFactor / 2);
      double ran = 1 - 2 * CoreApplication.rand.nextFloat();
      ran *= damageFactor;
      alienPulsingSize *= 1 + 0.3 * ran;
      double ran2 = Math.sin(Math.PI * damageFactorR / 2);
      double ran3 = 1 - 2 * CoreApplication.rand.nextFloat();
      ran3 *= ran2;
      rotace = (float) ran3 * 7;
    }


    float pulsingSize = (float) (alienPulsingSize);

    // Every segment gets the same rotation and a uniform zoom, so the whole sprite shakes as one
    // piece.
    for(MultisegmentTexture.SegmentInfo segmentInfo : getMultiTexture().getSegments()) {
      segmentInfo.setChangingParameters(rotace, pulsingSize, pulsingSize);
    }
  }

  // MULTITEX BASIC

  private void multitexRender() {
    // Applies only the rotation jitter, with the same 20-damage threshold as artilleryRender; zoom
    // stays at 1.
    float rotace = 0;
    if (getDamageVisualizationValue() > 0) {
      double ran, ran2, ran3;
      double damageFactor = getDamageVisualizationValue() / 100;
      damageFactor = Math.min(damageFactor, 1);
      // Sinus is for fast start and smooth end
      double damageFactorR = Math.max(damageFactor - 0.2, 0);
      damageFactor = Math.sin(Math.PI * damageFactor / 2);
      ran = 1 - 2 * CoreApplication.rand.nextFloat();
      ran *= damageFactor;

      ran2 = Math.sin(Math.PI * damageFactorR / 2);
      ran3 = 1 - 2 * CoreApplication.rand.nextFloat();
      ran3 *= ran2;
      rotace = (float) ran3 * 7;
    }
    float pulsingSize = 1;

    for(MultisegmentTexture.SegmentInfo segmentInfo : getMultiTexture().getSegments()) {
      segmentInfo.setChangingParameters(rotace, pulsingSize, pulsingSize);
    }
  }

  // MOSQUITO and OTHERS with WINGS

  private void hexapodMove(double delta) {
	  // A rate of 2π makes the body wobble repeat every whole time unit.
	  double vrteniAngleSpeed = Math.PI * 2;

    // Computed in the move step and stored, so hexapodRender reuses it and the damage random is
    // drawn once per step rather than once per render.
    hexapodPulsingSize = 0.07 * Math.sin(coronaPulsing) + 1;

    // Extra puls after shooting
    if (getTimeFromShooting() > 0 && getTimeFromShooting() < 5) {
      //Puls to determine size
      hexapodPulsingSize += (1 / (getTimeFromShooting() + 0.5) - 1 / (5 + 0.5)) * 0.2;
    }

    if (getDamageVisualizationValue() > 0) {
      double damageFactor = getDamageVisualizationValue() / 100;
      damageFactor = Math.min(damageFactor, 1);
      // Sinus is for fast start and smooth end
      damageFactor = Math.sin(Math.PI * damageFactor / 2);
      double ran = 1 - 2 * CoreApplication.rand.nextFloat();
      ran *= damageFactor;
      hexapodPulsingSize *= 1 + 0.5 * ran;
    }

    float pulsingSize = (float) (hexapodPulsingSize);
	  // vrteni swings between 0.9 and 1.1. MOUCHA applies it to the body's y zoom, and KOMAR
	  // multiplies by 4 as well, so a KOMAR body at rest has y zoom 4.
	  float vrteni=(float)(1+0.1*Math.cos(vrteniAngleSpeed*phaseTime));
	  if(getType()== MultitexElement.Type.MOUCHA) {
      getMultiTexture().getSegment(TextureSegment.MOUCHA_1_TELO_Z).setChangingParameters(0, pulsingSize, pulsingSize*vrteni);
    }else if(getType()==MultitexElement.Type.KOMAR){
      getMultiTexture().getSegment(TextureSegment.KOMAR_1_TELO_Z).setChangingParameters(0, pulsingSize, pulsingSize*vrteni*4);
    }

    // Zero means a new spell must be drawn. The step that counts down to 0 (clamped, never
    // negative) flips kridlaMoving and resets the phase, and the next step draws the new length.
    // For example, a silent spell of 2.0 with delta 0.5 ends on its fourth step, and the fifth
    // step draws a 1 to 1.3 flapping spell.
    if (kridlaTime == 0) {
      if (kridlaMoving)
        kridlaTime = (KRIDLA_MOVING_TIME+CoreApplication.rand.nextFloat()*KRIDLA_MOVING_RAND);
      else
        kridlaTime = (KRIDLA_SILENT_TIME+CoreApplication.rand.nextFloat()*KRIDLA_SILENT_RAND);
    }else {
      kridlaTime -= delta;
      if (kridlaTime < 0) kridlaTime = 0;

      if (kridlaTime == 0) {
        kridlaMoving = !kridlaMoving;
        kridlaPhase = 0;
      }
    }

    // The phase advances by π per time unit while flapping, and 2.1 times faster for KOMAR. During
    // a silent spell it stays at 0.
    if (kridlaMoving) {
      double kridlaAngleSpeed = Math.PI * 1;
	    kridlaPhase += delta * kridlaAngleSpeed * (getType() == MultitexElement.Type.KOMAR ? 2.1 : 1);
    }
  }

  private void hexapodRender() {
    float pulsingSize = (float) (hexapodPulsingSize);

    // Doubling the distance to the nearest integer gives a triangle wave c in [0, 1]: phase 0.3
    // gives c = 0.6, and phase 0.8 gives 0.4.
    double vystredova_faze = kridlaPhase;
    double phaseRound = Math.round(kridlaPhase);
    vystredova_faze = Math.abs(vystredova_faze-phaseRound);
    double c = (vystredova_faze *2);
	  float rotace;
	  // MOUCHA wings swing from -40 at c = 0 to -13 at c = 1, and KOMAR wings from 40 to 107. The
	  // right wing gets the negated angle to mirror the left.
	  if(getType()== MultitexElement.Type.MOUCHA) {
      rotace = (float) (c) * 27 - 40;
      getMultiTexture().getSegment(TextureSegment.MOUCHA_KRIDLO_L).setChangingParameters(rotace, pulsingSize, pulsingSize);
      getMultiTexture().getSegment(TextureSegment.MOUCHA_KRIDLO_P).setChangingParameters(-rotace, pulsingSize, pulsingSize);
    }
    else if (getType() == MultitexElement.Type.KOMAR){
      rotace = (float) (c) * 67 + 40;
      getMultiTexture().getSegment(TextureSegment.KOMAR_KRIDLO_L).setChangingParameters(rotace, pulsingSize, pulsingSize);
      getMultiTexture().getSegment(TextureSegment.KOMAR_KRIDLO_P).setChangingParameters(-rotace, pulsingSize, pulsingSize);
    }
  }

  // MEDUZA

  private void meduzaRender() {
    // The shooting weight here is 0.4, double the other types, so just after a shot the pulse adds
    // about 0.73.
    meduzaPulsingSize = 0.07 * Math.sin(coronaPulsing) + 1;

    // Extra puls after shooting
    if (getTimeFromShooting() > 0 && getTimeFromShooting() < 5) {
      //Puls to determine size
      meduzaPulsingSize += (1 / (getTimeFromShooting() + 0.5) - 1 / (5 + 0.5)) * 0.4;
    }

    float rotace = 0;
    if (getDamageVisualizationValue() > 0) {
      double ran, ran2;
      double damageFactor = getDamageVisualizationValue() / 100;
      damageFactor = Math.min(damageFactor, 1);
      // Sinus is for fast start and smooth end
      damageFactor = Math.sin(Math.PI * damageFactor / 2);
      ran = 1 - 2 * CoreApplication.rand.nextFloat();
      ran *= damageFactor;

      // ran is already in (-1, 1], so only the lower bound takes effect. ran2 falls in [-0.5, 1],
      // which gives a tilt of -15 to 30 and a zoom factor of 0.75 to 1.5.
      ran2 = Math.max(-0.5,Math.min(ran,1.7));

      rotace = 30*(float) ran2;
      meduzaPulsingSize *= 1 + 0.5 * ran2;
    }

    float pulsingSize = (float) (meduzaPulsingSize);
    double size = pulsingSize;

    // killedTime is subtracted twice, and the second result is floored at 0.1. Size 1 with
    // killedTime 0.2 gives 0.8, then max(0.1, 0.6) = 0.6; from 0.45 onward it stays at 0.1. This
    // value only scales the hat's wobble amplitude.
    if (killedTime > 0) {
      size -= killedTime;
      size = Math.max(0.1, size - killedTime);
    }
    
    float killedRotation = 0;
    // Adds one full turn per unit of killedTime to the hat's rotation.
    if(killedTime>0){
		  killedRotation += (float)killedTime*360;
    }
    
    // Every angle is derived from phaseTime instead of being accumulated, so the sway is a fixed
    // function of time scaled by this creature's factor.
    double time=phaseTime;
	  double angleX=meduzaAngleSpeedX*time;
    double angleY=meduzaAngleSpeedY*time;
    double angleZ=meduzaAngleSpeedZ*time;
    double angleN=meduzaAngleSpeedZ*time / 2.3;
    double angle0=meduzaAngleSpeedX*time / 2.3;
    double angle1=meduzaAngleSpeedY*time / 2.7;
	  double angleR=meduzaAngleSpeedX*time / 2.77;
	  double x = 1+0.23*Math.cos(angleX)*size;
	  double y = 1+0.23*Math.sin(angleY)*size;
	  double r = Math.sin(angleR)*13 + rotace;

    // Squaring exaggerates the pulse (1.1 becomes 1.21, 0.9 becomes 0.81). Values at or below 0
    // skip the squaring, and anything under 0.2 is raised to 0.2.
    float sizeIntBody = pulsingSize;
    if (sizeIntBody > 0) {
      sizeIntBody = (float) Math.pow(sizeIntBody, 2);
    }
    if (sizeIntBody < 0.2f) {
      sizeIntBody = 0.2f;
    }

    getMultiTexture().getSegment(TextureSegment.MEDUZA_KLOBOUK).setChangingParameters(
        (float) r + killedRotation, (float) x, (float) y);
    double x2 = 1 + 0.27 * Math.cos(angleY);
    double y2 = (1.3 + 0.27 * Math.sin(angleZ) * sizeIntBody);
    getMultiTexture().getSegment(TextureSegment.MEDUZA_ZAHADLA).setChangingParameters(
        0f, (float) x2, (float) y2);
    double xShapadlo = 1.2+0.27*Math.cos(angleN);
    double yShapadlo = 0.5+0.37*Math.sin(angle0) * sizeIntBody;

    // The two tentacle segments keep fixed rotations of 60 and 59, and differ only in using angle0
    // or angle1 for their y wobble.
    getMultiTexture().getSegment(TextureSegment.MEDUZA_CHAPADLA_0).setChangingParameters(
        60f, (float)xShapadlo, (float)yShapadlo);

    xShapadlo = 1.2+0.27*Math.cos(angleN);
    yShapadlo = 0.5+0.37*Math.sin(angle1) * sizeIntBody;

    getMultiTexture().getSegment(TextureSegment.MEDUZA_CHAPADLA_1).setChangingParameters(
        59f, (float)xShapadlo, (float)yShapadlo);
  }
	
	// CORONA
	
	private void coronaMove(double delta) {
  coronaDirectionAngle += coronaDirectionAngleSpeed * delta;

  coronaDirectionAngle2 += coronaDirectionAngleSpeed2 * delta;
  // The two direction angles start at different phases, so the combined direction wanders instead
  // of repeating one sine.
  coronaDirection = Math.sin(coronaDirectionAngle) + 0.7 * Math.sin(coronaDirectionAngle2 );
  // Spike, sub-spike, point and pulsing angles advance by speed × direction, so they slow, stop
  // and reverse as the direction changes sign.
  coronaSpitzAngle += coronaSpitzAngleSpeed * coronaDirection * delta;
  coronaSpitzPodAngle += coronaSpitzPodAngleSpeed * coronaDirection * delta;
  coronaPunktAngle += coronaPunktAngleSpeed * coronaDirection * delta;
  coronaPulsing += coronaPulsingSpeed * coronaDirection * delta;
  // The phasing angles advance at a constant rate, independent of direction.
  coronaPhasingAngle += coronaPhasingSizeAngleSpeed * delta;
  coronaPhasingAngle2 += coronaPhasingSizeAngleSpeed2 * delta;
  }
	
	/**
	 * The cast requires a CORONA creature to carry a CoronaTexture. Raw angles, shooting time,
	 * damage and killedTime are handed over in this order, instead of per-segment parameters.
	 */
	private void coronaRender() {
    ((CoronaTexture)getMultiTexture()).setCoronaRenderParams(coronaDirection,
          coronaSpitzAngle,
          coronaSpitzPodAngle,
          coronaPunktAngle,
          coronaPulsing,
          coronaPhasingAngle,
          coronaPhasingAngle2,
          getTimeFromShooting(),
          getDamageVisualizationValue(),
          killedTime
    );
  }
	
	private void coronaInitRendering() {
		// Reached only from initRendering, after the base setup.
		getMultiTexture().init();
  }

	// BONUS

	public void bonusInitRendering(){

  }

  private void bonusMove(double delta) {
    bonusDirectionAngle += bonusDirectionAngleSpeed * delta;

    bonusDirectionAngle2 += bonusDirectionAngleSpeed2 * delta;
    double bonusDirection = Math.sin(bonusDirectionAngle) + 0.7 * Math.sin(bonusDirectionAngle2 );
    // Turn rate is base + speed × direction. With factor 1, base is 0.5 and speed is 2π/3.7 ≈
    // 1.70, so the rate is 0.5 at direction 0, about 3.39 at 1.7 and about -2.39 at -1.7, which
    // lets the spin reverse.
    bonusAngle += (bonusDirectionSpeedBase+bonusAngleSpeed * bonusDirection) * delta;
    bonusPhasingAngle += bonusPhasingSizeAngleSpeed * delta;
    bonusPhasingAngle2 += bonusPhasingSizeAngleSpeed2 * delta;
  }

  private void bonusRender() {
	  double time = phaseTime;
    double xm = bonusAngleSpeedX * time;
    double ym = bonusAngleSpeedY * time;
    double x = (1 + 0.23 * Math.cos(xm));
    double y = (1 + 0.23 * Math.sin(ym));
    // Rotation is the accumulated angle plus two sine sways, with amplitudes 17 and 13, each at
    // its own phasing rate.
    double r = bonusAngle + Math.sin(bonusPhasingAngle)*17 + Math.sin(bonusPhasingAngle2)*13;

    // Find the inner segment
    MultisegmentTexture.SegmentInfo innerSeg = null;
    // Takes the first segment, in getSegments order, that is not the body. Any further non-body
    // segments are not transformed here.
    for (MultisegmentTexture.SegmentInfo segmentInfo : getMultiTexture().getSegments()) {
      if (segmentInfo.getTextureSegment() != TextureSegment.BONUS_TELO) {
        innerSeg = segmentInfo;
        break;
      }
    }

    // Body and inner segment share rotation and x/y zoom so they move together. The texture must
    // contain a BONUS_TELO segment for this lookup.
    getMultiTexture().getSegment(TextureSegment.BONUS_TELO).setChangingParameters((float) r, (float) x, (float) y);
    if (innerSeg != null) {
      innerSeg.setChangingParameters((float) r, (float) x, (float) y);
    }
  }

  @Override
  public void gameStep(double delta) {
    // Moves run before the base step, so killedTime reflects the state as it stood before
    // super.gameStep.
    creatureMove(delta);
    super.gameStep(delta);
  }

  @Override
  public void initRendering() {
    // Corona initialisation runs after the base setup, and other types get only the base setup.
    super.initRendering();
    if(getType()==MultitexElement.Type.CORONA){
      coronaInitRendering();
    }
  }
}
