/*
 * Is told by HealthInfo after each hit which damage source dealt it.
 */
package game.elements;

public interface HealthOwner {
    void healthDamaged(DamageElement damageElement);
}
