/*
 * Builds an AWT popup menu from tag text, shows it over an invoking component and turns item
 * clicks into named events. setItems hands the text to parseMenu, which feeds each tag to
 * processMenuItem. A stack holds the open menus: the outermost menu becomes the PopupMenu and
 * nested ones become submenus. Parsing fills menuEventTable and checkboxGroups, which
 * actionPerformed, itemStateChanged, writeItems and getReceivableMAWTEvents read later. react is
 * the entry for incoming events such as SHOW, SETITEMS or SELECTITEM and answers most of them with
 * an outgoing event of the same name.
 */
package com.talsatra.common.ibt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.xml.MLTagTokenizer;
import com.talsatra.xml.MLTokenizer;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class MPopupMenu
               extends MInvisibleComponent
		       implements ActionListener, 
		                  ItemListener
{



    

    /**
     * The popup menu with menu items to be displayed.
     */
    protected PopupMenu       popupMenu      = new PopupMenu();
    /**
     * Hashtable mapping checkbox groups to their names and items to their groups.
     */
    protected Hashtable       checkboxGroups = new Hashtable();
    /**
     * Hashtable used for naming the menu item events.
     */
    protected Hashtable       menuEventTable = new Hashtable();
     
    protected  int            maxItemNumber  = 0;
    /**
     * The component the popup is attached to. It is found on the first show from a
     * RECEIVEMENUINVOKER connection and then kept; being transient, it is looked up again after
     * deserialization.
     */
    protected transient Component popupMenuParent;
    /**
     * Result slot of parseMenu: the outermost parsed menu, or null when the text held none.
     */
    protected transient MenuItem  parsedMenuItem;
    /**
     * Set by the last click or SELECTITEM lookup and read by GETLASTSELECTEDITEM.
     */
    protected MenuItem lastSelectedItem;

   
  
    static final long serialVersionUID = -1048930312867528159L;

    
    /**
     * Passes each tag to processMenuItem until it reports the end. An exception on one token is
     * swallowed and the next token is read.
     */
    public void parseMenu( String menuAsText ) 
    {
        // Cleared first, so a text without any menu leaves no result from an earlier parse.
        this.parsedMenuItem = null;

        Stack menuStack = new Stack();
        MLTokenizer tags = new MLTokenizer( menuAsText );
        

        while( tags.hasMoreTokens() ) 
        {
            try 
	    {
                String tag = tags.nextToken();

                // only tag tokens (types -2 and -3) are processed
                if (    (tags.getType() == -2)
                     || (tags.getType() == -3) 
		   )
		{
		    if ( processMenuItem( tag, tags.getType(), menuStack) ) 
		    {   
			break;
		    }
		}
            } 
	    catch ( Exception e ) 
	    {
            }
        }
    }

    
    /**
     * Handles one tag against the stack of open menus and returns true when parsing should stop.
     * Attributes: name (default "?"); type ("tearoff" for menus, "checkbox" for items); value, the
     * action command; event, an extra event name; access ("disabled" turns the entry off); state
     * ("true" checks a checkbox); group, for radio-like checkbox sets. Tags other than menu and
     * item are ignored.
     */
    protected boolean processMenuItem
        ( 
         String tag,
         int    tagType,
         Stack  menuStack
        )
    {
        boolean isBeginEndTag = false;

        // A trailing slash marks a self-closing tag such as <item name="Open"/>. It is stripped
        // before the attributes are parsed, and the element is closed at the end of this method.
        if ( tag.endsWith("/") ) 
        {
            isBeginEndTag = true;
            tag = tag.substring(0, tag.length() - 1);
        }
    
        MLTagTokenizer attributes = new MLTagTokenizer( tag );
        String tagName = attributes.nextToken();

        // end tag: a finished menu is popped; when the outermost menu is finished, parsing ends
        if ( tagType == -3 ) 
        {
    	    if ( tagName.equals("menu") )
    	    {
                if ( ! menuStack.empty() ) menuStack.pop();
                if ( menuStack.empty()   ) return true;
    	    }
                return false;
        }

        Hashtable attribTable  = attributes.getAttributes();
        String    menu_name    = (String) attribTable.get( "name"  );
	String    menu_type    = (String) attribTable.get( "type"  );
	String    menu_value   = (String) attribTable.get( "value" );
	String    menu_event   = (String) attribTable.get( "event" );
	boolean   menu_access_flag = ! "disabled".equals( (String) attribTable.get( "access" ) );
	String    menu_state   = (String) attribTable.get( "state" );
	String    menu_group_name = (String) attribTable.get( "group" );

        if ( menu_name == null ) menu_name = "?"; 

        MenuItem menu;

        // a sub menu of the items will be added 
        if ( tagName.equals( "menu" ) ) 
        {

            // The first menu becomes the PopupMenu returned through parsedMenuItem; each later
            // menu is nested in the menu on top of the stack.
            if ( menuStack.isEmpty() ) 
	    {
                menu           = new PopupMenu( menu_name );
                parsedMenuItem = menu;//the only result
            } 
	    else 
	    {
                menu           = new Menu( menu_name, "tearoff".equals(menu_type) );
		Menu popupParent = (Menu) menuStack.peek();
                popupParent.add( menu );
            }
            menuStack.push(menu);
        } 
	else 
	if ( tagName.equals( "item" ) ) 
	{ 
           //a menu item to the menu will be added

            if ( menuStack.isEmpty() ) 
	    {
                //an item outside a menu ends parsing
                return true;
            }

	    if ( "checkbox".equals ( menu_type ) )
            {
                menu = new CheckboxMenuItem( menu_name, "true".equals(menu_state) );
		if ( menu_group_name != null )
		{
                    // checkboxGroups keeps three kinds of entries: group name -> Vector of items,
                    // that Vector -> group name, and item -> Vector. itemStateChanged reads the
                    // item entry; writeItems reads the item entry and then the Vector entry.
                    Vector group = (Vector) checkboxGroups.get ( menu_group_name );
		    if ( group == null ) 
		    {
                        checkboxGroups.put
                            ( 
                             menu_group_name, 
                             group = new Vector()
                            );
                        checkboxGroups.put ( group, menu_group_name );
		    }
		     
                    group.addElement( menu );
		    checkboxGroups.put( menu, group );
		}
            }
	    else 
	    {
                menu = new MenuItem( menu_name );
	    }


            Menu popupParent = (Menu) menuStack.peek();
            popupParent.add( menu );
	    // Only the first item naming a given event is registered. Both item -> event and event ->
	    // item are stored, so the table's size is twice the number of registered events.
	    if ( menu_event != null && 
                 menuEventTable.get ( menu_event ) == null )
            {
		menuEventTable.put( menu, menu_event );
                menuEventTable.put( menu_event, menu );
            }
        }
	else
	{
	    return false;
	}

	// Without a value the action command stays unset, and AWT then reports the label as the
	// command.
	if ( menu_value != null ) menu.setActionCommand( menu_value );
	menu.setEnabled( menu_access_flag );

	// Checkbox items report through itemStateChanged, all others through actionPerformed.
	if ( menu instanceof CheckboxMenuItem ) 
        {
            ((CheckboxMenuItem) menu).addItemListener( this );
        } 
        else 
        {
            menu.addActionListener( this );
        }

        //if it was an empty menu like <menu name="me"/> the menu is directly finished
        if ( isBeginEndTag ) processMenuItem( tagName, -3, menuStack );
        // The recursive close above may empty the stack for a self-closing outer menu, but its
        // result is not passed on, so parsing carries on.
        return false;
    }

    /**
     * Detaches the current popup from whichever component holds it, clears both lookup tables and
     * parses the new text. The popup is replaced only when parsing produced a menu. Otherwise the
     * old, detached popup stays, with its event registrations already cleared.
     */
    public void setItems( String itemsAsString ) 
    {
    	    if ( popupMenu != null ) 
            {
        	    try 
		    {
                        Component menuParent = (Component) popupMenu.getParent();
			if ( menuParent != null )
			{
                            menuParent.remove( popupMenu );
			}
                        else 
			if ( popupMenuParent != null )
			{
                            popupMenuParent.remove( popupMenu );
			}
        	    } 
		    catch ( Exception e ) 
		    {
                    }
    	    }
	    menuEventTable.clear();
	    checkboxGroups.clear();
            parseMenu( itemsAsString );
	    if ( parsedMenuItem instanceof PopupMenu )
	    {
                popupMenu = (PopupMenu) parsedMenuItem;
	    }
    }

    /**
     * Serializes the current popup back into tag text of the kind setItems accepts.
     */
    public String getItems()
    {
    	if ( popupMenu == null ) return "";
    	
        StringBuffer result = new StringBuffer();
        writeItems( popupMenu, result, "" );
        return result.toString();
    }
    
    /**
     * Writes one entry per line, indenting two spaces per nesting level; items and empty menus are
     * self-closing. Attributes come in the order name, type, access, state, value, event, group.
     * For example: <menu name="File">, then   <item name="Open" value="open"/>, then </menu>.
     */
    protected void writeItems( MenuItem menu, StringBuffer result, String offset )
    {
    	    String 	name = "";
            String 	type = "";
            String      group= type;
            String 	value = type;
            String 	event = "";
            String      state = type;
            String      access= type;
            boolean   isBeginEndTag = false;
    	    
    	    if ( menu instanceof Menu )
    	    {
    	    	name = "<menu name=\"" + menu.getLabel() + "\"";
    	    	if ( ((Menu) menu).isTearOff() ) type = " type=\"tearoff\"";
    	    	if ( ((Menu) menu).getItemCount() == 0 ) isBeginEndTag = true; 
    	    }
    	    else 
    	    { 
    	    	isBeginEndTag = true; 
                name  = "<item name=\"" + menu.getLabel() + "\"";
                if ( menu instanceof CheckboxMenuItem )
                {
                    type = " type=\"checkbox\"";
                    Object gr = checkboxGroups.get( menu );
                    if ( gr != null )
                    {
                         group = " group=\"" + (String) checkboxGroups.get( gr ) + "\"";
                    }
                    if ( ( (CheckboxMenuItem) menu).getState() ) state = " state=\"true\"";
                }
                // A reference comparison: with no command set, AWT returns the label object
                // itself, so value is written only when a command was set.
                if ( menu.getLabel() != menu.getActionCommand() )
                {
                	value = " value=\"" + menu.getActionCommand() + "\"";
                }
                String menu_event = (String) menuEventTable.get( menu );
                if ( menu_event != null ){ event =  " event=\"" + menu_event + "\""; }
    	    }
    	    
    	    if ( ! menu.isEnabled() ) access = " access=\"disabled\"";
    	    
    	    result.append( offset );
    	    result.append( name   );
    	    result.append( type   );
    	    result.append( access );
    	    result.append( state );
    	    result.append( value );
    	    result.append( event );
            result.append( group );

    	    if ( isBeginEndTag  )
    	    {
    	    	result.append( "/>\n" );
    	    }
    	    else
    	    {
    	    	result.append( ">\n" );
    	    	
			      if ( menu instanceof Menu )
    	      {
    	      	
    		       Menu m = (Menu) menu;
    		       int count = m.getItemCount();
    		       String offset_new = offset + "  ";
    		       for ( int i = 0; i < count; i++ ) 
    			           writeItems( m.getItem( i ), result, offset_new );
    	      }
    	    	result.append( offset );
    	    	if ( menu instanceof Menu ) result.append( "</menu>\n" );
    	      else result.append( "</item>\n" );
    	    }
    }

    /**
     * Shows the popup at p relative to the invoker, or at the invoker's lower left corner when p
     * is null. The invoker comes from the first RECEIVEMENUINVOKER connection whose target is a
     * visible component. Without one, an error is printed and nothing is shown; any exception
     * while showing is swallowed.
     */
    public void show( Point p )
    {

      
      try
      {
                
    	if ( popupMenuParent == null ) 
    	{
            if ( events != null ) 
            {
        	for ( int i = 0; i < events.length; i++ ) 
                {
                    if ( events[ i ].ineventname.equals( "RECEIVEMENUINVOKER" ) ) 
                    {
                        if ( events[ i ].target instanceof MVisibleComponent ) 
                        {
                            popupMenuParent = ( (MVisibleComponent) events[ i ].target ).getInternalComponent();
        		    break;
                        }
                    }
                }
            }
            if ( popupMenuParent == null )
            {
                Tools.printError( this, "No invoker found for popup menu!" );
                return;
            }
        }

    	// The popup is attached to the invoker only when it has no parent, as after setItems
    	// detached it.
    	synchronized ( popupMenu )
    	{
    	    if ( popupMenu.getParent() == null )
            {

                try
                {

                 popupMenuParent.remove( popupMenu );

                 
                } catch( Exception e ) {  }

        		    popupMenuParent.add( popupMenu );
	    	}
            
            if ( p != null ) popupMenu.show( popupMenuParent, p.x, p.y );
            else popupMenu.show( popupMenuParent, 0, popupMenuParent.getSize().height );
    	}
     } catch( Exception e ) {  }
    
    }
    

    /**
     * Matching by action command compares only the given item. Matching by label checks the item,
     * then searches its submenus depth first and returns the first hit.
     */
    public MenuItem findItem( MenuItem item, String text, boolean isActionCommand )
    {
        
	if ( isActionCommand ) 
	{
            if ( item.getActionCommand().equals( text ) ) 
	    {
                return item;
            }
	}
	else 
	{  
            if ( item.getLabel().equals( text ) ) 
	    {
                return item;
            }

	    if ( item instanceof Menu )
	    {
		Menu  menu = (Menu) item;
                int   len  = menu.getItemCount();
		MenuItem ret;
		
		for ( int i = 0; i < len; i++ ) 
		{
		    ret = findItem( menu.getItem( i ), text, isActionCommand );

                    if ( ret != null )
		    {
			return ret;
		    }
		}
		return null;
	    }
	}
	return null;
    }

    
    /**
     * Each click raises ITEMSELECTED with the item's action command, then the item's own event if
     * it registered one.
     */
    public void actionPerformed( ActionEvent e )
    {

	MenuItem menu = (MenuItem) e.getSource();
	
	lastSelectedItem = menu;
	
	react ( new MAWTEvent( this, "ITEMSELECTED", "ITEMSELECTED", menu.getActionCommand() ) );

        String menu_event = (String) menuEventTable.get( menu );
	if ( menu_event != null )
	{

            react ( new MAWTEvent( this, menu_event, menu_event, menu.getActionCommand() ) );

	}
    }


    /**
     * For a grouped checkbox, every member of the group is cleared and the clicked one set. A
     * group therefore acts like radio buttons, and its items report CHECKBOXSELECTED even when
     * clicked while already checked.
     */
    public void itemStateChanged( ItemEvent e )
    {
    
	CheckboxMenuItem menu = (CheckboxMenuItem) e.getSource();
	
	lastSelectedItem = menu;
	
            Vector group = (Vector) checkboxGroups.get( menu );
            if ( group != null )
            {
         	for ( int i = group.size() - 1; i >= 0; i-- )
     		 ((CheckboxMenuItem) group.elementAt( i )).setState( false );
		menu.setState( true );        	
            }

		String ev_name = menu.getState() ? "CHECKBOXSELECTED" : "CHECKBOXDESELECTED";
	    react( new MAWTEvent ( this, ev_name, ev_name, menu.getActionCommand() ) );
		String menu_event = (String) menuEventTable.get( menu );
	    if ( menu_event != null )
	    {
	    	react( new MAWTEvent ( this,  menu_event, menu_event, menu.getActionCommand() ) );
	    }
    }

    
    /**
     * Lists the fixed events, then the inherited ones, then the registered item event names in
     * sorted order.
     */
    public String[] getReceivableMAWTEvents()
    {
	String[] ret = { "SHOW", "CLEAR",                    // responsibility of popup menu
			             "SETITEMS", "GETITEMS",         // menu entries management
			             "SELECTITEM", "ITEMSELECTED",   // item selection and selection event
                     "CHECKBOXSELECTED", "CHECKBOXDESELECTED", // support for checkboxes
			             "GETLASTSELECTEDITEM",          // the last item selected or null if none
			             "RECEIVEMENUINVOKER",           // help for finding the parent menu
    };
	
	String[] other = super.getReceivableMAWTEvents();
	ret = (String[]) Tools.concatenate( other, ret );

	// Each registered event takes two entries, so half the size is the number of names: items with
	// events OPEN and SAVE give size 4 and len 2. Only String keys are collected, which skips the
	// item keys.
	int len = menuEventTable.size() / 2;
	if ( len > 0 )
	{
            Object   menu_event;
	    String menu_events[] = new String[ len ];
            Enumeration keys = menuEventTable.keys();
            int i = 0;
            
            while ( keys.hasMoreElements() )
            {
        	menu_event = keys.nextElement();

		if ( menu_event instanceof String )
                    menu_events[ i++ ] = (String) menu_event;
            }
	    Tools.sortStrings ( menu_events, 0, len - 1 );
	    ret = (String[]) Tools.concatenate( ret, (Object[]) menu_events );
            return ret;
	}
	return ret;
    }
    

    // takes react and publish messages
    public void react ( MAWTEvent ev )
    {
	// Events this component raises itself, such as ITEMSELECTED or item events, match no branch
	// here and go to the superclass.
	if ( ev.eventname.equals( "CLEAR" ) )
	{
            popupMenu.removeAll();
	}
	else 
	if ( ev.eventname.equals( "SETITEMS" ) && ev.data != null )
	{
            setItems( ev.data.toString() );
	}
	else 
	if ( ev.eventname.equals( "GETITEMS" ) )
	{
            // GETITEMS and GETLASTSELECTEDITEM answer with one outgoing event carrying the result
            // and also write it into ev.data. They then return before the outgoing event at the
            // end.
            react( ev, getItems() );
		ev.data = getItems();
		return;
	}
	else 
	if ( ev.eventname.equals( "SHOW" ) )
	{
	    if ( ev.data instanceof Point )
	    {
		show( (Point) ev.data );
	    }
	    else
	    {
		try
		{

		    // Data other than a Point is read as text holding two integers. Null data, fewer than
		    // two values or a non-number fall into the catch and show the popup at its default
		    // spot.
		    String[] point = Tools.stringToArray( ev.data.toString() );
		    Point p = new Point();
			p.x = Integer.parseInt( point[ 0 ] );
			p.y = Integer.parseInt( point[ 1 ] );
		    show( p );
		}
		catch ( Throwable exc )
		{
		    show( null );
		}
	    }
	}
	else 
	if ( ev.eventname.equals( "GETLASTSELECTEDITEM" ) )
	{

		MenuItem item = lastSelectedItem;
		Object data = null;
		if (item != null) data = (Object) item.getActionCommand();
            react( ev, data );

	    ev.data = data;
		return;
	}
	else 
	if ( ev.eventname.equals( "SELECTITEM" ) && ev.data != null )
	{
		// The action command is tried first, then the label, and the result may be null. Only the
		// selection record changes; no checkbox state or ITEMSELECTED event is touched.
		lastSelectedItem = findItem( popupMenu, ev.data.toString(), true );
		
	    if ( lastSelectedItem == null )
            {
        	lastSelectedItem = findItem( popupMenu, ev.data.toString(), false );
            }
	}
	else 
        {
            super.react( ev );
            return;
        }
        react( ev, ev.data );  // outgoing event with the same name
    }
}
