package ru.zennovia.planning;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Starts ru.zennovia.planning.M under MicroEmulator with no window, once for each test class
 * (each runs in a JVM of its own).
 */
public abstract class MidletTestBase
{
    @BeforeClass
    public static void startMidlet()
    {
        Headless.main(new String[]{"--rms","memory","--appclassloader","system","ru.zennovia.planning.M"});
    }

    /**
     * The emulator shows a screen after setCurrent returns: waits up to a second for it.
     */
    static Displayable shown(Displayable expected) throws InterruptedException
    {
        for(int i=0;i<100&&M.instance.display.getCurrent()!=expected;i++)
        {
            Thread.sleep(10);
        }
        return M.instance.display.getCurrent();
    }

    static int rgb(Image image,int x,int y)
    {
        int[] pixel=new int[1];
        image.getRGB(pixel,0,1,x,y,1,1);
        return pixel[0]&0xFFFFFF;
    }
}
