package com.talsatra.common.awt;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 *  Panel for connecting events, or managing them.
 *  Shows the input events, the output events and the events
 *  already bound between the source and the target component.
 *
 *@see        com.talsatra.common.awt.MLayoutComponent
 */
public class MEventConnector extends Panel implements ActionListener
{
  private List inEvents = new List(), outEvents = new List(), boundEvents = new List();
  private Button addEvent = new Button("Add"), removeEvent = new Button("Remove"),
                 setButton = new Button("Set"), undoButton = new Button("Undo");
  private Button exitButton = new Button("Exit");
  private Dialog dialog;
  private GridBagLayout gridbag = new GridBagLayout();
  private GridBagConstraints constr = new GridBagConstraints();

  Vector events;
  MLayoutComponent source;
  MLayoutComponent target;

  public MEventConnector()
  {
    // constr is reused for every component. GridBagLayout keeps its own copy at each
    // setConstraints, so later changes do not affect components already added.
    setLayout(gridbag);
		constr.fill = GridBagConstraints.BOTH;
    constr.weighty = 4;
    constr.weightx = 1;
    // The input list spans four rows, so the four buttons can stack in rows 0 to 3 beside it.
    constr.gridheight = 4;
    gridbag.setConstraints(inEvents, constr);
    add(inEvents);

    constr.fill = GridBagConstraints.HORIZONTAL;
    constr.weighty = 1;
    constr.weightx = 1;
    constr.gridheight = 1;
    constr.gridy = 0;
    constr.anchor = GridBagConstraints.SOUTH;
    gridbag.setConstraints(addEvent, constr);
    add(addEvent);
    addEvent.addActionListener(this);

    constr.fill = GridBagConstraints.HORIZONTAL;
    constr.weighty = 1;
    constr.weightx = 1;
    constr.gridheight = 1;
    constr.gridy = 1;
    constr.anchor = GridBagConstraints.NORTH;
    gridbag.setConstraints(removeEvent, constr);
    add(removeEvent);
    removeEvent.addActionListener(this);

    constr.fill = GridBagConstraints.HORIZONTAL;
    constr.weighty = 1;
    constr.weightx = 1;
    constr.gridheight = 1;
    constr.gridy = 2;
    constr.anchor = GridBagConstraints.NORTH;
    gridbag.setConstraints(undoButton, constr);
    add(undoButton);
    undoButton.addActionListener(this);

    constr.fill = GridBagConstraints.HORIZONTAL;
    constr.weighty = 1;
    constr.weightx = 1;
    constr.gridheight = 1;
    constr.gridy = 3;
    constr.anchor = GridBagConstraints.NORTH;
    gridbag.setConstraints(setButton, constr);
    add(setButton);
    setButton.addActionListener(this);

    constr.fill = GridBagConstraints.BOTH;
    // gridwidth stays REMAINDER from here on, so the output list ends the button rows and the
    // bound list gets a full row of its own.
    constr.gridwidth = GridBagConstraints.REMAINDER;
    constr.weighty = 4;
    constr.weightx = 1;
    constr.gridheight = 4;
    constr.gridy = GridBagConstraints.RELATIVE;
    constr.anchor = GridBagConstraints.CENTER;
    gridbag.setConstraints(outEvents, constr);
    add(outEvents);

    constr.fill = GridBagConstraints.BOTH;
    constr.weighty = 2;
    constr.weightx = 3;
    constr.gridheight = 1;
    gridbag.setConstraints(boundEvents, constr);
    add(boundEvents);

    inEvents.setMultipleMode(false);
    outEvents.setMultipleMode(false);

    validate();
  }

	/**
	 *  Sets the source component.
	 *
	 *@param  s  MLayoutComponent to be set source.
	 */
	public void setSource(MLayoutComponent s)
  {
    // The target should be set before this call, because setEvents lists only events whose target
    // equals the current target.
    source = s;
    setEvents(s.getEvents());
  }

	/**
	 *  Sets the target component.
	 *
	 *@param  t  MLayoutComponent to be set target.
	 */
	public void setTarget(MLayoutComponent t)
  {
    target = t;
  }

	/**
	 *  Sets events that will be shown and managed
	 *  by the MEventConnector.
	 *
	 *@param  ev  MAWTEvent to be set.
	 */
	public void setEvents(MAWTEvent[] ev)
  {
    events = new Vector();
    boundEvents.removeAll();
    if (ev != null)
    {
      for (int i = 0; i < ev.length; i ++)
      {
        events.addElement(ev[i]);
        // The bound list shows only events for the current target, in the same order as they
        // appear in events. removeEvent depends on this order.
        if (ev[i].target == target)
          boundEvents.add(ev[i].ineventname + " ---> " + ev[i].eventname);
      }
    }
    boundEvents.validate();
  }

