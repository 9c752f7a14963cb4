/*
 * Shows a grid of typed cells in AWT: each column has a type name that picks the cell component,
 * and values come from a column-major Object[column][row] array. setTypes builds the column layout
 * and title row, generateTable adds or removes whole rows of cell components to match the visible
 * line count, and fillTable copies the rows from beginindex onward into them through setCell.
 * Cells sit row-major in the inner panel, with the optional title labels in the first types.length
 * slots, so a cell's index is (row + title offset) * columns + column everywhere. Selection lives
 * in selectedCells, keyed by column and absolute row, and is drawn by swapping foreground and
 * background; the panel's mouse handlers also let the user drag the gap between two columns to
 * resize the left one.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * MVisibleTable
 **/
public class MVisibleTable extends MPanel implements MouseMotionListener
{
   /**
    * Creates a table with sample content.
    */
   public MVisibleTable()
   {
      super();
      // The inner panel reports its current size as its minimum, maximum and preferred size, and
      // zero insets, so MTableLayout gets the whole area; painting is passed back to the outer
      // table.
      mvcomponent = new Panel() {
         static final long serialVersionUID = 3094774135498127762L;

         public Dimension getMinimumSize() { return getSize(); }
         public Dimension getMaximumSize() { return getSize(); }
         public Dimension getPreferredSize() { return getSize(); }
         public void paint(Graphics g) { MVisibleTable.this.THIS.paint(g); } 
         public Insets getInsets() { return new Insets(0,0,0,0); }         
      };            
      // The panel itself gets press, move and drag events for column resizing; each cell gets its
      // own mouse listener in createCell.
      mvcomponent.addMouseListener(this);
      mvcomponent.addMouseMotionListener(this);
      setTypes("image\nlstring\nlstring\nlstring");
      setTitles("1\n2\n3\n4");
      setLineNumber(5);
      // Two column arrays for four types: column 0 has 4 entries and column 1 has 5, so maxlen
      // becomes 5 and columns 2 and 3 are padded with nulls by setTableAsArray.
      String[][] data = { 
           {"http://host.example/pictures/logosmall.gif", null, "", "http://host.example/pictures/logosmall.gif"}, {"1", "2", "3", "4", "5"}
      }; 
      setTableAsArray(data);
      setBackground(Color.lightGray);
      setForeground(Color.black);
      fillTable();
   }

   /**
    * Paint the grid
    * 	@param gr Graphics
    */    
   public void paint(Graphics gr)
   {
      super.paint(gr);
      // cursorLocation2 is only set while a column border is being dragged; the cell borders are
      // then skipped and only the superclass painting runs.
      if(cursorLocation2 != null)
         return;
         
      Dimension size = getSize();
      gr.setColor(getBackground());
      gr.draw3DRect(0, 0, size.width - 1, size.height - 1, true);
      Component[] comps = ((Container)mvcomponent).getComponents();
      for(int i = 0; i < comps.length; i++)
      {
         Dimension csize = comps[i].getSize();
         Point cloc = comps[i].getLocation();
         // Each child, title labels included, gets a sunken frame one pixel outside its bounds,
         // drawn in the background color like the outer raised frame.
         gr.draw3DRect(cloc.x - 1, cloc.y - 1, csize.width + 1, csize.height + 1, false);
      }
   }

   /**
    * Is adding of components to this table enabled.
    * 	@return boolean
    */
   public boolean isAddingEnabled() { return false; }

   /**
    * Is removing of components from this table enabled.
    * 	@return boolean
    */      
   public boolean isRemovingEnabled() { return false; }

   /**
    * Get the typs.
    * 	@return String
    */            
   public String getTypes() { return Tools.arrayToString(types, "\n"); }

   /**
    * Set the types.
    * 	@param v String.
    */      
   public void setTypes(String v)
   {
      if(v != null)
      {
         // The grid is only rebuilt when the type list actually changes; an equal string just
         // falls through to generateTable below.
         if(!v.equals(Tools.arrayToString(types, "\n")))
         {
            // With types cleared, generateTable takes its remove-everything branch, so no
            // component built for the old column count survives.
            types = null;
            generateTable();
            types = Tools.stringToArray(v);
            ((Container)mvcomponent).setLayout(new MTableLayout(types.length));
            // Every column starts with zero rows; data has to be supplied again through
            // setTableAsArray.
            table = new Object[types.length][0];
            deselectAll();
            boolean was_enabled = isTitleEnabled;
            // Titles are turned off by the flag alone, because their labels were already removed
            // above; setTitles then must not write into labels, and setTitleEnabled(was_enabled)
            // can rebuild them for the new column count.
            isTitleEnabled = false;
            String titles_old = getTitles();
            // Dropping the array makes setTitles allocate one of the new length, keeping the old
            // texts where the columns still exist.
            titles = null;
            setTitles(titles_old);
            setTitleEnabled(was_enabled);
         }
      }
      else
      {
         // This has to come before types is cleared, because setTitleEnabled only removes the
         // labels while types is set.
         setTitleEnabled(false);
         titles = null;
         types = null;
         table = null;
         deselectAll();
      }      
      // Builds the cell rows for the new types, or removes every component when types is null.
      generateTable();
   }

