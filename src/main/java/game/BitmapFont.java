/*
 * Loads a packed bitmap font and draws text held as arrays of glyph numbers, where each number is
 * a character's position in ReverseString. The font resource supplies that character string, a
 * line height, one rectangle per glyph in the font image, and the encoded image itself. drawString
 * blits each glyph's rectangle, swaps a '[' plus a digit 1 to 5 for a softkey icon, and records
 * the drawn box in the Ret_ fields. CreateStringRegion word-wraps text into the static TEXTE rows
 * and RegionText_Paint scrolls and draws them; DeleteStringRegion must clear TEXTE before another
 * text can be wrapped.
 */
package game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class to draw bitmap fonts.
 * Controls flicker, text scrolling, text alignment ....
 * 
 */
final public class BitmapFont 
{
	/* system flags ************************************************************ */
	
	public static final int 	CHAR_SPACE = 0;				// Space byte
	public static final int 	CHAR_LF =1;				// LF byte
	
	/**
	 * Every character the font can draw, in glyph order: a character's index here is the glyph
	 * number used in every char array this class draws or measures.
	 */
	public String				ReverseString;
	
	/**
	 * No method in this class assigns the spacing fields, so they stay 0 and glyphs sit edge to
	 * edge.
	 */
	private int					fonthspacing = 0;			// character spacing
	private int					fontvspacing = 0;			// character spacing
	private int					fontheight = 0;			// character height
	/**
	 * One row per glyph: x and y of its rectangle in m_fontImage, then width and height once
	 * loading has converted the stored edges; values are read with & 0xFF as 0 to 255.
	 */
	private byte 				m_characterMap[][] = null;
	private Image 				m_fontImage = null;
	
	private Image 				img_select = null;
	
	private Image 				img_minikey = null;
	
	/**
	 * Box of the last drawString call: left edge minus the border, width including both borders,
	 * and height of the highlight or of the font.
	 */
	public int					Ret_Posx = 0;
	public int					Ret_Posy = 0;
	public int					Ret_Sizex = 0;
	public int					Ret_Sizey = 0;
	private int					_firstposy = 0;
	public int					Debug_Flash = 0;
	
	public boolean 				Flash = false;
	
	/**
	 * Wrapped rows built by CreateStringRegion and drawn by RegionText_Paint; static, so every
	 * BitmapFont instance shares one wrapped text and one scroll state.
	 */
	public static char[][]		TEXTE = null;	
	/**
	 * Menu_Scroll is the pixel offset of the wrapped text; Menu_Scroll_Delta is its per-frame
	 * change in 1/256 pixel units.
	 */
	public static int			Menu_Scroll = 0;
	public static int			Menu_Scroll_Delta = 0;
	
	/**
	 * Width of one softkey icon (the image is split into five equal columns) and its height, plus
	 * the glyph numbers of '[' and of the digits '1' to '5' that pick an icon.
	 */
	public int					Mini_sizex = 0;	
	public int					Mini_sizey = 0;
	public int					Mini_tag = 0;
	public int					Mini_digit1 = 0;
	public int					Mini_digit2 = 0;
	public int					Mini_digit3 = 0;
	public int					Mini_digit4 = 0;
	public int					Mini_digit5 = 0;
	
	public void loadFontMap(String resource)
	//==============================================================================	
	{
		// A missing resource or bad data ends loading quietly through the catch below, leaving the
		// fields read so far updated and the rest unchanged.
		try
		{	
			InputStream inputStream = getClass().getResourceAsStream(resource);
			DataInputStream dataStream = new DataInputStream(inputStream);
			loadFontMap(dataStream);
			dataStream.close();
			
			// Shared images are loaded only once; a later font load reuses the softkey image
			// already held by GameCanvas.
			if (img_select==null)img_select = DataResource.loadImage(20, 4);
			if (GameCanvas.img_softkey==null)GameCanvas.img_softkey = GameCanvas.LoadPng("/softkey.png");
			
			Mini_sizex = Utils.ImGetWidth(GameCanvas.img_softkey)/5;
			Mini_sizey = Utils.ImGetHeight(GameCanvas.img_softkey);
			// indexOf yields glyph numbers, so drawString can compare them with the glyph arrays
			// it receives; a character the font lacks gives -1, which no char value can equal.
			Mini_tag = ReverseString.indexOf("[");
			Mini_digit1 = ReverseString.indexOf("1");
			Mini_digit2 = ReverseString.indexOf("2");
			Mini_digit3 = ReverseString.indexOf("3");
			Mini_digit4 = ReverseString.indexOf("4");
			Mini_digit5 = ReverseString.indexOf("5");
		} 
		catch (Exception e)
		{
		}		
	}
	
