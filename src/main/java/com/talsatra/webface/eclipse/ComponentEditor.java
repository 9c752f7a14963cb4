/*
 * Opens a property dialog for one layout component. The dialog is filled from the component's
 * current values plus entries for the component itself and the color, font and background color
 * editor configurations. When changes are stored, they are written back into the component, and
 * the editor is told it was selected again.
 */
package com.talsatra.webface.eclipse;

import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.scotty.PluginFileReader;
import com.talsatra.webface.eclipse.editors.WebFaceEditor;

import java.util.Hashtable;

import org.eclipse.swt.widgets.Shell;

public class ComponentEditor extends WFDialog
{
  
  MLayoutComponent actualComponent=null;

  public ComponentEditor(Shell parentshell,WebFaceEditor currentEditor,
                            MLayoutComponent mcomp)
  {
    // The component's class name is passed twice: once as it is, and once prefixed with editor/.
    super(parentshell,currentEditor,mcomp.getClass().getName(),
                                    "editor/"+mcomp.getClass().getName());
    actualComponent=mcomp;

  }

  protected void configureShell(final Shell sh)
  {
    super.configureShell(sh);
    sh.setSize(600,650);
  }

  protected void storeChanges(Hashtable data)
  {
    // Returns without any change when no component is held or the dialog produced no data.
    if (actualComponent==null || data==null) return;
    actualComponent.provideCurrentValues(data);
    // selected again, so the editor takes the change (the tree view shows the new name)
    currentEditor.objectSelectedByUser(actualComponent);
  }

  protected Hashtable getInitialValuesForDialog()
  {
    // With no component there are no initial values, so null is returned.
    if (actualComponent==null) return null;
    Hashtable ht=actualComponent.collectCurrentValues();
    if (ht!=null)
    {
      try
      {
        ht.put("CURRENTOBJECT",actualComponent);
        // If reading a configuration throws, the entries already put stay and the table is still
        // returned; COLOREDITOR and BCOLOREDITOR come from the same file.
        ht.put("COLOREDITOR",
                PluginFileReader.readConfiguration("/gui/conf/editor/ColorEditor.conf"));
        ht.put("FONTEDITOR",PluginFileReader.readConfiguration("/gui/conf/editor/FontEditor.conf"));
        ht.put("BCOLOREDITOR",PluginFileReader.readConfiguration("/gui/conf/editor/ColorEditor.conf"));
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
    return ht;
  }
}