   /**
    * Get the titles.
    * 	@return String, the titles separated by newlines
    */      
   public String getTitles() { return Tools.arrayToString(titles, "\n"); }
   
   /**
    * Set the titles.
    * 	@param v String, the titles separated by newlines
    */      
   public void setTitles(String v)
   {
      // Titles exist only per column, so without types there is nothing to store.
      if(types == null)
         return;
      if(titles == null)
         titles = new String[types.length];
      String[] titles_new = Tools.stringToArray(v);
      if(titles_new == null)
         titles_new = new String[0];
      // The array length follows types, not the input: with 4 columns, "a\nb" gives a, b, "", ""
      // and surplus titles are dropped. A null result from stringToArray counts as no titles.
      for (int i = 0; i < titles.length; i++)
      {
         if(titles_new.length > i)
            titles[i] = titles_new[i];
         else
            titles[i] = "";
         if(isTitleEnabled)
            ((MLabel) getMLayoutComponentAt(i)).setText(titles[i]);
      }
   }

   /**
    * Activate or deactivate the grid for labels
    * 	@param enabled boolean
    */         
   public void setTitleEnabled(boolean enabled)
   {
      // Repeating the current state would add or remove a second title row, so it returns early.
      if(isTitleEnabled == enabled)
         return;
         
      // Adding or removing the title row shifts every cell index by one row, so stored selection
      // colors would land on the wrong cells.
      deselectAll();
      isTitleEnabled = enabled;
      if(types == null)
            return;
      if(enabled)
      {
         //build labels
         MLayoutComponent[] add_on = new MLayoutComponent[types.length];
         // Labels are inserted at indexes 0 to n-1 so they come before every existing cell in the
         // container.
         for(int i = 0; i < add_on.length; i++)
         {
            add_on[i] = new MLabel();
            if(titles != null)
               ((MLabel)add_on[i]).setText(titles[i]);
            else
               ((MLabel)add_on[i]).setText("");
            add_on[i].setParent(this);
            ((Container)mvcomponent).add(((MVisibleComponent)add_on[i]).getInternalComponent(), i);
         }
         // concatenate the order of the cells
         children = (MLayoutComponent[]) Tools.concatenate(add_on, children);
         // The labels were also prepended to children, so getMLayoutComponentAt indexes follow the
         // same order as the container.
         mvcomponent.validate();
      }
      else
      {
         getTitles();
         // Removing index 0 once per column strips exactly the title row that sits at the front.
         for(int i = 0; i < types.length; i++)
            removeComponent(getMLayoutComponentAt(0));
          mvcomponent.validate();
      }
   }

   /**
    * Show the grid for labels
    * 	@return True, if the grid for labels is visible
    */            
   public boolean isTitleEnabled(){ return isTitleEnabled; }
   
   /**
    * Set the count of lines.
    * 	@param num int
    */                  
   public void setLineNumber(int num) { linenumber = num; generateTable(); }

   /**
    * Get the count of lines.
    * 	@return int
    */                     
   public int getLineNumber() { return linenumber; }

   /**
    * Is the grid in dynamic mode.
    * 	@return boolean
    */      
   public boolean isDynamic() { return isDynamic; }

   /**
    * @param dynamic
    */   
   public void setDynamic(boolean dynamic) { isDynamic = dynamic; generateTable(); }

   /**
    * @param data
    */      
   public void setTableAsArray(Object data)
   {
      // Only an array of column arrays is accepted, and only once types is set; anything else
      // leaves the table unchanged.
      if(!(data instanceof Object[]) || types == null)
         return;  

      maxlen = 0;   
      Vector ret = new Vector();
      Object objarr[] = (Object[])data;
      int colcount = objarr.length;
      // Input columns beyond types.length are ignored and missing ones become empty; Array.get
      // also reads primitive arrays by wrapping each value, while Array.getLength throws if an
      // element is not an array.
      for(int i = 0; i < types.length; i++)
      {
         Vector rowvec = new Vector();
         if(colcount > i)
            for(int j = 0; j < Array.getLength(objarr[i]); j++)
               rowvec.addElement(Array.get(objarr[i], j));
         if(maxlen < rowvec.size())
            maxlen = rowvec.size();
         ret.addElement(rowvec);   
      }
      // maxlen is the longest column; copyInto leaves nulls after shorter columns, e.g. lengths 3,
      // 1, 0 give a 3 by 3 table with padded nulls.
      table = new Object[types.length][maxlen];
               
      for(int i = 0; i < types.length; i++)
         ((Vector)ret.elementAt(i)).copyInto(table[i]);
      deselectAll();
      // In dynamic mode the number of shown rows follows the new row count, so the grid is
      // regenerated as well as refilled.
      generateTable();
   }

