/*
 * Shows a logo centred on a white screen and switches to the MenuScreen after three seconds or at
 * the first key press, whichever comes first.
 */
package ru.zennovia.planning;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zennovia.canvas.BaseCanvas;

public class SplashScreen extends BaseCanvas
{
    private Timer timer;
    private SplashTask timerTask;
    private Image logo;

    public SplashScreen()
    {
        // ready is false by default in BaseCanvas, so setup runs from the constructor.
        if (!ready) setup();
    }

    public void setup()
    {
        try
        {
            logo=Image.createImage("/logo.png");
        }
        catch(Exception e)
        {
            logo=null;
        }
        timer=new Timer();
        timerTask=new SplashTask(this);
        // After 3 s the task calls showMenu. A key press may call it sooner; showMenu cancels the
        // timer and returns at once when it is gone, so the menu is created only once.
        timer.scheduleAtFixedRate(timerTask,3000,3000);
    }

    protected void paint(Graphics g)
    {
        super.paint(g);
        g.setColor(255,255,255);
        g.fillRect(0,0,width,height);
        if (logo!=null) g.drawImage(logo,width/2,height/2,Graphics.HCENTER|Graphics.VCENTER);
    }

    /**
     * Synchronized because the timer thread and the key-event thread can both call this; together
     * with the null check, only the first call builds the menu.
     */
    public synchronized void showMenu()
    {
        if (timer==null) return;
        timer.cancel();
        timer=null;
        logo=null;
        // The logo is dropped and garbage collection is requested before the menu is allocated.
        System.gc();
        M.instance.menu=new MenuScreen();
        M.instance.display.setCurrent(M.instance.menu);
        M.instance.splash=null;
    }

    protected void keyPressed(int button)
    {
        showMenu();
    }

    /**
     * Timer task that forwards each firing to showMenu; after the first firing, showMenu has
     * already cancelled the timer.
     */
    static class SplashTask extends TimerTask
    {
        private final SplashScreen screen;

        SplashTask(SplashScreen splash)
        {
            screen=splash;
        }

        public void run()
        {
            screen.showMenu();
        }
    }
}
