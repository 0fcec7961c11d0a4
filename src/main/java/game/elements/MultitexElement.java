package game.elements;

import app.CoreApplication;

import display.gl.MultisegmentTexture;

import game.geometry.Calculate;
import game.graphics.ColorCategory;
import game.graphics.MultitexColorizer;

import java.util.Locale;

/** SceneElement which displays a texture consisting of colored texture segments
 * @see MultisegmentTexture
 * @see MultitexColorizer
 */
public class MultitexElement extends SceneElement {

    /** Enumeration of all possible sprite types: defines various game elements: vehicles, rockets etc.
     *  Every type has associated size and Y-position factor.
     */
    public enum Type{
        NOTHING (0, "NOTHING", 0, 1f),
        FISH (1, "RYBA_ŽLUTÁ", 80, 1f),
        FISH_BLUE_YELLOW (2, "RYBA_MODROŽLUTÁ", 80, 1f),
        SHARK_BLUE (3, "ŽRALOK_MODRÝ", 140, 0.5f),
        SHARK_GRAY (4, "ŽRALOK_ŠEDÝ", 140, 0.5f),
        MEDUZA (5, "MEDŮZA", 80, 1f),
        KOMAR (6, "KOMÁR", 77, 1f),
        MOUCHA (7, "MOUCHA", 80, 1f),
        HELICOPTER (8, "VRTULNÍK", 80, 0.5f),
        SHIP (9, "LOĎ", 200, 0.27f),
        CORONA (10, "CORONA", 107, 1f),
        ALIEN (11, "ALIEN", 80, 0.77f), //vesmírná loď alien
        /**
         * Codes are not unique and skip values; the constructor ignores code and spriteName, so
         * only size and yFactor matter.
         */
        SUPERMUF (13, "SUPERMUF", 100, 1f),
        PANZER (14, "PANZER", 120, 0.44f),
        U_BOAT (15, "U-BOAT", 205, 0.27f),
        ZEPPELIN (16, "ZEPPELIN", 205, 0.27f),
        ZEPPELIN_GROSS (17, "ZEPPELIN-GROSS", 333, 0.27f),
        BALLON0 (18, "BALLON0", 120, 1f),
        BONUS_MEDIKIT (31, "BONUS MEDIKIT", 60, 1f),
        BONUS1 (28, "BONUS1 LASER FAST", 60, 1f),
        BONUS2 (33, "BONUS2 PLASMA FAST", 60, 1f),
        BONUS3 (37, "BONUS3 DOUBLE LASER", 60, 1f),
        BONUS4 (27, "BONUS4 LASER LEVEL", 60, 1f),
        BONUS5 (27, "BONUS5 PLASMA LEVEL", 60, 1f),
        ;

        private final float size;
        private final float yFactor;    //center of rendered object is at [X, Y(level) + yFactor*size]
        Type(int code, String spriteName, float size, float yFactor){
            this.size=size;
            this.yFactor=yFactor;
        }
        public float getSize(){
            return this.size;
        }
        public float getyFactor(){
            return yFactor;
        }
    }

    private Type type=Type.NOTHING;

    MultitexColorizer colorizer=new MultitexColorizer(){
        /** Update all multitex coloring factors to the current colors (via setColor)
         *  The update is made just before rendering
         *  @see MultisegmentTexture
         */
        @Override
        public void updateColor() {
            multiTexture.setColor(ColorCategory.PRIMARY_COLOR, getPrimary());
            //override skelet transparency here, if needed
            int colSecondary=MultitexElement.this.hasSkelet() ? (getSecondary() & 0xffffff | 0xc0000000) : getSecondary();
            multiTexture.setColor(ColorCategory.SECONDARY_COLOR, colSecondary);
            // Tertiary color always gets alpha 0xb0, whatever alpha the caller passed.
            multiTexture.setColor(ColorCategory.TERTIARY_COLOR, getTertiary() & 0xffffff | 0xb0000000);
            multiTexture.setColor(ColorCategory.BORDER_WHITE, 0xffffffff);
            multiTexture.setColor(ColorCategory.INSIDE_BLACK, 0xff000000);
            multiTexture.setColor(ColorCategory.SKELET, 0x80800040);
            multiTexture.setColor(ColorCategory.LEGS, 0xff808080);
            multiTexture.setColor(ColorCategory.REFLEXION, 0xffffffff);
        }
    };

    private MultisegmentTexture multiTexture=null;
    private float graphicSize=0;
    /**
     * Return sprite type for current element. Used for further sprite rendering-factors computing
     * @see Type
     * @return current type of sprite
     */
    public Type getType() {
        return type;
    }

    /**
     * Set type of sprite for the current Sprite
     * @see Type
     * @param type new type of sprite
     */
    public void setType(Type type) {
        this.type = type;
    }
    /** Put new color triple to be used while rendering
     *  @param primaryCol new primary color
     * @param secCol new secondary color
     * @param tertCol new tertiary color
     */
    public void setColorTriple(int primaryCol, int secCol, int tertCol){
        colorizer.setColorTriple(primaryCol, secCol, tertCol);
    }