   /**
    * @return Object
    */   
   public Object getTableAsArray() { return table; }
   
   /**
    * Set the cells are editable.
    *    When the cells use MLable, the function wont have an effect.
    *    So MText will be used mostly only.
    * 	@param edit editable flag
    */   
   public void setEditable(boolean edit)
   {
      if(editable == edit)
         return;
      editable = edit;
      if(types == null)
         return;
      // Both early returns still keep the new flag, so cells created later by createCell get it.
      if(types.length == 0)
         return;
      int count = getMLayoutComponentCount();
      int i = 0;
      // Title labels are skipped; only MText and checkbox cells take the flag, labels and image
      // labels do not.
      if(isTitleEnabled)
         i += types.length;
      for(; i < count; i++)
      {
         try
         {
            MLayoutComponent mlc = getMLayoutComponentAt(i);
            if(mlc instanceof MText)
               ((MText)mlc).setEditable(editable);
            else if(mlc instanceof MCheckboxWithImage)
               ((MCheckboxWithImage)mlc).setEditable(editable);
         }
         catch(Exception exc){ exc.printStackTrace(); }
      }
   }
   
   /**
    * @return True, if it is allowed to edit cells
    */   
   public boolean isEditable()
   {
      return editable;
   }
   
   /**
    * Creates a cell by the types.
    * 	@param type String, name of a type
    * 	@return MVisibleComponent
    */   
   protected MVisibleComponent createCell(String type)
   {
      // Type names are matched ignoring case; every name other than boolean, lstring and image
      // yields an MText that gets the name as its type.
      if(type.equalsIgnoreCase("boolean"))
      {
         MCheckboxWithImage mcb = new MCheckboxWithImage(); 
         mcb.setText("");
         mcb.setEditable(editable);
         // With this listener a release on a cell reaches mouseReleased with the cell as the
         // source, which drives selection.
         mcb.getInternalComponent().addMouseListener(this);
         return mcb;
      }
      else if(type.equalsIgnoreCase("lstring"))
      {
         MVisibleComponent mvc =  new MLabel();
         mvc.getInternalComponent().addMouseListener(this);
         return mvc;
      }
      else if(type.equalsIgnoreCase("image"))
      {
         MVisibleComponent mvc = new MLabelWithImage();
         mvc.getInternalComponent().addMouseListener(this);
         return mvc;
      } 

      MText mt= new MText();
      mt.setTypeAsString(type);
      mt.setEditable(editable);
      mt.getInternalComponent().addMouseListener(this);
      return mt;
   }

   /**
    * Builds the grid for labels. And if necessary it longer the table.
    */      
   protected void generateTable()
   {
      if(types == null)
      {
         while(getMLayoutComponentCount() > 0)
            removeComponent(getMLayoutComponentAt(0));
      }
      else
      {
         // Dynamic mode shows every row of the table instead of the fixed linenumber.
         int linenum = linenumber;
         if(isDynamic && table != null && table.length > 0)
            linenum = table[0].length;
         int index = 0;
         if(isTitleEnabled)
            index += types.length;
         // With 4 columns, 5 lines and titles shown, 20 cells are needed; from 12 existing
         // components (8 cells) the loop below adds three rows at i = 8, 12 and 16.
         int size_new = linenum * types.length;
         int size_old = getMLayoutComponentCount() - index;
            
         if(size_new > size_old)
         {
            for(int i = size_old; i < size_new; i += types.length)
            {
               for(int j = 0; j < types.length; j++)
                  addComponent(createCell(types[j]));
            }
         }
         else if(size_new < size_old)
         {
            // Cells are always removed from the end of the cell area, the slot right after the
            // last kept cell.
            for(int i = size_new; i < size_old; i++)
               removeComponent(getMLayoutComponentAt(index + size_new));
         }
         // Newly added or remaining cells are refilled with the current data window.
         fillTable();
      }
      mvcomponent.validate();
   }
   
   /**
    * Reload the grid. Old informations in the grid will be overwritten.
    */   
   protected void fillTable()
   {
      int i,j;
      if(types == null || table == null)
         return;
         
      // With no columns there is no table[0] to size dynamic mode from.
      if(table.length == 0)
         return;
   
      int linenum = linenumber;
      if(isDynamic)
         linenum = table[0].length;
         
      for(i = 0; i < types.length; i++)
      {
         for(j = 0; j < linenum; j++)
         {
            // Rows past the end of a column are blanked: with beginindex 3, 5 lines and 6 rows,
            // cells 0 to 2 show rows 3 to 5 and cells 3 and 4 get null.
            if(table[i].length > j + beginindex)
               setCell(i, j, table[i][j + beginindex]);
            else
               setCell(i, j, null);
         }
      }
   }

