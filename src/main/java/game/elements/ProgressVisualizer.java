package game.elements;

import display.gl.GLBall;

/**
 * A pie indicator: the part of its total that the progress is, in steps.
 */
public class ProgressVisualizer extends SceneElement {
    private final GLBall pie = new GLBall();
    private float totalValue = 1;
    private float progress = 0;
    private int step = 0;

    public ProgressVisualizer() {
        setName("progress-visualizer");
        setColor(0xc0ffffff);
        setGlElement(pie);
    }

    public float getTotalValue() { return totalValue; }

    public void setTotalValue(float totalValue) { this.totalValue = totalValue; }

    public void setProgress(float progress) { this.progress = progress; }

    /** The pie shows whole steps; 0 shows it smoothly. */
    public void setStep(int step) { this.step = step; }

    public void updateGraphic() {
        // Clamped to 0..1; a total of 0 or less shows an empty pie.
        float part = totalValue > 0 ? Math.max(0f, Math.min(1f, progress / totalValue)) : 0f;
        if (step > 0)
            part = (float) Math.ceil(part * step) / step;
        // A flipped element sweeps the other way.
        pie.setSweep((getFlipX() ? -360 : 360) * part);
    }
}
