/*
 * Wraps an MListIntern as the visible component and turns AWT list events into named MAWTEvents.
 * Selection, double-click and deselection arrive through itemStateChanged and actionPerformed, and
 * both route through react. react also serves named commands that read or change the items and the
 * selection. Item sets cross this API as single strings: Tools.stringToArray takes them in, and
 * Tools.arrayToString with a newline separator gives them out.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.tnmcore.Tools;

public class MList extends MTChoice implements java.awt.event.ItemListener
{
    static final long serialVersionUID = 8048339345123958605L;

    /**
     * Registers this wrapper for action, item and mouse events on the inner list; AWT Lists fire
     * an action on double-click.
     */
    public MList()
    {
        super();
        mvcomponent = new MListIntern(this);
        ((MListIntern)mvcomponent).addActionListener(this);
        ((MListIntern)mvcomponent).addItemListener(this);
        mvcomponent.addMouseListener(this);
    }

    public void setMultipleMode(boolean b)
    {
        ((MListIntern)mvcomponent).setMultipleMode(b);
    }

    public boolean isMultipleMode()
    {
        return ((MListIntern)mvcomponent).isMultipleMode();
    }

    public void setItems(String str)
    {
        try
        {
            String [] data = Tools.stringToArray(str);
            // Clearing before the null check means null data empties the list; format errors are
            // caught and only printed.
            clear();
            if(data == null) return;
            for(int i=0; i<data.length; i++)
                ((MListIntern)mvcomponent).addItem(data[i]);
        }
        catch(Exception exc)
        {
            System.out.println("Error:Bad data format");
        }
    }

    public String getSelectedItems()
    {
        return Tools.arrayToString(((MListIntern)mvcomponent).getSelectedItems(),
            "\n");
    }

    public String getSelectedItem()
    {
        return ((MListIntern)mvcomponent).getSelectedItem();
    }

    public String getItems()
    {
        // An empty list gives "" rather than a joined empty array.
        if(getItemCount() == 0) return "";
        return Tools.arrayToString(((MListIntern)mvcomponent).getItems(), "\n");
    }

    public int getItemCount()
    {
        return ((MListIntern)mvcomponent).getItemCount();
    }

    // java.awt.event.ItemListener implementation
    public void itemStateChanged(java.awt.event.ItemEvent ev)
    {
        // Deselections are reported only in multiple mode.
        if(ev.getStateChange() == java.awt.event.ItemEvent.SELECTED)
            react(new MAWTEvent(this, "ITEMSELECTED", "ITEMSELECTED", null));
        else if(ev.getStateChange() == java.awt.event.ItemEvent.DESELECTED
            && isMultipleMode())
            react(new MAWTEvent(this, "ITEMDESELECTED", "ITEMDESELECTED",
                null));
    }

    public void actionPerformed(java.awt.event.ActionEvent ev)
    {
        react(new MAWTEvent(this, "ITEMDOUBLECLICKED", "ITEMDOUBLECLICKED",
            null));
    }

    public String[] getReceivableMAWTEvents()
    {
        String[] ret = {"GETSELECTEDITEMS","SELECTITEMS","DESELECTITEMS",
            "ITEMDOUBLECLICKED", "ITEMDESELECTED", "SORTITEMS"};
        String [] other = super.getReceivableMAWTEvents();
        // The parent's event names are combined with this list's own names.
        ret = (String[])Tools.concatenate(other, ret);
        return ret;
    }

    public void clear()
    {
        // removeAll is skipped on an empty list.
        if(getItemCount() > 0)
            ((MListIntern)mvcomponent).removeAll();
    }

    public Integer getSelectedItemNumber()
    {
        // AWT reports -1 when no single item is selected.
        return new Integer(((MListIntern)mvcomponent).getSelectedIndex());
    }

    public void appendItems(String items)
    {
        String [] item = Tools.stringToArray(items);
        for(int i=0; i<item.length; i++)
            ((MListIntern)mvcomponent).add(item[i]);
    }

    public void removeItems(String items)
    {
        if(items == null)
        {
            // Selected indexes 1, 3 and 4 are removed at positions 1, 2 and 2.
            int [] index = ((MListIntern)mvcomponent).getSelectedIndexes();
            // each removal shifts the following indexes down by one
            for(int i=0,j=0; i<index.length; i++,j++)
                ((MListIntern)mvcomponent).remove(index[i]-j);
            return;
        }
        if(((MListIntern)mvcomponent).getItemCount() > 0)
        {
            // Hidden during bulk removal; names that are not on the list are skipped by the empty
            // catch.
            mvcomponent.setVisible(false);
            String [] item = Tools.stringToArray(items);
            for(int i=0; i<item.length; i++)
                try{((MListIntern)mvcomponent).remove(item[i]);}catch(Exception e){};
            mvcomponent.setVisible(true);
        }
    }

    /**
     * An Integer selects by index and a String by text; any other type, null included, does
     * nothing, and all exceptions are swallowed.
     */
    public void selectItem(Object item, boolean doSelect)
    {
        try{
        if(item instanceof Integer)
        {
            int ind = ((Integer)item).intValue();
            if(ind > -1)
            {
                if(doSelect)
                    ((MListIntern)mvcomponent).select(ind);
                else
                    ((MListIntern)mvcomponent).deselect(ind);
            }
        }
        else if(item instanceof String)
        {
            int count = ((MListIntern)mvcomponent).getItemCount();
            int i = 0;
            for(i=0; i<count; i++)
            {
                if(((MListIntern)mvcomponent).getItem(i).equals(item))
                {
                    if(doSelect)
                        ((MListIntern)mvcomponent).select(i);
                    else
                        ((MListIntern)mvcomponent).deselect(i);
                    break;
                }
            }
            // The case-insensitive pass runs only when no exact match was found, and each pass
            // affects only the first match.
            if(i >= count)
            {
                for(i=0; i<count; i++)
                {
                    if(((MListIntern)mvcomponent).getItem(i).equalsIgnoreCase(
                        (String)item))
                    {
                        if(doSelect)
                            ((MListIntern)mvcomponent).select(i);
                        else
                            ((MListIntern)mvcomponent).deselect(i);
                        break;
                    }
                }
            }
        }
        }catch(Exception e){}
    }

    /**
     * Dispatches named commands. Events not handled here, including SORTITEMS or REMOVEITEM(S)
     * carrying data, go to MTChoice.
     */
    public void react(MAWTEvent ev)
    {
        if(ev.eventname.equals("GETSELECTEDITEMS"))
        {
            react(ev, getSelectedItems());
            // Storing the result in ev.data lets the sender read the selection back.
            ev.data = getSelectedItems();
        }
        else if(ev.eventname.equals("SORTITEMS") && ev.data == null)
        {
            String itm = getItems();
            // On an empty list nothing is sorted and the event is not passed on.
            if(itm == null || itm.length() == 0)
                return;
            String [] it = Tools.stringToArray(itm);
            Tools.sortStrings(it, 0, it.length-1);
            setItems(Tools.arrayToString(it, "\n"));
            react(ev, ev.data);
        }
        else if(ev.eventname.equals("REMOVEITEM(S)") && ev.data == null)
        {
            removeItems(null);
            react(ev, ev.data);
        }
        else if(ev.eventname.startsWith("ITEM") ||
            ev.eventname.equals("SELECTITEM"))
        {
            // Also catches the ITEMSELECTED, ITEMDESELECTED and ITEMDOUBLECLICKED events made
            // above; their null data leaves the selection unchanged.
            selectItem(ev.data, true);
            react(ev, getSelectedItem());
        }
        else if(ev.eventname.endsWith("SELECTITEMS"))
        {
            // Handles SELECTITEMS and DESELECTITEMS. Selecting needs multiple mode, and null or
            // empty data applies to every item.
            String [] items = Tools.stringToArray(ev.data);
            boolean doSelect = true;
            if(ev.eventname.startsWith("DE"))
                doSelect = false;
            else
                if(!isMultipleMode()) return;
            if(items != null && items.length == 0) items = (String[])null;
            if(items != null)
            {
                for(int i=0; i<items.length; i++)
                    selectItem(items[i], doSelect);
            }
            else
                {
                    int count = getItemCount();
                    for(int i=0; i<count; i++)
                    {
                        if(doSelect)
                            ((MListIntern)mvcomponent).select(i);
                        else
                            ((MListIntern)mvcomponent).deselect(i);
                    }
                }
            react(ev, getSelectedItems());
        }
        else
            super.react(ev);
    }

    /**
     * Clicks, presses and releases on the list raise no events here.
     */
    public void mouseClicked(java.awt.event.MouseEvent e){}
    public void mouseReleased(java.awt.event.MouseEvent e){}
    public void mousePressed(java.awt.event.MouseEvent e){}
}