	private void loadFontMap(DataInputStream dataStream)
	//==============================================================================	
	{
		if (dataStream == null)
		{	
			return;
		}
		
		try
		{
			// Resource layout, in order: the font's character string, a short height, a short
			// glyph count, four bytes per glyph, then a short byte count followed by the image
			// bytes.
			ReverseString = dataStream.readUTF();
			
			fontheight = dataStream.readShort();
	
			short totalChars = dataStream.readShort();
			m_characterMap = new byte[totalChars][4];
			
			for(int i=0; i<totalChars; i++)
			{
				dataStream.readFully(m_characterMap[i]);
				// The resource stores right and bottom edges; subtracting left and top turns them
				// into width and height, e.g. left 10 and right 17 give width 7.
				m_characterMap[i][2] = (byte)((m_characterMap[i][2] & 0xFF) - (m_characterMap[i][0] & 0xFF));
				m_characterMap[i][3] = (byte)((m_characterMap[i][3] & 0xFF) - (m_characterMap[i][1] & 0xFF));
			}
			
			short size = dataStream.readShort();
			byte[] array = new byte[size];
			dataStream.readFully(array);
			// Image.createImage decodes the bytes, so a decoding error throws and ends up in the
			// catch below.
			m_fontImage = Image.createImage(array, 0, array.length);
			
			Flash = false;
		} 
		catch (Exception e)
		{
		}
	}
			
