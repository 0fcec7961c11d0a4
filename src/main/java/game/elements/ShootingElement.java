/*
 * Something that fires a shot of a given type in a given direction and returns that shot.
 */
package game.elements;

public interface ShootingElement {
    Shot fire(float direction, Shot.Type shotType);
}
