/*
 * Full-screen MIDP canvas that caches its drawable width and height in public fields and keeps
 * them current through sizeChanged.
 */
package ru.zennovia.view;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends Canvas {
    public int height;
    public int width;
    public boolean active = false;
    public static int rightSoftKey = -7;
    public static int leftSoftKey = -6;

    public GameScreen() {
        setFullScreenMode(true);
        // Read after setFullScreenMode so the cached size can cover the full-screen area.
        this.height = getHeight();
        this.width = getWidth();
    }

    public void update() {

    }

    @Override
    protected void paint(Graphics g) {

    }

    @Override
    protected void sizeChanged(int width, int height) {
        // Overwrites the cached size whenever the platform reports a new drawable area.
        this.width = width;
        this.height = height;
    }
}