	public void drawString(Graphics g, char[] string, int x, int y, boolean bSelected)
	//============================================================================
	{	
		int sx = 0;
		int sy = 0;
		int sw = 0;
		int dw = 0;
		int dh = 0;
		int idx = 0;
		int len = string.length;
		
		char value;
		
		int BordureSize = Const.FONT_SELECTOR_BORDER;
		
		int textWidth = Stringwidth(string);
		// Each half of the highlight covers half the text plus one border, e.g. text width 40 and
		// border 4 give pieces 24 px wide.
		int pieceWidth = (textWidth/2)+BordureSize;
		
		if (bSelected==true)
		{
			int selectHeight = Utils.ImGetHeight(img_select);
			int in_width = Utils.ImGetWidth(img_select);
			// Corner Left
			sx = 0; sw = pieceWidth;
			dw = sw;
			dh = selectHeight;
			// The left piece comes from the start of img_select and the right piece from its end,
			// so both ends of the highlight show and together they span the text plus a border on
			// each side: width 40 and border 4 cover x-4 to x+44.
			Utils.DrawRegion(g, img_select, x-BordureSize, y, sx, 0, dw, dh);
			
			// Corner Right
			sx = in_width-pieceWidth; sw = pieceWidth;
			dw = sw;
			dh = selectHeight;
			Utils.DrawRegion(g, img_select, x+pieceWidth-BordureSize, y, sx, 0, dw, dh);
			
			Ret_Sizey= selectHeight;
		}
		else
		{
			Ret_Sizey= fontheight;
		}
			
		Ret_Posx = x-BordureSize;
		Ret_Posy = y;			
		// Minus one so the box ends on its last pixel: text width 40 and border 4 give 47.
		Ret_Sizex = textWidth+(BordureSize+BordureSize)-1;
		

		// With Flash set, text shows only while the low three bits of GameCanvas.Flash are 0 to 3,
		// so it is visible for half of each eight-step cycle and blinks; without Flash it always
		// draws.
		if (((GameCanvas.Flash & 0x7)<=3) || Flash==false)
		{
			// count tracks characters consumed and idx the read position; an icon tag uses two
			// characters, so both advance an extra step inside its branch.
			for(int count=0; count<len; count++)
			{
				value = string[idx];
				// A '[' followed by a digit 1 to 5 draws column digit-1 of the softkey strip and
				// moves x on by one icon width.
				if (value==Mini_tag)
				{
					// idx now points at the character after the tag; in the non-digit branch it is
					// left there so the next pass draws that character normally.
					idx ++;
					char key = string[idx];
					if (key==Mini_digit1)
					{
						Utils.DrawRegion(g, GameCanvas.img_softkey, x, y, (Mini_sizex*0), 0, Mini_sizex, Mini_sizey);
						x = x + Mini_sizex + fonthspacing;
						idx ++;
						count ++;
					}
					else if (key==Mini_digit2)
					{
						Utils.DrawRegion(g, GameCanvas.img_softkey, x, y, (Mini_sizex*1), 0, Mini_sizex, Mini_sizey);
						x = x + Mini_sizex + fonthspacing;
						idx ++;
						count ++;
					}
					else if (key==Mini_digit3)
					{
						Utils.DrawRegion(g, GameCanvas.img_softkey, x, y, (Mini_sizex*2), 0, Mini_sizex, Mini_sizey);
						x = x + Mini_sizex + fonthspacing;
						idx ++;
						count ++;
					}
					else if (key==Mini_digit4)
					{
						Utils.DrawRegion(g, GameCanvas.img_softkey, x, y, (Mini_sizex*3), 0, Mini_sizex, Mini_sizey);
						x = x + Mini_sizex + fonthspacing;
						idx ++;
						count ++;
					}
					else if (key==Mini_digit5)
					{
						Utils.DrawRegion(g, GameCanvas.img_softkey, x, y, (Mini_sizex*4), 0, Mini_sizex, Mini_sizey);
						x = x + Mini_sizex + fonthspacing;
						idx ++;
						count ++;
					}
					else
					{
						// Not a key tag: draw the tag as a simple character
						sx = (m_characterMap[value][0] & 0xFF);
						sy = (m_characterMap[value][1] & 0xFF);
						sw = (m_characterMap[value][2] & 0xFF);
						dh = (m_characterMap[value][3] & 0xFF);
						
						Utils.DrawRegion(g, m_fontImage, x, y, sx, sy, sw, dh);
						x += m_characterMap[value][2] + fonthspacing;	
					}
				}
				else
				{
					sx = (m_characterMap[value][0] & 0xFF);
					sy = (m_characterMap[value][1] & 0xFF);
					sw = (m_characterMap[value][2] & 0xFF);
					dh = (m_characterMap[value][3] & 0xFF);
					
					Utils.DrawRegion(g, m_fontImage, x, y, sx, sy, sw, dh);
					
					x += m_characterMap[value][2] + fonthspacing;
					idx++;
				}
			}	
		}		
	}
	
	public void drawCenterString(Graphics g, char[] string, int xarea, int yarea, int widtharea, int heightarea, boolean bSelected)
	//======================================================================================
    {
		int 	x;
		
		x = xarea + (widtharea - Stringwidth(string))/2;	
		
		drawString(g,string,x,yarea,bSelected);
    }
	
	public void drawCenterStringIndex(Graphics g, int index, int xarea, int yarea, int widtharea, int heightarea, boolean bSelected)
	//======================================================================================
    {
		// ReadLabel text is used directly as glyph numbers, without MakeReverseString.
		char[] str = GameCanvas.ReadLabel(index).toCharArray();
		drawCenterString(g, str, xarea, yarea, widtharea, heightarea, bSelected);
    }
		
	public void drawStringIndex(Graphics g, int index, int xarea, int yarea, int widtharea, int heightarea, boolean bSelected)
	//======================================================================================
    {
		char[] str = GameCanvas.ReadLabel(index).toCharArray();
		drawString(g,str,xarea, yarea,bSelected);
    }
	
