package game.graphics;

/**
 * A segment of a multisegment texture.
 */
public interface ITextureSegment {
}