    /**
     * Do spaceship has skelet, must be overriden in possible sub-classes
     * @return true iff skelet is displayed in sprite
     */
    public boolean hasSkelet(){
        return false;
    }

    public MultisegmentTexture getMultiTexture(){
        return multiTexture;
    }
    public void setMultiTexture(MultisegmentTexture multiTexture){
        this.multiTexture=multiTexture;
        setGlElement(multiTexture);
    }
    public void setGraphicSize(float size){
        graphicSize=size;
        getSize().set(size,size);
    }
    public MultitexElement(Type typ){
        super();
        this.type=typ;
        setName("creature");
    }

    /** Render this element
     *  @see game.elements.SceneElement#renderSelf()
     */
    @Override
    public void renderSelf(){
        try {
            //update colors and size before rendering
            if (multiTexture!=null) {
                colorizer.updateColor();
                multiTexture.setSize(graphicSize);
                prepareRender();
            }
            super.renderSelf();
        }
        catch (Exception e){
            String msg = String.format(Locale.ENGLISH,
                    "MultitexElement.renderSelf() %s gl.name=%s err=%s",
                    getName(), getGlName(), e.getMessage());
            CoreApplication.logMsg(msg);
        }
    }

    /** Just before render: do some specific updates: color, angels, positions, etc.
     *  Used preferably in sub-classes.
     */
    void prepareRender(){
    }

    //scales the maximum tilt of the element
    float tiltFactor=1;

    public void setTiltFactor(float tiltFactor){
        this.tiltFactor=tiltFactor;
    }

    /** Decrease tilt factor by the given amount, not below zero
     * @param factor amount to subtract
     */
    public void decTiltFactor(double factor){
        // Clamped at zero so maxTilt never turns negative and reverses the tilt.
        tiltFactor=(float)(tiltFactor-factor);
        if (tiltFactor<0) {
            tiltFactor=0;
        }
    }

    /** Animate U-boat or Zeppelin: set U-boat rotation to the driving state:
     *  If direction is near 90deg or 270deg, then tilt the U-boat, otherwise keep horizontal
     *  depending on direction
     * @param targetDirection - angle of target tail direction
     * @param speedZoom - 0 when speedless, 1 = maximum speed
     * @param deltaTime - duration of animation step [s]
     */
    void setUboatRotation(float targetDirection, float speedZoom, double deltaTime){
        boolean newFlipX=getFlipX();
        // The 0.5 degree margins leave a dead band around 90 and 270 degrees where neither test
        // fires, so the element keeps its current flip while moving straight up or down.
        if (targetDirection-0.5f>90 && targetDirection+0.5f<270 || (targetDirection+0.5f<-90)) newFlipX=true;
        if (targetDirection+0.5f<90 && targetDirection-0.5f>-90 || targetDirection-0.5f>270) newFlipX=false;
        //NOTE: flipX is not animated now
        boolean hasFlipXChange=newFlipX != getFlipX();

        boolean isSchiff=getType()==Type.U_BOAT || getType()==Type.ZEPPELIN || getType()==Type.ZEPPELIN_GROSS;
        // Ships and zeppelins tilt at most 13 degrees and everything else 30, both scaled by
        // tiltFactor.
        float maxTilt=isSchiff ? 13 : 30;
        maxTilt=tiltFactor*maxTilt;
        //compute new orientation (rotation) of the spaceship:
        //if rotation towards left then flipX=true

        //compute ideal tilt ratio from the direction
        float targetTiltRatio=(90-Math.abs(Calculate.normalizeAngle(targetDirection-90)))/90.0f;
        float targetRotation=(newFlipX ? -targetTiltRatio : targetTiltRatio)*maxTilt;

        float newRotation=getRotation();
        float rotDistance = Calculate.normalizeAngle(targetRotation-newRotation);
        float absRotDistance=Math.abs(rotDistance);
        // Differences below 0.01 degree are treated as reached, so the rotation does not jitter
        // around the target.
        if (absRotDistance>0.01) {
            //maximum rotation speed
            float rotationSpeed = 44;//deg per sec
            double deltaRotation = rotationSpeed * deltaTime;
            // Inside 20 degrees the step shrinks linearly from full speed down to 30%; at 10
            // degrees left it is 44*(0.3+0.35) = 28.6 deg/s.
            if (absRotDistance < 20) {
                //near the end of rotation: only modest turning (0.3+0.7rotDistance/20)
                deltaRotation *= 0.3f + 0.7f * absRotDistance / 20;
            }
            // Clamping to rotDistance stops the step from overshooting the target rotation.
            double deltaAngle=rotDistance>0 ? Math.min(rotDistance, deltaRotation)
                    : Math.max(rotDistance, -deltaRotation);
            newRotation=Calculate.normalizeAngle((float)deltaAngle + newRotation);
        }
        if (hasFlipXChange && newFlipX != getFlipX()) {
            setFlipX(newFlipX);
        }
        // Rereads the current flip only; the value is not used afterwards, so flipX stays
        // unanimated.
        newFlipX=getFlipX();//do not animate FlipX
        setRotation(newRotation);
    }
}
