package com.talsatra.scotty;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Font;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * this class gives the bridge interface between scotty and other classes outside
 * scotty. It is the goal to keep the other classes strict "outside scotty", that
 * is to minimize the number of classes that have to know what scotty is.
 */
public class ScottyBridge extends MInvisibleComponent {

  /**
   * Kept fixed so serialized instances stay readable across builds.
   */
  static final long serialVersionUID = 875817013678637L;

  /**
   * this variable can be set to give a handle to the bridge programmer. Then,
   * some of the functions might work and deliver the needed amount of information.
   */
  public static Scotty scotty = null;

  /**
   * the palette events in addition to the inherited ones
   */
  public String[] getReceivableMAWTEvents() {
    String[] res = new String[] {
      "GETCOLORPALETTE",
      "SETCOLORPALETTE",
      "GETFONTPALETTE",  // hashtable
      "SETFONTPALETTE"
    };
    String[] other = super.getReceivableMAWTEvents();
    // Inherited events come first, followed by the palette events.
    res = (String[])Tools.concatenate(other,res);
    return res;
  }

  /**
   * reacts on some special messages.
   */
  public void react(com.talsatra.common.awt.MAWTEvent ev) {
    Object data = null;
    if (ev.eventname.equals("GETCOLORPALETTE")) {
      // While no Scotty is set, all palette events are answered with null data.
      if (scotty != null) data = scotty.getScottyRegister("ColorPalette");
    } else if (ev.eventname.equals("GETFONTPALETTE")) {
      if (scotty != null) data = scotty.getScottyRegister("FontPalette");
    } else if (ev.eventname.equals("SETFONTPALETTE")) {
      if (scotty != null) {
        try {
          // The given table is changed in place and becomes the register value. If the data is not
          // a Hashtable, or a conversion throws, the register is left unchanged.
          Hashtable fonts = (Hashtable)ev.data;
          Object key;
          for (Enumeration keys = fonts.keys(); keys.hasMoreElements(); ) {
            Object font = fonts.get(key = keys.nextElement());
            if (!(font instanceof Font)) {
              font = GTools.getFont(font.toString(),null);
              // Entries that cannot be turned into a Font are dropped.
              if (font == null) {
                fonts.remove(key);
                continue;
              }
              fonts.put(key,font);
            }
          }
          scotty.setScottyRegister("FontPalette",fonts);
        } catch (Exception exc) {
        }
      }
    } else if (ev.eventname.equals("SETCOLORPALETTE")) {
      // Null data removes the palette from the register.
      if (scotty != null) scotty.setScottyRegister("ColorPalette",ev.data);
    } else if (ev.eventname.equals("SETEDITOR")) { // answered with null data
    } else {
      super.react(ev);
      return;
    }
    // The result is forwarded and also written back into ev.data so the sender can read it. SET
    // and SETEDITOR events answer with null.
    react(ev,data);
    ev.data = data;
  }

}
