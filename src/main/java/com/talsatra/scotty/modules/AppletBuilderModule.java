/*
 * Runs an editor for a tree of layout components: a root panel holds the edited applet, an
 * optional component tree mirrors its structure, and a strip of buttons below stands in for
 * components that have no on-screen form. Menu commands registered in initialize call methods here
 * by name, and mouseReleased ties things together by tracking the selection, placing a component
 * queued by addComponent and finishing a move armed by changeLayer. The applet, invisibleTable,
 * mttree and the isRebuildingTree and isSelectingItem flags are shared by all these paths. A new
 * applet therefore goes through startBuilder, cleanUp and then the wrapping and buildComponentTree
 * steps, in that order. Configurations come in through setMCFG and insertMCFG and go out through
 * getMCFG, getCONF and publish, and the simulation table in the register is applied to both the
 * applet and the simulator.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MAppletSimulator;
import com.talsatra.common.awt.MBorderLayout;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MImage;
import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.common.vbt.MPanel;
import com.talsatra.common.vbt.MTCheckboxRadio;
import com.talsatra.common.vbt.MTPanel;
import com.talsatra.common.vbt.MTScrollPanel;
import com.talsatra.common.vbt.MTTree;
import com.talsatra.common.vbt.MTTreeNode;
import com.talsatra.scotty.ComponentAbstraction;
import com.talsatra.scotty.ImageStorageOptimizer;
import com.talsatra.scotty.MLayoutComponentListener;
import com.talsatra.scotty.Scotty;
import com.talsatra.scotty.ScottyMovable;
import com.talsatra.scotty.ScottyMovableRoot;
import com.talsatra.scotty.ScottyWorkArea;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import java.util.Base64;

/**
 * The invisible-component buttons register this object as their mouse listener, so the listener
 * type comes from BuilderModule, and mouseReleased must handle ScottyMovableRoot, ScottyMovable
 * and InvisibleButton sources.
 */
public class AppletBuilderModule extends BuilderModule {	
  /**
   * Root panel placed in the centre of the work area; the edited applet is added to it and sized
   * 15 pixels inside it on every side.
   */
  protected MContainer mroot = new MPanel();
  
  /**
   * Null while the component tree is hidden; most tree helpers check it and do nothing, but
   * getNodeFor(Object) reads it directly.
   */
  protected MTTree mttree;
  protected MContainer mttreeContainer;
  protected MLayoutComponentListener mttreeListener;
  
  /**
   * The top container being edited; null before the first new applet and after cleanUp, and
   * scottyRegisterUpdated only tracks the tree setting while it is null.
   */
  protected MContainer actualApplet;
  /**
   * The current selection: either the ScottyMovable around a visible component or the
   * InvisibleButton standing for an invisible one; getActualComponent maps both back to the model
   * component.
   */
  protected Object actualComponent;
  /**
   * A component queued by addComponent and waiting for a click on a container; while it is set,
   * further addComponent calls are ignored and insertMCFG returns at once.
   */
  protected MLayoutComponent addedComponent;
  protected ScottyWorkArea workarea;
  protected ScrollPane invisibleScrollPanel;
  protected Panel invisiblePanel;
  /**
   * Two-way map holding button to invisible component and component to button; it is replaced by a
   * new table whenever the button strip is rebuilt.
   */
  protected Hashtable invisibleTable;
  /**
   * Holds either a ScottyMovable or an MInvisibleComponent; doPaste clones it on each paste, so
   * one copy can be pasted several times.
   */
  protected Object clipboard;
  /**
   * Set when the component being placed comes from a composed source; cleared when an add
   * completes or is cancelled.
   */
  protected boolean actualComponentLoaded;
  
  protected String savemoduleName;
  protected String publishmoduleName;
  protected String installdialogName;
  protected String publishdialogName;
  protected String appletsimuldialogName;
  /**
   * While true, buildComponentTree returns without work; it is raised around bulk rebuilds of the
   * button strip and through most of setMCFG.
   */
  protected boolean isRebuildingTree;
  /**
   * Breaks the loop between mouseReleased, which selects the matching tree node, and
   * componentSelected, which turns a tree selection into a synthetic mouse release.
   */
  protected boolean isSelectingItem;
  /**
   * Holds the negation of the ViewShowComponentTree register; it starts true, so the tree stays
   * hidden when the register is unset.
   */
  protected boolean isTreeOff = true;
  /**
   * Saved when the tree panel is removed and applied when it is built again, so the tree keeps its
   * size across hide and show.
   */
  protected Dimension lastTreeSize = new Dimension(100, 200);
  
  /**
   * Taken from EnableSimulation in the simulation table; when true, the simulator is put into
   * configurations under ACTUALAPPLET.
   */
  protected boolean isSimualtionEnabled;
  
  protected MenuItem composeOrDecomposeMenuItem;
  protected MenuItem changeLayerMenuItem;
  protected MenuItem changeSizeLocationMenuItem;
  protected MenuItem editAppletSimulation;
  protected MenuItem editComponentDragMode;
  protected MenuItem editComponentDND;
  /**
   * First step of a two-step move: changeLayer() arms it with the selected component, and the next
   * mouse release on a container calls changeLayer(x, y).
   */
  protected boolean changingLayer;
  protected MLayoutComponent mlcToChangeLayer;
  protected MAppletSimulator appletSimulator = new MAppletSimulator();
  /**
   * Copied into Configuration.httpUserAgent by startBuilder and into each new applet's
   * configuration under USERAGENT.
   */
  public static String httpUserAgent = "TNM:Scotty(AppletBuilder)";
  
  /**
   * Working copies used by the drag-and-drop dialog callbacks; editComponentDND sets all five to
   * null once showDialog returns.
   */
  protected Hashtable currentDragTable;
  protected Hashtable currentDropTable;
  protected String currentDragItem;
  protected String currentDropItem;
  protected MLayoutComponent currentDNDComponent;
  
  public void initialize(Scotty sc, String[] arg) {
    super.initialize(sc, arg);
    // Only the two new-applet entries are registered enabled; every edit and tools entry starts
    // disabled.
    sc.registerMenuItem("Scotty.Menu.File\nScotty.Menu.File.New\nScotty.Menu.File.New.Applet",
                         true, 0, this, getCommandHandler("makeNewApplet"), -1);
    sc.registerMenuItem("Scotty.Menu.File\nScotty.Menu.File.New\nScotty.Menu.File.New.TransparentApplet", 
			 true, 0 , this, getCommandHandler("makeNewTransparentApplet"), -1);
    composeOrDecomposeMenuItem = sc.registerMenuItem("Scotty.Menu.Edit\nScotty.Menu.Edit.Compose_Decompose",
		       false, 0, this, getCommandHandler("composeOrDecomposeComponent"), -1);
    changeLayerMenuItem = sc.registerMenuItem("Scotty.Menu.Edit\nScotty.Menu.Edit.ChangeLayer",
		       false, 0, this, getCommandHandler("changeLayer"), -1);                         
    // The only registration that passes a key code, VK_A, where the others pass 0.
    changeSizeLocationMenuItem = sc.registerMenuItem("Scotty.Menu.Edit\nScotty.Menu.Edit.ChangeSizeLocation",
		       false, KeyEvent.VK_A, this, getCommandHandler("changeSizeLocation"), -1);
    editComponentDragMode = sc.registerMenuItem("Scotty.Menu.Edit\nScotty.Menu.Edit.EditComponentDragMode",
		       false, 0, this, getCommandHandler("editComponentDragMode"), -1);
    editComponentDND = sc.registerMenuItem("Scotty.Menu.Edit\nScotty.Menu.Edit.EditComponentDND",
		       false, 0, this, getCommandHandler("editComponentDND"), -1);
    editAppletSimulation = sc.registerMenuItem("Scotty.Menu.Tools\nScotty.Menu.Tools.EditAppletSimulation",
				    false, 0, this, getCommandHandler("editAppletSimulation"), -1);
				    		       
    // Needs at least six arguments; index 0 is not read here, and indices 1 to 5 name the save
    // module, install dialog, publish dialog, publish module and simulation dialog.
    savemoduleName = arg[1];
    installdialogName = arg[2];
    publishdialogName = arg[3];
    publishmoduleName = arg[4];
    appletsimuldialogName = arg[5];
    
    // Read at start-up so that tree visibility follows the saved view setting even before any
    // applet exists.
    Boolean b = (Boolean)scotty.getScottyRegister("ViewShowComponentTree");
    if (b!=null) isTreeOff = !b.booleanValue();
    mroot.setCursor(Cursor.getDefaultCursor());
  }
  
  /**
   * A wrapper maps to its visible component and a button to its invisible component through
   * invisibleTable; any other selection, including null, gives null.
   */
  public MLayoutComponent getActualComponent() {
    if (actualComponent instanceof ScottyMovable) return ((ScottyMovable)actualComponent).getMVisibleComponent();
    if (actualComponent instanceof Button) return (MLayoutComponent)invisibleTable.get(actualComponent);
    return null;
  }
  
  public MLayoutComponent getRootComponent() {
    return actualApplet;
  }