   /**
    * Fill a cell.
    * 	@param column, x-index
    * 	@param row, y-index
    * 	@param data Object type is depended of the column type.
    */      
   protected void setCell(int column, int row, Object data)
   {
      int row_dump = row; 
      // row is a visible row; it is shifted past the title row only for the component lookup,
      // while row_dump + beginindex stays the absolute table row.
      if(isTitleEnabled)
         row++;
         
      // Row-major lookup: with 3 columns and titles on, column 1 and row 2 give component (2 + 1)
      // * 3 + 1 = 10.
      MVisibleComponent mlc = (MVisibleComponent)getMLayoutComponentAt(row * types.length + column);
      if(mlc instanceof MText)
         ((MText)mlc).setData(data);
      else if(mlc instanceof MLabelWithImage)
      {
         if(data == null)
            ((MLabelWithImage)mlc).setImage(null);
         else
         {
            MImage img;
            if(data instanceof MImage)
               img = (MImage)data; 
            else
            {
               img = new MImage(data.toString(), false);
               // A string or other value is turned into an MImage once and stored back in the
               // table, so later refills reuse the image object instead of creating another.
               table[column][row_dump + beginindex] = img;
            }
            img.setImageMode("FILL");
            MImage[] imgs = new MImage[1];
            imgs[0] = img;
            ((MLabelWithImage)mlc).setImage(imgs);
         }
      }
      else if(mlc instanceof MLabel)
      {
         if(data == null)
            ((MLabel)mlc).setText("");
         else
            ((MLabel)mlc).setText(data.toString());
      }
      else if(mlc instanceof MCheckboxWithImage)
      {
         // Boolean.valueOf gives true only for the text "true" in any case; null and every other
         // value clear the box.
         MCheckboxWithImage mch = (MCheckboxWithImage)mlc;
         if(data == null)
            mch.setState(false);
         else
            mch.setState(Boolean.valueOf(data.toString()).booleanValue());
      }
      // Selection is keyed by absolute row, so a cell keeps its inverted colors only while its row
      // is scrolled into view.
      if(isCellSelected(column, row_dump + beginindex))
      {
         mlc.setBackground(getForeground());
         mlc.setForeground(getBackground());
      }
      else
      {
         mlc.setBackground(getBackground());
         mlc.setForeground(getForeground());
      }
   }
   
   /**
    * @param index
    * @return boolean
    */
   protected boolean isRowSelected(int index)
   {
      // A row counts as selected when its column 0 cell is in selectedCells, which holds when rows
      // are toggled as a whole.
      if(selectedCells == null)
         return false;
      if(selectedCells.get("0," + index) != null)
         return true;
      return false;
   }
   
   /**
    * @param index
    * @return boolean
    */   
   protected boolean isColumnSelected(int index)
   {
      // A column is judged by its cell in row 0, matching whole-column toggling in
      // selectOrDeselectColumn.
      if(selectedCells == null)
         return false;
      if(selectedCells.get(index + "," + 0) != null)
         return true;
      return false;
   }
      
   /**
    * @param x_index
    * @param y_index
    * @return boolean
    */   
   protected boolean isCellSelected(int x_index, int y_index)
   {
      if(selectedCells == null)
         return false;
      if(selectedCells.get(x_index + "," + y_index) != null)
         return true;
      return false;
   }
      
   /**
    * Toggles the selection of the cell shown by the given component.
    * 	@param c Component of a cell
    */      
   protected void selectOrDeselectCell(Component c)
   {
      if(types == null)
         return;
   
      if(selectedCells == null)
         selectedCells = new Hashtable();
   
      // The clicked component is looked up by position; title labels are skipped and subtracted so
      // index counts cells only.
      Component[] comp = ((Container)mvcomponent).getComponents();
      int i = 0; 
      int diff = 0;
      if(isTitleEnabled)
      {
         i = types.length;
         diff = types.length;
      } 
     
      for(; i < comp.length; i++)
      {
         if(comp[i] != c)
            continue;
         int index = i - diff;
         // With 3 columns, titles on and the click on component 7, index is 4, giving row 1 and
         // column 1.
         int y_index = index / types.length;
         int x_index = index % types.length;
         Object event_data = null;
         if(selectionMode == CELL_SELECTION)
         {
            selectOrDeselectCell(x_index, y_index + beginindex);
            // The event carries the visible cell index, which does not include beginindex, unlike
            // the stored selection key.
            event_data = index + "";
         }
         else if(selectionMode == ROW_SELECTION)
         {
            selectOrDeselectRow(y_index);
            event_data = y_index + "";
         }
         else if(selectionMode == COLUMN_SELECTION)
         {
            selectOrDeselectColumn(x_index);
            event_data = x_index + "";
         }

         // The SELECTED event is only sent when the clicked cell ends up selected, not when the
         // click cleared it.
         if(isCellSelected(x_index, y_index + beginindex))
            react(new MAWTEvent(this, "SELECTED", "SELECTED", event_data));
         break;
      }
   }
   
