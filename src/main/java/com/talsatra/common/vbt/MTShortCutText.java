package com.talsatra.common.vbt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/**
 * This is a Text-Area that displays a keyboard-shortcut.
 */
public class MTShortCutText extends MTLabel implements KeyListener {
	static final long serialVersionUID = -7915198879868653070L;
	
	/** the current KeyStroke-modifiers */
	protected int currentModifiers = 0;
	/** the current KeyStroke-keyCode */
	protected int currentKeyCode = 0;
	/** do we have modifiers only?? */
	protected boolean haveModifiersOnly = false;

	/** public constructor */
	public MTShortCutText() {
		// set as KeyListener
		mvcomponent.addKeyListener(this);
		
		// set this text as 3D and focus traversable
		setInternLayout(0);
		set3D(true);
		setEmbossed(false);
		setFocusTraversable(true);
	}

	/** format output, display the given keyStroke */
	private void formatOutput() {
		String prefix = KeyEvent.getKeyModifiersText(currentModifiers);
		// For example, a modifier text of "Ctrl" and key code VK_A display as "Ctrl+A". A modifier
		// alone shows only the modifier text.
		if (prefix.length() > 0 && currentKeyCode > 0)
			setText(prefix + '+' + KeyEvent.getKeyText(currentKeyCode));
		else if (currentKeyCode > 0)
			setText(KeyEvent.getKeyText(currentKeyCode));
		else
			setText(prefix);
		repaint();
		// react (!) in case an action should happen if the shortcut was changed
		react(new MAWTEvent(this, "SHORTCUTCHANGED", "SHORTCUTCHANGED", currentModifiers + " " + currentKeyCode));
	}

	// PROCESS METHODS			******************************************************
	
	/** intercept the paint method */
	public void paint(Graphics gr) {
		super.paint(gr);
		// While active, a frame one pixel inside the edges marks the field.
		if (isActive) {
			gr.getColor();
			gr.setColor(getForeground());
			Dimension size = getSize();
			gr.drawRect(1, 1, size.width - 2, size.height - 2);
		}
	}
	
	/** implemenation of MouseListener !!! */
	public void mouseReleased(MouseEvent e) {
		// own focus!
		mvcomponent.requestFocus();
		// then action performed etc
		super.mousePressed(e);
	}
	
	/** implemenation of KeyListener for ShortCuts !!! */
	public void keyPressed(KeyEvent e) {
		currentKeyCode = e.getKeyCode();
		// need a hack to avoid the Mac os keyCode of 157
		currentModifiers = e.getModifiers();
		// A press of only a modifier key (or key code 0) is marked, so that its release clears the
		// shortcut again instead of keeping it.
		haveModifiersOnly = currentKeyCode == KeyEvent.VK_SHIFT || currentKeyCode == 157
			|| currentKeyCode == KeyEvent.VK_CONTROL || currentKeyCode == KeyEvent.VK_ALT
			|| currentKeyCode == 0;
		formatOutput();
	}
	
	/** implemenation of KeyListener for ShortCuts !!! */
	public void keyReleased(KeyEvent e) {
		// The SHORTCUTMADE data is "modifiers keyCode". After a modifier-only press it is "0 0",
		// and a SHORTCUTCHANGED for the cleared value comes first.
		if (haveModifiersOnly) {
			currentModifiers = 0;
			currentKeyCode = 0;
			haveModifiersOnly = false;
			formatOutput();
		}
		// react on the shortcut made
		react(new MAWTEvent(this, "SHORTCUTMADE", "SHORTCUTMADE", currentModifiers + " " + currentKeyCode));
	}
	
	/** not used */
	public void keyTyped(KeyEvent e) {
	}


	/** implemenation of FocusListener for ShortCuts !!! */
	public void focusLost(FocusEvent e) {
		if (haveModifiersOnly) {
			currentModifiers = 0;
			currentKeyCode = 0;
			haveModifiersOnly = false;
			formatOutput();
		}
		super.focusLost(e);
	}

	// REACTIONS			***********************************************************
	
	/**
	 * !!!!! The MAWTEvents this component can receive (so that they can be shown).
	 */
	public String[] getReceivableMAWTEvents() {
		String[] show = { "GETMODIFIERS",
			"GETKEYCODE",
			"GETMODIFIERSTEXT",
			"GETKEYCODETEXT",
			"SETMODIFIERS",
			"SETKEYCODE",
			"SETMODIFIERSANDKEYCODE",
			"SHORTCUTCHANGED", "SHORTCUTMADE" };

		// get the events of the ancestor
		String[] set = super.getReceivableMAWTEvents();
	
		// concatenate the two arrays an return result
		return (String[]) Tools.concatenate(set, show);
	}
	
	/**
	 * Process an incoming event from other class/toll/application/..
	 */
	public void react(MAWTEvent ev) {
		// GET events answer through ev.data and return without being forwarded. SET events fall
		// through to the forwarding at the end.
		if (ev.eventname.equals("GETMODIFIERS")) {
			ev.data = reactOnGET(ev, currentModifiers + "");
			return;
		} else if (ev.eventname.equals("GETMODIFIERSTEXT")) {
			ev.data = reactOnGET(ev, KeyEvent.getKeyModifiersText(currentModifiers) + "");
			return;
		} else if (ev.eventname.equals("GETKEYCODE")) {
			ev.data = reactOnGET(ev, currentKeyCode + "");
			return;
		} else if (ev.eventname.equals("GETKEYCODETEXT")) {
			ev.data = reactOnGET(ev, KeyEvent.getKeyText(currentKeyCode) + "");
			return;
		} else if (ev.eventname.equals("SETMODIFIERS")) {
			// set the current modifiers
			try {
				// Unparseable input resets the value to 0 instead of keeping the old one.
				currentModifiers = Integer.parseInt(ev.data.toString());
			} catch (Exception exc) {
				currentModifiers = 0;
			}
			// redo output format
			formatOutput();
		} else if (ev.eventname.equals("SETKEYCODE")) {
			// set the current keyCode
			try {
				currentKeyCode = Integer.parseInt(ev.data.toString());
			} catch (Exception exc) {
				currentKeyCode = 0;
			}
			// redo output format
			formatOutput();
		} else if (ev.eventname.equals("SETMODIFIERSANDKEYCODE")) {
			// set the current modifiers and keyCode
			try {
				// Expects the two numbers in the same order as the SHORTCUT event data. A missing
				// or bad part resets both to 0.
				String[] data = Tools.splitString(ev.data.toString());
				currentModifiers = Integer.parseInt(data[0]);
				currentKeyCode = Integer.parseInt(data[1]);
			} catch (Exception exc) {
				currentModifiers = 0;
				currentKeyCode = 0;
			}
			// redo output format
			formatOutput();
		} else {
			// react by ancestor
			super.react(ev);
			return;
		}
		
		// process all (!) components that are connected with this through some reactions
		react(ev, ev.data);
	}

}
