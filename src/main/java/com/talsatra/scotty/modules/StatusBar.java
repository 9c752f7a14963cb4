/*
 * Puts a StatusBarPanel into Scotty's window and controls it through a stack of tooltip texts.
 * initialize builds the panel from arg[1] (image path), arg[2] (text) and arg[3] and arg[4]
 * (background and foreground colours). It also uses the panel image as the window icon and adds a
 * View/Statusbar menu item bound to showStatusBar(boolean). Each pushToolTip shows its text, and
 * popToolTip returns to the previous text or, when none is left, to the panel's default text.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.Scotty;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.MenuItem;
import java.util.Stack;

public class StatusBar extends ScottyModule
{

private StatusBarPanel      statuspanel=null;
private Stack               tooltipstack=new Stack();

public void initialize(Scotty sc, String[] arg)
{
        super.initialize(sc,arg);
        try
        {
                String imagename=scotty.getScottyPackagePath(this,arg[1]);
                // Underscores stand for spaces, so "Ready_now" is shown as "Ready now".
                String text=arg[2].replace('_',' ');
                statuspanel=new StatusBarPanel(text,imagename);
                // Color.decode expects an integer string such as "#C0C0C0" or "0xC0C0C0".
                statuspanel.setBackground(Color.decode(arg[3]));
                statuspanel.setForeground(Color.decode(arg[4]));
                scotty.setStatusBar(statuspanel);
                scotty.setIconImage(statuspanel.getStatusBarImage());
                scotty.setScottyRegister("StatusBar",getName());
        }
        catch (Exception e)
        {
                Tools.printError(e,"can't initialize status bar");
                // Returning here skips the menu item and showStatusBar, so initialize never
                // reaches them with a null panel.
                return;
        }
        // Only a stored Boolean false hides the bar; an unset register shows it.
        boolean b=!new Boolean(false).equals(scotty.getScottyRegister("ViewShowStatusBar"));
        MenuItem mit=sc.registerMenuItem("Scotty.Menu.View\n"+
                              " Scotty.Menu.View.Statusbar",
                              true,0,this,
                              getStateCommandHandler("showStatusBar"),-1);
        ((CheckboxMenuItem)mit).setState(b);
        showStatusBar(b);
}

public void showStatusBar(boolean on)
{
        statuspanel.setVisible(on);
        scotty.setScottyRegister("ViewShowStatusBar",new Boolean(on));
        scotty.validate();
}

public void pushToolTip(String text)
{
        tooltipstack.push(text);
        statuspanel.setToolTip(text);
}

/**
 * After pushing "A" and then "B", one pop shows "A" and a second pop shows the default text.
 */
public void popToolTip()
{
        if (tooltipstack.empty())
                statuspanel.resetToolTip();
        else
        {
                tooltipstack.pop();
                if (tooltipstack.empty())
                        statuspanel.resetToolTip();
                else
                        statuspanel.setToolTip(tooltipstack.peek().toString());
        }
}

public void resetToolTip()
{
        tooltipstack.removeAllElements();
        statuspanel.resetToolTip();
}

public void setFileName(String filename)
{
        statuspanel.setFileName(filename);
}


/**
 * Persists the visibility flag written by showStatusBar.
 */
public String[] getKeysToSave()
{
        String[] ret={"ViewShowStatusBar"};
        return ret;
}

}
