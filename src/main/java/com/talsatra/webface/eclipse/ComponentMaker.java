/*
 * Dialog that lets the user pick a component type and adds a new instance of it to the editor. The
 * constructor reads class names and labels from the components.prop resource and creates each
 * class once to find out whether it is invisible. The list shows the labels in definitions order,
 * so okPressed can use the selected index directly to create that class and hand it to the editor.
 */
package com.talsatra.webface.eclipse;

import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.webface.eclipse.editors.WebFaceEditor;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class ComponentMaker extends BaseModule
{

  protected ComponentDefinition[] definitions;

  protected List vlist;

  public ComponentMaker(Shell parentshell,WebFaceEditor we)
  {
    super(parentshell,"Add Components","ComponentMaker");
    currentEditor=we;
    Vector cdv=new Vector();
    try
    {
      // Any failure here, such as a missing resource or a class that cannot be created, skips the
      // assignment of definitions, so it stays null and the list shows no entries.
      InputStream is=getClass().getResourceAsStream("/components.prop");

      Properties props=new Properties();
      props.load(is);
      is.close();

      // Properties keys come in hash table order, so the list order need not match the file order.
      Enumeration clsenum=props.keys();
      while(clsenum.hasMoreElements())
      {
        String cls=(String)clsenum.nextElement();
        String cd=props.getProperty(cls);
        Object obj=Class.forName(cls).newInstance();
        if (obj instanceof MInvisibleComponent)
          cdv.addElement(new ComponentDefinition(cd,cls,true));
        else
          cdv.addElement(new ComponentDefinition(cd,cls,false));
      }
      definitions=new ComponentDefinition[cdv.size()];
      cdv.copyInto(definitions);
    }
    catch (Exception e) { e.printStackTrace(); }
  }

  protected void configureShell(Shell newShell)
  {
    super.configureShell(newShell);
    newShell.setText("Choose Component");
  }

  protected Control createDialogArea(Composite parent)
  {
      Composite composite = (Composite) super.createDialogArea(parent);
      vlist=new List(composite,SWT.SINGLE|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
      vlist.setBounds(10,10,50,100);

      if (definitions!=null)
      {
        for (int i=0;i<definitions.length;i++)
          vlist.add(definitions[i].getName());
      }
      vlist.setLayoutData(
                       new GridData(GridData.FILL_BOTH));
      composite.pack(true);
      return composite;
  }

  protected void okPressed()
  {
    int select=vlist.getSelectionIndex();
    // An index of -1 means nothing is selected: no component is added, but the dialog still
    // closes.
    if (select>-1)
    {
      try
      {
        MLayoutComponent mcomp=(MLayoutComponent)Class.forName(definitions[select].getClassName()).
                      newInstance();
        currentEditor.addComponent(mcomp);
      }
      catch (Exception e) { e.printStackTrace(); }
    }
    // The list is disposed before the base class closes the dialog, on OK and on cancel alike.
    vlist.dispose();
    super.okPressed();
  }

  protected void cancelPressed()
  {
    vlist.dispose();
    super.cancelPressed();
  }
}
