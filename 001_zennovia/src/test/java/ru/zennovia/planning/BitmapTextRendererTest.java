/*
 * Tests BitmapTextRenderer by comparing what it draws with images built from plain single-line
 * drawText calls, so no expected pixel is written out by hand. pixels and assertSameImage compare
 * whole ARGB arrays. lines() stacks one drawText call per string, lineStep apart and shifted by an
 * x offset, and serves as the reference for alignment, wrapping and the byte-based paths. The
 * renderer and font are those of the running MIDlet, with font 0 loaded.
 */
package ru.zennovia.planning;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import ru.zennovia.font.BitmapFont;

public class BitmapTextRendererTest extends MidletTestBase
{
    private final BitmapTextRenderer renderer=M.instance.textRenderer;
    private final BitmapFont font=M.instance.font;

    private static int[] pixels(Image image)
    {
        int[] out=new int[image.getWidth()*image.getHeight()];
        image.getRGB(out,0,image.getWidth(),0,0,image.getWidth(),image.getHeight());
        return out;
    }

    private static void assertSameImage(Image expected,Image actual)
    {
        // Alpha is compared too, not just colour.
        assertArrayEquals(pixels(expected),pixels(actual));
    }

    /**
     * The text drawn by drawText, line by line, each line lineStep below the last.
     */
    private Image lines(int width,int height,int offsetX,int lineStep,String[] text)
    {
        Image out=Image.createImage(width,height);
        for(int i=0;i<text.length;i++)
        {
            renderer.drawText(text[i],out,0,i*lineStep,offsetX);
        }
        return out;
    }

    @Test
    public void job9OneLineFromSheetGlyphImagesAndOtherFont()
    {
        int g='Я'-946;
        Image line=Image.createImage(font.glyphTable[g][1],font.lineHeight);
        // The two-argument form draws black on white; passing true inverts to colorLight on
        // colorDark.
        renderer.drawText("Я",line);
        BitmapFontTest.assertGlyph(font,font.sheet,g,line,0,0xFFFFFF);
        renderer.drawText("Я",line,true);
        BitmapFontTest.assertGlyph(font,font.sheet,g,line,M.instance.colorLight,M.instance.colorDark);

        BitmapFont font1=new BitmapFont();
        font1.loadFont(1);
        line=Image.createImage(font1.glyphTable[g][1],font1.lineHeight);
        // The sixth argument picks font 1 for this call only, so font 0 stays the loaded font.
        renderer.drawText("Я",line,0,0,true,1,0);
        BitmapFontTest.assertGlyph(font1,font1.sheet,g,line,M.instance.colorLight,M.instance.colorDark);
        assertEquals(0,font.fontId);
    }

    @Test
    public void job9AlignLeftAtOffsetCentreAndRight()
    {
        // Two A glyphs and a 4-pixel gap for the space; if A were 6 wide, textWidth is 16, the
        // centred offset (100-16)/2 is 42 and the right-aligned one 84.
        int textWidth=font.glyphTable['A'-33][1]*2+4;
        // left at offset 7: the line drawn at x 0, moved 7 pixels right
        Image left=Image.createImage(100,font.lineHeight);
        left.getGraphics().drawImage(lines(100,font.lineHeight,0,0,new String[]{"A A"}),7,0,20);
        Image image=Image.createImage(100,font.lineHeight);
        // Alignment 1 centres the line in the image's width, and 2 puts it against the right edge.
        renderer.drawText("A A",image,1);
        assertSameImage(lines(100,font.lineHeight,(100-textWidth)/2,0,new String[]{"A A"}),image);
        image=Image.createImage(100,font.lineHeight);
        renderer.drawText("A A",image,2);
        assertSameImage(lines(100,font.lineHeight,100-textWidth,0,new String[]{"A A"}),image);
        image=Image.createImage(100,font.lineHeight);
        renderer.drawText("A A",image,0,0,7);
        assertSameImage(left,image);
    }

    @Test
    public void job10WrappedTextBreaksAtSpacesAndCarriageReturn()
    {
        // Wrapped rows stand two pixels closer than a full line height.
        int step=font.lineHeight-2;
        Image image=Image.createImage(40,60);
        // In 40 pixels the two words go on two rows, broken at the space.
        renderer.drawWrappedText("aaa bbb",image,0,0);
        assertSameImage(lines(40,60,0,step,new String[]{"aaa","bbb"}),image);
        image=Image.createImage(100,60);
        // A carriage return breaks the row, and the offset of 10 shifts every row.
        renderer.drawWrappedTextOffset("a\rb",image,0,0,10);
        assertSameImage(lines(100,60,10,step,new String[]{"a","b"}),image);
        // one row fits in 20 pixels: the second word is left over
        assertTrue(renderer.drawTextPage("aaa bbb",Image.createImage(40,20),0,0,(byte)0,0));
        assertFalse(renderer.drawTextPage("aaa",Image.createImage(40,20),0,0,(byte)0,0));
    }

    @Test
    public void job11BytePagesAndWrappedBytesKeepTheLastWord() throws Exception
    {
        // The first entry starts at byte 0 and the second at byte 8, where "ccc" begins, so the
        // first covers "aaa bbb ".
        Vector pages=renderer.splitLines("aaa bbb ccc ddd".getBytes(),Image.createImage(40,40),0);
        assertEquals(3,pages.size());
        assertEquals(0,((int[])pages.elementAt(0))[0]);
        assertEquals(8,((int[])pages.elementAt(1))[0]);
        assertEquals(-15,((int[])pages.elementAt(2))[0]);

        Image image=Image.createImage(200,20);
        // In Cp1251 each character is one byte, so all 13 bytes are used and the image matches
        // drawText on the String.
        assertEquals(13,renderer.drawBytesWrapped("Hello мир дом".getBytes("Cp1251"),image,0,0));
        assertSameImage(lines(200,20,0,0,new String[]{"Hello мир дом"}),image);
        image=Image.createImage(200,40);
        // A newline breaks the row; byte rows stand a full line height apart, unlike
        // drawWrappedText.
        assertEquals(3,renderer.drawBytesWrapped("a\nb".getBytes(),image,0,0));
        assertSameImage(lines(200,40,0,font.lineHeight,new String[]{"a","b"}),image);
        // one row fits in 20 pixels: the offset of 'b' is where the next page starts
        assertEquals(2,renderer.drawBytesWrapped("a\nb".getBytes(),Image.createImage(200,20),0,0));
    }

    @Test
    public void charactersOutsideTheFontAreGapsLikeASpace() throws Exception
    {
        Image expected=Image.createImage(100,40);
        // Characters the font lacks become gaps the width of a space, in each drawing path; in
        // Cp1251 they stay single bytes, so drawBytesWrapped still uses all 5.
        renderer.drawText("a b c ",expected,1);
        Image image=Image.createImage(100,40);
        renderer.drawText("a\u2014b\u00abc\u2116",image,1);
        assertSameImage(expected,image);
        expected=Image.createImage(100,40);
        renderer.drawWrappedText("a b c",expected,0,0);
        image=Image.createImage(100,40);
        assertFalse(renderer.drawTextPage("a\u2014b\u00abc",image,0,0,(byte)0,0));
        assertSameImage(expected,image);
        expected=Image.createImage(100,40);
        renderer.drawBytesWrapped("a b c".getBytes(),expected,0,0);
        image=Image.createImage(100,40);
        assertEquals(5,renderer.drawBytesWrapped("a\u2014b\u00abc".getBytes("Cp1251"),image,0,0));
        assertSameImage(expected,image);
    }
}
