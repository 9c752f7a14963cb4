/*
 * Keeps a three-column grid of image buttons and tracks one selected button and its image. Each
 * appended image becomes a button whose click is sent back to this palette as IMAGESELECTED, which
 * react turns into the current selection. react dispatches incoming events by name. The
 * selection-based events read or change the selected image, and clearing or removing a button
 * resets the selection. Events that produce a value pass it on through react(ev, data) and also
 * store it in ev.data for the caller.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MImage;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.GridLayout;
import java.awt.Point;
import java.util.StringTokenizer;
import java.util.Vector;

//-----------------------------------------------------------------------------

public class MTImagePalette extends MTPanel {
//-----------------------------------------------------------------------------

	protected transient MImage selectedImage;
	protected transient MTButton selectedButton;

//-----------------------------------------------------------------------------

	/** Creates a palette laid out in three columns. */
	public MTImagePalette(){
		// Zero rows lets the grid add rows as needed while keeping three columns.
		setLayout(new GridLayout(0,3));
	}

//-----------------------------------------------------------------------------

	public boolean isAddingEnabled() {
	return false;
	}
//-----------------------------------------------------------------------------
	
	public boolean isRemovingEnabled() {
	return false;
	}

//-----------------------------------------------------------------------------

	/** Sets a button with this image.
	* @param object the image or the string an image is created from
	*/
	public void appendImage(Object object){
		// A null argument adds nothing, and any non-image object is turned into an image from its
		// string form.
		if(object != null){
			if(!(object instanceof MImage)){
				object = new MImage(object.toString(), false);
			}
			MTButton i_button = new MTButton();
			i_button.setSize(50, 20);
			addComponent(i_button);
			i_button.setImage(new MImage[]{ (MImage)object });
			mvcomponent.validate();
			repaint();
			// Each button's click is mapped to an IMAGESELECTED event targeted at this palette,
			// which is how a click becomes the selection.
			i_button.setEvents(new MAWTEvent[]{
				new MAWTEvent(this, "CLICKED", "IMAGESELECTED", null)
			});
		}
	}

//-----------------------------------------------------------------------------

	/** Sets the buttons with given icons in the menu (removes
	* old entries!).
	* @param images Is a string or array or vector object. Each string is
	* taken as another image for a MTButton.
	*/
	public void setImages(Object images){
		// The palette is cleared before the type check, so a null argument leaves it empty.
		clear();
		Object[] image_arr;
		if(images instanceof Object[]){
			image_arr = (Object[])images;
		} else if(images instanceof Vector){
			Vector vec = (Vector)images;
			image_arr = new Object[vec.size()];
			vec.copyInto(image_arr);
		} else if(images == null){
			return; // --->
		} else {
			// Any other object is split into strings, and each string becomes one button.
			image_arr = Tools.stringToArray(images.toString());
		}
		for(int i=0; i<image_arr.length; i++)
			appendImage(image_arr[i]);
	}

//-----------------------------------------------------------------------------

	/** Clears the image palette (removes all entries!). */
	public void clear() {
		// Index 0 is removed until nothing is left, because each removal shifts the remaining
		// children down.
		for(MLayoutComponent mlc = getMLayoutComponentAt(0);
			mlc != null; )
		{
			removeComponent(mlc);
			mlc = getMLayoutComponentAt(0);
		}
		// The selection is dropped because its button has just been removed.
		selectedButton = null;
		selectedImage = null;
		repaint();
	}

//-----------------------------------------------------------------------------

	/** Returns the images. If asVector is true then
	* a MImage vector is returned and an array of MImages otherwise.
	* @param asVector if true then
	* a MImage vector is returned and an array of MImages otherwise.
	* @return the images as MImage vector or MImage array
	*/
	public Object getImages(boolean asVector){
		// Only button children are collected, each contributing the first entry of its image
		// array.
		int len = getMLayoutComponentCount();
		Vector vec = new Vector();
		for(int i=0; i<len; i++){
			MLayoutComponent mlc = getMLayoutComponentAt(i);
			if(mlc instanceof MTButton){
				MImage image = ((MTButton)mlc).getImage()[0];
				vec.addElement(image);
			}
		}
		if(asVector){
			return vec; // --->
		} else {
			MImage[] ret = new MImage[vec.size()];
			vec.copyInto(ret);
			return ret; // --->
		}
	}

//-----------------------------------------------------------------------------

	/**
	* Specifies the events this component is able to react on (receive).
	*/
	public String[] getReceivableMAWTEvents(){
		String[] ret = new String[]{
			"CLEAR",
			"APPENDIMAGE",
			"REMOVESELECTEDIMAGE",
			"IMAGESELECTED",
			"GETSELECTEDIMAGE",
			"GETSELECTEDIMAGEDATA",
			"SETIMAGES",
			"GETIMAGESASARRAY",
			"GETIMAGESASVECTOR",
			"SELECTIMAGE",
			"SETSELECTEDIMAGEPOSITION",
			"GETSELECTEDIMAGEPOSITION",
			"SETSELECTEDIMAGEMODE",
			"GETSELECTEDIMAGEMODE"
		};
		String[] sdata = super.getReceivableMAWTEvents();
		// The palette's own event names are appended to those of the superclass.
		return(String[]) Tools.concatenate(sdata, ret);
	}