  /**
   * A visible component is highlighted through its wrapper, found as its change-state listener; a
   * button is recoloured with the register colours, which default to red for active and black for
   * inactive.
   */
  public void setActivAsComponent(Object comp, boolean activ) {
    if (comp instanceof ScottyMovable) {
      ((ScottyMovable) comp).setActivAsComponent(activ);
    } else if (comp instanceof MVisibleComponent){
      ((ScottyMovable) ((MVisibleComponent)comp).getMChangeStateListener()).setActivAsComponent(activ);
    } else if (comp instanceof Button) {
      if (activ) ((Button)comp).setForeground((Color)scotty.getScottyRegister("ActivComponentColor", Color.red)); 
      else ((Button)comp).setForeground((Color)scotty.getScottyRegister("InactivComponentColor", Color.black));
    }
  }
  /**
   * A release on the root wrapper only cancels a pending add. Any other release swaps the
   * highlight, publishes the selection under ActualComponent and syncs the tree; if an add is
   * pending and the clicked wrapper holds a non-composed container that accepts additions, the
   * component is placed there at the release point.
   */
  public void mouseReleased(MouseEvent e) {
    if (e.getSource() instanceof ScottyMovableRoot) {
      if (addedComponent != null) {
        addedComponent = null;
	actualComponentLoaded = false;
	scotty.popToolTip();
	actualApplet.getInternalComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
      return;
    }
    Object oldActualComponent = actualComponent;
    actualComponent = e.getSource();
    setActivAsComponent(oldActualComponent, false);
    setActivAsComponent(actualComponent, true);
    scotty.setScottyRegister("ActualComponent", getActualComponent());
    isSelectingItem = true;
    if (mttree != null) {
      mttree.deselectAll();
      mttree.selectNodeWithData(getActualComponent(), mttree.getRoot());
      // Moves the tree cursor to the first selected node, which selectNodeWithData has just chosen
      // for the new selection.
      mttree.setCursorNode((MTTreeNode)mttree.getSelectedNodes().elementAt(0));
      // Activity is forced on only while the focus rectangle is read and is then restored, so a
      // selection made on the canvas leaves the tree's active state unchanged.
      boolean is_active = mttree.isActive();
      mttree.setActive(true);
      Rectangle rect = mttree.getFocusRectangle();
      mttree.setActive(is_active);
      GTools.focusRectangle(mttree, rect);
      mttree.repaint();
    }
    isSelectingItem = false;
    if ((actualComponent instanceof ScottyMovable) && 
        (getActualComponent() instanceof MContainer) &&
	((MContainer)getActualComponent()).isAddingEnabled() &&
	!((ScottyMovable)actualComponent).isModuleLoaded()){
      MContainer actualContainer = (MContainer)getActualComponent();
      if (addedComponent != null){
        scotty.popToolTip();
        actualApplet.getInternalComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	// The location is set before the add and again after it, because addComponentReally only
	// re-applies a location whose x and y are both non-zero, and wrapping can move the component.
	if (addedComponent instanceof MVisibleComponent){
	  ((MVisibleComponent)addedComponent).setLocation(e.getPoint());
	}
	actualContainer.addComponent(addedComponent);
	// If adding left the internal component with no parent, the container did not take it, so the
	// add is dropped without wrapping or tree work.
	if ((addedComponent instanceof MVisibleComponent)&&((MVisibleComponent)addedComponent).getInternalComponent().getParent() == null) 
	  addedComponent = null;
	if (addedComponent != null){
	  addComponentReally(addedComponent);
	}
	if (addedComponent instanceof MVisibleComponent){
	  ((MVisibleComponent)addedComponent).setLocation(e.getPoint());
	}
        addedComponent = null;
      }
    }
    // A pending layer move is finished by the same release that has just made the clicked
    // component the selection.
    if (changingLayer == true){
      changeLayer(e.getX(),e.getY());
    }
  }
  
  /**
   * Only queues the component and shows a crosshair; the real placement happens on the next
   * release over a container. Without an applet it just warns, and a second request while one is
   * pending is ignored.
   */
  public void addComponent(MLayoutComponent comp) {
    if (actualApplet == null) Tools.printWarning(this, "Please make new Applet first!");
    else if ((comp != null)&&(addedComponent == null)){
      scotty.pushToolTip("Scotty.AppletBuilder.TooltipText.SelectPanel", "Select panel...");
      addedComponent = comp;
      actualApplet.getInternalComponent().setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }
  }
  
  /**
   * Precondition: comp is already in its parent container. A visible component gets default
   * settings, a ScottyMovable wrapper and a full rebuild of the strip, since it may be a container
   * holding invisible components; an invisible one gets a button of its own.
   */
  public void addComponentReally(MLayoutComponent comp) {
    comp.debug_mode = isDebugMode();
    comp.events_off = isUsingEventsDisabled();
    Point location = null;
    if (comp instanceof MVisibleComponent) {
      location = ((MVisibleComponent)comp).getLocation();
    }
    MLayoutComponent parent = comp.getParent();
    System.err.println("acr:"+ location +" "+parent);
    if (comp instanceof MVisibleComponent) {
      MVisibleComponent mvcomp = (MVisibleComponent)comp;
      // A location with a zero coordinate is not re-applied; (0, 25) is skipped and (10, 25) is
      // set again.
      if ((location != null) && (location.x != 0) && (location.y != 0))
	mvcomp.setLocation(location);
      // A size with a zero side becomes 40 by 40, so a new component is visible and can be
      // grabbed; 0 by 30 also becomes 40 by 40.
      if ((mvcomp.getSize().width == 0) || (mvcomp.getSize().height == 0))
	mvcomp.setSize(40,40);
      System.err.println("mvcomp = "+ mvcomp +" scotty = "+ scotty);
      ScottyMovable sm = new ScottyMovable(mvcomp, scotty);
      actualComponentLoaded = false;
      sm.getParent().validate();
      ScottyMovable.setBorderVisible(sm, true);
      // The strip is rebuilt from the whole applet, and the raised flag makes buildComponentTree
      // return early meanwhile.
      invisibleTable = new Hashtable();
      invisiblePanel.removeAll();
      isRebuildingTree = true;
      showInvisibleComponents(actualApplet);
      isRebuildingTree = false;
    } else {
      Button b = new InvisibleButton();
      b.setFont(new Font(scotty.getFont().getFamily(), scotty.getFont().getStyle(), scotty.getFont().getSize() - 4));
      if (comp.getName() == null) {
        // An unnamed component is labelled with its simple class name, so a class a.b.Foo gives
        // the label Foo.
        comp.setName(comp.getClass().getName().substring(comp.getClass().getName().lastIndexOf(".")+1));
      }
      b.setLabel(comp.getName());
      // Both directions are stored, so a clicked button finds its component and layout code finds
      // a component's button.
      invisibleTable.put(b, comp);
      invisibleTable.put(comp, b);
      b.addMouseListener(this);
      invisiblePanel.add(b);
      invisiblePanel.validate();
      // The strip starts at 0 by 0, so on the first button its parent is sized to 10 by 50 and the
      // work area is laid out again to show it.
      if (invisibleScrollPanel.getSize().height < 5) {
        invisibleScrollPanel.getParent().setSize(10, 50);
        workarea.validate_area();
      }
      invisibleScrollPanel.validate();
    }
    addComponentToTree(comp);
  }
  
  /**
   * Adds straight into a given container with no click placement, then wraps and registers the
   * component as usual.
   */
  public void addComponent(MContainer parent, MLayoutComponent comp) {
    parent.addComponent(comp);
    addComponentReally(comp);
  }
  
  /**
   * Reacts to register changes by name, ignoring case. With no applet, only the tree setting is
   * kept; otherwise preview, name display, tree visibility, editor changes, container structure
   * and the simulation table each get their own refresh.
   */
  public void scottyRegisterUpdated(String reg) {
    if (actualApplet == null) {
      if (reg.equalsIgnoreCase("ViewShowComponentTree")) {
        Boolean b = (Boolean)scotty.getScottyRegister(reg);
	isTreeOff = true;
        if (b != null) isTreeOff = !b.booleanValue();
      }
      return;
    }
    if (reg.equalsIgnoreCase("ViewPreviewMode")) {
      Boolean b = (Boolean)scotty.getScottyRegister(reg);
      // Preview mode hides the borders of the applet and root wrappers; leaving it shows them
      // again.
      ScottyMovable.setBorderVisible((ScottyMovable)actualApplet.getMChangeStateListener(), !b.booleanValue());
      ((ScottyMovable)mroot.getMChangeStateListener()).setBorderVisible(!b.booleanValue());
      // Hiding and showing the root forces the whole canvas to repaint with the new setting.
      mroot.getInternalComponent().setVisible(false);
      mroot.getInternalComponent().setVisible(true);
    } else if (reg.equalsIgnoreCase("ViewShowNames")) {
      mroot.getInternalComponent().setVisible(false);
      mroot.getInternalComponent().setVisible(true);
    } else if (reg.equalsIgnoreCase("ViewShowComponentTree")) {
      Boolean b = (Boolean)scotty.getScottyRegister(reg);
      isTreeOff = true;
      if (b != null) isTreeOff = !b.booleanValue();
      buildComponentTree();
    } else if (reg.equalsIgnoreCase("UpdateEditorChanges")) {
      // Relabels the selected component's tree node after an editor change; any exception, such as
      // no tree or no selection, is ignored.
      try {
        actualApplet.repaint();
	getNodeFor(getActualComponent()).setLabel(getActualComponent().getName());
	mttree.calculatePreferredSize();
	mttree.repaint();
      } catch (Exception e) {}
    } else if (reg.equalsIgnoreCase("ContainerWithChangedStructure")) {
      MLayoutComponent container = (MLayoutComponent)scotty.getScottyRegister("ContainerWithChangedStructure");
      if ((container instanceof MContainer)&&(mttree != null)) {
        MTTreeNode mtn = getNodeFor(container);
	// The node's children are cleared and rebuilt from the container's current children, and its
	// open state is put back afterwards.
	boolean is_opened = mtn.isOpened();
	mtn.getSubNodes().removeAllElements();
	MContainer cont = (MContainer)container;
	int len = cont.getMLayoutComponentCount();
	for (int i=0; i<len; i++) {
	  // Since the subnodes were just cleared, addComponentToTree finds no node for each child and
	  // creates one under this container's node.
	  addComponentToTree(cont.getMLayoutComponentAt(i));
	}
	mtn.setOpened(is_opened);
      }
    } else if (reg.equalsIgnoreCase("AppletSimulationTable")) {
      updateAppletSimulationTable();
    }
  }
  
  public void makeNewApplet() {
    preProcessNewApplet();
    // The two new-applet commands differ only in the root type: MPanel here, MTPanel for the
    // transparent one.
    actualApplet = new MPanel();
    postProcessNewApplet();
  }
  
  public void makeNewTransparentApplet() {
    preProcessNewApplet();
    actualApplet = new MTPanel();
    postProcessNewApplet();
  }
  
  /**
   * Finalizes whichever builder is current, which may prompt to save, and ignores any failure such
   * as no current builder. It then makes sure the work area exists and clears the previous applet.
   */
  protected void preProcessNewApplet() {
    try {
      ((BuilderModule)scotty.getModule((String)scotty.getScottyRegister("CurrentBuilderName"))).finalizeBuilder();
    } catch (Exception e) {}
    try {
      startBuilder();
    } catch (Throwable exc){
   	exc.printStackTrace();
    }
    cleanUp();
    workarea.validate_area();
    
  }
  
  
  
  public ScottyWorkArea getWorkArea(){
    return workarea;
  }
  
  /**
   * Returns the plain int sum; for example add2(2, 3) gives 5.
   */
  public int add2(int a,int b){
	return (a+b);
  }
  
  
  
  /**
   * Gives the new applet the debug and event settings, a configuration and a ScottyMovable
   * wrapper, then builds the tree and hooks the simulator.
   */
  protected void postProcessNewApplet() {
    actualApplet.debug_mode = isDebugMode();
    actualApplet.events_off = isUsingEventsDisabled();
    // Removing before adding keeps the applet registered once as its own mouse-motion listener,
    // even if it was already registered.
    actualApplet.getInternalComponent().removeMouseMotionListener(actualApplet);
    actualApplet.getInternalComponent().addMouseMotionListener(actualApplet);
    Dimension size = mroot.getSize();
    actualApplet.setLocation(15, 15);
    // Leaves a 15-pixel margin on every side; a 600 by 400 root gives an applet at (15, 15) sized
    // 570 by 370.
    actualApplet.setSize(size.width - 30, size.height - 30);
    Configuration config = new Configuration();
    if (isSimualtionEnabled) config.put("ACTUALAPPLET", appletSimulator);
    config.put("USERAGENT", httpUserAgent);
    Hashtable sim_table = (Hashtable)scotty.getScottyRegister("AppletSimulationTable");
    if (sim_table != null) {
      Object use_authorization_obj = sim_table.get("UseAuthorization");
      boolean use_authorization = false;
      // Only the string true enables authorization; any other value or a missing key leaves it
      // off.
      if (use_authorization_obj != null) use_authorization = ("true".equals(use_authorization_obj.toString()) ? true : false);
      if (use_authorization == true) {
	// HTTP Basic credentials are login:password in Base64, so login a and password b give YTpi; a
	// missing entry becomes the text null through string concatenation.
	String enc = encodeBase64(sim_table.get("Login") +":"+ sim_table.get("Password"));
	config.put("AUTHORIZATION", "Basic "+enc);
      }
    }
    // The configuration reaches every component before the applet is attached, wrapped and listed
    // in the tree.
    actualApplet.applyConfigurationToTree(config);
    mroot.addComponent(actualApplet);
    new ScottyMovable(actualApplet, scotty);
    buildComponentTree();
    appletSimulator.initializeListener(actualApplet);
  }

  /**
   * Terminates the applet's wrapper, takes the applet out of the root and empties the strip and
   * table, then removes the work area and tree panel from the GUI. With no applet only the shared
   * parts are reset, and any exception is printed rather than thrown.
   */
  public void cleanUp() {
    try {
      if (actualApplet != null) {
	try {
	  ((ScottyMovable)actualApplet.getMChangeStateListener()).terminate();
	}catch (Exception exc){
	  exc.printStackTrace();
	  }
        mroot.getInternalComponent().repaint();
        mroot.removeComponent(actualApplet);
	actualApplet = null;
	invisiblePanel.removeAll();
      }
      invisibleTable = new Hashtable();
      addedComponent = null;
      scotty.removeGUIPart(workarea);
      if (mttree != null) {
	scotty.removeGUIPart(mttreeContainer.getInternalComponent());
        // Remembers the panel size so the next tree build reuses it.
        lastTreeSize = mttreeContainer.getSize();
	mttree = null;
	mttreeListener = null;
      }
    } catch (Exception exc){
	exc.printStackTrace();
      }
  }
  
  /**
   * Disables the edit and tools entries, clears the image cache and offers to save through the
   * ConfirmDialog module by calling fileSave on the save module. It then cleans up and always
   * returns null.
   */
  public String finalizeBuilder() {
    composeOrDecomposeMenuItem.setEnabled(false);
    changeLayerMenuItem.setEnabled(false);
    changeSizeLocationMenuItem.setEnabled(false);
    editAppletSimulation.setEnabled(false);
    editComponentDragMode.setEnabled(false);
    editComponentDND.setEnabled(false);
    ImageStorageOptimizer.cleanImageCache();
    DialogModule dm = (DialogModule)scotty.getModule("ConfirmDialog");
    if (dm != null) if (dm.showConfirmDialog("Scotty.Dialog.SaveAppletConfirmation.Title", "Scotty.Dialog.SaveAppletConfirmation.Text")){
      try {
        scotty.invokeFunction(savemoduleName, "fileSave", null, null);
      } catch (Exception exc) {
	Tools.printError(this, getName()+":"+exc.getMessage());
      }
    }
    cleanUp();
    return null;
  }
  
  /**
   * Marks this module as the current Applet builder and sets the user agent. The work area, root
   * wrapper and strip are created only on the first call, while workarea is still null.
   */
  public String startBuilder() {
    ImageStorageOptimizer.cleanImageCache();
    scotty.setScottyRegister("CurrentBuilderType", "Applet");
    scotty.setScottyRegister("CurrentBuilderName", getName());
    Configuration.httpUserAgent = httpUserAgent;
    if (workarea == null) {
      mroot.setName(scotty.getTranslation("Scotty.Builder."+ this.getClass().getName(), "Applet Builder"));
      workarea = new ScottyWorkArea(scotty);
      workarea.setName(mroot.getName());
      workarea.addGUIPart(mroot.getInternalComponent(), ScottyWorkArea.SWA_CENTER);
      new ScottyMovableRoot(mroot, scotty);
      invisibleScrollPanel = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);
      invisibleScrollPanel.setSize(0, 0);
      invisiblePanel = new Panel();
      invisibleScrollPanel.add(invisiblePanel);
      // Zero rows with five columns means rows are added as needed, so seven buttons fill two
      // rows.
      invisiblePanel.setLayout(new GridLayout(0, 5));
      workarea.addGUIPart(invisibleScrollPanel, ScottyWorkArea.SWA_SOUTH);
    }
    return null;
  }
  
