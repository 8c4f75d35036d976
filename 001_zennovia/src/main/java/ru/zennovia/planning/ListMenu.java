/*
 * Draws a vertical list of text items over a background texture, with a cursor image beside the
 * selected item, and turns key presses into a selection. renderItems builds the item image from
 * the texture and needs items, cursorImage and M.instance's font and text renderer to be set
 * first. handleKey moves the selection or returns the chosen index, and both methods finish in
 * redraw, which composes menuImage and repaints the owning canvas.
 */
package ru.zennovia.planning;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zennovia.canvas.BaseCanvas;

public class ListMenu
{
    public String [] items;
    public int menuX;
    public int menuY;
    public int menuHeight;
    public Graphics buffer;
    public Image cursorImage;
    public Image menuImage;
    public int canvasHeight;
    public int canvasWidth;
    public int bottomMargin;
    public boolean dirty=false;
    public int scrollOffset=0;
    private Font font=Font.getDefaultFont();
    private int itemHeight=font.getHeight();
    private int selectedIndex=0;
    private Image itemsImage;
    private BaseCanvas canvas;

    public ListMenu(BaseCanvas cvs,int height,int width)
    {
        canvas=cvs;
        canvasHeight=height;
        canvasWidth=width;
    }

    public void layout()
    {
        // menuY is measured up from the bottom; with 4 items and a 14-pixel itemHeight, menuHeight
        // is 58, and menuX is canvasWidth minus 58.
        menuY=canvasHeight-bottomMargin;
        menuHeight=items.length*itemHeight+2;
        menuX=canvasWidth-menuHeight;
    }

    public void renderItems(Image texture)
    {
        dirty=true;
        menuImage=null;
        menuImage=Image.createImage(texture.getWidth(),texture.getHeight());
        buffer=menuImage.getGraphics();
        itemsImage=null;
        itemsImage=Image.createImage(texture.getWidth(),texture.getHeight());
        Graphics gfx=itemsImage.getGraphics();
        gfx.drawImage(texture,0,0,Graphics.TOP|Graphics.LEFT);
        // This reset keeps the cursor in range if the item list has shrunk.
        if(selectedIndex>=items.length) {selectedIndex=0;}
        for(int i=0;i<items.length;i++)
        {
            Image itemImage=null;
            // Each strip is 3 pixels narrower on either side than the texture and one bitmap-font
            // line tall.
            itemImage=Image.createImage(itemsImage.getWidth()-6,M.instance.font.lineHeight);
            Graphics itemGfx=itemImage.getGraphics();
            // copy the background strip behind this item, then draw its text on it
            itemGfx.drawImage(itemsImage,-3,-i*M.instance.font.lineHeight-3,Graphics.TOP|Graphics.LEFT);
            M.instance.textRenderer.drawText(items[i],itemImage,0,0,5);
            gfx.drawImage(itemImage,3,i*M.instance.font.lineHeight+3,Graphics.TOP|Graphics.LEFT);
        }
        redraw();
    }

    public void setSelectedIndex(int index)
    {
        selectedIndex=index;
    }

    private void redraw()
    {
        // After a confirm, itemsImage is null, so only a repaint happens.
        if(itemsImage!=null)
        {
            buffer.drawImage(itemsImage,0,0,Graphics.TOP|Graphics.LEFT);
            buffer.setColor(M.instance.colorDark);
            // This centres the cursor on the selected row; with lineHeight 12 and index 2, y is
            // 24+3+6 = 33.
            buffer.drawImage(cursorImage,0,(selectedIndex)*M.instance.font.lineHeight+3+(M.instance.font.lineHeight>>1),Graphics.VCENTER|Graphics.LEFT);
        }
        canvas.repaint();
    }

    public int handleKey(int button)
    {
        int out=-1;
        // Soft keys are tested first, so they confirm without going through the game-action
        // mapping.
        if(button!=BaseCanvas.softKeyLeft&&button!=BaseCanvas.softKeyRight)
        {
            switch (canvas.getGameAction(button))
            {
                case Canvas.UP:
                {
                    // Both directions wrap; with 3 items at index 0, UP selects 2.
                    selectedIndex=(selectedIndex>0)?selectedIndex-1:items.length-1;
                    break;
                }
                case Canvas.DOWN:
                {
                    selectedIndex=(selectedIndex<items.length-1)?selectedIndex+1:0;
                    break;
                }
                case Canvas.FIRE:
                {
                    itemsImage=null;
                    out=selectedIndex;
                    break;
                }
            }
        }
        else
        {
            // soft keys confirm the current item
            itemsImage=null;
            out=selectedIndex;
        }
        redraw();
        // Returns -1 when the key chose no item.
        return out;
    }
}