	public void drawStringIndexInZone(Graphics g, int index, int xarea, int yarea, int widtharea, int heightarea, int align, boolean bSelected)
	//======================================================================================
    {
		char[] str = GameCanvas.ReadLabel(index).toCharArray();
		int xoffset = 0;
		int textWidth = Stringwidth(str);
		// Any align value other than the three handled leaves the text at xarea; right alignment
		// with area 100 and text 30 gives offset 70. The y argument centres one font line within
		// the area height.
		switch(align){
			case Const.ALIGNE_GAUCHE:
				xoffset = 0;
				break;
			case Const.ALIGNE_CENTER:
				xoffset = (widtharea - textWidth)/2;
				break;
			case Const.ALIGNE_DROITE:
				xoffset = (widtharea - textWidth);
				break;
		}
		drawString(g,str,xarea+xoffset, (heightarea - Fontheight())/2 + yarea,bSelected);
	}	

	/**
	 * Same placement as the label version, but for a glyph array the caller already holds.
	 */
	public void drawStringIndexInZone(Graphics g, char[] str, int xarea, int yarea, int widtharea, int heightarea, int align, boolean bSelected)
	//======================================================================================
    {
		int xoffset = 0;
		int textWidth = Stringwidth(str);
		switch(align){
			case Const.ALIGNE_GAUCHE:
				xoffset = 0;
				break;
			case Const.ALIGNE_CENTER:
				xoffset = (widtharea - textWidth)/2;
				break;
			case Const.ALIGNE_DROITE:
				xoffset = (widtharea - textWidth);
				break;
		}
		drawString(g,str,xarea+xoffset, (heightarea - Fontheight())/2 + yarea,bSelected);
	}		
	
	public int Stringwidth(char[] string)
	{
		int		len = string.length;
		int 	idx = 0;
		int 	w = 0;
		char 	value;
		
		while(idx < len)
		{
			value = string[idx];

			// Adds each glyph's width plus spacing, then removes the trailing spacing once; glyphs
			// 5, 6 and 7 wide give 18.
			w += m_characterMap[value][2] + fonthspacing;
			
			idx++;
		}	
		w-=fonthspacing;		
		return w;
	}
	
	public int Fontheight()
	{
		return fontheight;
	}
	
	public int CharWidth(int code)
	{
		// Width the wrapping code advances by, including the spacing that follows the glyph.
		return m_characterMap[code][2] + fonthspacing;
	}
	
	public void SetFlash(boolean active)
	{
		Flash = active;
	}
	
	public void PutPress5(Graphics g, int x, int y)
	{
		// Flash is switched on only around this call, so the prompt blinks while text drawn
		// afterwards stays steady.
		SetFlash(true);
		drawCenterStringIndex(g, Text.PRESSER_5, x, y, GameCanvas.width, GameCanvas.height,true);
		SetFlash(false);
	}
	
	public void BPutPress5(Graphics g, int x, int y)
	{
		SetFlash(true);
		drawStringIndex(g, Text.PRESSER_5, x, y, GameCanvas.width, GameCanvas.height,true);
		SetFlash(false);
	}
			
	public void ResetScroll()
	//===================================================================
	{
		// These fields are static, so this resets scrolling for every instance.
		Menu_Scroll = 0;
		Menu_Scroll_Delta = 0;	
	}	
	
	public void DeleteStringRegion()
	//===================================================================
	{	
		if(TEXTE != null)
		{	
			int		len = TEXTE.length;
			for(int i=0; i<len; i++)
			{
				// Rows are cleared one by one and then the array is dropped; only after this does
				// CreateStringRegion build new rows, since it returns at once while TEXTE is set.
				TEXTE[i] = null;				
			}			
			TEXTE = null;
		}	
	}
	
