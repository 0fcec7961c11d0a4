package game;

import game.elements.Element;
import game.elements.SceneElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The elements of the running scene: the background, drawn first in its order, and the elements,
 * drawn by zOrder.
 */
public class GameScene {
    /**
     * addElement keeps this list free of duplicates; callers adding to backgroundElements must
     * check themselves, as GameController.addBackgroundElement does.
     */
    public final List<SceneElement> elements = new ArrayList<>();
    public final List<SceneElement> backgroundElements = new ArrayList<>();

    public void addElement(SceneElement element) {
        if (!elements.contains(element))
            elements.add(element);
    }

    public void removeElement(SceneElement element) {
        elements.remove(element);
        backgroundElements.remove(element);
    }

    public void gameStep(double delta) {
        // Steps add and remove elements, so they run over copies.
        for (SceneElement element : new ArrayList<>(backgroundElements))
            element.gameStep(delta);
        for (SceneElement element : new ArrayList<>(elements))
            element.gameStep(delta);
        // DONE elements are removed only after every element has stepped, including ones added
        // during the step.
        backgroundElements.removeIf(element -> element.getElementState() == Element.State.DONE);
        elements.removeIf(element -> element.getElementState() == Element.State.DONE);
    }

    public void render() {
        // The background draws in list order; the stable sort keeps elements with equal zOrder in
        // insertion order.
        for (SceneElement element : new ArrayList<>(backgroundElements))
            element.render();
        List<SceneElement> sorted = new ArrayList<>(elements);
        sorted.sort(Comparator.comparingInt(SceneElement::getzOrder));
        for (SceneElement element : sorted)
            element.render();
    }
}
