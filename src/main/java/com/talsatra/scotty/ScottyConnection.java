package com.talsatra.scotty;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.modules.ScottyModule;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * this class represents an module for connecting local modules at the MAWT
 * bus.
 */
public class ScottyConnection extends MInvisibleComponent {

  /**
   * the scotty system
   */
  static public Scotty scotty;

  /**
   * event names of module functions that can be called directly.
   */
  protected Vector moduleMethods = new Vector();

  /**
   * get the list of all the functions that can be called in
   * the module.
   * @param	module	the module name in the "ScottyModuleName" form
   * @return	the functions, one per line, in the form
   *		"CALLMODULE.<module>.<functionname>"
   */
  public Object getScottyModuleFunctions(Object module) {
    // A null module yields an empty list.
    if (module == null) return "";
    String module_name = module.toString();
    ScottyModule mod = scotty.getModule(module_name);
    Method method[] = mod.getClass().getMethods();
    StringBuffer strbuf = new StringBuffer();
    Hashtable tmp = new Hashtable();
    for (int i = 0; i < method.length; i++) {
      // Only public methods taking no parameter or a single Object parameter qualify. An
      // overloaded name is listed once, for example "CALLMODULE.StatusBar.popToolTip".
      if ((method[i].getParameterTypes().length <= 1) &&
          ((method[i].getParameterTypes().length != 1) ||
           (method[i].getParameterTypes()[0].equals(Object.class)))) {
        String method_name = method[i].getName();
        if (tmp.get(method_name) != null) continue;
        if (strbuf.length() > 0) strbuf.append('\n');
        strbuf.append("CALLMODULE.");
        strbuf.append(module_name);
        strbuf.append('.');
        strbuf.append(method_name);
        tmp.put(method_name,method_name);
      }
    }
    return strbuf.toString();
  }

  /**
   * calls the function named by "CALLMODULE.<module>.<function>", first with
   * the data as single argument, then without arguments.
   */
  public Object callModule(Object module, Object data) {
    String module_name = module.toString();
    int index = module_name.lastIndexOf('.');
    String function = module_name.substring(index+1);
    // The module is the text between the first and last dot, and the function is the text after
    // the last dot. "CALLMODULE.InitModule.getStandardPackagePath" gives module "InitModule".
    module_name = module_name.substring(module_name.indexOf('.')+1,index);
    try {
      return scotty.invokeFunction(module_name, function,
                                   new Class[] {Object.class},
                                   new Object[] {data});
    } catch (Exception exc) {
      // Any failure of the one-argument call, including an exception thrown inside the function,
      // leads to a no-argument attempt. If that fails too, null is returned.
      try {
        return scotty.invokeFunction(module_name, function, new Class[0], new Object[0]);
      } catch (Exception exc2) {
        Tools.printError(exc2,"Can't call module:");
        return null;
      }
    }
  }

  /**
   * the receivable events, including the chosen module functions
   */
  public String[] getReceivableMAWTEvents() {
    String[] ret = new String[] {
      "GETMODULES",
      "GETMODULEFUNCTIONS",
      "ADDMODULEFUNCTION",
      "REMOVEMODULEFUNCTION",
      "GETCHOOSENMODULEFUNCTIONS"
    };
    String[] other = super.getReceivableMAWTEvents();
    ret = (String[])Tools.concatenate(other,ret);
    String[] mod_meth = new String[moduleMethods.size()];
    moduleMethods.copyInto(mod_meth);
    // The chosen functions are appended in sorted order after the fixed and inherited events.
    Tools.sortStrings(mod_meth, 0, mod_meth.length-1);
    ret = (String[])Tools.concatenate(ret,mod_meth);
    return ret;
  }

  /**
   * reacts on some special messages.
   */
  public void react(com.talsatra.common.awt.MAWTEvent ev) {
    if (ev.eventname.equals("GETMODULES")) {
      String ret = Tools.arrayToString(Tools.stringArrayFromEnumeration(scotty.getModuleNames()), "\n");
      react(ev,ret);
      ev.data = ret;
      return;
    } else if (ev.eventname.equals("GETMODULEFUNCTIONS")) {
      Object ret = getScottyModuleFunctions(ev.data);
      react(ev,ret);
      ev.data = ret;
      return;
    } else if (ev.eventname.equals("GETCHOOSENMODULEFUNCTIONS")) {
      String[] module_methods = new String[moduleMethods.size()];
      moduleMethods.copyInto(module_methods);
      Tools.sortStrings(module_methods, 0, module_methods.length-1);
      String ret = Tools.arrayToString(module_methods, "\n");
      react(ev,ret);
      ev.data = ret;
      return;
    } else if (ev.eventname.startsWith("CALLMODULE.")) {
      Object ret = callModule(ev.eventname,ev.data);
      react(ev,ret);
      ev.data = ret;
      return;
    } else if (ev.eventname.equals("ADDMODULEFUNCTION") && (ev.data != null)) {
      String name = ev.data.toString();
      // Duplicates are ignored, so each name is listed once.
      if (!moduleMethods.contains(name)) moduleMethods.addElement(name);
    } else if (ev.eventname.equals("REMOVEMODULEFUNCTION") && (ev.data != null)) {
      moduleMethods.removeElement(ev.data.toString());
    } else {
      super.react(ev);
      return;
    }
    // ADD and REMOVE are forwarded with the function name as data. With null data they fall
    // through to the inherited handling.
    react(ev,ev.data);
  }

}
