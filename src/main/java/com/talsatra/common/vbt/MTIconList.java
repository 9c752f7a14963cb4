package com.talsatra.common.vbt;

import com.talsatra.common.awt.MImage;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//-----------------------------------------------------------------------------

/**
 * MTIconList implementation extends its ancestor MTList for adding
 * additional capabilities in handling icons within list items.
 */
public class MTIconList extends MTList {
//-----------------------------------------------------------------------------

	static final long serialVersionUID = -1818450606557758822L;
	/** Maps each cell to its small icon string. */
	protected Hashtable smallIcon = new Hashtable();
	/** Maps each cell to its big icon string. */
	protected Hashtable bigIcon = new Hashtable();

	/**
	 * Event names sent through mreact to turn an icon string into an image; getPluginEvents
	 * publishes both so listeners can answer them.
	 */
	protected static final String R_SMALL = "SMALLICON.RECEIVEVALUE";
	protected static final String R_BIG = "BIGICON.RECEIVEVALUE";

//-----------------------------------------------------------------------------

	/**
	* Clears the list and appends the given items.
	* Here, the parameter should be a (maybe empty) string. (each 3 strings are
	* (a) a main string (b) smallIcon and (c) bigIcon)
	* @param items Each 3: (1) empty string or string shown in the list
	* (2) the small icon and (3) the big icon.
	*/
	public void setIconItems(Object items) {
	try{
		// The list is cleared even when items is null or empty, so either leaves the list empty.
		mreactCLEAR(null);
		if(items != null && items.toString().length() > 0)
			mreactAPPENDICONITEMS(items);
	} catch(Throwable exc){
		exc.printStackTrace();
	}
	}

//-----------------------------------------------------------------------------

	/** Returns all items currently in the list.
	* Here, the returned object should be a (maybe for there are none items
	* an empty) String.
	* @return the returned object: empty string or a string which contains all items.
	* Each 3: (1) string shown in the list (2) the small icon and (3) the big icon. */
	public Object getIconItems(){
		// Output is label, small icon and big icon joined by newlines, with a newline between
		// items. A missing icon gives an empty field, so every item is always three lines. For
		// example, "a" with icons s and b, then "c" with none, gives "a\ns\nb\nc\n\n".
		Vector cells = ((MTListIntern)mvcomponent).getCells();
		StringBuffer ret = new StringBuffer();
		if(cells != null){
			int len = cells.size();
			for(int i=0; i<len; i++){
				// After any item the buffer holds at least two newlines, so this separator is
				// skipped only before the first item.
				if(ret.length() > 0)
					ret.append('\n');
				MTCell cell = (MTCell)cells.elementAt(i);
				ret.append(cell.getLabel());
				ret.append('\n');
				String icon = (String) smallIcon.get(cell);
				if(icon != null)
					ret.append(icon);
				ret.append('\n');
				icon = (String) bigIcon.get(cell);
				if(icon != null)
					ret.append(icon);
			}
		}
		return ret.toString();
	}

//-----------------------------------------------------------------------------

	/**
	* Clears the list and appends the given items.
	* Here, the parameter should be a (maybe empty) string. (each 4 strings are
	* (a) a main string (b) data (c) smallIcon and (d) bigIcon)
	* The first string shown in the list.
	* @param items Each 4: (1) empty string or string shown in the list
	* (2) the associated data (3) the small icon and (4) the big icon.
	*/
	public void setIconItemsWithData(Object items){
		mreactCLEAR(null);
		mreactAPPENDICONITEMSWITHDATA(items);
	}

//-----------------------------------------------------------------------------

