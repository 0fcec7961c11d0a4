/*
 * A multi-texture creature whose walking is done by a HexapodMover bound to it. Legs are defined
 * as texture segments on that mover, and the initial update sizes and places them. Once a target
 * mover is set, that target mover feeds positions to the hexapod mover, and the hexapod mover is
 * stepped with this element's other game-step objects.
 */
package game.elements;

import display.gl.MultisegmentTexture;

import game.graphics.ITextureSegment;
import game.movement.HexapodMover;
import game.movement.TargetMover;

/**
 * A creature that walks on six legs: its HexapodMover turns and moves the body and steps the legs.
 */
public class HexapodCreature extends MultitexCreature {
    private final HexapodMover hexapodMover;

    public HexapodCreature(Type type, MultisegmentTexture texture) {
        super(type);
        setMultiTexture(texture);
        hexapodMover = new HexapodMover(this);
    }

    /**
     * Returns this so leg definitions can be chained after construction.
     */
    public HexapodCreature defineLeg(int legIndex, ITextureSegment textureSegment) {
        hexapodMover.defineLeg(legIndex, textureSegment);
        return this;
    }

    public HexapodMover getHexapodMover() {
        return hexapodMover;
    }

    @Override
    public void initialUpdatePosition() {
        hexapodMover.updateSize();
        hexapodMover.initialUpdate();
    }

    @Override
    public void setTargetMover(TargetMover targetMover) {
        super.setTargetMover(targetMover);
        // The target mover hands positions to the hexapod mover. Priority -3 sorts it ahead of any
        // step objects with a higher priority in this element's ascending list.
        targetMover.addManipulatedObject(hexapodMover);
        addGameStepObject(hexapodMover, -3);
    }

    @Override
    public void setSpeed(float speed) {
        // Keeps the sprite's speed and the mover's stepping speed the same.
        super.setSpeed(speed);
        hexapodMover.setSpeed(speed);
    }
}
