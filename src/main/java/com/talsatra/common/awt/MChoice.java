/*
 * A dropdown list drawn on a Canvas: the canvas paints a raised frame, a small raised marker and
 * the label of currentItem, and a mouse release opens the PopupMenu below it. Picking a menu item
 * reaches actionPerformed, which sends an ITEMSELECTED event through react. That event makes the
 * item current and triggers a repaint. Every list operation (set, append, remove, select, query)
 * is dispatched by event name in react, and the menu items in pm plus currentItem are the state
 * they all share. Query events leave their answer in ev.data for the caller.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * This class is an implematation of a dropdown list in form of a Canvas-component.
 */
public class MChoice extends MVisibleComponent implements ActionListener {
  static final long serialVersionUID = -7655939323200668422L;

  private boolean gateopened = true;
  private PopupMenu pm = new PopupMenu();
  /**
   * The item whose label is painted and returned as the selection; null whenever the list is
   * empty.
   */
  private MenuItem currentItem;
  /**
   * 0 normal, 1 engraved, 2 embossed, passed unchanged to GTools.draw3DText.
   */
  private int textMode = 0;

  public MChoice() {
    // All three size queries return the current size, so a layout manager keeps whatever size the
    // canvas already has.
    mvcomponent = new Canvas() {
      static final long serialVersionUID = -3750688363984734704L;

      public Dimension getMinimumSize() {
        return getSize();
      }

      public Dimension getMaximumSize() {
        return getSize();
      }

      public Dimension getPreferredSize() {
        return getSize();
      }

      public void paint(Graphics gr) {
        super.paint(gr);
        MChoice.this.redrawBackground(gr);
        gr.setColor(getBackground());
        Dimension size = getSize();
        // Small raised marker 10 by 6 pixels, centred vertically: at height 20 it spans y 7 to 13.
        gr.draw3DRect(5, size.height / 2 - 3, 10, 6, true);
        gr.draw3DRect(0, 0, size.width - 1, size.height - 1, true);
        // The label is drawn last so the frame does not cover it.
        MChoice.this.drawLabel(gr);
      }
    };

    mvcomponent.add(pm);
    mvcomponent.addMouseListener(this);
    pm.addActionListener(this);
  }

  public void redrawBackground() {
    mvcomponent.repaint();
  }

  public void setTransparent(boolean a) {
    super.setTransparent(a);
    mvcomponent.repaint();
  }

  public void drawLabel(Graphics gr) {
    // With no selection or a null label, an empty string is drawn, so painting never fails on an
    // empty list.
    String name = "";
    if (currentItem != null)
      name = currentItem.getLabel();
    if (name == null)
      name = "";
    Point p = GTools.computeStringCoordinates(mvcomponent, name);
    gr.setColor(getForeground());
    GTools.draw3DText(mvcomponent, gr, name, p.x, p.y, textMode);
    // When disabled, the text is drawn again 2 pixels to the right and then XORed with the
    // background, giving a greyed look.
    if (!isEnabled()) {
      gr.setColor(mvcomponent.getForeground());
      GTools.draw3DText(mvcomponent, gr, name, p.x + 2, p.y, textMode);
      gr.setXORMode(mvcomponent.getBackground());
      GTools.draw3DText(mvcomponent, gr, name, p.x + 2, p.y, textMode);
      // Restores normal drawing so later painting on this Graphics is not XORed.
      gr.setPaintMode();
    }
  }

  public void setTextMode(String mode) {
    // Unknown mode names leave textMode unchanged.
    if (mode.equalsIgnoreCase("NORMAL"))
      textMode = 0;
    else if (mode.equalsIgnoreCase("EMBOSSED"))
      textMode = 2;
    else if (mode.equalsIgnoreCase("ENGRAVED"))
      textMode = 1;
  }

  public String getTextMode() {
    switch (textMode) {
      case 1:
        return "ENGRAVED";
      case 2:
        return "EMBOSSED";
      default:
        return "NORMAL";
    }
  }

  public void setEnabled(boolean a) {
    super.setEnabled(a);
    mvcomponent.repaint();
  }

