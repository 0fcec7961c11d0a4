/*
 * Something with health that can be set, reset, reduced by an amount or damaged by a damage
 * source.
 */
package game.elements;

public interface HealthElement {
    void setHealth(float health);

    void resetHealth();

    float removeHealth(float damage);

    void damage(DamageElement damageElement);
}
