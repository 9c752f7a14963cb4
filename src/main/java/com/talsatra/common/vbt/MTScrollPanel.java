package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.tnmcore.Configuration;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;

/** ScrollPanel to scroll components when the pane is to large
  */
public class MTScrollPanel extends MTPanel
	{
	static final long serialVersionUID = 2629593549999900178L;

	public MTScrollPanel()
		{
		// The inner component places the pane and bars itself, hence the null layout.
		mvcomponent = new MTScrollPanelIntern( this );
		setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
		
		// for own layoutmangement we set layout to null
		( (Container)mvcomponent ).setLayout( null );
		
		// add MouseListener to the inner component
		mvcomponent.addMouseListener( this );
		}
		
	/** Override from MTPanel
	  */
	public void addComponent( MLayoutComponent comp )
		{
		// Only one MTPanel child is kept, and a new one replaces the old. Other types are ignored
		// unless invisible.
		if ( comp instanceof MTPanel )
			{
			MTPanel old_pane = ( (MTScrollPanelIntern)mvcomponent ).getPane();

			// only one child is allowed
			if( old_pane != null ) removeComponent( old_pane );

			super.addComponent( comp );	

			// Reassign the child to MTScrollPanelIntern
			( (MTScrollPanelIntern)mvcomponent ).setPane( (MTPanel)comp );
			}
		// invisible components may also be added
		else if ( comp instanceof MInvisibleComponent )
			{
			super.addComponent( comp );
			}
		}
		
	/** Override from MTPanel
	  */
	public void removeComponent( MLayoutComponent comp )
		{
		// Make sure that the panel isnt referenced anymore
		MTPanel old_pane = ( (MTScrollPanelIntern)mvcomponent ).getPane();
		// The pane reference is cleared before removal so the inner component stops using a
		// removed panel.
		if ( old_pane == comp ) ( (MTScrollPanelIntern)mvcomponent ).setPane( null );
	 	
		super.removeComponent( comp );
		}

	/** Override from MTPanel
	  */
	public void setTransparent( boolean isTransparent )
		{
		super.setTransparent( isTransparent );
		( (MTScrollPanelIntern)mvcomponent ).setTransparent( isTransparent );
		}
	
	/** Set the background of the scroll bars
	  */
	public void setGadgetsBackground( Color color )
		{
		( (MTScrollPanelIntern)mvcomponent ).setScrollBarBackground( color );
		}

	/** @return the background of the scroll bars
	  */
	public Color getGadgetsBackground()
		{
		return ( (MTScrollPanelIntern)mvcomponent ).getScrollBarBackground();
		}

	/** Set the foreground of the scroll bars
	  */
	public void setGadgetsForeground( Color color )
		{
		( (MTScrollPanelIntern)mvcomponent ).setScrollBarForeground( color );
		}

	/** @return the foreground of the scroll bars
	  */
	public Color getGadgetsForeground()
		{
		return ( (MTScrollPanelIntern)mvcomponent ).getScrollBarForeground();
		}
	
	/** Override from MTPanel
	  */
	public void focusRectangle( Rectangle rect )
		{
		MTScrollBarIntern vert_bar  = ( (MTScrollPanelIntern)mvcomponent ).verticalScrollBar;
		MTScrollBarIntern horiz_bar = ( (MTScrollPanelIntern)mvcomponent ).horizontalScrollBar;
		Rectangle view_port = new Rectangle( ( (MTScrollPanelIntern)mvcomponent ).viewPortBounds );
		
		Point pane_location = ( (MTScrollPanelIntern)mvcomponent ).pane.getLocation();
		// Converts rect into pane coordinates. The bar values serve as the viewport origin.
		rect.x -= pane_location.x; rect.y -= pane_location.y;
		
		view_port.x = horiz_bar.getValue(); view_port.y = vert_bar.getValue();

		// Scrolls just enough to bring rect into view, and the left/top edge wins. For example,
		// viewport x 100 and width 200 with rect x 350 and width 30 gives diff 80, so h_value
		// becomes 180.
		int diff  = view_port.x - rect.x;		
		int h_value = horiz_bar.getValue();
		if ( diff > 0 ) { h_value -= diff; }
		else
			{
			diff = rect.x + rect.width - view_port.x - view_port.width;
			if ( diff > 0 )	{ h_value += diff; }
			}
		
		diff = view_port.y - rect.y;
		int v_value = vert_bar.getValue();
		if ( diff > 0 )	{ v_value -= diff; }
		else
			{
			diff  = rect.y + rect.height - view_port.y - view_port.height;
			if ( diff > 0 )	{ v_value += diff; }
	 		}
	 		
		// Bars are touched only when a value changes; setValue clamps each one.
		if ( h_value != view_port.x || v_value != view_port.y )
			{
			horiz_bar.setValue( h_value );
			vert_bar.setValue( v_value );
			}
		}
	
	/** Override from MTPanel
	  */
	public void mouseWheelMoved( boolean isUnitScroll, int scrollAmount, int wheelRotation, int wheelClicks, int modifiers )
    	{
			MTScrollBarIntern vert_bar  = ( (MTScrollPanelIntern)mvcomponent ).verticalScrollBar;
			MTScrollBarIntern horiz_bar = ( (MTScrollPanelIntern)mvcomponent ).horizontalScrollBar;
			
			// The wheel scrolls the vertical bar when it is visible, otherwise the horizontal one.
			if ( vert_bar.isVisible() )
				vert_bar.setValue( vert_bar.getValue() + ( isUnitScroll ? vert_bar.getUnitIncrement() : vert_bar.getBlockIncrement() ) * scrollAmount * wheelRotation );
 			else if ( horiz_bar.isVisible() )
				horiz_bar.setValue( horiz_bar.getValue() + ( isUnitScroll ? horiz_bar.getUnitIncrement() : horiz_bar.getBlockIncrement() ) * scrollAmount * wheelRotation );
    	}
		
	/** Override from MTPanel
	  */
	public void applyConfiguration( Configuration config )
		{
		super.applyConfiguration( config );
		GTools.addFocusContainer( this );

        //Be sure to apply mouse wheel to components for scolling through scroll panels.
        initializeMouseWheel();
        ( (MTScrollPanelIntern)mvcomponent ).verticalScrollBar.initializeMouseWheel();
        ( (MTScrollPanelIntern)mvcomponent ).horizontalScrollBar.initializeMouseWheel();
	    }
	}