  public boolean canInsertMCFG() {
    return true;
  }
  
  public boolean canStoreMCFG() {
    return true;
  }
  
  /**
   * Builds the object from the configuration with getObjectToInsert, restores its events from the
   * Events table and pastes it through a temporary swap of the clipboard, so the user's clipboard
   * is unchanged. It returns null on success or when an add is pending, and an error key
   * otherwise.
   */
  public String insertMCFG(Configuration cfg) {
    System.err.println("insertMFG aufgerufen "+addedComponent);
    if (addedComponent != null) return null;
    try {
      Object obj = getObjectToInsert(cfg);
      if (!((obj instanceof ScottyMovable)||(obj instanceof MInvisibleComponent))) return "Scotty.AppletBuilder.ErrorMessage.Can_not_insert_component";
      Hashtable events = (Hashtable)cfg.get("Events");
      if ((events != null)&&(obj instanceof ScottyMovable)) {
        GTools.putEventsFromHashtable(((ScottyMovable)obj).getMVisibleComponent(), events);
      }
      Object clipboard_old = clipboard;
      clipboard = obj;
      // A pasted wrapper is marked as loaded from a module configuration until the add completes.
      if (obj instanceof ScottyMovable) actualComponentLoaded = true;
      doPaste();
      clipboard = clipboard_old;
      return null;
    } catch (Exception e) {
      return "Scotty.AppletBuilder.ErrorMessage.Can_not_insert_component";
    }
  }
  
  /**
   * Resets the simulator listener while the selection is cloned and hooks it up again after. The
   * applet's parent link to mroot is cleared only for the clone and then restored.
   */
  public Configuration getCurrentMCFG() {
    if (actualApplet != null) {
      appletSimulator.resetListener();
      workarea.requestFocus();
      if ((actualComponent instanceof ScottyMovable)||(actualComponent instanceof Button)) {
        Container parent = (Container)mroot.getInternalComponent();
        actualApplet.setParent(null);
        if (actualComponent instanceof Button) Tools.cloneObject(invisibleTable.get(actualComponent));
	else Tools.cloneObject(actualComponent);
        actualApplet.setParent(mroot);
      }
      appletSimulator.initializeListener(actualApplet);
      return null;
    } else return null;
  }
  
  /**
   * Depth-first, each component's event array is moved into the table under the component itself
   * and cleared on the component; the same table is returned.
   */
  protected Hashtable moveEventsToHashtable(MLayoutComponent mlc, Hashtable table) {
    MAWTEvent[] events = mlc.getEvents();
    if (events != null) {
      table.put(mlc, events);
      mlc.setEvents(null);
    }
    if (mlc instanceof MContainer) {
      int len = ((MContainer)mlc).getMLayoutComponentCount();
      for (int i=0; i<len; i++) {
        moveEventsToHashtable(((MContainer)mlc).getMLayoutComponentAt(i), table);
      }
      return table;
    }
    return table;
  }
  
  /**
   * The applet's wrapper is made the selection just for the getCurrentMCFG call, so the whole
   * applet is captured, and the previous selection is then restored.
   */
  public Configuration getMCFG() {
    Object actualComponent_old = actualComponent;
    actualComponent = (ScottyMovable) actualApplet.getMChangeStateListener();
    Configuration mcfg = getCurrentMCFG();
    // A failure while cloning the addon data is reported and the addons are left out, while the
    // rest of the configuration is still returned.
    if (addonDataTable.size() > 0) {
      try {
        mcfg.put("AddonDataTable", Tools.cloneObject(addonDataTable));
      } catch (Throwable exc) {
        Tools.printError(exc, "Can't store addons. Skipping them!");
      }
    }
    actualComponent = actualComponent_old;
    Hashtable publish_table = (Hashtable) scotty.getScottyRegister("PublishFileTable");
    if (publish_table != null) mcfg.put("PublishFileTable", publish_table);
    Hashtable sim_table = (Hashtable) scotty.getScottyRegister("AppletSimulationTable");
    if (sim_table != null) mcfg.put("AppletSimulationTable", sim_table);
    return mcfg;
  }
  
  /**
   * Loads a stored configuration: the wrapper under Layout supplies the new applet, addon and
   * simulation tables are applied, then the old applet is discarded and the new one is attached,
   * wrapped, listed and hooked to the simulator. It returns false on any exception, after clearing
   * isRebuildingTree.
   */
  public boolean setMCFG(Configuration cfg) {
    try {
      ScottyMovable sm = (ScottyMovable) cfg.get("Layout");
      MContainer new_applet = (MContainer)sm.getMVisibleComponent();
      System.err.println("A-1");
      Hashtable addonDataTable = (Hashtable)cfg.get("AddonDataTable");
      // A configuration without addons clears the current table rather than keeping the previous
      // applet's addons.
      if (addonDataTable == null) this.addonDataTable.clear();
      else this.addonDataTable = addonDataTable;
      
      System.err.println("A-2");
      Hashtable sim_table = (Hashtable) cfg.get("AppletSimulationTable");
      if (sim_table != null) {
	scotty.setScottyRegister("AppletSimulationTable", sim_table);
      	Object use_authorization_obj = sim_table.get("UseAuthorization");
      	boolean use_authorization = false;
      	if (use_authorization_obj != null) use_authorization = ("true".equals(use_authorization_obj.toString()) ? true : false);
      	if (use_authorization == true) {
	  String enc = encodeBase64(sim_table.get("Login") +":"+ sim_table.get("Password"));
	  cfg.put("AUTHORIZATION", "Basic "+enc);
        }
      }else {
        // With no stored simulation table an empty one is registered, so later reads of the
        // register find a table.
        scotty.setScottyRegister("AppletSimulationTable", new Hashtable());
      }
      System.err.println("A-3");
      updateAppletSimulationTable();
      // isSimualtionEnabled was just set by updateAppletSimulationTable from the table loaded
      // above.
      if (isSimualtionEnabled) cfg.put("ACTUALAPPLET", appletSimulator);
      new_applet.applyConfigurationToTree(cfg);

      Hashtable events = (Hashtable)cfg.get("Events");
      if (events != null) GTools.putEventsFromHashtable(new_applet, events);
      
      System.err.println("A-4");
      // Raised before startBuilder and cleanUp so no tree is built for a half-replaced applet; it
      // is cleared just before the final buildComponentTree.
      isRebuildingTree = true;
      startBuilder();
      System.err.println("A-5");
      cleanUp();
      System.err.println("A-6");
      scotty.addGUIPart(workarea, ScottyWorkArea.SWA_CENTER);
      workarea.validate_area();
      actualApplet = new_applet;
      // The internal component is taken out of the stored wrapper, added through mroot so the
      // model records the applet, then moved from mroot's AWT container back into the wrapper,
      // which goes into mroot in its place.
      sm.remove(actualApplet.getInternalComponent());
      mroot.addComponent(actualApplet);
      ((Container)mroot.getInternalComponent()).remove(actualApplet.getInternalComponent());
      sm.add(actualApplet.getInternalComponent());
      ((Container)mroot.getInternalComponent()).add(sm);
      mroot.getInternalComponent().validate();
      ScottyMovable.setBorderVisible(sm, true);
      showInvisibleComponents(actualApplet);
      // Debug and event settings are applied again from the register, overriding whatever the
      // loaded components carried.
      setDebugMode(isDebugMode());
      setUsingEventsDisabled(isUsingEventsDisabled());
      isRebuildingTree = false;
      buildComponentTree();
      System.err.println("A7");
      Hashtable publish_table = (Hashtable)cfg.get("PublishFileTable");
      if (publish_table != null) scotty.setScottyRegister("PublishFileTable", publish_table);
      else scotty.setScottyRegister("PublishFileTable", new Hashtable());
      appletSimulator.initializeListener(actualApplet);
     
      
      return true;
    } catch (Exception exc) {
      isRebuildingTree = false;
    return false;
  }
  }
  
  
  /**
   * Composed containers are skipped. Buttons are added for a container's own invisible children
   * before any nested container is visited, so an applet-level timer gets its button before one
   * inside a sub-panel.
   */
  protected void showInvisibleComponents(MContainer cont) {
    if (((ScottyMovable)cont.getMChangeStateListener()).isModuleLoaded()) return;
    for (int i=0; i<cont.getMLayoutComponentCount(); i++) {
      MLayoutComponent comp = cont.getMLayoutComponentAt(i);
      if (comp instanceof MInvisibleComponent) {
        addComponentReally(comp);
      }
    }
    for (int i=0; i<cont.getMLayoutComponentCount(); i++) {
      MLayoutComponent comp = cont.getMLayoutComponentAt(i);
      if (comp instanceof MContainer) {
        showInvisibleComponents((MContainer)comp);
      }
    }
  }
  
