/*
 * Imports JavaBeans into the Scotty package tree through a dialog. The Tools menu commands open
 * the import dialog, and prepareDialog fills it with package directories and component menus. The
 * dialog's choices come back to makeVisibleBean, which maps the package and menu indexes to names
 * through lastPackageList and lastMenuList, so prepareDialog must run first. It then writes the
 * serialized bean and, only if that succeeds, the menu, publish and dictionary files under
 * packages/<package>. A separate edit command reopens a placed import component in an editor
 * dialog, and register updates decide whether that command's menu item is enabled.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.ibt.MInvisibleBeanImport;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.common.vbt.MTBeanImport;
import com.talsatra.common.vbt.MTPanel;
import com.talsatra.scotty.Scotty;
import com.talsatra.scotty.ScottyMovable;

import java.awt.Container;
import java.awt.MenuItem;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BeanImportModule extends ScottyModule {

  /**
   * Module looked up as the import dialog by both import commands.
   */
  protected String visImportDialogName;
  protected String beanEditorDialogName;
  protected String componentproviderName;
  /**
   * Enabled or disabled by scottyRegisterUpdated to follow the current component.
   */
  protected MenuItem editBeanItem;

  /**
   * Package names in the order last sent to the dialog, so a package index the dialog returns maps
   * back to a name.
   */
  protected Vector lastPackageList;
  /**
   * Untranslated menu names, in the same order as the translated list last shown in the dialog.
   */
  protected Vector lastMenuList;
  /**
   * Dialog opened by the last import command; closed after a successful import.
   */
  protected DialogModule lastDialog;

  /**
   * Set by the last import command and read both by prepareDialog and, when the bean is stored, by
   * makeVisibleBean.
   */
  protected boolean isLastComponentVisible = true;

  @Override
  public void initialize(Scotty sc,String[] arg){
    super.initialize(sc,arg);
    sc.registerMenuItem("Scotty.Menu.Edit\n-",false,0,this,null,-1);
    sc.registerMenuItem("Scotty.Menu.Tools\nScotty.Menu.Tools.VisibleBeanImport",true,0,this,getCommandHandler("doVisibleBeanImport"),-1);
    sc.registerMenuItem("Scotty.Menu.Tools\nScotty.Menu.Tools.InvisibleBeanImport",true,0,this,getCommandHandler("doInvisibleBeanImport"),-1);
    editBeanItem = sc.registerMenuItem("Scotty.Menu.Tools\nScotty.Menu.Tools.EditImportedBean",false,0,this,getCommandHandler("doEditBean"),-1);
    // Needs at least four arguments: indexes 1 to 3 name the import dialog module, the bean editor
    // dialog module and the module asked for component type names.
    visImportDialogName = arg[1];
    beanEditorDialogName = arg[2];
    componentproviderName = arg[3];
  }

  public void doVisibleBeanImport(){
    DialogModule dm = (DialogModule)scotty.getModule(visImportDialogName);
    if(dm != null){
      lastDialog = dm;
      isLastComponentVisible = true;
      // Must run before the dialog is shown, because it also rebuilds the lists that
      // makeVisibleBean indexes into.
      prepareDialog(dm);
      dm.showDialog();
    }
  }

  public void doInvisibleBeanImport(){
    // Opens the same dialog as the visible import; only the flag and the preview setting differ.
    DialogModule dm = (DialogModule)scotty.getModule(visImportDialogName);
    if(dm != null){
      lastDialog = dm;
      isLastComponentVisible = false;
      prepareDialog(dm);
      dm.showDialog();
    }
  }

  protected void prepareDialog(DialogModule dm){
    // The list is sent as groups of four lines: a language label, its code and two empty lines.
    dm.callComponent("SetComponentNameList","English\nen\n\n\nGerman\nde\n\n\n");
    dm.callComponent("SetPackageList",getPackageList());
    dm.callComponent("SetMenuList",getMenuList());
    if(isLastComponentVisible)
      dm.callComponent("EnablePreview",null);
    else
      dm.callComponent("DisablePreview",null);
  }

  protected String getPackageList(){
    // scottyRootDirectory is joined directly with "packages", so it must already end with a path
    // separator.
    File packageroot = new File(scotty.scottyRootDirectory + "packages");
    String[] packages = packageroot.list();
    StringBuffer strbuf = new StringBuffer();
    for(int i = 0;i < packages.length;i++){
      File f = new File(packageroot,packages[i]);
      if(f.isDirectory()){
        if(strbuf.length() > 0)
          strbuf.append('\n');
        strbuf.append(packages[i]);
      }
    }
    String[] ret = Tools.stringToArray(strbuf.toString());
    // Sorting before lastPackageList is filled keeps its order identical to the returned string's,
    // so index n names the same package in both.
    Tools.sortStrings(ret,0,ret.length - 1);
    lastPackageList = new Vector();
    for(int i = 0;i < ret.length;i++)
      lastPackageList.addElement(ret[i]);
    return Tools.arrayToString(ret,"\n");
  }

  protected String getMenuList(){
    StringBuffer strbuf = new StringBuffer();
    // Reset before the call, so after an exception it holds only the names added so far, matching
    // the returned string.
    lastMenuList = new Vector();
    try {
      Object object = scotty.invokeFunction(componentproviderName,"getTypeNames",null,null);
      // Any other result leaves both lists empty; only the keys are used, in the table's
      // enumeration order.
      if(object instanceof Hashtable){
        Hashtable menus = (Hashtable)object;
        Enumeration keys = menus.keys();
        while(keys.hasMoreElements()){
          String menu_name = keys.nextElement().toString();
          // The raw name is stored and the translated one shown at the same index, so a menu index
          // from the dialog maps back to the raw name.
          String menu_name_trans = scotty.getTranslation("Scotty.Menu.Components." + menu_name,menu_name);
          lastMenuList.addElement(menu_name);
          if(strbuf.length() > 0)
            strbuf.append('\n');
          strbuf.append(menu_name_trans);
        }
      }
    }
    catch(Exception exc){
      Tools.printError(exc,"Bean Importer:Can't collect menu names!");
    }
    return strbuf.toString();
  }

  /**
   * Expects a Hashtable with the keys BeanImporter, BeanNames, BeanPublishTable, BeanPackageNumber
   * and BeanMenuNumber; any other argument is ignored. It serves both visible and invisible
   * imports, choosing between them by isLastComponentVisible.
   */
  public void makeVisibleBean(Object beanData){

    if(beanData instanceof Hashtable){
      Hashtable data = (Hashtable)beanData;
      MTBeanImport beanImporter = (MTBeanImport)data.get("BeanImporter");
      String beanNames = (String)data.get("BeanNames");
      String beanPublishTable = (String)data.get("BeanPublishTable");
      // The number is parsed from the object's string form, e.g. "2" picks the third package in
      // the list sent by the last prepareDialog.
      String beanPackage = (String)lastPackageList.elementAt(Integer.parseInt(data.get("BeanPackageNumber").toString()));
      String beanMenu = (String)lastMenuList.elementAt(Integer.parseInt(data.get("BeanMenuNumber").toString()));
      boolean isOk = writeSerializedBean(beanImporter,beanPackage,isLastComponentVisible);
      // The other files are written only after the serialized bean was stored; after a refused
      // overwrite or a write error the method stops here and the dialog stays open.
      if(isOk){
        writeMenuFile(beanImporter,beanMenu,beanPackage);
        writePublishFile(beanImporter.getBeanClassName(),beanPublishTable,beanPackage);
        writeDictionaryFiles(beanImporter.getName(),beanMenu,beanNames,beanPackage);
        if(lastDialog != null)
          lastDialog.callComponent("CloseClicked",null);
      }
    }
  }

  /**
   * Writes packages/<package>/beans/<bean name>.ser, creating the beans directory when it is
   * absent and giving up when a plain file holds that name.
   */
  protected boolean writeSerializedBean(MTBeanImport bean,String beanPackage,boolean isVisible){
    File file = getFile("beans",beanPackage);
    if(!file.exists())
      file.mkdir();
    else
      if(!file.isDirectory()){
        Tools.printError(this,"Please remove file '" + file + "', I need Directory with this name!");
        return false;
      }
    File bean_file = new File(file,bean.getName() + ".ser");
    if(bean_file.exists()){
      // The existing file is deleted only after the user confirms.
      DialogModule dm = (DialogModule)scotty.getModule("ConfirmDialog");
      if(!dm.showConfirmDialog("Scotty.Dialog.OwerwriteBeanConfirmation.Title","Scotty.Dialog.OwerwriteBeanConfirmation.Text"))
        return false;
      bean_file.delete();
    }
    try {
      Object bean_to_write;
      if(isVisible){
        // The stored copy is a fresh 40x40 import component that takes only the class name,
        // defined events and name from the dialog's importer.
        MTBeanImport bean_import = new MTBeanImport();
        bean_import.setSize(40,40);
        bean_import.setBeanClassName(bean.getBeanClassName());
        bean_import.setDefinedEvents(bean.getDefinedEvents());
        bean_import.setName(bean.getName());
        bean_import.setLookingLikeImportedBean(true);
        // The panel is needed only while the ScottyMovable wrapper is built; afterwards the bean
        // and the wrapper are removed from it, so the stored wrapper sits in no container.
        MTPanel panel = new MTPanel();
        panel.addComponent(bean_import);
        ScottyMovable sm = new ScottyMovable(bean_import,scotty);
        panel.removeComponent(bean_import);
        ((Container)panel.getInternalComponent()).remove(sm);
        bean_to_write = sm;
      }
      else{
        MInvisibleBeanImport bean_import = new MInvisibleBeanImport();
        bean_import.setBeanClassName(bean.getBeanClassName());
        bean_import.setDefinedEvents(bean.getDefinedEvents());
        bean_import.setName(bean.getName());
        bean_import.setLookingLikeImportedBean(true);
        bean_to_write = bean_import;
      }
      Configuration mcfg = new Configuration();
      // Stored under "Layout", one of the keys BuilderModule.getObjectToInsert looks up.
      mcfg.put("Layout",bean_to_write);
      mcfg.storeConfiguration(bean_file.toString());
      return true;
    }
    catch(Exception exc){
      exc.printStackTrace();
      return false;
    }
  }

  /**
   * components.ser maps the bean name to its menu; components.def lists the bean class followed by
   * "-".
   */
  protected void writeMenuFile(MTBeanImport bean,String menuname,String beanPackage){
    File menu_file = getFile("components.ser",beanPackage);
    writeMenuFileLine(bean.getName(),menuname,menu_file);
    menu_file = getFile("components.def",beanPackage);
    writeMenuFileLine(bean.getBeanClassName(),"-",menu_file);
  }

  /**
   * Keeps every line whose trimmed text does not start with the prefix and a space, then appends
   * "prefix rest", so one line per prefix remains. Example: "Foo A" and "Bar B", with prefix Foo
   * and rest C, become "Bar B" and "Foo C"; a line "FooBar X" is kept because of the space.
   */
  protected void writeMenuFileLine(String prefix,String rest,File file){
    try {
      StringBuffer strbuf = new StringBuffer();
      BufferedReader reader;
      if(file.exists()){
        reader = new BufferedReader(new FileReader(file));
        String line;
        String local_beanname = prefix + ' ';
        while((line = reader.readLine()) != null){
          if(!line.trim().startsWith(local_beanname))
            strbuf.append(line + '\n');
        }
        reader.close();
      }
      PrintWriter writer = new PrintWriter(new FileWriter(file));
      writer.print(strbuf.toString());
      writer.println(prefix + ' ' + rest);
      writer.flush();
      writer.close();
    }
    catch(Exception exc){
      Tools.printError(exc,"Can't create/rewrite file '" + file + "'!");
    }
  }

  /**
   * Does nothing for a blank list; otherwise it sets the class's entry in publishtable.prop to the
   * list's entries joined by single spaces and keeps the other entries.
   */
  protected void writePublishFile(String classname,String publishlist,String beanPackage){
    if(publishlist.trim().length() > 0){
      File file = getFile("publishtable.prop",beanPackage);
      Configuration cfg = null;
      if(file.exists())
        cfg = Configuration.readConfiguration(file.toString());
      // Covers both a missing file and one that readConfiguration did not load.
      if(cfg == null)
        cfg = new Configuration();
      cfg.put(classname,Tools.arrayToString(Tools.stringToArray(publishlist)," "));
      cfg.storeConfiguration(file.toString());
    }
  }

  /**
   * Reads the translations in groups of four entries: the second names the dictionary file and the
   * third holds the text. Example: the entries "English", "en", "Clock" and "" add
   * Scotty.Menu.Components.<menu>.<bean>=Clock to dictionary.en.prop.
   */
  protected void writeDictionaryFiles(String beanname,String menuname,String translations,String beanPackage){
    if(translations.endsWith("\n"))
      translations += "\n";
    String[] trans_array = Tools.stringToArray(translations);
    for(int i = 0;i < trans_array.length;i += 4)
      writeDictionaryFile("Scotty.Menu.Components." + menuname + "." + beanname,trans_array[i + 2],trans_array[i + 1],beanPackage);
  }

  protected void writeDictionaryFile(String beanname,String translation,String dictionary,String beanPackage){
    // An empty text adds no entry for that language.
    if(translation.trim().length() > 0){
      File file = getFile("dictionary." + dictionary + ".prop",beanPackage);
      Configuration cfg = null;
      if(file.exists())
        cfg = Configuration.readConfiguration(file.toString());
      if(cfg == null)
        cfg = new Configuration();
      cfg.put(beanname,translation);
      cfg.storeConfiguration(file.toString());
    }
  }

  protected File getFile(String filename,String beanPackage){
    File packageroot = new File(scotty.scottyRootDirectory + "packages",beanPackage);
    return new File(packageroot,filename);
  }

  public void doEditBean(){
    // Acts on whatever component the builder last put into the ActualComponent register.
    MLayoutComponent component = (MLayoutComponent)scotty.getScottyRegister("ActualComponent");
    if(component instanceof MTBeanImport || component instanceof MInvisibleBeanImport){
      DialogModule dm = (DialogModule)scotty.getModule(beanEditorDialogName);
      if(dm != null){
        // The flag is cleared while the editor dialog is shown and set again once showDialog
        // returns.
        if(component instanceof MTBeanImport)
          ((MTBeanImport)component).setLookingLikeImportedBean(false);
        else
          ((MInvisibleBeanImport)component).setLookingLikeImportedBean(false);
        dm.callComponent("Actualize",component);
        dm.showDialog();
        if(component instanceof MTBeanImport)
          ((MTBeanImport)component).setLookingLikeImportedBean(true);
        else
          ((MInvisibleBeanImport)component).setLookingLikeImportedBean(true);
      }
    }
  }

  @Override
  public void scottyRegisterUpdated(String reg){
    if(reg.equalsIgnoreCase("ActualComponent")){
      MLayoutComponent component = (MLayoutComponent)scotty.getScottyRegister(reg);
      // Only import components with the looking-like-imported flag set enable the item; any other
      // component, or null, disables it.
      if(component instanceof MTBeanImport)
        editBeanItem.setEnabled(((MTBeanImport)component).isLookingLikeImportedBean());
      else if(component instanceof MInvisibleBeanImport)
        editBeanItem.setEnabled(((MInvisibleBeanImport)component).isLookingLikeImportedBean());
      else
        editBeanItem.setEnabled(false);
    }
  }
}