	/** Returns all items currently in the list.
	* Here, the returned object should be a (maybe for there are none items
	* an empty) String. (each 4 strings are
	* (a) a main string (b) data (c) smallIcon and (d) bigIcon) The first string shown in the list.
	* @return the returned object: empty string or a string which contains
	* all items. Each 4: (1) string shown in the list
	* (2) the associated data (3) the small icon and (4) the big icon.
	*/
	public Object getIconItemsWithData(){
		// Same layout as getIconItems, with the data's toString as the second field: four lines
		// per item, empty where data or an icon is missing.
		Vector cells = ((MTListIntern)mvcomponent).getCells();
		StringBuffer ret = new StringBuffer();
		if(cells != null){
			int len = cells.size();
			for(int i=0; i<len; i++){
				if(ret.length() > 0)
					ret.append('\n');
				MTCell cell = (MTCell)cells.elementAt(i);
				ret.append(cell.getLabel());
				ret.append('\n');
				Object data = itemData.get(cell);
				if(data != null)
					ret.append(data.toString());
				ret.append('\n');
				String icon = (String) smallIcon.get(cell);
				if(icon != null)
					ret.append(icon);
				ret.append('\n');
				icon = (String) bigIcon.get(cell);
				if(icon != null)
					ret.append(icon);
			}
		}
		return ret.toString();
	}

//-----------------------------------------------------------------------------

	/**
	* Stores the icon string for the cell and sets the cell image resolved
	* through the small or big icon receive event.
	*/
	protected void setItemIcon(MTImageCell cell, String icon_obj, boolean isSmallIcon){
		String event_name;
		Hashtable image_table;
		if(isSmallIcon){
			event_name = R_SMALL;
			image_table = smallIcon;
		} else {
			event_name = R_BIG;
			image_table = bigIcon;
		}
		// Null is stored as "", so getIconItems emits an empty field rather than "null".
		if(icon_obj == null)
			icon_obj = "";
		// The raw string is kept before it is resolved, so the getters return what was set, not
		// the resolved image.
		image_table.put(cell, icon_obj);
		// A listener may answer with an MImage, used as is, or with another string. That string is
		// looked up with requestMImage, and a new MImage is built from it only when the lookup
		// gives null.
		Object icon = mreact(event_name, icon_obj);
		MImage image;
		if(icon instanceof MImage){
			image = (MImage) icon;
		} else {
			if(icon == null)
				icon = "";
			image = MImage.requestMImage(icon.toString(), this);
			if(image == null){
				image = new MImage(icon.toString(), false);
			}
		}
		if(isSmallIcon)
			cell.setSmallImage(image);
		else
			cell.setBigImage(image);
	}

//-----------------------------------------------------------------------------

	/**
	* @param object each 3 strings: (a) the main string (b) smallIcon (c) bigIcon,
	* or each 4 strings if isWithData is true: (a) the main string (b) data
	* (c) smallIcon (d) bigIcon
	* @param isWithData if this parameter is true each item carries a data string
	*/
	public void replaceSelectedIconItems(Object object, boolean isWithData){
	try{
		if(object != null){
			String[] items = Tools.stringToArray(object.toString());
			if(object.toString().length() == 0
				&& isEmptyAppendEnabled)
			{
				items = new String[]{ "" };
			}
			Hashtable selectedCells = ((MTListIntern)mvcomponent).getSelectedCells();
			Vector cells = ((MTListIntern)mvcomponent).getCells();
			synchronized(selectedCells){
				Enumeration keys = selectedCells.keys();
				// The start value lies below and right of every real cell, so the first Point key
				// always replaces it.
				Point firstCell = new Point(cells.size(), cells.size());
				while(keys.hasMoreElements()){
					Object key = keys.nextElement();
					if(key instanceof Point){
						Point p = (Point)key;
						// Picks the top-most selected point, and the left-most on ties, so groups
						// are applied in reading order.
						if(p.y < firstCell.y){
							firstCell = p;
						} else if(p.y == firstCell.y){
							if(p.x < firstCell.x)
								firstCell = p;
						}
					}
				}
				// The count is capped by the strings supplied and rounded down to whole groups, so
				// items[index+2] or items[index+3] never runs past the array. For example, 7
				// strings without data and enough selections give 6, or two groups; the last
				// string is ignored.
				int len = selectedCells.size() *(isWithData ? 4 : 3);
				int len2 = items.length;
				if(len > len2)
					len = len2;
				len = (isWithData ? (len /4) *4 : (len /3) *3);
				// Cells are stored row by row, so row times column count plus column is the vector
				// index of the first selected cell.
				int i = firstCell.y *((MTListIntern)mvcomponent).getCellWidths().length
					+firstCell.x;
				int index = 0;
				while(index < len && i < cells.size()){
					MTImageCell cell = (MTImageCell)cells.elementAt(i);
					// Only cells that are keys in selectedCells take a group; other cells are
					// passed over, so the n-th group goes to the n-th selected cell from the start
					// point on.
					if(selectedCells.get(cell) != null){
						if(isWithData){
							setItemIcon(cell, items[index+2], true);
							setItemIcon(cell, items[index+3], false);
							replaceSelectedItem(cell, items[index], items[index+1]);
							index += 4;
						} else {
							setItemIcon(cell, items[index+1], true);
							setItemIcon(cell, items[index+2], false);
							replaceSelectedItem(cell, items[index], null);
							index += 3;
						}
						i++;
					} else {
						i++; // next cell
					}
				}
			}
			repaint();
		}
	} catch(Throwable exc){
		exc.printStackTrace();
	}
	}

//-----------------------------------------------------------------------------