  /**
   * Collects every component in the subtree, then keeps only the events whose target lies inside
   * it.
   */
  protected void removeExternEvents(MLayoutComponent mlc) {
    Hashtable component_table = new Hashtable();
    fillComponentTable(mlc, component_table);
    removeExternEventsReally(mlc, component_table);
  }
  
  protected void fillComponentTable(MLayoutComponent mlc, Hashtable component_table) {
    component_table.put(mlc, mlc);
    if (mlc instanceof MContainer) {
      MContainer mcont = (MContainer) mlc;
      for (int i=0; i < mcont.getMLayoutComponentCount(); i++) {
        fillComponentTable(mcont.getMLayoutComponentAt(i), component_table);
      }
    }
  }
  
  /**
   * An event array left empty becomes null rather than a zero-length array.
   */
  protected void removeExternEventsReally(MLayoutComponent mlc, Hashtable component_table) {
    MAWTEvent[] events = mlc.getEvents();
    if (events != null) {
      Vector events_new = new Vector();
      for (int i=0; i<events.length; i++) {
        if (component_table.get(events[i].target) != null) events_new.addElement(events[i]);
      }
      if (events_new.size() == 0) mlc.setEvents(null);
      else {
        events = new MAWTEvent[events_new.size()];
	events_new.copyInto(events);
	mlc.setEvents(events);
      }
    }
    if (mlc instanceof MContainer) {
      MContainer mcont = (MContainer) mlc;
      for (int i=0; i < mcont.getMLayoutComponentCount(); i++) {
        removeExternEventsReally(mcont.getMLayoutComponentAt(i), component_table);
      }
    }
  }
  
  /**
   * The Layout wrapper from the current configuration, with its events attached again, becomes the
   * clipboard; any error is reported and the clipboard is unchanged.
   */
  public void doCopy() {
    try {
      Configuration mcfg = getCurrentMCFG();
      if (mcfg != null) {
        Hashtable events = (Hashtable)mcfg.get("Events");
	Object obj = mcfg.get("Layout");
        if ((events != null)&&(obj instanceof ScottyMovable)) {
          GTools.putEventsFromHashtable(((ScottyMovable)obj).getMVisibleComponent(), events);
        }
        clipboard = obj;
      }
    } catch (Throwable exc) {
      Tools.printError(exc, "Error in Copy()!");
    }
  }
  
  /**
   * The applet itself cannot be cut. The component is removed from its model and AWT parents, and
   * events crossing the cut are removed from both sides: the applet loses events aimed at the cut
   * part, and the cut part loses events aimed outside it.
   */
  public void doCut() {
    try {
      if (actualComponent == actualApplet.getMChangeStateListener()) return;
      appletSimulator.resetListener();
      if (actualComponent instanceof ScottyMovable) {
        ScottyMovable sm = (ScottyMovable)actualComponent;
	MVisibleComponent mvc = sm.getMVisibleComponent();
	((MContainer)mvc.getParent()).removeComponent(mvc);
	Container parent = sm.getParent();
	parent.remove(sm);
	parent.repaint();
        removeExternEvents(actualApplet);
	removeExternEvents(mvc);
	clipboard = actualComponent;
        removeComponentFromTree(mvc);
      } else if (actualComponent instanceof Button) {     
        // A selected button is mapped to its invisible component, which has no wrapper and only
        // needs model removal.
        MInvisibleComponent mic = (MInvisibleComponent)invisibleTable.get(actualComponent);
	((MContainer)mic.getParent()).removeComponent(mic);
	removeExternEvents(actualApplet);
	removeExternEvents(mic);
	clipboard = mic;
	removeComponentFromTree(mic);	
      }
      appletSimulator.initializeListener(actualApplet);      
      // The strip is rebuilt because the cut part may have been, or contained, an invisible
      // component.
      invisibleTable = new Hashtable();
      invisiblePanel.removeAll();
      showInvisibleComponents(actualApplet);
    } catch (Throwable exc) {
      exc.printStackTrace();
    }
  }
  
  /**
   * Pastes a fresh clone, so repeated pastes make separate components. The visible component is
   * taken out of the cloned wrapper so addComponentReally can wrap it again, and the clone is only
   * queued, so it lands on the next container click; an empty clipboard does nothing.
   */
  public void doPaste() {
    if (clipboard instanceof ScottyMovable) {
      ScottyMovable sm = (ScottyMovable) Tools.cloneObject(clipboard);
      MVisibleComponent mvc = sm.getMVisibleComponent();
      sm.remove(mvc.getInternalComponent());
      addComponent(mvc);
      if (sm.isModuleLoaded()) actualComponentLoaded = true;
    } else if (clipboard instanceof MInvisibleComponent) {
      MInvisibleComponent mic = (MInvisibleComponent) Tools.cloneObject(clipboard);
      addComponent(mic);
    }
  }
  
  /**
   * Turns the editor configuration into a runtime one: the wrapper is terminated, the editor-only
   * tables are dropped and the bare root component is stored under RawLayout.
   */
  public Configuration getCONF() {
    Configuration mcfg = getMCFG();
    ScottyMovable sm = (ScottyMovable)mcfg.get("Layout");
    MLayoutComponent mcont = sm.getMVisibleComponent();
    sm.terminate();
    mcfg.getInternalTable().remove("Layout");
    mcfg.getInternalTable().remove("AddonDataTable");
    mcfg.getInternalTable().remove("PublishFileTable");
    mcfg.getInternalTable().remove("AppletSimulationTable");
    mcfg.put("RawLayout", mcont);
    return mcfg;
  }
  
  /**
   * Runs the publish dialog and, on OK, records the path under the current operating system's
   * name, so each system keeps its own path. It then writes HTML, JAR and image files as chosen
   * and stores the configuration at the path; CurrentBuilderType is set back to Applet on both OK
   * and cancel.
   */
  public String publish(String path) {
    DialogModule dm = (DialogModule)scotty.getModule(publishdialogName);
    if (dm != null) {
      dm.callComponent("SETTRANSLATIONTABLE", scotty.dictionary.getInternalTable());
      dm.callComponent("CLEANUP", null);
      dm.showDialog();
      Object is_ok_button = dm.callComponent("ISOKPRESSED", null);
      if (is_ok_button != null) {
	Hashtable publish_table = (Hashtable)scotty.getScottyRegister("PublishFileTable");
	if (publish_table == null) publish_table = new Hashtable();
	publish_table.put(System.getProperty("os.name"), path);
	scotty.setScottyRegister("PublishFileTable", publish_table);
        ImageStorageOptimizer.optimizeMImageData();
        Configuration conf = getCONF();
	// Dialog answers are read as text, so only true, in any case, counts as chosen.
	boolean is_applet = Boolean.valueOf(dm.callComponent("ISAPPLET", null).toString()).booleanValue();
	boolean write_html = Boolean.valueOf(dm.callComponent("SHOULDWRITEHTML", null).toString()).booleanValue();
	boolean write_jar = Boolean.valueOf(dm.callComponent("SHOULDWRITEJAR", null).toString()).booleanValue();
	boolean externalize_images = Boolean.valueOf(dm.callComponent("SHOULDEXTERNALIZE", null).toString()).booleanValue();
	String [] arguments = new String [] {path};
	if (is_applet) {
	  scotty.setScottyRegister("CurrentBuilderType", "Applet");
	  if (write_html) {
	    try {
	      scotty.invokeFunction(publishmoduleName, "publishHTMLTemplate", null, arguments);
	    } catch (Exception exc) {
	      Tools.printError(exc, "while writing HTML");
	    }
	  }
	} else {
	  scotty.setScottyRegister("CurrentBuilderType", "Application");
	}
	if (write_jar) {
	  try {
	    scotty.invokeFunction(publishmoduleName, "publishJarFile", null, arguments);
	  } catch (Exception exc) {
	    Tools.printError(exc, "while writing JAR");
	  }
	}
	if (externalize_images) {
          String absolutePath = dm.callComponent("GETABSOLUTEPATH", null).toString();
	  // Images go beside the target file; a path with no parent gives an empty directory.
	  absolutePath = new File(absolutePath).getParent();
	  if (absolutePath == null) absolutePath = "";
	  String relativePath = dm.callComponent("GETRELATIVEPATH", null).toString();
	  String filePrefix = dm.callComponent("GETFILEPREFIX", null).toString();
	  Integer imageMinSize = new Integer(dm.callComponent("GETSIZE", null).toString());
	  Hashtable imageData = new Hashtable();
	  // The file counter starts at the string 0 and is kept in this table across the
	  // externalization.
	  imageData.put("FileCounter", "0");
	  ImageStorageOptimizer.externalizeImages((MLayoutComponent)conf.get("RawLayout"), absolutePath, relativePath, filePrefix, imageMinSize, imageData);
	}
	conf.storeConfiguration(path);
      }
      scotty.setScottyRegister("CurrentBuilderType", "Applet");
    }
    return null;
  }
  
  /**
   * Passes the runtime configuration and translations to the install dialog, then reads the HTML
   * and JAR names, trimmed, with null turned into an empty string.
   */
  public void install() {
    DialogModule dm = (DialogModule)scotty.getModule(installdialogName);
    if (dm != null) {
      dm.callComponent("SETCONFIGURATION", getCONF());
      dm.callComponent("SETTRANSLATIONTABLE", scotty.dictionary.getInternalTable());
      dm.showDialog();
      String html_file = (String)dm.callComponent("GETHTMLNAME", null);
      String jar_file = (String)dm.callComponent("GETJARNAME", null);
      if (html_file == null) html_file = "";
      else html_file = html_file.trim();
      if (jar_file == null) jar_file = "";
      else jar_file = jar_file.trim();
    }
  }
  
  public void setDebugMode(boolean debug_mode) {
    setDebugMode(actualApplet, debug_mode);
  }
  
  public void setUsingEventsDisabled(boolean events_off) {
    setUsingEventsDisabled(actualApplet, events_off);
  }
  
  /**
   * True only when the register holds Boolean true; null, false or any other value gives false.
   */
  protected boolean isDebugMode() {
    return new Boolean(true).equals(scotty.getScottyRegister("DebugEvents"));
  }
  
  protected boolean isUsingEventsDisabled() {
    return new Boolean(true).equals(scotty.getScottyRegister("EventsOff"));
  }
  
