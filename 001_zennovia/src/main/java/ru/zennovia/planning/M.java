/*
 * MIDlet entry point that, on its first start, creates the shared bitmap font in the dark-on-light
 * colours, loads font 0, creates the text renderer and shows the splash screen.
 */
package ru.zennovia.planning;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import ru.zennovia.font.BitmapFont;

public class M extends MIDlet
{
    /**
     * Static handle through which ListMenu and SplashScreen reach the font, colours and display.
     */
    static M instance=null;
    public Display display;
    public SplashScreen splash;
    public MenuScreen menu;
    public BitmapFont font;
    public int colorLight=0xFFF2D7;
    public int colorDark=0xFFCF00;
    public BitmapTextRenderer textRenderer;
    public int state=0;

    protected void destroyApp(boolean unconditional) {}

    protected void pauseApp() {}

    protected void startApp() throws MIDletStateChangeException
    {
        // startApp can run again after a pause; this guard keeps setup to one time.
        if(instance==null)
        {
            instance=this;
            display=Display.getDisplay(this);
            font=new BitmapFont();
            font.setColors(colorDark,colorLight);
            font.loadFont(0);
            textRenderer=new BitmapTextRenderer();
            splash=new SplashScreen();
            display.setCurrent(splash);
        }
    }

    public void exitApp()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        // Clearing the handle lets a later startApp set everything up again.
        instance=null;
    }
}
