package com.talsatra.webface.eclipse.editors;

import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.AppletBuilderModule;
import com.talsatra.scotty.Scotty;
import com.talsatra.scotty.modules.EventEditor;
import com.talsatra.scotty.modules.ScottyModule;
import com.talsatra.webface.eclipse.TreeView;
import com.talsatra.webface.eclipse.WFDialog;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Hashtable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * The WebFace editor of a layout file (*.cfg, the builder's file form). It hosts a Scotty, whose
 * package init file loads the builder and the event editor; builder calls go to the builder, event
 * calls to the event editor, and the builder's work area is shown through SWT_AWT.
 */
public class WebFaceEditor extends EditorPart {

  /**
   * the module names given in /packages/webface/scottyinit.init
   */
  protected static final String BUILDER = "AppletBuilder";
  protected static final String EVENTEDITOR = "EventEditor";

  protected Scotty scotty = null;
  protected AppletBuilderModule builder = null;
  protected EventEditor eventEditor = null;
  protected File currentFile = null;
  protected TreeView componentTree = null;
  protected Display display = null;
  protected Composite area = null;
  protected boolean dirty = false;

  /**
   * the two-click pick of startConnectComponents: running, and its first component
   */
  protected boolean connecting = false;
  protected MLayoutComponent connectSource = null;

  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    if (!(input instanceof IPathEditorInput)) throw new PartInitException("No layout file: " + input);
    setSite(site);
    setInput(input);
    currentFile = ((IPathEditorInput)input).getPath().toFile();
    setPartName(currentFile.getName());
  }

  /**
   * Shows the work area, then reads the file into the builder; an empty or new file starts a new
   * layout, which the builder sizes to its area.
   */
  public void createPartControl(Composite parent) {
    display = parent.getDisplay();
    scotty = new Scotty();
    builder = (AppletBuilderModule)scotty.getModule(BUILDER);
    eventEditor = (EventEditor)scotty.getModule(EVENTEDITOR);
    new EditorModule().initialize(scotty, new String[] {"WebFaceEditor"});

    area = new Composite(parent, SWT.EMBEDDED);
    parent.setLayout(new FillLayout());
    Frame frame = SWT_AWT.new_Frame(area);
    frame.setLayout(new BorderLayout());
    frame.add(scotty.getWorkArea(), BorderLayout.CENTER);
    parent.layout();
    Rectangle size = area.getClientArea();
    if (size.isEmpty()) size = parent.getShell().getClientArea();
    frame.setSize(size.width, size.height);
    frame.validate();
    scotty.getWorkArea().validate_area();

    if (currentFile.length() == 0) builder.makeNewApplet();
    else if (!builder.setMCFG(Configuration.readConfiguration(currentFile.getPath()))) {
      Tools.printError(this, "Can't read the layout " + currentFile);
    }
    frame.validate();
  }

  public void doSave(IProgressMonitor monitor) {
    builder.getMCFG().storeConfiguration(currentFile.getPath());
    if (Configuration.lastException == null) setDirty(false);
  }

  public void doSaveAs() {
  }

  public boolean isDirty() {
    return dirty;
  }

  public boolean isSaveAsAllowed() {
    return false;
  }

  public void setFocus() {
    area.setFocus();
  }

  protected void setDirty(boolean dirty) {
    this.dirty = dirty;
    firePropertyChange(PROP_DIRTY);
  }

  public File getCurrentFile() {
    return currentFile;
  }

  public void doCopy() {
    builder.doCopy();
  }

  public void doCut() {
    builder.doCut();
    layoutChanged();
  }

  /**
   * like addComponent: the next click places the copy
   */
  public void doPaste() {
    builder.doPaste();
  }

  /**
   * the next click in a container places the component
   */
  public void addComponent(MLayoutComponent comp) {
    builder.addComponent(comp);
  }

  public MLayoutComponent getActualComponent() {
    return builder.getActualComponent();
  }

  public MLayoutComponent getRootComponent() {
    return builder.getRootComponent();
  }

  public Configuration getCONF() {
    return builder.getCONF();
  }

  /**
   * a release on a component wrapper: selects, places a pending component, changes the layer
   */
  public void mouseReleased(MouseEvent e) {
    builder.mouseReleased(e);
  }

  /**
   * selects the component in the builder as a click on it would
   */
  public void objectSelectedByUser(MLayoutComponent comp) {
    builder.componentSelected(comp);
  }

  public void registerComponentTree(TreeView tree) {
    componentTree = tree;
  }

  /**
   * the next two components selected are the source and the target of the connections edited in
   * the dialog "eventeditor"; called again, it stops the pick
   */
  public void startConnectComponents() {
    connecting = !connecting;
    connectSource = null;
    eventEditor.editEvents();
  }

  /**
   * the connections from the dialog "eventeditor", in the form EventEditor.setEvents reads
   */
  public void setEvents(String eventlist) {
    eventEditor.setEvents(eventlist);
    setDirty(true);
  }

  public void sendEventToActualComponent(Object event, Object eventtype, Object eventdata) {
    Hashtable ht = new Hashtable();
    if (event != null) ht.put("eventname", event);
    if (eventtype != null) ht.put("datatype", eventtype);
    if (eventdata != null) ht.put("Data", eventdata);
    eventEditor.sendEventToActualComponent(ht);
  }

  /**
   * There is no web service manager yet.
   */
  public void showWSServiceManager() {
    new WFDialog(getSite().getShell(), this, "Web Service Manager", "notimplemented").open();
  }

  /**
   * The layout or the selection changed: mark it and refresh the tree view.
   */
  protected void layoutChanged() {
    setDirty(true);
    if (componentTree != null) componentTree.refreshContent();
  }

  /**
   * Takes a new selection as the next pick of startConnectComponents; the second opens the dialog.
   */
  protected void takeConnectPick() {
    MLayoutComponent comp = builder.getActualComponent();
    if (connectSource == null) {
      connectSource = comp;
      return;
    }
    connecting = false;
    Hashtable data = eventEditor.showEventEditor(connectSource, comp);
    new WFDialog(getSite().getShell(), this, "Events", "eventeditor", data).open();
  }

  /**
   * Told of the register changes like every module. A new selection (a click, a tree pick, a
   * placed component) goes to the editor once the builder has done with the event.
   */
  protected class EditorModule extends ScottyModule {
    public void scottyRegisterUpdated(String reg) {
      if (!reg.equalsIgnoreCase("ActualComponent")) return;
      EventQueue.invokeLater(new Runnable() {
        public void run() {
          if (!display.isDisposed()) display.asyncExec(new Runnable() {
            public void run() {
              layoutChanged();
              if (connecting) takeConnectPick();
            }
          });
        }
      });
    }
  }
}
