/*
 * Builds a Font from a style given as a string and converts the style back to a string. "BOLD",
 * "ITALIC" and "BOLD ITALIC" are matched ignoring case, and anything else gives PLAIN.
 */
package com.talsatra.common.awt;

import java.awt.Font;
import java.io.Serializable;

public class MFont extends Font implements Serializable
{
  static final long serialVersionUID = 2835658321140912645L;

	public MFont(String name, String style, int size)
  {
    super(name, getFontStyleFromString(style), size);
  }

  public static int getFontStyleFromString(String style)
  {
    if (style.equalsIgnoreCase("BOLD")) return Font.BOLD;
    else if (style.equalsIgnoreCase("ITALIC")) return Font.ITALIC;
    else if (style.equalsIgnoreCase("BOLD ITALIC")) return Font.BOLD | Font.ITALIC;
    return Font.PLAIN;
  }

  public String getFontStyleAsString()
  {
    // Bold italic is checked before the switch, because its style value matches neither single
    // case.
    if (isBold() && isItalic()) return "BOLD ITALIC";
    switch(getStyle())
    {
      case Font.BOLD: return "BOLD";
      case Font.ITALIC: return "ITALIC";
      default: return "PLAIN";
    }
  }
}
