/*
 * Holds one entry of the component list: the label shown to the user, the class to create, and
 * whether it is invisible.
 */
package com.talsatra.webface.eclipse;

public class ComponentDefinition
{
  private String name,classname;
  private boolean invisible;

  public ComponentDefinition(String aname,String acls,boolean ainvisible)
  {
    name=aname;
    classname=acls;
    invisible=ainvisible;
  }

  public String getName() { return name; }
  public String getClassName() { return classname; }
}