	/**
	 * Wraps glyph text into TEXTE rows of about widthrange pixels by running the same scan twice:
	 * pass 0 only counts rows so TEXTE can be allocated, and pass 1 fills them, so both passes
	 * must break at the same places.
	 */
	public void CreateStringRegion(char[] string, int widthrange)
	//================================================================================
	{
		int line = 0;
		int i = 0;
		int j = 0;
		int testpos = -1;
		int linepos = -1;
		int lensize = 0;
		
		try
		{
			int pass = 0;
			
			// Returning here keeps the current rows and scroll position.
			if (TEXTE != null)
			{
				return;
			}	
			
			if (string==null)
			{
				// Null text gives a single row that stays null.
				TEXTE = new char[1][];
				return;
			}
			
			while (pass < 2)
			{
				i=0;
				boolean return_line = false;
				int startlign = 0;
				lensize = 0;
				testpos = -1;
				linepos = -1;
				line = 0;
				
				int len = string.length;
				while(i < len)
				{
					char ch = string[i];				
					// Glyph 0 counts as a space, a possible break point, and glyph 1 as a line
					// feed.
					if (ch==CHAR_SPACE)
					{
						testpos = i;
					}
					
					if (ch==CHAR_LF)
					{
						return_line = true;
					}
					
					int posX_Width = CharWidth(ch);
					// A line feed pushes the width past the limit so the break test fires on this
					// glyph, and forgets the last space so the cut falls at the feed itself.
					if (return_line)
					{
						lensize = widthrange;
						testpos = -1;				// On supprrime la boucle en avant
					}						
										
					lensize += posX_Width;	
										
					// Breaks once the width so far plus two more glyph widths reaches
					// widthrange-1: with widthrange 100 and 6 px glyphs, a row ends when it
					// reaches 87 px.
					if (lensize + posX_Width >= widthrange - posX_Width - 1)					// Depassement
					{
						j=0;
						// With a space on this row, the row ends just before it, the space is
						// dropped and scanning restarts after it, so the word that crossed the
						// limit moves down whole.
						if (testpos != -1)			// Insere le texte avant l'espace
						{
							if (pass==1)
							{
								TEXTE[line] = new char[testpos-startlign];
								for(j=0; j<(testpos-startlign); j++)
								{
									TEXTE[line][j] = string[startlign+j];
								}
								line ++;
							}
							else
							{
								line++;
							}
							
							startlign = testpos +1;
							i = startlign;
							testpos = -1;
						}							
						else
						{
							// Without a space the row is cut at the current glyph, which begins
							// the next row; a line feed is instead skipped, so it appears in
							// neither row.
							linepos = i;
							
							if (pass==1)
							{
								TEXTE[line] = new char[linepos-startlign];
								for(j=0; j<(linepos-startlign); j++)
								{
									TEXTE[line][j] = string[startlign+j];
								}								
								line ++;
							}
							else
							{
								line++;
							}
							
							if (return_line == true)
							{
								return_line = false;
								startlign = linepos +1;
							}
							else
							{
								startlign = linepos;
							}	
						}							
						
						lensize = 0;
						j=0;
					}
					
					i++;
				}				
				// Whatever follows the last break becomes the final row.
				if (startlign<i)
				{
					if (pass==1)
					{
						TEXTE[line] = new char[i-startlign];
						for(j=0; j<(i-startlign); j++)
						{
							TEXTE[line][j] = string[startlign+j];
						}								
						line ++;
					}
					else
					{
						line++;
					}					
				}
				
				pass++;							// On le fait 2 fois (init puis alloc)
				
				if (pass == 1)
				{
					// Sized by the counting pass, so pass 1 fills exactly these rows; scroll state
					// restarts with each new text.
					TEXTE = new char[line][];				// Recree le tableau de texte
					Menu_Scroll = 0;
					Menu_Scroll_Delta = 0;					
				}	
			}			
		}
		catch (Exception e)
		{
		}		
	}
	
