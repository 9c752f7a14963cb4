package com.talsatra.scotty;

import com.talsatra.common.awt.MVisibleComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * a subclass of ScottyMovable to introduce the necessary root features into
 * the object representation without having the burden to list that root stuff
 * everywhere
 */
public class ScottyMovableRoot extends ScottyMovable {

  /**
   * the main constructor
   * @param	c	the component to represent in the tree
   * @param	lEdit	the editor to use
   */
  public ScottyMovableRoot(MVisibleComponent c, Object lEdit) {
    super(c, lEdit);
  }

  /**
   * action listener. is stopped on root by default. 
   */
  public void actionPerformed(ActionEvent ev) {
  }

  /**
   * the callback method used at several points in scotty. On state
   * type 0 the border is drawn recursively.
   */
  public void stateChanged(int type) {
    // Only type 0 is handled; other types are ignored on the root.
    switch (type) {
      case 0:
        drawBorderRecursively();
        break;
    }
  }

  /**
   * modification of beans. implementation stopped on root by default. 
   */
  public void modify(boolean shouldRemove, Component comp) {
  }
}
