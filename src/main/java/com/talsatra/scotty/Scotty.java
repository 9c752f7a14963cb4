package com.talsatra.scotty;

import com.talsatra.common.awt.MImage;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.modules.ScottyModule;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * this class hosts a number of ScottyModules and gives functions for
 * global services such as the register, the dictionary and the invocation
 * of module functions.
 */
public class Scotty {

  /**
   * the version of the whole scotty system
   */
  public static String SCOTTYVERSION = "3.0";

  /**
   * the empty class array, for looking up java methods without arguments
   */
  protected static final Class[] NOTYPES = new Class[0];

  /**
   * the empty object array, for invocating java methods without arguments
   */
  protected static final Object[] NOARGS = new Object[0];

  /**
   * the register of modules. The modules have the string identifiers
   * as entry.
   */
  private Hashtable scottyModules = new Hashtable();

  /**
   * the menu commands currently registered, keyed by the menu item
   */
  private Hashtable menuItems = new Hashtable();

  /**
   * the workarea object
   */
  private ScottyWorkArea workarea = new ScottyWorkArea(this);

  /**
   * the scotty register. A simple hashtable to maintain global values.
   */
  public Hashtable register = new Hashtable();

  /**
   * the one and only global scotty dictionary. It is merged from the
   * dictionaries of the packages read.
   */
  public Configuration dictionary = new Configuration();

  /**
   * the scotty root directory. 
   */
  public String scottyRootDirectory = "";

  /**
   * the scotty command line, given from calling the java application.
   * may be null.
   */
  public String[] scottyCommandLine = null;

  /**
   * the language in which the user interface is to be displayed
   */
  protected String language = "en";

  public void test() {
    System.err.println(this.scottyModules);
  }