   /**
    * @param x_index
    * @param y_index
    */   
   public void selectOrDeselectCell(int x_index, int y_index)
   {
      if(types == null)
         return;
      if(x_index >= types.length)
         return;
      // Rows are bounded by maxlen, the longest column; negative indexes are not checked here.
      if(y_index >= maxlen)
         return;
      // In single cell mode a click on an unselected cell clears the old selection first, while a
      // click on the selected cell only toggles it off.
      if(isMultipleMode == false && selectionMode == CELL_SELECTION && !isCellSelected(x_index, y_index))
         deselectAll();
   
      if(selectedCells == null)
         selectedCells = new Hashtable();
       
      int y_offset = 0;
      if(isTitleEnabled)
         y_offset = 1;
               
      String key = x_index + "," + y_index;
      try
      {
         // The component is found from the visible row; if that row is scrolled out of range
         // getComponent throws and only the stored state changes below.
         Component c = ((Container)mvcomponent).getComponent((y_index - beginindex + y_offset) * types.length + x_index);
         // Colors are set from the state before the toggle: a selected cell gets normal colors
         // back, an unselected one gets them swapped.
         if(selectedCells.get(key) != null)
         {
            c.setBackground(getBackground());
            c.setForeground(getForeground());
         }
         else
         {
            c.setBackground(getForeground());
            c.setForeground(getBackground());
         }
      }
      catch(Exception e){}
   
      if(selectedCells.get(key) != null)
         selectedCells.remove(key);
      else
      {
         int cell[] = {x_index, y_index};      
         selectedCells.put(key, cell);
      }
   }
   
   /**
    * @param y_index
    */   
   public void selectOrDeselectRow(int y_index)
   {
      // In single mode the selection is cleared first, so toggling then always leaves the clicked
      // row selected.
      if(isMultipleMode == false)
         deselectAll();
      // y_index is a visible row; beginindex is added here, which is why callers pass absolute
      // rows minus beginindex.
      for(int i = 0; i < types.length; i++)
         selectOrDeselectCell(i, y_index + beginindex);
   }
      
   /**
    * @param x_index
    */      
   public void selectOrDeselectColumn(int x_index)
   {
      if(isMultipleMode == false)
         deselectAll();
      // Counts the shown rows and adds maxlen; rows at or beyond maxlen are rejected by
      // selectOrDeselectCell, so rows 0 to maxlen-1 are toggled.
      int len = ((Container)mvcomponent).getComponents().length;
      len = len - (isTitleEnabled ? types.length : 0);
      len /= types.length;
      len += maxlen;
      for(int i = 0; i < len; i++)
         selectOrDeselectCell(x_index, i);
   }

   /**
	 * @param x_index
	 * @param y_index
	 * @param selected
	 */      
   public void markCell(int x_index, int y_index, boolean selected)
   {
      // Same bounds and component lookup as selectOrDeselectCell, but sets the state given instead
      // of toggling it.
      if(types == null)
         return;
      if(x_index >= types.length)
         return;
      if(y_index >= maxlen)
         return;

      if(selectedCells == null)
      {
         // Unmarking with no selection table has nothing to remove, so no table is created.
         if(selected)
            selectedCells = new Hashtable();
         else
            return;
      }
       
      int y_offset = 0;
      if(isTitleEnabled)
         y_offset = 1;
               
      String key = x_index + "," + y_index;
      try
      {
         Component c = ((Container)mvcomponent).getComponent((y_index - beginindex + y_offset) * types.length + x_index);
         if(selected)
         {
            c.setBackground(getForeground());
            c.setForeground(getBackground());
         }
         else
         {
            c.setBackground(getBackground());
            c.setForeground(getForeground());
         }
      }
      catch(Exception e){}
   
      if(selected)
      {
         int cell[] = {x_index, y_index};      
         selectedCells.put(key, cell);
      }
      else
         selectedCells.remove(key);         
   }
   
   /**
    * Clears the selection.
    */      
   public void deselectAll()
   {
      // Each entry is unmarked through markCell so its cell gets normal colors again.
      if(selectedCells == null || selectedCells.isEmpty())
         return;

      for(Enumeration keys = selectedCells.keys(); keys.hasMoreElements();)
      {
         String key2 = (String)keys.nextElement();
         int[] cell = (int[])selectedCells.get(key2);
         markCell(cell[0], cell[1], false);
      }
      // The whole table is then dropped, which also clears any entry markCell left because it was
      // out of bounds.
      selectedCells = null;         
   }

   /**
    * Does nothing.
    */      
   public void selectAll()
   {
   }
   
