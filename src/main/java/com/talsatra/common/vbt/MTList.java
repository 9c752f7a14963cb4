/*
 * Wraps an MTListIntern grid of cells as a plugin component. Columns are configured from a
 * Hashtable of newline-separated strings. Items are loaded as labels or as label/data pairs, and
 * an itemData table maps each cell to its data. Selection changes from the inner component become
 * named events through mreact. Cells sit in a flat Vector in row-major order: the cell at column
 * x, row y has index y * columns + x, and the column count is getCellWidths().length. The
 * selected-cell table from getSelectedCells holds both cell-to-Point and Point-to-cell entries, so
 * the code either scans only Point keys or halves the table size. selectionIndex picks a column in
 * selection mode 2 and a row in mode 3.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.awt.MVisiblePlugin;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Registers itself as ItemListener on the inner component, so every selection change there reaches
 * itemStateChanged.
 */
public class MTList extends MVisiblePlugin implements ItemListener {

	static final long serialVersionUID = 3728091887135706636L;
	/**
	 * Column index in selection mode 2, row index in mode 3. setSelectionIndex clamps it to at
	 * least 0 but gives it no upper bound.
	 */
	protected int selectionIndex = 0;
	
	/**
	 * Maps MTCell objects to their data values. It stays null until the first item with data
	 * arrives, and mreactCLEAR sets it back to null. Readers go through getStringData, which
	 * yields "" for cells that have no entry.
	 */
	protected Hashtable itemData;
	/**
	 * When true, an item string with no characters adds one cell with an empty label, instead of
	 * whatever Tools.stringToArray returns for it.
	 */
	protected boolean isEmptyAppendEnabled;
	/**
	 * When true, a select request that matches no cell clears the whole selection. Deselect
	 * requests never trigger this.
	 */
	protected boolean deselectAllOnNotFound;
	
	
	/**
	 * The inner component is created first, because every other member casts mvcomponent to
	 * MTListIntern. This object listens to it for both mouse and item events.
	 */
	public MTList() {
		mvcomponent = new MTListIntern();
		mvcomponent.addMouseListener(this);
		((MTListIntern)mvcomponent).addItemListener(this);
	}

	
	/**
	 * Reads the keys TITLES, OVERTITLES, OVERINDEXES, ALIGNMENTS, TYPES and WIDTHS, and splits
	 * each value's toString with Tools.stringToArray. The number of alignment entries fixes the
	 * number of columns, so a table without ALIGNMENTS, or a null table, changes nothing.
	 */
	public void setListData(Hashtable data) {
		if (data == null) {
			return;
		}

		Object titles = data.get("TITLES"), over_titles = data.get("OVERTITLES"), over_indexes = data.get("OVERINDEXES"),
			   alignments = data.get("ALIGNMENTS"), types = data.get("TYPES"), widths = data.get("WIDTHS");
		String[] s_alignment;
		String[] s_type;
		
		if (alignments == null) {
			return;
		}
		
		int len;
		int[] i_alignment;
		int[] i_type;
		int[] cellWidth;
		
		s_alignment = Tools.stringToArray(alignments.toString());
		len = s_alignment.length;
		i_alignment = new int[len];
		
		// An alignment that fails to parse falls back to 0, so every column still gets an entry.
		for (int i=0; i<len; ++i) {
			try {
				i_alignment[i] = Integer.parseInt(s_alignment[i]);
			}
			catch (Exception exc) {
				i_alignment[i] = 0;
			}
		}
		
		cellWidth = ((MTListIntern)mvcomponent).getCellWidths();
		
		// Widths are only rebuilt when the column count changes. Otherwise the current widths
		// stay, and WIDTHS below can still override them.
		if (cellWidth.length != len) {
			cellWidth = new int[len];
			
			if (len > 0) {
				// The usable width, less scrollbar and insets, is shared equally. Example: width
				// 400, scrollbar 16, insets 2 and 2, three columns gives (400 - 16 - 4) / 3 = 126
				// each. Integer division drops the remainder.
				int width = getSize().width - ((MTListIntern)mvcomponent).getScrollbarSize();
				Insets insets = ((MTListIntern)mvcomponent).getInsets();
					
				width -= insets.left + insets.right;
				width /= len;
				
				// The loop body is empty; the update clause fills every slot with the shared
				// width.
				for (int i=0; i<len; cellWidth[i++] = width) {
				}
			}
			
			((MTListIntern)mvcomponent).setCellWidths(cellWidth);
			((MTListIntern)mvcomponent).initilizeTopButtons();
		}
		
		// A group index that fails to parse becomes 0 at the first position and previous + 1 after
		// that. Example: "0\nx\n4" gives 0, 1, 4.
		if (over_indexes != null) {
			String[] o_ind = Tools.stringToArray(over_indexes.toString());
			int[] o_ind_i = new int[o_ind.length];
			
			for (int i=0; i<o_ind_i.length; ++i) {
				try {
					o_ind_i[i] = Integer.parseInt(o_ind[i]);
				}
				catch (Exception exc) {
					if (i == 0) {
						o_ind_i[i] = 0;
					}
					else {
						o_ind_i[i] = o_ind_i[i-1] + 1;
					}
				}
			}
		
			((MTListIntern)mvcomponent).initilizeTopOverButtons(o_ind_i);
		}
		
		// Cell types that fail to parse become 0.
		if (types != null) {
			s_type = Tools.stringToArray(types.toString());
			i_type = new int[s_type.length];
			
			for (int i=0; i<i_type.length; ++i) {
				try {
					i_type[i] = Integer.parseInt(s_type[i]);
				}
				catch (Exception exc) {
					i_type[i] = 0;
				}
			}
			
			((MTListIntern)mvcomponent).setCellTypes(i_type);
		}
		
		// Parsed values are written straight into the array returned by getCellWidths, and no
		// setter is called afterwards. Only as many entries as there are columns are read. An
		// entry that fails to parse, or has no matching string, keeps its current width because
		// the catch swallows the error.
		if (widths != null) {
			String[] s_cell_width = Tools.stringToArray(widths.toString());
			int[] i_cell_width = ((MTListIntern)mvcomponent).getCellWidths();
			
			for (int i=0; i<i_cell_width.length; ++i) {
				try {
					i_cell_width[i] = Integer.parseInt(s_cell_width[i]);
				}
				catch (Exception exc) {
				}
			}
		}
		
		((MTListIntern)mvcomponent).setCellAlignments(i_alignment);
		((MTListIntern)mvcomponent).setTitles(titles.toString());
		
		// Missing over titles are set to an empty string, so titles from an earlier call do not
		// remain.
		if (over_titles != null) {
			((MTListIntern)mvcomponent).setOverTitles(over_titles.toString());
		}
		else {
			((MTListIntern)mvcomponent).setOverTitles("");
		}
		
		// The layout is validated before the repaint, so the new column widths and titles are in
		// place when painting.
		mvcomponent.validate();
		repaint();
	}
	
	
	/**
	 * The keys returned differ from the ones setListData reads: over titles come back as
	 * OVERTITLESDATA and titles are also given as TITLESDATA. ALIGNMENTS is stored as a
	 * StringBuffer, not a String.
	 */
	public Hashtable getListData() {
		Hashtable ret = new Hashtable();
		String titles = ((MTListIntern)mvcomponent).getTitles();

		ret.put("TITLES", titles);
		String over_titles_data = ((MTListIntern)mvcomponent).getOverTitlesData();
		ret.put("OVERTITLESDATA", over_titles_data);
		
		String titles_data = ((MTListIntern)mvcomponent).getTitlesData();
		ret.put("TITLESDATA", titles_data);
		
		int[] alignment = ((MTListIntern)mvcomponent).getCellAlignments();
		StringBuffer strbuf = new StringBuffer();
		
		// Alignments are joined by newlines; for example, codes 0, 2, 1 give "0\n2\n1".
		for (int i=0; i<alignment.length; ++i) {
			if (i > 0) {
				strbuf.append('\n');
			}
			
			strbuf.append(alignment[i]);
		}
		
		ret.put("ALIGNMENTS", strbuf);
		
		return ret;
	}
	
	
	/**
	 * Replaces the whole cell-to-data map. Lookups use the MTCell object itself as the key.
	 */
	public void setItemDataTable(Hashtable itemData) {
		this.itemData = itemData;
	}


