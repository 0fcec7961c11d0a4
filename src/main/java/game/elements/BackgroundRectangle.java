package game.elements;

import display.gl.GLTexture;

/**
 * A solid rectangle in its colour.
 */
public class BackgroundRectangle extends SceneElement {

    /**
     * The GL element is a fresh GLTexture, not shared with other elements.
     */
    public BackgroundRectangle() {
        setName("background-rectangle");
        setGlElement(new GLTexture());
    }
}
