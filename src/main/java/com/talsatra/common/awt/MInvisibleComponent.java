/*
 * Base for components with no visual part, whose name defaults to the simple class name.
 */
package com.talsatra.common.awt;

public class MInvisibleComponent extends MLayoutComponent
{
static final long serialVersionUID = -3736792461808025705L;
private String componentname = "";
 
public MInvisibleComponent() 
  {
   componentname = getClass().getName();
   //convert class-name to component-name
   componentname = componentname.substring(componentname.lastIndexOf(".") + 1);
  }
  
public void setName(String name) {componentname = name;}
public String getName() {return componentname;}

}