	/**
	 * Same wrapping as CreateStringRegion, except that Menu_Scroll and Menu_Scroll_Delta are left
	 * unchanged when TEXTE is allocated.
	 */
	public void CreateStringRegionB(char[] string, int widthrange)
	//================================================================================
	{
		int line = 0;
		int i = 0;
		int j = 0;
		int testpos = -1;
		int linepos = -1;
		int lensize = 0;
		
		try
		{
			int pass = 0;
			
			if (TEXTE != null)
			{
				return;
			}	
			
			if (string==null)
			{
				TEXTE = new char[1][];
				return;
			}
			
			while (pass < 2)
			{
				i=0;
				boolean return_line = false;
				int startlign = 0;
				lensize = 0;
				testpos = -1;
				linepos = -1;
				line = 0;
				
				int len = string.length;
				while(i < len)
				{
					char ch = string[i];				
					if (ch==CHAR_SPACE)
					{
						testpos = i;
					}
					
					if (ch==CHAR_LF)
					{
						return_line = true;
					}					
					
					int posX_Width = CharWidth(ch);
					if (return_line)
					{
						lensize = widthrange;
						testpos = -1;				// On supprrime la boucle en avant
					}					
					
					lensize += posX_Width;	
										
					if (lensize + posX_Width >= widthrange - posX_Width - 1)					// Depassement
					{
						j=0;
						if (testpos != -1)			// Insere le texte avant l'espace
						{
							if (pass==1)
							{
								TEXTE[line] = new char[testpos-startlign];
								for(j=0; j<(testpos-startlign); j++)
								{
									TEXTE[line][j] = string[startlign+j];
								}
								line ++;
							}
							else
							{
								line++;
							}
							
							startlign = testpos +1;
							i = startlign;
							testpos = -1;
						}							
						else
						{
							linepos = i;
							
							if (pass==1)
							{
								TEXTE[line] = new char[linepos-startlign];
								for(j=0; j<(linepos-startlign); j++)
								{
									TEXTE[line][j] = string[startlign+j];
								}
								line ++;
							}
							else
							{
								line++;
							}
							
							if (return_line == true)
							{
								return_line = false;
								startlign = linepos +1;
							}
							else
							{
								startlign = linepos;
							}	
						}							
						
						lensize = 0;
						j=0;
					}
					
					i++;
				}
				
				if (startlign<i)
				{
					if (pass==1)
					{
						TEXTE[line] = new char[i-startlign];
						for(j=0; j<(i-startlign); j++)
						{
							TEXTE[line][j] = string[startlign+j];
						}								
						line ++;
					}
					else
					{
						line++;
					}					
				}
				
				pass++;							// On le fait 2 fois (init puis alloc)
				
				if (pass == 1)
				{
					TEXTE = new char[line][];				// Recree le tableau de texte
				}	
			}			
		}
		catch (Exception e)
		{
		}		
	}
	
