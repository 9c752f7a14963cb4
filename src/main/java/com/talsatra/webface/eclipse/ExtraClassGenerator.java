/*
 * Base for per-component hooks that add extra classes to a table; this default adds nothing.
 */
package com.talsatra.webface.eclipse;

import com.talsatra.common.awt.MLayoutComponent;

import java.util.Hashtable;

public class ExtraClassGenerator
{
  public void findClasses(MLayoutComponent mcomp,Hashtable classtable)
      throws Exception
  {}
}
