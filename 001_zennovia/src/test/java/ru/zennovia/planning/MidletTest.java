/*
 * Runs by name, so job1 to job4 act in turn on the one MIDlet MidletTestBase starts, each relying
 * on the state the last one left. job2 replaces the splash with a menu, job3 uses the menu job2
 * built, and job4 ends the MIDlet, so it has to come last. Screens are painted into offscreen
 * images to sample pixels, and shown() waits for the emulator to display a screen.
 */
package ru.zennovia.planning;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import ru.zennovia.canvas.BaseCanvas;
import ru.zennovia.font.BitmapFont;

/**
 * The MIDlet's life in the order a user meets it: start, splash, menu, exit.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletTest extends MidletTestBase
{
    @Test
    public void job1StartShowsSplashAndResumeRebuildsNothing() throws Exception
    {
        M midlet=M.instance;
        SplashScreen splash=midlet.splash;
        BitmapFont font=midlet.font;
        // Font 0 is loaded at start, with the line height its fontIds entry gives.
        assertEquals(0,font.fontId);
        assertEquals(font.fontIds[0],font.lineHeight);
        assertNotNull(midlet.textRenderer);
        assertSame(splash,shown(splash));
        Image screen=Image.createImage(splash.width,splash.height);
        // The splash paints white at its corner and 0xFFCF00 at its centre.
        splash.paint(screen.getGraphics());
        assertEquals(0xFFFFFF,rgb(screen,0,0));
        assertEquals(0xFFCF00,rgb(screen,splash.width/2,splash.height/2));

        // Pausing and starting again keeps the same splash and font.
        midlet.pauseApp();
        midlet.startApp();
        assertSame(splash,midlet.splash);
        assertSame(font,midlet.font);
    }

    @Test
    public void job2SplashLeavesOnKeyOnceAndAfterThreeSeconds() throws Exception
    {
        SplashScreen first=M.instance.splash;
        // Any key leaves the splash: the menu is built and shown, and the splash field is cleared.
        first.keyPressed(-1);
        MenuScreen menu=M.instance.menu;
        assertNotNull(menu);
        assertNull(M.instance.splash);
        assertSame(menu,shown(menu));
        // a second key before the menu shows builds no second menu
        first.keyPressed(-1);
        assertSame(menu,M.instance.menu);
        // the key cancelled the timer: no second menu comes after 3 s
        Thread.sleep(3500);
        assertSame(menu,M.instance.menu);

        // A new splash with no key pressed moves on by itself after three seconds, building
        // another menu.
        SplashScreen splash=new SplashScreen();
        M.instance.display.setCurrent(splash);
        Thread.sleep(3500);
        assertNotSame(menu,M.instance.menu);
        assertSame(M.instance.menu,shown(M.instance.menu));
    }

    @Test
    public void job3MenuDrawsItemInBitmapFontWithCursor() throws Exception
    {
        MenuScreen menu=M.instance.menu;
        BitmapFont font=M.instance.font;
        Image screen=Image.createImage(menu.width,menu.height);
        menu.paint(screen.getGraphics());
        // "Выход" as the renderer draws it from the sheet, on a blank strip
        Image label=Image.createImage(menu.width,font.lineHeight);
        // The reference label is drawn left-aligned at x 0.
        M.instance.textRenderer.drawText("Выход",label,0,0,0);
        // find where the menu image stands: its border is colorDark
        int left=0;
        int top=0;
        while(rgb(screen,left,menu.height-font.lineHeight*2)!=0xFFCF00) left++;
        while(rgb(screen,left+1,top)!=0xFFCF00) top++;
        // The text should sit 8 pixels right of the border and 3 below it; only black pixels are
        // compared.
        int ink=0;
        for(int y=0;y<font.lineHeight;y++)
        {
            for(int x=0;x<menu.width-left-8;x++)
            {
                boolean textPixel=rgb(label,x,y)==0;
                assertEquals(textPixel,rgb(screen,left+8+x,top+3+y)==0);
                if(textPixel) ink++;
            }
        }
        // More than 20 dark pixels, so an empty label cannot pass.
        assertTrue(ink>20);
        // the cursor sits on row 0, left of the text
        assertEquals(0xFFCF00,rgb(screen,left+2,top+3+font.lineHeight/2));
    }

    @Test
    public void job3ListMenuKeysWrapAndChoose() throws Exception
    {
        MenuScreen screen=M.instance.menu;
        // A separate three-item menu tests the keys without the exit item.
        ListMenu menu=new ListMenu(screen,screen.height,screen.width);
        menu.items=new String[]{"a","b","c"};
        menu.cursorImage=Image.createImage(4,4);
        menu.layout();
        menu.renderItems(Image.createImage(60,60));
        int up=screen.getKeyCode(Canvas.UP);
        int down=screen.getKeyCode(Canvas.DOWN);
        int fire=screen.getKeyCode(Canvas.FIRE);
        // UP and DOWN return -1; from row 0, UP wraps to row 2, as FIRE then shows, and DOWN wraps
        // back to 0.
        assertEquals(-1,menu.handleKey(up));
        assertEquals(2,menu.handleKey(fire));
        assertEquals(-1,menu.handleKey(down));
        assertEquals(0,menu.handleKey(BaseCanvas.softKeyLeft));
        menu.handleKey(down);
        // Key code -7 also chooses, like the left soft key and FIRE.
        assertEquals(1,menu.handleKey(-7));
    }

    @Test
    public void job4ExitItemLeavesTheProgram() throws Exception
    {
        M midlet=M.instance;
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        // Key -5 chooses item 0, so the MIDlet exits, clears M.instance and leaves the emulator.
        midlet.menu.keyPressed(-5);
        assertNull(M.instance);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
