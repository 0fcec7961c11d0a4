/*
 * Creates each texture the game draws as a final field when the helper is built, and gives the
 * players their colours. textures() gathers the texture fields so that resetTextures and
 * deinitTextures reach them all. A new texture field must be added there too, or it is neither
 * reloaded after the drawing context is lost nor released on destroy. getPacmanColor derives a
 * player's shade from the colour table and a damage factor.
 */
package game;

import android.graphics.Color;

import display.gl.BitmapTexture;
import display.gl.GLTexture;
import display.gl.MultisegmentTexture;

import game.graphics.CoronaTexture;
import game.graphics.TextureSegment;

/**
 * The game's textures, each built once with its segments, and the players' colours.
 */
public class GameHelper {
    public static final float GAME_HEIGHT = 562.5f;   // 1000 x 9/16

    /**
     * Eight opaque colours. A player's colour index is its number minus one, modulo 8, so player 9
     * gets the first colour again.
     */
    static final int[] PLAYER_COLORS = {
            0xff00c0ff, 0xffffc000, 0xffff40ff, 0xff40ff40, 0xffff8040, 0xff8080ff, 0xffffffff, 0xff00ffc0};

    public final MultisegmentTexture tex_moucha = new MultisegmentTexture("moucha.png",
            TextureSegment.MOUCHA_1_TELO_Z, TextureSegment.MOUCHA_KRIDLO_L, TextureSegment.MOUCHA_KRIDLO_P,
            TextureSegment.MOUCHA_NOHA_1_L, TextureSegment.MOUCHA_NOHA_2_L, TextureSegment.MOUCHA_NOHA_3_L,
            TextureSegment.MOUCHA_NOHA_1_P, TextureSegment.MOUCHA_NOHA_2_P, TextureSegment.MOUCHA_NOHA_3_P);
    /**
     * Reuses the leg segments of tex_moucha, with its own body and wings.
     */
    public final MultisegmentTexture tex_komar = new MultisegmentTexture("komar.png",
            TextureSegment.KOMAR_1_TELO_Z, TextureSegment.KOMAR_KRIDLO_L, TextureSegment.KOMAR_KRIDLO_P,
            TextureSegment.MOUCHA_NOHA_1_L, TextureSegment.MOUCHA_NOHA_2_L, TextureSegment.MOUCHA_NOHA_3_L,
            TextureSegment.MOUCHA_NOHA_1_P, TextureSegment.MOUCHA_NOHA_2_P, TextureSegment.MOUCHA_NOHA_3_P);
    public final MultisegmentTexture tex_meduza = new MultisegmentTexture("meduza.png",
            TextureSegment.MEDUZA_KLOBOUK, TextureSegment.MEDUZA_ZAHADLA,
            TextureSegment.MEDUZA_CHAPADLA_0, TextureSegment.MEDUZA_CHAPADLA_1);
    public final CoronaTexture tex_korona = new CoronaTexture("korona.png");
    public final MultisegmentTexture tex_alien = new MultisegmentTexture("alien.png",
            TextureSegment.ALIEN_STEP_1, TextureSegment.ALIEN_STEP_2);
    public final MultisegmentTexture tex_panzer = new MultisegmentTexture("panzer.png");
    public final MultisegmentTexture tex_u_boat = new MultisegmentTexture("u_boat.png");

    /**
     * These use the same image files as the segmented textures above, held as separate single
     * textures.
     */
    public final BitmapTexture tex_moucha_single = new BitmapTexture("moucha.png");
    public final BitmapTexture tex_komar_single = new BitmapTexture("komar.png");
    public final BitmapTexture tex_meduza_single = new BitmapTexture("meduza.png");
    public final BitmapTexture tex_fish_y = new BitmapTexture("fish_y.png");
    public final BitmapTexture tex_fish_by = new BitmapTexture("fish_by.png");
    public final BitmapTexture tex_shark_b = new BitmapTexture("shark_b.png");
    public final BitmapTexture tex_shark_g = new BitmapTexture("shark_g.png");
    public final BitmapTexture tex_muf_green = new BitmapTexture("muf_green.png");
    public final BitmapTexture tex_helicopter = new BitmapTexture("helicopter.png");
    public final BitmapTexture tex_ship = new BitmapTexture("ship.png");

