/*
 * A colour palette: a Panel of buttons, each showing one colour as its background, laid out in two
 * columns. Clicking a button records it as the active colour and sends a COLORSELECTED event
 * carrying that colour through react. react adds, removes, clears, replaces or lists colours by
 * event name. The buttons in the panel are the only store of colours.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class MColorPalette extends MVisibleComponent implements ActionListener {
  static final long serialVersionUID = 8772228908017048450L;
  /**
   * The button clicked last; REMOVECOLOR removes this one.
   */
  private transient Button activeColor = null;
  private int firstButtonIndex = -1;

  public MColorPalette() {
    mvcomponent = new Panel() {
      static final long serialVersionUID = -4592445543329142362L;

      public Dimension getMinimumSize() {
        return getSize();
      }

      public Dimension getMaximumSize() {
        return getSize();
      }

      public Dimension getPreferredSize() {
        return getSize();
      }
    };
    ( (Panel) mvcomponent).setLayout(new GridLayout(0, 2));
    setName("ColorPalette");
  }

  public void addColor(Object color) {
    // Non-Color data, including null, is ignored.
    if (color != null && color instanceof Color) {
      Button b = new Button();
      b.setBackground( (Color) color);
      ( (Panel) mvcomponent).add(b);
      b.addActionListener(this);
      b.validate();
      ( (Panel) mvcomponent).validate();
    }
  }

  public void removeColor() {
    if (activeColor != null) {
      ( (Panel) mvcomponent).remove(activeColor);
      ( (Panel) mvcomponent).validate();
    }
  }

  public void nextVerticalColor() {}

  public void prevVerticalColor() {}

  public String[] getReceivableMAWTEvents() {
    String[] ret = {"CLEAR", "ADDCOLOR", "REMOVECOLOR", "COLORSELECTED",
      "GETCOLORSASVECTOR", "SETCOLORS"};
    String[] other = super.getReceivableMAWTEvents();
    ret = (String[])Tools.concatenate(other, ret);
    return ret;
  }

  public void react(MAWTEvent ev) {
    if (ev.eventname.equals("ADDCOLOR"))
      addColor(ev.data);
    else if (ev.eventname.equals("REMOVECOLOR"))
      removeColor();
    else if (ev.eventname.equals("GETCOLORSASVECTOR")) {
      Vector vec = new Vector();
      Component[] comps = ( (Panel) mvcomponent).getComponents();
      // Colours come back in panel order, the order they were added.
      for (int i = 0; i < comps.length; i++)
        vec.addElement(comps[i].getBackground());
      react(ev, vec);
      ev.data = vec;
      return;
    } else if (ev.eventname.equals("SETCOLORS") && ev.data instanceof Vector) {
      Vector vec = (Vector) ev.data;
      ( (Panel) mvcomponent).removeAll();
      for (int i = 0; i < vec.size(); i++)
        addColor(vec.elementAt(i));
    } else if (ev.eventname.equals("CLEAR"))
      ( (Panel) mvcomponent).removeAll();
    else {
      // COLORSELECTED and other unknown names go to the superclass and return without the forward
      // below.
      super.react(ev);
      return;
    }
    react(ev, ev.data);
  }

  public void actionPerformed(ActionEvent e) {
    // Only buttons made in addColor register this listener, so the source is always a Button.
    activeColor = (Button) e.getSource();
    react(new MAWTEvent(this, null, "COLORSELECTED", activeColor.getBackground()));
  }
}
