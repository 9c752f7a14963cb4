package com.talsatra.common.ibt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.common.vbt.MTBeanImportEvent;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * MInvisibleBeanImport is an Invisible-Component (MAWT derivative). It collets all
 * information about the imported bean (class-methods). Within an event-react for
 * the imported bean you can call some methods of this class in order to execute
 * these imported methods (bean methods with some argumets that can be choosen by the
 * originator of the event that that cause this react).
 * @see MTBeanImportEvent
 */

public class MInvisibleBeanImport extends MInvisibleComponent
{
  static final long serialVersionUID = 4934619190133041326L;

  // Bean-State
  /** property - The imported beans class name (fully qualified) */
  protected String className = "";
  protected Object beanWrapper;

  // Defined Events from Properties
  /** property - The defined user events. { key = String | object = MTBeanImportEvent } */
  protected Hashtable definedEvents = new Hashtable();

  // Informations about the current MTBeanImportEvent (editor properties)
  /** the current user event (editor property) */
  protected transient MTBeanImportEvent currentEvent;
  /** the current user function (editor property) */
  protected transient int currentFunction;

  /**
   * This may be set to true if the currently loaded class is an exported bean.
   * In that case the bean and editor events are not offered.
   */
  protected boolean isLookingLikeImportedBean = false;

  /** determines if editor events should be hidden */
  public boolean  shouldHideEditorEvents = true;

  /** sets the isLookingLikeImportedBean */
  public void setLookingLikeImportedBean(boolean isLookingLikeImportedBean)
  {
    this.isLookingLikeImportedBean = isLookingLikeImportedBean;
  }

  /** gets the isLookingLikeImportedBean */
  public boolean isLookingLikeImportedBean()
  {
    return isLookingLikeImportedBean;
  }

  /**
   * Sets the Full bean class name.
   * Tries to create a new instance of that class and use it as the bean.
   */
  public void setBeanClassName(String className)
  {
    if(className == null)
      className = "";
    className = className.trim();
    // A name that is equal after trimming does nothing and creates no new instance.
    if(this.className.equals(className))
      return;
    try
    {
      // The field is set before instantiation; setBean then replaces it with the instance's
      // runtime class name.
      this.className = className;
      if(className.length() > 0)
      {
        // Class.newInstance needs an accessible no-argument constructor.
        setBean(Class.forName(className).newInstance());
      }
      else
        setBean(null);
    }
    catch(Throwable exc)
    {
      Tools.printError(exc,"Can't make an instance of class '"+className+"' !");
      // On any failure the bean is dropped and the events are reinitialized without it.
      this.beanWrapper = null;
      this.className = "";
      reinitilize();
    }
  }

  /**
   * Gets the full classname,
   * @return full classname with package names
   */
  public String getBeanClassName()
  {
    return className;
  }

  /**
   * Sets the Bean that is used to call the defined events.
   */
  public void setBean(Object bean)
  {
    // This is an identity check, so passing the same object skips reinitialization.
    if(bean == beanWrapper)
      return;
    beanWrapper = bean;
    if(beanWrapper != null)
      className = beanWrapper.getClass().getName();
    else
      className = "";
    // Initialize bean in events in order to call the imported methods.
    reinitilize();
  }

  /**
   * Gets the current bean available.
   * @return the current bean
   */
  public Object getBean()
  {
    return beanWrapper;
  }

  /**
   * Gets the definedEvents property holding all keys (eventnames, String objects)
   * as keys and the defined MTBeanImportEvent object as values.
   * @return the defined events
   * @see MTBeanImportEvent
   */
  public Hashtable getDefinedEvents()
  {
    return definedEvents;
  }

  /** sets the definedEvents property */
  public void setDefinedEvents(Hashtable definedEvents)
  {
    // Clone all objects in the hashtable so that this component holds its own events.
    this.definedEvents = new Hashtable();
    if(definedEvents != null)
    {
      Enumeration keys = definedEvents.keys();
      while(keys.hasMoreElements())
      {
        Object key = keys.nextElement();
        MTBeanImportEvent event = (MTBeanImportEvent)definedEvents.get(key);
        // Each event is cloned, so this component does not share event objects with the given
        // table.
        MTBeanImportEvent loacal_event = (MTBeanImportEvent)Tools.cloneObject(event);
        this.definedEvents.put(key,loacal_event);
      }
    }
    // Rebinds the cloned events to this component.
    reinitilize();
  }

