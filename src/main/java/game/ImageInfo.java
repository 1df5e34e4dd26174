package game;

/**
 * Plain holder of one image's edge coordinates and y offset; all fields are shorts.
 */
public final class ImageInfo
{
	public short left, top;
	public short right, bottom;
	public short yOffset;
}