	public Hashtable getItemDataTable() {
		return itemData;
	}

	
	public void setCellBorderMode(int mode) {
		((MTListIntern)mvcomponent).setCellBorderMode(mode);
	}


	public int getCellBorderMode() {
		return ((MTListIntern)mvcomponent).getCellBorderMode();
	}

	
	public void setTopButtonsForeground(Color color) {
		((MTListIntern)mvcomponent).setTopButtonsForeground(color);
	}
	
	
	public Color getTopButtonsForeground() {
		return ((MTListIntern)mvcomponent).getTopButtonsForeground();
	}
	
	
	public void setTopButtonsBackground(Color color) {
		((MTListIntern)mvcomponent).setTopButtonsBackground(color);
	}
	
	
	public Color getTopButtonsBackground() {
		return ((MTListIntern)mvcomponent).getTopButtonsBackground();
	}
	

	public void setScrollBarForeground(Color color) {
		((MTListIntern)mvcomponent).setScrollBarForeground(color);
	}
	
	
	public Color getScrollBarForeground() {
		return ((MTListIntern)mvcomponent).getScrollBarForeground();
	}
	

	public void setScrollBarBackground(Color color) {
		((MTListIntern)mvcomponent).setScrollBarBackground(color);
	}
	
	
	public Color getScrollBarBackground() {
		return ((MTListIntern)mvcomponent).getScrollBarBackground();
	}
	
	
	public void setTopButtonsFont(Font font) {
		((MTListIntern)mvcomponent).setTopButtonsFont(font);
	}
	
	
	public Font getTopButtonsFont() {
		return ((MTListIntern)mvcomponent).getTopButtonsFont();
	}
	
	
	public void setSelectionMode(int mode) {
		((MTListIntern)mvcomponent).setSelectionMode(mode);
	}
	
	
	public int getSelectionMode() {
		return ((MTListIntern)mvcomponent).getSelectionMode();
	}
	
	
	public void setMultipleMode(boolean isMultipleMode) {
		((MTListIntern)mvcomponent).setMultipleMode(isMultipleMode);
	}
	
	
	public boolean isMultipleMode() {
		return ((MTListIntern)mvcomponent).isMultipleMode();
	}
	
	
	public void setEmptyAppendEnabled(boolean isEmptyAppendEnabled) {
		this.isEmptyAppendEnabled = isEmptyAppendEnabled;
	}
	
	
	public boolean isEmptyAppendEnabled() {
		return isEmptyAppendEnabled;
	}
	
	
	public void setSortEnabled(boolean isSortEnabled) {
		((MTListIntern)mvcomponent).setSortEnabled(isSortEnabled);
	}


	public boolean isSortEnabled() {
		return ((MTListIntern)mvcomponent).isSortEnabled();
	}

	
	public void setSortAlgorithmus(int sortAlgorithmus) {
		((MTListIntern)mvcomponent).setSortAlgorithmus(sortAlgorithmus);
	}


	public int getSortAlgorithmus() {
		return ((MTListIntern)mvcomponent).getSortAlgorithmus();
	}


	public void set3DBorderEnabled(boolean is3DBorderEnabled) {
		((MTListIntern)mvcomponent).set3DBorderEnabled(is3DBorderEnabled);
	}


	public boolean is3DBorderEnabled() {
		return ((MTListIntern)mvcomponent).is3DBorderEnabled();
	}


	public void set3DBorderEmbossed(boolean is3DBorderEmbossed) {
		((MTListIntern)mvcomponent).set3DBorderEmbossed(is3DBorderEmbossed);
	}


	public boolean is3DBorderEmbossed() {
		return ((MTListIntern)mvcomponent).is3DBorderEmbossed();
	}

	
	/**
	 * Takes any object whose toString is an integer. Null or a non-numeric value is ignored, and
	 * the current height stays.
	 */
	public void setCellHeight(Object cellHeight) {
		if (cellHeight == null) {
			return;
		}
		
		try {
			((MTListIntern)mvcomponent).setCellHeight(Integer.parseInt((cellHeight).toString()));
		}
		catch (Exception exc) {
		}
	}


	/**
	 * Returns the height as a String, the same form setCellHeight accepts.
	 */
	public Object getCellHeight() {
		return "" + ((MTListIntern)mvcomponent).getCellHeight();
	}


	public void setTitleEnabled(boolean isTitleEnabled) {
		((MTListIntern)mvcomponent).setTitleEnabled(isTitleEnabled);
	}


	public boolean isTitleEnabled() {
		return ((MTListIntern)mvcomponent).isTitleEnabled();
	}


	/**
	 * A negative value becomes 0, for example "-3" gives 0. A non-numeric value keeps the previous
	 * index.
	 */
	public void setSelectionIndex(Object selectionIndex) {
		if (selectionIndex == null) {
			return;
		}
		
		try {
			this.selectionIndex = Integer.parseInt((selectionIndex).toString());
			
			if (this.selectionIndex < 0) {
				this.selectionIndex = 0;
			}
		}
		catch (Exception e) {
		}
	}


	public Object getSelectionIndex() {
		return selectionIndex + "";
	}


	public void setDeselectAllOnNotFound(boolean deselectAllOnNotFound) {
		this.deselectAllOnNotFound = deselectAllOnNotFound;
	}


	public boolean isDeselectAllOnNotFound() {
		return deselectAllOnNotFound;
	}


	/**
	 * Always clears first, which also drops itemData. Empty or null input skips the append, so
	 * isEmptyAppendEnabled never adds a blank cell here.
	 */
	public void setItems(Object items) {
		mreactCLEAR(null);
		
		if (items != null && (items).toString().length() > 0) {
			mreactAPPENDITEMS(items);
		}
	}

	
	/**
	 * Lists every cell label in row-major order, one per line, with no column separation.
	 */
	public Object getItems() {
		Vector cells = ((MTListIntern)mvcomponent).getCells();
		StringBuffer ret = new StringBuffer();
		
		if (cells != null) {
			int len = cells.size();
			
			for (int i=0; i<len; ++i) {
				if (ret.length() > 0) {
					ret.append('\n');
				}
				
				ret.append(((MTCell)cells.elementAt(i)).getLabel());
			}
		}
		
		return ret.toString();
	}
	
	
	/**
	 * The column index is clamped to 0..columns-1, then every step-th cell is taken. Example: 3
	 * columns, 7 cells, index 1 reads cells 1 and 4. Cell 7 does not exist, so the loop stops
	 * there.
	 */
	public Object getColumnItems(int index, boolean isDataMode) {
		Vector cells = ((MTListIntern)mvcomponent).getCells();
		StringBuffer ret = new StringBuffer();
		
		if (cells != null) {
			int len = cells.size();
			int step = ((MTListIntern)mvcomponent).getCellWidths().length;
			
			if (index >= step) {
				index = step - 1;
			}
			
			if (index < 0) {
				index = 0;
			}
			
			MTCell cell;
			
			for (int i=0; i + index<len; i+=step) {
				if (ret.length() > 0) {
					ret.append('\n');
				}
				
				cell = (MTCell)cells.elementAt(i + index);
				
				if (isDataMode) {
					ret.append(getStringData(cell));
				}
				else {
					ret.append(cell.getLabel());
				}
			}
		}
		
		return ret.toString();
	}


