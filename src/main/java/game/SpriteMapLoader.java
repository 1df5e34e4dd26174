package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteMapLoader
{
	// ------------------------------------------------------------------------
	// Member data
	// ------------------------------------------------------------------------

	private static int[] sourcePos;	// sourceX, sourceY
	private static int[] targetSize; // width, height
	private static int[] offsets;
	private static int[] spriteOrder;

	// Three flags per sprite: bits 3-4, vertical flip, horizontal flip
	private static byte[] flips;

	private static Graphics graphics;
	private static int spriteCount;

	// Map width and height
	private static int mapWidth;
	private static int mapHeight;


	// ------------------------------------------------------------------------
	// Build map image
	// ------------------------------------------------------------------------

	public static Image buildImage(String pointsName, String dataName)
	{
		// Load sprite information
		loadData(pointsName, dataName);

		// Create rear buffer if needed
		if(ImageCache.buffer == null)
			ImageCache.buffer = Image.createImage(ScreenSize.screenWidth, ScreenSize.screenHeight);

		// Get a graphics object bound to buffer
		if(graphics == null)
			graphics = ImageCache.buffer.getGraphics();

		// Draw images to back buffer
		drawSprites();

		// Draw front and back images so buffer will contain map
		drawOverlay();

		// Clean up used resources
		graphics = null;
		// The source image is released after drawing, so it must be reloaded before the next
		// build.
		ImageCache.tileImage = null;

		// Return completed map
		return ImageCache.buffer;
	}


	// ------------------------------------------------------------------------
	// Load sprite information
	// ------------------------------------------------------------------------

	private static void loadData(String pointsName, String dataName)
	{
		int targetOffset = 0;
		int textureOffset = 0;
		short targetCount;
		short textureCount;

		// ********************************************************************
		// Read points file header and point table
		// ********************************************************************

		ResourceFile.openStream(pointsName + "_t.pts");

		// File version
		ResourceFile.readByte();
		ResourceFile.readByte();

		// Target and texture index counts
		targetCount = ResourceFile.readShort();
		textureCount = ResourceFile.readShort();

		// Two ints per target entry, so entry i sits at positions 2i and 2i+1.
		sourcePos = new int[targetCount * 2];
		targetSize = new int[targetCount * 2];

		// Read points table
		if(targetCount != 0)
		{
			for(int index = 0; index < targetCount; index++)
			{
				// Source texture coordinates
				int packed = ResourceFile.readInt();

				// The high half is a signed shift and the low half is masked, e.g. 0x00400020
				// gives x=64, y=32.
				sourcePos[targetOffset] = packed >> 16;
				sourcePos[targetOffset + 1] = (packed & 65535);

				// Target width and height
				packed = ResourceFile.readInt();

				targetSize[targetOffset] = packed >> 16;
				targetSize[targetOffset + 1] = (packed & 65535);

				targetOffset += 2;
			}
		}

		// Read texture index table (not used)
		if(textureCount != 0)
		{
			// Entries are read only to move the stream past them.
			for(int index = 0; index < textureCount; index++)
				ResourceFile.readInt();
		}

		ResourceFile.close();

		// ********************************************************************
		// Read map header and tile location table from tile data file
		// ********************************************************************

		ResourceFile.openStream(dataName + ".ptd");

		// File version
		ResourceFile.readByte();
		ResourceFile.readByte();

		// Map dimensions
		mapWidth = ScreenSize.screenWidth;
		// The stored dimensions are read and discarded; the map is always screen sized.
		ResourceFile.readShort();
		mapHeight = ScreenSize.screenHeight;
		ResourceFile.readShort();

		// Map region fields
		ResourceFile.readInt();
		ResourceFile.readInt();
		ResourceFile.readInt();

		// Unused info
		ResourceFile.readByte();
		ResourceFile.readByte();

		// Tile count
		spriteCount = ResourceFile.readShort();

		// Load tiles
		if(spriteCount >= 0)
		{
			offsets = new int[spriteCount * 2];
			spriteOrder = new int[spriteCount];
			flips = new byte[spriteCount * 3];

			int offsetIndex = 0;
			int flipIndex = 0;
			int tile = 0;

			while(tile < spriteCount)
			{
				int packed = ResourceFile.readInt();

				// Each tile packs into one int: X in bits 23-31 (0..511), Y in bits 14-22, target
				// index in bits 5-13, flip bits in 1-4, and bit 0 unused.
				offsets[offsetIndex] = (packed >> 23) & 511;
				offsets[offsetIndex + 1] = (packed & 8372224) >> 14;

				// This value indexes sourcePos and targetSize and must be below targetCount.
				spriteOrder[tile] = (packed & 16352) >> 5;

				flips[flipIndex] = (byte)((packed & 24) >> 3);
				flips[flipIndex + 1] = (byte)((packed & 4) >> 2);
				flips[flipIndex + 2] = (byte)((packed & 2) >> 1);
				// packed & 1 is not used

				offsetIndex += 2;
				flipIndex += 3;
				tile++;
			}
		}

		ResourceFile.close();
	}


	// ------------------------------------------------------------------------
	// Draw sprites to back buffer
	// ------------------------------------------------------------------------

	private final static void drawSprites()
	{
		short offsetIndex = 0, flipIndex = 0;

		// Save current color
		int color = graphics.getColor();

		// Set color to black
		Utils.SetColor(graphics, 0, 0, 0);

		// Fill background
		Utils.SetClip(graphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
		Utils.FillRect(graphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);

		// Restore color
		Utils.SetColor(graphics, color);

		// Tiles draw in file order, so later tiles cover earlier ones.
		for(int index = 0; index < offsets.length / 2; index++)
		{
			int spriteIndex = spriteOrder[index];

			// Load source texture coordinates
			int x = sourcePos[spriteIndex * 2];
			int y = sourcePos[spriteIndex * 2 + 1];

			// Pick up target width and height
			int width = targetSize[spriteIndex * 2];
			int height = targetSize[spriteIndex * 2 + 1];

			// Pick up screen coordinates
			int screenX = offsets[offsetIndex];
			int screenY = offsets[offsetIndex + 1];

			// Draw flipped backward
			if(flips[flipIndex + 1] > 0)
			{
				// A vertical flip draws one row at a time. Row r of the source lands at
				// height-1-r, so the image shift falls by 2 per row, e.g. height 4 gives shifts 3,
				// 1, -1, -3.
				short flipOffset = (short)(height - 1);
				short offsetY = (short)(height - 1);

				for(short clipIndex = 0; clipIndex < (short)height; clipIndex++)
				{
					Utils.SetClip(graphics, screenX, screenY + flipOffset, width, 1);
					Utils.DrawImage(graphics, ImageCache.tileImage, -x + screenX, -y + screenY + offsetY);

					flipOffset--;
					offsetY -= 2;
				}
			}

			// Draw mirrored backwards
			else if(flips[flipIndex + 2] > 0)
			{
				// A horizontal mirror works the same way, using one-pixel columns.
				short flipOffset = (short)(width - 1);
				short offsetX = (short)(width - 1);

				for(short clipIndex = 0; clipIndex < (short)width; clipIndex++)
				{
					Utils.SetClip(graphics, screenX + flipOffset, screenY, 1, height);
					Utils.DrawImage(graphics, ImageCache.tileImage, -x + screenX + offsetX, -y + screenY);

					flipOffset--;
					offsetX -= 2;
				}
			}

			// Draw normally
			else
			{
				Utils.SetClip(graphics, screenX, screenY, width, height);
				Utils.DrawImage(graphics, ImageCache.tileImage, -x + screenX, -y + screenY);
			}

			offsetIndex += 2;
			flipIndex += 3;
		}
	}


	// ------------------------------------------------------------------------
	// Draw front and back images so buffer will contain map
	// ------------------------------------------------------------------------

	private final static void drawOverlay()
	{
		Utils.SetClip(graphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);

		// Back is drawn and then front, over the tiles, so transparent areas let the tiles show.
		Utils.DrawImage(graphics, ImageCache.back, 0, 0);
		Utils.DrawImage(graphics, ImageCache.front, 0, 0);
	}
}
