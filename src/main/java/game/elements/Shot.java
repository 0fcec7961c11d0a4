package game.elements;

import android.graphics.Color;
import android.graphics.PointF;

import app.CoreApplication;

import display.gl.GLTexture;
import display.gl.MultisegmentTexture;

import game.SeattleGame;
import game.SeattleSpriteFactory;
import game.graphics.ColorCategory;
import game.graphics.CoronaTexture;

import java.util.Locale;

/** GameElement, which represents the shot, fired to hit a target
 *  The shot displays itself as a shot type, given by texture
 */
public class Shot extends Sprite implements DamageElement {

    /** Enumeration of all shot types: defines power and color
     *  "Power" represents the damage of the shot type
     */
    public enum Type{
        NOTHING ("NOTHING", 0, Color.BLACK ),
        LASER_ALIEN_1("LASER-ALIEN-1",  10, 0xffc0c0c0 ),
        LASER_ALIEN_2("LASER-ALIEN-2",  20, 0xfff0f0c0 ),
        LASER_ALIEN_3("LASER-ALIEN-3",  50, 0xffa03000 ),
        LASER_1("LASER-1",  10, 0xffc0c0c0 ),
        LASER_2("LASER-2",  20, 0xff00ff40 ),
        LASER_3("LASER-3",  33, 0xff0080ff ),
        /**
         * Shares the name "LASER-3" with LASER_3 but has higher power.
         */
        LASER_4("LASER-3",  44, 0xff0080ff ),
        PLASMA_1("PLASMA-1",  25, 0xffFFC000 ),
        PLASMA_2("PLASMA-2",  50, Color.WHITE ),
        PLASMA_3("PLASMA-3",  77,   Color.WHITE  ),
        RADIOAKTIV_1("RADIOAKTIV-1",  100, Color.YELLOW ),
        KORONA_1("KORONA-1",  15, 0xffc08000 ),
        KORONA_2("KORONA-2",  40, Color.RED ),
        KORONA_3("KORONA-3",  60, 0xff00c0c0 ),
        ;

        private final String name;
        private final float power;
        private final int color;
        private float y;
        Type(String name, float power, int color){
            this.name=name;
            this.power=power;
            this.color=color;
        }
        public float getPower(){
            return this.power;
        }
        public int getColor(){
            return color;
        }
    }

    // constants for plasma pulse
    private static double INITIAL_ZOOM=3;
    private static double INITIAL_TIME=0.3;
    private static double PULSING_ZOOM=0.3;
    private static double PULSING_FREQ=3;

    // plasma/corona pulse
    private double lifetime=0;
    // gl-element
    private final GLTexture texture;
    //remaining damage of the shot
    private float damage=0;
    // base shot size
    private PointF shotSize=new PointF(5,5);
    // main, secondary and tertiary colors
    private int colPrimary;
    private int colSecondary;
    private int colTertiary;


    public Shot(GLTexture texture){
        super();
        this.texture = texture;
        setGlElement(texture);
        setName("shot");
        // set starting lifetime
        lifetime=0;
    }

    // Set lifetime (time since shot was launched)
    public void setLifetime(double lifetime){
        this.lifetime = lifetime;
    }

    // DamageElement
    @Override
    public float getDamage(){
        return damage;
    }
    // setDamage
    public void setDamage(float damage){
        this.damage = damage;
    }
    /** DamageElement: use some part of damage into some target object (=object was hit)
     *  After complete damage is applied, the shot dies  (leave)
     *  @param part - amount subtracted from the remaining damage
     */
    @Override
    public void useDamage(float part){
        damage-=part;
        // Damage is clamped at zero and the shot leaves once it has spent its damage on hits.
        if (damage<=0) {
            //stop rendering the shot
            damage = 0;
            leave();
        }
    }
    // Fill new colors into the shot's texture
    public void updateColor(MultisegmentTexture multiTex){
        multiTex.setColor(ColorCategory.PRIMARY_COLOR, colPrimary);
        multiTex.setColor(ColorCategory.SECONDARY_COLOR, colSecondary);
        multiTex.setColor(ColorCategory.TERTIARY_COLOR, colTertiary);
        multiTex.setColor(ColorCategory.BORDER_WHITE, 0xffffffff);
        multiTex.setColor(ColorCategory.INSIDE_BLACK, 0xff000000);
    }
    // Fill new color to the shot's color (color triple)
    public void setColor(int primary, int secondary, int tertiary){
        colPrimary=primary;
        colSecondary=secondary;
        colTertiary=tertiary;
    }
    // get size of shot (not displayed size)
    public PointF getShotSize(){
        return shotSize;
    }

