/*
 * Builds game sprites from textures held by SeattleGame.helper(): creatures, creature matrices,
 * shots and bonus foods, each with a name, size, z-order, colors and randomized motion. The type
 * and direction of the next matrix are static state: prepareNextMatrixType sets them, and
 * createMatrix and the getters read them. Shot ball textures come from a synchronized FIFO pool
 * that returnTexture refills. reset and deinit act on the pooled objects after a GL context loss
 * or at shutdown. Every factory method catches exceptions and logs them through
 * CoreApplication.logMsg instead of throwing.
 */
package game;

import android.graphics.Color;
import android.graphics.PointF;

import app.CoreApplication;

import display.gl.BitmapTexture;
import display.gl.GLBall;
import display.gl.GLTexture;
import display.gl.MultisegmentTexture;

import game.Controller.Button;
import game.elements.BonusFood;
import game.elements.Creature;
import game.elements.HexapodCreature;
import game.elements.MultitexCreature;
import game.elements.MultitexElement;
import game.elements.MultitexElement.Type;
import game.elements.Shot;
import game.graphics.CoronaTexture;
import game.graphics.TextureSegment;
import game.matrix.CreatureMatrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

public class SeattleSpriteFactory extends SpriteFactory {

    /**
     * Element type of the current matrix, read by createMatrix and getMatrixType and replaced on
     * each prepareNextMatrixType call.
     */
    static Type               matrixType          = Type.NOTHING;
    /**
     * One-shot override: when it is not NOTHING, the next prepareNextMatrixType call uses it as
     * the new type and resets it to NOTHING.
     */
    static Type               preselectMatrixType = Type.NOTHING;
    /**
     * Type used before the current one; together with matrixType it is excluded from the random
     * draw, so a new type differs from the last two.
     */
    static Type               oldMatrixType       = Type.NOTHING;
    /**
     * Scratch list that is filled and cleared within each random draw, so it is empty between
     * calls.
     */
    static List<Type>         matrixTypeList      = new ArrayList<>();
    /**
     * Movement direction for the next matrix: DOWN when vertical, otherwise LEFT or RIGHT.
     */
    static Button             matrixDirection     = Button.NONE;

    /**
     * Used only by statPrintCreatures and emptied at the end of each call, so counts never carry
     * over between matrices.
     */
    private static Map<MultitexElement.Type,Integer> statMap = new HashMap<>();  // for counting creatures etc.

    /**
     * FIFO pool of GLBall shot textures; every access goes through synchronized static methods,
     * which lock on the class.
     */
    private static final Queue<GLBall>                GLBallReservoir = new LinkedList<>();
    private static final Queue<MultisegmentTexture>   GLCoroReservoir = new LinkedList<>();

    //--- Methods -----------------------------------------------------------------------------------------------------

    //--- Creature creation -------------------------------------------------------------------------------------------

    /**
     * Create multitexture formed creature.
     *
     * @param typ type / model to create.
     *
     * @return corresponding object or null on error or unknown type.
     */
    public static MultitexCreature createMultiCreature(Type typ) {

        MultitexCreature result = null;
        MultisegmentTexture tex = null;

        try {
            // This switch only maps types to multisegment textures. A type without one leaves tex
            // null, and the method returns null before building anything, which lets
            // createCreature fall back to single-texture sprites.
            switch (typ) {
                case MOUCHA  : tex = SeattleGame.helper().tex_moucha;  break;
                case KOMAR   : tex = SeattleGame.helper().tex_komar;   break;
                case MEDUZA  : tex = SeattleGame.helper().tex_meduza;  break;
                case CORONA  : tex = SeattleGame.helper().tex_korona;  break;
                case ALIEN   : tex = SeattleGame.helper().tex_alien;   break;
                case PANZER  : tex = SeattleGame.helper().tex_panzer;  break;
                case U_BOAT  : tex = SeattleGame.helper().tex_u_boat;  break;

                default:
                    break;
            }
            if (tex == null) return result;

            // create a dedicated derived type for each creature. A constructor can fill default values
            switch (typ) {

                case KOMAR:
                case MOUCHA: {
                    // MOUCHA and KOMAR both become a HexapodCreature with the same six leg
                    // segments: indices 0 to 2 take the _L segments and 3 to 5 the _P ones. Every
                    // other type with a texture gets a plain MultitexCreature.
                    result = new HexapodCreature(typ, tex)
                            .defineLeg(0, TextureSegment.MOUCHA_NOHA_1_L)
                            .defineLeg(1, TextureSegment.MOUCHA_NOHA_2_L)
                            .defineLeg(2, TextureSegment.MOUCHA_NOHA_3_L)
                            .defineLeg(3, TextureSegment.MOUCHA_NOHA_1_P)
                            .defineLeg(4, TextureSegment.MOUCHA_NOHA_2_P)
                            .defineLeg(5, TextureSegment.MOUCHA_NOHA_3_P);
                    break;
                }
                default: {
                    result = new MultitexCreature(typ);
                    result.setMultiTexture(tex);
                    break;
                }
            }

            // The name is the lower-case enum name, e.g. MEDUZA gives "meduza", which the log line
            // below prints.
            result.setName(typ.toString().toLowerCase());
            result.setGraphicSize(typ.getSize());
            result.setzOrder(2);
            // initRendering runs last, after texture, size and z-order are set.
            result.initRendering();
            
            CoreApplication.logMsg(String.format("createMultiCreature(): %s created.", result.getName()));

        } catch (Exception e) {
            String msg = String.format(Locale.ENGLISH, "SeattleSpriteFactory.createMultiCreature(%s) err=%s",
                typ.toString(), e.getMessage());
            CoreApplication.logMsg(msg, true);
        }
        return result;
    }