  /** returns a string with all public methods of the bean and their parameter types */
  public String getAllFunctions()
  {
    if(isLookingLikeImportedBean)
      return "";
    try
    {
      // With no bean this throws. The exception is caught below and an empty string is returned.
      Method[]      methods = beanWrapper.getClass().getMethods();
      StringBuffer  strbuf  = new StringBuffer();
      for(int i=0;i<methods.length;i++)
      {
        // Per method, the output is the name, an empty line, the comma-separated parameter types,
        // then the space-separated parameter types. For example, "setX\n\nint\nint\n".
        strbuf.append(methods[i].getName());
        strbuf.append('\n');
        strbuf.append('\n');
        Class[] params = methods[i].getParameterTypes();
        for(int j=0;j<params.length;j++)
        {
          if(j > 0)
              strbuf.append(", ");
          strbuf.append(params[j].getName());
        }
        strbuf.append('\n');
        for(int j=0;j<params.length;j++)
        {
          if(j > 0)
              strbuf.append(' ');
          strbuf.append(params[j].getName());
        }
        strbuf.append('\n');
      }
      return strbuf.toString();
    }
    catch(Exception e)
    {
      return "";
    }
  }

  // LOCAL MANIPULATOR METHODS

  /**
   * Adds an event to the definedEvents property.
   * @param eventName the name of the event to be added
   */
  public void addEvent(String eventName)
  {
    // Blank names are ignored. An existing name is replaced by a fresh event.
    if((eventName != null) && (eventName.trim().length() > 0))
      definedEvents.put(eventName,new MTBeanImportEvent(this,eventName));
  }

  /**
   * Removes the event from the definedEvents property.
   * @param eventName the name of the event to be removed
   */
  public void removeEvent(String eventName)
  {
    if(eventName != null)
        definedEvents.remove(eventName);
  }

  /**
   * Set an event from the definedEvents property to be the current one thats get the manipulations.
   * @param eventName the name of the event to e set as current
   */
  public void setCurrentEvent(String eventName)
  {
    // Null keeps the previous current event; an unknown name sets it to null.
    if(eventName != null)
      currentEvent = (MTBeanImportEvent)definedEvents.get(eventName);
    if(currentEvent != null)
      currentEvent.beanImport = this;
  }

  /**
   * Collets all imported functions (as defined by MTBeanImportEvent) and return them
   * within a string.
   * @return the functions as string
   */
  public String getCurrentFunctionList()
  {
    if(currentEvent != null)
    {
      StringBuffer strbuf = new StringBuffer();
      for(int i=0;i<currentEvent.functions.length;i++)
        currentEvent.presentFunction(i,strbuf);
      return strbuf.toString();
    }
    return "";
  }

  /** Sets the current function that will be edited. */
  public void setCurrentFunction(String index)
  {
    try
    {
      // Stored one-based, so "2" gives 3. A value of 0 means no function is selected, which is
      // also the result when parsing fails.
      currentFunction = Integer.parseInt(index.toString())+1;
    }
    catch(Exception exc)
    {
      exc.printStackTrace();
      currentFunction = 0;
    }
  }

  /** Gets the current parameter - only about the definition of the type and mapped user variable */
  public String getCurrentParameter()
  {
    if((currentFunction > 0) && (currentEvent != null))
      return currentEvent.getParameter(currentFunction - 1);
    return "";
  }

  /**
   * Adds an function to be used within the currentEvent.
   * @param function the function definition
   */
  public void addFunction(String function)
  {
    if(currentEvent != null)
    {
      int old_current_function = currentFunction;
      // Points one past the last function for the replace call. The previous selection is restored
      // afterwards.
      currentFunction = currentEvent.functions.length + 1;
      replaceCurrentFunction(function);
      currentFunction = old_current_function;
    }
  }

