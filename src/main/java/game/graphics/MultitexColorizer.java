package game.graphics;

/**
 * A colour triple that is handed to a multisegment texture just before it is rendered.
 */
public abstract class MultitexColorizer {
    /**
     * All three colours start as opaque white.
     */
    private int primary = 0xffffffff;
    private int secondary = 0xffffffff;
    private int tertiary = 0xffffffff;

    public void setColorTriple(int primary, int secondary, int tertiary) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    public int getPrimary() { return primary; }

    public int getSecondary() { return secondary; }

    public int getTertiary() { return tertiary; }

    /**
     * Subclasses apply the triple; it is called just before rendering.
     */
    public abstract void updateColor();
}
