package ru.zennovia.planning;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ru.zennovia.canvas.BaseCanvas;

public class MenuScreen extends BaseCanvas
{
    private ListMenu menu;

    public MenuScreen()
    {
        if (!ready) setup();
    }

    public void setup()
    {
        int lineHeight=M.instance.font.lineHeight;
        menu=new ListMenu(this,height,width);
        menu.items=new String[]{"Выход"};
        // The texture holds each row with the 3-pixel inset that renderItems leaves around them.
        Image texture=Image.createImage(width/2,menu.items.length*lineHeight+6);
        Graphics g=texture.getGraphics();
        g.setColor(M.instance.colorDark);
        g.fillRect(0,0,texture.getWidth(),texture.getHeight());
        g.setColor(M.instance.colorLight);
        g.fillRect(1,1,texture.getWidth()-2,texture.getHeight()-2);
        menu.cursorImage=Image.createImage(4,lineHeight-2);
        g=menu.cursorImage.getGraphics();
        g.setColor(M.instance.colorDark);
        g.fillRect(0,0,4,lineHeight-2);
        menu.bottomMargin=texture.getHeight()+lineHeight;
        menu.layout();
        menu.renderItems(texture);
        ready=true;
    }

    protected void paint(Graphics g)
    {
        super.paint(g);
        g.setColor(M.instance.colorLight);
        g.fillRect(0,0,width,height);
        // Right-aligned, as wide as the texture, so that each label shows whole.
        g.drawImage(menu.menuImage,width-menu.menuImage.getWidth(),menu.menuY,Graphics.TOP|Graphics.LEFT);
    }

    protected void keyPressed(int button)
    {
        // The menu's one item, 0, leaves the program.
        if (menu.handleKey(button)==0) M.instance.exitApp();
    }
}