  /** removes the current function */
  public void removeCurrentFunction()
  {
    if((currentEvent == null) || (currentFunction <= 0))
      return;
    currentEvent.removeFunction(currentFunction-1);
    // If the removed function was the one whose value is returned, the return goes back to
    // RETURN_IMPORT.
    if(currentEvent.returnType == currentFunction-1)
      currentEvent.returnType = MTBeanImportEvent.RETURN_IMPORT;
  }

  /** sets the current function of the currentEvent */
  public void replaceCurrentFunction(String function)
  {
    if((function == null) || (currentEvent == null) || (currentFunction <= 0))
      return;
    try
    {
      // keep a trailing empty line when splitting into lines
      String func_str = function;
      // An empty string throws here and is handled by the catch below.
      if(func_str.charAt(func_str.length()-1) == '\n')
        func_str += '\n';
      String[]  func = Tools.stringToArray(func_str);
      String    func_name = func[0];
      // Line two is the return flag. Only "true", in any case, makes it true.
      Boolean   func_return = new Boolean(func[1]);
      // After the name and flag lines, each parameter takes six lines, so 14 lines give 2
      // parameters. Leftover lines are ignored.
      int       len = (func.length-2)/6;
      Object[]  param_classes = new Object[len];
      Object[]  param_values = new Object[len];
      String[]  param_names = new String[len];
      // each parameter is described by six lines
      for(int i=2,index=0;i<func.length-5;i+=6,index++)
      {
        param_classes[index] = func[i];
        // The fourth line of a block picks the kind: 0 means set event argument, 1 means receive
        // event argument named by the fifth line, and anything else uses the fifth line as a
        // constant value.
        int param_type = Integer.parseInt(func[i+3]);
        if(param_type == 0)
            param_values[index] = MTBeanImportEvent.SETEVENTARGUMENT;
        else if(param_type == 1)
        {
          param_values[index] = MTBeanImportEvent.RECEIVEEVENTARGUMENT;
          param_names[index] = func[i+4];
        }
        else
        {
          param_values[index] = func[i+4];
        }
      }
      currentEvent.replaceFunction(func_name,param_classes,param_values,param_names,currentFunction-1);
      // A true flag makes this function the return source. A false flag clears the return only if
      // it pointed at this function.
      if(new Boolean(func[1]).booleanValue())
         currentEvent.returnType = currentFunction-1;
      else if(currentEvent.returnType == currentFunction-1)
         currentEvent.returnType = MTBeanImportEvent.RETURN_IMPORT;
    }
    catch(Throwable exc)
    {
      Tools.printError(exc,"Can't create function from ["+
          Tools.arrayToString(Tools.stringToArray(function.toString()),",")+"] !");
      exc.printStackTrace();
    }
  }

  // OTHER METHODS

  /** reinitializes the bean events */
  public void reinitilize()
  {
    Enumeration keys = definedEvents.keys();
    while(keys.hasMoreElements())
    {
      MTBeanImportEvent event = (MTBeanImportEvent)definedEvents.get(keys.nextElement());
      // Each event is bound to this component before initialize is called.
      event.beanImport = this;
      event.initialize();
    }
  }

  // OVERRIDDEN METHODS

  /**
   * Retrieves an array of events that can be sent to this component.
   */
  public String[] getReceivableMAWTEvents()
  {
    String[] other = super.getReceivableMAWTEvents();
    // For an exported bean, only RESET and the defined user events are offered.
    StringBuffer ret = isLookingLikeImportedBean ? new StringBuffer("RESET") :
        new StringBuffer("SETBEAN\nGETBEAN\nGETCLONEDBEAN\nSETBEANCLASS\nGETBEANCLASS\nRESET");
    if(!isLookingLikeImportedBean && !shouldHideEditorEvents)
    {
      ret.append("\nF_AddEvent\nF_RemoveEvent\nF_SetCurrentEvent");
      ret.append("\nF_AddFunction\nF_RemoveCurrentFunction");
      ret.append("\nF_ReplaceCurrentFunction\nF_SetCurrentFunction");
      ret.append("\nGetCurrentFunctionList\nGetCurrentParameter");
      ret.append("\nGetAllFunctions\nGetDefinedEvents\nSetDefinedEvents");
    }
    Enumeration keys = definedEvents.keys();
    while(keys.hasMoreElements())
    {
      ret.append('\n');
      MTBeanImportEvent event = (MTBeanImportEvent)definedEvents.get(keys.nextElement());
      ret.append(event.getReceivableMAWTEvents());
    }
    return (String[])Tools.concatenate(other,Tools.stringToArray(ret));
  }

