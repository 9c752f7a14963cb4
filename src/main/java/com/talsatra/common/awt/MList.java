/*
 * Wraps an AWT List and turns its selection and double-click activity into framework events
 * handled by the react chain. Item sets are read and written as newline-joined strings, parsed
 * with Tools.stringToArray. The list's minimum, maximum and preferred sizes all equal its current
 * size, so layout keeps whatever size was set. react handles list commands itself and passes any
 * other event to the superclass.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Dimension;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

public class MList extends MChoice implements ItemListener
	{
    static final long serialVersionUID = -9159261023856619394L;
	public MList()
		{
		mvcomponent=new List()
			{
			static final long serialVersionUID = 7432814784234265256L;

			public Dimension getMinimumSize() { return getSize(); }
			public Dimension getMaximumSize() { return getSize(); }
			public Dimension getPreferredSize() { return getSize(); }
			};
		((List)mvcomponent).addActionListener(this);
		((List)mvcomponent).addItemListener(this);
		mvcomponent.addMouseListener(this);
		}

	public void setMultipleMode(boolean b)
		{
		((List)mvcomponent).setMultipleMode(b);
		}

	public boolean isMultipleMode()
		{
		return ((List)mvcomponent).isMultipleMode();
		}

	public void setItems(String str)
		{
		try
			{
			String[] data=Tools.stringToArray(str);
			// Clearing happens before the null check, so null input still empties the list.
			clear();
			if(data==null) return;
			for(int i=0;i<data.length;i++)
				{
				((List)mvcomponent).addItem(data[i]);
				}
			}
		catch(Exception exc){System.out.println("Error:Bad data format");}
		}

	public String getSelectedItems()
		{
		return Tools.arrayToString(((List)mvcomponent).getSelectedItems(),"\n");
		}

	public String getSelectedItem()
		{
		return ((List)mvcomponent).getSelectedItem();
		}

	public String getItems()
		{
		// An empty list gives "" directly instead of joining an empty array.
		if(getItemCount()==0) return "";
		return Tools.arrayToString(((List)mvcomponent).getItems(),"\n");
		}

	public int getItemCount()
		{
		return ((List)mvcomponent).getItemCount();
		}

	public void itemStateChanged(ItemEvent ev)
		{
		// Only selections fire an event; deselections are ignored.
		if(ev.getStateChange()==ItemEvent.SELECTED) react(new MAWTEvent(this,null,"ITEMSELECTED",null));
		}

	/**
	 * AWT List fires an action event when an item is double-clicked or Enter is pressed.
	 */
	public void actionPerformed(ActionEvent ev)
		{
		react(new MAWTEvent(this,null,"ITEMDOUBLECLICKED",null));
		}

	public String[] getReceivableMAWTEvents()
		{
		String[] ret={"GETSELECTEDITEMS","ITEMDOUBLECLICKED","REQUESTFOCUS",
		              "SORTITEMS"};
		String[] other=super.getReceivableMAWTEvents();
		ret=(String[])Tools.concatenate(other,ret);
		return ret;
		}

	public void clear()
		{
		if(getItemCount()>0) ((List)mvcomponent).removeAll();
		}

	public Integer getSelectedItemNumber()
		{
		// Gives -1 when nothing, or more than one item, is selected.
		return new Integer(((List)mvcomponent).getSelectedIndex());
		}

	public void appendItems(String items)
		{
		String[] item=Tools.stringToArray(items);
		for(int i=0;i<item.length;i++)
			{
			((List)mvcomponent).add(item[i]);
			}
		}

	public void removeItems(String items)
		{
		if(((List)mvcomponent).getItemCount()>0)
			{
			mvcomponent.setVisible(false);
			String[] item=Tools.stringToArray(items);
			for(int i=0;i<item.length;i++)
				{
				// List.remove(String) removes only the first matching item and throws if none
				// exists; the exception is swallowed so the remaining names are still processed.
				try
					{
					((List)mvcomponent).remove(item[i]);
					}
				catch(Exception exc){}
				}
			mvcomponent.setVisible(true);
			}
		}

	public void mouseClicked(MouseEvent e) {}

	public void react(MAWTEvent ev)
		{
		if(ev.eventname.equals("GETSELECTEDITEMS"))
			{
			react(ev,getSelectedItems());
			ev.data=getSelectedItems();
			}
		else if(ev.eventname.equals("SORTITEMS"))
			{
			String itm=getItems();
			// An empty list returns without forwarding the event.
			if(itm==null || itm.length()==0) return;
			String[] it=Tools.stringToArray(itm);
			Tools.sortStrings(it,0,it.length-1);
			setItems(Tools.arrayToString(it,"\n"));
			react(ev,ev.data);
			}
		else if(ev.eventname.equals("REMOVEITEM(S)") && ev.data==null)
			{
			removeItems(getSelectedItems());
			react(ev,ev.data);
			}
		else if(ev.eventname.equals("REQUESTFOCUS"))
			{
			mvcomponent.requestFocus();
			react(ev,ev.data);
			}
		else if(ev.eventname.startsWith("ITEM") || ev.eventname.equals("SELECTITEM"))
		  {
			try
				{
				if(ev.data instanceof Integer)
					{
					int ind=((Integer)ev.data).intValue();
					if(ind>-1) ((List)mvcomponent).select(ind);
					}
				else if(ev.data instanceof String)
					{
					int count=((List)mvcomponent).getItemCount();
					int i=0;
					for(i=0;i<count;i++)
						{
						if(((List)mvcomponent).getItem(i).equals(ev.data))
							{
							((List)mvcomponent).select(i);
							break;
							}
						}
					// i equals count only when the exact-match loop ran to its end without a
					// match.
					if(i>=count)
						{
						for(i=0;i<count;i++)
							{
							if(((List)mvcomponent).getItem(i).equalsIgnoreCase((String)ev.data))
								{
								((List)mvcomponent).select(i);
								break;
								}
							}
						}
					}
				}
			catch(Exception exc)
			  {
				}

			// The event is forwarded with the current selection, which is null when none or
			// several items are selected.
			react(ev, getSelectedItem());
			}
		else super.react(ev);
		}
	}