  /**
   * Sets the flag on the component and, depth-first, on every descendant.
   */
  protected void setDebugMode(MLayoutComponent mlc, boolean debug_mode) {
    mlc.debug_mode = debug_mode;
    if (mlc instanceof MContainer) {
      MContainer mcont = (MContainer) mlc;
      for (int i=0; i < mcont.getMLayoutComponentCount(); i++) {
        setDebugMode(mcont.getMLayoutComponentAt(i), debug_mode);
      }
    }
  }
  
  protected void setUsingEventsDisabled(MLayoutComponent mlc, boolean events_off) {
    mlc.events_off = events_off;
    if (mlc instanceof MContainer) {
      MContainer mcont = (MContainer) mlc;
      for (int i=0; i < mcont.getMLayoutComponentCount(); i++) {
        setUsingEventsDisabled(mcont.getMLayoutComponentAt(i), events_off);
      }
    }
  }
  
  /**
   * Registers screen rectangles in coordinates offset by sx and sy, adding each wrapper's location
   * on the way down, with the root at the origin. A child is clipped to its parent's size, so a 30
   * by 30 wrapper at (90, 70) in a 100 by 80 parent registers as (90, 70) sized 10 by 10.
   */
  public void registerAllComponentsForEventViewing (EventViewer viewer, MLayoutComponent mlc, int sx, int sy) {
    if (mlc instanceof MVisibleComponent) {
      if (((MVisibleComponent)mlc).isVisible()) {
        ScottyMovable sm = (ScottyMovable)((MVisibleComponent)mlc).getInternalComponent().getParent();
        Point p = sm.getLocation();
	if (mlc == getRootComponent()) p = new Point(0, 0);
	Dimension d = sm.getSize();
	MLayoutComponent parent = mlc.getParent();
	if ((parent != null)&&(mlc != getRootComponent())) {
          Point pp = new Point(0, 0);
	  Dimension pd =((MVisibleComponent) parent).getSize();
          Rectangle r = new Rectangle(p, d);
          Rectangle pr = new Rectangle(pp, pd);
          Rectangle intersec = pr.intersection(r);
          p = intersec.getLocation();
          d = intersec.getSize();
        }
	viewer.registerComponent(sx + p.x, sy + p.y, d.width, d.height, mlc);
	// Descends only into non-composed containers that allow both adding and removing, the same
	// rule the tree uses.
	if ((mlc instanceof MContainer)&&(!sm.isModuleLoaded())&&(((MContainer)mlc).isRemovingEnabled())&&(((MContainer)mlc).isAddingEnabled())) {
	  MLayoutComponent[] ml = ((MContainer)mlc).getMLayoutComponents();
	  if (ml != null) {
	    for (int i=0; i<ml.length; i++) {
	      registerAllComponentsForEventViewing(viewer, ml[i], sx + p.x, sy + p.y);
	    }
	  }
	}
      }
    } else {
      // Invisible components are placed by their buttons below the applet's wrapper, at 4 plus the
      // button's x and at the wrapper height plus 4 plus the button's y.
      ScottyMovable sm = (ScottyMovable)actualApplet.getInternalComponent().getParent();
      int ys = sm.getSize().height + 4;
      Button b = (Button)invisibleTable.get(mlc);
      if (b != null) {
        Point p = b.getLocation();
	Dimension d = b.getSize();
	viewer.registerComponent(4 + p.x, ys + p.y, d.width, d.height, mlc);
      }
    }
  }
  
  /**
   * Same walk without clipping or a root offset; visible entries are flagged true, and invisible
   * ones false at their button position below the applet's wrapper.
   */
  public void collectComponentAbstractions(MLayoutComponent mlc, Vector all, int sx, int sy) {
    if (mlc instanceof MVisibleComponent) {
      if (((MVisibleComponent)mlc).isVisible()) {
        ScottyMovable sm = (ScottyMovable)((MVisibleComponent)mlc).getInternalComponent().getParent();
        Point p = sm.getLocation();
	Dimension d = sm.getSize();
	ComponentAbstraction ca = new ComponentAbstraction(sx + p.x, sy + p.y, d.width, d.height, mlc.getName(), true, mlc);
	all.addElement(ca);
	if ((mlc instanceof MContainer)&&(!sm.isModuleLoaded())&&(((MContainer)mlc).isRemovingEnabled())&&(((MContainer)mlc).isAddingEnabled())) {
	  MLayoutComponent[] ml = ((MContainer)mlc).getMLayoutComponents();
	  if (ml != null) {
	    for (int i=0; i<ml.length; i++) {
	      collectComponentAbstractions(ml[i], all, sx + p.x, sy + p.y);
	    }
	  }
	}
      }
    } else {
      ScottyMovable sm = (ScottyMovable)actualApplet.getInternalComponent().getParent();
      int ys = sm.getSize().height + sm.getLocation().y;
      Button b = (Button)invisibleTable.get(mlc);
      if (b != null) {
        Point p = b.getLocation();
	Dimension d = b.getSize();
	ComponentAbstraction ca = new ComponentAbstraction(p.x, ys + p.y, d.width, d.height, mlc.getName(), false, mlc);
	all.addElement(ca);
      }
    }
  }
  
  
  /**
   * Hides the tree when it is switched off, and otherwise builds the tree panel once and then
   * fills its nodes again from the applet. The listener linking node events to componentSelected,
   * componentMoved and componentRenamed is created once per tree, and the guard flag is cleared
   * even after an error.
   */
  public void buildComponentTree() {
    if (isTreeOff) {
      removeComponentTree();
      return;
    }
    if (isRebuildingTree) return;
    isRebuildingTree = true;
    try {
      if (mttree == null) {
        mttree  = new MTTree();
	MImage plusImage, minusImage, folderClosedImage, folderOpenImage;
	// Node types are keyed by the strings MContainer, MInvisibleComponent, MVisibleComponent and
	// Composed, which getNewNodeFor and composeOrDecomposeComponent must use exactly.
	mttree.addNodeTypeDescription(plusImage = new MImage(new File(scotty.getScottyPackagePath(this, "plus.gif")).toString(), false),
                                      minusImage = new MImage(new File(scotty.getScottyPackagePath(this, "minus.gif")).toString(), false),
				      folderClosedImage = new MImage(new File(scotty.getScottyPackagePath(this, "folder_closed.gif")).toString(), false),
				      folderOpenImage = new MImage(new File(scotty.getScottyPackagePath(this, "folder_open.gif")).toString(), false),
				      scotty.getFont(), null, "MContainer");
	plusImage.setImageMode("POSITION");	      
	minusImage.setImageMode("POSITION");	      
	folderClosedImage.setImageMode("POSITION");	      
	folderOpenImage.setImageMode("POSITION");
	mttree.addNodeTypeDescription(null, null,
	                              new MImage(new File(scotty.getScottyPackagePath(this, "data_sheet.gif")).toString(), false),
				      null, scotty.getFont(), null, "MInvisibleComponent");
	mttree.addNodeTypeDescription(null, null,
	                              new MImage(new File(scotty.getScottyPackagePath(this, "data_sheet_window.gif")).toString(), false),
				      null, scotty.getFont(), null, "MVisibleComponent");
	mttree.addNodeTypeDescription(null, null,
	                              new MImage(new File(scotty.getScottyPackagePath(this, "folder_closed_lock.gif")).toString(), false),
				      null, scotty.getFont(), null, "Composed");
	mttree.setMoreTimesSelectionEnabled(true);
	mttree.setEditable(false);
	mttree.setRenameable(false);
	mttreeContainer = new MPanel();
	mttreeContainer.setSize(lastTreeSize);
	mttreeContainer.setName(scotty.getTranslation("Scotty.Builder.ComponentTree", "Components"));
	MBorderLayout layout = new MBorderLayout(2, 2);
	mttreeContainer.setLayout(layout);
	MTScrollPanel s_panel = new MTScrollPanel();
	GTools.addFocusContainer(s_panel);
	mttreeContainer.addComponent(s_panel);
	// The scroll panel is added through the model and then registered with the layout again under
	// the Center constraint, as is the checkbox panel under South.
	layout.removeLayoutComponent(s_panel.getInternalComponent());
	layout.addLayoutComponent(s_panel.getInternalComponent(), "Center");
	MTPanel panel = new MTPanel();
	s_panel.addComponent(panel);
	panel.addComponent(mttree);
	MTCheckboxRadio editableBox = new MTCheckboxRadio();
	editableBox.setText(scotty.getTranslation("Scotty.Builder.ComponentTree.EditableBox", "Edit Mode"));
	editableBox.setInternLayout(2);
	editableBox.setSize(100,25);
	MTPanel cb_panel = new MTPanel();
	cb_panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
	cb_panel.addComponent(editableBox);
	cb_panel.setSize(100, 25);
	mttreeContainer.addComponent(cb_panel);
	layout.removeLayoutComponent(cb_panel.getInternalComponent());
	layout.addLayoutComponent(cb_panel.getInternalComponent(), "South");
	// The Edit Mode checkbox sends enable or disable commands to the tree for both editing and
	// renaming, so by default the tree can select but not edit.
	editableBox.setEvents(new MAWTEvent[] {
			       new MAWTEvent(mttree, "SELECTED", "ENABLEEDIT",  null),
			       new MAWTEvent(mttree, "SELECTED", "ENABLERENAME",  null),
			       new MAWTEvent(mttree, "DESELECTED", "DISABLEEDIT",  null),
			       new MAWTEvent(mttree, "DESELECTED", "DISABLERENAME",  null)
			      });
	// Needs an applet, since the tree takes the applet's current configuration.
	mttree.applyConfiguration(actualApplet.getActualConfiguration());
	scotty.addGUIPart(mttreeContainer.getInternalComponent(), ScottyWorkArea.SWA_WEST);
      }
      mttree.getRoot().getSubNodes().removeAllElements();
      makeSubTree(actualApplet, mttree.getRoot());
      mttree.calculatePreferredSize();
      // The listener is created once for each new tree.
      if (mttreeListener == null) {
        mttreeListener = new MLayoutComponentListener(mttree);
        mttreeListener.addEvent("NODESELECTEDSENDDATA", "componentSelected", this);
        mttreeListener.addEvent("NODEMOVEDSENDDATA", "componentMoved", this);
        mttreeListener.addEvent("NODERENAMEDSENDDATA", "componentRenamed", this);
      }
    } catch (Exception exc) {
      Tools.printError(exc, "Can't build component Tree!");
      exc.printStackTrace();
    }
    isRebuildingTree = false;
  }
  
  /**
   * The node is made first, but a visible component with no wrapper returns before being attached,
   * so unwrapped components never appear. A node is added to its parent only after its children
   * are filled in.
   */
  protected void makeSubTree(MLayoutComponent mlc, MTTreeNode parent) {
    MTTreeNode node = getNewNodeFor(mlc);
    if (mlc instanceof MVisibleComponent)
      if (((MVisibleComponent)mlc).getMChangeStateListener() == null) return;
    if ((mlc instanceof MContainer)&&(!((ScottyMovable)((MContainer)mlc).getMChangeStateListener()).isModuleLoaded())&&
        (((MContainer)mlc).isAddingEnabled())&&(((MContainer)mlc).isRemovingEnabled())) {
      MLayoutComponent[] comps = ((MContainer)mlc).getMLayoutComponents();
      if (comps != null) {
        for (int i=0; i<comps.length; i++)
	  makeSubTree(comps[i], node);
      }
    }
    parent.addSubnode(node);
  }
  