  static {
    try {
      // The build number is appended to the static version string once, when the class loads. If
      // it cannot be read, only a trace is printed and the version stays as it was.
      SCOTTYVERSION += " (" + PluginFileReader.readSingleLine("/buildnr") + ")";
    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }

  /**
   * the basic constructor. Be warned, that a number of basic scotty functions
   * are missing until someone set up a ScottyInitModule or something like that
   * to fill out the missing gaps.
   */
  public Scotty() {
    // These are static, so constructing a Scotty resets the refresh rate and replaces the shared
    // image table for every user of those classes.
    MVisibleComponent.refreshRate = 0;
    MImage.globalImages = new Hashtable();
    System.out.println("Scotty " + SCOTTYVERSION + ". (C) 1998-2007 Sample Vendor Ltd "
                       + "(www.vendor.example). \n"
                       + "All rights reserved.");
    System.out.println("-- use java " + System.getProperty("java.version") + ",");
    System.out.println("--     by " + System.getProperty("java.vendor"));
    // Field initializers have already run at this point, so modules loaded from the init files
    // find the register, the workarea and the dictionary in place.
    readAllPackages();
  }

  /**
   * reads all scotty packages listed in /packages/packagelist.txt
   */
  protected void readAllPackages() {
    String packages[] = null;
    try {
      packages = PluginFileReader.readList("/packages/packagelist.txt");
    } catch (Exception exc) {
      exc.printStackTrace();
      return;
    }
    // Packages are processed in sorted name order. A language set by one package's init file
    // therefore applies only to packages sorted after it.
    Tools.sortStrings(packages, 0, packages.length-1);
    for (int i=0; i < packages.length; i++) {
      System.out.println("[Processing package " + packages[i] + "]");
      // read dictionaries
      String dname = "/packages/" + packages[i] + "/dictionary." + getLanguage() + ".prop";
      if (PluginFileReader.checkForResource(dname)) {
        Configuration cfg = null;
        try {
          cfg = Configuration.readConfigurationFromProperties(PluginFileReader.openInputStream(dname));
        } catch (Exception exc) {
        }
        // The dictionary is null after an init file has switched the language; the first
        // dictionary read after that becomes the new one.
        if (cfg != null) {
          if (this.dictionary != null) this.dictionary.mergeConfiguration(cfg);
          else this.dictionary = cfg;
        }
      }
      // read the init files
      readInitFile("/packages/" + packages[i] + "/scottyinit.init");
    }
  }

  /**
   * get the current language in which the user interface is to be displayed
   */
  public String getLanguage() {
    return language;
  }

  /**
   * sets whether a menubar is to be visible or not. Scotty may choose to
   * ignore the request.
   * @param	visible	the flag
   */
  public void setMenuBarVisible(boolean visible) {
  }

  /**
   * returns if the actual instance is showing the menu bar or not.
   */
  public boolean isMenuBarVisible() {
    return false;
  }

  /**
   * returns the actual scotty menu bar, if available. may return null,
   * if there is no menu bar at the moment (not shown).
   */
  public MenuBar getScottyMenuBar() {
    return null;
  }

  /**
   * registers a module in the list of modules, replacing a module with the
   * same name. If an InitModule is present, it is told about the new module.
   * @param	mod	the module to register
   */
  public void registerModule(ScottyModule mod) {
    this.scottyModules.put(mod.getName(), mod);
    System.out.println("[Loaded module " + mod.getName() + "]");
    // The module is stored before this check, so a module named InitModule is told about itself.
    // Failures here are only printed.
    if (getModule("InitModule") != null) {
      try {
        invokeFunction("InitModule", "registerModule", null, new Object[] {mod.getName()});
      } catch (Exception exc) {
        exc.printStackTrace();
      }
    }
  }

  /**
   * returns the module with a certain name.
   * @param	name	the name of the wanted module.
   * @return		the module or null, if no such module exists
   */
  public ScottyModule getModule(String name) {
    // Hashtable rejects null keys, hence the guard.
    if (name == null) return null;
    return (ScottyModule)this.scottyModules.get(name);
  }

  /**
   * returns all names of the modules currently instantiated as an
   * enumeration of strings.
   */
  public Enumeration getModuleNames() {
    // Hashtable key order is unspecified.
    return this.scottyModules.keys();
  }

  /**
   * the font of the work area, or the AWT default font while the work area has none.
   */
  public Font getFont() {
    Font font = workarea.getFont();
    return (font != null) ? font : new Font("Dialog", Font.PLAIN, 12);
  }
  public Image getIconImage() {
    return null;
  }
  public Point getLocation() {
    return workarea.getLocation();
  }
  public Dimension getSize() {
    return null;
  }
  public void setEnabled(boolean enable) {
  }
  public void setIconImage(Image img) {
  }
  public void validate() {
  }
  public void deregisterMenuItem(MenuItem it) {
  }

  /**
   * the work area that holds the gui parts; a host shows it.
   */
  public ScottyWorkArea getWorkArea() {
    return workarea;
  }

  /**
   * registers a scotty command as a menu item. There is no menu bar here: the
   * item is made with the translated last level of the path and kept with its
   * command, so that modules can enable it, but it is shown nowhere.
   * @param	item	the name of the command
   * @param	enabled	do you want it enabled?
   * @param	shortcut	the shortcut
   * @param	module		the scotty module to be called
   * @param	method		the method to be called on the functioncall
   * @param	position	the place of the item
   * @return	the menu item
   */
  public MenuItem registerMenuItem(String item, boolean enabled, int shortcut,
                                   ScottyModule module, Method method, int position) {
    String label = item.substring(item.lastIndexOf('\n') + 1);
    MenuItem mi = new MenuItem(getTranslation(label, label));
    mi.setEnabled(enabled);
    menuItems.put(mi, new Object[] {module, method, new Integer(position)});
    return mi;
  }

  /**
   * inserts a MenuItem in a specified menu. For the positions -1 and -2 the
   * item is placed behind the last item not registered at position -2; if
   * there is none, it is placed at the beginning.
   * @param	menu	the menu to use
   * @param	item	the item to be inserted
   * @param	position	the position
   */
  private void insertMenuItem(Menu menu, MenuItem item, int position) {
    // Any position other than -1 and -2 leaves the menu unchanged.
    switch (position) {
      case -2:
      case -1:
        if (menu.getItemCount() != 0) {
          // The scan runs from the end so that items registered at -2 stay below the new item.
          for (int i = menu.getItemCount()-1; i >= 0; i--) {
            Object el = menuItems.get(menu.getItem(i));
            try {
              // Entries in menuItems are Object arrays: module, Method and the registered position
              // as an Integer.
              if (((Integer)((Object[])el)[2]).intValue() == -2) continue;
              menu.insert(item,i+1);
              return;
            } catch (Exception e) {
              menu.add(item);
            }
          }
        } else menu.add(item);
        menu.insert(item,0);
        break;
      default:
        break;
    }
  }

  /**
   * reads an init file. Every line not starting with "#" names a class
   * followed by its arguments. The class com.talsatra.scotty.Scotty sets
   * the language, every other class is loaded and initialized as a module.
   * @param	initfile	the init file specified
   */
  public void readInitFile(String initfile) {
    System.err.println("readInitfile: " + initfile);
    BufferedReader br = null;
    try {
      br = PluginFileReader.openReader(initfile);
      String line = "";
      while ((line = br.readLine()) != null) {
        // Blank lines yield no tokens, and lines starting with "#" are skipped.
        line = line.trim();
        System.err.println("rIF: " + line);
        // A line that fails is reported, and reading continues with the next line.
        try {
          if (!line.startsWith("#")) {
            String args[] = Tools.splitString(line);
            if ((args != null) && (args.length > 0)) {
              String params[] = new String[0];
              if (args.length > 1) {
                params = new String[args.length-1];
                for (int i = 1; i < args.length; i++) params[i-1] = args[i];
              }
              // This class name is a directive that sets the language, not a module.
              if (args[0].equals("com.talsatra.scotty.Scotty")) initialize(params);
              else {
                try {
                  // The class needs a public no-argument constructor and must implement
                  // ScottyModule.
                  ScottyModule sm = (ScottyModule)Class.forName(args[0]).newInstance();
                  // This keeps everything up to and including the last slash:
                  // "/packages/base/scottyinit.init" gives "/packages/base/".
                  sm.setPackagePath(initfile.substring(0,initfile.lastIndexOf("/")+1));
                  System.err.println("Scotty: "+(params.length > 0 ? params[0] : ""));
                  sm.initialize(this,params);
                } catch (Exception exc) {
                  Tools.printError(exc,"Can't load module '"+args[0]+"'");
                  exc.printStackTrace();
                }
              }
            }
          }
        } catch (Exception ex) {
          Tools.printError(ex,ex.getMessage());
          ex.printStackTrace();
        }
      }
    } catch (Exception e) {
      Tools.printError(e,"Can't read "+initfile);
    } finally {
      if (br != null) try { br.close(); } catch (Exception exc) {}
    }
  }

  /**
   * initialize this module with some settings
   * @param	args	the args to set
   */
  private void initialize(String args[]) {
    // With no arguments nothing changes. Otherwise the dictionary is dropped, so getTranslation
    // returns defaults until a package with a dictionary in the new language is read.
    if (args.length > 0) {
      this.dictionary = null;
      this.language = args[0];
    }
  }

  /**
   * an interface linking to the specified function. This interface
   * uses the dynamic stuff of Java and so is a bit more complicated
   * than normal function calls.
   * @param	module	the module name
   * @param	function	the function name
   * @param	types	the types specified. Must be at least as long as the
   *			argument list; null entries are taken from the arguments.
   * @param	args	the argument list
   * @return	the return object
   * @exception	ClassNotFoundException	thrown when no such module
   * @exception	NoSuchMethodException	thrown when the function is not
   *				found
   * @exception	IllegalArgumentException thrown when the invocation fails
   */
  public Object invokeFunction(String module, String function,
                               Class[] types, Object[] args)
                               throws Exception {
    ScottyModule mod;
    if ((mod = this.getModule(module)) == null) throw new ClassNotFoundException("Unknown module '" + module + "'");
    if (args == null) args = new Object[0];
    // Each missing type is taken from the runtime class of its argument, or Object for a null
    // argument. Example: args {"x", null} with types null gives (String, Object).
    if (types == null) types = new Class[args.length];
    Class[] types_new = new Class[args.length];
    for (int i = 0; i < args.length; i++) {
      if (types[i] != null) types_new[i] = types[i];
      else if (args[i] != null) types_new[i] = args[i].getClass();
      else types_new[i] = Object.class;
    }
    Method meth;
    try {
      // getMethod matches parameter types exactly and finds public methods only, so a function
      // declared with an Object parameter is not found through a String argument whose type was
      // left null.
      meth = mod.getClass().getMethod(function, types_new);
    } catch (Throwable exc) {
      throw new NoSuchMethodException("Can't find function '" +
                                      module + "." + function +
                                      "(" + Tools.arrayToString(types_new, ",") + ")");
    }
    try {
      // Any failure, including an exception thrown by the function itself, becomes
      // IllegalArgumentException without the original cause attached.
      return meth.invoke(mod, args);
    } catch (Throwable exc) {
      throw new IllegalArgumentException("Bad arguments: " +
                                         module + "." + function +
                                         "(" + Tools.arrayToString(args, ",") + ")");
    }
  }

  /**
   * an interface linking to the specified function. This interface
   * uses the dynamic stuff of Java and so is a bit more complicated
   * than normal function calls.
   * @param	module	the module
   * @param	function	the function Method
   * @param	args	the argument list
   * @return	the return object
   * @exception	ClassNotFoundException	thrown when the module is null
   * @exception	NoSuchMethodException	thrown when the function is null
   * @exception	IllegalArgumentException thrown when the invocation fails
   */
  public Object invokeFunction(ScottyModule module, Method function,
                               Object[] args)
                               throws Exception {
    if (module == null) throw new ClassNotFoundException("Unknown module '" + module + "'");
    if (function == null) throw new NoSuchMethodException("Can't find function 'null' in module '" + module.getName() + "'");
    if (args == null) args = new Object[0];
    try {
      return function.invoke(module, args);
    } catch (Throwable exc) {
      throw new IllegalArgumentException("Bad arguments:\n" +
                                         module.getName() + "." +
                                         function.getName() +
                                         "(" + Tools.arrayToString(args, ",") + ")");
    }
  }

  /**
   * set the Scotty register with a new value for register reg.
   * All modules are notified that this register has changed.
   * @param	reg	the register name to set
   * @param	value	the new value of the register or null
   *			to delete it
   */
  public void setScottyRegister(String reg, Object value) {
    // Register names are case-insensitive because they are always stored lowercased. A null name
    // throws NullPointerException.
    reg = reg.toLowerCase();
    if (value == null) register.remove(reg);
    else register.put(reg, value);
    // Every module is notified with the lowercased name, in unspecified order, on removal as well
    // as on change.
    Enumeration tenum = this.scottyModules.keys();
    while (tenum.hasMoreElements()) {
      String el = (String)tenum.nextElement();
      ScottyModule sm = (ScottyModule)this.scottyModules.get(el);
      sm.scottyRegisterUpdated(reg);
    }
  }

  /**
   * get the Scotty register contents.
   * @param	reg	the register name
   * @return	Object	the register contents
   */
  public Object getScottyRegister(String reg) {
    return register.get(reg.toLowerCase());
  }

  /**
   * get the Scotty register contents.
   * @param	reg	the register name
   * @param	default_obj	the default object set when there is nothing in the
   *				register
   * @return	Object	the register contents or at least the default value
   */
  public Object getScottyRegister(String reg, Object default_obj) {
    Object obj = getScottyRegister(reg);
    if (obj == null) {
      // The default is stored, so modules are notified and later lookups without a default see it.
      // A null default stores nothing.
      if (default_obj != null) setScottyRegister(reg,default_obj);
      return default_obj;
    } else return obj;
  }

  /**
   * returns the translation of the key from the scotty dictionary.
   * @param	key	the key to find the entry
   * @param	defaultstr	the default string to be returned if there is no
   *				translation
   */
  public String getTranslation(String key, String defaultstr) {
    if (this.dictionary == null) return defaultstr;
    return (String)this.dictionary.get(key,defaultstr);
  }

  /**
   * adds a new gui part to the workarea.
   * @param	gui	the new gui object to add
   * @param	constraint	the BorderLayout constraint as defined in class
   *				java.awt.BorderLayout
   */
  public void addGUIPart(Component gui, String constraint) {
    workarea.addGUIPart(gui, constraint);
  }

  /**
   * removes the specified gui part from the workarea.
   * @param	gui	the gui part to remove
   */
  public void removeGUIPart(Component gui) {
    workarea.removeGUIPart(gui);
  }

  /**
   * sets a new menu bar. Does nothing here.
   * @param	gui	the new scotty menu bar to set
   */
  public void setScottyMenuBar(Component gui) {
  }

  /**
   * sets a new status bar. Does nothing here.
   * @param	gui	the new status bar to set
   */
  public void setStatusBar(Component gui) {
  }

  /**
   * pushes a new translated tooltip
   */
  public void pushToolTip(String key, String defaulttext) {
    pushToolTip(getTranslation(key,defaulttext));
  }

  /**
   * pushes a new tooltip at the status bar module
   */
  public void pushToolTip(String text) {
    Class cl[] = new Class[] {String.class};
    Object arg[] = new Object[1];
    arg[0] = text;
    try {
      // The module name comes from the "StatusBar" register. If it is unset, toString throws
      // NullPointerException, which is caught and printed like any other failure.
      this.invokeFunction(getScottyRegister("StatusBar").toString(),
			  "pushToolTip",cl,arg);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * pushes a new tooltip at the status bar module. caution: text transferred must be HTML-like
   */
  public void pushHTMLToolTip(String text) {
    Class cl[] = new Class[] {String.class};
    Object arg[] = new Object[1];
    arg[0] = text;
    try {
      this.invokeFunction(getScottyRegister("StatusBar").toString(),
			  "pushHTMLToolTip",cl,arg);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * drop tooltip and fall back to the one left behind
   */
  public void popToolTip() {
    // Only as many types as arguments are used, so the lookup is for a no-argument popToolTip and
    // the String type is ignored.
    Class cl[] = new Class[] {String.class};
    Object arg[] = new Object[0];
    try {
      this.invokeFunction(getScottyRegister("StatusBar").toString(),
			  "popToolTip",cl,arg);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * ABSOLUTELY drop tooltip. use sparse. 
   */
  public void resetToolTip() {
    // As with popToolTip, the lookup is for a no-argument resetToolTip.
    Class cl[] = new Class[] {String.class};
    Object arg[] = new Object[0];
    try {
      this.invokeFunction(getScottyRegister("StatusBar").toString(),
			  "resetToolTip",cl,arg);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * implementation for the action listener (menu bar)
   */
  public void actionPerformed(ActionEvent ev) {
    Object[] entry = (Object[])menuItems.get(ev.getSource());
    if (entry != null) try {
      // The register is set before the call, so the invoked function can read which item triggered
      // it.
      setScottyRegister("LastMenuItemInvoked",ev.getSource());
      invokeFunction((ScottyModule)entry[0],(Method)entry[1],null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * implementation for the item listener (menu bar)
   */
  public void itemStateChanged(ItemEvent ev) {
    Object[] entry = (Object[])menuItems.get(ev.getSource());
    if (entry != null) try {
      setScottyRegister("LastMenuItemInvoked",ev.getSource());
      // The function receives one Boolean that is true when the item became selected.
      Object[] args = new Object[] {new Boolean(ev.getStateChange() == ItemEvent.SELECTED)};
      invokeFunction((ScottyModule)entry[0],(Method)entry[1],args);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * returns the path where "shared" modules should reside. 
   */
  public String getSharedPath() {
    // The root is concatenated as is, so it must end with a separator: "/opt/scotty/" gives
    // "/opt/scotty/shared". The default "" gives the relative path "shared".
    return scottyRootDirectory+"shared";
  }

  /**
   * returns the home path of the current user. If there is no such directory,
   * it is made. On every privilege problem, it is not created and returns
   * nevertheless the path but of course one will get in some trouble by
   * trying to write to this path. 
   */
  public String getUserHomePath() {
    File f = new File(new File(System.getProperty("user.home")), ".scotty");
    try {
      // mkdir creates only the last level and reports failure by returning false. If a file of
      // that name exists, nothing is created and the path is still returned.
      if (!(f.isDirectory() || f.isFile())) f.mkdir();
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    return f.getAbsolutePath();
  }

  /**
   * gets the pathname of the file name relative to the package path of
   * the module
   */
  public String getScottyPackagePath(ScottyModule sm, String filename) {
    System.err.println("PP="+sm.getPackagePath());
    // The package path set from the init file ends with "/", so "/packages/base/" and "a.prop"
    // give "/packages/base/a.prop".
    return sm.getPackagePath()+filename;
  }

  /**
   * returns the package path for the specified component. 
   */
  public String getPackagePathForComponent(String component)
  throws Exception {
    return (String)invokeFunction("ComponentProvider", "getComponentHomeDirectory", null, new Object[]{component});
  }

  /**
   * returns the standard package path to be used as a reference. 
   */
  public String getStandardPackagePath()
  throws Exception {
    // Throws ClassNotFoundException while no InitModule is registered.
    return (String)invokeFunction("InitModule","getStandardPackagePath",null,null);
  }

  
  /**
   * reads a reader from the packages and returns it accordingly
   * @param 	filename	the filename to be read
   * @return	the reader
   */
  public Reader readDefFileFromPackages(String filename) throws Exception {
    // The explicit String type makes the lookup match a String parameter. A null filename would
    // otherwise become Object.
    Class cl[] = new Class[] {String.class};
    Object clo[] = new Object[] {filename};
    return (Reader) invokeFunction("InitModule","readDefFileFromPackages",cl,clo);
  }
  
  
  /**
   * reads a configuration from the packages and returns it.
   * @param 	filename	the filename to be read
   * @return	the configuration
   */
  public Configuration readConfigurationFromPackages(String filename) throws Exception {
    Class cl[] = new Class[] {String.class};
    Object clo[] = new Object[] {filename};
    return (Configuration) invokeFunction("InitModule","readConfigurationFromPackages",cl,clo);
  }
  
  
  /**
   * Returns the real class name of the given bean. This
   * is important for ImportedBeans, for they normally return themselves the name of the
   * imported bean to be transparent.  
   */
  public static String getBeanClassName(Object bean) {
    String class_name = bean.getClass().getName();
    // Only these two import classes are asked. Reflection keeps them out of this class's
    // compile-time dependencies.
    if (class_name.equals("com.talsatra.common.vbt.MTBeanImport") ||
    class_name.equals("com.talsatra.common.ibt.MInvisibleBeanImport")) {
      try {
	Method m = bean.getClass().getMethod("isLookingLikeImportedBean",NOTYPES);
	// The reply is compared by its string form, so any object printing "true" counts. Any failure
	// falls back to the real class name.
	if (!(m.invoke(bean, NOARGS).toString().equals("true"))) return class_name;
	m = bean.getClass().getMethod("getBeanClassName",NOTYPES);
	return m.invoke(bean, NOARGS).toString();
      } catch (Throwable exc) {
	  exc.printStackTrace();
      }
    }
    return class_name;
  }

}