  /**
   * Reacts to the defined user events, the bean events and the editor events.
   * Unknown events are passed to the super class.
   */
  public void react(MAWTEvent ev)
  {
    // Defined event names are checked first, so a user event named like a built-in one, such as
    // "RESET", takes precedence.
    MTBeanImportEvent event = (MTBeanImportEvent)definedEvents.get(ev.eventname);
    if(event != null)
    {
      // User Event
      event.beanImport = this;
      Object data = event.react(ev.data);
      // Sends the result on, then stores it in the event so the sender can read it.
      react(ev,data);
      ev.data = data;
      return;
    }
    if(ev.eventname.equals("SETBEAN"))
      this.setBean(ev.data);
    else if(ev.eventname.equals("GETBEAN"))
    {
      Object data = getBean();
      react(ev,data);
      ev.data = data;
      return;
    }
    else if(ev.eventname.equals("GETCLONEDBEAN"))
    {
      Object data = getBean();
      if(data instanceof MLayoutComponent)
      {
        // detach from the parent while cloning
        MLayoutComponent comp = (MLayoutComponent)data;
        // The parent is detached while cloning and restored afterwards. The lock keeps other
        // synchronized users of the component from seeing the detached state.
        synchronized(comp)
        {
          MLayoutComponent parent = comp.getParent();
          comp.setParent(null);
          data = Tools.cloneObject(data);
          comp.setParent(parent);
        }
      }
      else
        data = Tools.cloneObject(data);
      react(ev,data);
      ev.data = data;
      return;
    }
    else if(ev.eventname.equals("SETBEANCLASS"))
    {
      if(ev.data == null)
        this.setBeanClassName(null);
      else
        this.setBeanClassName(ev.data.toString());
    }
    else if(ev.eventname.equals("GETBEANCLASS"))
    {
      Object data = getBeanClassName();
      react(ev,data);
      ev.data = data;
      return;
    }
    else if(ev.eventname.equals("RESET"))
    {
      reinitilize();
    }
    else if(ev.eventname.startsWith("F_"))
    {
      if(ev.eventname.equals("F_AddEvent"))
        addEvent(ev.data.toString());
      else if(ev.eventname.equals("F_RemoveEvent"))
        removeEvent(ev.data.toString());
      else if(ev.eventname.equals("F_SetCurrentEvent"))
        setCurrentEvent(ev.data.toString());
      else if(ev.eventname.equals("F_AddFunction"))
        addFunction(ev.data.toString());
      else if(ev.eventname.equals("F_RemoveCurrentFunction"))
        removeCurrentFunction();
      else if(ev.eventname.equals("F_ReplaceCurrentFunction"))
        replaceCurrentFunction(ev.data.toString());
      else if(ev.eventname.equals("F_SetCurrentFunction"))
        setCurrentFunction(ev.data.toString());
    }
    else if(ev.eventname.equals("GetAllFunctions"))
    {
      Object data = getAllFunctions();
      react(ev,data);
      ev.data = data;
      return;
    }
    else if(ev.eventname.equals("GetDefinedEvents"))
    {
      Object data = getDefinedEvents();
      react(ev,data);
      ev.data = data;
      return;
    }
    else if(ev.eventname.equals("SetDefinedEvents"))
    {
      // Data that is not a Hashtable clears all defined events.
      if(ev.data instanceof Hashtable)
        setDefinedEvents((Hashtable)ev.data);
      else
        setDefinedEvents(null);
    }
    else if(ev.eventname.equals("GetCurrentFunctionList"))
    {
      Object data = getCurrentFunctionList();
      react(ev,data);
      ev.data = data;
      return;
    }
    else if(ev.eventname.equals("GetCurrentParameter"))
    {
      Object data = getCurrentParameter();
      react(ev,data);
      ev.data = data;
      return;
    }
    else
    {
      super.react(ev);
      return;
    }
    // The handlers that fall through to here send the event on with its current data.
    react(ev,ev.data);
  }
}