   /**
	 * @return String
	 */    
   public String getSelected()
   {
      // Returns null when nothing was ever selected or after deselectAll, but an empty string when
      // every cell was toggled off one by one.
      if(selectedCells == null || types == null)
         return null;
      StringBuffer items = new StringBuffer();
      boolean not_first_step = false;         
      if(selectionMode == CELL_SELECTION)
      {
         for(Enumeration keys = selectedCells.keys(); keys.hasMoreElements();)
         {
            String key = (String)keys.nextElement();
            int[] cell = (int[])selectedCells.get(key);
            if(not_first_step)
               items.append('\n');
            else
               not_first_step = true;
            // Cell mode reports absolute cell indexes: column 1, row 2 with 3 columns gives 7; the
            // order follows the Hashtable and is not sorted.
            items.append(cell[1] * types.length + cell[0]);
         }
      }
      else if(selectionMode == COLUMN_SELECTION)
      {
         for(int i = 0; i < types.length; i++)
         {
            // Column mode lists columns whose row 0 cell is selected, in ascending order.
            if(selectedCells.get(i + "," + 0) != null)
            {
               if(not_first_step)
                  items.append('\n');
               else
                  not_first_step = true;
               items.append(i);
            }
         }
      }
      else if(selectionMode == ROW_SELECTION)
      {
         ((Container)mvcomponent).getComponents();
         for(int i = 0; i < maxlen; i++)
         {
            // Row mode lists rows 0 to maxlen-1 whose column 0 cell is selected, in ascending
            // order.
            if(selectedCells.get("0," + i) != null)
            {
               if(not_first_step)
                  items.append('\n');
               else
                  not_first_step = true;
               items.append(i);
            }
         }
      }
      return items.toString();
   }
   
   /**
    * @param b true, if more than one cell may be selected
    */    
   public void setMultipleMode(boolean b) 
   { 
      // Changing between single and multiple mode clears the selection so that single mode never
      // starts with several cells.
      if(b != isMultipleMode)
      {
         isMultipleMode = b; 
         deselectAll();
      }
   }
   
   /**
    * @return true, if more than one cell may be selected
    */    
   public boolean isMultipleMode() { return isMultipleMode; }

   /**
    * @param mode ROW_SELECTION, COLUMN_SELECTION or CELL_SELECTION
    */      
   public void setSelectionMode(int mode) 
   { 
      // Only the three mode constants 0 to 2 are accepted; the selection is cleared because its
      // keys mean different things per mode.
      if(selectionMode != mode && mode >= 0 && mode <= 2)
      {
         deselectAll();
         selectionMode = mode;
      }
   }
   
   /**
    * @return ROW_SELECTION, COLUMN_SELECTION or CELL_SELECTION
    */      
   public int getSelectionMode() { return selectionMode; }
   
   /**
    * Set the line index which the table begins to show.
    * 	@param obj as line number
    */   
   public void beginFromLine(Object obj)
   {
      // The value is parsed from its text; unparsable input or null becomes 0, and the result is
      // clamped to 0 up to the last row of column 0.
      if(table == null || types == null)
         return;
      int i = 0;
      try
      {
         i = Integer.parseInt(obj.toString());
      }
      catch(Exception e){}
      if(i < 0)
         i = 0;
      if(table.length > 0)
      {
         if(i >= table[0].length)
            i = table[0].length - 1;
         if(i < 0)
            i = 0;
         beginindex = i;
         // Only the cell contents are refilled; the number of shown rows is not changed.
         fillTable();      
      }
   }

   /**
    * interface MouseListener
    * 	@param e MouseEvent
    */  
   public void mouseExited(MouseEvent e) 
   {
      // Only leaving the panel itself restores the cursor that mouseMoved replaced.
      if(e.getSource() != mvcomponent)
         return;
      if(oldCursor != null)
      {
         setCursor(oldCursor);
         oldCursor = null;
      }      
   }

   /**
    * interface MouseListener
    * 	@param e MouseEvent
    */    
   public void mouseReleased(MouseEvent e)
   {
      // Both points are set only after a press on a column gap followed by a drag.
      if(cursorLocation != null && cursorLocation2 != null)
      {
    	 ((Container)mvcomponent).remove(0);
    	 // The handle button at index 0 is removed first, so index verticalIndex again points to
    	 // the first-row component left of the dragged gap.
    	 Component comp = ((Container)mvcomponent).getComponents()[verticalIndex]; 
         Dimension size = comp.getSize();
         // The width grows by the drag distance: a press at x = 100 and release at x = 130 widen
         // it by 30 pixels; the layout's changeWidth then takes it up before revalidation.
         size.width += (cursorLocation2.x - cursorLocation.x);
         comp.setSize(size);
		   cursorLocation = null;
		   cursorLocation2 = null;
		   ((MTableLayout)((Container)mvcomponent).getLayout()).changeWidth(verticalIndex, (Container)mvcomponent);
		   mvcomponent.validate();
		   repaint();
	   }
      else if(cursorLocation != null)
      { 
         ((Container)mvcomponent).remove(0);
         // A press on a gap without a drag only removes the handle button.
         repaint();
      }
      else if(e.getSource() != mvcomponent)
      {
         int selectionMode_dump = selectionMode;
         // In multiple cell mode, Shift makes the click toggle the whole column and Ctrl the whole
         // row; the mode is restored right after.
         if(selectionMode == CELL_SELECTION && isMultipleMode)
         {
            if(e.isShiftDown())
               selectionMode = COLUMN_SELECTION;
            else if(e.isControlDown())
               selectionMode = ROW_SELECTION;
         }
         selectOrDeselectCell((Component)e.getSource());
         selectionMode = selectionMode_dump;
      }
      // Both points are cleared in every case, so the next paint draws cell borders again.
      cursorLocation = null;
      cursorLocation2 = null;
      super.mouseReleased(e);
   }

