package com.talsatra.common.awt;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

/**
 * Drag source for a wrapped component. The Transferable side offers no flavors and returns null
 * data, so a drop target receives no content.
 */
public class MDragSource extends MVisibleComponent 
implements 
		DragSourceListener, 
		DragGestureListener,
		Transferable

{
	protected DragSource dragSource;
	DragGestureRecognizer dragGestRec;
	protected MVisibleComponent mvcomponent;
    public MDragSource(MVisibleComponent comp)
    {
		this.mvcomponent=comp;
    }

/**
 * This method is invoked to signify that the Drag and
 * Drop operation is complete. The getDropSuccess() method
 * of the <code>DragSourceDropEvent</code> can be
 * used to determine the termination state. The getDropAction() method
 * returns the operation that the drop target selected
 * to apply to the Drop operation. Once this method is complete, the
 * current <code>dndSource</code> is
 * reset to null.
 *
 * @param dsde the <code>DragSourceDropEvent</code>
 */

	public void dragDropEnd(DragSourceDropEvent dsde)
	{
		System.out.println("dragDropEnd:"+dsde);
		// Cleared whether or not the drop succeeded. A new drag starts only once dndSource again
		// equals the wrapped component.
		dndSource=null;
	}
/**
 * Called as the hotspot enters a platform dependent drop site.
 * This method is invoked when all the following conditions are true:
 * <UL>
 * <li>The cursor's hotspot enters a operable drop target that claims to
 * support at least
 * one of the <code>DataFlavor</code> that the source offers;
 * <li>The drop target has invoked <code>DropTargetDragEvent.acceptDrag</code>; and
 * <li>The drop target has not rejected the drop via a call to <code>DropTargetDragEvent.rejectDrag</code>.
 * </UL>
 *
 * @param dsde the <code>DragSourceDragEvent</code>
 */


	public void dragEnter(DragSourceDragEvent dsde)
	{
		
	}
/**
 * Called as the hotspot exits a platform dependent drop site.
 * This method is invoked when any of the following conditions are true:
 * <UL>
 * <li>The cursor's hotspot no longer intersects the operable drop target
 * <li>The drop target has invoked <code>DropTargetDragEvent.rejectDrag</code>
 * <li>The drop target that the hotspot has exited has not accepted the drag.
 * </UL>
 *
 * @param dse the <code>DragSourceEvent</code>
 */
	public void dragExit(DragSourceEvent dse)
	{
	}
/**  
 * Called as the hotspot moves over a platform dependent drop site.
 * This method is invoked when the following conditions are true:
 * <UL>
 * <li>The cursor's hotspot has moved, but still intersects the same operable drop target
 *  that it intersected at the previous drag event.
 * </UL>
 *
 * @param dsde the <code>DragSourceDragEvent</code>
 */
	public void dragOver(DragSourceDragEvent dsde)
	{
	}

/**   
 * This method is invoked when the user changes the dropAction.
 *
 * @param dsde the <code>DragSourceDragEvent</code>  
 */
	public void dropActionChanged(DragSourceDragEvent dsde)
	{
		DragSourceContext context = dsde.getDragSourceContext (); 

		//examine the new drop action
		int user_action = dsde.getUserAction (); 

		// The cursor follows the user's copy, move or link choice. Any other action leaves the
		// cursor as it was.
		if (user_action == DnDConstants.ACTION_COPY)
		{
			context.setCursor (DragSource.DefaultCopyDrop);
		}
		else if(user_action == DnDConstants.ACTION_MOVE)
		{ 
			context.setCursor (DragSource.DefaultMoveDrop); 
		}
		else if(user_action == DnDConstants.ACTION_LINK)
		{
			context.setCursor (DragSource.DefaultLinkDrop);
		}	
	}

    public void dragGestureRecognized(DragGestureEvent dge)
    {
		// Gestures are ignored unless dndSource is the wrapped component.
		if (dndSource== mvcomponent)
		{
			// Starts with the move cursor, with this object as the Transferable and as the
			// listener for drag events.
			dge.startDrag(DragSource.DefaultMoveDrop,this,this);
		}
    }


    public Object getTransferData(DataFlavor flavor)
    {
	    System.out.println("getTransferData:"+flavor);
	    return null;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
	    System.out.println("getTransferDataFlavors");
	    // An empty array means no data flavor is ever offered.
	    return new DataFlavor[] {  };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
	    System.out.println("isDataFlavorSupported:"+flavor);
	    // Every flavor is refused, consistent with the empty flavor list.
	    return false;
    }
	
}