    public final GLTexture tex_radioaktiv = new BitmapTexture("radioaktiv.png");
    public final GLTexture tex_korona_shot = new CoronaTexture("korona_shot.png");
    public final GLTexture tex_korona_shot_big = new CoronaTexture("korona_shot_big.png");
    public final GLTexture tex_laser_ball_1 = new BitmapTexture("laser_1.png");
    public final GLTexture tex_laser_ball_2 = new BitmapTexture("laser_2.png");
    public final GLTexture tex_laser_ball_3 = new BitmapTexture("laser_3.png");
    public final GLTexture tex_laser_ball_4 = new BitmapTexture("laser_4.png");
    public final GLTexture tex_laser_ball_5 = new BitmapTexture("plasma_1.png");
    public final GLTexture tex_laser_ball_6 = new BitmapTexture("plasma_2.png");
    /**
     * The lightning is a segmented texture with no segments listed, unlike the other laser and
     * plasma images.
     */
    public final GLTexture tex_laser_lightning = new MultisegmentTexture("plasma_3.png");

    /**
     * The bonus textures differ only in their image; each has the single BONUS_TELO segment.
     */
    public final MultisegmentTexture tex_bonus_med = new MultisegmentTexture("bonus_med.png", TextureSegment.BONUS_TELO);
    public final MultisegmentTexture tex_bonus_1 = new MultisegmentTexture("bonus_1.png", TextureSegment.BONUS_TELO);
    public final MultisegmentTexture tex_bonus_2 = new MultisegmentTexture("bonus_2.png", TextureSegment.BONUS_TELO);
    public final MultisegmentTexture tex_bonus_3 = new MultisegmentTexture("bonus_3.png", TextureSegment.BONUS_TELO);
    public final MultisegmentTexture tex_bonus_4 = new MultisegmentTexture("bonus_4.png", TextureSegment.BONUS_TELO);
    public final MultisegmentTexture tex_bonus_5 = new MultisegmentTexture("bonus_5.png", TextureSegment.BONUS_TELO);

    public final GLTexture tex_dolar = new BitmapTexture("dolar.png");
    public final GLTexture tex_arrow = new BitmapTexture("arrow.png");
    public final GLTexture tex_moon = new BitmapTexture("moon.png");
    public final GLTexture tex_jupiter = new BitmapTexture("jupiter.png");

    /**
     * Builds a fresh array on each call, listing all 37 texture fields.
     */
    private GLTexture[] textures() {
        return new GLTexture[]{tex_moucha, tex_komar, tex_meduza, tex_korona, tex_alien, tex_panzer, tex_u_boat,
                tex_moucha_single, tex_komar_single, tex_meduza_single, tex_fish_y, tex_fish_by, tex_shark_b,
                tex_shark_g, tex_muf_green, tex_helicopter, tex_ship, tex_radioaktiv, tex_korona_shot,
                tex_korona_shot_big, tex_laser_ball_1, tex_laser_ball_2, tex_laser_ball_3, tex_laser_ball_4,
                tex_laser_ball_5, tex_laser_ball_6, tex_laser_lightning, tex_bonus_med, tex_bonus_1, tex_bonus_2,
                tex_bonus_3, tex_bonus_4, tex_bonus_5, tex_dolar, tex_arrow, tex_moon, tex_jupiter};
    }

    /** After the drawing context was lost the textures load again when they are next drawn. */
    void resetTextures() {
        for (GLTexture texture : textures())
            texture.setInitialized(false);
    }

    void deinitTextures() {
        // Called from onDestroy through GameController.deinitTextures.
        for (GLTexture texture : textures())
            texture.deinit();
    }

    /**
     * A shade of a player colour (variant 1 full, 2 darker) that darkens towards red as koef grows
     * from 0 (full health) to 8.
     */
    public int getPacmanColor(int colorIndex, int variant, float koef) {
        // The index wraps over the eight colours, so 9 picks 0xffffc000; it is expected to be zero
        // or more.
        int color = PLAYER_COLORS[colorIndex % PLAYER_COLORS.length];
        // k is koef clamped to 0..8 and scaled to 0..1, so koef 4 gives 0.5 and koef 12 gives 1.
        float k = Math.max(0f, Math.min(koef, 8f)) / 8f;
        // Variant 1 keeps full brightness; any other variant is cut to 60%.
        float shade = variant == 1 ? 1f : 0.6f;
        // Red moves from the colour's red towards 0x80 while green and blue fade to 0. For
        // 0xffffc000 at k = 0.5 and variant 1 this gives red (255 + 128) / 2 = 191, green 96 and
        // blue 0; with variant 2 it gives red 114 and green 57.
        int r = (int) ((Color.red(color) * (1 - k) + 0x80 * k) * shade);
        int g = (int) (Color.green(color) * (1 - k) * shade);
        int b = (int) (Color.blue(color) * (1 - k) * shade);
        // Alpha is always opaque.
        return Color.argb(255, r, g, b);
    }
}
