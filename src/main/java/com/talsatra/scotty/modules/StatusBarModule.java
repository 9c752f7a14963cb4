/*
 * Drives a status bar that a ScottyComponentLoader module builds, instead of owning a panel
 * itself. arg[1] names that loader, and text and file-name changes go to it through callLoader as
 * "SetStatusText", "SetFileName" and "SetFileNameSize" events. The loader passes its finished
 * component to registerMLayoutComponent, which installs it as Scotty's status bar and resets text
 * and file name. showStatusBar therefore needs that call to have happened first. Tooltips follow
 * the same stack rule as StatusBar, with defaultStauts shown whenever the stack is empty.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.Scotty;

import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Stack;
import java.util.StringTokenizer;

public class StatusBarModule extends ScottyModule
{
protected Stack             tooltipstack=new Stack();   
protected Container         statuspanel=null;
protected ScottyComponentLoader  loader=null;
protected String            loaderName=null;
/**
 * HTML text, sent unescaped whenever the tooltip stack is empty.
 */
protected String            defaultStauts="<u><center>TNM Software GmbH</center></u>";

protected Font              currentFont=new Font("SansSerif",Font.PLAIN,14);
/**
 * Metrics for a 14-point plain SansSerif font, used only to size the file-name field.
 */
protected FontMetrics       currentFontMetrics=Toolkit.getDefaultToolkit().getFontMetrics(currentFont);

public void initialize(Scotty sc, String[] arg)
{
        super.initialize(sc,arg);
        loaderName=arg[1];
        
        scotty.setScottyRegister("StatusBar",getName());
        boolean b=!new Boolean(false).equals(scotty.getScottyRegister("ViewShowStatusBar"));
}


public void registerMLayoutComponent(MLayoutComponent mlc)
{
        if (mlc!=null)
        {
                // The component must be an MVisibleComponent whose inner AWT component is a
                // Container.
                statuspanel=(Container)((MVisibleComponent)mlc).getInternalComponent();
                scotty.setStatusBar(statuspanel);
                boolean b=!new Boolean(false).equals(scotty.getScottyRegister("ViewShowStatusBar"));
                showStatusBar(b);
                resetToolTip();
                setFileName(null);
        }
}

public void showStatusBar(boolean on)
{
        statuspanel.setVisible(on);
        scotty.setScottyRegister("ViewShowStatusBar",new Boolean(on));
        scotty.validate();
}

public void pushToolTip(String text)
{
        StringBuffer ret=new StringBuffer();
        // Delimiters come back as their own tokens, so each '<', '>' or '&' is escaped separately;
        // "a<b" becomes "a&lt;b".
        StringTokenizer strtok=new StringTokenizer(text,"<>&",true);
        while(strtok.hasMoreTokens())
        {
                String token=strtok.nextToken();
                if (token.charAt(0)=='<') ret.append("&lt;");
                else if (token.charAt(0)=='>') ret.append("&gt;");
                else if (token.charAt(0)=='&') ret.append("&amp;");
                else ret.append(token);
        }
        pushHTMLToolTip(ret.toString());
}


/**
 * The text is passed on as HTML without escaping; pushToolTip is the escaping entry point.
 */
public void pushHTMLToolTip(String text)
{
        tooltipstack.push(text);
        callLoader("SetStatusText",text);
}

public void popToolTip()
{
        if (tooltipstack.empty())
                callLoader("SetStatusText",defaultStauts);
        else
        {
                tooltipstack.pop();
                if (tooltipstack.empty())
                        callLoader("SetStatusText",defaultStauts);
                else
                        callLoader("SetStatusText",tooltipstack.peek().toString());
        }
}

public void resetToolTip()
{
        tooltipstack.removeAllElements();
        callLoader("SetStatusText",defaultStauts);
}

public void setFileName(String filename)
{
        if (filename==null) filename="";
        // Field width is the name's pixel width plus 70: a name measuring 30 pixels gives "* * 100
        // *", and a null or empty name gives 70.
        int width=currentFontMetrics.stringWidth(filename)+70;
        callLoader("SetFileName",filename);
        callLoader("SetFileNameSize","* * "+width+" *");
}



public Object callLoader(String event, Object data)
{
        // The loader module is looked up by name on first use, not in initialize.
        if ((loader==null)&&(loaderName!=null))
        {
                loader=(ScottyComponentLoader)scotty.getModule(loaderName);
                if (loader==null) 
                {
                        Tools.printError(this,"Can't access status bar with module '"+loaderName+"' !");
                        // Clearing loaderName means a missing loader is reported once; later calls
                        // skip the lookup and return null.
                        loaderName=null;
                }
        }
        // Returns the event data left by the loader's component, or null when there is no loader.
        if (loader!=null) return loader.callComponent(event,data);
        return null;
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
