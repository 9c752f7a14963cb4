/*
 * Supplies names and icons for the component tree. Invisible components and panels get their own
 * icons, and every other element gets the visible-component icon. The three images are loaded in
 * the constructor and released in dispose.
 */
package com.talsatra.webface.eclipse;

import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.vbt.MTPanel;
import com.talsatra.scotty.PluginFileReader;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ComponentLabelProvider extends LabelProvider
{

  private Image visibleComponentImage;
  private Image invisibleComponentImage;
  private Image panelImage;

  public ComponentLabelProvider(Display d) throws Exception
  {
    visibleComponentImage=PluginFileReader.readImage(d,"/icons/visiblecomponent.gif");
    invisibleComponentImage=PluginFileReader.readImage(d,"/icons/invisiblecomponent.gif");
    panelImage=PluginFileReader.readImage(d,"/icons/panelcomponent.gif");
  }

  public Image getImage(Object obj)
  {

    // The invisible test comes first, so an object that is both invisible and a panel gets the
    // invisible icon.
    if (obj instanceof MInvisibleComponent) return invisibleComponentImage;
    else if (obj instanceof MTPanel) return panelImage;

    return visibleComponentImage;
  }

  public String getText(Object obj)
  {
    if (obj instanceof MLayoutComponent)
      return ((MLayoutComponent)obj).getName();
    // Elements that are not layout components are labeled with a single asterisk.
    return "*";
  }

  public void dispose()
  {
    visibleComponentImage.dispose();
    invisibleComponentImage.dispose();
    panelImage.dispose();
  }


}
