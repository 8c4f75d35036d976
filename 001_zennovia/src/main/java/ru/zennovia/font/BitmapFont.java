/*
 * Loads bitmap fonts stored as resource pairs: a .prop file with a five-byte header (sheet width,
 * sheet height, line height, glyph count, fields per glyph) followed by three bytes per glyph, and
 * a glyph sheet given either as a PNG or as a packed 1-bit .ar bitmap. The constructor probes
 * fontin0.prop, fontin1.prop and so on to count the fonts present. loadFont or loadFontImage then
 * fills the header fields and glyphTable, which getGlyph and createGlyph depend on, so one of them
 * must run first. The stream and buffer fields are scratch space that every resource-reading
 * method overwrites.
 */
package ru.zennovia.font;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont
{
    /**
     * Sheet width in pixels, from header byte 0; width/8 is the number of .ar bytes in one pixel
     * row.
     */
    public int width;
    /**
     * Sheet height from header byte 1; only loadFontImage uses it, to size the sheet it draws.
     */
    public int height;
    /**
     * Height of every glyph image built by createGlyph, and the row count it copies below a
     * glyph's y offset.
     */
    public int lineHeight;
    public int glyphCount;
    public int fieldCount;
    /**
     * Number of consecutive fontinN.prop resources the constructor found, counting from 0.
     */
    public int fontCount=0;
    /**
     * Id of the most recently loaded font; createGlyph reads this font's .ar file.
     */
    public int fontId=0;
    /**
     * Indexed by glyph id; each row holds x offset, width and y offset on the sheet.
     */
    public int[][] glyphTable;
    /**
     * Third header byte of each font found, in probe order; stays null if fontin0.prop is absent.
     */
    public int[] fontIds;
    public Image sheet;
    /**
     * Total byte length of the current .prop file, header included.
     */
    private int dataLength;
    public InputStream stream;
    private byte [] buffer;
    /**
     * Colours used by getGlyph and by loadFontImage's sheet; setColors must run before those calls
     * to take effect.
     */
    private int foreground=0xffffff;
    private int background=0xff;

    public BitmapFont()
    {
        // The loop stops at the first missing resource or read failure.
        int nextExists=1;
        int scanFont=0;
        while(nextExists!=0)
        {
            stream=null;
            // Only the first three header bytes are read here; the rest of the file is ignored.
            stream=getClass().getResourceAsStream("/fontin"+scanFont+".prop");
            buffer=new byte[3];
            if(stream==null)
            {
                nextExists=0;
            }
            else
            {
                try
                {
                    stream.read(buffer);
                    stream.close();
                }
                catch(IOException e)
                {
                    // A read failure ends the probe without incrementing scanFont, so that font
                    // and any later ones are not counted.
                    stream=null;
                    nextExists=0;
                }
            }
            if(stream!=null)
            {
                fontIds=appendInt(normalizeByte(buffer[2]),fontIds);
            }
            if(nextExists!=0)
            {
                scanFont++;
            }
        }
        // Example: fontin0.prop and fontin1.prop exist and fontin2.prop does not, so scanFont
        // stops at 2.
        fontCount=scanFont;
        stream=null;
    }

    public void setColors(int fg,int bg)
    {
        foreground=fg;
        background=bg;
    }

    public void loadFont(int id)
    {
        fontId=id;
        stream=null;
        stream=getClass().getResourceAsStream("/fontin"+id+".prop");
        // count the bytes of the .prop file
        dataLength=-1;
        int readByte=0;
        while(readByte>=0&&stream!=null)
        {
            try
            {
                readByte=stream.read();
                // dataLength starts at -1 because the final read, which returns -1, also
                // increments it; an 11-byte file gives 12 reads and a result of 11.
                dataLength++;
                if(readByte<0) stream.close();
            }
            catch(IOException e) {}
        }
        stream=null;
        // The resource is opened again because the counting pass consumed and closed the first
        // stream.
        stream=getClass().getResourceAsStream("/fontin"+id+".prop");
        buffer=new byte[5];
        if(stream==null)
        {
            System.out.println("Resource not found");
        }
        else
        {
            try
            {
                stream.read(buffer);
            }
            catch(IOException e)
            {
                stream=null;
            }
        }
        if(stream!=null)
        {
            // header: sheet width, sheet height, line height, glyph count, fields per glyph
            width=normalizeByte(buffer[0]);
            height=normalizeByte(buffer[1]);
            lineHeight=normalizeByte(buffer[2]);
            glyphCount=normalizeByte(buffer[3]);
            fieldCount=normalizeByte(buffer[4]);
            // Everything after the five header bytes is glyph triples.
            buffer=new byte[dataLength-5];
            glyphTable=new int[glyphCount][fieldCount];
            try
            {
                stream.read(buffer);
                stream.close();
            }
            catch(IOException e)
            {
                stream=null;
            }
        }
        if(stream!=null)
        {
            // each glyph entry: x offset, width, y offset
            for(int readGlyph=0;readGlyph<buffer.length/3;readGlyph++)
            {
                glyphTable[readGlyph][0]=normalizeByte(buffer[readGlyph*3]);
                glyphTable[readGlyph][1]=normalizeByte(buffer[readGlyph*3+1]);
                glyphTable[readGlyph][2]=normalizeByte(buffer[readGlyph*3+2]);
            }
        }

        try
        {
            // On IOException the previous sheet is kept.
            sheet=Image.createImage("/fontin"+id+".png");
        }
        catch(IOException e) {}
        buffer=null;
        stream=null;
    }

    /**
     * Same header and table parsing as loadFont, except that the length comes from available() and
     * the sheet is drawn from the .ar bitmap rather than loaded as a PNG.
     */
    public void loadFontImage(int id)
    {
        fontId=id;
        stream=null;
        stream=getClass().getResourceAsStream("/fontin"+id+".prop");
        buffer=new byte[5];
        if(stream==null)
        {
            System.out.println("Resource not found");
        }
        else
        {
            try
            {
                dataLength=stream.available();
                stream.read(buffer);
            }
            catch(IOException e)
            {
                stream=null;
            }
        }
        if(stream!=null)
        {
            width=normalizeByte(buffer[0]);
            height=normalizeByte(buffer[1]);
            lineHeight=normalizeByte(buffer[2]);
            glyphCount=normalizeByte(buffer[3]);
            fieldCount=normalizeByte(buffer[4]);
            buffer=new byte[dataLength-5];
            glyphTable=new int[glyphCount][fieldCount];
            try
            {
                stream.read(buffer);
                stream.close();
            }
            catch(IOException e)
            {
                stream=null;
            }
        }
        if(stream!=null)
        {
            for(int readGlyph=0;readGlyph<buffer.length/3;readGlyph++)
            {
                glyphTable[readGlyph][0]=normalizeByte(buffer[readGlyph*3]);
                glyphTable[readGlyph][1]=normalizeByte(buffer[readGlyph*3+1]);
                glyphTable[readGlyph][2]=normalizeByte(buffer[readGlyph*3+2]);
            }
        }

        // A mutable sheet filled with the background colour, so only set bits show in the
        // foreground colour.
        sheet=Image.createImage(width,height);
        Graphics fontGraphics=sheet.getGraphics();
        fontGraphics.setColor(background);
        fontGraphics.fillRect(0,0,sheet.getWidth(),sheet.getHeight());
        fontGraphics.setColor(foreground);
        stream=null;
        stream=this.getClass().getResourceAsStream("/fontin"+id+".ar");
        if(stream==null)
        {
            System.out.println("Resource not found");
            // With no .ar file the loop below does nothing and the sheet stays plain background.
            buffer=new byte[0];
        }
        else
        {
            try
            {
                buffer=new byte[stream.available()];
                stream.read(buffer);
                stream.close();
            }
            catch(IOException e) {}
        }
        // unpack the 1-bit bitmap, least significant bit first, width/8 bytes per row
        int px=0;
        int py=0;
        int bit=0;
        int bit_val=0;
        // Example: a 128-pixel-wide sheet gives 16 bytes per row.
        short count=(short)(width/8);
        for(int i=0;i<buffer.length;i++)
        {
            bit_val=normalizeByte(buffer[i]);
            // Starting at bit value 1 makes the lowest bit the leftmost pixel; byte 0x05 plots px
            // and px+2.
            bit=1;
            for(int mask=0;mask<8;mask++)
            {
                if((bit_val&bit)>0)
                {
                    // A line with equal endpoints plots a single pixel.
                    fontGraphics.drawLine(px,py,px,py);
                }
                bit*=2;
                px++;
            }
            // After every count bytes, drawing moves to the start of the next pixel row.
            if((i+1)%count==0)
            {
                px=0;
                py++;
            }
        }
        buffer=null;
    }

    public Image getGlyph(int which)
    {
        return createGlyph(which,foreground,background);
    }

    /**
     * Builds one glyph image by re-reading the current font's .ar file and copying the set pixels
     * inside the glyph's rectangle. Glyph ids of 0 or below give a blank 4-pixel-wide image in the
     * background colour.
     */
    public Image createGlyph(int glyphId, int colorForeground, int colorBackground)
    {
        Image out;
        if(glyphId>0)
        {
            // The image is the glyph's width wide and lineHeight tall.
            out=Image.createImage(glyphTable[glyphId][1],lineHeight);
            Graphics g=out.getGraphics();
            g.setColor(colorBackground);
            g.fillRect(0,0,out.getWidth(),lineHeight);
            g.setColor(colorForeground);
            int px=0;
            int py=0;
            int bit=0;
            int bit_val=0;
            short count=(short)(width/8);
            int done=0;
            int yOffset=glyphTable[glyphId][2];
            int xOffset=glyphTable[glyphId][0];
            int xWidth=glyphTable[glyphId][1];
            stream=null;
            // The whole .ar file is read on every call; nothing is cached between glyphs.
            stream=getClass().getResourceAsStream("/fontin"+fontId+".ar");
            if(stream==null)
            {
                System.out.println("Resource not found");
                buffer=new byte[0];
            }
            else
            {
                try
                {
                    buffer=new byte[stream.available()];
                    stream.read(buffer);
                    stream.close();
                }
                catch(IOException e) {}
            }
            for(int i=0;i<buffer.length&&done==0;i++)
            {
                bit_val=normalizeByte(buffer[i]);
                bit=1;
                // Rows above yOffset are skipped by advancing px 8 per byte, so row yOffset lands at
                // y 0 in the output.
                if(yOffset<=py)
                {
                    for(int mask=0;mask<8;mask++)
                    {
                        // Columns xOffset through xOffset+xWidth inclusive are tested and shifted
                        // so xOffset lands at x 0.
                        if(px>=xOffset&&px<=xOffset+xWidth)
                        {
                            if((bit_val&bit)>0)
                            {
                                g.drawLine(px-xOffset,py-yOffset,px-xOffset,py-yOffset);
                            }
                        }
                        bit*=2;
                        px++;
                    }
                }
                else
                {
                    px+=8;
                }
                if((i+1)%count==0)
                {
                    px=0;
                    py++;
                }
                // Example: yOffset 10 and lineHeight 12 scan rows 10 to 22, and the loop ends once
                // py reaches 23.
                if(py>yOffset+lineHeight)
                {
                    done=1;
                }
            }
            buffer=null;
        }
        else
        {
            out=Image.createImage(4,lineHeight);
            Graphics g=out.getGraphics();
            g.setColor(colorBackground);
            g.fillRect(0,0,4,lineHeight);
        }
        return out;
    }

    /**
     * Works like createGlyph for any font id. Another font's .prop is parsed into locals, so
     * fontId, glyphTable, lineHeight and width keep describing the loaded font, while stream and
     * buffer are still overwritten.
     */
    public Image createGlyphFromFont(int fontId,int glyphId,int colorForeground,int colorBackground)
    {
        Image out;
        if(glyphId>0)
        {
            int[][] buffGlyphTable=null;
            int buffFontHeight=0;
            int buffFontWidth=0;
            if(fontId!=this.fontId)
            {
                int dataLength=0;
                stream=null;
                stream=getClass().getResourceAsStream("/fontin"+fontId+".prop");
                buffer=new byte[5];
                if(stream==null)
                {
                    System.out.println("Resource not found");
                }
                else
                {
                    try
                    {
                        dataLength=stream.available();
                        stream.read(buffer);
                    }
                    catch(IOException e)
                    {
                        stream=null;
                    }
                }
                if(stream!=null)
                {
                    // Only line height, glyph count, field count and sheet width are taken from
                    // the other header; its sheet height is not used.
                    buffFontHeight=normalizeByte(buffer[2]);
                    int buffGlyphCount=normalizeByte(buffer[3]);
                    int buffFieldCount=normalizeByte(buffer[4]);
                    buffFontWidth=normalizeByte(buffer[0]);
                    buffer=new byte[dataLength-5];
                    buffGlyphTable=new int[buffGlyphCount][buffFieldCount];
                    try
                    {
                        stream.read(buffer);
                        stream.close();
                    }
                    catch(IOException e)
                    {
                        stream=null;
                    }
                }
                if(stream!=null)
                {
                    for(int readGlyph=0;readGlyph<buffer.length/3;readGlyph++)
                    {
                        buffGlyphTable[readGlyph][0]=normalizeByte(buffer[readGlyph*3]);
                        buffGlyphTable[readGlyph][1]=normalizeByte(buffer[readGlyph*3+1]);
                        buffGlyphTable[readGlyph][2]=normalizeByte(buffer[readGlyph*3+2]);
                    }
                }
            }
            else
            {
                buffGlyphTable=glyphTable;
                buffFontHeight=lineHeight;
                buffFontWidth=width;
            }
            out=Image.createImage(buffGlyphTable[glyphId][1],buffFontHeight);
            Graphics g=out.getGraphics();
            g.setColor(colorBackground);
            g.fillRect(0,0,out.getWidth(),buffFontHeight);
            g.setColor(colorForeground);
            int px=0;
            int py=0;
            int bit=0;
            int bit_val=0;
            // The row stride comes from the requested font's sheet width.
            short count=(short)(buffFontWidth/8);
            int done=0;
            int yOffset=buffGlyphTable[glyphId][2];
            int xOffset=buffGlyphTable[glyphId][0];
            int xWidth=buffGlyphTable[glyphId][1];
            stream=null;
            stream=getClass().getResourceAsStream("/fontin"+fontId+".ar");
            if(stream==null)
            {
                System.out.println("Resource not found");
                buffer=new byte[0];
            }
            else
            {
                try
                {
                    buffer=new byte[stream.available()];
                    stream.read(buffer);
                    stream.close();
                }
                catch(IOException e) {}
            }
            for(int i=0;i<buffer.length&&done==0;i++)
            {
                bit_val=normalizeByte(buffer[i]);
                bit=1;
                if(yOffset<=py)
                {
                    for(int mask=0;mask<8;mask++)
                    {
                        if(px>=xOffset&&px<=xOffset+xWidth)
                        {
                            if((bit_val&bit)>0)
                            {
                                g.drawLine(px-xOffset,py-yOffset,px-xOffset,py-yOffset);
                            }
                        }
                        bit*=2;
                        px++;
                    }
                }
                else
                {
                    px+=8;
                }
                if((i+1)%count==0)
                {
                    px=0;
                    py++;
                }
                if(py>yOffset+buffFontHeight)
                {
                    done=1;
                }
            }
            buffer=null;
        }
        else
        {
            // The blank glyph uses the loaded font's lineHeight, not the requested font's.
            out=Image.createImage(4,lineHeight);
            Graphics g=out.getGraphics();
            g.setColor(colorBackground);
            g.fillRect(0,0,4,lineHeight);
        }
        return out;
    }

    /**
     * Masks the sign-extended byte back to 0 to 255; for example, (byte)0xC8, which is -56, gives
     * 0xC0|0x08 = 200.
     */
    private static int normalizeByte(byte assumedUnsignedByte) {return (assumedUnsignedByte&0xF0)|(assumedUnsignedByte&0x0F);}

    /**
     * Returns a new array one element longer with in at the end; a null list gives a one-element
     * array, and the input array is not modified.
     */
    private int [] appendInt(int in,int [] list)
    {
        int [] out;
        if(list==null)
        {
            out=new int [1];
            out[0]=in;
        }
        else
        {
            out=new int [list.length+1];
            for(int i=0;i<list.length;i++)
            {
                out[i]=list[i];
            }
            out[list.length]=in;
        }
        return out;
    }
}
