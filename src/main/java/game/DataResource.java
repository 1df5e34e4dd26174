/*
 * Reads indexed entries (images, UTF strings, raw byte blocks) from numbered pack resources. The
 * constructor positions a stream at the start of one entry, either by reopening the pack file or,
 * in DEFAULT mode, by reading from a whole-pack byte array cached per pack. The static loaders
 * then read the entry's payload and close the stream. Strings can hold several languages separated
 * by '|', picked by the shared language setting. decodeImage rewrites part of an image byte array
 * from a key block and refreshes a CRC-32 before building the Image.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class DataResource
{
	public static final int		MODE_DEFAULT	= 0;
	public static final int		MODE_ALT	= 1;
	/**
	 * In ALT mode each read reopens the resource file; DEFAULT mode keeps whole pack files in
	 * cache, which setMode must allocate first.
	 */
	private static int			mode			= MODE_ALT;
	private DataInputStream		stream			= null;
	private static int			language		= 0;
	private static byte[][]		cache			= null;
	private static boolean		cacheReady			= false;

	public static final int		FORMAT_RAW			= 0;
	public static final int		FORMAT_PACKED		= 1;

	/**
	 * Both modes leave the stream just past a 35-byte pack header. The pack then gives its first
	 * index and a table of 4-byte entry offsets counted from the start of the file. Failures are
	 * swallowed, so stream can stay null and the loaders' reads fail into their own catch blocks.
	 */
	public DataResource(int index, int pack)
	{
		try
		{
			int tmp = 0;
			if(mode == MODE_DEFAULT&&cache[pack]==null)
			{
				DataInputStream dis = null;
				if(pack==0)
					dis = new DataInputStream(getClass().getResourceAsStream("/res/data.res"));
				else
					dis = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/res/data").append(pack).append(".res").toString()));
				tmp = dis.readInt();
				cache[pack] = new byte[tmp];
				dis.readByte();
				dis.skipBytes(30);
				dis.readFully(cache[pack]);
				dis.close();
			}
			if (mode == MODE_DEFAULT)
				stream = new DataInputStream(new ByteArrayInputStream(cache[pack]));
			else if (mode == MODE_ALT)
			{
				if (pack == 0)
					stream = new DataInputStream(getClass().getResourceAsStream("/res/data.res"));
				else
					stream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/res/data").append(pack).append(".res").toString()));
				tmp = stream.readInt();
				stream.skipBytes(31);
			}
			// count is the entry's position in the offset table: with first index 3 and index 5 it
			// is 2.
			int count = index - stream.readInt();
			if(count<0)
				return;
			stream.skipBytes(count * 4);
			tmp = stream.readInt();
			// move the stream to the start of the requested entry
			int toSkip = tmp - (count + 2) * 4 - 4 - 1 - 2 - 4 - 4 - 20;
			// Bytes consumed so far are the 35-byte header plus (count + 2) * 4. With count 2 that
			// is 51, so an offset of 200 skips 149 and lands at byte 200.
			stream.skipBytes(toSkip);
		}
		catch (Exception e)
		{
		}
	}

	public static void setMode(int newMode)
	{
		mode = newMode;
		// The cache is allocated only once, so later calls keep the packs already cached.
		if (mode == MODE_DEFAULT && !cacheReady)
		{
			// Room for packs 0..49.
			cache = new byte[50][];
			for (int j = 0; j < 50; j++)
				cache[j] = null;
			cacheReady = true;
		}
	}

	public static void clearCache(int pack)
	{
		// Only drops the array; the next DEFAULT-mode read of that pack loads it again.
		if (mode == MODE_DEFAULT && cache[pack] != null)
			cache[pack] = null;
	}

	public static Image loadImageDefault(int index)
	{
		return loadImage(index, 0);
	}

	public static Image loadImage(int index, int pack)
	{
		Image gfx = null;
		try
		{
			DataResource dataFile = new DataResource(index, pack);
			int imageSize = dataFile.stream.readInt();
			byte[] imageData = new byte[imageSize];
			dataFile.stream.readFully(imageData);
			dataFile.stream.close();
			gfx = Image.createImage(imageData, 0, imageData.length);
		}
		catch (Exception e)
		{}
		return gfx;
	}

	public static String loadString(int index)
	{
		return loadStringAt(index, 0);
	}

	public static String loadStringAt(int index, int pack)
	{
		String str = null;
		try
		{
			DataResource dataFile = new DataResource(index, pack);
			str = dataFile.stream.readUTF();
			dataFile.stream.close();
			// With "en|fr|de" and language 1, the loop stops with pos1 at 3 and pos2 at 5, giving
			// "fr". Language 0 takes the text up to the first '|', and a language past the last
			// segment gives "Bad Language". Strings without '|' are returned whole.
			if (str.indexOf("|") != -1)
			{
				int pos1 = 0, pos2 = str.indexOf("|"), count = 0;
				while ((count != language) && (pos2 != -1))
				{
					pos1 = pos2 + 1;
					count++;
					pos2 = str.indexOf("|", pos2 + 1);
				}
				if(count==language)
				{
					if(pos2!=-1)
						str = str.substring(pos1, pos2);
					else
						str = str.substring(pos1);					
				}
				else
					str="Bad Language";
			}
		}
		catch (Exception e)
		{}
		return str;
	}

	public static byte[] loadBytes(int index)
	{
		return loadBytesAt(index, 0);
	}

	public static byte[] loadBytesAt(int index, int pack)
	{
		byte[] buf = null;
		try
		{
			DataResource dataFile = new DataResource(index, pack);
			int size = dataFile.stream.readInt();
			buf = new byte[size];
			dataFile.stream.readFully(buf);
			dataFile.stream.close();
		}
		catch (Exception e)
		{
			buf = null;
		}
		return buf;
	}

	public static int getLanguage()
	{
		return language;
	}

	public static void setLanguage(int lang)
	{
		language = lang;
	}

	public static Image loadImageWithKey(int imageIndex, int imagePack, int keyIndex, int keyPack, int type)
	{
		byte[] key = loadBytesAt(keyIndex, keyPack);
		byte[] image = loadBytesAt(imageIndex, imagePack);
		return decodeImage(image, key, type);
	}

	public static Image decodeImage(byte[] data, byte[] key, int type)
	{
		try
		{
			int offset =0;
			int dataCount = 0;
			// The data count is four big-endian bytes starting at byte 33, which is bit position
			// 264 shifted right by 3.
			int bytePos = 264;
			for(int i=0;i<4;i++)
			{
				dataCount<<=8;
				dataCount+=(data[bytePos>>3]&0xFF);
				bytePos+=8;
			}
			int keyCount=0;
			// RAW keys pack 3 bytes per entry. Other keys skip a 24-byte head and use 3 of every 4
			// bytes, so a 124-byte key gives (124 - 24) * 3 / 4 = 75 usable bytes.
			if(type==FORMAT_RAW)
				keyCount=key.length;
			else
				keyCount=(key.length-24)*3/4;
			// A count larger than the key can fill returns null before data is touched.
			if(dataCount>keyCount)
				return null;
			int dataBuffer[] = new int[keyCount/3];
			int pos = 24;
			if(type==FORMAT_RAW)
			{
				for(int i=0;i<dataBuffer.length;i++)
				{
					dataBuffer[i] = (0xFF&key[0+i*3])<<16;
					dataBuffer[i] += (0xFF&key[1+i*3])<<8;
					dataBuffer[i] += 0xFF&key[2+i*3];
				}
			}
			else
			{
				for(int i=0;i<dataBuffer.length;i++)
				{
					dataBuffer[i] = (0xFF&key[pos+0+i*4])<<16;
					dataBuffer[i] += (0xFF&key[pos+1+i*4])<<8;
					dataBuffer[i] += 0xFF&key[pos+2+i*4];
				}
			}
			// Entries are written in place as 3 big-endian bytes from byte 41 on: byte j/8 of
			// entry i goes to 41 + 3i + j/8.
			for(int i=0;i<dataCount/3;i++)
			{
				for(int j=0;j<24;j+=8)
				{
					offset = (328+i*3*8+j)>>3;
					data[offset]=(byte) ((dataBuffer[i]>>(24-j-8))&0xFF);
				}
			}
			
			// CRC-32 over the rewritten bytes, stored right after them
			long crcRegister = 0xFFFFFFFFL;
			for(int i=37;i<41+dataCount;i++)
			{
				crcRegister ^= ((long)data[i]&0xFF);
				for(int k=0;k<8;k++)
				{
					if((crcRegister&1)==1)
						crcRegister = 0xEDB88320L^(crcRegister>>1);
					else
						crcRegister >>=1;
				}
			}
			crcRegister ^= 0xFFFFFFFFL;
			int crc = (int)crcRegister;
			// offset still holds the last byte written, so the CRC goes big-endian into the next
			// four bytes. With dataCount 6, bytes 41 to 46 are rewritten, the CRC covers bytes 37
			// to 46 and lands in bytes 47 to 50.
			for(int i=0;i<32;i+=8)
			{
				offset ++ ;
				data[offset]=(byte) ((crc>>(32-i-8))&0xFF);
			}			
			return Image.createImage(data, 0, data.length);
		}
		catch (Exception e)
		{}
		return null;
	}
}