//-----------------------------------------------------------------------------

	/** Rearranges the event to a specific internal target or mreact-method
	* (according to the event name).
	*/
	public void react(MAWTEvent ev){
		// Branches that return have already passed on their result. Every other handled event ends
		// at the final react call with its original data.
		if(ev.eventname.equals("CLEAR")){
			clear();
		} else {
		if(ev.eventname.equals("APPENDIMAGE")){
			appendImage(ev.data);
		} else {
		if(ev.eventname.equals("REMOVESELECTEDIMAGE")){
			// Nothing happens when no button is selected.
			if(selectedButton != null){
				removeComponent(selectedButton);
				mvcomponent.validate();
				selectedButton = null;
				selectedImage = null;
				repaint();
			}
		} else {
		if(ev.eventname.equals("SELECTIMAGE")){
			int count = getMLayoutComponentCount();
			if(count > 0){
				int index = 0;
				try {
					// Non-numeric data leaves index 0. Out-of-range values are clamped, so with 5
					// buttons "9" selects 4 and "-2" selects 0.
					index = Integer.parseInt(ev.data.toString());
				} catch(Exception exc){
				}
				if(index >= count)
					index = count -1;
				else if(index < 0)
					index = 0;
				try {
					// If the child at the index is not a button, the selection is cleared.
					selectedButton = (MTButton)getMLayoutComponentAt(index);
					selectedImage = selectedButton.getImage()[0];
				} catch(Exception exc){
					selectedButton = null;
					selectedImage = null;
				}
			}
		} else {
		if(ev.eventname.equals("IMAGESELECTED")){
			Object data;
			MLayoutComponent mlc = ev.source;
			if(mlc instanceof MTButton){
				// Clicks from buttons of other panels are not taken as a selection. They go on to
				// the final react call.
				if(mlc.getParent() == this){
					selectedButton = (MTButton)mlc;
					data = selectedImage = selectedButton.getImage()[0];
					react(ev, data);
					return; // --->
				}
			}
		} else
		if(ev.eventname.equals("GETSELECTEDIMAGE")){
		   // Without a selection, null is passed on and returned.
		   Object data = selectedImage;
		   react(ev, data);
		   ev.data = data;
		   return; // --->
		} else
		if(ev.eventname.equals("GETSELECTEDIMAGEDATA") && selectedImage != null){
			Object data = selectedImage.getImageData();
			react(ev, data);
			ev.data = data;
			return; // --->
		} else
		if(ev.eventname.equals("SETIMAGES")){
			setImages(ev.data);
		} else
		if(ev.eventname.equals("GETIMAGESASARRAY")){
			Object data = getImages(false);
			react(ev, data);
			ev.data = data;
			return; // --->
		} else
		if(ev.eventname.equals("GETIMAGESASVECTOR")){
			Object data = getImages(true);
			react(ev, data);
			ev.data = data;
			return; // --->
		} else
		if(ev.eventname.equals("GETSELECTEDIMAGEPOSITION") && selectedImage != null){
			Point p = selectedImage.getPosition();
			// The position is answered as "x y", for example "10 20".
			Object data = p.x +" "+p.y;
			react(ev, data);
			ev.data = data;
			return; // --->
		} else
		if(ev.eventname.equals("SETSELECTEDIMAGEPOSITION") && selectedImage != null){
			// The current position is the starting point. With "10" only x changes, and a missing
			// or non-numeric token keeps the old coordinate.
			Point p = selectedImage.getPosition();
			if(ev.data instanceof Point){
				p = (Point)ev.data;
			} else {
				if(ev.data != null){
					StringTokenizer strtok = new StringTokenizer(ev.data.toString());
					try {
						p.x = Integer.parseInt(strtok.nextToken());
					} catch(Exception exc){
					}
					try {
						p.y = Integer.parseInt(strtok.nextToken());
					} catch(Exception exc){
					}
				}
			}
			selectedImage.setPosition(p);
			repaint();
		} else
		if(ev.eventname.equals("GETSELECTEDIMAGEMODE") && selectedImage != null){
			Object data = selectedImage.fillmode +"";
			react(ev, data);
			ev.data = data;
			return; // --->
		} else
		if(ev.eventname.equals("SETSELECTEDIMAGEMODE") && selectedImage != null){
			// Non-numeric data gives mode 0, and numbers are clamped to 0..4, so "7" becomes 4.
			int mode = 0;
			try {
				mode = Integer.parseInt(ev.data.toString());
				if(mode < 0)
					mode = 0;
				else if(mode > 4)
					mode = 4;
			} catch(Exception exc){
			}
			selectedImage.fillmode = mode;
			selectedImage.reset();
			repaint();
		} else {
		// Unknown event names are handed to the superclass and skip the final react call.
		super.react(ev);
		return; // --->
		}}}}}
		react(ev, ev.data);
 	}

//-----------------------------------------------------------------------------

}

//-----------------------------------------------------------------------------
