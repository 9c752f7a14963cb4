/*
 * Wraps an AWT Label as an MVisibleComponent, so named MAWTEvents can clear, set and read its
 * text, and a layout name can set its alignment. react handles the three text events and passes
 * any other event to the superclass. setInternLayout and the constructor keep internLayout equal
 * to the Label's alignment.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Dimension;
import java.awt.Label;

public class MLabel extends MVisibleComponent
{

	@Override
	public String[] getReceivableMAWTEvents() {
		// These names are joined with the superclass's list, matching the events react below
		// handles itself.
		String[] ret = new String[]{"CLEAR", "SETTEXT", "GETTEXT"};
		String[] other = super.getReceivableMAWTEvents();
		ret = (String[])Tools.concatenate(other, ret);
		return ret;
	}

	public String getText() {
		return ((Label)mvcomponent).getText();
	}
	public void setText(String text) {
		// Null becomes an empty string, so CLEAR, which passes null, never hands null to the
		// Label.
		if (text == null)
			text = "";
		((Label)mvcomponent).setText(text);
	}



	public void react(MAWTEvent ev) {
		if (ev.eventname.equals("CLEAR")) {
			this.setText(null);
			react(ev, null);
		}
		else if (ev.eventname.equals("SETTEXT")) {
			if (ev.data == null)
				ev.data = "";
			this.setText(ev.data.toString());
			react(ev, this.getText());
		}
		else if (ev.eventname.equals("GETTEXT")) {
			react(ev, this.getText());
			// The text is written back into the event after dispatch, so the sender can read it
			// from ev.data once react returns.
			ev.data = this.getText();
		}
		else
			super.react(ev);
	}


	///////////
	// LAYOUT
	//////////

	public String getInternLayoutAsString() {
		if (mvcomponent instanceof Label) {
			// Any value other than RIGHT or LEFT, unknown ones included, reports CENTER; a
			// non-Label component reports an empty string.
			switch (internLayout) {
			case Label.RIGHT:
				return "RIGHT";
			case Label.LEFT:
				return "LEFT";
			default:
				return "CENTER";
			}
		}
		else return "";
	}

	public void setInternLayoutAsString(String layoutName) {
		if (mvcomponent instanceof Label) {
			// Matching ignores case, any other name falls back to CENTER, and layoutName must not
			// be null.
			if (layoutName.equalsIgnoreCase("LEFT"))
				setInternLayout(Label.LEFT);
			else if (layoutName.equalsIgnoreCase("RIGHT"))
				setInternLayout(Label.RIGHT);
			else
				setInternLayout(Label.CENTER);
		}
	}


	public void setInternLayout(int alignment) {
		if (mvcomponent instanceof Label) {
			internLayout = alignment;
			((Label)mvcomponent).setAlignment(alignment);
		}
	}

	////////
	// INIT
	///////


	public MLabel() {
		super();

		// All three size queries return the current size, so a layout manager keeps an explicitly
		// set size instead of sizing to the text.
		mvcomponent = new Label() {
			static final long serialVersionUID = 8358550906762689728L;

			public Dimension getMinimumSize() {return this.getSize();}
			public Dimension getMaximumSize() {return this.getSize();}
			public Dimension getPreferredSize() {return this.getSize();}
		};
		((Label)mvcomponent).setAlignment(Label.CENTER);
		internLayout = Label.CENTER;
		mvcomponent.addMouseListener(this);
	}





	static final long serialVersionUID = -5432741144790092468L;


} // END OF CLASS
