/*
 * An object that draws itself in render, with a settable integer priority.
 */
package game;

public interface RenderableObject {
    int getRenderPrio();

    void setRenderPrio(int prio);

    void render();
}
