/*
 * Something that deals damage: it reports an amount and is told the part that was used.
 */
package game.elements;

public interface DamageElement {
    float getDamage();

    void useDamage(float part);
}