  public void mouseReleased(MouseEvent e) {
    try {
      // Only an exact MChoice opens the popup here; subclasses return at once, and a failed class
      // lookup is ignored.
      if (!this.getClass().equals(java.lang.Class.forName("com.talsatra.common.awt.MChoice")))
        return;
    } catch (Exception e1) {
    }
    synchronized (pm) {
      // The popup is attached to the canvas again if it has lost its parent, because show needs it
      // attached to the component it is shown on.
      if (pm.getParent() == null) {
        try {
          mvcomponent.remove(pm);
        } catch (Exception e1) {
        }
        mvcomponent.add(pm);
      }
      // Offsetting by the height places the menu just below the box.
      pm.show(mvcomponent, 0, getSize().height);
    }
  }

  public void actionPerformed(ActionEvent e) {
    // Menu choices go through react, so they are handled exactly like an ITEMSELECTED event sent
    // from outside.
    if (e.getSource() instanceof MenuItem)
      react(new MAWTEvent(this, null, "ITEMSELECTED", e.getSource()));
  }

  /**
   * This method sets the items of the dropdownlist.
   * And the first item is the default item.
   */
  public void setItemsWithDefault(String text) {
    String[] data = Tools.stringToArray(text);
    if (data == null)
      return;
    // Needs the default and at least one item; with one entry nothing changes. For [B, A, B, C]
    // the list becomes A, B, C and B is selected.
    if (data.length > 1) {
      String default_item = data[0];
      data = (String[]) Tools.removeElement(data, 0);
      setItems(Tools.arrayToString(data, "\n"));
      // The default is matched by exact label, then case-insensitively; if it is not in the list,
      // the first item stays selected.
      react(new MAWTEvent(null, null, "SELECTITEM", default_item));
    }
  }

  /**
   * This method sets the items of the dropdownlist.
   */
  public void setItems(String items) {
    try {
      String[] data = Tools.stringToArray(items);
      // The list and selection are reset before the data is checked, so unparsable input leaves an
      // empty choice.
      pm.removeAll();
      currentItem = null;
      if (data == null)
        return;
      for (int i = 0; i < data.length; i++) {
        MenuItem mi = new MenuItem(data[i]);
        pm.add(mi);
        mi.addActionListener(this);
        // The first item becomes the selection.
        if (i == 0)
          currentItem = mi;
      }
    } catch (Exception exc) {
      // On a parse error the items added so far remain, and the repaint below still runs.
      Tools.printError(exc, "Error:Bad data format for choice");
    }
    mvcomponent.repaint();
  }

  public String getSelectedItem() {
    // Needs a selection: with an empty list currentItem is null.
    return currentItem.getLabel();
  }

  /**
   * This method returns the items of the dropdownlist.
   */
  public String getItems() {
    String[] items = new String[pm.getItemCount()];
    for (int i = 0; i < items.length; i++)
      items[i] = pm.getItem(i).getLabel();
    return Tools.arrayToString(items, "\n");
  }

  /**
   * This method informs all objects interested in events, which events are receivable.
   */
  public String[] getReceivableMAWTEvents() {
    String[] ret = {"CLEAR", "SETITEMS", "SETITEMSWITHDEFAULT", "GETITEMS",
      "APPENDITEM(S)", "REMOVEITEM(S)", "GETSELECTEDITEM", "GETSELECTEDITEMNUMBER",
      "SELECTITEM", "ITEMSELECTED"};
    String[] other = super.getReceivableMAWTEvents();
    ret = (String[])Tools.concatenate(other, ret);
    return ret;
  }

  public void clear() {
    pm.removeAll();
    currentItem = null;
    mvcomponent.repaint();
  }

  public void appendItems(String items) {
    String[] item = Tools.stringToArray(items);
    if (item == null)
      return;
    for (int i = 0; i < item.length; i++) {
      MenuItem mi = new MenuItem(item[i]);
      pm.add(mi);
      // Each appended item becomes current, so appending X and Y selects Y.
      currentItem = mi;
      mi.addActionListener(this);
    }
    mvcomponent.repaint();
  }

  public void removeItems(String names) {
    // Nothing is removed while the list has no selection.
    if (currentItem != null)
      try {
        String[] item = Tools.stringToArray(names);
        // For each name the scan restarts at item 0 (j = -1 before j++); only the first matching
        // item is removed, then the next name is taken. Items A, B, A with names A and C leave B,
        // A.
        for (int i = 0, j = 0; i < item.length; j++) {
          if (j >= pm.getItemCount()) {
            i++;
            j = -1;
            continue;
          }
          if (pm.getItem(j).getLabel().equals(item[i])) {
            pm.remove(j);
            i++;
            j = -1;
          }
        }
        // The selection falls back to the first remaining item; if none remain, getItem throws and
        // the catch clears the selection.
        currentItem = pm.getItem(0);
      } catch (Exception exc) {
        currentItem = null;
      }
    mvcomponent.repaint();
  }

