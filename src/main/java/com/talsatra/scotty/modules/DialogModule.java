/*
 * Wraps a loaded layout component in an AWT window to offer reusable confirmation, input and
 * message dialogs. Each show method loads the component on first use. It then translates the title
 * and text through Scotty, pushes button labels and text into the component as named events, and
 * calls showDialog. showDialog either calls showDialogReally directly or, for the "thread_dialog"
 * type, starts a thread whose run calls it. confirmDialogYes and confirmDialogNo store the answer
 * in a shared field and hide the window, and showConfirmDialog returns that field after showDialog
 * returns.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.scotty.Scotty;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class DialogModule extends ScottyComponentLoader implements
		WindowListener, Runnable {

	/**
	 * Window shown and hidden by this module; every visibility check and title update does nothing
	 * while it is null.
	 */
	protected Window dialog = null;

	/**
	 * Used only for the "thread_dialog" type; showDialog creates a new thread each time it finds
	 * the window hidden.
	 */
	protected Thread thread = null;

	private boolean modal = false;

	/**
	 * Lower-cased fourth argument; "true" or "false" reset it to "dialog", so only "thread_dialog"
	 * changes how showDialog displays the window.
	 */
	private String type = "dialog";

	protected MLayoutComponent comp = null;

	/**
	 * Written by confirmDialogYes and confirmDialogNo and read by showConfirmDialog, so it keeps
	 * the last answer until the next button press.
	 */
	private boolean confirmdialogresult = false;

	/**
	 * Together with callmethodonclose, names the function Scotty invokes when the user closes the
	 * window.
	 */
	private String callmoduleonclose = null;

	private String callmethodonclose = null;

	public void initialize(Scotty sc, String[] arg) {

		// Expects at least six arguments: module name, component name, init component name, type
		// or modal flag, and the close callback's module and method; the module name is passed
		// twice, as module and as action module.
		String arg_new[] = new String[4];
		arg_new[0] = arg[0]; // Modulname
		arg_new[1] = arg[0]; // Actionmodulname
		arg_new[2] = arg[1]; // Componentname
		arg_new[3] = arg[2]; // Initcomponentname
		type = arg[3].toLowerCase();
		if (type.equals("true") || type.equals("false")) {
			modal = (new Boolean(type)).booleanValue();
			type = "dialog";
		} else if (type.equals("thread_dialog")) {
			System.out.println("!!!!!!Thread!!!!!!!!");
			modal = true;
		}
		callmoduleonclose = arg[4];
		callmethodonclose = arg[5];

		super.initialize(sc, arg_new);

		// A seventh argument is a menu path with '*' standing for the '\n' level separator, e.g.
		// "Tools*Open" becomes "Tools\nOpen"; subclasses never get this item because the class
		// must be exactly DialogModule.
		if ((arg.length > 6) && (getClass().equals(DialogModule.class))) {
			sc.registerMenuItem(arg[6].replace('*', '\n'), true, 0, this,
					getCommandHandler("showDialog"), -1);
		}

	} // initialize

	/**
	 * register the MLayoutComponent
	 */
	public void registerMLayoutComponent(MLayoutComponent mlc) {
	} // registerMLayoutComponent

	/**
	 * shows an modal confirmation dialog with Yes and No buttons
	 */
	public boolean showConfirmDialog(String title, String text) {

		// Loading is lazy; if comp is still null after loading, the dialog cannot be shown and
		// false is returned.
		if (comp == null) {
			loadComponent();
			if (comp == null)
				return false;
		}

		title = scotty.getTranslation(title, title);

		// The title can only be set on Frame or Dialog windows; other Window types keep theirs.
		if (dialog instanceof Frame)
			((Frame) dialog).setTitle(title);
		else if (dialog instanceof Dialog)
			((Dialog) dialog).setTitle(title);

		text = scotty.getTranslation(text, text);

		comp
				.react(new MAWTEvent(comp, "SETYESTEXT", "SETYESTEXT", scotty
						.getTranslation("Scotty.Dialog.Confirmation.Yes",
								"Yes")));
		comp
				.react(new MAWTEvent(comp, "SETNOTEXT", "SETNOTEXT", scotty
						.getTranslation("Scotty.Dialog.Confirmation.No", "No")));
		comp
				.react(new MAWTEvent(comp, "SETDIALOGTEXT", "SETDIALOGTEXT",
						text));

		showDialog();

		// In "thread_dialog" mode showDialog returns right after starting the thread, so this is
		// whatever the field held at that moment.
		return confirmdialogresult;

	} // showConfirmDialog

	/**
	 * shows an modal input dialog with Ok and Cancel buttons
	 */
	public String showInputDialog(String title, String text, String defaultText) {

		if (comp == null) {
			loadComponent();
			if (comp == null)
				return defaultText;
		}

		title = scotty.getTranslation(title, title);

		if (dialog instanceof Frame)
			((Frame) dialog).setTitle(title);
		else if (dialog instanceof Dialog)
			((Dialog) dialog).setTitle(title);

		text = scotty.getTranslation(text, text);

		comp.react(new MAWTEvent(comp, "SETOKTEXT", "SETOKTEXT", scotty
				.getTranslation("Scotty.Dialog.Ok", "OK")));
		comp.react(new MAWTEvent(comp, "SETCANCELTEXT", "SETCANCELTEXT",
				scotty.getTranslation("Scotty.Dialog.Cancel", "Cancel")));
		comp
				.react(new MAWTEvent(comp, "SETDIALOGTEXT", "SETDIALOGTEXT",
						text));
		comp.react(new MAWTEvent(comp, "SETTEXT", "SETTEXT", defaultText));

		showDialog();

		// The result is read from the event's data after the component reacts; that data starts as
		// defaultText.
		MAWTEvent ev = new MAWTEvent(comp, "GETTEXT", "GETTEXT", defaultText);
		comp.react(ev);

		return (String) ev.data;

	} // showInputDialog

	/**
	 * shows a message dialog with OK button
	 */
	public void showMessageBox(String title, String text) {

		if (comp == null) {
			loadComponent();
			if (comp == null)
				return;
		}

		title = scotty.getTranslation(title, title);
		text = scotty.getTranslation(text, text);

		if (dialog instanceof Frame)
			((Frame) dialog).setTitle(title);
		else if (dialog instanceof Dialog)
			((Dialog) dialog).setTitle(title);

		comp.react(new MAWTEvent(comp, "SETOKTEXT", "SETOKTEXT", scotty
				.getTranslation("Scotty.Dialog.Confirmation.OK", "OK")));
		comp
				.react(new MAWTEvent(comp, "SETDIALOGTEXT", "SETDIALOGTEXT",
						text));

		showDialog();

	} // showMessageBox

	public void confirmDialogYes() {
		confirmdialogresult = true;
		hideDialog();
	} // confirmDialogYes

	public void confirmDialogNo() {
		confirmdialogresult = false;
		hideDialog();
	} // confirmDialogNo

	/**
	 * show a dialog
	 */
	public void showDialog() {

		if (comp == null) {
			loadComponent();
			if (comp == null) {
				return;
			}
		}

		// Showing an already visible window does nothing, so repeated calls do not start extra
		// threads.
		if (dialog != null) {
			if (!dialog.isVisible()) {

				if (type.equals("thread_dialog")) {
					thread = new Thread(this, "DialogThread");
					thread.start();
				} else
					showDialogReally();

			}
		}

	} // showDialog

	/**
	 * Does nothing in this class; both the direct path in showDialog and the thread's run method
	 * end here.
	 */
	protected void showDialogReally() {

	} // showDialogReally

	public boolean isVisible() {
		if (dialog != null)
			return dialog.isVisible();
		else
			return false;
	} // isVisible

	public void run() {
		showDialogReally();
	}

	/**
	 * hide the dialog
	 */
	public void hideDialog() {
		if (dialog != null)
			dialog.setVisible(false);
	} // hideDialog

	public void doNothing() {
	} // doNothing

	public void callWindowCloseEvent() {
		// Forwards a "WINDOWCLOSE" event with no data to the component.
		callComponent("WINDOWCLOSE", null);
	} // callWindowCloseEvent

	public MLayoutComponent getMLayoutComponent() {
		return comp;
	} // getMLayoutComponent

	public void windowActivated(WindowEvent ev) {
	}

	public void windowOpened(WindowEvent ev) {
	}

	public void windowDeactivated(WindowEvent ev) {
	}

	public void windowClosing(WindowEvent ev) {
		// Exceptions from the close callback are printed. The window itself is not hidden here.
		try {
			scotty.invokeFunction(callmoduleonclose, callmethodonclose, null,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void windowClosed(WindowEvent ev) {
	}

	public void windowIconified(WindowEvent ev) {
	}

	public void windowDeiconified(WindowEvent ev) {
	}

} // DialogModule
