/*
 * Edits which BorderLayout region a component occupies. editBorderLayout records the layout and
 * the component, then opens a dialog preselected with the component's current region. The dialog's
 * choice comes back through setBorderLayoutConstraints, which re-adds the component under the new
 * region. The position in constraints is the contract with the dialog; for example, index 3 means
 * "South".
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.MBorderLayout;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.Scotty;
import com.talsatra.scotty.ScottyMovable;

import java.awt.Component;
import java.awt.LayoutManager;

public class BorderLayoutConstraintsEditor extends ScottyModule {

  protected String blDialogName;
  /**
   * Region names in the index order used with the dialog.
   */
  protected String[] constraints = {"Center","West","East","South","North"};
  protected MBorderLayout currentLayout;
  protected MVisibleComponent currentComponent;

  @Override
  public void initialize(Scotty sc,String[] arg){
    super.initialize(sc,arg);
    blDialogName = arg[1];
  }

  public void editBorderLayout(MVisibleComponent mvc,LayoutManager layout){
    if(layout instanceof MBorderLayout){
      currentLayout = (MBorderLayout)layout;
      currentComponent = mvc;
      DialogModule dm = (DialogModule)scotty.getModule(blDialogName);
      if(dm != null){
        Component comp = currentComponent.getInternalComponent();
        // When the component sits in a ScottyMovable, the layout holds the wrapper, so the region
        // is looked up for the wrapper.
        if(comp.getParent() instanceof ScottyMovable)
          comp = comp.getParent();
        String constraint = currentLayout.getLayoutConstraints(comp);
        // A region missing from the list sends no selection, so the dialog keeps whatever it
        // showed before.
        for(int i = 0;i < constraints.length;i++){
          if(constraints[i].equals(constraint)){
            dm.callComponent("SetLayoutConstraint",i + "");
            break;
          }
        } dm.showDialog();
      }
      else
        Tools.printError(this,"No Border Layout Editor '" + blDialogName + "' fond !");
    }
  }

  public void setBorderLayoutConstraints(Object constraints){
    if(currentLayout != null && currentComponent != null){
      try {
        // A non-numeric or out-of-range index throws and is caught below, leaving the layout
        // unchanged.
        String constr = this.constraints[Integer.parseInt(constraints.toString())];
        Component comp = currentComponent.getInternalComponent();
        if(comp.getParent() instanceof ScottyMovable)
          comp = comp.getParent();
        // Drops the old region entry before the component is added under the new one.
        currentLayout.removeLayoutComponent(comp);
        currentLayout.addLayoutComponent(comp,constr);
        // The layout manager alone does not mark the parent invalid, and validate() lays out
        // only an invalid container.
        comp.invalidate();
        comp.getParent().validate();
        comp.getParent().repaint();
      }
      catch(Exception exc){
        exc.printStackTrace();
      }
    }
  }
}
