package com.talsatra.common.awt;

import java.awt.FlowLayout;
import java.io.Serializable;

/**
 *  Same as java.awt.FlowLayout, with the alignment
 *  also settable and readable as a String.
 *
 *@see        java.awt.FlowLayout
 */

public class MFlowLayout extends FlowLayout implements Serializable
{
  static final long serialVersionUID = 5752576316194568906L;

  /**
   *  Initializes without any parameters - default flow layout.
   */
  public MFlowLayout()
  {
    super(); 
  }

  /**
   *  initialize the FlowLayout with parameters.
   *
   *@param  align  Justification of the layout manager.
   *@param  hgap   Horizontal gap.
   *@param  vgap   Vertical gap.
   */
  public MFlowLayout(String align, int hgap, int vgap)
  {
    // super() leaves the alignment at CENTER. That value stays if align matches none of the known
    // names.
    super();
    setHgap(hgap);
    setVgap(vgap);
    setAlignmentAsString(align);
  }

  /**
   *  Sets alignment as string.
   *
   *@param  alignment  Alignment as one of LEFT, RIGHT, CENTER.
   */
  public void setAlignmentAsString(String alignment)
  {
    // Case is ignored. A null alignment throws.
    if (alignment.equalsIgnoreCase("LEFT")) setAlignment(FlowLayout.LEFT);
    else if (alignment.equalsIgnoreCase("RIGHT")) setAlignment(FlowLayout.RIGHT);
    else if (alignment.equalsIgnoreCase("CENTER")) setAlignment(FlowLayout.CENTER);
  }

  /**
   *  Get current flow alignment as String.
   *
   *@return    Alignment as LEFT, RIGHT, or CENTER.
   */
  public String getAlignmentAsString()
  {
    switch(getAlignment())
    {
      case FlowLayout.LEFT: return "LEFT";
      case FlowLayout.CENTER: return "CENTER";
      case FlowLayout.RIGHT: return "RIGHT";
      // Any other alignment value, such as LEADING or TRAILING, is reported as CENTER.
      default: return "CENTER";
    }
  }

}
