/*
 * Holds what is needed to draw one element and to move it each step. gameStep first runs the
 * Element lifecycle fade, then advances spin, orbit and flutter time, then steps the attached
 * objects in ascending priority. render draws the element itself and then its attached renderables
 * in ascending priority. The drawn alpha combines the colour's own alpha byte, the alpha field and
 * the lifecycle fade alpha.
 */
package game.elements;

import android.graphics.PointF;

import display.gl.GLTexture;

import game.GameStepObject;
import game.RenderableObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An element on the scene: its place, size, rotation, colour and GL element, the motions that move
 * it and the objects attached to its step and its render.
 */
public class SceneElement extends Element {
    /**
     * Position and size are live objects handed out by the getters, and callers change them in
     * place. The setters copy values into them instead of replacing the reference.
     */
    private final PointF position = new PointF();
    private final PointF size = new PointF();
    private float rotation = 0;
    private float rotationSpeed = 0;
    private float rotationAcceleration = 0;
    /**
     * ARGB colour; its alpha byte is scaled by alpha and by the fade alpha at draw time.
     */
    private int color = 0xffffffff;
    private float alpha = 1;
    private boolean flipX = false;
    private boolean flipY = false;
    private int zOrder = 0;
    /**
     * When false, render draws neither the element nor its renderables, but gameStep still runs.
     */
    public boolean visible = true;
    private GLTexture glElement = null;

    // orbit around a centre (setCenterRotation)
    private boolean centerRotation = false;
    /**
     * The orbit centre is fixed at the position held when setCenterRotation is called; position is
     * overwritten from it on every step.
     */
    private final PointF rotationCenter = new PointF();
    private float radiusX, radiusY;
    private double centerAngle, centerVelocity;

    // sine wobble drawn around the position (initFlutterEffect)
    private boolean flutter = false;
    private float flutterAmpX, flutterAmpY, flutterPhaseX, flutterPhaseY, flutterPeriodX, flutterPeriodY;
    /**
     * Advances on every step even while flutter is off, so flutter turned on later starts partway
     * through its wave.
     */
    private double flutterTime = 0;

    /**
     * Both lists are re-sorted by priority after each add, lowest first.
     */
    private final List<GameStepObject> gameStepObjects = new ArrayList<>();
    private final List<RenderableObject> renderableObjects = new ArrayList<>();

    public PointF getPosition() { return position; }

    public void setPosition(PointF position) { this.position.set(position); }

    public PointF getSize() { return size; }

    public void setSize(PointF size) { this.size.set(size); }

    public float getRotation() { return rotation; }

    public void setRotation(float rotation) { this.rotation = rotation; }

    /** Rotation in degrees, turning at speed degrees per second that grows by acceleration per second. */
    public void setRotation(float rotation, float speed, float acceleration) {
        this.rotation = rotation;
        this.rotationSpeed = speed;
        this.rotationAcceleration = acceleration;
    }

    /**
     * True only while there is spin speed; acceleration with zero speed does not count.
     */
    public boolean isRotating() { return rotationSpeed != 0; }

    public float getRenderRotation() { return rotation; }

    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    public void setAlpha(float alpha) { this.alpha = alpha; }

    public boolean getFlipX() { return flipX; }

    public void setFlipX(boolean flipX) { this.flipX = flipX; }

    public void setFlipY(boolean flipY) { this.flipY = flipY; }

    public int getzOrder() { return zOrder; }

    public void setzOrder(int zOrder) { this.zOrder = zOrder; }

    public GLTexture getGlElement() { return glElement; }

    public void setGlElement(GLTexture glElement) { this.glElement = glElement; }

    public String getGlName() { return glElement == null ? "-" : glElement.getName(); }

    /**
     * Orbits around the position the element has now: angle in radians, velocity in turns per second.
     */
    public void setCenterRotation(float radiusX, float radiusY, float angle, float velocity) {
        centerRotation = true;
        rotationCenter.set(position);
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        centerAngle = angle;
        centerVelocity = velocity;
        // Steps zero time so the position is put on the orbit at once. With radius 50 by 30 and
        // angle 0, an element at (100, 200) moves to (150, 200).
        updateCenterRotation(0);
    }