	/**
	* Appends the items to the list
	* and does not clear it first.
	* Here, the parameter should be a (maybe empty) string.
	* @param items Each 4: (1) empty string or string shown in the list
	* (2) the associated data (3) the small and (4) the big icon
	* (in this order). In other words:
	* name (first string in list) is followed by (a) data (b) small icon (c) big icon
	* @mshown
	*/
	public Object mreactAPPENDICONITEMSWITHDATA(Object items){
		if(items != null){
			String[] s_items = Tools.stringToArray(items.toString());
			if(items.toString().length() == 0 && isEmptyAppendEnabled)
				s_items = new String[]{ "" };
			((MTListIntern)mvcomponent).isPaintingOff = true;
			int i = 0;
			try {
				// The bound keeps i+3 inside the array and drops an incomplete trailing group. For
				// example, 9 strings make two items (i = 0 and 4), and the ninth is ignored.
				for(; i < s_items.length -3; i += 4){
					MTImageCell cell = new MTImageCell();
					((MTListIntern)mvcomponent).add(cell);
					cell.setLabel(s_items[i]);
					// itemData is created here on first use.
					if(itemData == null)
						itemData = new Hashtable();
					itemData.put(cell, s_items[i+1]);
					setItemIcon(cell, s_items[i+2], true);
					setItemIcon(cell, s_items[i+3], false);
				}
			} catch(Exception exc){
				exc.printStackTrace();
			}
			((MTListIntern)mvcomponent).isPaintingOff = false;
			mvcomponent.validate();
			repaint();
		}
		// The input is returned unchanged as the event result.
		return items;
	}

//-----------------------------------------------------------------------------

	/**
	* Appends the items to the list
	* and does not clear it first.
	* Here, the parameter should be a (maybe empty) string.
	* @param items Each 3: (1) empty string or string shown in the list
	* (2) the small and (3) the big icon. In other words:
	* name (first string in list) is followed by (a)small icon (b) big icon
	* @mshown
	* @see #getIconItemsWithData
	*/
	public Object mreactAPPENDICONITEMS(Object items){
		if(items != null){
			String[] s_items = Tools.stringToArray(items.toString());
			if(items.toString().length() == 0 && isEmptyAppendEnabled)
				s_items = new String[]{ "" };
			((MTListIntern)mvcomponent).isPaintingOff = true;
			int i = 0;
			try {
				// The bound keeps i+2 inside the array. For example, 7 strings make two items (i =
				// 0 and 3), and the seventh is ignored.
				for(; i < s_items.length -2; i += 3){
					MTImageCell cell = new MTImageCell();
					((MTListIntern)mvcomponent).add(cell);
					cell.setLabel(s_items[i]);
					setItemIcon(cell, s_items[i+1], true);
					setItemIcon(cell, s_items[i+2], false);
				}
			} catch(Exception exc){
				exc.printStackTrace();
			}
			((MTListIntern)mvcomponent).isPaintingOff = false;
			mvcomponent.validate();
			repaint();
		}
		return items;
	}

//-----------------------------------------------------------------------------