    @Override
    public void gameStepFadeIn(double deltaTime){
        super.gameStepFadeIn(deltaTime);
        updateShotSize(1);
    }
    @Override
    public void gameStepFadeOut(double deltaTime){
        // While paused neither the fade nor movement advances.
        if (SeattleGame.state().isGamePaused()) return;
        int err=0;
        try {
            super.gameStepFadeOut(deltaTime);
            // err records how far the step got before an exception, so the log shows whether move
            // failed.
            if (isMoving()) {err=1;
                //move
                move(deltaTime);
            }
        }catch (Exception e){
            String serr=String.format(Locale.ENGLISH,"Shot.fadeOut() name=%s err=%d, %s",
                    getName(), err, e.getMessage());
            CoreApplication.logMsg(serr, true);
        }
    }
    @Override
    public void gameStepOperate(double deltaTime){
        super.gameStepOperate(deltaTime);
        // check if shot is in landscape
        if (!SeattleGame.game().getGameArea().contains(getPosition().x, getPosition().y)){
            //outside boundaries: die
            leave();
        }
    }
    /** Disappear softly from the screen:
     *  Kill it, exclude from update, renderer; put it back to queue
     *  Run renders fadeOut=fadeIn; then leave()
     */
    public void leave(){
        elementLeave(1);
        // The shot is removed from the game list immediately; rendering continues through the 0.5
        // s fade out.
        SeattleGame.game().removeShot(this);
        //shot leaves: set fade out interval
        setFadeInterval(0.5);
    }

    @Override
    public void onRemove(){
        super.onRemove();
        // The texture is handed back for reuse only when the element is removed, after fading.
        SeattleSpriteFactory.returnTexture(texture);
        SeattleGame.game().removeRenderingElement(this);
    }
    @Override
    public void render(){
        // only corona and multisegment textures change colors on rendering
        if (texture instanceof MultisegmentTexture) {
            MultisegmentTexture multiTex = (MultisegmentTexture) texture;
            updateColor(multiTex);
        }
        if (texture instanceof CoronaTexture) {
            CoronaTexture coronaTex = (CoronaTexture) texture;
            // Rotation is converted from degrees to radians (0.01745 per degree) for the corona
            // renderer.
            coronaTex.setCoronaRenderParams(0, 0.01745*getRotation(), 0, 0, 0, 0, 0, 0,0,0);
        }
        super.render();
    }
    /**
     * Compute real size of the shot depending on flight direction and zoom factor
     */
    public void updateShotSize(double sizeZoom){
        // Directions within 45 degrees of 0 or 180 count as horizontal, which swaps which shotSize
        // axis becomes width and height.
        boolean isHorizontal= getDirection() > -45 && (getDirection() < 45) || getDirection() > 315
                || getDirection() > 135 && getDirection() < 225;
        double width;
        if (isHorizontal){
            // The zoom applied across the flight axis never drops below 0.7, so pulsing thins the
            // shot only down to 70% of its base thickness.
            width = Math.max(sizeZoom, 0.7) * shotSize.y;
        }
        else {
            width = shotSize.x * sizeZoom;
        }
        double height;
        if (isHorizontal){
            height = shotSize.x * sizeZoom;
        }
        else {
            height = Math.max(sizeZoom, 0.7) * shotSize.y;
        }
        getSize().set((float) width, (float) height);
    }

    @Override
    public void gameStep(double delta){
        super.gameStep(delta);
        //lifetime for plasma pulsing - updateShotSize zooms pulsing
        lifetime += delta;
        double zoom;
        if (lifetime < INITIAL_TIME) {
            // During the first 0.3 s the zoom falls linearly from 3 to 1; at lifetime 0.15 it is 1
            // + 0.5*2 = 2.
            zoom = 1 + (INITIAL_TIME - lifetime) / INITIAL_TIME * (INITIAL_ZOOM - 1);
        } else {
            // Afterwards the zoom is a triangle wave with 3 cycles per second between 1 and 0.3; a
            // quarter cycle past the start (coef 0.25) gives smallCoef 0.5 and zoom 0.65.
            double coef = PULSING_FREQ * (lifetime - INITIAL_TIME);
            double gamma = Math.round(coef);
            double smallCoef = Math.abs(coef - gamma) * 2;
            zoom = 1 - smallCoef * (1 - PULSING_ZOOM);
        }
        updateShotSize(zoom);
    }
}
