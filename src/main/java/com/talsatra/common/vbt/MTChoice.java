/*
 * Drop-down choice built on a label: the label shows the selected item's text and a popup menu
 * holds the items. A mouse release inside the component opens the popup under it, and picking an
 * entry calls actionPerformed, which feeds an ITEMSELECTED event back into react. The popup and
 * currentItem are shared state, and each mutator edits the popup and then sets currentItem and the
 * label text to match. react dispatches the choice-specific events, answers the GET events with
 * their value and hands every other event to the label.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class MTChoice extends MTLabel implements ActionListener
{

	static final long serialVersionUID = -5894049653583180719L;

	// Popup menu inside
	protected PopupMenu pm = new PopupMenu();

	// Current Selected Item
	protected MenuItem currentItem;

	/**
	 *  constructor
	 */

	public MTChoice()
	{

		// Set some parameters

		setInternLayout(0);
		set3D(true);
		setEmbossed(true);

		// Register at parent

		mvcomponent.add(pm);
		// Both menu item clicks and popup actions arrive in actionPerformed; each item added later
		// also gets this listener.
		pm.addActionListener(this);

	}

	public void setTransparent(boolean t)
	{
		super.setTransparent(t);
		// The repaint happens after the inherited setting has been applied, so the new
		// transparency shows at once.
		mvcomponent.repaint();
	}

	/**
	 *  paint
	 */

	public void paint(Graphics g)
	{

		// Paint default value

		super.paint(g);

		// draw choice rectangle

		g.setColor(getBackground());
		Dimension size = getSize();
		// Draws the small raised box that marks the component as a choice, 5 pixels from the left
		// and centred vertically; at a height of 30 it spans y 12 to 18.
		g.draw3DRect(5, size.height / 2 - 3, 10, 6, true);

	}

	/**
	 *  mouse events implementation
	 */

	public void mouseReleased(MouseEvent e)
	{

		synchronized (pm)
		{
			// Removing first, inside a try that ignores any failure, keeps a stale registration
			// from blocking the add.
			if (pm.getParent() == null) // at first register PopupMenu at mvcomponent
			{
				try
				{
					mvcomponent.remove(pm);
				}
				catch (Exception ex)
				{}
				mvcomponent.add(pm);
			}

			Dimension size = getSize();
			Point p = e.getPoint();
			// A release outside the bounds, such as after dragging off the component, opens
			// nothing; the popup appears at the component's bottom-left corner.
			if (p.x >= 0 && p.x < size.width && p.y >= 0 && p.y < size.height) pm
					.show(mvcomponent, 0, getSize().height);
		}

	}

	/**
	 *  MenuItem-event implementation
	 */

	public void actionPerformed(ActionEvent e)
	{

		// Routing the pick through react lets the ITEM branch set the selection and the label
		// exactly as an incoming event would.
		if (e.getSource() instanceof MenuItem)
				react(new MAWTEvent(this, "ITEMSELECTED", "ITEMSELECTED", e
						.getSource()));
	}

	public void setItemsWithDefault(String items)
	{
		String[] data = Tools.stringToArray(items);
		if (data == null) return;

		// The first token is the default and the rest are the items; with tokens [b, a, b, c] the
		// items become a, b, c and SELECTITEM then selects b by label. A single token changes
		// nothing.
		if (data.length > 1)
		{
			String default_item = data[0];
			data = (String[]) Tools.removeElement(data, 0);
			setItems(Tools.arrayToString(data, "\n"));
			react(new MAWTEvent(this, "SELECTITEM", "SELECTITEM", default_item));
		}
	}

	/**
	 *  set all items at once
	 */

	public void setItems(String items)
	{
		try
		{
			String[] data = Tools.stringToArray(items);

			// The old items and selection are dropped before parsing is checked, so null or empty
			// input leaves an empty choice with blank text.
			pm.removeAll();
			currentItem = null;
			if (data == null)
			{
				setText("");
				return;
			}
			if (data.length == 0)
			{
				setText("");
				return;
			}
			MenuItem mi;
			for (int i = 0; i < data.length; i++)
			{

				mi = new MenuItem(data[i]);
				pm.add(mi);
				mi.addActionListener(this);
				// The first item becomes the selection, so after setItems the label always shows
				// the first entry.
				if (i == 0)
				{
					currentItem = mi;
					setText(mi.getLabel());
				}
			}
		}
		catch (Exception exc)
		{
			Tools.printError(exc, "Error: Bad data format for choice");
		}
	}

	/**
	 *  get selected item
	 */

	public String getSelectedItem()
	{
		if (currentItem != null) return currentItem.getLabel();
		return null;
	}

	/**
	 *  get all items as \n String
	 */

	public String getItems()
	{
		// Labels are joined with newlines in popup order, for example items a and b give a,
		// newline, b.
		String items[] = new String[pm.getItemCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = pm.getItem(i).getLabel();
		return Tools.arrayToString(items, "\n");
	}

	/**
	 *  RECEIVABLE-EVENTS
	 */

	public String[] getReceivableMAWTEvents()
	{

		String[] ret =
			{ "SETITEMS", "SETITEMSWITHDEFAULT", "GETITEMS", "APPENDITEM(S)",
					"REMOVEITEM(S)", "GETSELECTEDITEM", "GETSELECTEDITEMNUMBER",
					"GETSELECTEDITEMINDEX", "SELECTITEM", "SELECTITEMWITHINDEX",
					"ITEMSELECTED"

			};
		String[] other = super.getReceivableMAWTEvents();
		Vector v = new Vector();
		// Inherited events are kept except SETTEXT and GETTEXT, and the choice-specific names are
		// appended after them.
		for (int i = 0; i < other.length; i++)
			if (!other[i].equals("SETTEXT") && !other[i].equals("GETTEXT"))
					v.addElement(other[i]);
		other = new String[v.size()];
		v.copyInto(other);
		ret = (String[]) Tools.concatenate(other, ret);
		return ret;
	}

	public void clear()
	{
		pm.removeAll();
		currentItem = null;
		setText("");
	}

	public void appendItems(String items)
	{
		String[] item = Tools.stringToArray(items);
		if (item == null) return;
		MenuItem mi;
		for (int i = 0; i < item.length; i++)
		{
			mi = new MenuItem(item[i]);
			pm.add(mi);
			// Each appended item in turn becomes current, so appending x then y selects y; an
			// empty list keeps the old selection and resets the text to it.
			currentItem = mi;
			mi.addActionListener(this);
		}
		if (currentItem == null)
			setText("");
		else
			setText(currentItem.getLabel());
	}

	public void removeItems(String items)
	{
		// With no selection the method returns at once and removes nothing.
		if (currentItem == null) return;

		try
		{
			String[] item = Tools.stringToArray(items);
			// For each name, the scan restarts at index 0 after a removal (j = -1 and then j++). A
			// name that is not found is skipped.
			for (int i = 0, j = 0; i < item.length; j++)
				if (j >= pm.getItemCount())
				{
					i++;
					j = -1;
				}
				else if (pm.getItem(j).getLabel().equals(item[i]))
				{
					pm.remove(j);
					i++;
					j = -1;
				}

			// After removal the first remaining item is selected; if the list is now empty,
			// getItem throws and the catch clears the selection and text.
			currentItem = pm.getItem(0);
			setText(currentItem.getLabel());

		}
		catch (Exception exc)
		{
			currentItem = null;
			setText("");
		}
	}

	public Integer getSelectedItemNumber()
	{
		int count = pm.getItemCount();
		for (int i = 0; i < count; i++)
			if (pm.getItem(i) == currentItem) return new Integer(i);
		return new Integer(-1);
	}

	public void react(MAWTEvent ev)
	{
		if (ev.eventname.equals("CLEAR"))
			clear();
		else if (ev.eventname.equals("SETITEMS") && ev.data != null)
			setItems(ev.data.toString());
		else if (ev.eventname.equals("SETITEMSWITHDEFAULT") && ev.data != null)
			setItemsWithDefault(ev.data.toString());
		else if (ev.eventname.equals("GETITEMS"))
		{
			// GET events pass their value on and store it in ev.data, then return so the shared
			// react call at the end is not reached.
			react(ev, getItems());
			ev.data = getItems();
			return;
		}
		else if (ev.eventname.equals("APPENDITEM(S)") && ev.data != null)
			appendItems(ev.data.toString());
		else if (ev.eventname.equals("REMOVEITEM(S)"))
		{
			// Without data, the currently selected item is the one removed.
			if (ev.data != null)
				removeItems(ev.data.toString());
			else if (currentItem != null)
				removeItems(currentItem.getLabel());
		}
		else if (ev.eventname.equals("GETSELECTEDITEM"))
		{
			react(ev, getSelectedItem());
			ev.data = getSelectedItem();
			return;
		}
		else if (ev.eventname.equals("GETSELECTEDITEMNUMBER"))
		{
			Object res = getSelectedItemNumber();
			react(ev, res);
			ev.data = res;
			return;
		}
		else if (ev.eventname.equals("GETSELECTEDITEMINDEX"))
		{
			Object res =
					"" + getSelectedItemNumber().intValue();
			react(ev, res);
			ev.data = res;
			return;
		}
		else if (ev.eventname.equals("SELECTITEM"))
		{

			try
			{
				// An Integer is an index; an out-of-range index throws into the empty catch and
				// the previous selection stays.
				if (ev.data instanceof Integer)
					currentItem = pm.getItem(((Integer) ev.data).intValue());
				else if (ev.data instanceof String)
				{
					int count = pm.getItemCount(), i = 0;
					for (i = 0; i < count; i++)
					{
						if (pm.getItem(i).getLabel().equals((String) ev.data))
						{
							currentItem = pm.getItem(i);
							break;
						}
					}
					// The loop index equals count only when no exact match was found, and only
					// then is a case-insensitive match tried; a label matched by neither keeps the
					// old selection.
					if (i >= count) for (i = 0; i < count; i++)
						if (pm.getItem(i).getLabel().equalsIgnoreCase(
								(String) ev.data))
						{
							currentItem = pm.getItem(i);
							break;
						}
				}
			}
			catch (Exception e)
			{
				/* do nothing */
			}
			if (currentItem == null)
				setText("");
			else
				setText(currentItem.getLabel());
			// The resolved label, or an empty string when nothing is selected, goes back to the
			// caller in ev.data.
			ev.data = currentItem == null ? "" : currentItem.getLabel();
		}
		else if (ev.eventname.equals("SELECTITEMWITHINDEX"))
		{

			if (pm.getItemCount() > 0)
			{
				int index = 0;
				try
				{
					// The index is clamped to the valid range: with 3 items, 7 becomes 2 and -4
					// becomes 0; unparseable or null data throws into the catch and leaves index
					// at 0.
					index = Integer.parseInt(ev.data.toString());
					if (index < 0) index = 0;
					if (index >= pm.getItemCount())
							index = pm.getItemCount() - 1;
				}
				catch (Exception e)
				{}
				currentItem = pm.getItem(index);
			}
			else
				currentItem = null;
			if (currentItem == null)
				setText("");
			else
				setText(currentItem.getLabel());
		}
		else if (ev.eventname.startsWith("ITEM"))
		{
			try
			{
				// ITEMSELECTED from actionPerformed carries the MenuItem itself; an Integer is an
				// index and a String is matched exactly first, then ignoring case.
				if (ev.data instanceof MenuItem)
					currentItem = (MenuItem) (ev.data);
				else if (ev.data instanceof Integer)
					currentItem = pm.getItem(Integer.parseInt(ev.data
							.toString()));
				else if (ev.data instanceof String)
				{
					int count = pm.getItemCount(), i = 0;
					for (i = 0; i < count; i++)
					{
						if (pm.getItem(i).getLabel().equals((String) ev.data))
						{
							currentItem = pm.getItem(i);
							break;
						}
					}
					if (i >= count) for (i = 0; i < count; i++)
						if (pm.getItem(i).getLabel().equalsIgnoreCase(
								(String) ev.data))
						{
							currentItem = pm.getItem(i);
							break;
						}
				}
				if (currentItem == null)
					setText("");
				else
					setText(currentItem.getLabel());
				// With no selection this throws, and the empty catch leaves ev.data unchanged.
				ev.data = currentItem.getLabel();
			}
			catch (Exception e)
			{
				/* do nothing */
			}
		}
		else
		{
			// Events not handled here, including SETTEXT and GETTEXT, go to the label and skip the
			// final react call.
			super.react(ev);
			return;
		}
		// Every handled event that did not return early is passed on once more with its possibly
		// updated data.
		react(ev, ev.data);
	}
}
