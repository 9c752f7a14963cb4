/*
 * Feeds the component tree viewer. Containers holding at least one component expose those
 * components as children, and everything else is a leaf. The top level for an input is that
 * input's own children, so the root itself is not shown as a node. Parents come from the
 * components' own getParent.
 */
package com.talsatra.webface.eclipse;

import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MLayoutComponent;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TreeContentProvider implements ITreeContentProvider
{
  /**
   * Shared result for leaves and for elements that are not containers.
   */
  private static Object[] EMPTY_ARRAY=new Object[0];

  public TreeContentProvider()
  {
  }

  public Object[] getChildren(Object parent)
  {
    System.err.println("hasCildren ="+hasChildren(parent));
    if (hasChildren(parent))
    {
      MContainer mc=(MContainer)parent;
      System.err.println(mc.getMLayoutComponents().length);
      // hasChildren has already confirmed a container, so the cast holds.
      return mc.getMLayoutComponents();
    }
    return EMPTY_ARRAY;
  }

  public Object getParent(Object parent)
  {
    if (parent instanceof MLayoutComponent)
    {
      return ((MLayoutComponent)parent).getParent();
    }
    return null;
  }

  public boolean hasChildren(Object element)
  {
    System.err.println("hasChildren "+element);
    if (element instanceof MContainer)
    {
      if (((MContainer)element).getMLayoutComponentCount()>0)
        return true;
      else
        return false;
    }
    return false;
  }

  public Object[] getElements(Object parent)
  {
    return getChildren(parent);
  }

  public void dispose()
  {

  }

  public void inputChanged(Viewer viewer,Object oldInput,Object newInput)
  {

  }
}
