package game;

/**
 * Plain holder of one glyph's source position, size and y offset; all fields are shorts.
 */
public final class ImageInfo
{
	public short left, top;
	public short width, height;
	public short yOffset;
}
