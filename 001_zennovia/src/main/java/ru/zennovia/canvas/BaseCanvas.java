package ru.zennovia.canvas;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class BaseCanvas extends FullCanvas
{
    public int height;
    public int width;
    /**
     * -6 is the left soft key and -7 the right one, and handleKey compares key codes against these
     * values.
     */
    public static int softKeyLeft=-6;
    public static int softKeyRight=-7;
    public boolean ready=false;

    public BaseCanvas()
    {
        height=getHeight();
        width=getWidth();
    }
    public void setup() {}

    protected void paint(Graphics g){}

    /**
     * Keeps width and height in sync after a resize, since subclasses paint from these fields.
     */
    protected void sizeChanged(int w,int h)
    {
        width=w;
        height=h;
    }
}
