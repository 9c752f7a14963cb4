/*
 * Shows MButton objects in a grid panel and tracks one active button. Each added button reports
 * its mouse and key events back here. A click, or a typed space, on a button makes it active and
 * sends OBJECTSELECTED with that button as data. REMOVEOBJECT removes only the active button, so a
 * button must be selected before it can be removed.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

public class MObjectPalette extends MVisibleComponent implements KeyListener
{
  static final long serialVersionUID = -2862388758913622413L;

  protected MPanel panel= null; // = visible panel
  /**
   * The most recently selected button, and the only one REMOVEOBJECT can remove; it is null after
   * a removal.
   */
  protected transient MButton activeObject= null;

  /**
   * Constructor
   */
  public MObjectPalette()
  {
    panel= new MPanel();
    mvcomponent= panel.getInternalComponent();
    ((Panel)mvcomponent).setLayout( new GridLayout( 0,2 ) );

    setName("ObjectPalette");
  }

  /**
   * New element to paint on panel.
   * @param	button	(MButton)
   */
  public void addObject( MButton button )
  {
    if( button!=null )
    {
      panel.addComponent( button );
      // These listeners are what route the button's clicks and space key presses to chooseObject.
      button.getInternalComponent().addMouseListener( this );
      button.getInternalComponent().addKeyListener( this );
      ((Panel)mvcomponent).validate();
    }
  }

  /**
   * Removes element from panel.
   */
  public void removeObject()
  {
    // Clearing activeObject means a second REMOVEOBJECT does nothing until another button is
    // selected.
    if( activeObject!=null )
    {
      activeObject.getInternalComponent().removeMouseListener( this );
      activeObject.getInternalComponent().removeKeyListener( this );
      panel.removeComponent(activeObject);
      activeObject= null;
    }
  }

  /**
   * 
   * @param	col	(int)
   */
  public void setColumns( int col )
  {
    ((GridLayout)((Container)mvcomponent).getLayout()).setColumns(col);
  }

  /**
   * 
   * @return	(int)
   */
  public int getColumns()
  {
    // In AWT GridLayout a non-zero row count takes precedence, and the column count is then
    // derived from the number of components.
    return ((GridLayout)((Container)mvcomponent).getLayout()).getColumns();
  }

  /**
   * 
   * @param	row	(int)
   */
  public void setRows( int row )
  {
    ((GridLayout)((Container)mvcomponent).getLayout()).setRows(row);
  }

  /**
   * 
   * @return	(int)
   */
  public int getRows()
  {
    return ((GridLayout)((Container)mvcomponent).getLayout()).getRows();
  }

  /**
   * Get events which component reacts to.
   * @return	(String[])
   */
  public String[] getReceivableMAWTEvents()
  {
    String[] ret= {"ADDOBJECT", "REMOVEOBJECT", "OBJECTSELECTED" };
    String[] other= super.getReceivableMAWTEvents();
    ret= (String[])Tools.concatenate( other, ret );
    return ret;
  }

  /**
   * Handle events. React to events according to this component.
   * @param	ev	(MAWTEvent)
   * @see	MAWTEvent
   */
  public void react(MAWTEvent ev)
  {
    // ADDOBJECT with null data falls through to the superclass branch. Non-null data that is not
    // an MButton is ignored, but the event is still passed on below.
    if( ev.eventname.equals("ADDOBJECT") && ev.data!=null )
    {
      if( ev.data instanceof MButton )
        addObject( (MButton)ev.data );
    }
    else
      if( ev.eventname.equals("REMOVEOBJECT") )
        removeObject();
      else
      {
        super.react( ev );
        return;
      }

    react( ev, ev.data );
  }

  /**
   * 
   * @param	obj	 ()
   */
  public void chooseObject(Object obj)
  {
    // The match is against the AWT children of the panel, and the matching position i is assumed
    // to be the same MLayoutComponent index in the panel.
    if( obj==this )
      return;

    if( obj instanceof Component )
    {
      Component[] comps= ((Container)panel.getInternalComponent()).getComponents();

      for( int i=0; i<comps.length; i++ )
      {
        if( comps[i]==obj )
        {
          activeObject= (MButton)panel.getMLayoutComponentAt(i);
          react( new MAWTEvent(this, null, "OBJECTSELECTED", activeObject) );
          break;
        }
      }
    }
  }

  /**
   * 
   * @param	e	(MouseEvent)
   * @see	MouseEvent
   */
  public void mouseClicked(MouseEvent e)
  {
    super.mouseClicked( e );

    chooseObject( e.getSource() );
  }

  /**
   * 
   * @param	e	(KeyEvent)
   * @see	KeyEvent
   */
  public void keyTyped(KeyEvent e)
  {
    // Only the space character selects; other keys and the pressed and released callbacks do
    // nothing.
    if( e.getKeyChar()==' ' )
    {
      chooseObject( e.getSource() );
    }
  }

  public void keyPressed(KeyEvent e)
  {
  }

  public void keyReleased(KeyEvent e)
  {
  }
}
