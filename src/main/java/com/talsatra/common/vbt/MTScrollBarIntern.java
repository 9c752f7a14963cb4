/*
 * Draws and drives a scroll bar as an AWT container: two direction buttons sit at the ends of a
 * BorderLayout, and the gap between them is the track where a "bubble" marks the current value.
 * The value runs from startIndex to endIndex, which may be given in either order, and doLess,
 * doMore, dragging and the wheel all end in setValue, which clamps it and sends an event only when
 * it changes. A press on a button or the track steps once and then starts a helper thread that
 * keeps queuing steps on the event thread until mouseReleased clears movingThread. The bubble size
 * is cached in bubbleWidth/bubbleHeight, and setters that change geometry or range zero them so
 * the next paint recomputes it. Listeners live in an MEventMulticaster chain and are serialized as
 * key/value pairs ending in null.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MVisibleComponent;

import java.awt.AWTEvent;
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serves as its own Adjustable model and as the mouse listener both for itself and for its two
 * buttons; the Runnable body is the auto-repeat loop.
 */
public class MTScrollBarIntern extends Container implements Adjustable, MouseListener, MouseMotionListener, Runnable 
	{
	static final long serialVersionUID = 4658914419712040246L;
	
	/**
	 * buttonLess steps toward startIndex and buttonMore toward endIndex, whatever the order of the
	 * two bounds.
	 */
	protected MTDirectionButtonIntern buttonLess = new MTDirectionButtonIntern();
	protected MTDirectionButtonIntern buttonMore = new MTDirectionButtonIntern();
	
	protected boolean isTransparent 	= false;
	protected boolean isVertical		= false;
	
	/**
	 * startIndex may be larger than endIndex; every method below handles that reversed range.
	 */
	protected int startIndex			= 0;
	protected int endIndex				= 50;
	protected int currentIndex			= 0;
	protected int unitIncrement			= 1;
	protected int blockIncrement		= 5;
	
	/**
	 * Typed as Object because it is only created by reflection in initializeMouseWheel and never
	 * called here.
	 */
	protected transient Object mouseWheelListener;
	
	/**
	 * Head of the listener chain, null when none is registered; written and read by hand in
	 * writeObject/readObject.
	 */
	transient AdjustmentListener adjustmentListener;
	/**
	 * readObject compares interned keys against this literal by identity, which holds because
	 * string literals are interned.
	 */
	static final String adjustmentListenerK = "adjustmentLVT";
  
	/**
	 * A zero in either size means the next drawBubble must recompute the bubble size.
	 */
	protected transient int bubbleWidth 		= 0;
	protected transient int bubbleHeight		= 0;
	
	/**
	 * Position of the bubble at its last paint; mousePressed hit-tests against it.
	 */
	protected transient int bubbleX				= 0;
	protected transient int bubbleY				= 0;
	
	/**
	 * diffXY is the distance from the bubble's leading edge to the press point, so a drag keeps
	 * the grab point under the cursor; offsetXY is the dragged bubble's offset from the end of
	 * buttonLess.
	 */
	protected transient int diffXY;
	protected transient int offsetXY;
	protected transient boolean isDragging;
	/**
	 * doLess/doMore set this before setValue so the sent event carries the unit or block type;
	 * sendNewEvent resets it to TRACK.
	 */
	protected transient int adjustmentEventType;

	static private int nameCounter = 0;
	/**
	 * Set while paint runs; a nested paint during that time does nothing.
	 */
	public transient boolean isInPaint;
	
	/**
	 * Volatile because the event thread writes it and the repeat thread polls it; a repeat thread
	 * keeps running only while it is the thread stored here.
	 */
	protected transient volatile Thread		movingThread;
	protected transient boolean		movingLess;
	protected transient boolean		movingBlock;
	
	/**
	 * Buttons start in the horizontal layout with directions 0/1; since isVertical starts false,
	 * the later setVerical(true) is a real change and moves them to North/South with directions
	 * 2/3.
	 */
	public MTScrollBarIntern()
		{
		setName( "MTScrollBar" + nameCounter );
		nameCounter++;
		
		setLayout( new BorderLayout() );
		
		add( "West", buttonLess );
		add( "East", buttonMore );
		
		buttonLess.setDirection( 0 );
		buttonMore.setDirection( 1 );
		
		buttonLess.setTriangleHeight( 7 );
		buttonMore.setTriangleHeight( 7 );
		
		// Both buttons report to this listener; mousePressed tells them apart by the event source.
		buttonLess.addMouseListener( this );
		buttonMore.addMouseListener( this );
		
		addMouseMotionListener( this );
		addMouseListener( this );

		// getPreferredSize returns the current size, so 25x25 is the default size a layout sees.
		setSize( 25, 25 );
		setForeground( Color.lightGray );
		setBackground( Color.white );
		setVerical( true );
		
		buttonLess.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
		buttonMore.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
		setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
		}
  
	/** Override from Component
	  */
	public void setForeground( Color c )
		{
		// Colours are crossed: this foreground, which fills the bubble, becomes the buttons'
		// background.
		super.setForeground( c );
		buttonLess.setBackground( c );
		buttonMore.setBackground( c );
		repaint();
		}
	
	/** Override from Component
	  */
	public void setBackground( Color c ) 
		{
		super.setBackground( c );
		buttonLess.setForeground( c );
		buttonMore.setForeground( c );
		repaint();
		}
	
	/** Override from Component
	  */
	public void setBounds( int x, int y, int width, int height )
		{
		super.setBounds( x, y, width, height );
		
		// Buttons are squares as wide as the bar is thick, e.g. a 15x200 vertical bar gets 15x15
		// buttons.
		int wh = isVertical ? width : height;
		buttonLess.setSize( wh, wh );
		buttonMore.setSize( wh, wh );
		validate();
		
		bubbleWidth = 0;
		bubbleHeight = 0;
		}

	/** Set the vertical orientation of the component
	  * If true the ScrollBar will be vertical
	  * if false the ScrollBar will be horizontal
	  *
	  * @param _isVertical vertical orientation
	  */
	public void setVerical( boolean _isVertical )
		{
		// Acts only on a change, which the constructor relies on to place the buttons.
		if ( _isVertical != isVertical )
			{
			bubbleWidth		= 0;
			bubbleHeight	= 0;

			isVertical = _isVertical;

			// Removed and re-added so BorderLayout takes the new edge constraints.
			remove( buttonLess );
			remove( buttonMore );
			
			if ( isVertical )
				{
				add( "North", buttonLess );
				add( "South", buttonMore );
				
				buttonLess.setDirection( 2 );
				buttonMore.setDirection( 3 );
				}
			else
				{
				add( "West", buttonLess  );
				add( "East", buttonMore  );
				
				buttonLess.setDirection( 0 );
				buttonMore.setDirection( 1 );
				}

			validate();
			repaint();
			}
		}
	
	/** @return true if vertical scroll bar false else
	  */
	public boolean isVertical()
		{
			return isVertical;
		}

	/** Override from Adjustable
	  */
	public int getOrientation()									{ return isVertical ? VERTICAL : HORIZONTAL; }
	/**
	 * Any value other than VERTICAL gives a horizontal bar.
	 */
	public void setOrientation( int orientation )				{ setVerical( orientation == VERTICAL );}
	
	/** Override from Adjustable
	  */
	  public void setMinimum( int index )						{ startIndex = index; bubbleWidth = 0; bubbleHeight = 0; repaint(); }
	  public int  getMinimum()                                  { return startIndex; }
	  public void setMaximum( int index )                       { endIndex = index; bubbleWidth = 0; bubbleHeight = 0; repaint(); }
	  public int  getMaximum()                                  { return endIndex; }
	  /**
	   * Sign is dropped and zero becomes one (-3 gives 3, 0 gives 1), keeping unitIncrement
	   * non-zero for the divisions in drawBubble and mouseDragged.
	   */
	  public void setUnitIncrement( int index )                 { if ( index < 0 ) unitIncrement = -index; else unitIncrement = index; if (  unitIncrement == 0 ) unitIncrement = 1; bubbleWidth = 0; bubbleHeight = 0; }
	  public int  getUnitIncrement()                            { return unitIncrement; }
	  /**
	   * Stored as given, with no sign or zero handling.
	   */
	  public void setBlockIncrement( int index )                { blockIncrement = index; bubbleWidth = 0; bubbleHeight = 0; }
	  public int  getBlockIncrement()                           { return blockIncrement; }
	  public void setValue( int index )                         
	    { 
		// Clamps to the range in either order, e.g. with start 50 and end 0, setValue(60) gives 50
		// and setValue(-5) gives 0.
		if ( startIndex > endIndex )
			{
			if ( index > startIndex ) index = startIndex;
			else if ( index < endIndex ) index = endIndex;
			}
		else if ( index < startIndex ) index = startIndex;
		else if ( index > endIndex ) index = endIndex;
		
		// only send an event when the value has changed
		if ( currentIndex != index )
			{
			// The only place an adjustment event is raised; it uses the type set by doLess/doMore,
			// if any.
			currentIndex = index; 
			sendNewEvent(); 
			}
		}
		
	  public int  getValue()                                    { return currentIndex; }
	  /**
	   * Visible amount is fixed at 1 and ignored; the bubble size comes from the track length and
	   * index count instead.
	   */
	  public void setVisibleAmount( int visibleAmount )         {}
	  public int  getVisibleAmount()                            { return 1; }

	/** Set the transparent behaviour of the ScrollBar
	  * If true the ScrollBar will be transparent
	  * if false the ScrollBar will be opaque
	  *
	  * @param _isTransparent transparent behaviour
	  */
	public void setTransparent( boolean _isTransparent )
		{
		isTransparent = _isTransparent;
		buttonMore.setTransparent( isTransparent );
		buttonLess.setTransparent( isTransparent );
		repaint();		
		}
	
	/** @return true if transparent behaviour false else
	  */	
	public boolean isTransparent()							{ return isTransparent; }

	public void setFillTriangleEnabled( boolean _isFillTriangleEnabled )
		{
		buttonLess.setFillTriangleEnabled( _isFillTriangleEnabled );
		buttonMore.setFillTriangleEnabled( _isFillTriangleEnabled );
		}

	/**
	 * Reports buttonLess only, as both buttons are always set together.
	 */
	public boolean isFillTriangleEnabled()
		{
		return buttonLess.isFillTriangleEnabled();
		}

	public void setTriangleHeight( int _triangleHeight )
		{
		buttonLess.setTriangleHeight( _triangleHeight );
		buttonMore.setTriangleHeight( _triangleHeight );
		}

	public int getTriangleHeight()					{ return buttonLess.getTriangleHeight(); }

	/** Override from Component
	  */
	public Dimension getPreferredSize()					{ return getSize(); }
	public Dimension getMinimumSize()					{ return getSize(); }
	public Dimension getMaximumSize() 					{ return getSize(); }
	
	/**
	 * Each call replaces movingThread, so an earlier repeat thread sees it is no longer current
	 * and leaves its loop.
	 */
	public void startMovingThread( boolean _movingBlock, boolean _movingLess )
		{
		movingBlock = _movingBlock;
		movingLess  = _movingLess;

		movingThread = new Thread( this );
		movingThread.start();
		}
	
	
	/** Thread repeating the scrolling while the mouse button is held
	  */
	public void run()
		{
		// Waits 500 ms before repeating; a release within that time nulls movingThread and the
		// loop never runs. After that a step is queued every 100 ms.
		try {		Thread.sleep( 500 ); } catch( Exception e ) {}

		final Thread self = Thread.currentThread();
		while ( movingThread == Thread.currentThread() )
			{
			// Steps run on the event queue and recheck the thread identity there, so a step queued
			// just before release does nothing.
			EventQueue.invokeLater( new Runnable() { public void run() { if ( movingThread != self ) return; if ( movingLess ) doLess( movingBlock ); else doMore( movingBlock ); } } );
			
			try {	Thread.sleep( 100 ); } catch( Exception e ) {}
			}
		}

	/** Scroll to less
	  */
	public void doLess( boolean isBlock )
		{
		// "Less" moves toward startIndex: with start 0 and end 50, current 3 and unit 5 gives -2,
		// clamped to 0; with start 50 and end 0, current 48 and block 5 gives 53, clamped to 50.
		int increm;
		
		if ( isBlock ) { increm = blockIncrement; adjustmentEventType = AdjustmentEvent.BLOCK_DECREMENT; }
		else { increm = unitIncrement; adjustmentEventType = AdjustmentEvent.UNIT_DECREMENT; }

		int currentIndex_local = currentIndex;
		// An empty range, or a value already at startIndex, returns without touching the value or
		// sending an event.
		if ( startIndex == endIndex ) 			
			return;
		else
			{
			if ( startIndex < endIndex && currentIndex_local > startIndex )
				{
				currentIndex_local -= increm;
				if ( currentIndex_local < startIndex ) currentIndex_local = startIndex;
				}
			else if ( startIndex > endIndex && currentIndex_local < startIndex )
				{
				currentIndex_local += increm;
				if ( currentIndex_local > startIndex ) currentIndex_local = startIndex;
				}
			else
				{
				return;
				}
			}
		
		// setValue clamps again and sends the event with the decrement type chosen above.
		setValue( currentIndex_local );
		
		repaint();
		}
	
	/** Scroll to more
	  */
	public void doMore( boolean isBlock )
		{
		// Mirror of doLess toward endIndex, e.g. start 0, end 50, current 48, unit 5 gives 53,
		// clamped to 50.
		int increm;
		
		if ( isBlock ) { increm = blockIncrement; adjustmentEventType = AdjustmentEvent.BLOCK_INCREMENT; }
		else { increm = unitIncrement;  adjustmentEventType = AdjustmentEvent.UNIT_INCREMENT; }

		int currentIndex_local = currentIndex;
		if ( startIndex == endIndex ) 			
			return;
		else
			{
			if ( startIndex < endIndex && currentIndex_local < endIndex )
				{
				currentIndex_local += increm;
				if ( currentIndex_local > endIndex ) currentIndex_local = endIndex;
				}
			else if ( startIndex > endIndex && currentIndex_local > endIndex )
				{
				currentIndex_local -= increm;
				if ( currentIndex_local < endIndex ) currentIndex_local = endIndex;
				}
			else
				{
				return;
				}
			}

			setValue( currentIndex_local );			
			repaint();
		}
	
	/** Override from Component
	  */
	public void update( Graphics g )
		{
		// Skips the default clear of the background and paints directly.
		paint( g );
		}
	
	/** Override from Component
	  */
	public void paint( Graphics gr )
		{
			if( !isInPaint )			
				{
				isInPaint = true;

				try {
				buttonLess.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
				buttonMore.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
				setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
			
				buttonLess.setVisible( true );
				buttonMore.setVisible( true );
		
				// Lays out the buttons so the sizes and locations read next are current.
				validate();
				
				Dimension blSize = buttonLess.getSize();
				Point     bmLoc = buttonMore.getLocation();
				
				gr.setColor( getBackground() );
				// Fills only the track between the buttons; a transparent bar leaves it unpainted.
				if ( !isTransparent )
					{
					if ( isVertical ) gr.fillRect( 0, blSize.height, blSize.width, bmLoc.y - blSize.height );
					else gr.fillRect( blSize.width, 0, bmLoc.x - blSize.width, blSize.height );
					}
				
				gr.setColor( getForeground() );					
				GTools.paintComponents( this, gr );
				
				
				// Drawn after the children so the bubble stays on top.
				drawBubble( gr );
				} catch ( Throwable exc ) { exc.printStackTrace(); }
	
				isInPaint = false;
				}
		}
		
	public void drawBubble( Graphics gr )
		{
		Dimension blSize = buttonLess.getSize();
		Point     bmLoc = buttonMore.getLocation();
		
		// while dragging, draw the bubble at the drag offset
		if ( isDragging && bubbleHeight > 0 && bubbleWidth > 0 )
			{
			if ( isVertical )
				{
				// Keeps the dragged bubble from overlapping buttonMore. With size-1 passed to the
				// drawing call, the bubble covers exactly bubbleHeight pixels.
				if ( blSize.height + offsetXY + bubbleHeight > bmLoc.y ) offsetXY = bmLoc.y - bubbleHeight - blSize.height;
				drawBubble( gr, bubbleX, blSize.height + offsetXY, bubbleWidth - 1, bubbleHeight - 1 );
				}
			else
				{
				// Same clamp as the vertical case, along x.
				if ( blSize.width + offsetXY + bubbleWidth > bmLoc.x ) offsetXY = bmLoc.x - bubbleWidth - blSize.width;
				drawBubble( gr, blSize.width + offsetXY, bubbleY, bubbleWidth  - 1, bubbleHeight - 1 );
				}
			}
		else
			{
			// pixelLen is the track length minus one; indexLen is the number of unit steps in the
			// range, e.g. start 0, end 50, unit 1 gives 51, with either order of bounds.
			int pixelLen = isVertical ? bmLoc.y - blSize.height - 1 : bmLoc.x - blSize.width - 1;
			int indexLen = Math.abs( ( endIndex - startIndex ) / unitIncrement ) + 1;
			
			if ( bubbleHeight == 0 || bubbleWidth == 0 )
				{
				if ( isVertical )
					{
					// Tracks of three pixels or less draw nothing, and the size stays zero so it
					// is retried next paint.
					if ( pixelLen <= 3 ) return;
				
					// With spare pixels each index gets one pixel and the bubble takes the rest,
					// e.g. pixelLen 170, indexLen 51 gives 121; otherwise it gets pixels per
					// index, e.g. 40/101 = 0, raised to 3.
					if ( pixelLen > indexLen ) bubbleHeight = pixelLen - indexLen + 2;
					else bubbleHeight	= pixelLen / indexLen; 
				
					if ( bubbleHeight < 3 ) bubbleHeight = 3;
				
					bubbleWidth 		= blSize.width;
					}
				else
					{
					if ( pixelLen <= 3 ) return;
				
					if ( pixelLen > indexLen )	bubbleWidth = pixelLen - indexLen  + 2;
					else bubbleWidth	= pixelLen / indexLen; 
				
					if ( bubbleWidth < 3 ) bubbleWidth 	= 3;	
				
					bubbleHeight 		= blSize.height;
					}
				}
				
			// One pixel per step when pixels exceed indices: at value 50 of 0..50 with the
			// 121-pixel bubble, its last row is blSize.height + 50 + 120 = bmLoc.y - 1. Otherwise
			// scaled, e.g. step 50 with pixelLen 40 and indexLen 101 gives 2000/101 = 19.
			int bubble_xy = isVertical ? blSize.height : blSize.width;
				
			if ( pixelLen > indexLen )
				bubble_xy += Math.abs( ( currentIndex - startIndex ) / unitIncrement );
			else
				bubble_xy += Math.abs( ( currentIndex - startIndex ) / unitIncrement ) * pixelLen / indexLen;
		
			if ( isVertical )
				{
				bubbleX = 0;
				bubbleY = bubble_xy;
				}
			else
				{
				bubbleX = bubble_xy;
				bubbleY = 0;
				}
			
			// Sizes are passed minus one because drawRect and draw3DRect cover width + 1 pixels.
			drawBubble( gr, bubbleX, bubbleY, bubbleWidth - 1, bubbleHeight - 1);
			}
		}
	
	public void drawBubble( Graphics gr, int x, int y, int width, int height )
		{
		// The shared border width is reduced by one above 2, e.g. 3 becomes 2.
		int border_width = MVisibleComponent.globalBorderWidth;
		
		if ( border_width > 2 )
			border_width--;
		
		// Wide borders are nested raised 3D rectangles, each one pixel further in; otherwise a
		// one-pixel outline whose colour depends on drag and transparency.
		if ( border_width > 1 )
			{
			if ( isDragging )
				gr.setColor( getForeground().darker() );
			else
				gr.setColor( getForeground() );
			
			for ( int i = 0; i < border_width; i++ ) gr.draw3DRect( x + i, y + i, width - i * 2, height - i * 2, true );
			}
		else
			{
			if ( isDragging )
				gr.setColor( getForeground().brighter() );
			else if ( isTransparent )
				gr.setColor( getBackground() );
			else
				gr.setColor( getForeground().darker() );
					
			gr.drawRect( x, y, width, height );
			}
			
		if ( isDragging )
			gr.setColor( getForeground().darker() );
		else
			gr.setColor( getForeground() );
			
		// Fills exactly inside the border: a 15-pixel bubble (width 14) with border 2 is filled
		// from x+2 for 11 pixels, up to the inner ring at x+13.
		gr.fillRect( x + border_width, y + border_width, width - border_width * 2 + 1, height - border_width * 2 + 1 );
		}
			
	/** Override from MouseListener
	  */
	public void mousePressed( MouseEvent e )
		{
		// On the track, a press before the bubble block-steps less, one past it block-steps more
		// (both then repeat), and one on the bubble starts a drag; this uses the bubble position
		// from the last paint.
		if ( e.getSource() == this ) 
			{
			Point p = e.getPoint();
		
			isDragging = false;
			diffXY = 0;

			if ( isVertical )
				{
				if ( p.y < bubbleY ) 
					{
					doLess( true );	
					startMovingThread( true, true );
					}
				else if ( p.y > bubbleY + bubbleHeight )  
					{
					doMore( true ); 
					startMovingThread( true, false );
					}
				else 
					{
					diffXY = p.y - bubbleY; 
					isDragging = true;
					}
				}
			else
				{
				if ( p.x < bubbleX ) 
					{
					doLess( true );	
					startMovingThread( true, true );
					}
				else if ( p.x > bubbleX + bubbleWidth )  
					{
					doMore( true ); 
					startMovingThread( true, false );
					}
				else 
					{
					diffXY = p.x - bubbleX; 
					isDragging = true;
					}
				}
			}
		else if ( e.getSource() == buttonLess )
			{ doLess( false );	startMovingThread( false, true ); }
		else if ( e.getSource() == buttonMore )
			{ doMore( false ); startMovingThread( false, false ); }
				
		// Repaints so the bubble shows the new value and the drag colour.
		repaint();
		}
	
	/** Override from MouseListener
	  */
	public void mouseReleased( MouseEvent e )
		{
		// Clearing movingThread stops the repeat loop and turns already queued steps into no-ops.
		isDragging = false;
		movingThread = null;
		repaint();
		}
		
	/** Override from MouseListener
	  */
	public void mouseClicked( MouseEvent e )	{}

	/** Override from MouseListener
	  */
	public void mouseEntered( MouseEvent e )	{}
	
	/** Override from MouseListener
	  */
	public void mouseExited( MouseEvent e )	{}
	
	/** Override from MouseMotionListener
	  */
	public void mouseMoved( MouseEvent e )		{ }

	/** Override from MouseMotionListener
	  */
	public void mouseDragged( MouseEvent e )
		{
		if ( isDragging )
			{
			Point p = e.getPoint();
			Dimension blSize = buttonLess.getSize();
			Point     bmLoc = buttonMore.getLocation();
		
			// Maps the dragged bubble position back to a value, the inverse of drawBubble's
			// placement.
			int indexLen = Math.abs( ( endIndex - startIndex ) / unitIncrement ) + 1;
			int pixelLen = isVertical ? bmLoc.y - blSize.height - 1 : bmLoc.x - blSize.width - 1;
		
			// Prevents a division by zero in the scaling below.
			if ( pixelLen == 0 )
				return;
		
			int offset;
			if ( isVertical )
				{
				// Subtracting the grab offset makes the bubble's leading edge, not the cursor, set
				// the position.
				p.y -= diffXY;
				if ( p.y < bmLoc.y ) 
					offset = p.y - blSize.height;
				else 
					offset = bmLoc.y - blSize.height - 1;
				}
			else
				{
				p.x -= diffXY;
				if ( p.x < bmLoc.x ) 
					offset = p.x - blSize.width;
				else 
					offset = bmLoc.x - blSize.width - 1;				
				}
			
			if ( offset < 0 ) offset = 0;
			offsetXY = offset;
			
			int abs;
			
			// Scaled case, e.g. offset 19 with indexLen 101 and pixelLen 40 gives 1919/40 = 47, so
			// integer rounding can land near, not exactly on, the value that drew it.
			if ( pixelLen > indexLen )
				abs = offset;
			else
				abs = ( offset * indexLen ) / pixelLen;
			
			int currentIndex_local;
			
			// A reversed range counts down from startIndex.
			if ( startIndex < endIndex )
				currentIndex_local = startIndex + abs * unitIncrement;
			else
				currentIndex_local = startIndex - abs * unitIncrement;

			// setValue clamps offsets past either end; the event is usually sent as TRACK.
			setValue( currentIndex_local );
			
			repaint();
			}
		}
		
	/** Override from Adjustable
	  */
	public synchronized void addAdjustmentListener( AdjustmentListener l ) 
		{
		adjustmentListener = MEventMulticaster.add( adjustmentListener, l );
		}

	/** Override from Adjustable
	  */
	public synchronized void removeAdjustmentListener( AdjustmentListener l ) 
		{
		adjustmentListener = MEventMulticaster.remove( adjustmentListener, l );
		}
	
	/** Override from Component
	  */
	public boolean isEnabled()
		{
		// Also reports false when the direct parent reports itself disabled.
		if ( super.isEnabled() )
			{
			Component par = getParent();
			if ( par != null )
				return par.isEnabled();
			else
				return true;
			}
		else
			return false;
		}
	
	/** Override from Component
	  */
	protected void processEvent( AWTEvent e )
		{
		// While disabled, every event that reaches processEvent is dropped, not only adjustments;
		// sendNewEvent calls processAdjustmentEvent directly and bypasses this check.
		if ( this.isEnabled() )
			{
			if ( e instanceof AdjustmentEvent )
				processAdjustmentEvent( (AdjustmentEvent) e );
			else
				super.processEvent( e );
			}
		}
	
	/** Forward event to listeners
	  * @see                                                                                                        AdjustmentEvent
	  * @see                                                                                                        AdjustmentListener
	  * @see                                                                                                        #addAdjustmentListener
	  * @see                                                                                                        #removeAdjustmentListener
	  */
	protected void processAdjustmentEvent( AdjustmentEvent e )
		{
		// Delivers on the caller's thread before returning.
		if ( adjustmentListener != null )
			{
			adjustmentListener.adjustmentValueChanged( e );
			}
		}
	
	/** Send a new AdjustmentEvent to all registered AdjustmentListener
      */
    public void sendNewEvent() 
    	{
    	// Zero occurs only before the first event, since every event resets the type to TRACK.
    	if ( adjustmentEventType == 0 )
    		adjustmentEventType = AdjustmentEvent.TRACK;
    		
		AdjustmentEvent ae = new AdjustmentEvent( this, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, adjustmentEventType,  currentIndex );
		// Resets the type so a later change that does not come from doLess/doMore reports TRACK.
		adjustmentEventType = AdjustmentEvent.TRACK;
		
		processAdjustmentEvent( ae );
    	}
    	
	/**
	 * Built once, with this component as the constructor argument; any failure is swallowed and
	 * leaves the field null, so a later call tries again.
	 */
	public void initializeMouseWheel()
		{
		if ( mouseWheelListener == null )
			{
			try
				{
				mouseWheelListener = Class.forName( "com.talsatra.common.awt.MWheelListener" ).getConstructor( new Class[] { Component.class } ).newInstance( new Object[] { this } );
				}
			catch ( Throwable e ) {}
			}
		}
    
    public void mouseWheelMoved( boolean isUnitScroll, int scrollAmount, int wheelRotation, int wheelClicks, int modifiers )
    	{
		// E.g. unit scroll with unit 1, amount 3 and rotation -1 moves the value by -3, then
		// setValue clamps it.
		setValue( getValue() + ( isUnitScroll ? getUnitIncrement() : getBlockIncrement() ) * scrollAmount * wheelRotation );
    	}
    	
	/**
	 * Writes the default fields, then the listener tagged with adjustmentListenerK, then a null
	 * that ends the tag list for readObject.
	 */
	private void writeObject( ObjectOutputStream s ) throws IOException
		{
		s.defaultWriteObject();
		MEventMulticaster.msave( s, adjustmentListenerK, adjustmentListener );
		
		s.writeObject( null );
		}

	private void readObject( ObjectInputStream s ) throws ClassNotFoundException, IOException
		{
		s.defaultReadObject();

		Object keyOrNull;
		while( null != ( keyOrNull = s.readObject() ) )
			{
			// Interned so the identity test against adjustmentListenerK below can match.
			String key = ( (String)keyOrNull ).intern();

			// Any other tag skips exactly one object, so each tag must be followed by a single
			// value.
			if ( adjustmentListenerK == key )
				addAdjustmentListener( (AdjustmentListener)( s.readObject() ) );
			else
				// Skip unknown tag :
				s.readObject();
			}
		}
	}