	/**
	 * Unlike setItems, there is no empty check; mreactAPPENDITEMSWITHDATA handles null by doing
	 * nothing.
	 */
	public void setItemsWithData(Object items) {
		mreactCLEAR(null);
		mreactAPPENDITEMSWITHDATA(items);
	}

	
	/**
	 * Labels and data alternate line by line, for example "a\nd1\nb\nd2". A cell without data
	 * gives an empty data line. mreactAPPENDITEMSWITHDATA reads the same layout.
	 */
	public Object getItemsWithData() {
		Vector cells = ((MTListIntern)mvcomponent).getCells();
		StringBuffer ret = new StringBuffer();
		
		if (cells != null) {
			int len = cells.size();
			MTCell cell;
			
			for (int i=0; i<len; ++i) {
				if (ret.length() > 0) {
					ret.append('\n');
				}
				
				cell = (MTCell)cells.elementAt(i);
				ret.append(cell.getLabel());
				ret.append('\n');
				ret.append(getStringData(cell));
			}
		}
		
		return ret.toString();
	}
	
	
	/**
	 * Cells are found by label through getCells(String[]). A cell is toggled only when its state
	 * differs from the requested one, so repeated calls are stable.
	 */
	public void selectOrDeselectItems(Object object, boolean select) {
		MTCell[] cells;
		boolean not_found = true;
		
		try {
			if (object != null) {
				cells = ((MTListIntern)mvcomponent).getCells(Tools.stringToArray((object).toString()));
				((MTListIntern)mvcomponent).isControlDown = isMultipleMode();
				
				for (int i=0; i<cells.length; ++i) {
					if (select != ((MTListIntern)mvcomponent).isSelected(cells[i])) {
						((MTListIntern)mvcomponent).selectOrDeselectCell(cells[i]);
					}
				}
				
				// A null argument, zero matches or a swallowed exception all leave not_found true.
				not_found = (cells.length == 0);
			}
		}
		catch (Exception e) {
		}
		
		((MTListIntern)mvcomponent).isControlDown = false;
		
		// isControlDown has already been reset to false, even when an exception occurred. Only a
		// select request can clear the whole selection.
		if (deselectAllOnNotFound && not_found && select) {
			((MTListIntern)mvcomponent).deselectAll();
		}
	}