	/**
	* Clears the list and sets the given items.
	* Here, the parameter should be a (maybe empty) string. (each 3 strings are
	* (a) a main string and (b) the small and (c) the big icon.
	* The first string shown in the list.)
	* @param items Each 3: (1) empty string or string shown in the list
	* (2) the small and (3) the big icon. In other words:
	* name (first string in list) is followed by (a)small icon (b) big icon
	* @mshown
	* @see #getIconItemsWithData
	*/
	public Object mreactSETICONITEMS(Object items){
		setIconItems(items);
		return items;
	}

//-----------------------------------------------------------------------------

	/** Returns all items currently in the list.
	* Here, the returned object should be a (maybe for there are none items
	* an empty) String. (each 3 strings are
	* (a) a main string and (b) the small and (c) the big icon.
	* The first string shown in the list.)
	* @return the returned object: empty string or a string which contains all items.
	* Each 3: (1) string shown in the list
	* (2) the small and (3) the big icon. In other words:
	* name (first string in list) is followed by (a)small icon (b) big icon
	*/
	public Object mreactGETICONITEMS(Object nothing){
		return getIconItems();
	}

//-----------------------------------------------------------------------------

	/**
	* Clears the list and sets the given items.
	* Here, the parameter should be a (maybe empty) string.
	* @param items Each 4 strings being
	* (1) a main string (2) data (3) the small and (4) big icon.
	* The first string shown in the list.
	*/
	public Object mreactSETICONITEMSWITHDATA(Object items){
		setIconItemsWithData(items);
		return items;
	}

//-----------------------------------------------------------------------------

	/** Returns all items currently in the list.
	* Here, the returned object should be a (maybe for there are none items
	* an empty) String.
	* @see #setIconItemsWithData
	* @return the returned object: empty string or a string which contains all items.
	* Each 4 strings being
	* (1) a main string (2) data (3) the small and (4) big icon.
	* The first string shown in the list.
	*/
	public Object mreactGETICONITEMSWITHDATA(Object nothing){
		return getIconItemsWithData();
	}

//-----------------------------------------------------------------------------

	/**
	* Replaces the selected items of the list with given list items. This can be
	* e.g. used to set other icons with same display value for selected entries
	* in the menu. The data object is shifted to the next cell (row) so if you send
	* two icons for two multiple selected items, the 2.selected item will get the
	* 2.icon (expected the selected items are ordered "from top to bottom"),
	* whereas the 1.selected item gets the 1.icon.
	* @param object Is a string. Each three: (1) empty string or string shown in the list
	* (2) the small and (3) the big icon.
	*/
	public Object mreactREPLACESELECTEDICONITEMS(Object object){
		try{
			replaceSelectedIconItems(object, false);
		} catch(Throwable exc){
			exc.printStackTrace();
		}
		return object;
	}

//-----------------------------------------------------------------------------

	/**
	* Replaces the selected items of the list with given list items. This can be
	* e.g. used to set other data with same display value for selected entries
	* in the menu. The data object is shifted to the next cell (row) so if you send
	* two icons for two multiple selected items, the 2.selected item will get the
	* 2.icon (expected the selected items are ordered "from top to bottom"),
	* whereas the 1.selected item gets the 1.icon.
	* @param object Is a string. Each four: (1) empty string or string shown in the list
	* (2) the data item (3) the small and (4) the big icon.
	*/
	public Object mreactREPLACESELECTEDICONITEMSWITHDATA(Object object){
		replaceSelectedIconItems(object, true);
		return object;
	}

//-----------------------------------------------------------------------------
  public String[] getPluginEvents() {
    return (String[])Tools.concatenate(super.getPluginEvents(),
                      new String[] { R_BIG, R_SMALL });
  }
}

//-----------------------------------------------------------------------------
