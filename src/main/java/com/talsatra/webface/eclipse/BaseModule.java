/*
 * Base dialog for editor modules: it holds the title, the module name and the editor a subclass
 * works on.
 */
package com.talsatra.webface.eclipse;

import com.talsatra.webface.eclipse.editors.WebFaceEditor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public class BaseModule extends Dialog
{
  protected WebFaceEditor currentEditor=null;

  protected String title=null;
  protected String modulename=null;

  public BaseModule(Shell parentshells,String atitle,String name)
  {
    super(parentshells);
    title=atitle;
    modulename=name;
  }
}
