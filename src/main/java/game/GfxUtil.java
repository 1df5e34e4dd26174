/*
 * Static drawing helpers over a MIDP Graphics context: clipped image-region blits, primitive
 * wrappers, text and rounded boxes. All text goes through one shared current font.
 * drawMultilineText splits a string on newlines, and drawTextLines stacks the lines and rewrites
 * the anchor. drawText reverses Arabic runs, then draws either glyph by glyph from a bitmap atlas
 * through drawClippedRegion or with the device font. Call setCurrentFont before drawing text,
 * since every text call reads it.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GfxUtil
{
    /**
     * Transform codes use the same values as MIDP Sprite transforms and go straight to
     * Graphics.drawRegion.
     */
    public static final int TRANS_NONE = 0;
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_ROT270 = 6;
    public static final int TRANS_MIRROR = 2;
    public static final int TRANS_MIRROR_ROT90 = 7;
    public static final int TRANS_MIRROR_ROT180 = 1;
    public static final int TRANS_MIRROR_ROT270 = 4;
    /**
     * Anchor bits match the MIDP Graphics anchor values, so they can be OR-ed together and passed
     * to drawString or drawRegion unchanged.
     */
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT   = 4;
    public static final int RIGHT  = 8;
    public static final int TOP    = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;
    /**
     * Shared by all text drawing across every Graphics context until setCurrentFont replaces it.
     */
    private static GameFont currentFont = GameFont.createDefault();

    public static void init() {}

    public static void drawClippedRegion( Graphics g, Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor )
    {
        // A negative source origin is cut off and the destination shifts by the same amount, so
        // visible pixels stay where they would have landed; e.g. x_src -3, width 10, x_dest 50
        // becomes x_src 0, width 7, x_dest 53.
        if ( x_src < 0 ) { width = width + x_src; x_dest = x_dest - x_src; x_src = 0; }
        if ( y_src < 0 ) { height = height + y_src; y_dest = y_dest - y_src; y_src = 0; }
        // Right and bottom overhangs only shrink the size; e.g. image width 32, x_src 28, width 10
        // gives width 4.
        if ( x_src + width > src.getWidth() ) width = src.getWidth() - x_src;
        if ( y_src + height > src.getHeight() ) height = src.getHeight() - y_src;
        g.drawRegion( src, x_src, y_src, width, height, transform, x_dest, y_dest, anchor );
    }

    public static void fillTriangle( Graphics g, int x1, int y1, int x2, int y2, int x3, int y3 ) { g.fillTriangle( x1, y1, x2, y2, x3, y3 ); }

    public static void drawPoint( Graphics g, int x, int y ) { g.drawLine( x, y ,x ,y ); }

    public static void shiftOrigin( Graphics g, int mov_x, int mov_y ) { g.translate( mov_x, mov_y ); }

    public static void setRgbColor( Graphics g, int r, int g1, int b ) { g.setColor( r, g1, b ); }

    public static void setCurrentFont( GameFont font ) { currentFont = font; }

    public static GameFont getCurrentFont() { return currentFont; }

    public static void drawText( Graphics g, String s, int x, int y, int anchor )
    {
        char[] reordered = new char[ s.length() ];
        int startIndex = 0;
        boolean plainRun = true;
        int runLength = 0;
        int j;
        // Runs of Arabic characters (U+06xx) are copied reversed, all other runs as they are
        for ( j = 0; j < s.length(); ++j )
        {
            char c;
            if ( ( ( c = s.charAt( j ) ) >> 8 & 0xFF ) == 6 )
            {
                if ( plainRun )
                {
                    for ( int k = startIndex; k < startIndex + runLength; ++k )
                        reordered[ k ] = s.charAt( k );
                    startIndex += runLength;
                    plainRun = false;
                    runLength = 0;
                }
                ++runLength;
            }
            else
            {
                if ( !plainRun )
                {
                    // A non-Arabic character closes an Arabic run, which is then written backward
                    // from j-1; "ab", then Arabic A1 A2 A3, then "c" becomes a b A3 A2 A1 c.
                    for ( int k = startIndex; k < startIndex + runLength; ++k )
                        reordered[ k ] = s.charAt( j - 1 - ( k - startIndex ) );
                    startIndex += runLength;
                    plainRun = true;
                    runLength = 0;
                }
                ++runLength;
            }
        }
        // The last run is still pending when the loop ends, so it is flushed with the same rule; j
        // equals s.length() here, so a reversed run starts from the final character.
        if ( plainRun )
        {
            for ( int k = startIndex; k < startIndex + runLength; ++k )
                reordered[ k ] = s.charAt( k );
        }
        else
        {
            for ( int k = startIndex; k < startIndex + runLength; ++k )
                reordered[ k ] = s.charAt( j - 1 - ( k - startIndex ) );
        }
        String text = new String( reordered );
        if ( currentFont.useBitmap )
        {
            // Bitmap fonts place glyphs from a top-left origin, so centering and right or bottom
            // anchors are applied here by hand.
            if ( ( anchor & VCENTER ) != 0 ) y -= currentFont.getHeight() / 2;
            if ( ( anchor & HCENTER ) != 0 ) x -= currentFont.stringWidth( text ) / 2;
            if ( ( anchor & BOTTOM ) != 0 ) y -= currentFont.getHeight();
            if ( ( anchor & RIGHT ) != 0 ) x -= currentFont.stringWidth( text );
            // Only VCENTER, HCENTER, BOTTOM and RIGHT move the pen; any other anchor starts the
            // text at (x, y).
            int startX = x;
            for ( int i = 0; i < text.length(); ++i )
            {
                // A space draws nothing and advances by spaceWidth plus spacing.
                if ( text.charAt( i ) == ' ' )
                {
                    startX += currentFont.spaceWidth + currentFont.spacing;
                }
                else
                {
                    Character ch = new Character( text.charAt( i ) );
                    Object obj;
                    // Characters with no entry in the glyph table are skipped without advancing
                    // the pen.
                    if ( ( obj = currentFont.glyphs.get( ch ) ) != null )
                    {
                        ImageInfo glyph = ( ImageInfo )obj;
                        // Anchor 20 is TOP|LEFT, so each glyph's top-left corner sits at the pen,
                        // lowered by its yOffset.
                        drawClippedRegion( g, currentFont.image, glyph.left, glyph.top, glyph.width, glyph.height, TRANS_NONE, startX, y + glyph.yOffset, 20 );
                        startX += glyph.width + currentFont.spacing;
                    }
                }
            }
        }
        else
        {
            // The color is saved and restored so a font color of -1 keeps the caller's color, and
            // any other font color does not leak into later drawing.
            int savedColor = g.getColor();
            g.setFont( currentFont.font );
            if ( currentFont.color != -1 )
                g.setColor( currentFont.color );
            // The font's Y offset is added before drawString applies the anchor.
            g.drawString( text, x, y + currentFont.getYOffset(), anchor );
            g.setColor( savedColor );
        }
    }

    public static int drawMultilineText( Graphics g, String s, int x, int y, int anchor )
    {
        // Returns the number of lines drawn, or -1 if cutting a line out of s throws.
        int nbl_lines = 0;
        int i_curpos = 0;
        int i_init = 0;
        String[] strs;
        // Count the lines
        do
        {
            ++i_curpos;
            i_curpos = s.indexOf( "\n", i_curpos );
            // Each pass adds one line, including the pass that finds no further newline.
            ++nbl_lines;
        }
        while ( i_curpos != -1 );
        strs = new String[ nbl_lines ];
        for ( i_curpos = 0; i_curpos < nbl_lines; i_curpos++ )
        {
            int i_nlpos;
            if ( ( i_nlpos = s.indexOf( "\n", i_init ) ) == -1 )
            {
                strs[ i_curpos ] = s.substring( i_init );
            }
            else
            {
                try
                {
                    strs[ i_curpos ] = s.substring( i_init, i_nlpos - 1 );
                    // The next line starts just past the newline.
                    i_init = i_nlpos + 1;
                }
                catch ( Exception e )
                {
                    return -1;
                }
            }
        }
        return drawTextLines( g, strs, x, y, anchor );
    }

    public static int drawTextLines( Graphics g, String[] strings, int x, int y, int anchor )
    {
        int fontHeight = currentFont.getHeight();
        // A single line keeps the caller's anchor; with several lines the whole block is
        // positioned here, and each line is then drawn top-anchored.
        if ( strings.length > 1 )
        {
            if ( ( anchor & VCENTER ) != 0 )
            {
                // E.g. three lines of height 12 with VCENTER move y up by 18; the masks -3, -33
                // and -65 clear VCENTER, BOTTOM and BASELINE so drawText does not shift each line
                // again.
                y -= strings.length * fontHeight / 2;
                anchor &= -3;
            }
            if ( ( anchor & BOTTOM ) != 0 )
            {
                y -= strings.length * fontHeight;
                anchor &= -33;
            }
            anchor &= -65;
            anchor |= TOP;
        }
        for ( int i = 0; i < strings.length; ++i )
        {
            // Lines are stacked one font height apart, starting at the adjusted y.
            drawText( g, strings[ i ], x, y + i * fontHeight, anchor );
        }
        return strings.length;
    }

    public static Image createImage( byte[] data, int offset, int length )
    {
        return Image.createImage( data, offset, length );
    }

    public static void drawRoundRectBox( Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight )
    {
        // Nothing is drawn for a zero or negative width or height; otherwise both sizes are
        // adjusted by values from AppBase.getValue before drawing.
        if ( width > 0 && height > 0 )
        {
            g.drawRoundRect( x, y, width + AppBase.getValue( 4 ), height + AppBase.getValue( 5 ), arcWidth, arcHeight );
        }
    }

    public static void fillRoundRectBox( Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight )
    {
        // Same guard as drawRoundRectBox, with its own AppBase.getValue size adjustments.
        if ( width > 0 && height > 0 )
        {
            g.fillRoundRect( x, y, width + AppBase.getValue( 6 ), height + AppBase.getValue( 7 ), arcWidth, arcHeight );
        }
    }
}