    /**
     * Create a moucha or komar at the given position.
     *
     *  @return Return a specific creature object or null if it fails
     */
    public static MultitexCreature createMoucha(PointF targetPosition) {

        MultitexCreature result = null;

        try {
            // determine a sub type
            Type subType = CoreApplication.rand.nextBoolean() ? Type.MOUCHA : Type.KOMAR;

            result = createMultiCreature(subType);
            // If createMultiCreature returned null because the chosen subtype has no texture, this
            // call throws and the catch returns null.
            result.setAlpha(1f);

            // createMultiCreature builds both subtypes as HexapodCreature, so the position is
            // applied whenever creation succeeded.
            if (result instanceof HexapodCreature) {
                HexapodCreature moucha = (HexapodCreature)result;
                moucha.setPosition(targetPosition);
            }
        } catch (Exception e) {
            String msg = String.format(Locale.ENGLISH, "SeattleSpriteFactory.createMoucha() err=%s", e.getMessage());
            CoreApplication.logMsg(msg, true);
            return null;
        }
        return result;
    }

    /**
     * Create basic (not multitexture) creature items.
     *
     * @param  typ type / model to create.
     *
     * @return corresponding object or null on error or unknown type.
     */
    public static Creature createCreature(Type typ) {

        Creature         result = null;
        BitmapTexture    tex    = null;

        try {
            // first check if a multisegment creature
            MultitexCreature multiResult = createMultiCreature(typ);
            if (multiResult != null) return multiResult;

            switch (typ) {
                case MOUCHA      : tex = SeattleGame.helper().tex_moucha_single;      break;
                case KOMAR       : tex = SeattleGame.helper().tex_komar_single;       break;
                case MEDUZA      : tex = SeattleGame.helper().tex_meduza_single;      break;
                case FISH        : tex = SeattleGame.helper().tex_fish_y;             break;
                case FISH_BLUE_YELLOW: tex = SeattleGame.helper().tex_fish_by;        break;
                case SHARK_BLUE  : tex = SeattleGame.helper().tex_shark_b;            break;
                case SHARK_GRAY  : tex = SeattleGame.helper().tex_shark_g;            break;
                case SUPERMUF    : tex = SeattleGame.helper().tex_muf_green;          break;
                case HELICOPTER  : tex = SeattleGame.helper().tex_helicopter;         break;
                case SHIP        : tex = SeattleGame.helper().tex_ship;               break;

                default:
                    break;
            }
            // A type found in neither switch ends here with null.
            if (tex == null) return result;

            // create a dedicated derived type for each creature. A constructor can fill default values
            switch (typ) {
                // The switch has only a default branch, so every type gets a plain Creature
                // carrying the bitmap texture.
                default: {
                    result = new Creature(typ);
                    result.setTexture(tex);
                    break;
                }
            }
            result.setName(typ.toString().toLowerCase());
            result.setGraphicSize(typ.getSize());
            result.setzOrder(2);

            result.initRendering();
            CoreApplication.logMsg(String.format("createCreature(): %s created.", result.getName()));

        } catch (Exception e) {
            String msg = String.format(Locale.ENGLISH, "SeattleSpriteFactory.createCreature(%s) err=%s",
                    typ.toString(), e.getMessage());
            CoreApplication.logMsg(msg, true);
        }
        return result;
    }