	/**
	 * Every itemData entry is compared by its toString against each requested value, while holding
	 * the table's lock. With no itemData nothing matches, so not_found stays true.
	 */
	public void selectOrDeselectItemsWithData(Object object, boolean select) {
		MTCell cell;
		String[] data;
		boolean not_found = true;
		
		try {
			if (object != null && itemData != null) {
				synchronized (itemData) {
					data = Tools.stringToArray((object).toString());
					Enumeration keys = itemData.keys();
					
					((MTListIntern)mvcomponent).isControlDown = isMultipleMode();
					
					while (keys.hasMoreElements()) {
						cell = (MTCell)keys.nextElement();
						Object real_data_obj = itemData.get(cell);
						
						if (real_data_obj != null) {
							String real_data = real_data_obj.toString();
						
							for (int i=0; i<data.length; ++i) {
								if (data[i].equals(real_data)) {
									if (select != ((MTListIntern)mvcomponent).isSelected(cell)) {
										((MTListIntern)mvcomponent).selectOrDeselectCell(cell);
									}
									
									// A cell counts as found even when it already had the
									// requested state.
									not_found = false;
									break;
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
		}
		
		((MTListIntern)mvcomponent).isControlDown = false;
		
		if (deselectAllOnNotFound && not_found && select) {
			((MTListIntern)mvcomponent).deselectAll();
		}
	}
	
	
	/**
	 * Modes 2 and 3 compare only the cells on the selectionIndex column or row. Other modes fall
	 * back to the plain label or data search over all cells.
	 */
	public void selectOrDeselectItemsOnIndex(Object object, boolean datamode, boolean select) {
		int mode = ((MTListIntern)mvcomponent).getSelectionMode();
		
		if (mode == 2 || mode == 3) {
			String[] data;
			int i, len;
			boolean not_found = true;
			
			if (object != null) {
				Vector cells = ((MTListIntern)mvcomponent).getCells();
				len = cells.size();
				
				int cells_a_line = ((MTListIntern)mvcomponent).getCellWidths().length;
				data = Tools.stringToArray((object).toString());
				
				if (mode == 2) {
					// Mode 2 walks down one column. Example: 3 columns, 9 cells, selectionIndex 1
					// checks cells 1, 4 and 7.
					for (i=selectionIndex; i<len; i+=cells_a_line) {
						if (selectOrDeselectCell((MTCell)cells.elementAt(i), data, datamode, select)) {
							not_found = false;
						}
					}
				}
				else {
					// Mode 3 walks one row. Example: 3 columns, selectionIndex 1 checks cells 3, 4
					// and 5, and the end is cut at the list size.
					i = selectionIndex * cells_a_line;
					len = Math.min(i + cells_a_line, len);
					
					for (; i<len; ++i) {
						if (selectOrDeselectCell((MTCell)cells.elementAt(i), data, datamode, select)) {
							not_found = false;
						}
					}
				}
			}
			
			if (deselectAllOnNotFound && not_found && select) {
				((MTListIntern)mvcomponent).deselectAll();
			}
		}
		else if (datamode) {
			selectOrDeselectItemsWithData(object, select);
		}
		else {
			selectOrDeselectItems(object, select);
		}
	}
	
	
	/**
	 * Returns true if the cell's data (datamode) or label equals any requested string. The cell is
	 * toggled only when its state differs from the requested one.
	 */
	protected boolean selectOrDeselectCell(MTCell cell, String[] data, boolean datamode, boolean select) {
		for (int i=0; i<data.length; ++i) {
			if (datamode) {
				if (data[i].equals(getStringData(cell))) {
					if (select != ((MTListIntern)mvcomponent).isSelected(cell)) {
						((MTListIntern)mvcomponent).selectOrDeselectCell(cell);
					}
					
					return true;
				}
			}
			else if (data[i].equals(cell.getLabel())) {
				if (select != ((MTListIntern)mvcomponent).isSelected(cell)) {
					((MTListIntern)mvcomponent).selectOrDeselectCell(cell);
				}
				
				return true;
			}
		}
		
		return false;
	}


	/**
	 * Finds the first selected cell (before) or the last selected cell (after) in row-major order.
	 * New cells are inserted next to it, and each new cell gets one item as its label.
	 */
	public void insertItems(Object object, boolean isBefore, boolean isWithData) {
		if (object == null) {
			return;
		}
		
		Hashtable selectedCells = ((MTListIntern)mvcomponent).getSelectedCells();
		Vector cells = ((MTListIntern)mvcomponent).getCells();
		String[] items;
		Object key;
		int i, index, len;
		
		// The selection table stays locked for the whole search and insertion, so its contents
		// cannot change between computing the index and inserting.
		synchronized (selectedCells) {
			Enumeration keys = selectedCells.keys();
			// The starting values act as sentinels. (size, size) sorts after any real cell and
			// (-1, -1) before it, so the first Point found replaces them.
			Point firstCell = new Point(cells.size(), cells.size()), lastCell = new Point(-1, -1);
			
			while (keys.hasMoreElements()) {
				if ((key = keys.nextElement()) instanceof Point) {
					Point p = (Point)key;
					
					if (isBefore) {
						if (p.y < firstCell.y) {
							firstCell = p;
						}
						else if (p.y == firstCell.y && p.x < firstCell.x) {
							firstCell = p;
						}
					}
					else {
						if (p.y > lastCell.y) {
							lastCell = p;
						}
						else if (p.y == lastCell.y && p.x > lastCell.x) {
							lastCell = p;
						}
					}
				}
			}
			
			if (isBefore) {
				// If the sentinel was never replaced there is no selection, and the items are
				// inserted at the end of the list.
				if (firstCell.x == cells.size() && firstCell.y == cells.size()) {
					index = firstCell.x;
				}
				else {
					// Example: first selected cell at column 1, row 2 with 3 columns gives index 2
					// * 3 + 1 = 7.
					index = firstCell.y * ((MTListIntern)mvcomponent).getCellWidths().length + firstCell.x;
				}
			}
			else {
				if (lastCell.x == -1) {
					index = firstCell.x;
				}
				else {
					index = lastCell.y * ((MTListIntern)mvcomponent).getCellWidths().length + lastCell.x;
				}
				
				// Insertion goes after the last selected cell. Example: column 2, row 1, 3 columns
				// gives 1 * 3 + 2 + 1 = 6.
				++index;
			}
			
			items = Tools.stringToArray((object).toString());
			
			if (object.toString().length() == 0 && isEmptyAppendEnabled) {
				items = new String[] {""};
			}
			
			len = items.length;
			
			((MTListIntern)mvcomponent).isPaintingOff = true;
			
			try {
				MTSimpleCell cell;
				
				for (i=0; i<len; ++i) {
					((MTListIntern)mvcomponent).insertCellAt(cell = new MTSimpleCell(), index++);
					cell.setLabel(items[i]);
					
					if (isWithData) {
						if (itemData == null) {
							itemData = new Hashtable();
						}
						
						// With data, items alternate label and data. The extra ++i takes the data
						// entry, so each pair adds one cell.
						itemData.put(cell, items[++i]);
					}
				}
			}
			catch (Exception exc) {
				exc.printStackTrace();
			}
			
			((MTListIntern)mvcomponent).isPaintingOff = false;
		}
		
		mvcomponent.validate();
		repaint();
	}


	/**
	 * Relabels selected cells in row-major order, starting from the first one, with consecutive
	 * items. A cell that is not selected is passed over without using an item.
	 */
	public void replaceSelectedItems(Object object, boolean isWithData) {
		if (object == null) {
			return;
		}
		
		Hashtable selectedCells = ((MTListIntern)mvcomponent).getSelectedCells();
		Vector cells = ((MTListIntern)mvcomponent).getCells();
		String[] items = Tools.stringToArray((object).toString());
			
		if (object.toString().length() == 0 && isEmptyAppendEnabled) {
			items = new String[] {""};
		}
		
		synchronized (selectedCells) {
			Enumeration keys = selectedCells.keys();
			Object key;
			Point firstCell = new Point(cells.size(), cells.size());
			
			while (keys.hasMoreElements()) {
				if ((key = keys.nextElement()) instanceof Point) {
					Point p = (Point)key;
					
					if (p.y < firstCell.y) {
						firstCell = p;
					}
					else if (p.y == firstCell.y && p.x < firstCell.x) {
						firstCell = p;
					}
				}
			}
			
			MTCell cell;
			// The limit uses the table size, which counts each selected cell twice. In practice
			// the item count or the end of the list ends the walk. With data, the last index is
			// excluded so every label has a following data entry.
			int len = selectedCells.size(), len2 = isWithData ? items.length - 1 : items.length;
			
			if (len > len2) {
				len = len2;
			}
			
			// With no selection, firstCell is still the (size, size) sentinel, so i starts past
			// the end and nothing is replaced.
			int i = firstCell.y * ((MTListIntern)mvcomponent).getCellWidths().length + firstCell.x;
			
			int index = 0;
			
			while (index < len) {
				while (true) {
					if (i >= cells.size()) {
						index = len;
						break;
					}
				
					cell = (MTCell)cells.elementAt(i);
					
					if (selectedCells.get(cell) != null) {
						if (isWithData) {
							// Java evaluates arguments left to right, so the label is items[index]
							// and the data is items[index + 1]. The index then moves on by two.
							replaceSelectedItem(cell, items[index++], items[index++]);
						}
						else {
							replaceSelectedItem(cell, items[index++], null);
						}
						
						++i;
						break;
					}
					
					++i;
				}
			}
		}
		
		repaint();
	}
	
	
	/**
	 * Null data removes the cell's itemData entry, so the replaced cell does not keep stale data.
	 */
	protected void replaceSelectedItem(MTCell cell, String label, String data) {
		cell.setLabel(label);
		
		if (data == null) {
			if (itemData != null) {
				itemData.remove(cell);
			}
		}
		else {
			if (itemData == null) {
				itemData = new Hashtable();
			}
			
			itemData.put(cell, data);
		}
	}


	/**
	 * Shifts every selected cell one position, or one whole row in mode 2, toward the end or the
	 * start of the list. Nothing moves if the edge cell is already at the limit.
	 */
	public void moveSelectedItems(boolean forward) {
		try {
			MTCell[] selected = getSortedSelectedItems();
			
			if (selected.length == 0) {
				return;
			}
			
			Hashtable selectedCells = ((MTListIntern)mvcomponent).getSelectedCells();
			Vector cells = ((MTListIntern)mvcomponent).getCells();
			int cells_length = cells.size();
			int width = ((MTListIntern)mvcomponent).getCellWidths().length;
			int offset = 1;
			int mode = getSelectionMode();
			
			if (mode == 2) {
				offset = width;
			}
			
			Point p;
			
			if (forward) {
				p = (Point)selectedCells.get(selected[selected.length-1]);
				
				// Example: 9 cells, 3 columns, mode 2. A last selected cell at index 6 or above is
				// in the final row, so nothing moves.
				if (p.y*width + p.x >= cells_length - offset) {
					return;
				}
			}
			else {
				p = (Point)selectedCells.get(selected[0]);
				
				if (p.y*width + p.x < offset) {
					return;
				}
			}
			
			int i;
			
			if (forward) {
				// Forward moves go from the last selected cell to the first, and backward moves
				// from the first to the last. The leading cell moves first.
				for (i=selected.length-1; i>=0; --i) {
					p = (Point)selectedCells.get(selected[i]);
					((MTListIntern)mvcomponent).moveCellAt(p.y*width + p.x, offset);
				}
			}
			else {
				for (i=0; i<selected.length; ++i) {
					p = (Point)selectedCells.get(selected[i]);
					((MTListIntern)mvcomponent).moveCellAt(p.y*width + p.x, -offset);
				}
			}
			
			mvcomponent.validate();
			
			// After the move each cell is selected again through selectOrDeselectSingleCell, once
			// validate has updated the layout.
			for (i=0; i<selected.length; ++i) {
				((MTListIntern)mvcomponent).selectOrDeselectSingleCell(selected[i]);
			}
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		
		// Validate and repaint run even after an exception is printed, or after the layout was
		// already validated above.
		mvcomponent.validate();
		repaint();
	}


	/**
	 * Collects the selected cells in row-major order. It finds the first selected position, then
	 * scans forward until the array is full or the list ends. With no selection the result is
	 * empty.
	 */
	protected MTCell[] getSortedSelectedItems() {
		Hashtable selectedCells = ((MTListIntern)mvcomponent).getSelectedCells();
		Vector cells = ((MTListIntern)mvcomponent).getCells();
		Enumeration keys = selectedCells.keys();
		Object key;
		Point firstCell = new Point(cells.size(), cells.size());
		
		while (keys.hasMoreElements()) {
			if ((key = keys.nextElement()) instanceof Point) {
				Point p = (Point)key;
				
				if (p.y < firstCell.y) {
					firstCell = p;
				}
				else if (p.y == firstCell.y && p.x < firstCell.x) {
					firstCell = p;
				}
			}
		}

		// the table maps cells to points and points to cells, so each selected cell is held twice
		MTCell[] result = new MTCell[selectedCells.size() / 2];
		
		// The scan starts at the first selected index, so unselected cells before it are never
		// visited.
		int index = firstCell.y * ((MTListIntern)mvcomponent).getCellWidths().length + firstCell.x;
		int len = cells.size(), i = 0;
		MTCell cell;
		
		while (i < result.length && index < len) {
			cell = (MTCell)cells.elementAt(index++);
			
			if (selectedCells.get(cell) != null) {
				result[i++] = cell;
			}
		}
		
		return result;
	}


	/**
	 * Returns "" when there is no data table, no key, or no entry, so callers can append the
	 * result without null checks.
	 */
	protected String getStringData(Object key) {
		String result = "";
		
		if (itemData != null && key != null) {
			Object data = itemData.get(key);
			
			if (data != null) {
				result = data.toString();
			}
		}
		
		return result;
	}


	/**
	 * Keeps only the selected cells whose column (Point.x) equals index, in row-major order, one
	 * per line.
	 */
	public Object getSelectedColumn(int index, boolean isData) {
		int i;
		StringBuffer strbuf = new StringBuffer();
		Hashtable selectedCells = ((MTListIntern)mvcomponent).getSelectedCells();
		MTCell[] cells = getSortedSelectedItems();
		
		try {
			boolean not_first_line = false;
			
			for (i=0; i<cells.length; ++i) {
				if (((Point)selectedCells.get(cells[i])).x == index) {
					if (not_first_line) {
						strbuf.append('\n');
					}
					
					if (isData) {
						strbuf.append(getStringData(cells[i]));
					}
					else {
						strbuf.append(cells[i].getLabel());
					}
					
					not_first_line = true;
				}
			}
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		
		return strbuf.toString();
	}


	/**
	 * Each state code maps to events. SELECTED sends the label, then the data if present, then the
	 * indexed pair. A code equal to ITEM_STATE_CHANGED is handled as a double click with the same
	 * three steps. DESELECTED sends only label and data.
	 */
	public void itemStateChanged(ItemEvent ev) {
		if (ev.getStateChange() == ItemEvent.SELECTED) {
			MTCell cell = (MTCell)ev.getItem();
			
			mreact("ITEMSELECTED", cell.getLabel());

			if (itemData != null) {
				Object data = itemData.get(cell);
				
				if (data != null) {
					mreact("ITEMWITHDATASELECTED", data);
				}
			}
			
			sendSelectedCellOnIndexForCell(cell, "ITEMWITHINDEXSELECTED", "ITEMWITHDATAWITHINDEXSELECTED");
		}
		else if (ev.getStateChange() == ItemEvent.ITEM_STATE_CHANGED) {
			MTCell cell = (MTCell)ev.getItem();
			
			mreact("ITEMDOUBLECLICKED", cell.getLabel());
			
			if (itemData != null) {
				Object data = itemData.get(cell);
				
				if (data != null) {
					mreact("ITEMWITHDATADOUBLECLICKED", data);
				}
			}
			
			sendSelectedCellOnIndexForCell(cell, "ITEMWITHINDEXDOUBLECLICKED", "ITEMWITHDATAWITHINDEXDOUBLECLICKED");
		}
		else if (ev.getStateChange() == ItemEvent.DESELECTED) {
			MTCell cell = (MTCell)ev.getItem();
			
			mreact("ITEMDESELECTED", cell.getLabel());
			
			if (itemData != null) {
				Object data = itemData.get(cell);
				
				if (data != null) {
					mreact("ITEMWITHDATADESELECTED", data);
				}
			}
		}
		else if (ev.getStateChange() == ItemEvent.ITEM_STATE_CHANGED + 1) { // == REMOVE
			mreact("REMOVESELECTEDITEMS", null);
		}
	}
	
	
	/**
	 * In mode 2, returns the selected cell in the same row at column selectionIndex. In mode 3,
	 * returns the one in the same column at row selectionIndex. Otherwise returns the cell itself.
	 * It returns null in mode 0, for an unselected cell, or when the target is not selected.
	 */
	protected MTCell getSelectedCellOnIndexForCell(MTCell cell) {
		int mode = ((MTListIntern)mvcomponent).getSelectionMode();
		
		if (mode == 0 || cell == null) {
			return null;
		}
		
		Hashtable selectedCells = ((MTListIntern)mvcomponent).getSelectedCells();
		Point location = (Point)selectedCells.get(cell);
		
		if (location != null) {
			// The Point is copied before it is changed. Editing the stored key in place would
			// alter its hash inside the Hashtable.
			location = new Point(location);
			
			if (mode == 2) {
				location.x = selectionIndex;
			}
			else if (mode == 3) {
				location.y = selectionIndex;
			}
			
			return (MTCell)selectedCells.get(location);
		}
		
		return null;
	}
	
	
	/**
	 * Sends the label of the matched cell under event, and its data under dataevent when an entry
	 * exists.
	 */
	protected void sendSelectedCellOnIndexForCell(MTCell cell, String event, String dataevent) {
		MTCell indexed_cell = getSelectedCellOnIndexForCell(cell);
		
		if (indexed_cell != null) {
			mreact(event, indexed_cell.getLabel());
			
			if (itemData != null) {
				Object data = itemData.get(indexed_cell);
				
				if (data != null) {
					mreact(dataevent, data);
				}
			}
		}
	}

	
	/**
	 * The flag is applied to the plugin and to the inner grid alike, so both paint the same way.
	 */
	public void setTransparent(boolean isTransparent) {
		super.setTransparent(isTransparent);
		((MTListIntern)mvcomponent).setTransparent(isTransparent);
		repaint();
	}
	
	
	public void mousePressed(MouseEvent ev) {
		super.mousePressed(ev);
		
		if (((MTListIntern)mvcomponent).getLastMousePressLocation() == null) {
			/* press outside any cell -> nothing to drag */
			MVisibleComponent.dndSource = null;
			dndSourceTemp = null;
		}
	}


	/**
	 * Names per column are added after the ten fixed ones: four per column in modes 1 and 2, and
	 * two per column in every mode. Example: 3 columns in mode 2 give 10 + 12 + 6 = 28 names.
	 */
	public String[] getPluginEvents() {
		int mode = getSelectionMode();
		String[] ret = {	"ITEMSELECTED", "ITEMWITHDATASELECTED", "ITEMDESELECTED", "ITEMWITHDATADESELECTED", 
							"ITEMDOUBLECLICKED", "ITEMWITHDATADOUBLECLICKED", "ITEMWITHINDEXSELECTED",
							"ITEMWITHDATAWITHINDEXSELECTED", "ITEMWITHINDEXDOUBLECLICKED", "ITEMWITHDATAWITHINDEXDOUBLECLICKED"
						};
		String[] addon = null;
		int i =0;
		
		if (mode == 2 || mode == 1) {
			addon = new String[((MTListIntern)mvcomponent).getCellWidths().length*4];
			
			for (i=0; i<addon.length; i+=4) {
				addon[i] = "GETSELECTEDCOLUMN." + (i/4);
				addon[i+1] = "GETSELECTEDCOLUMNDATA." + (i/4);
				
				addon[i+2] = "GETPRESSEDITEM." + (i/4);
				addon[i+3] = "GETPRESSEDITEMDATA." + (i/4);
			}
			
			ret = (String[])Tools.concatenate(ret, addon);
		}
		
		addon = new String[((MTListIntern)mvcomponent).getCellWidths().length*2];
		
		for (i=0; i<addon.length; i+=2) {
			addon[i] = "GETCOLUMN." + (i/2);
			addon[i+1] = "GETCOLUMNDATA." + (i/2);
		}
		
		ret = (String[])Tools.concatenate(ret, addon);
		
		return ret;
	}
	
	
	/**
	 * Names ending in a numeric suffix are answered here. The number after the last dot is the
	 * column or item index. The result is passed to react(ev, data) and then stored in ev.data.
	 * Because each prefix ends in a dot, "GETSELECTEDCOLUMN." does not match
	 * "GETSELECTEDCOLUMNDATA.0". A non-numeric suffix throws, and the exception is printed.
	 */
	public void react(MAWTEvent ev) {
		try {
			
			if (ev.eventname.startsWith("GETSELECTEDCOLUMN.")) {
				int index = Integer.parseInt(ev.eventname.substring(ev.eventname.lastIndexOf('.')+1));
				Object data = getSelectedColumn(index, false);
				
				react(ev, data);
				
				ev.data = data;
			}
			else if (ev.eventname.startsWith("GETSELECTEDCOLUMNDATA.")) {
				int index = Integer.parseInt(ev.eventname.substring(ev.eventname.lastIndexOf('.')+1));
				Object data = getSelectedColumn(index, true);
				
				react(ev, data);
				
				ev.data = data;
			}
			else if (ev.eventname.startsWith("GETCOLUMN.")) {
				int index = Integer.parseInt(ev.eventname.substring(ev.eventname.lastIndexOf('.')+1));
				Object data = getColumnItems(index, false);
				
				react(ev, data);
				
				ev.data = data;
			}
			else if (ev.eventname.startsWith("GETCOLUMNDATA.")) {
				int index = Integer.parseInt(ev.eventname.substring(ev.eventname.lastIndexOf('.')+1));
				Object data = getColumnItems(index, true);
				
				react(ev, data);
				
				ev.data = data;
			}
			else if (ev.eventname.startsWith("GETPRESSEDITEM.")) {
				int index = Integer.parseInt(ev.eventname.substring(ev.eventname.lastIndexOf('.')+1));
				Object data = getPressedItemWithIndex(index, false);
				
				react(ev, data);
				
				ev.data = data;
			}
			else if (ev.eventname.startsWith("GETPRESSEDITEMDATA.")) {
				int index = Integer.parseInt(ev.eventname.substring(ev.eventname.lastIndexOf('.')+1));
				Object data = getPressedItemWithIndex(index, true);
				
				react(ev, data);
				
				ev.data = data;
			}
			else {
				super.react(ev);
			}
		}
		catch (Throwable exc) {
			exc.printStackTrace();
		}
	}
	
	
	public Object mreactDESELECTALL(Object nothing) {
		((MTListIntern)mvcomponent).deselectAll();
		return nothing;
	}
	
	
	/**
	 * Items are read in label/data pairs. The loop stops before a final unpaired label, so
	 * "a\n1\nb" adds only the cell "a" with data "1".
	 */
	public Object mreactAPPENDITEMSWITHDATA(Object items) {
		String[] s_items;
		MTSimpleCell cell;
		
		if (items != null) {
			s_items = Tools.stringToArray((items).toString());
			
			if (items.toString().length() == 0 && isEmptyAppendEnabled) {
				s_items = new String[] {""};
			}
			
			((MTListIntern)mvcomponent).isPaintingOff = true;
			int i = 0;
			
			try {
				while (i < s_items.length-1) {
					((MTListIntern)mvcomponent).add(cell = new MTSimpleCell());
					cell.setLabel(s_items[i++]);
					
					if (itemData == null) {
						itemData = new Hashtable();
					}
					
					itemData.put(cell, s_items[i++]);
				}
			}
			catch (Exception exc) {
				exc.printStackTrace();
			}
			
			((MTListIntern)mvcomponent).isPaintingOff = false;
			mvcomponent.validate();
			repaint();
		}
		
		return items;
	}
	
	
	/**
	 * Each string becomes one new cell added after the existing ones. Painting stays off until all
	 * are added.
	 */
	public Object mreactAPPENDITEMS(Object items) {
		String[] s_items;
		int i;
		MTSimpleCell cell;
		
		if (items != null) {
			s_items = Tools.stringToArray((items).toString());
			
			if (items.toString().length() == 0 && isEmptyAppendEnabled) {
				s_items = new String[] {""};
			}
			
			((MTListIntern)mvcomponent).isPaintingOff = true;
			
			try {
				i = 0;
				
				while (i < s_items.length) {
					((MTListIntern)mvcomponent).add(cell = new MTSimpleCell());
					cell.setLabel(s_items[i++]);
				}
			}
			catch (Exception exc) {
				exc.printStackTrace();
			}
			
			((MTListIntern)mvcomponent).isPaintingOff = false;
			mvcomponent.validate();
			repaint();
		}
		
		return items;
	}
	
	
	/**
	 * Dropping itemData along with the cells keeps the table free of entries for removed cells.
	 */
	public Object mreactCLEAR(Object nothing) {
		((MTListIntern)mvcomponent).clear();
		itemData = null;
		mvcomponent.validate();
		repaint();
		
		return nothing;
	}
	
	
	/**
	 * Walks the Point keys in Hashtable order, so lines come out in no fixed row-major order,
	 * unlike getSelectedColumn. Mode 2 keeps column selectionIndex, mode 3 keeps row
	 * selectionIndex, and other modes keep every selected cell.
	 */
	public String getSelectedItemsWithIndex() {
		int mode = ((MTListIntern)mvcomponent).getSelectionMode();
		
		if (mode == 0) {
			return "";
		}
		
		Hashtable selectedCells = ((MTListIntern)mvcomponent).getSelectedCells();
		Enumeration keys = selectedCells.keys();
		Object key;
		StringBuffer strbuf = new StringBuffer();
		boolean isRowSelectionMode = (((MTListIntern)mvcomponent).getSelectionMode() == 2);
		
		while (keys.hasMoreElements()) {
			if ((key = keys.nextElement()) instanceof Point) {
				if (mode == 2) {
					if (((Point)key).x == selectionIndex) {
						if (strbuf.length() > 0) {
							strbuf.append('\n');
						}
						
						strbuf.append(((MTCell)selectedCells.get(key)).getLabel());
					}
				}
				else if (mode == 3) {
					if (((Point)key).y == selectionIndex) {
						if (strbuf.length() > 0) {
							strbuf.append('\n');
						}
						
						strbuf.append(((MTCell)selectedCells.get(key)).getLabel());
					}
				}
				else {
					if (strbuf.length() > 0) {
						strbuf.append('\n');
					}
					
					strbuf.append(((MTCell)selectedCells.get(key)).getLabel());
				}
			}
		}
		
		return strbuf.toString();
	}
	
	
	public Object mreactGETSELECTEDITEMSWITHINDEX(Object obj) {
		return getSelectedItemsWithIndex();
	}
	
	
	/**
	 * Same filter as getSelectedItemsWithIndex but outputs data. It returns "" when there is no
	 * data table or the mode is 0.
	 */
	public Object mreactGETSELECTEDITEMSDATAWITHINDEX(Object obj) {
		if (itemData == null) {
			return "";
		}
		
		int mode = ((MTListIntern)mvcomponent).getSelectionMode();
		
		if (mode == 0) {
			return "";
		}
		
		Hashtable selectedCells = ((MTListIntern)mvcomponent).getSelectedCells();
		Enumeration keys = selectedCells.keys();
		Object key;
		StringBuffer strbuf = new StringBuffer();
		
		while (keys.hasMoreElements()) {
			if ((key = keys.nextElement()) instanceof Point) {
				if (mode == 2) {
					if (((Point)key).x == selectionIndex) {
						if (strbuf.length() > 0) {
							strbuf.append('\n');
						}
						
						strbuf.append(getStringData(selectedCells.get(key)));
					}
				}
				else if (mode == 3) {
					if (((Point)key).y == selectionIndex) {
						if (strbuf.length() > 0) {
							strbuf.append('\n');
						}
						
						strbuf.append(getStringData(selectedCells.get(key)));
					}
				}
				else {
					if (strbuf.length() > 0) {
						strbuf.append('\n');
					}
						
					strbuf.append(getStringData(selectedCells.get(key)));
				}
			}
		}
		
		return strbuf.toString();
	}
	
	
	/**
	 * Half the table size is the selected cell count. Mode 2 counts rows: 6 cells with 3 columns
	 * gives 2. Mode 3 counts columns: 12 cells and 3 columns give 4 rows, so 8 selected cells give
	 * 2. Mode 1 gives the cells themselves, and mode 0 gives "0".
	 */
	public Object mreactGETSELECTEDITEMSCOUNT(Object obj) {
		int size = ((MTListIntern)mvcomponent).getSelectedCells().size()/2;
		int width = ((MTListIntern)mvcomponent).getCellWidths().length;
		int all_size = ((MTListIntern)mvcomponent).getCells().size();
		int mode = ((MTListIntern)mvcomponent).getSelectionMode(), selected = 0;
		
		if (mode == 2 && width > 0) {
			selected = size / width;
		}
		else if (mode == 3 && width > 0 && all_size > 0) {
			selected = size / Math.max(1, all_size/width);
		}
		else if (mode == 1) {
			selected = size;
		}
		
		return String.valueOf(selected);
	}
	
	
	public Object mreactGETSELECTIONASMEMORY(Object obj) {
		return getCellsAsMemory(getSortedSelectedItems());
	}
	
	
	public Object mreactGETITEMSASMEMORY(Object obj) {
		Vector cells = ((MTListIntern)mvcomponent).getCells();
		MTCell[] cell_arr = new MTCell[cells.size()];
		
		cells.copyInto(cell_arr);
		
		return getCellsAsMemory(cell_arr);
	}
	
	
	/**
	 * Builds a flat table of labels and data with positional keys. Only modes 1 and 2 fill it, so
	 * other modes return an empty table.
	 */
	public Hashtable getCellsAsMemory(MTCell[] cells) {
		Hashtable result = new Hashtable();
		int mode = ((MTListIntern)mvcomponent).getSelectionMode();
		
		if (mode == 0) {
			return result;
		}
		
		int[] cellWidth = ((MTListIntern)mvcomponent).getCellWidths();
		int i;
		
		try {
			
			if (mode == 2) {
				int counter = 0;
				
				for (i=0; i<cells.length; ++i) {
					Point p = cells[i].getLocation();
					p = ((MTListIntern)mvcomponent).getIndexCoordinates(p.x, p.y);
				
					String result_key = null, result_data_key = null;
					
					// The counter counts rows within the given cells, not absolute rows. Example:
					// with 2 columns, selected rows 4 and 7 give COLUMN.0.0, COLUMN.1.0,
					// COLUMN.0.1, COLUMN.1.1. It moves on after each cell in the last column.
					result_key = "COLUMN." + p.x + "." + counter;
					result_data_key = "COLUMNDATA." + p.x + "." + counter;
			
					result.put(result_key, cells[i].getLabel());
					result.put(result_data_key, getStringData(cells[i]));
					
					if (p.x == cellWidth.length-1) {
						++counter;
					}
				}
			}
			else if (mode == 1) {
				
				for (i=0; i<cells.length; ++i) {
					Point p = cells[i].getLocation();
					p = ((MTListIntern)mvcomponent).getIndexCoordinates(p.x, p.y);
				
					String result_key = null, result_data_key = null;
					
					// In mode 1 the suffix is the cell's position in the given array, not its row.
					result_key = "CELL." + p.x + "." + i;
					result_data_key = "CELLDATA." + p.x + "." + i;
			
					result.put(result_key, cells[i].getLabel());
					result.put(result_data_key, getStringData(cells[i]));
				}
			}
		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Picks the pressed cell, or in mode 2 the cell at column itemIndex of the pressed row. In
	 * mode 3 it takes the cell at row itemIndex of the pressed column. It returns "" when there
	 * was no press, in mode 0, or when the computed index is outside the list.
	 */
	public String getPressedItemWithIndex(int itemIndex, boolean isDataMode) {
		Vector cells = ((MTListIntern)mvcomponent).getCells();
		Point press_location = ((MTListIntern)mvcomponent).getLastMousePressLocation();
		
		if (press_location == null) {
			return "";
		}
		
		// The press point is shifted by the scroll offsets and reduced by the top margin before
		// getIndexCoordinates turns it into column and row.
		press_location = ((MTListIntern)mvcomponent).getIndexCoordinates(press_location.x + ((MTListIntern)mvcomponent).getCurrentX(), 
												press_location.y + ((MTListIntern)mvcomponent).getCurrentY() - ((MTListIntern)mvcomponent).getTopMargin());
		int mode = ((MTListIntern)mvcomponent).getSelectionMode();
		
		if (mode == 0) {
			return "";
		}
		
		if (mode == 2) {
			press_location.x = itemIndex;
		}
		else if (mode == 3) {
			press_location.y = itemIndex;
		}
		
		int index = press_location.y * ((MTListIntern)mvcomponent).getCellWidths().length + press_location.x;
		
		if (index > -1 && index < cells.size()) {
			MTCell cell = (MTCell)cells.elementAt(index);
			
			if (isDataMode) {
				return getStringData(cell);
			}
			else {
				return cell.getLabel();
			}
		}
		
		return "";
	}
	

	/**
	 * Uses the stored selectionIndex as the column or row for the pressed-item lookup.
	 */
	public Object mreactGETPRESSEDITEMWITHINDEX(Object obj) {
		return getPressedItemWithIndex(selectionIndex, false);
	}
	
	
	public Object mreactGETPRESSEDITEMDATAWITHINDEX(Object obj) {
		return getPressedItemWithIndex(selectionIndex, true);
	}
	
	
	public Object mreactSETITEMS(Object items) {
		setItems(items);
		return items;
	}
	
	
	public Object mreactGETITEMS(Object nothing) {
		return getItems();
	}
	
	
	public Object mreactSETITEMSWITHDATA(Object items) {
		setItemsWithData(items);
		return items;
	}
	
	
	public Object mreactGETITEMSWITHDATA(Object nothing) {
		return getItemsWithData();
	}
	
	
	public Object mreactSELECTITEMS(Object object) {
		selectOrDeselectItems(object, true);
		return object;
	}
	
	
	/**
	 * Selection on the selectionIndex column or row, matching by label.
	 */
	public Object mreactSELECTITEMSONINDEX(Object object) {
		selectOrDeselectItemsOnIndex(object, false, true);
		return object;
	}
	
	
	public Object mreactDESELECTITEMS(Object object) {
		selectOrDeselectItems(object, false);
		return object;
	}
	
	
	public Object mreactDESELECTITEMSONINDEX(Object object) {
		selectOrDeselectItemsOnIndex(object, false, false);
		return object;
	}
	
	
	/**
	 * A Throwable is reported with the component name and the argument, and the argument is still
	 * returned.
	 */
	public Object mreactSELECTITEMSWITHDATA(Object object) {
		try {
			selectOrDeselectItemsWithData(object, true);
		}
		catch (Throwable exc) {
			Tools.printErrorStack(exc, getName() + "Can't select items with data = '" + object + "' !");
		}
		
		return object;
	}
	
	
	public Object mreactSELECTITEMSONINDEXWITHDATA(Object object) {
		try {
			selectOrDeselectItemsOnIndex(object, true, true);
		}
		catch (Throwable exc) {
			Tools.printErrorStack(exc, getName() + "Can't select items on index with data = '" + object + "' !");
		}
		
		return object;
	}
	
	
	public Object mreactDESELECTITEMSWITHDATA(Object object) {
		selectOrDeselectItemsWithData(object, false);
		return object;
	}
	
	
	public Object mreactDESELECTITEMSONINDEXWITHDATA(Object object) {
		selectOrDeselectItemsOnIndex(object, true, false);
		return object;
	}
	
	
	public Object mreactREPLACESELECTEDITEMS(Object object) {
		try {
			replaceSelectedItems(object, false);
		}
		catch (Throwable exc) {
			exc.printStackTrace();
		}
		
		return object;
	}
	
	
	public Object mreactREPLACESELECTEDITEMSWITHDATA(Object object) {
		replaceSelectedItems(object, true);
		return object;
	}
	
	
	/**
	 * Returns null instead of echoing the argument as the other mreact methods do.
	 */
	public Object mreactREMOVESELECTEDITEMS(Object object) {
		((MTListIntern)mvcomponent).removeSelectedCells();
		
		return null;
	}
	
	
	public Object mreactINSERTITEMSBEFORESELECTED(Object object) {
		insertItems(object, true, false);
		return object;
	}
	
	
	public Object mreactINSERTITEMSAFTERSELECTED(Object object) {
		insertItems(object, false, false);
		return object;
	}
	
	
	public Object mreactINSERTITEMSWITHDATABEFORESELECTED(Object object) {
		insertItems(object, true, true);
		return object;
	}
	
	
	public Object mreactINSERTITEMSWITHDATAAFTERSELECTED(Object object) {
		insertItems(object, false, true);
		return object;
	}
	
	
	public Object mreactMOVESELECTEDFORWARD(Object object) {
		moveSelectedItems(true);
		return object;
	}
	
	
	public Object mreactMOVESELECTEDBACKWARD(Object object) {
		moveSelectedItems(false);
		return object;
	}
	
	
	public Object mreactSORTITEMS(Object object) {
		((MTListIntern)mvcomponent).doSort(-1);
		return object;
	}
	
	
	/**
	 * The longest column is the cell count divided by the column count, rounded up. Example: 7
	 * cells in 3 columns gives 2 remainder 1, so 3.
	 */
	public Object mreactGETMAXCOLUMNLENGTH(Object object) {
		int cells = ((MTListIntern)mvcomponent).getCells().size();
		int columns = ((MTListIntern)mvcomponent).getCellWidths().length;
		int max_col_len = cells / columns;
		
		if (cells % columns != 0) {
			++max_col_len;
		}
		
		return max_col_len + "";
	}


	/**
	 * A non-Hashtable argument is ignored and returned unchanged.
	 */
	public Object mreactSETLISTDATA(Object listData) {
		if (listData instanceof Hashtable) {
			setListData((Hashtable)listData);
		}
		
		return listData;
	}
	
	
	public Object mreactGETLISTDATA(Object nothing) {
		return getListData();
	}


	public Object mreactPUSHVERTICALPOSITION(Object nothing) {
		((MTListIntern)mvcomponent).pushVerticalScrollBarPosition();
		return nothing;
	}
	
	
	public Object mreactPOPVERTICALPOSITION(Object nothing) {
		((MTListIntern)mvcomponent).popVerticalScrollBarPosition();
		return nothing;
	}
	

	/**
	 * Scrolls the vertical bar, or the horizontal bar only when the vertical one is hidden. The
	 * change is increment * scrollAmount * wheelRotation. Example: unit increment 10, amount 3,
	 * rotation -1 moves by -30.
	 */
	public void mouseWheelMoved(boolean isUnitScroll, int scrollAmount, int wheelRotation, int wheelClicks, int modifiers) {
		MTScrollBarIntern vert_bar = ((MTListIntern)mvcomponent).verticalScrollBar, horiz_bar = ((MTListIntern)mvcomponent).horizontalScrollBar;
		
		if (vert_bar.isVisible()) {
			vert_bar.setValue(vert_bar.getValue() + 
						(((isUnitScroll) ? vert_bar.getUnitIncrement() : (vert_bar.getBlockIncrement())))*scrollAmount*wheelRotation);
		}
		else if (horiz_bar.isVisible()) {
			horiz_bar.setValue(horiz_bar.getValue() + 
						(((isUnitScroll) ? horiz_bar.getUnitIncrement() : (horiz_bar.getBlockIncrement())))*scrollAmount*wheelRotation);
		}
	}
	
	
	public void applyDictionary(Hashtable dictionary) {
		super.applyDictionary(dictionary);
		
		((MTListIntern)mvcomponent).setDictionary(dictionary);
	}


	/**
	 * Wheel support is set up for the plugin and for both scrollbars after the superclass has
	 * applied the configuration.
	 */
	public void applyConfiguration(Configuration config) {
		super.applyConfiguration(config);
		
		initializeMouseWheel();
		((MTListIntern)mvcomponent).verticalScrollBar.initializeMouseWheel();
		((MTListIntern)mvcomponent).horizontalScrollBar.initializeMouseWheel();
	}


	/**
	 * Flags are stored as "1" or "0". comp.COLUMNS holds three lines per column, for example
	 * "Name\nLeft\nText\nAge\nRight\nNumber", which provideCurrentValues reads back.
	 */
	public Hashtable collectCurrentValues() {
		Hashtable res = new Hashtable();
		
		res.put("comp.NAME", getName());
		res.put("comp.TOOLTIP", getToolTipText() == null ? "" : getToolTipText());
		res.put("comp.ENABLED", isEnabled() ? "1" : "0");
		res.put("comp.VISIBLE", isVisible() ? "1" : "0");
		res.put("comp.BACKGROUND", GTools.getColor(getBackground()));
		res.put("comp.FOREGROUND", GTools.getColor(getForeground()));
		res.put("comp.FONT", GTools.getFont(getFont()));
		res.put("comp.TRANSPARENT", isTransparent() ? "1" : "0");
		res.put("comp.BORDER3D", is3DBorderEnabled() ? "1" : "0");
		res.put("comp.EMBOSSED", is3DBorderEmbossed() ? "1" : "0");
		res.put("comp.ENABLESORT", isSortEnabled() ? "1" : "0");
		res.put("comp.MULTIPLEMODE", isMultipleMode() ? "1" : "0");
		res.put("comp.SHOWTITLES", isTitleEnabled() ? "1" : "0");
		res.put("comp.DESELECTNOTFOUND", isDeselectAllOnNotFound() ? "1" : "0");
		
		StringBuffer cdata = new StringBuffer();
		String[] titles = Tools.stringToArray(((MTListIntern)mvcomponent).getTitles());
		int[] alignment = ((MTListIntern)mvcomponent).getCellAlignments(); 
		int[] tdat = ((MTListIntern)mvcomponent).getCellTypes();
		
		for (int i=0; i<titles.length; ++i) {
			if (i > 0) cdata.append("\n");
			cdata.append(titles[i]);
			
			cdata.append("\n");
			switch (alignment[i]) {
				case 0:
					cdata.append("Left");
					break;
				case 1:
					cdata.append("Center");
					break;
				case 2:
					cdata.append("Right");
					break;
			}
			
			cdata.append("\n");
			switch (tdat[i]) {
				case 0:
					cdata.append("Text");
					break;
				case 1:
					cdata.append("Number");
					break;
				case 2:
					cdata.append("Date");
					break;
			}
		}
		
		res.put("comp.COLUMNS", cdata.toString());
		
		return res;
	}


	/**
	 * Applies the values in the fixed order below, and every key is read without a null check.
	 * comp.COLUMNS is read as title, alignment and type triples, which become the TITLES,
	 * ALIGNMENTS and TYPES inputs of setListData.
	 */
	public void provideCurrentValues(Hashtable data) {
		if (data == null) return;
		try {
			setName(data.get("comp.NAME").toString());
			setToolTipText(data.get("comp.TOOLTIP").toString());
			setEnabled(Integer.parseInt(data.get("comp.ENABLED").toString()) == 1);
			setVisible(Integer.parseInt(data.get("comp.VISIBLE").toString()) == 1);
			setForeground(GTools.getColor(data.get("comp.FOREGROUND").toString(), getForeground()));
			setBackground(GTools.getColor(data.get("comp.BACKGROUND").toString(), getBackground()));
			setFont(GTools.getFont(data.get("comp.FONT").toString(), getFont()));
			setTransparent(Integer.parseInt(data.get("comp.TRANSPARENT").toString()) == 1);
			set3DBorderEnabled(Integer.parseInt(data.get("comp.BORDER3D").toString()) == 1);
			set3DBorderEmbossed(Integer.parseInt(data.get("comp.EMBOSSED").toString()) == 1);
			setSortEnabled(Integer.parseInt(data.get("comp.ENABLESORT").toString()) == 1);
			setMultipleMode(Integer.parseInt(data.get("comp.MULTIPLEMODE").toString()) == 1);
			setTitleEnabled(Integer.parseInt(data.get("comp.SHOWTITLES").toString()) == 1);
			setDeselectAllOnNotFound(Integer.parseInt(data.get("comp.DESELECTNOTFOUND").toString()) == 1);
			
			String[] ldata = Tools.stringToArray(data.get("comp.COLUMNS").toString());
			
			StringBuffer titbuff = new StringBuffer();
			StringBuffer align = new StringBuffer();
			StringBuffer itypes = new StringBuffer();
			
			for (int i=0; i<ldata.length; i+=3) {
				if (i > 0) {
					titbuff.append("\n");
					align.append("\n");
					itypes.append("\n");
				}
				titbuff.append(ldata[i]);
				
				// Any alignment word other than Left or Center becomes 2, the code written for
				// Right.
				if ("Left".equals(ldata[i+1])) {
					align.append("0");
				}
				else if ("Center".equals(ldata[i+1])) {
					align.append("1");
				}
				else {
					align.append("2");
				}
				
				
				if ("Text".equals(ldata[i+2])) {
					itypes.append(0);
				}
				else if ("Number".equals(ldata[i+2])) {
					itypes.append(1);
				}
				else if ("Date".equals(ldata[i+2])) {
					itypes.append(2);
				}
			}
			
			Hashtable lh = new Hashtable();
			lh.put("TITLES", titbuff.toString());
			lh.put("ALIGNMENTS", align.toString());
			lh.put("TYPES", itypes);
			setListData(lh);
			
			// The top buttons get a bold version of the current font. This runs after setListData
			// has rebuilt them.
			setTopButtonsFont(getFont().deriveFont(Font.BOLD));
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
