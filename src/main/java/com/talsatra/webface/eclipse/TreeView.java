/*
 * Workbench view that shows the component tree of the active WebFace editor and passes tree
 * selections back to it. init takes the first window page whose active editor is a WebFaceEditor
 * and registers the view with that editor. createPartControl runs after init and builds the viewer
 * on that editor's root component.
 */
package com.talsatra.webface.eclipse;

import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.webface.eclipse.editors.WebFaceEditor;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

public class TreeView extends ViewPart implements ISelectionChangedListener
{

  private TreeViewer tree;
  private WebFaceEditor currentWebFace;

  public TreeView()
  {
  }

  public void refreshContent()
  {
    System.err.println("refreshContent aufgerufen");
    // Rebuilds the viewer from the current model; it needs createPartControl to have created tree
    // first.
    tree.refresh();
  }

  public void init(IViewSite site)
  {
    try
    {
      super.init(site);
    } catch (Exception ex)
    {
      ex.printStackTrace();
    }
    IWorkbenchPage[] pages=getViewSite().getWorkbenchWindow().getPages();
    currentWebFace=null;
    for (int i=0;i<pages.length;i++)
    {
      IEditorPart iep=pages[i].getActiveEditor();
      if (iep instanceof WebFaceEditor)
      {
        currentWebFace=(WebFaceEditor)iep;
        break;
      }
    }
    if (currentWebFace!=null)
      currentWebFace.registerComponentTree(this);
  }

  public void createPartControl(Composite parent)
  {
    try
    {
      tree=new TreeViewer(parent);
      tree.setContentProvider(new TreeContentProvider());
      tree.setLabelProvider(new ComponentLabelProvider(parent.getDisplay()));
      // If init found no WebFace editor, this call throws; the exception is caught and printed,
      // and the viewer is left without input.
      tree.setInput(currentWebFace.getRootComponent());
      tree.expandAll();
      tree.addSelectionChangedListener(this);

    } catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void setFocus()
  {
  }

  public void selectionChanged(SelectionChangedEvent ev)
  {
    System.err.println("selecttion changed event");
    if (ev.getSelection() instanceof TreeSelection)
    {
      // Only the first selected element is used, and only if it is a layout component.
      Object[] obj=((TreeSelection)ev.getSelection()).toArray();
      if (obj!=null && obj.length>0)
      {
        System.err.println("source = "+obj[0]);
        if (obj[0] instanceof MLayoutComponent)
          currentWebFace.objectSelectedByUser((MLayoutComponent)obj[0]);
      }
    }

  }

}