   /**
    * interface MouseListener
    * 	@param e MouseEvent
    */ 
   public void mousePressed(MouseEvent e)
   {   
      // Only presses on the panel itself, which hit the gaps between cells, can start a resize.
      Component[] comp = ((Container)mvcomponent).getComponents();
      if(e.getSource() == mvcomponent && comp.length > 0) 
      {
         // The handle is already shown, so a second press does nothing.
         if(comp[0] == dummyButton)
            return;
	      cursorLocation = e.getPoint();
         // Gaps are checked between the first types.length components, the title row or first cell
         // row, and the last column has no right-hand gap.
         for(int i = 0; i < types.length - 1; i++)
         { 
            if(cursorLocation.x >= comp[i].getLocation().x + comp[i].getSize().width &&
               cursorLocation.x <= comp[i + 1].getLocation().x)
            {
               verticalIndex = i;
               if(dummyButton == null)
                  dummyButton = new Button();
               dummyButton.setBackground(getBackground());
               dummyButton.setSize(6, mvcomponent.getSize().height);
               // The 6 pixel handle is centered on the press point and inserted at index 0, which
               // shifts every cell index by one until mouseReleased removes it.
               dummyButton.setLocation(cursorLocation.x - 3, 0);
               ((Container)mvcomponent).add(dummyButton, 0);
  		         super.mousePressed(e);
               return;
            }
         }
      }
      // A press that missed every gap must not start a drag.
      cursorLocation =  null;  
	   cursorLocation2 = null;
      super.mousePressed(e);
   }

   /**
    * interface MouseMotionListener
    * 	@param e MouseEvent
    */ 
   public void mouseDragged(MouseEvent e)
   {
      // Moves the handle at index 0 with the pointer; the actual width change waits for
      // mouseReleased.
      if(cursorLocation != null)
      {
         cursorLocation2 = e.getPoint();
         ((Container)mvcomponent).getComponent(0).setLocation(cursorLocation2.x - 3, 0);
         mvcomponent.repaint();
      }
   }

   /**
    * interface MouseMotionListener
    * 	@param e MouseEvent
    */ 
   public void mouseMoved(MouseEvent e)
   {
      Component[] comp = ((Container)mvcomponent).getComponents();
      if(comp.length > 0)
      {
         Point cur_loc = e.getPoint();
         // Same gap test as mousePressed; inside a gap the current cursor is kept once and
         // replaced with a resize cursor.
         for(int i = 0; i < types.length - 1; i++)
         {
            if(cur_loc.x >= comp[i].getLocation().x + comp[i].getSize().width &&
               cur_loc.x <= comp[i + 1].getLocation().x)
            {
               if(oldCursor == null)
               {
                  oldCursor = getCursor();
                  setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
               }
               return; 
            }
         }
      }
      // Outside every gap the saved cursor is restored.
      if(oldCursor != null)
      {
         setCursor(oldCursor);
         oldCursor = null;
      }
   }
         
   /*
    * @see com.talsatra.common.awt.MVisibleComponent#getReceivableMAWTEvents()
    */
   public String[] getReceivableMAWTEvents()
   {
      String ret[] = {"BEGINFROMLINE", "NEXT", "NEXTPAGE", "PREVIOUS", "PREVIOUSPAGE", "GETLINECOUNT",
                      "SETTABLEASARRAY", "GETTABLEASARRAY", "SETTITLES", "GETTITLES", "GETSELECTED",
                      "SELECT", "SELECTED"};
      String other[] = super.getReceivableMAWTEvents();
      // This table's event names come after those of the superclass.
      ret = (String[])Tools.concatenate(other, ret);
      return ret;
   }
   
