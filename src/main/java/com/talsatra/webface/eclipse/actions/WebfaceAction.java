/*
 * Routes workbench menu and toolbar actions for the WebFace editor by comparing each action's id
 * against a fixed set of strings. Most branches fetch the editor that is active on a page of the
 * workbench window. They then either call an editor operation or open a WFDialog, ComponentMaker
 * or ComponentEditor for it. For the Send Event and Layout Constraints dialogs, run first reads
 * the selected component and builds the starting table. WFDialog passes that table to its layout.
 * init must run before run, because every branch needs the stored window.
 */
package com.talsatra.webface.eclipse.actions;

import com.talsatra.common.awt.MBorderLayout;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.common.vbt.MTPanel;
import com.talsatra.webface.eclipse.ComponentEditor;
import com.talsatra.webface.eclipse.ComponentMaker;
import com.talsatra.webface.eclipse.Publisher;
import com.talsatra.webface.eclipse.WFDialog;
import com.talsatra.webface.eclipse.editors.WebFaceEditor;

import java.awt.Component;
import java.util.Hashtable;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class WebfaceAction extends Action implements IWorkbenchWindowActionDelegate {
	private static String componentID="com.talsatra.webface.eclipse.actions.wc.";
	private IWorkbenchWindow window;
	
	public WebfaceAction() {
		super();
	}
	
	public WebfaceAction(String id) {
		super();
		setId(id);
	}
	
	/**
	 * An id that matches none of the branches does nothing.
	 */
	public void run(IAction action) {
		String iname=action.getId();
		String msg=iname;
		if ("com.talsatra.webface.eclipse.actions.CopyComponentAction".equals(iname))
		{
			WebFaceEditor wf=findCurrentWebfaceEditor();
			if (wf!=null) wf.doCopy();
		}
		else
		if ("com.talsatra.webface.eclipse.actions.WebServiceManager".equals(iname))
		{
			WebFaceEditor wf=findCurrentWebfaceEditor();
			wf.showWSServiceManager();
		}
		else if ("com.talsatra.webface.eclipse.actions.PasteComponentAction".equals(iname))
		{
			WebFaceEditor wf=findCurrentWebfaceEditor();
			if (wf!=null) wf.doPaste();	
		}
		else if ("com.talsatra.webface.eclipse.actions.CutComponentAction".equals(iname))
		{
			WebFaceEditor wf=findCurrentWebfaceEditor();
			if (wf!=null) wf.doCut();
		}
		else
		if ("com.talsatra.webface.eclipse.actions.wa.AddComponent".equals(iname))
		{
			ComponentMaker maker=new ComponentMaker(window.getShell(),findCurrentWebfaceEditor());
			maker.open();
		}
		else if ("com.talsatra.webface.eclipse.actions.wa.Events".equals(iname))
		{
			WebFaceEditor wf=findCurrentWebfaceEditor();
			if (wf!=null) wf.startConnectComponents();
		}
		else if ("com.talsatra.webface.eclipse.actions.WebfacePublishAction".equals(iname))
		{
			// The file dialog shows only *.wfp files; cancelling it returns null, and then nothing
			// is published.
			FileDialog fd = new FileDialog(window.getShell(), SWT.OPEN);
			String[] ext=new String[1];
			ext[0]="*.wfp";
			fd.setText("Choose publishfile");
			fd.setFilterExtensions(ext);
			String selectedfile = fd.open();
			WebFaceEditor wf=findCurrentWebfaceEditor();
			if (selectedfile!=null)
			{
				Publisher pub=new Publisher(selectedfile,wf);
				pub.doPublish();					
			}
		}
		else if ("com.talsatra.webface.eclipse.actions.SizeLocation".equals(iname))
		{
			WFDialog dialog=new WFDialog(window.getShell(),findCurrentWebfaceEditor(),"Size/Location","SizeLocation");
			dialog.open();
		}
		else if ("com.talsatra.webface.eclipse.actions.wa.ComposeDecompose".equals(iname))
		{
			// Each "notimplemented" branch opens a dialog built from
			// "/gui/conf/notimplemented.conf" that differs only in its title.
			// WFDialog.storeChanges has no branch for that module name.
			WFDialog dialog=new WFDialog(window.getShell(),findCurrentWebfaceEditor(),"Compose/Decompose","notimplemented");
			dialog.open();
		}
		else if ("com.talsatra.webface.eclipse.actions.WebfaceMoveToLayerAction".equals(iname))
		{
			WFDialog dialog=new WFDialog(window.getShell(),findCurrentWebfaceEditor(),"Move To Layer","notimplemented");
			dialog.open();			
		}
		else if ("com.talsatra.webface.eclipse.actions.SaveComponentAs".equals(iname))
		{
			WFDialog dialog=new WFDialog(window.getShell(),findCurrentWebfaceEditor(),"Save Component As","notimplemented");
			dialog.open();			
		}
		else if ("com.talsatra.webface.eclipse.actions.LoadComponent".equals(iname))
		{
			WFDialog dialog=new WFDialog(window.getShell(),findCurrentWebfaceEditor(),"Load Component","notimplemented");
			dialog.open();						
		}
		else if ("com.talsatra.webface.eclipse.actions.WFProperties".equals(iname))
		{
		WFDialog dialog=new WFDialog(window.getShell(),findCurrentWebfaceEditor(),"TNM:Webface Configuration","notimplemented");
		dialog.open();
		}
		else if ("com.talsatra.webface.eclipse.actions.WebfaceAboutAction".equals(iname))
		{
			// The about box is the "infoscreen" layout, and its OK stores nothing.
			WFDialog dialog=new WFDialog(window.getShell(),findCurrentWebfaceEditor(),"TNM:WebFace","infoscreen");
			dialog.open();			
		}
		else if ("com.talsatra.webface.eclipse.actions.DragSettings".equals(iname))
		{
			WFDialog dialog=new WFDialog(window.getShell(),findCurrentWebfaceEditor(),"Drag-Settings","notimplemented");
			dialog.open();			
		}
		else if ("com.talsatra.webface.eclipse.actions.wa.EditComponent".equals(iname))
		{
			// The component editor opens only when a component is selected.
			WebFaceEditor wf=findCurrentWebfaceEditor();
			MLayoutComponent mcomp=wf==null?null:wf.getActualComponent();
			if (mcomp!=null)
			{
				ComponentEditor editor=new ComponentEditor(window.getShell(),wf,mcomp);
				editor.open();
			}			
		}
		//SendEvent
		else if ("com.talsatra.webface.eclipse.actions.SendEvent".equals(iname))
		{
			WebFaceEditor wf=findCurrentWebfaceEditor();
			MLayoutComponent mcomp=wf==null?null:wf.getActualComponent();
			if (mcomp!=null)
			{
				Hashtable data=new Hashtable();
				// Duplicates are removed and the names are sorted before being joined with
				// newlines. For example, {"b","a","b"} becomes "a\nb". No dialog opens when the
				// component reports no receivable events.
				String[] ev=mcomp.getReceivableMAWTEvents();
				if (ev!=null && ev.length>0)
				{
					ev=Tools.removeDuplicateStrings(ev);
					Tools.sortStrings(ev,0,ev.length-1);
					data.put("eventlist",Tools.arrayToString(ev,"\n"));
					// This flag goes into the starting table only; WFDialog keeps the window open
					// after OK only if the layout's collected table also carries it.
					data.put("DONTCLOSEWINDOW","true");
					new WFDialog(window.getShell(),findCurrentWebfaceEditor(),"Send Event","eventtester",data,500,600).open();
				}
			}			
		}
		else if ("com.talsatra.webface.eclipse.actions.WebfaceLayoutConstraintAction".equals(iname))
		{
			WebFaceEditor wf=findCurrentWebfaceEditor();
			MLayoutComponent mcomp=wf==null?null:wf.getActualComponent();
			// The constraints dialog needs a visible component directly inside an MTPanel whose
			// layout is an MBorderLayout. Any other selection, or no selection, gets the generic
			// layout dialog.
			if (mcomp!=null && mcomp instanceof MVisibleComponent && mcomp.getParent()!=null && (mcomp.getParent() instanceof MTPanel) && (((MContainer)mcomp.getParent()).getLayout() instanceof MBorderLayout))
			{
				MBorderLayout mbl=(MBorderLayout)(((MContainer)mcomp.getParent()).getLayout());
				// The ScottyMovable wrapper is the component the layout holds.
				String constr=mbl.getLayoutConstraints((Component)((MVisibleComponent)mcomp).getMChangeStateListener());
				System.err.print("current layout constraint "+constr);
				Hashtable data=new Hashtable();
				// Each index gets "1" only for the current constraint. "East" yields
				// {"0":"0","1":"0","2":"1","3":"0","4":"0"}, while an unmatched or null constraint
				// leaves all five at "0". The order here fixes the index meaning that
				// WFDialog.storeChanges receives back as "constraint".
				String[] constraints={"Center","West","East","South","North"};
				for (int i=0;i<5;i++)
				{
					if (constraints[i].equals(constr))
					{
						data.put(String.valueOf(i),"1");
					}
					else
					{
						data.put(String.valueOf(i),"0");
					}
				}
				new WFDialog(window.getShell(),findCurrentWebfaceEditor(),"Layout Constraints","borderlayoutdialog",data).open();
			}	
			else
			{
				new WFDialog(window.getShell(),findCurrentWebfaceEditor(),"Layout Constraints","defaultlayoutdialog").open();
			}
		}		
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
	}
	
	public void dispose() {
	}
	
	/**
	 * Stores the window that run and findCurrentWebfaceEditor rely on for shells and pages.
	 */
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}
	
	/**
	 * Walks the window's pages in order and returns the first page's active editor that is a
	 * WebFaceEditor. It returns null when no page has one, and it prints each page visited to
	 * standard error.
	 */
	private WebFaceEditor findCurrentWebfaceEditor()
	{
		IWorkbenchPage[] pages=window.getPages();
		WebFaceEditor res=null;
		for (int i=0;i<pages.length;i++)
		{
			System.err.println(pages[i]);
			IEditorPart iep=pages[i].getActiveEditor();
			if (iep instanceof WebFaceEditor)
			{
				System.err.println("wfeditopr found");
				res=(WebFaceEditor)iep;
				break;
			}
		}
		return res;			
	}
}
