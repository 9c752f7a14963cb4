/*
 * Provides the Edit menu of the builder and a property editor window for the component currently
 * selected in the builder. Menu commands find the builder through the "CurrentBuilderName" Scotty
 * register and forward copy, cut and paste to it. editComponent loads an editor layout from an
 * "Editors" configuration file, caches it per component class and shows it in one reusable frame.
 * It then wires the editor's "MakeUndoInformation", "Done" and "HIDE" events back to methods here.
 * Two further commands hand the current component to dialog modules named in the initialization
 * arguments and show them.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MBorderLayout;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.MLayoutComponentListener;
import com.talsatra.scotty.Scotty;
import com.talsatra.scotty.ScottyBridge;
import com.talsatra.scotty.ScottyConnection;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Hashtable;

public class EditModule extends ScottyModule implements WindowListener {

	private Frame editorsFrame = null;

	private Panel currentTools = null;

	/**
	 * Editor containers keyed by bean class name plus ".Editor", so each editor file is read once
	 * and its container is reused.
	 */
	private Hashtable edbuffer = new Hashtable();

	/**
	 * Component last taken from the builder by editComponent; it is assigned even when it is null.
	 */
	private MLayoutComponent actualcomponent = null;

	/**
	 * Placeholder panel created once and shown whenever loading an editor fails.
	 */
	private Panel noEditorPanel = null;

	/**
	 * Listener on the editor currently shown; editComponent replaces it on each call.
	 */
	private MLayoutComponentListener mlistener;

	/**
	 * Kept so the shortcuts command can disable its own menu item when the selected component is
	 * not visible.
	 */
	protected MenuItem shortCutsDialogItem;

	protected String shortCutsDialogName;

	protected String acknowledgeDialogName;

	public void initialize(Scotty sc, String[] arg) {

		super.initialize(sc, arg);

		// Menu paths use '\n' between levels; the third argument is the accelerator key for Copy,
		// Cut, Paste and Edit Component.
		sc.registerMenuItem("Scotty.Menu.Edit\nScotty.Menu.Edit.Copy", true,
				KeyEvent.VK_C, this, getCommandHandler("editCopy"), -1);
		sc.registerMenuItem("Scotty.Menu.Edit\nScotty.Menu.Edit.Cut", true,
				KeyEvent.VK_X, this, getCommandHandler("editCut"), -1);
		sc.registerMenuItem("Scotty.Menu.Edit\nScotty.Menu.Edit.Paste", true,
				KeyEvent.VK_V, this, getCommandHandler("editPaste"), -1);
		// A "-" entry with no handler acts as the separator line.
		sc.registerMenuItem("Scotty.Menu.Edit\n-",
				false, 0, this, null, -1);
		sc.registerMenuItem("Scotty.Menu.Edit\nScotty.Menu.Edit.EditComponent",
				true, KeyEvent.VK_M, this, getCommandHandler("editComponent"),
				-1);
		// Registered with false, unlike the neighbouring items.
		shortCutsDialogItem = sc
				.registerMenuItem(
						"Scotty.Menu.Edit\nScotty.Menu.Edit.EditComponentShortCuts",
						false, 0, this,
						getCommandHandler("editComponentShortCuts"), -1);
		sc.registerMenuItem("Scotty.Menu.Edit\nScotty.Menu.Edit.EditAcknowledgements",
						true, 0, this,
						getCommandHandler("editAcknowledgements"), -1);
		// These static fields give those classes access to the running Scotty instance.
		ScottyConnection.scotty = sc;
		ScottyBridge.scotty = sc;
		// arg[1] and arg[2] name DialogModule instances that editComponentShortCuts and
		// editAcknowledgements look up later.
		shortCutsDialogName = arg[1];
		acknowledgeDialogName = arg[2];

	} // initialise

	private BuilderModule findBuilder() {
		String bname = (String) scotty.getScottyRegister("CurrentBuilderName");
		// Prints an error and returns null when no builder has published its name; every caller
		// then does nothing.
		if (bname == null) {
			Tools.printError(null, "No builder registered");
			return null;
		}
		return (BuilderModule) scotty.getModule(bname);
	}

	public void editCopy() {
		BuilderModule bm = findBuilder();
		if (bm != null) bm.doCopy();
	}

	public void editCut() {
		BuilderModule bm = findBuilder();
		if (bm != null) bm.doCut();
	}

	public void editPaste() {
		BuilderModule bm = findBuilder();
		if (bm != null) bm.doPaste();
	}
	
	public void scottyRegisterUpdated(String reg) {

	} // scottyRegisterUpdated

	/**
	 * load the editor for the given component
	 */
	public Configuration getEditorForComponent(String component) {

		String packagepath = null;
		try {
			packagepath = scotty.getPackagePathForComponent(component);
		} catch (Exception e) {
			e.printStackTrace();
			packagepath = null;
		}

		// For component "MButton" under package path "/p" with a '/' separator, this reads
		// "/p/Editors/MButton.Editor".
		Configuration cfg = Configuration.readConfiguration(packagepath
				+ File.separator + "Editors" + File.separator + component
				+ ".Editor");

		return cfg;

	} // getEditorForComponent

	public Configuration getDefaultEditor(boolean visible) {

		String packagepath = null;
		// Picks the generic editor file by whether the component is visible.
		String component = (visible ? "DefaultVisibleComponent"
				: "DefaultInvisibleComponent");

		try {
			packagepath = scotty.getStandardPackagePath();
		} catch (Exception e) {
			packagepath = null;
		}

		Configuration cfg = Configuration.readConfiguration(packagepath
				+ File.separator + "Editors" + File.separator + component
				+ ".Editor");

		return cfg;

	} // getDefaultEditor

	/**
	 * function to edit the given Mlayoutcomponent
	 */
	public void editComponent() {

		// Detaching the previous listener first stops the old editor's events from still calling
		// this module.
		if (mlistener != null) {
			mlistener.removeEvents();
			mlistener = null;
		}

		try {

			// The frame is built once and afterwards only hidden, so its size, position and window
			// listener are set only here.
			if (editorsFrame == null) {
				editorsFrame = new Frame();
				editorsFrame.setIconImage(scotty.getIconImage());
				editorsFrame.setLayout(new MBorderLayout());
				editorsFrame.addWindowListener(this);
				editorsFrame.setSize(660, 530);
				// Placed 160 px left of the main window when that stays right of zero; e.g. a main
				// window at x=100 gives -60, so the frame goes to (110, y+10) instead.
				if (scotty.getLocation().x - 160 > 0)
					editorsFrame.setLocation(scotty.getLocation().x - 160,
							scotty.getLocation().y);
				else
					editorsFrame.setLocation(scotty.getLocation().x + 10,
							scotty.getLocation().y + 10);
			}
			if (currentTools != null)
				currentTools.setEnabled(true);

		} catch (Throwable exc) {
			exc.printStackTrace();
		}

		try {

			BuilderModule bm = findBuilder();
			if (bm == null) return;
			
			MLayoutComponent ml = bm.getActualComponent();
			actualcomponent = ml;
			if (ml == null) return;
			

			editorsFrame.setTitle(ml.getName());

			if (!editorsFrame.isShowing()) {
				editorsFrame.setVisible(true);
			}

			editorsFrame.toFront();

			// Hides the previous editor panel before another is shown in the frame.
			if (currentTools != null)
				currentTools.setVisible(false);

			scotty.getModule("InitModule");

			String classname = Scotty.getBeanClassName(ml);

			try { // here we catch all other exceptions

				try {

					// editors are cached per component class name
					MContainer mdial = (MContainer) edbuffer.get(classname
							+ ".Editor");

					if (mdial == null) {

						// Load Editor
						Tools.printInfo(this, "Loading editor for "
								+ classname);

						Configuration cf = getEditorForComponent(classname);
						// Specific editor first, then the default chosen by visibility; a
						// component that is neither MVisibleComponent nor MInvisibleComponent
						// leaves cf null, and the NullPointerException that follows leads to the
						// placeholder panel below.
						if (cf == null) {

							if (ml instanceof MVisibleComponent) {
								cf = getDefaultEditor(true);
							} else if (ml instanceof MInvisibleComponent) {
								cf = getDefaultEditor(false);
							}
						}

						// The configuration holds the raw layout tree; settings, dictionary
						// translations and event bindings are applied to it before it is cached.
						mdial = (MContainer) cf.get("RawLayout");

						mdial.applyConfigurationToTree(cf);

						mdial.applyDictionary(scotty.dictionary
								.getInternalTable());

						Hashtable events = (Hashtable) cf.get("Events");
						if (events != null)
							GTools.putEventsFromHashtable(mdial, events);

						edbuffer.put(classname + ".Editor", mdial);
					}

					currentTools = (Panel) mdial.getInternalComponent();

					// Removing and re-adding a panel that already has a parent places it again as
					// the frame's most recently added child.
					if (currentTools.getParent() == null)
						editorsFrame.add(currentTools);
					else {
						editorsFrame.remove(currentTools);
						editorsFrame.add(currentTools);
					}

					currentTools.setEnabled(true);
					currentTools.setVisible(true);

					editorsFrame.validate();
					mdial.repaint();

					currentTools.validate();

					// Actualize hands the selected component to the editor and SetParent passes
					// the Scotty instance; the listener maps the editor's outgoing events to the
					// three handler methods of this module.
					mlistener = new MLayoutComponentListener(mdial);
					mdial.react(new MAWTEvent(mdial, null, "Actualize", ml));
					mdial.react(new MAWTEvent(mdial, null, "SetParent", scotty));

					mlistener.addEvent("MakeUndoInformation",
							"makeUndoInformation", this);
					mlistener.addEvent("Done", "updateEditorChanges", this);
					mlistener.addEvent("HIDE", "hideEditor", this);

				} catch (Exception exc) {

					// Any failure while building or showing the editor falls back to a one-button
					// placeholder panel.
					exc.printStackTrace();

					if (noEditorPanel == null) {
						noEditorPanel = new Panel();
						noEditorPanel.setLayout(new GridLayout(1, 1));
						noEditorPanel.add(new Button("------------"));
					}

					currentTools = noEditorPanel;

					if (currentTools.getParent() == null)
						editorsFrame.add(currentTools);
					else {
						editorsFrame.remove(currentTools);
						editorsFrame.add(currentTools);
					}

					currentTools.setVisible(true);
					currentTools.setEnabled(true);
					currentTools.validate();

					editorsFrame.validate();

				}
			} catch (Exception exc) {

				// Reached only when the fallback itself throws an Exception.
				Tools.printError(this, "Can't load Editor for '" + classname
						+ "' !");

			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	} // editComponent

	public void windowActivated(WindowEvent ev) {
	}

	public void windowOpened(WindowEvent ev) {
	}

	public void windowDeactivated(WindowEvent ev) {
	}

	/**
	 * Only hides the frame, so the cached frame and editors are reused by the next editComponent.
	 */
	public void windowClosing(WindowEvent ev) {
		editorsFrame.setVisible(false);
	}

	public void windowClosed(WindowEvent ev) {
	}

	public void windowIconified(WindowEvent ev) {
	}

	public void windowDeiconified(WindowEvent ev) {
	}

	/**
	 * call this event (method) when dialog is being hidden
	 */
	public void hideEditor(Object nothing) {
		editorsFrame.setVisible(false);
	} // hideEditor

	public void makeUndoInformation(Object nothing) {
	} // makeUndoInformation

	public void updateEditorChanges(Object nothing) {
		// Publishes the change through the Scotty register rather than calling the builder
		// directly.
		scotty.setScottyRegister("UpdateEditorChanges", "ComponentChanged");
	} // updateEditorChanges

	public void editComponentShortCuts() {
		DialogModule dm = (DialogModule) scotty.getModule(shortCutsDialogName);
		if (dm != null) {
			BuilderModule bm = findBuilder();
			if (bm == null) return;
			MLayoutComponent ml = bm.getActualComponent();
			// Shortcuts apply only to visible components; for any other component, including none,
			// the menu item is disabled instead of showing the dialog.
			if (ml instanceof MVisibleComponent) {
				dm.callComponent("Actualize", ml);
				dm.showDialog();
			} else {
				shortCutsDialogItem.setEnabled(false);
			}
		}
	}

	public void editAcknowledgements() {
		DialogModule dm = (DialogModule) scotty.getModule(acknowledgeDialogName);
		if (dm != null) {
			BuilderModule bm = findBuilder();
			if (bm == null) return;
			MLayoutComponent ml = bm.getActualComponent();
			// Nothing happens when the builder has no selected component.
			if (ml != null) {
				dm.callComponent("setComponent", ml);
				dm.showDialog();
			}
		}
	}
}
