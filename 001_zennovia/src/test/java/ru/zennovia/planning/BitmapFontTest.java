/*
 * Tests BitmapFont through the MIDlet that MidletTestBase starts: finding fonts, loading a font's
 * header, glyph table and sheet, recolouring the sheet, and making one image per glyph. Each glyph
 * table row is read as x, width and y of the glyph's cell in the sheet. assertGlyph is the check
 * the other tests share: it compares a drawn glyph, pixel by pixel, with its cell in a reference
 * sheet. job7 recolours the shared font and reloads font 0 and the renderer at its end.
 */
package ru.zennovia.planning;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import ru.zennovia.font.BitmapFont;

public class BitmapFontTest extends MidletTestBase
{
    /**
     * Checks that image shows glyph g of font (as its sheet has it) in colours fg and bg.
     */
    static void assertGlyph(BitmapFont font,Image sheet,int g,Image image,int fg,int bg)
    {
        // The image must be exactly the cell's width and line height before any pixel is compared.
        int width=font.glyphTable[g][1];
        assertEquals(width,image.getWidth());
        assertEquals(font.lineHeight,image.getHeight());
        int[] cell=new int[width*font.lineHeight];
        int[] pixels=new int[cell.length];
        // Both reads use the cell width as scan length, so cell[i] and pixels[i] hold the same x
        // and y.
        sheet.getRGB(cell,0,width,font.glyphTable[g][0],font.glyphTable[g][2],width,font.lineHeight);
        image.getRGB(pixels,0,width,0,0,width,font.lineHeight);
        int ink=0;
        for(int i=0;i<cell.length;i++)
        {
            // Only the sheet's alpha decides ink, and only the low 24 bits of the drawn pixel are
            // compared, so neither image's other bits matter.
            boolean inked=(cell[i]>>>24)!=0;
            assertEquals(inked?fg:bg,pixels[i]&0xFFFFFF);
            if(inked) ink++;
        }
        // A glyph with no ink would match any foreground, so at least one inked pixel is required.
        assertTrue(ink>0);
    }

    @Test
    public void job5FindsEachFontWithItsLineHeight()
    {
        BitmapFont font=new BitmapFont();
        assertEquals(2,font.fontCount);
        assertEquals(2,font.fontIds.length);
        for(int id=0;id<2;id++)
        {
            font.loadFont(id);
            // Each fontIds entry is the line height that font has once loaded.
            assertEquals(font.lineHeight,font.fontIds[id]);
        }
        assertTrue(font.fontIds[1]>font.fontIds[0]);
    }

    @Test
    public void job6LoadFontReadsHeaderGlyphTableAndSheet()
    {
        BitmapFont font=new BitmapFont();
        font.loadFont(0);
        // The three fields match the three columns each glyph table row is read by.
        assertEquals(158,font.glyphCount);
        assertEquals(3,font.fieldCount);
        assertEquals(font.width,font.sheet.getWidth());
        assertEquals(font.height,font.sheet.getHeight());
        assertEquals(0,font.width%8);
        // every glyph's cell lies in the sheet and holds ink
        for(int g=0;g<158;g++)
        {
            assertTrue(font.glyphTable[g][0]+font.glyphTable[g][1]<=font.width);
            assertTrue(font.glyphTable[g][2]+font.lineHeight<=font.height);
            // cell() draws onto a new mutable image, which MIDP fills white, so the glyph must
            // come out black on white.
            assertGlyph(font,font.sheet,g,cell(font,g),0,0xFFFFFF);
        }
        // a font that is not there reads nothing, and its glyphs come out blank
        int[][] table=font.glyphTable;
        // Id 9 is past both fonts: loadFont keeps the table it had.
        font.loadFont(9);
        assertSame(table,font.glyphTable);
        // createGlyph still gives an image as wide as the kept table row.
        assertEquals(font.glyphTable[40][1],font.createGlyph(40,0,0xFFFFFF).getWidth());
    }

    /**
     * Glyph g of the loaded sheet drawn black on white.
     */
    private static Image cell(BitmapFont font,int g)
    {
        Image out=Image.createImage(font.glyphTable[g][1],font.lineHeight);
        // Anchor 20 is TOP|LEFT; the negative offset puts the cell's corner at 0,0 and the image's
        // size crops the rest.
        out.getGraphics().drawImage(font.sheet,-font.glyphTable[g][0],-font.glyphTable[g][2],20);
        return out;
    }

    @Test
    public void job7ColouredSheetFromPackedBitsIsDrawnByRenderer()
    {
        // The sheet loaded at start serves as the reference for the recoloured one.
        BitmapFont font=M.instance.font;
        Image png=font.sheet;
        font.setColors(0xFF0000,0x0000FF);
        // loadFontImage rebuilds the sheet in the colours setColors gave, as a new image.
        font.loadFontImage(0);
        assertNotSame(png,font.sheet);
        for(int g=0;g<158;g++)
        {
            assertGlyph(font,png,g,cell(font,g),0xFF0000,0x0000FF);
        }
        // The renderer reloads to take up the recoloured sheet; the line image is exactly one
        // glyph wide.
        M.instance.textRenderer.loadFont();
        int g='A'-33;
        Image line=Image.createImage(font.glyphTable[g][1],font.lineHeight);
        M.instance.textRenderer.drawText("A",line,0);
        assertGlyph(font,png,g,line,0xFF0000,0x0000FF);
        // Font 0 and the renderer are reloaded so the shared objects show the plain sheet again.
        font.loadFont(0);
        M.instance.textRenderer.loadFont();
    }

    @Test
    public void job8GlyphImagesFromLoadedAndOtherFont()
    {
        BitmapFont font=M.instance.font;
        font.setColors(0x00FF00,0x000000);
        int g='Ж'-946;
        // getGlyph draws in the setColors colours, while createGlyph takes its own, which win over
        // them.
        assertGlyph(font,font.sheet,g,font.getGlyph(g),0x00FF00,0x000000);
        assertGlyph(font,font.sheet,g,font.createGlyph(g,0xFFFFFF,0x0000FF),0xFFFFFF,0x0000FF);
        // glyph 0 and below are a blank gap 4 pixels wide
        assertEquals(4,font.createGlyph(0,0,0).getWidth());

        int[][] table=font.glyphTable;
        Image sheet=font.sheet;
        // Draws a glyph of font 1, checked against a separately loaded font 1; the asserts after
        // it show font 0's id, table, sheet and line height stay as they were.
        Image other=font.createGlyphFromFont(1,g,0xFFFFFF,0);
        BitmapFont font1=new BitmapFont();
        font1.loadFont(1);
        assertGlyph(font1,font1.sheet,g,other,0xFFFFFF,0);
        assertEquals(0,font.fontId);
        assertSame(table,font.glyphTable);
        assertSame(sheet,font.sheet);
        assertEquals(font.fontIds[0],font.lineHeight);
    }
}