    /**
     * Flutter shifts only the drawn place, never position: x gets ampX * sin(phaseX +
     * 2π·t/periodX). The periods must be non-zero, since the time is divided by them.
     */
    public void initFlutterEffect(float ampX, float ampY, float phaseX, float phaseY, float periodX, float periodY) {
        flutter = true;
        flutterAmpX = ampX;
        flutterAmpY = ampY;
        flutterPhaseX = phaseX;
        flutterPhaseY = phaseY;
        flutterPeriodX = periodX;
        flutterPeriodY = periodY;
    }

    private void updateCenterRotation(double delta) {
        // Velocity is in turns per second, hence the 2π. At 0.5 turns per second, a 0.1 s step
        // adds about 0.314 rad.
        centerAngle += centerVelocity * 2 * Math.PI * delta;
        position.set(rotationCenter.x + radiusX * (float) Math.cos(centerAngle),
                rotationCenter.y + radiusY * (float) Math.sin(centerAngle));
    }

    public void addGameStepObject(GameStepObject object, int prio) {
        // The priority is stored on the object before sorting. List.sort is stable, so equal
        // priorities keep their insertion order.
        object.setGameStepPrio(prio);
        gameStepObjects.add(object);
        gameStepObjects.sort(Comparator.comparingInt(GameStepObject::getGameStepPrio));
    }

    public void addRenderableObject(RenderableObject object, int prio) {
        object.setRenderPrio(prio);
        renderableObjects.add(object);
        renderableObjects.sort(Comparator.comparingInt(RenderableObject::getRenderPrio));
    }

    @Override
    public void gameStep(double delta) {
        super.gameStep(delta);
        if (rotationSpeed != 0 || rotationAcceleration != 0) {
            // signum makes acceleration act in the spin's own direction, so a positive value
            // speeds up a spin of either sign. A zero speed stays zero, since acceleration alone
            // never starts a spin.
            rotationSpeed += Math.signum(rotationSpeed) * rotationAcceleration * delta;
            // Java's % keeps the sign, so rotation stays within (-360, 360): 350 + 20 gives 10,
            // and -350 - 20 gives -10.
            rotation = (rotation + rotationSpeed * (float) delta) % 360f;
        }
        if (centerRotation)
            updateCenterRotation(delta);
        flutterTime += delta;
        for (GameStepObject object : gameStepObjects)
            object.gameStep(delta);
    }

    public void initRendering() {
        // The GL element is set up only when it is not yet initialised, so elements that share one
        // GL element set it up once.
        if (glElement != null && !glElement.isInitialized())
            glElement.init();
    }

    /** The GL elements are shared between elements, so they stay loaded. */
    public void deinitRendering() {
    }

    public void render() {
        if (!visible)
            return;
        renderSelf();
        for (RenderableObject object : renderableObjects)
            object.render();
    }

    public void renderSelf() {
        if (glElement == null)
            return;
        float x = position.x, y = position.y;
        if (flutter) {
            x += flutterAmpX * (float) Math.sin(flutterPhaseX + 2 * Math.PI * flutterTime / flutterPeriodX);
            y += flutterAmpY * (float) Math.sin(flutterPhaseY + 2 * Math.PI * flutterTime / flutterPeriodY);
        }
        // The combined alpha is clamped to 0..1, so an alpha above 1 cannot raise the colour's own
        // alpha.
        float a = Math.max(0f, Math.min(1f, alpha * getFadeAlpha()));
        // Only the alpha byte is scaled, and >>> keeps the top byte from sign-extending. For
        // example, 0xc0ffffff (alpha 192) at half fade gives alpha 96 and is drawn as 0x60ffffff.
        int drawColor = (color & 0xffffff) | ((int) ((color >>> 24) * a) << 24);
        glElement.draw(x, y, size.x, size.y, getRenderRotation(), drawColor, flipX, flipY);
    }
}