   /*
    * @see com.talsatra.common.awt.MVisibleComponent#react(com.talsatra.common.awt.MAWTEvent)
    */
   public void react(MAWTEvent ev)
   {
      // NEXT, PREVIOUS, NEXTPAGE and PREVIOUSPAGE move beginindex by one row or by linenumber
      // through beginFromLine, which clamps it: from row 3 with 5 lines, PREVIOUSPAGE asks for -2
      // and gets 0.
      if(ev.eventname.equals("BEGINFROMLINE"))
         beginFromLine(ev.data);
      else if(ev.eventname.equals("NEXT"))
         beginFromLine(beginindex+1 + "");
      else if(ev.eventname.equals("PREVIOUS"))
         beginFromLine(beginindex-1 + "");
      else if(ev.eventname.equals("NEXTPAGE"))
         beginFromLine(beginindex+linenumber + "");
      else if(ev.eventname.equals("PREVIOUSPAGE"))
         beginFromLine(beginindex-linenumber + "");
      else if(ev.eventname.equals("GETLINECOUNT"))
      {
         Object data = "0";
         try
         {
            // Line count is the length of column 0; with no table or no columns the exception
            // leaves "0".
            data = table[0].length + "";
         }
         catch(Exception e){}
         react(ev, data);
         // Getter events return the answer in ev.data and return here, so they skip the final
         // react call below.
         ev.data = data;
         return;
      }
      else if(ev.eventname.equals("GETTABLEASARRAY"))
      {
         Object data = getTableAsArray();
         react(ev, data);
         ev.data = data;
         return;
      }
      else if(ev.eventname.equals("SETTABLEASARRAY"))
         setTableAsArray(ev.data);
      else if(ev.eventname.equals("SETTITLES") && ev.data != null)
         setTitles(ev.data.toString());
      else if(ev.eventname.equals("GETTITLES"))
      {
         Object data = getTitles(); 
         react(ev, data);
         ev.data = data;
         return;        
      }
      else if(ev.eventname.equals("GETSELECTED"))
      {
         Object data = getSelected(); 
         react(ev, data);
         ev.data = data;
         return;        
      }
      else if(ev.eventname.equals("SELECT") && ev.data != null)
      {
         // SELECT takes newline-separated indexes; a bad entry prints an error and the rest are
         // still applied.
         String[] indexes = Tools.stringToArray(ev.data.toString());
         if(indexes != null)
         {
            for(int i = 0; i < indexes.length; i++)
            {
               try
               {
                  int index = Integer.parseInt(indexes[i]);
                  if(selectionMode == CELL_SELECTION)
                  {
                     // Cell indexes are absolute here: index 7 with 3 columns toggles column 1,
                     // row 2.
                     int y_index = index / types.length;
                     int x_index = index % types.length;
                     selectOrDeselectCell(x_index, y_index);
                  }
                  else if(selectionMode == ROW_SELECTION)
                     selectOrDeselectRow(index - beginindex);
                  else if(selectionMode == COLUMN_SELECTION)
                     selectOrDeselectColumn(index);
               }
               catch (Exception exc)
               {
                  // Row indexes are absolute, so beginindex is subtracted before
                  // selectOrDeselectRow adds it back.
                  Tools.printError(exc, "Can't select '" + ev.data + "' !");
               }
            }
         }
         else
            Tools.printError(this, "Can't select '" + ev.data + "' !");      
      }
      else
         super.react(ev);
      // Setters, navigation and events handled by the superclass all end here; SETTITLES without
      // data also falls through to the superclass.
      react(ev, ev.data);
   }   




   /**
    * One title per column; the length always follows types after setTitles.
    */
   private String[] titles;
   private boolean isTitleEnabled = false;
   /**
    * Column type names; the length is the column count used by the layout and all index
    * arithmetic.
    */
   private String[] types;
   /**
    * Number of rows shown when not in dynamic mode.
    */
   private int linenumber = 0;
   /**
    * Absolute table row shown in the first visible row.
    */
   private int beginindex = 0;
   private boolean isDynamic = false;
   /**
    * Column-major data: table[column][row], every column maxlen long after setTableAsArray.
    */
   private Object[][] table;
   /**
    * Length of the longest input column; it bounds the row indexes accepted for selection.
    */
   private int maxlen;
   private boolean editable = false;

   /**
    * Pointed to be used with serialization. 
    */
   static final long serialVersionUID = 563443036044268202L;
   /**
    * Press point, set only when a press hit a column gap; cursorLocation2 is the latest drag
    * point.
    */
   private transient java.awt.Point cursorLocation;
   private transient java.awt.Point  cursorLocation2;
   /**
    * Column to the left of the gap being dragged.
    */
   private transient int verticalIndex;
   /**
    * Cursor to restore after leaving a gap; null while no resize cursor is shown.
    */
   private transient java.awt.Cursor oldCursor; 
   /**
    * Handle shown at index 0 of the panel while a column border is pressed.
    */
   protected transient java.awt.Button dummyButton;
   /**
    * Keys are "column,row" with absolute rows and values int[]{column, row}; null means nothing
    * selected.
    */
   protected java.util.Hashtable selectedCells;
   protected int selectionMode = CELL_SELECTION;
   
   /**
    * Selection mode: a click selects a whole row.
    */
   public static final int ROW_SELECTION = 0;
   
   /**
    * Selection mode: a click selects a whole column.
    */   
   public static final int COLUMN_SELECTION = 1;
   
   /**
    * Selection mode: a click selects a single cell.
    */   
   public static final int CELL_SELECTION = 2;   
      
   /**
    * If it is allowed to select more than one cell.
    */   
   protected boolean isMultipleMode = false;
}