    //--- CreatureMatrix ----------------------------------------------------------------------------------------------

    static void prepareNextMatrixType() {

        // decide which element type we use to create the next matrix
        boolean vertical = true;

        // A preselected type wins and is used once. Otherwise the next type is drawn at random
        // from five candidates, minus the current and previous types.
        if (preselectMatrixType != Type.NOTHING) {
            oldMatrixType = matrixType;
            matrixType = preselectMatrixType;
            preselectMatrixType = Type.NOTHING;
        }
        else {
            matrixTypeList.add(Type.ALIEN);
            matrixTypeList.add(Type.MOUCHA);
            matrixTypeList.add(Type.FISH);
            matrixTypeList.add(Type.MEDUZA);
            matrixTypeList.add(Type.CORONA);
            // remove(Object) drops the first matching entry and ignores types not in the list,
            // such as NOTHING. Example: with matrixType FISH and oldMatrixType ALIEN, MOUCHA,
            // MEDUZA and CORONA remain, each chosen with chance 1/3. At start both are NOTHING and
            // all five remain.
            matrixTypeList.remove(matrixType);  // remove the last two matrix types from available list
            matrixTypeList.remove(oldMatrixType);
            // The shift happens before the draw, so the current type becomes the previous one.
            oldMatrixType = matrixType;
            int idx = CoreApplication.rand.nextInt(matrixTypeList.size());
            matrixType = matrixTypeList.get(idx);
            matrixTypeList.clear();
        }
        // down is the default direction
        if (matrixType == Type.FISH  )  vertical = false;   // we define fishes moving only horizontal
        if (matrixType == Type.MEDUZA)  vertical = CoreApplication.rand.nextBoolean() && CoreApplication.rand.nextBoolean();
        if (matrixType == Type.MOUCHA)  vertical = CoreApplication.rand.nextBoolean();
        if (matrixType == Type.CORONA)  vertical = true;
        if (vertical) {
            matrixDirection = Button.DOWN;
        }
        else {
            // A horizontal matrix goes left or right with equal chance.
            matrixDirection = CoreApplication.rand.nextBoolean() ? Button.LEFT : Button.RIGHT;
        }
        CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattleSpriteFactory.prepareNextMatrixType() type=%s direction=%s",
                matrixType.toString(), matrixDirection.toString()));
    }

    public static Type   getMatrixType()        { return matrixType; }
    public static Button getMatrixDirection()   { return matrixDirection; }

    /**
     * Print statistics of creatures.
     */
    private static void statPrintCreatures(StringBuilder sb, Creature[] creatures) {

        // total only decides whether a separator is needed. Each stored count is at least 1, so
        // every entry after the first gets one leading space.
        int total = 0;

        // Counts per type: creatures ALIEN, ALIEN, FISH give alien=2 fish=1. The output order
        // follows HashMap iteration and is not fixed.
        for (Creature creature : creatures) {
            Type type = creature.getType();
            Integer count = statMap.containsKey(type) ? statMap.get(type) : 0;
            count++;
            statMap.put(type, count);
        }
        for (Map.Entry<MultitexElement.Type,Integer> entries : statMap.entrySet()) {
            if (total > 0) sb.append(" ");
            total += entries.getValue();
            sb.append(String.format(Locale.ENGLISH, "%s=%d", entries.getKey().toString().toLowerCase(), entries.getValue()));
        }
        // Clearing leaves the shared map empty for the next call.
        statMap.clear();
    }

    /**
     * Create a matrix of creatures using the current matrix type and direction.
     *
     *  @param  numberX     Number of creatures in matrix in width
     *  @param  numberY     Number of creatures in matrix in height
     *  @param timeZoom     Scaling of play speed / time
     *
     *  @return Return a matrix object or null on errors
     */
    static CreatureMatrix createMatrix(int numberX, int numberY, float timeZoom) {

        CreatureMatrix result = null;

        try {
            // matrixType and matrixDirection are whatever the last prepareNextMatrixType call set;
            // before any call they are NOTHING and NONE.
            result = new CreatureMatrix(numberX, numberY,
                    66f, 43f, 177f,
                    timeZoom, matrixType, matrixDirection);

            StringBuilder sb = new StringBuilder();
                      sb.append("SeattleSpriteFactory.createMatrix() ");
            // The prefix length is saved so that setLength below cuts back to the prefix, and the
            // statistics line reuses it.
            int sbLength = sb.length();
            sb.append(result.toString());

            CoreApplication.logMsg(sb.toString());

            // additional statistics
            sb.setLength(sbLength);
            // The array from getCreatures supplies the per-type counts appended after the prefix.
            statPrintCreatures(sb, result.getCreatures() );
            CoreApplication.logMsg(sb.toString());

        } catch (Exception e) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH, "SeattleSpriteFactory.createMatrix() err=%s",
                    e.getMessage()), true);
        }
        return result;
    }

    //--- Shots -------------------------------------------------------------------------------------------------------

    /**
     * Return a GLBall either from reservoir or create a new one
     */
    private static synchronized GLBall createGLBall() {

        // Pooled balls are handed out in the order they were returned; an empty pool yields a new
        // GLBall.
        if (!GLBallReservoir.isEmpty()) {
            return GLBallReservoir.poll();
        }
        return new GLBall();
    }

    /**
     * Return a GLCoro either from reservoir or create a new one
     */
    private static synchronized MultisegmentTexture createGLCoro() {

        // Same pooling as createGLBall, for the multisegment texture queue.
        if (!GLCoroReservoir.isEmpty()) {
            return GLCoroReservoir.poll();
        }
        return new MultisegmentTexture();
    }

    /**
     * Reset content of reservoir to execute after loss of glThread context.
     */
    static synchronized void reset() {

        // prevent the objects inside the reservoir from being used as they lost
        // their content after context lost
        for (GLBall glBall : GLBallReservoir) {
            // Objects stay in the pool; only their initialized flag is cleared, because their GL
            // content is gone after a context loss.
            glBall.setInitialized(false);
        }

        for (MultisegmentTexture glCoro : GLCoroReservoir) {
            glCoro.setInitialized(false);
        }
    }

    /**
     * Deinitialize reservoir content
     */
    static synchronized void deinit() {

        // deinit runs on each pooled object, but the queues keep holding them.
        for (GLBall glBall : GLBallReservoir) {
            glBall.deinit();
        }

        for (MultisegmentTexture glCoro : GLCoroReservoir) {
            glCoro.deinit();
        }
    }

    /**
     * Some GLTexture objects support being returned into a pool for later reuse. This method
     * checks, if a supported type is handed over and adds it to the corresponding pool.
     */
    public static synchronized void returnTexture(GLTexture tex) {

        // Only GLBall instances go into a pool here; other texture types are not queued.
        if (tex instanceof GLBall) {
            GLBallReservoir.add((GLBall) tex);
        }
        for (MultisegmentTexture glCoro : GLCoroReservoir) {
            glCoro.deinit();
        }
    }

    /**
     * Construct a shot object from a supplied type. Each shot has a type-dependent
     * number of attributes relevant for its creation.
     *
     * @param   typ     Type of shot to create.
     *
     * @return Return a specific shot object or null if it fails
     */
    public static Shot createShot(Shot.Type typ) {

        Shot          result = null;
        GLTexture       tex = null;

        try {
            // KORONA_2 and KORONA_3 share the big korona texture. Alien lasers and any unlisted
            // type take a pooled GLBall from createGLBall instead of a shared helper texture.
            switch (typ) {
                case RADIOAKTIV_1:   tex = SeattleGame.helper().tex_radioaktiv;      break;

                case KORONA_1:       tex = SeattleGame.helper().tex_korona_shot;     break;
                case KORONA_2:
                case KORONA_3:       tex = SeattleGame.helper().tex_korona_shot_big; break;

                case LASER_1:        tex = SeattleGame.helper().tex_laser_ball_1;    break;
                case LASER_2:        tex = SeattleGame.helper().tex_laser_ball_2;    break;
                case LASER_3:        tex = SeattleGame.helper().tex_laser_ball_3;    break;
                case LASER_4:        tex = SeattleGame.helper().tex_laser_ball_4;    break;

                case PLASMA_1:       tex = SeattleGame.helper().tex_laser_ball_5;    break;
                case PLASMA_2:       tex = SeattleGame.helper().tex_laser_ball_6;    break;
                case PLASMA_3:       tex = SeattleGame.helper().tex_laser_lightning; break;

                case LASER_ALIEN_1:
                case LASER_ALIEN_2:
                case LASER_ALIEN_3: tex = createGLBall(); break;

                default:            tex = createGLBall();
            }

            // From here result is non-null, so an exception in a later step, such as a failed
            // cast, returns the partly configured shot instead of null.
            result = new Shot(tex);

            result.setName("shot-" + typ.toString().toLowerCase());
            result.setzOrder(1);
            // Power and color come from the shot type enum.
            result.setDamage(typ.getPower());          // ships and creatures are damaged on hit
            result.setColor(typ.getColor());           // color for glowing shots
            result.setFadeAlpha(1f);

            // shotSize is the shot's own size object, so setting it in place resizes the shot without
            // a setter call.
            PointF shotSize = result.getShotSize();
            boolean brightAndFading = false;

            switch (typ) {
                case RADIOAKTIV_1: {
                    result.setColor(typ.getColor(), Color.BLACK, Color.BLACK);
                    // Spin speed is 373 + 529 * r, so its magnitude lies between 373 and 902. 2 *
                    // nextInt(2) - 1 gives -1 or +1, which sets the spin direction.
                    result.setRotation(0f, (373f + 23f * 23f * CoreApplication.rand.nextFloat()) *
                            (2f * CoreApplication.rand.nextInt(2) - 1f), 0f);

                    tex.setAspectSize(1f, 1f);
                    tex.setTargetRectangleAspectRatio(1f, 1f);

                    shotSize.set(27f, 27f);
                    break;
                }
                case KORONA_1:
                case KORONA_2:
                case KORONA_3: {

                    // Each korona level gets its own second color and shares the same third color.
                    if (typ == Shot.Type.KORONA_1) result.setColor(typ.getColor(), 0xff404040, 0x80000000);
                    if (typ == Shot.Type.KORONA_2) result.setColor(typ.getColor(), 0xff804000, 0x80000000);
                    if (typ == Shot.Type.KORONA_3) result.setColor(typ.getColor(), 0xff0000ff, 0x80000000);

                    // KORONA_1 is 19 units and the larger levels 27; the value goes to both the
                    // CoronaTexture and the shot size.
                    float size = 27f;
                    if (typ == Shot.Type.KORONA_1) size = 19f;

                    ((CoronaTexture) tex).setSize(size);
                    shotSize.set(size, size);

                    // Spin magnitude ranges from 223 to 446 for KORONA_1 and from 223 to 346 for
                    // the other two, with a random sign as above.
                    result.setRotation(0f,
                            ((223f + CoreApplication.rand.nextFloat() * (typ == Shot.Type.KORONA_1 ? 223f : 123f)) *
                                    (2f * CoreApplication.rand.nextInt(2) - 1f)), 0f);

                    tex.setAspectSize(1f, 1f);
                    tex.setTargetRectangleAspectRatio(1f, 1f);
                    break;
                }
                // Laser sizes grow from level 1 to 4: 12x17, 13x23, 15x27, 17x33.
                case LASER_1: {
                    shotSize.set(12f, 17f);
                    brightAndFading = true;
                    break;
                }
                case LASER_2: {
                    shotSize.set(13f, 23f);
                    brightAndFading = true;
                    break;
                }
                case LASER_3: {
                    shotSize.set(15f, 27f);
                    brightAndFading = true;
                    break;
                }
                case LASER_4: {
                    shotSize.set(17f, 33f);
                    brightAndFading = true;
                    break;
                }
                case PLASMA_1: {
                    shotSize.set(21f, 21f);
                    brightAndFading = true;
                    break;
                }
                case PLASMA_2: {
                    shotSize.set(23f, 23f);
                    brightAndFading = true;
                    break;
                }
                case PLASMA_3: {
                    // The same size goes to the shot and to the multisegment texture. The cast
                    // needs tex_laser_lightning to be a MultisegmentTexture; otherwise the catch
                    // fires.
                    int PLASMA_3_SIZE = 28;
                    shotSize.set(PLASMA_3_SIZE, PLASMA_3_SIZE);

                    ((MultisegmentTexture)tex).setSize(PLASMA_3_SIZE);
                    tex.setAspectSize(1f, 1f);
                    tex.setTargetRectangleAspectRatio(1f, 1f);

                    result.setColor(0xffffffff, 0xffffffc0, 0xffc0ffc0);
                    brightAndFading = true;
                    break;
                }
                // Alien laser sizes are the smallest: 7x11, 9x13, 11x13.
                case LASER_ALIEN_1: {
                    shotSize.set(7f, 11f);
                    brightAndFading = true;
                    break;
                }
                case LASER_ALIEN_2: {
                    shotSize.set(9f, 13f);
                    brightAndFading = true;
                    break;
                }
                case LASER_ALIEN_3: {
                    shotSize.set(11f, 13f);
                    brightAndFading = true;
                    break;
                }
                // An unlisted type gets a 10x10 shot with no spin or white override.
                default: {
                    shotSize.set(10f, 10f);
                    break;
                }
            }

            // Every laser, plasma and alien laser type gets the same random spin formula as
            // RADIOAKTIV_1 and is then set to white, after its case-specific settings.
            if (brightAndFading) {
                result.setRotation(0f, (373f + 23f * 23f * CoreApplication.rand.nextFloat()) *
                        (2f * CoreApplication.rand.nextInt(2) - 1f), 0f);
                result.setColor(Color.WHITE);
            }
        } catch (Exception e) {
            String msg = String.format(Locale.ENGLISH, "SeattleSpriteFactory.createShot(%s) err=%s",
                typ.toString(), e.getMessage());
            CoreApplication.logMsg(msg, true);
        }
        return result;
    }

    //--- Foods -------------------------------------------------------------------------------------------------------

    public static BonusFood createBonusFood(MultitexElement.Type typ) {

        BonusFood              result = null;
        MultisegmentTexture       tex = null;

        try {
            switch (typ) {
                case BONUS_MEDIKIT:  tex = SeattleGame.helper().tex_bonus_med;  break;
                case BONUS1:         tex = SeattleGame.helper().tex_bonus_1;    break;
                case BONUS2:         tex = SeattleGame.helper().tex_bonus_2;    break;
                case BONUS3:         tex = SeattleGame.helper().tex_bonus_3;    break;
                case BONUS4:         tex = SeattleGame.helper().tex_bonus_4;    break;
                case BONUS5:         tex = SeattleGame.helper().tex_bonus_5;    break;
                default:
                    break;
            }

            // There is no early return on a missing texture: a type outside the switch still
            // yields a BonusFood, with a null multi-texture.
            result = new BonusFood(typ);
            result.setMultiTexture(tex);

            // Writes the fields of the PointF returned by getSize directly, giving 60 by 60
            // without a setter call.
            PointF size = result.getSize();
            size.x = 60f;
            size.y = 60f;
            // Random flutter parameters: the first two lie in 5 to 8, the third in 0 to 8π, the
            // fourth in 0 to 2π, the fifth in 2.3 to 2.5 and the sixth in 2.3 to 4.0.
            result.initFlutterEffect(
                    3f* CoreApplication.rand.nextFloat() + 5f,
                    3f* CoreApplication.rand.nextFloat() + 5f,
                    8f* (float) Math.PI* CoreApplication.rand.nextFloat(),
                    2f* (float) Math.PI* CoreApplication.rand.nextFloat(),
                    0.2f* CoreApplication.rand.nextFloat() + 2.3f,
                    1.7f* CoreApplication.rand.nextFloat() + 2.3f);

            result.setName(typ.toString().toLowerCase());
            // The graphic size comes from the type and is separate from the 60 by 60 size set
            // above.
            result.setGraphicSize(typ.getSize());
            result.setzOrder(2);

            int color_0, color_1, color_2;
            // The first and third colors default to white; BONUS_MEDIKIT and any other unlisted
            // type keep white as the first color.
            color_0 = color_2 = Color.WHITE;
            switch (typ) {
                case BONUS1:     color_0 = 0xff0060ff;   break;
                case BONUS2:     color_0 = 0xff8000ff;   break;
                case BONUS3:     color_0 = 0xff00ff00;   break;
                case BONUS4:     color_0 = 0xffc0ff00;   break;
                case BONUS5:     color_0 = 0xffff8080;   break;
                default:         break;
            }

            // The second color is the same for every bonus type.
            color_1 = 0xc0ff0000;

            result.setColorTriple(color_0, color_1, color_2);
            // initRendering comes after all size and color setup.
            result.initRendering();

            CoreApplication.logMsg(String.format("createBonusFood(): %s created.", result.getName()));

        } catch (Exception e) {
            String msg = String.format(Locale.ENGLISH, "SeattleSpriteFactory.createBonusFood(%s) err=%s",
                    typ.toString(), e.getMessage());
            CoreApplication.logMsg(msg, true);
        }
        return result;
    }

}
