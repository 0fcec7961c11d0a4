/*
 * Keeps one player's health for an owner and tells that owner about each hit.
 */
package game.elements;

import game.PlayerInfo;

/**
 * A player's health, 0 to 100.
 */
public class HealthInfo {
    private final HealthOwner owner;
    private final PlayerInfo playerInfo;
    private float health = 100;

    public HealthInfo(HealthOwner owner, PlayerInfo playerInfo) {
        this.owner = owner;
        this.playerInfo = playerInfo;
    }

    public void damage(DamageElement damageElement) {
        // Health is floored at 0, so a hit of 30 at 20 health leaves 0 and isDead becomes true.
        // The owner still hears of every hit, even one that lands at 0.
        health = Math.max(0, health - damageElement.getDamage());
        owner.healthDamaged(damageElement);
    }

    public boolean isDead() { return health <= 0; }

    public float getHealth() { return health; }

    public void setHealth(float health) { this.health = health; }
}
