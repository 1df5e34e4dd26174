/*
 * Font wrapper that either delegates to a platform Font or draws from a bitmap font loaded out of
 * a DataResource entry. The int constructor parses a glyph table into a char-to-ImageInfo
 * Hashtable and turns the bytes after it into the glyph image. useBitmap then sends the width,
 * height and baseline queries to that table instead of the Font. copy shares the table, the image
 * and the raw glyph bytes with the new instance. loadImage can later rebuild the image by running
 * those stored bytes through DataResource.decodeImage.
 */
package game;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameFont
{
	public static final int	DEFAULT_FACE	= 128;

	public boolean			useBitmap		= false;
	public Font				font;
	public Image			image;

	private byte[]			glyphData;
	private int				height;
	private int				baseline		= 0;
	public byte				spacing;
	public byte				spaceWidth;

	public Hashtable		glyphs;

	public int				color			= 0xFFFFFFFF;
	public int				yOffset			= 0;

	/**
	 * Platform fonts get a vertical offset from AppBase.getValue by size: value 1 for SIZE_SMALL
	 * (8), 2 for SIZE_MEDIUM (0) and 3 for SIZE_LARGE (16). Other sizes keep 0.
	 */
	public GameFont(Font f)
	{
		font = f;
		useBitmap = false;
		if (font == null)
		{
			yOffset = 0;
			return;
		}
		if (font.getSize() == 8)
			yOffset = AppBase.getValue(1);
		else if (font.getSize() == 0)
			yOffset = AppBase.getValue(2);
		else if (font.getSize() == 16)
			yOffset = AppBase.getValue(3);
	}

	/**
	 * Layout is a big-endian 2-byte format, then format-specific header bytes, a 2-byte glyph
	 * count, the glyph rows, and image bytes up to the end. A format other than 1 or 2 reads no
	 * header bytes, keeps spaceWidth at -1 and uses 5-value rows.
	 */
	public GameFont(int index, int pack)
	{
		byte[] data = DataResource.loadBytesAt(index, pack);
		int offset = 0;
		int format = (((data[offset] & 0xff) << 8) | (data[++offset] & 0xff));
		offset++;
		spaceWidth = -1;
		// number of 16-bit values per glyph entry
		int rowBytes = 5;
		switch (format)
		{
		case 1:
			height = 0;
			baseline = 0;
			spacing = data[offset++];
			spaceWidth = data[offset++];
			rowBytes = 5;
			break;
		case 2:
			height = data[offset++];
			baseline = data[offset++];
			spacing = data[offset++];
			spaceWidth = data[offset++];
			rowBytes = 6;
			break;
		}

		int count = (((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
		offset += 2;
		glyphs = new Hashtable(count);
		// Converts 16-bit values to bytes: 10 bytes per glyph in format 1 and 12 in format 2.
		rowBytes *= 2;
		for (int i = 0; i < count; i++)
		{
			// Each row is big-endian: char, left, top, width, height and, in format 2 only,
			// yOffset.
			char c = (char) ((data[offset + i * rowBytes + 0] << 8 & 0xff00) | (data[offset + i * rowBytes + 1] & 0xff));
			Character key = new Character(c);
			ImageInfo glyph = new ImageInfo();
			glyph.left = (short) (((data[offset + i * rowBytes + 2] & 0xff) << 8)|(data[offset + i * rowBytes + 3] & 0xff));
			glyph.top = (short) (((data[offset + i * rowBytes + 4] & 0xff) << 8)|(data[offset + i * rowBytes + 5] & 0xff));
			glyph.width = (short) (((data[offset + i * rowBytes + 6] & 0xff) << 8)|(data[offset + i * rowBytes + 7] & 0xff));
			glyph.height = (short) (((data[offset + i * rowBytes + 8] & 0xff) << 8)|(data[offset + i * rowBytes + 9] & 0xff));
			if (format == 1)
			{
				// format 1 derives height and baseline from the glyphs
				glyph.yOffset = 0;
				// Height and baseline grow to the largest glyph height seen, so they start at zero in
				// format 1.
				height = Math.max(glyph.height, height);
				baseline = Math.max(glyph.height + glyph.yOffset, baseline);
			}
			else if (format == 2)
				glyph.yOffset = (short) (((data[offset + i * rowBytes + 10] & 0xff) << 8)|(data[offset + i * rowBytes + 11] & 0xff));
			glyphs.put(key, glyph);
		}

		offset += count * rowBytes;
		// Everything after the table is kept as glyphData because loadImage decodes those bytes
		// again later.
		glyphData = new byte[data.length - offset];
		for (int i = 0; i < glyphData.length; i++)
			glyphData[i] = data[offset + i];
		image = GfxUtil.createImage(glyphData, 0, glyphData.length);
		useBitmap = true;
		yOffset = 0;
		System.gc();
	}

	public Object copy()
	{
		// Passing font runs the size lookup again, but yOffset is overwritten below. The glyph
		// table, image and glyphData are shared by reference, not duplicated.
		GameFont f = new GameFont(font);
		f.useBitmap = useBitmap;
		f.image = image;
		f.glyphData = glyphData;
		f.height = height;
		f.baseline = baseline;
		f.spacing = spacing;
		f.spaceWidth = spaceWidth;
		f.glyphs = glyphs;
		f.color = color;
		f.yOffset = yOffset;
		return f;
	}

	public static GameFont fromResource(int index, int pack)
	{
		return new GameFont(index, pack);
	}

	public static GameFont createDefault()
	{
		return new GameFont(Font.getDefaultFont());
	}

	public int getYOffset()
	{
		return yOffset;
	}

	public static GameFont fromFont(int face, int style, int size)
	{
		return new GameFont(Font.getFont(face, style, size));
	}

	/**
	 * Bounds are checked against the array, then the whole array becomes a String and the range is
	 * measured by substringWidth.
	 */
	public int charsWidth(char[] ch, int offset, int length)
	{
		if (ch == null)
			throw new NullPointerException();
		if (offset < 0 || length < 0 || offset + length > ch.length)
			throw new ArrayIndexOutOfBoundsException();
		return substringWidth(new String(ch), offset, length);
	}

	public int charWidth(char ch)
	{
		if (useBitmap)
			return substringWidth("" + ch, 0, 1);
		else
			return font.charWidth(ch);
	}

	public int getFace()
	{
		if (useBitmap)
			return DEFAULT_FACE;
		else
			return font.getFace();
	}

	public int getStyle()
	{
		if (useBitmap)
			return -1;
		else
			return font.getStyle();
	}

	public int getSize()
	{
		if (useBitmap)
			return -1;
		else
			return font.getSize();
	}

	public boolean isPlain()
	{
		if (useBitmap)
			return false;
		else
			return font.isPlain();
	}

	public boolean isBold()
	{
		if (useBitmap)
			return false;
		else
			return font.isBold();
	}

	public boolean isItalic()
	{
		if (useBitmap)
			return false;
		else
			return font.isItalic();
	}

	public boolean isUnderlined()
	{
		if (useBitmap)
			return false;
		else
			return font.isUnderlined();
	}

	public int getHeight()
	{
		if (useBitmap)
			return height;
		else
			return font.getHeight();
	}

	public int getBaselinePosition()
	{
		if (useBitmap)
			return baseline;
		else
			return font.getBaselinePosition();
	}

	public int stringWidth(String str)
	{
		if (useBitmap)
			return substringWidth(str, 0, str.length());
		else
			return font.stringWidth(str);
	}

	/**
	 * Sums glyph advances (width plus spacing); characters without a glyph add nothing. For "ab"
	 * with widths 5 and 6 and spacing 1, width is 13.
	 */
	public int substringWidth(String str, int offset, int length)
	{
		if (!useBitmap)
			return font.substringWidth(str, offset, length);
		if (str == null)
			throw new NullPointerException();
		if (offset < 0 || length < 0 || offset + length > str.length())
			throw new StringIndexOutOfBoundsException();

		int x = 0;
		for (int i = offset; i < str.length() && i < offset + length; i++)
		{
			// A space uses spaceWidth when the font defines one (anything but -1). Otherwise it is
			// looked up as a glyph like any other character.
			if (str.charAt(i) == ' ' && spaceWidth != -1)
				x += spaceWidth + spacing;
			else
			{
				Character key = new Character(str.charAt(i));
				ImageInfo glyph;
				if ((glyph = (ImageInfo) glyphs.get(key)) == null)
					continue;
				x += glyph.width + spacing;
			}
		}
		return x;
	}

	/**
	 * Bitmap fonts refuse the change and keep their color; only platform fonts record it.
	 */
	public boolean setColor(int c)
	{
		if (useBitmap)
			return false;
		color = c;
		return true;
	}

	public boolean loadImage(int index, int pack, int type)
	{
		if (!useBitmap || glyphData == null)
			return false;
		// decodeImage may rewrite glyphData in place before building the image. When it returns
		// null, the previous image stays.
		Image img = DataResource.decodeImage(glyphData, DataResource.loadBytesAt(index, pack), type);
		if (img == null)
			return false;
		image = img;
		return true;
	}
}
