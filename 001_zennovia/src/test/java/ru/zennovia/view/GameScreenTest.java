/*
 * Checks that GameScreen fills the whole screen and that its width and height fields follow
 * sizeChanged.
 */
package ru.zennovia.view;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

import ru.zennovia.planning.MidletTestBase;

public class GameScreenTest extends MidletTestBase
{
    @Test
    public void job12FullScreenWhoseSizeStaysCurrent()
    {
        GameScreen screen=new GameScreen();
        Canvas plain=new Canvas()
        {
            protected void paint(Graphics g) {}
        };
        assertEquals(screen.getWidth(),screen.width);
        assertEquals(screen.getHeight(),screen.height);
        // A plain Canvas is shorter, so GameScreen runs in full screen mode.
        assertTrue(screen.height>plain.getHeight());
        screen.sizeChanged(100,50);
        assertEquals(100,screen.width);
        assertEquals(50,screen.height);
    }
}