  /**
   * Also clears isRebuildingTree, so a later build is not blocked by a build that was in progress.
   */
  public void removeComponentTree() {
    if (mttree == null) return;
    scotty.removeGUIPart(mttreeContainer.getInternalComponent());
    lastTreeSize = mttreeContainer.getSize();
    mttree  = null;
    mttreeListener = null;
    isRebuildingTree = false;
  }
  
  /**
   * Reuses an existing node, so calling this twice adds no duplicate. A new node is created only
   * when the parent's node exists, and children are visited only for non-composed containers.
   */
  public void addComponentToTree(MLayoutComponent comp) {  
    if (mttree == null) return;
    if (comp instanceof MVisibleComponent) {
      if (((MVisibleComponent)comp).getMChangeStateListener() == null) return;
    }
    try {
      MTTreeNode node = getNodeFor(comp);
      MTTreeNode parent = null;
      if (node == null) {
        parent = getNodeFor(comp.getParent());
	if (parent == null) return;
	node = getNewNodeFor(comp);
	parent.addSubnode(node);
      }
      if ((comp instanceof MContainer) && (!((ScottyMovable)((MVisibleComponent)comp).getMChangeStateListener()).isModuleLoaded())) {
        MContainer cont = (MContainer)comp;
	int len = cont.getMLayoutComponentCount();
	for (int i=0; i<len; i++) {
	  addComponentToTree(cont.getMLayoutComponentAt(i));
	}
      }
    } catch (Exception exc) {exc.printStackTrace();}
  }

  public void removeComponentFromTree(MLayoutComponent comp) {  
    if (mttree == null) return;
    try {
      MTTreeNode node = getNodeFor(comp);
      if (node != null) {
        node.getParent().deleteSubNode(node);
      }
    } catch (Exception exc) {exc.printStackTrace();}
  }

  /**
   * Turns a tree selection into a canvas selection: the node label is refreshed from the name, the
   * component is mapped to its wrapper or button and a synthetic release is passed to
   * mouseReleased. That release is at (0, 0), so a pending add onto the chosen container would
   * land at its origin.
   */
  public void componentSelected(Object comp_obj) {
    if (isSelectingItem) return;
    isSelectingItem = true;
    try {
      MTTreeNode node = getNodeFor(comp_obj);
      String name = ((MLayoutComponent)comp_obj).getName();
      if (name == null) name = "";
      if (!name.equals(node.getLabel())) {
        node.setLabel(name);
	mttree.calculatePreferredSize();
      }
      if (comp_obj instanceof MVisibleComponent) comp_obj = ((MVisibleComponent)comp_obj).getMChangeStateListener();
      else comp_obj = invisibleTable.get(comp_obj);
      mouseReleased(new MouseEvent((Component)comp_obj, MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, 1, false));
    } catch (Exception exc) {exc.printStackTrace();}
    isSelectingItem = false;
  }
  
  /**
   * The tree's new label becomes the component's name.
   */
  public void componentRenamed(Object comp_obj) {
    MTTreeNode node = getNodeFor(comp_obj);
    ((MLayoutComponent)comp_obj).setName(node.getLabel());
  }
  
  /**
   * A node dropped at the top level changes nothing in the model; the tree is rebuilt from the
   * applet and the selection restored. Within one parent, the component is moved to the drop
   * index; into another container, it is reparented and then moved to the index the node was
   * dropped at.
   */
  public void componentMoved(Object comp_obj) {
    MTTreeNode node = getNodeFor(comp_obj);
    MTTreeNode parent_node = node.getParent();
    if (parent_node == mttree.getRoot()) {
      mttree.getRoot().getSubNodes().removeAllElements();
      makeSubTree(actualApplet, mttree.getRoot());
      mttree.calculatePreferredSize();
      isSelectingItem = true;
      if (mttree != null) {
        mttree.deselectAll();
        mttree.selectNodeWithData(getActualComponent(), mttree.getRoot());
        mttree.setCursorNode((MTTreeNode)(mttree.getSelectedNodes().elementAt(0)));
        boolean is_active = mttree.isActive();
        mttree.setActive(true);
        Rectangle rect = mttree.getFocusRectangle();
        mttree.setActive(is_active);
        GTools.focusRectangle(mttree, rect);
        mttree.repaint();
      }
      isSelectingItem = false;
      return;
    } else {
      MLayoutComponent mlcToChangeLayer = (MLayoutComponent)comp_obj;
      MContainer old_parent = (MContainer)((MLayoutComponent)comp_obj).getParent();
      MContainer mlcLayer = (MContainer)parent_node.getData();
      // The target index is the node's position among its new sibling nodes.
      int index = parent_node.getSubNodes().indexOf(node);
      if (old_parent == mlcLayer) {
        int len = mlcLayer.getMLayoutComponentCount();
        for (int i=0; i<len; i++) {
	  if (mlcLayer.getMLayoutComponentAt(i) == mlcToChangeLayer) {
            mlcLayer.moveComponentTo(i, index);
	    mlcLayer.repaint();
	    return;
	  }
        }
        return;
      }
      if (mlcToChangeLayer instanceof MInvisibleComponent) {
        old_parent.removeComponent(mlcToChangeLayer);
	mlcLayer.addComponent(mlcToChangeLayer);
      } else {
        ScottyMovable sm = (ScottyMovable)((MVisibleComponent)mlcToChangeLayer).getMChangeStateListener();
        Component intern_component = ((MVisibleComponent)mlcToChangeLayer).getInternalComponent();
        Container new_parent = (Container)mlcLayer.getInternalComponent();
        // The internal component leaves the wrapper and takes its place so the old container can
        // remove it. The listener link is cleared only around removeComponent, and afterwards the
        // wrapper is rebuilt around the component in the new container at (0, 0).
        sm.remove(intern_component);
        sm.getParent().add(intern_component);
        sm.getParent().remove(sm);
	((MVisibleComponent)mlcToChangeLayer).setMChangeStateListener(null);
        old_parent.removeComponent(mlcToChangeLayer);
	((MVisibleComponent)mlcToChangeLayer).setMChangeStateListener(sm);
        mlcLayer.addComponent(mlcToChangeLayer);
        new_parent.remove(intern_component);
        sm.add(intern_component);
        new_parent.add(sm);
        intern_component.validate();
        sm.validate();
        sm.setLocation(0, 0);
        old_parent.getInternalComponent().getParent().validate();
        new_parent.validate();
        old_parent.repaint();
        mlcLayer.repaint();
      }
      // The add appended the component, so it is moved from the last slot to the drop index; with
      // four children and index 1 this is moveComponentTo(3, 1).
      mlcLayer.moveComponentTo(mlcLayer.getMLayoutComponentCount()-1, index);
    }
  }
  
  /**
   * Toggles whether the selected wrapper is composed. A composed container's node is collapsed,
   * emptied and typed Composed, while decomposing restores the container type and re-adds its
   * children; the strip is rebuilt because composed containers hide their invisible components.
   */
  public void composeOrDecomposeComponent() {
    try {
      if (actualComponent instanceof ScottyMovable) {
        ScottyMovable sm = (ScottyMovable) actualComponent;
	ScottyMovable parent_sm = (ScottyMovable)actualApplet.getMChangeStateListener();
	sm.setModuleLoaded(!sm.isModuleLoaded()); 
        invisibleTable = new Hashtable();
        invisiblePanel.removeAll();
	MLayoutComponent mlc = sm.getMVisibleComponent();
        if (mttree != null) {
          MTTreeNode node = getNodeFor(mlc); 
          if (sm.isModuleLoaded() && (mlc instanceof MContainer)) {
            node.setOpened(false);
	    node.getSubNodes().removeAllElements();
	    node.setTypeID("Composed");
	    mttree.calculatePreferredSize();
          } else {
            if (mlc instanceof MContainer) {
	      node.setTypeID("MContainer");
	    }
            addComponentToTree(mlc);
          }
          mttree.repaint();
        }          
        showInvisibleComponents(actualApplet);
	sm.repaint();
      }
    } catch (Throwable exc) {exc.printStackTrace();}
  }
  
  
  /**
   * Makes the component's wrapper the selection just for the toggle and then restores the previous
   * selection; non-visible components are ignored.
   */
  public void composeOrDecomposeComponent(MLayoutComponent comp) {
    if (comp instanceof MVisibleComponent) {
      Object old_component = actualComponent;
      actualComponent = ((MVisibleComponent)comp).getMChangeStateListener();
      if (actualComponent != null) {
        composeOrDecomposeComponent();
      }
      actualComponent = old_component;
    }
  }
  
  /**
   * First call arms a move of the selected component and shows a hint, refusing the applet itself
   * or an empty selection; a second call cancels and removes the hint.
   */
  public void changeLayer() {
    changingLayer = !changingLayer;
    if(changingLayer == true) {
      mlcToChangeLayer = getActualComponent();
      if (mlcToChangeLayer == actualApplet) {
        changingLayer = !changingLayer;
	return;
      }
      if (mlcToChangeLayer != null) {
        scotty.pushToolTip("Scotty.AppletBuilder.TooltipText.SelectPanel", "Select Panel ...");
      }
      else {
        changingLayer = false;
      }
    } else {
      scotty.popToolTip();
      mlcToChangeLayer = null;
    }
  }
  	
  /**
   * Called by mouseReleased after the clicked component became the selection. Only a container
   * that accepts additions is a target; otherwise changingLayer stays true and the next release
   * tries again.
   */
  protected void changeLayer(int x , int y) {
    try{
      MLayoutComponent mlc = getActualComponent();
      if (mlc instanceof MContainer) {
        MContainer mlcLayer = (MContainer)mlc;
	if (mlcLayer.isAddingEnabled()) {
	
	  scotty.popToolTip();
	  MContainer old_parent;
	  old_parent = (MContainer)mlcToChangeLayer.getParent();
	  removeComponentFromTree(mlcToChangeLayer);
	  if (mlcToChangeLayer instanceof MInvisibleComponent) {
	    old_parent.removeComponent(mlcToChangeLayer);
	    mlcLayer.addComponent(mlcToChangeLayer);
	  } else {
	    ScottyMovable sm = (ScottyMovable)((MVisibleComponent)mlcToChangeLayer).getMChangeStateListener();
	    Component intern_component = ((MVisibleComponent)mlcToChangeLayer).getInternalComponent();
	    Container new_parent = (Container)mlcLayer.getInternalComponent();
	    sm.remove(intern_component);
	    sm.getParent().add(intern_component);
	    sm.getParent().remove((Component)sm);
	    ((MVisibleComponent)mlcToChangeLayer).setMChangeStateListener(null);
	    old_parent.removeComponent(mlcToChangeLayer);
	    ((MVisibleComponent)mlcToChangeLayer).setMChangeStateListener(sm);
	    mlcLayer.addComponent(mlcToChangeLayer);
	    new_parent.remove(intern_component);
	    sm.add(intern_component);
	    new_parent.add((Component)sm);
	    intern_component.validate();
	    sm.validate();
	    // The wrapper lands at the release point, which is in the clicked wrapper's coordinates.
	    sm.setLocation(x,y);
	    old_parent.getInternalComponent().getParent().validate();
	    new_parent.validate();
	    old_parent.repaint();
	    mlcLayer.repaint();
	  }
	  changingLayer = false;
	  addComponentToTree(mlcToChangeLayer);
	}
      }	
    } catch (Throwable exc){
      exc.printStackTrace();
      changingLayer = false;
    }
  }	
  