	/**
	 *  Gets MAWTEvents that are set for managing.
	 *
	 *@return    MAWTEvent that are managed.
	 */
	public MAWTEvent[] getEvents()
  {
    MAWTEvent[] ev = (MAWTEvent[])null;
    // Returns null rather than an empty array when no events are left. The Set button passes that
    // null on to the source.
    if (events.size() > 0)
    {
      ev = new MAWTEvent[events.size()];
      events.copyInto(ev);
    }
    return ev;
  }

	/**
	 *  Sets input events to be show for creating event.
	 *
	 *@param  ev  Input events to be shown.
	 */
	public void setInEvents(String[] ev)
  {
    inEvents.removeAll();
    if (ev != null)
      for (int i = 0; i < ev.length; i ++)
        inEvents.add(ev[i]);
    inEvents.validate();
  }

	/**
	 *  Sets output events to be shown for creating event.
	 *
	 *@param  ev  Output events to be shown.
	 */
	public void setOutEvents(String[] ev)
  {
    outEvents.removeAll();
    if (ev != null)
      for (int i = 0; i < ev.length; i ++)
        outEvents.add(ev[i]);
    outEvents.validate();
  }

	/**
	 *  Creates a dialog for managing events.
	 *
	 *@param  parent  Parent Frame for the dialog.
	 *@param  name    Title of the dialog.
	 *@param  modal   Is it a modal window.
	 *@return         The created dialog.
	 */
	public Dialog makeDialog(Frame parent, String name, boolean modal)
  {
    // A dialog is reused only if its title and modality still match. Otherwise this panel moves
    // into a new dialog.
    if (dialog == null || !dialog.getTitle().equals(name) || dialog.isModal() != modal)
    {
      dialog = new Dialog(parent, name, modal);
      dialog.setSize(600, 400);
      dialog.setLayout(new BorderLayout());
      dialog.add(this);
      dialog.add("South", exitButton);
      exitButton.addActionListener(this);
      dialog.validate();
    }
    return dialog;
  }


	/**
	 *  Action listener. Buttons events are handled here.
	 *
	 *@param  e  ActionEvent created.
	 */
	public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == exitButton) dialog.dispose();

    if (e.getSource() == addEvent)
    {
      String ie = inEvents.getSelectedItem(), oe = outEvents.getSelectedItem();
      if (ie != null && oe != null)
      {
        // The new event is appended at the end and shown in the same "in ---> out" form that
        // setEvents uses.
        events.addElement(new MAWTEvent(target, ie, oe, null));
        boundEvents.add(ie + " ---> " + oe);
        boundEvents.validate();
      }
    }
    else if (e.getSource() == removeEvent)
    {
      if (boundEvents.getSelectedIndex() > -1)
      {
        // Maps the selected row back to events by counting only events for the current target. For
        // example, with event targets [A, B, A], target A and row 1 selected, j reaches 1 at i =
        // 2, so events[2] is removed.
        int j = -1;
        for (int i = 0; i < events.size(); i ++)
        {
          if (((MAWTEvent)events.elementAt(i)).target == target) j ++;
          if (j == boundEvents.getSelectedIndex())
          {
            events.removeElementAt(i);
            break;
          }
        }
        boundEvents.remove(boundEvents.getSelectedIndex());

        // The list is filled again from the items that remain, which leaves no row selected.
        String[] items = boundEvents.getItems();
        boundEvents.removeAll();
        for (int i = 0; i <items.length; i ++)
        {
          boundEvents.add(items[i]);
        }
      }
    }
    else if (e.getSource() == undoButton)
    {
      // Undo drops unsaved edits by reloading from the source. Any failure, such as no source
      // being set, is ignored.
      try {setEvents(source.getEvents());} catch(Exception e1) {}
    }
    else if (e.getSource() == setButton)
    {
      source.setEvents(getEvents());
    }
  }

	/**
	 *  Shows the dialog used for event management.
	 *  
	 *@param  argv  No parameters needed.
	 */
	public static void main( String[] argv )
  {
    MEventConnector mec = new MEventConnector();
    Dialog d = mec.makeDialog(null, "MEventConnector", true);
    d.show();
  }

}