  public Integer getSelectedItemNumber() {
    int count = pm.getItemCount();
    for (int i = 0; i < count; i++)
      if (pm.getItem(i) == currentItem)
        return new Integer(i);
    return new Integer( -1);
  }

  public void react(MAWTEvent ev) {
    if (ev.eventname.equals("CLEAR")) {
      clear();
    } else if (ev.eventname.equals("SETITEMS") && ev.data != null) {
      setItems(ev.data.toString());
    } else if (ev.eventname.equals("SETITEMSWITHDEFAULT") && ev.data != null) {
      setItemsWithDefault(ev.data.toString());
    } else if (ev.eventname.equals("GETITEMS")) {
      // Query events pass the answer to the two-argument react, store it in ev.data for the caller
      // and return, skipping the final forward.
      react(ev, getItems());
      ev.data = getItems();
      return;
    } else if (ev.eventname.equals("APPENDITEM(S)") && ev.data != null) {
      appendItems(ev.data.toString());
    } else if (ev.eventname.equals("REMOVEITEM(S)")) {
      // Without data only the current label is removed, and only its first occurrence, which with
      // duplicate labels may not be the selected item.
      if (ev.data != null)
        removeItems(ev.data.toString());
      else if (currentItem != null) // remove selected item(s)
        removeItems(currentItem.getLabel());
    } else if (ev.eventname.equals("GETSELECTEDITEM")) {
      react(ev, getSelectedItem());
      ev.data = getSelectedItem();
      return;
    } else if (ev.eventname.equals("GETSELECTEDITEMNUMBER")) {
      Object res = getSelectedItemNumber();
      react(ev, res);
      ev.data = res;
      return;
    } else if (ev.eventname.equals("SELECTITEM")) {
      try {
        if (ev.data instanceof Integer) {
          // An out-of-range index throws, the exception is swallowed, and the selection stays as
          // it was.
          currentItem = pm.getItem( ( (Integer) ev.data).intValue());
        } else if (ev.data instanceof String) {
          int count = pm.getItemCount();
          int i = 0;
          for (i = 0; i < count; i++)
            if (pm.getItem(i).getLabel().equals( (String) ev.data)) {
              currentItem = pm.getItem(i);
              break;
            }
          // An exact label match wins; only if none is found does a case-insensitive pass run. A
          // label that is still unmatched leaves the selection unchanged.
          if (i >= count) {
            for (i = 0; i < count; i++)
              if (pm.getItem(i).getLabel().equalsIgnoreCase( (String) ev.data)) {
                currentItem = pm.getItem(i);
                break;
              }
          }
        }
      } catch (Exception e) {}
      mvcomponent.repaint();
      if (currentItem != null)
        ev.data = currentItem.getLabel();
    } else if (ev.eventname.startsWith("ITEM")) {
      try {
        if (ev.data instanceof MenuItem) {
          currentItem = (MenuItem) ev.data;
        } else if (ev.data instanceof Integer) {
          currentItem = pm.getItem(Integer.parseInt(ev.data.toString()));
        } else if (ev.data instanceof String) {
          int count = pm.getItemCount();
          int i = 0;
          for (i = 0; i < count; i++)
            if (pm.getItem(i).getLabel().equals( (String) ev.data)) {
              currentItem = pm.getItem(i);
              break;
            }
          if (i >= count) {
            for (i = 0; i < count; i++)
              if (pm.getItem(i).getLabel().equalsIgnoreCase( (String) ev.data)) {
                currentItem = pm.getItem(i);
                break;
              }
          }
        }
        mvcomponent.repaint();
        // With no selection this throws, and ev.data keeps its original value before being
        // forwarded.
        ev.data = currentItem.getLabel();
      } catch (Exception e) {}
    } else {
      // Unknown names go to the superclass and return, so they are not forwarded a second time
      // below.
      super.react(ev);
      return;
    }
    react(ev, ev.data);
  }
}