  /**
   * Fills the SizeLocation dialog with the wrapper's bounds as text; only visible components have
   * bounds to edit.
   */
  public void changeSizeLocation() {
    try {
      MLayoutComponent mlc = getActualComponent();
      if ((mlc != null)&&(mlc instanceof MVisibleComponent)) {
        DialogModule dm = (DialogModule)scotty.getModule("SizeLocation");
        if (dm != null) {
          Hashtable ah = new Hashtable();
          ScottyMovable sm = ((ScottyMovable)((MVisibleComponent)mlc).getMChangeStateListener());
          Rectangle re = sm.getBounds();
          ah.put("posx.SETTEXT", re.x +"");
          ah.put("posy.SETTEXT", re.y +"");
          ah.put("width.SETTEXT", re.width +"");
          ah.put("height.SETTEXT", re.height +"");
          dm.callComponent("SetData", ah);
   	  dm.showDialog();
        }	
      }	
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void changeSizeLocation(Object obj) {
    try {
      MLayoutComponent mlc = getActualComponent();
      if ((mlc != null)&&(mlc instanceof MVisibleComponent)) {
        ScottyMovable sm = (ScottyMovable)((MVisibleComponent)mlc).getMChangeStateListener();
        Hashtable ah = (Hashtable)obj;
        int x = Integer.parseInt((ah.get("posx")).toString());
        int y = Integer.parseInt((ah.get("posy")).toString());
        int width = Integer.parseInt((ah.get("width")).toString());
        int height = Integer.parseInt((ah.get("height")).toString());
        // Negative sizes are clamped to zero, so a width of -5 becomes 0; a non-numeric entry
        // throws and is only printed.
        Rectangle ro = new Rectangle(x, y, width < 0 ? 0 : width, height < 0 ? 0 : height);
        sm.setBounds(ro);
        sm.validate();
        sm.getParent().repaint();
      }	
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Drag mode bits: 1, 2, 4 and 8 activate left, top, right and bottom; 0x10 to 0x80 set resize
   * mode for the same sides; 0x100 activates the middle. A mode of 0x103 shows left, top and
   * middle.
   */
  public void editComponentDragMode() {
    try {
      MLayoutComponent mlc = getActualComponent();
      if ((mlc != null)&&(mlc instanceof MVisibleComponent)) {
        DialogModule dm = (DialogModule)scotty.getModule("DragEditorDialog");
        if (dm != null) {
          Hashtable h = new Hashtable();
          int drag_mode = ((MVisibleComponent) mlc).getDragMode();
          h.put("ActivateBoxLeft.SETSTATE", ((drag_mode & 1) > 0) +"");
          h.put("ActivateBoxTop.SETSTATE", ((drag_mode & 2) > 0) +"");
          h.put("ActivateBoxRight.SETSTATE", ((drag_mode & 4) > 0) +"");
          h.put("ActivateBoxBottom.SETSTATE", ((drag_mode & 8) > 0) +"");
          h.put("ResizeModeBoxLeft.SETSTATE", ((drag_mode & 0x10) > 0) +"");
          h.put("ResizeModeBoxTop.SETSTATE", ((drag_mode & 0x20) > 0) +"");
          h.put("ResizeModeBoxRight.SETSTATE", ((drag_mode & 0x40) > 0) +"");
          h.put("ResizeModeBoxBottom.SETSTATE", ((drag_mode & 0x80) > 0) +"");
          h.put("ActivateBoxMiddle.SETSTATE", ((drag_mode & 0x100) > 0) +"");
          dm.callComponent("setData", h);	  
   	  dm.showDialog();
        }	
      }	
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Rebuilds the mask from the dialog's answers; only the string true sets a bit, and a missing
   * key becomes the text null and leaves the bit clear.
   */
  public void setComponentDragMode(Object obj) {
    MLayoutComponent mlc = getActualComponent();
    if ((mlc != null)&&(mlc instanceof MVisibleComponent) && (obj instanceof Hashtable)) {
      Hashtable h = (Hashtable)obj;
      int drag_mode = 0;
      drag_mode |= "true".equals(h.get("ActivateBoxLeft") +"") ? 1 : 0;
      drag_mode |= "true".equals(h.get("ActivateBoxTop") +"") ? 2 : 0;
      drag_mode |= "true".equals(h.get("ActivateBoxRight") +"") ? 4 : 0;
      drag_mode |= "true".equals(h.get("ActivateBoxBottom") +"") ? 8 : 0;
      drag_mode |= "true".equals(h.get("ResizeModeBoxLeft") +"") ? 16 : 0;
      drag_mode |= "true".equals(h.get("ResizeModeBoxTop") +"") ? 32 : 0;
      drag_mode |= "true".equals(h.get("ResizeModeBoxRight") +"") ? 64 : 0;
      drag_mode |= "true".equals(h.get("ResizeModeBoxBottom") +"") ? 128 : 0;
      drag_mode |= "true".equals(h.get("ActivateBoxMiddle") +"") ? 256 : 0;
      ((MVisibleComponent) mlc).setDragMode(drag_mode);
    }
  }
  
  /**
   * Opens the drag-and-drop editor on clones of the component's drag and drop tables, so edits
   * stay off the component until applyDNDChanges. The dialog callbacks below work on these copies
   * until showDialog returns.
   */
  public void editComponentDND() {
    try {
      MLayoutComponent mlc = getActualComponent();
      if ((mlc != null)&&(mlc instanceof MVisibleComponent)) {
        currentDNDComponent = mlc;
	DialogModule dm = (DialogModule)scotty.getModule("DNDEditorDialog");
        if (dm != null) {
	  String[] source_events = removeDuplicateStrings(mlc.getReceivableMAWTEvents());
	  StringBuffer source_events_list = new StringBuffer();
	  // Each receivable event name is written twice, each on its own line.
	  for (int i=0; i<source_events.length; i++) {
	    source_events_list.append(source_events[i]);
	    source_events_list.append('\n');
	    source_events_list.append(source_events[i]);
	    source_events_list.append('\n');
	  }
	  currentDragTable = mlc.getDragEvents();
	  if (currentDragTable != null) currentDragTable = (Hashtable)currentDragTable.clone();
	  else currentDragTable = new Hashtable();
	  currentDropTable = mlc.getDropEvents();
	  if (currentDropTable != null) currentDropTable = (Hashtable)currentDropTable.clone();
	  else currentDropTable = new Hashtable();
	  dm.callComponent("setEventList", source_events_list.toString());
	  dm.callComponent("setDragList", generateDNDList(currentDragTable));
	  dm.callComponent("setDropList", generateDNDList(currentDropTable));
   	  dm.showDialog();
        }	
      }	
    } catch (Exception e) {
      e.printStackTrace();
    }
    currentDNDComponent = null;
    currentDropTable = null;
    currentDragTable = null;
    currentDropItem = null;
    currentDragItem = null;
  }
  
  /**
   * Writes six lines per entry: the name twice, the event twice, the modifier text and the
   * modifier number; entries follow the table's enumeration order.
   */
  protected String generateDNDList(Hashtable dndTable) {
    StringBuffer strbuf = new StringBuffer();
    if (dndTable != null) {
      Enumeration keys = dndTable.keys();
      while (keys.hasMoreElements()) {
        if (strbuf.length() > 0) strbuf.append('\n');
        String name = (String)keys.nextElement();
        Object [] value = (Object[])dndTable.get(name);
        strbuf.append(name); strbuf.append('\n'); strbuf.append(name); strbuf.append('\n');
        strbuf.append(value[1]); strbuf.append('\n'); strbuf.append(value[1]); strbuf.append('\n');
        strbuf.append(KeyEvent.getKeyModifiersText(((Integer)value[0]).intValue())); strbuf.append('\n');
        strbuf.append(value[0]);
      }
    }
    return strbuf.toString();
  }
  
  /**
   * Keeps the first occurrence in order, so a, b, a gives a, b; null input gives null.
   */
  protected String [] removeDuplicateStrings(String [] names) {
    if (names == null) return null;
    Vector res = new Vector();
    Hashtable tab = new Hashtable();
    for (int i=0; i<names.length; i++) {
      if (tab.get(names[i]) == null) {
        tab.put(names[i], names[i]);
        res.addElement(names[i]);
      }
    }
    String [] r = new String[res.size()];
    res.copyInto(r);
    return r;
  }
  
  public void removeDragItem(Object nothing) {
    if (currentDragItem != null) {
      currentDragTable.remove(currentDragItem);
      DialogModule dm = (DialogModule)scotty.getModule("DNDEditorDialog");
      dm.callComponent("setDragList", generateDNDList(currentDragTable));
      currentDragItem = null;
    }
  }
  
  /**
   * Checkbox values of 1 set modifier bits, and with no mouse button chosen the left button is
   * assumed. Ctrl with the right button gives CTRL_MASK 2 plus BUTTON3_MASK 4, which is 6; a
   * repeated name replaces the old entry.
   */
  public void addDragItem(Object itemData) {
    if (itemData instanceof Hashtable) {
      Hashtable data = (Hashtable)itemData;
      int modifiers = 0;
      if (("1").equals(data.get("ctrl").toString())) modifiers |= InputEvent.CTRL_MASK;
      if (("1").equals(data.get("alt").toString())) modifiers |= InputEvent.ALT_MASK;
      if (("1").equals(data.get("shift").toString())) modifiers |= InputEvent.SHIFT_MASK;
      int mouse_mod = 0;
      if (("1").equals(data.get("left").toString())) mouse_mod |= InputEvent.BUTTON1_MASK;
      if (("1").equals(data.get("right").toString())) mouse_mod |= InputEvent.BUTTON3_MASK;
      if (("1").equals(data.get("middle").toString())) mouse_mod |= InputEvent.BUTTON2_MASK;
      if (mouse_mod == 0) mouse_mod |= InputEvent.BUTTON1_MASK;
      modifiers |= mouse_mod;
      currentDragTable.put(data.get("name"), new Object [] {new Integer(modifiers), data.get("event")});
      currentDragItem = null;
      DialogModule dm = (DialogModule)scotty.getModule("DNDEditorDialog");
      dm.callComponent("setDragList", generateDNDList(currentDragTable));
    }
  }
  
  /**
   * Remembers the item so removeDragItem knows what to delete, and sends its event and modifier
   * states back to the dialog.
   */
  public void requestDragItemData(Object name) {
    if (name != null) {
      currentDragItem = name.toString();
      Object [] value = (Object[])currentDragTable.get(currentDragItem);
      Hashtable result = new Hashtable();
      result.put("NameText.SETTEXT", name);
      result.put("EventsComboBox.SELECTITEMSONINDEXWITHDATA", value[1]);
      int modifiers = ((Integer)value[0]).intValue();
      result.put("CTRLCheckbox.SETSTATE", ((modifiers & InputEvent.CTRL_MASK) > 0)+"");
      result.put("ALTCheckbox.SETSTATE", ((modifiers & InputEvent.ALT_MASK) > 0)+"");
      result.put("ShiftCheckbox.SETSTATE", ((modifiers & InputEvent.SHIFT_MASK) > 0)+"");
      result.put("LeftButtonCheckbox.SETSTATE", ((modifiers & InputEvent.BUTTON1_MASK) > 0)+"");
      result.put("RightButtonCheckbox.SETSTATE", ((modifiers & InputEvent.BUTTON3_MASK) > 0)+"");
      result.put("MiddleButtonCheckbox.SETSTATE", ((modifiers & InputEvent.BUTTON2_MASK) > 0)+"");
      DialogModule dm = (DialogModule)scotty.getModule("DNDEditorDialog");
      dm.callComponent("setDragItemData", result);
    }
  }  
  
  public void removeDropItem(Object nothing) {
    if (currentDropItem != null) {
      currentDropTable.remove(currentDropItem);
      DialogModule dm = (DialogModule)scotty.getModule("DNDEditorDialog");
      dm.callComponent("setDropList", generateDNDList(currentDropTable));
      currentDropItem = null;
    }
  }
  
  public void addDropItem(Object itemData) {
    if (itemData instanceof Hashtable) {
      Hashtable data = (Hashtable)itemData;
      int modifiers = 0;
      if (("1").equals(data.get("ctrl").toString())) modifiers |= InputEvent.CTRL_MASK;
      if (("1").equals(data.get("alt").toString())) modifiers |= InputEvent.ALT_MASK;
      if (("1").equals(data.get("shift").toString())) modifiers |= InputEvent.SHIFT_MASK;
      int mouse_mod = 0;
      if (("1").equals(data.get("left").toString())) mouse_mod |= InputEvent.BUTTON1_MASK;
      if (("1").equals(data.get("right").toString())) mouse_mod |= InputEvent.BUTTON3_MASK;
      if (("1").equals(data.get("middle").toString())) mouse_mod |= InputEvent.BUTTON2_MASK;
      if (mouse_mod == 0) mouse_mod |= InputEvent.BUTTON1_MASK;
      modifiers |= mouse_mod;
      currentDropTable.put(data.get("name"), new Object [] {new Integer(modifiers), data.get("event")});
      currentDropItem = null;
      DialogModule dm = (DialogModule)scotty.getModule("DNDEditorDialog");
      dm.callComponent("setDropList", generateDNDList(currentDropTable));
    }
  }
  
  public void requestDropItemData(Object name) {
    if (name != null) {
      currentDropItem = name.toString();
      Object [] value = (Object[])currentDropTable.get(currentDropItem);
      Hashtable result = new Hashtable();
      result.put("NameText.SETTEXT", name);
      result.put("EventsComboBox.SELECTITEMSONINDEXWITHDATA", value[1]);
      int modifiers = ((Integer)value[0]).intValue();
      result.put("CTRLCheckbox.SETSTATE", ((modifiers & InputEvent.CTRL_MASK) > 0)+"");
      result.put("ALTCheckbox.SETSTATE", ((modifiers & InputEvent.ALT_MASK) > 0)+"");
      result.put("ShiftCheckbox.SETSTATE", ((modifiers & InputEvent.SHIFT_MASK) > 0)+"");
      result.put("LeftButtonCheckbox.SETSTATE", ((modifiers & InputEvent.BUTTON1_MASK) > 0)+"");
      result.put("RightButtonCheckbox.SETSTATE", ((modifiers & InputEvent.BUTTON3_MASK) > 0)+"");
      result.put("MiddleButtonCheckbox.SETSTATE", ((modifiers & InputEvent.BUTTON2_MASK) > 0)+"");
      DialogModule dm = (DialogModule)scotty.getModule("DNDEditorDialog");
      dm.callComponent("setDropItemData", result);
    }
  }
  
  /**
   * Writes the working tables back to the component that the dialog was opened for.
   */
  public void applyDNDChanges(Object nothing) {
    if (currentDNDComponent != null) {
      currentDNDComponent.setDragEvents(currentDragTable);
      currentDNDComponent.setDropEvents(currentDropTable);
    }
  }
  
  /**
   * Resets cursors in every visible component under the root, then hides and shows the root to
   * force a repaint.
   */
  public void refreshBuilder() {
    if (actualApplet != null) {
      refreshComponent(mroot, true);
      mroot.getInternalComponent().setVisible(false);
      mroot.getInternalComponent().setVisible(true);
    }
  }
  
  protected void refreshComponent(MLayoutComponent mlc, boolean visible) {
    if (mlc instanceof MVisibleComponent) {
      MVisibleComponent mvis = (MVisibleComponent)mlc;
      mvis.setCursor(Cursor.getDefaultCursor());
      visible = mvis.isVisible();
      if (mvis instanceof MContainer) {
        MContainer mcont = (MContainer)mvis;
	int len = mcont.getMLayoutComponentCount();
	for (int i=0; i<len; i++) {
	  refreshComponent(mcont.getMLayoutComponentAt(i), visible);
	}
	mvis.setCursor(Cursor.getDefaultCursor());
      }
    }
  }
  
  // Stands in for an invisible component; keeps its label in step with the component's name
  class InvisibleButton extends Button {
    /**
     * The label follows the component's name at paint time, and the strip is laid out again when
     * the name changes; any exception is ignored.
     */
    public void paint(Graphics gr) {
      try {
        String label = ((MInvisibleComponent)(invisibleTable.get(this))).getName();
        if (!label.equals(getLabel())) {
          setLabel(label);
	  invalidate();
	  getParent().invalidate();
	  getParent().validate();
	}
        super.paint(gr);
      } catch (Exception e) {}
    }
  }
  
  /**
   * Fills any missing simulation keys with the simulator's current values or false, lets the
   * dialog edit the table and stores the returned table in the register.
   */
  public void editAppletSimulation() {
    try {
      Hashtable sim_table = (Hashtable)scotty.getScottyRegister("AppletSimulationTable");
      DialogModule dm = (DialogModule)scotty.getModule(appletsimuldialogName);
      if (dm != null) {
        if (sim_table == null) sim_table = new Hashtable();
        if (sim_table.get("DocumentBase") == null) sim_table.put("DocumentBase", appletSimulator.getDocumentBase());
	if (sim_table.get("CodeBase") == null) sim_table.put("CodeBase", appletSimulator.getCodeBase());
	if (sim_table.get("Parameters") == null) sim_table.put("Parameters", appletSimulator.getParameters());
	if (sim_table.get("EnableSimulation") == null) sim_table.put("EnableSimulation", "false");
	if (sim_table.get("UseAuthorization") == null) sim_table.put("UseAuthorization", "false");
	dm.callComponent("SetAppletSimulationTable", sim_table);
        dm.callComponent("CLEANUP", null);
        dm.showDialog();
	sim_table = (Hashtable)dm.callComponent("GetAppletSimulationTable", null);
	if (sim_table != null) {
	  scotty.setScottyRegister("AppletSimulationTable", sim_table);
        }
      }
    } catch (Exception exc) {exc.printStackTrace();}
  }

  /**
   * Stops the simulator, applies the table's bases, parameters, authorization and enable flag to
   * the simulator and to the applet's configuration, then starts it again. Without a table in the
   * register the exception is printed and the simulator stays stopped.
   */
  public void updateAppletSimulationTable() {
    try {
      appletSimulator.stop();
      Hashtable sim_table = (Hashtable)scotty.getScottyRegister("AppletSimulationTable");
      appletSimulator.setDocumentBase(getSimulatedURL(sim_table.get("DocumentBase"), "dummy.html"));
      appletSimulator.setCodeBase(getSimulatedURL(sim_table.get("CodeBase"), null));
      appletSimulator.setParameters((Hashtable)sim_table.get("Parameters"));
      Object use_authorization_obj = sim_table.get("UseAuthorization");
      boolean use_authorization = false;
      if (use_authorization_obj != null) use_authorization = ("true".equals(use_authorization_obj.toString()) ? true : false);
      try {
        // A missing EnableSimulation entry throws here and turns simulation off.
        isSimualtionEnabled = "true".equals(sim_table.get("EnableSimulation").toString());
      } catch (Exception exc) {
	isSimualtionEnabled = false;
      }
      Configuration config = null;
      if (actualApplet != null) config = actualApplet.getActualConfiguration();
      if (use_authorization == true) {
	String enc = encodeBase64(sim_table.get("Login") +":"+ sim_table.get("Password"));
	// The static authorization is set or cleared for all configurations as well as this applet's
	// own.
	Configuration.httpAuthorization = "Basic "+enc;
	if (config != null) config.put("AUTHORIZATION", Configuration.httpAuthorization);
      } else {
        Configuration.httpAuthorization = null;
	if (config != null) config.getInternalTable().remove("AUTHORIZATION");
      }
      if (config != null) {
        if (isSimualtionEnabled) {
	  System.out.println("AAAAAAAAAA");
          config.put("ACTUALAPPLET", appletSimulator);
	} else config.getInternalTable().remove("ACTUALAPPLET");
	try {
	  actualApplet.applyConfigurationToTree(config);
	} catch (Exception exc) {exc.printStackTrace();}
      }
      appletSimulator.start();
    } catch (Exception exc) {exc.printStackTrace();}
  }
  
  public String encodeBase64(String data) {
    return Base64.getEncoder().encodeToString(data.getBytes());
  }
  
  // Falls back from a real URL to a file URL of the given path, then to the local working directory
  protected URL getSimulatedURL(Object data, String file) {
    try {
      if (file == null) return new URL(data.toString());
      else return new URL(new URL(data.toString()), file);
    } catch (Exception exc) {
      try {
        if (file == null) return new URL("file:///"+data.toString());
	else return new URL("file:///"+data.toString()+"/"+file);
      } catch (Exception exc2) {
        try {
	  if (file == null) return new URL("file:///"+(new File(".").getAbsolutePath()));
	  else return new URL("file:///"+(new File(file).getAbsolutePath()));
	} catch (Exception exc3) {
          if (file == null) Tools.printError(exc3, "Can't simulate url from '"+data+"' !");
	  else Tools.printError(exc3, "Can't simulate url from '"+data+"/"+ file +"' !");
	}
      }
    }
    return null;
  }
  
  public MTTreeNode getNodeFor(Object data) {
    return getNodeFor(data, mttree.getRoot());
  }
  
  /**
   * Depth-first, pre-order search matching by identity; returns null when no node carries the
   * data.
   */
  public MTTreeNode getNodeFor(Object data, MTTreeNode node) {
    Vector children = node.getSubNodes();
    if (children != null) {
      int len = children.size();
      for (int i=0; i<len; i++) {
        MTTreeNode child = (MTTreeNode)children.elementAt(i);
	if (child.getData() == data) return child;
	child = getNodeFor(data, child);
	if (child != null) return child;
      }
      return null;
    } else return null;
  }
  
  /**
   * The node type follows the component: composed or open container, visible component, or
   * otherwise invisible component; the label is the component's name.
   */
  public MTTreeNode getNewNodeFor(MLayoutComponent comp) {
    String description = "MInvisibleComponent";
    if (comp instanceof MContainer) {
      if (((ScottyMovable) ((MContainer)comp).getMChangeStateListener()).isModuleLoaded())
        description = "Composed";
      else description = "MContainer";
    } else if (comp instanceof MVisibleComponent) 
      description = "MVisibleComponent";
    MTTreeNode node = new MTTreeNode(mttree, comp.getName(), description);
    node.setData(comp);
    return node;
  }

  /**
   * Returns a new array with the four colour register keys on each call.
   */
  public String [] getKeysToSave(){
    String [] ret = {"ActivComponentColor", "InactivComponentColor", "ComponentColor", "ContainerColor"};
    return ret;
  }
}
