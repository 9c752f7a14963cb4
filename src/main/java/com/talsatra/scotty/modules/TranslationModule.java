/*
 * Adds a Tools/Translate menu item that translates the current builder's component tree. translate
 * asks for a dictionary file and then a mapping table through one reused file dialog, and reads
 * each as a Configuration. It hands both to a ComponentTranslator run over the root component of
 * the module named by the register "CurrentBuilderName".
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.ComponentTranslator;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.Scotty;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

public class TranslationModule extends ScottyModule
{


private FileDialog  dictdialog=null;


public void initialize(Scotty sc, String[] arg)
{
		super.initialize(sc,arg);
		// -2 is the value of SM_LAST.
		sc.registerMenuItem("Scotty.Menu.Tools\nScotty.Menu.Tools.Translate",true,0,this,
                                                      getCommandHandler("translate"),-2);
}
    


public void translate()
{
        try
        {
                // Created once with a new Frame as owner and reused for both files and for later
                // calls.
                if (dictdialog==null) dictdialog=new FileDialog(new Frame());
                dictdialog.setMode(FileDialog.LOAD);
                dictdialog.setTitle(scotty.getTranslation("Scotty."+getName()+".Translator.DictionaryLoad","Load Dictionary"));
                // show blocks until the modal dialog closes, so getFile then holds the choice;
                // null means cancelled, which ends translate.
                dictdialog.show();
                
                String  fn=dictdialog.getFile();
                if (fn==null) return;
                
                File    ff=new File(new File(dictdialog.getDirectory()),fn);
                // A missing or unreadable file stops translate with an error before anything is
                // changed.
                if ((!ff.isFile())||(!ff.canRead())) 
                {
                        Tools.printError(null,"Can't read dictionary");
                        return;
                }
                
                Configuration cfg=Configuration.readConfiguration(ff.toString());

                // The same dialog is reused for the second file; only its title changes.
                dictdialog.setMode(FileDialog.LOAD);
                dictdialog.setTitle(scotty.getTranslation("Scotty."+getName()+".Translator.MappingTableLoad","Load Mapping Table"));
                dictdialog.show();
                
                fn=dictdialog.getFile();
                if (fn==null) return;
                
                ff=new File(new File(dictdialog.getDirectory()),fn);
                if ((!ff.isFile())||(!ff.canRead())) 
                {
                        Tools.printError(null,"Can't read mapping table");
                        return;
                }
                
                Configuration maptable=Configuration.readConfiguration(ff.toString());


                String bname=(String)scotty.getScottyRegister("CurrentBuilderName");
                if (bname==null) 
                {
                        Tools.printError(null,"No builder registered");
                        return;
                }
                
                BuilderModule   bm=(BuilderModule)scotty.getModule(bname);
                MLayoutComponent root=bm.getRootComponent();
                // Translation starts only after both files are read and a builder is found, so any
                // earlier exit leaves the tree untouched.
                ComponentTranslator ct=new ComponentTranslator(cfg,maptable);
                ct.translateComponentTree(root);

        } catch (Exception e) { e.printStackTrace(); }
}

}