	public void RegionText_Paint(Graphics g, int xarea, int yarea, int widtharea, int heightarea)
	//================================================================================
	{	
		int line = 0;
		
		if (TEXTE == null)
		{
			return;
		}		
		int linenum = TEXTE.length;					// Nombre de ligne
		
		int textHeight = Fontheight()*linenum;
		
		// diff_max is how far the text overflows the area; scrolling applies only when it is
		// positive.
		int diff_max = textHeight - heightarea;
				
		if (diff_max > 0)
		{
			// Keys push the velocity by SCROLL_SPEED per frame up to plus or minus SCROLL_MAX,
			// while a drag replaces it with the drag distance times SCROLL_SPEED.
			if (GameCanvas.UserKey == GameCanvas.KEY_PAD_DOWN)
			{
				if (Menu_Scroll_Delta < Const.SCROLL_MAX)
				{
					Menu_Scroll_Delta += Const.SCROLL_SPEED;
				}

			}
			else
			{
				if (GameCanvas.UserKey == GameCanvas.KEY_PAD_UP)
				{
					if (Menu_Scroll_Delta > -Const.SCROLL_MAX)
					{
						Menu_Scroll_Delta -= Const.SCROLL_SPEED;
					}
				}
				else
				{
					if (GameCanvas.Pointer_Dragged_Y != 0)
					{
						Menu_Scroll_Delta = GameCanvas.Pointer_Dragged_Y * Const.SCROLL_SPEED;
					}

				}
			}		
		}
		else
		{
			// Text that fits is centred vertically instead: three 10 px rows in a 50 px area start
			// 10 px lower.
			yarea = yarea + (heightarea - textHeight) / 2;
			Menu_Scroll_Delta = 0;
			Menu_Scroll = 0;
		}	
		
		if (diff_max>0)
		{
			// The velocity is in 1/256 pixels, so 1024 moves 4 px this frame; the shift rounds
			// down, so -64 still moves 1 px up. The velocity then decays by SCROLL_REDUCE toward
			// zero.
			Menu_Scroll = Menu_Scroll + (Menu_Scroll_Delta>>8);
			
			if (Menu_Scroll_Delta>0)
			{
				Menu_Scroll_Delta = Menu_Scroll_Delta-Const.SCROLL_REDUCE;
			}
			else
			{
				if (Menu_Scroll_Delta<0)
				{
					Menu_Scroll_Delta = Menu_Scroll_Delta+Const.SCROLL_REDUCE;
				}
				else
				{
					Menu_Scroll_Delta = 0;
				}
			}
			
			// Clamping to 0..diff_max also stops the motion at either end.
			if (Menu_Scroll < 0)
			{ 
				Menu_Scroll = 0; 
				Menu_Scroll_Delta = 0; 
			}
			else 
			{
				if (Menu_Scroll > diff_max)
				{ 
					Menu_Scroll = diff_max; 
					Menu_Scroll_Delta = 0; 
				}
			}		
					
			// The flags passed to drawUpandDown follow the position: the first is off at the top,
			// the second is off at the bottom, and both are on in between.
			if (Menu_Scroll==0)
			{
				GameCanvas.Windows.drawUpandDown(g, false, true);			
			}
			else
			{
				if ((Menu_Scroll>0) && (Menu_Scroll<diff_max))
				{
					GameCanvas.Windows.drawUpandDown(g, true, true);
				}
				else
				{
					GameCanvas.Windows.drawUpandDown(g, true, false);
				}
			}		
		}	
		
		// Clips to the area so partly visible rows are cut at its edges; PopClip restores the
		// previous clip.
		Utils.PushClip(g);
		Utils.SetClip(g, xarea, yarea, widtharea, heightarea); 		
		
		for(line=0; line<linenum; line++)
		{
			int pos = yarea+(line*Fontheight());
			pos =pos-Menu_Scroll;
			// Only rows at least partly inside the area are drawn.
			if ((pos>(yarea-Fontheight())) && (pos<(yarea+heightarea)))
			{	
				drawCenterString(g,TEXTE[line],xarea,pos, widtharea,heightarea,false);		
			}
			
			// Records row 0's position after scrolling even when it is off screen, for
			// GetFirstPosy.
			if (line==0)
			{
				_firstposy = pos;
			}
		}		
	
		Utils.PopClip(g);
	}
	
	public int GetFirstPosy()
	//================================================================================
	{		
		return _firstposy;
	}
	
	public char[] MakeReverseString(String texte)
	//================================================================================
	{	
		int len = texte.length();
		char[] char_texte = new char[len];	
		
		// Maps each character to its glyph number; at the first character the font lacks it stops,
		// leaving the remaining entries 0, the glyph the wrapping code treats as a space.
		for(int j=0; j<len; j++)
		{
			String aString = texte.substring(j, j+1);
			int position = ReverseString.indexOf(aString);
			if (position == -1)
			{
				break;
			}
			char_texte[j] = (char)position;			
		}
		
		return char_texte;
	}	
	
	public String ReturnString(int index)
	//================================================================================
	{	
		char[] char_texte = GetStringIndex(index);
		StringBuffer text = new StringBuffer();
		
		// Reverse of MakeReverseString: each glyph number is looked up as a position in
		// ReverseString.
		for(char ch : char_texte)
		{
			text.append(ReverseString.substring(ch, ch+1));
		}
		return text.toString();
	}	
	
	public char[] ConcatString(char[] A, char[] B)
	//================================================================================
	{	
		int aLen = A.length;
		int bLen = B.length;
		// Builds a new array holding A's glyphs then B's; the inputs are not changed.
		char[] C= new char[aLen+bLen];
		
		System.arraycopy(A, 0, C, 0, aLen);		
		System.arraycopy(B, 0, C, aLen, bLen);
		return C;
	}		
	
	public char[] GetStringIndex(int index)
	//================================================================================
	{	
		return GameCanvas.ReadLabel(index).toCharArray();
	}	
}
