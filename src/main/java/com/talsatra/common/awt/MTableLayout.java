package com.talsatra.common.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * MTableLayout.java -  Manages (aligns) all components of a container in to an x * y matrix, 
 * x - (columnNumber) is set via setColumnNumber();  y - (rowNumber) will be 
 * computed on the fly from the number of the container's components, which are
 * placed row by row in the order they were added.
 * <br><br>
 * All components are arranged with a distance of 3 pixels (roughly), while 
 * the width of each column can be changed afterwards via changeWidth().
 */

public class MTableLayout implements LayoutManager, Serializable {

// --------------------------------------------------------------------------------------------------------------
// addon features code
// --------------------------------------------------------------------------------------------------------------

// 
//   Configurable method for height of any title (or other) component that doesn't extend to the allowed maximal height :
protected String getTitleHeightMethodName;
protected Object getTitleHeightMethodParent;
/**
 * A Method cannot be serialized. It is looked up again from the stored name on the next call.
 */
protected transient Method getTitleHeightMethod;

// The method takes no arguments; the string form of its result is parsed as an int.
// It is looked up once by name and then reused.

public void setTitleHeightMethodParent (Object parent ) { getTitleHeightMethodParent = parent;}
public Object getTitleHeightMethodParent ()  { return getTitleHeightMethodParent;}

/**
 * Clearing the cached Method makes the next call look up the new name.
 */
public void setTitleHeightMethodName (String method) { getTitleHeightMethodName = method;  getTitleHeightMethod = null; }
public String  getTitleHeightMethodName () { return getTitleHeightMethodName;}


public int getTitleHeight (Container parent) {
 int row_count , heigth;

try {
if (getTitleHeightMethod == null && getTitleHeightMethodName != null) { // look it up once
  getTitleHeightMethod = getTitleHeightMethodParent.getClass().getMethod ( getTitleHeightMethodName );
}
if (getTitleHeightMethod != null) { // already solved
 // A result that does not parse as an int lands in the catch and falls back to the computed
 // height.
 return Integer.parseInt (""+  getTitleHeightMethod.invoke ( getTitleHeightMethodParent )   );  
}
}catch (Exception exc) {exc.printStackTrace();}

// if it hard to calculate, try to place all components equlay over the 
// height size of the parent for all rows

Dimension parent_size = parent.getSize();

// Example: 6 components, 2 columns, height 100 gives 3 rows, 100 - 2*3 = 94, and 94 / 3 - 1 = 30.
row_count = (parent.getComponentCount() + columnNumber - 1)/columnNumber;
heigth = parent_size.height - (row_count - 1 ) *3;
heigth = heigth / row_count - 1 ;

return heigth ;
}
// all comps are 3 pixels far to the right and bottom other



// --------------------------------------------------------------------------------------------------------------
// --------------------------------------------------------------------------------------------------------------

static final long serialVersionUID = 7533491313495116587L; 
	
protected int columnNumber = 1; // how many columns are inside MTableLayout
protected int[] columnWidth; // the size of each column inside MTableLayout
protected Dimension oldParentSize;



public MTableLayout(int number)
  {
    setColumnNumber(number);
  }
                                      



/**
 * Set the number of columns inside MTableLayout.
 * Values below 1 are treated as 1. The column widths are distributed
 * anew on the next layout.
 * 
 * @param   col     how many columns to be shown
 */
public void setColumnNumber (int col)
{
  if(col > 0) columnNumber = col ; else columnNumber = 1;
  columnWidth = null; // implies redistribution of columnwidth's
}

/** returns the number of columns being managed
 */
public int getColumnNumber ()
{
 return columnNumber;
}



public void addLayoutComponent(String spliter, Component comp)
 {
 }


public void removeLayoutComponent(Component comp) 
{
   // nothing
}



public Dimension preferredLayoutSize(Container p)
   {
      return tableSize(p, true);
   }



public Dimension minimumLayoutSize(Container p)
   {
            return tableSize(p, false);
   }

private Dimension tableSize(Container p, boolean preferred)
   {
      Component[] comp = p.getComponents();
      int w = 0, h = 0;
      for (int i = 0; i < comp.length; i++) {
        Dimension d = preferred ? comp[i].getPreferredSize() : comp[i].getMinimumSize();
        w = Math.max(w, d.width);
        h = Math.max(h, d.height);
      }
      int rows = (comp.length + columnNumber - 1) / columnNumber;
      return new Dimension(columnNumber * (w + 3) + 3, rows * (h + 3) + 3);
   }




public void layoutContainer(Container parent)
{
// Any exception ends this layout pass silently, and components already placed keep their new
// bounds.
try{
 Component[] comp = parent.getComponents();   // we have sub elements

// An empty container returns before the widths are computed, so columnWidth stays null.
if(comp.length == 0 ) {return;}

 Dimension parent_size = parent.getSize();    // we have the size of the component

 if(columnWidth == null ) 
{ columnWidth = new int[columnNumber]; 

 oldParentSize = parent_size; // remember and correspond afterwards 
 // Example: width 300, 3 columns. 300 - 6 = 294, 294 / 3 = 98, so the columns are 98, 98 and 294 -
 // 196 - 6 = 92. They start at x 3, 104 and 205, and the last ends 3 px before the right edge.
 int parent_width = parent_size.width - (columnNumber - 1 ) *3;
 int comp_width = parent_width / columnNumber ;
 for(int i = 0; i < columnNumber - 1 ; i++) {  columnWidth[i] = comp_width; }
 columnWidth[columnNumber - 1 ] =  (parent_width - comp_width * (columnNumber - 1 ))-6; // cause it starts from 3
 // the last one contains the rest !!!       - 6 pixels is the distance to one's own right corner and from the parent right corner
}
else {// calculate the corresond to the difference between already calculated oldParentSize 

 int diff = parent_size.width - oldParentSize.width;  
 // if diff >0, the container is bigger and we have to add the diff to all columns,
 // if diff <0 - we have to substract it from all columns
  if(diff != 0) {
  int diff2 = diff / columnNumber ;
  int summ = 3;
  for(int i = 0; i < columnNumber - 1 ; i++) { 
      columnWidth[i] += diff2;
      summ +=3 +columnWidth[i];
  }
  // The last column takes whatever width is left, so the right margin stays 3 px. Example: 300 ->
  // 310 with 3 columns gives diff2 = 3, columns 101, 101, and 310 - 211 - 3 = 96.
  columnWidth[columnNumber -1] = parent_size.width - summ -3;
  } // if
 // The reference size is updated only once the change reaches one pixel per column. Smaller
 // changes leave diff2 at 0 and are kept, so they add up until they can be shared out.
 if(java.lang.Math.abs(diff) >= columnNumber) {
  // remember the actual parents size for the next use in MTableLayout
 oldParentSize = parent_size; }

// internal correction ( makes no sense to shrink a component to lower count than zero )
 for(int i = 0; i < columnNumber -1 ; i++) { if(columnWidth[i] <0) { columnWidth[i+1] += columnWidth[i]; columnWidth [i] = 0; }}
 // Negative widths are pushed right, then left. The total width stays the same, but no column is
 // below zero.
 for(int i = columnNumber - 1 ; i > 0; i-- ) {    if (  columnWidth[i]  <0 ) {columnWidth[i-1] += columnWidth[i] ; columnWidth[i] = 0;} }
}

   int titles_heigth = this.getTitleHeight (parent);
   int row_count = (comp.length + columnNumber - 1)/columnNumber;
   // Removes one 3 px gap above each row, one below the last row, and the title row's height.
   int parent_heigth = parent_size.height - (row_count+1)*3 - titles_heigth;

   Point loc = new Point ( 3,  3 ); 
   // The components of the last row, full or not, form the bottom row. They are placed below unless a title
   // method is set, in which case the main loop places them too.
   int len = ((comp.length - 1) / columnNumber) * columnNumber;
   if(getTitleHeightMethod != null ) { // titel should be not changed
     // The leftover pixels go to the title row, so the other rows divide evenly. Example: 100 px
     // over 4 rows gives 100 % 3 = 1, titles +1, and 33 px for each remaining row.
     int add_on = (row_count > 1) ? parent_heigth%(row_count-1) : 0;
      titles_heigth += add_on;// now the parent heigth is exactly divisible by the rows
      parent_heigth -= add_on;
 len = comp.length;
}
 int comp_height = ( row_count  > 1)? parent_heigth /(row_count-1) : -1 ;
 int summ = 3; boolean resizeing_titles = true;
 // The first columnNumber components form the title row and get titles_heigth. After that, every
 // row gets comp_height.
 for(int i = 0 , j = 0; i < len; i++ ) { if (resizeing_titles) {
   if(j == 0) { summ += titles_heigth +3; }
   comp[i].setSize (  columnWidth[j]  , titles_heigth ); // set the comp size
   comp[i].setLocation (  loc  );// because of inner corrections of MTableLayout we have to set the location independ the current location of the object
   if(j >= columnNumber-1 ) {j = -1; loc.x = 3 ; loc.y = loc.y+titles_heigth + 3;  resizeing_titles = false;}  // because of j++ at the end of the loop - it starts from zero
   else { loc.x += 3 + columnWidth[j];}
   }
   else {// we are not resizeing the titles any more ... 
   if(j == 0) { summ += comp_height +3; }
   comp[i].setSize (  columnWidth[j]  , comp_height ); // set the comp size
   comp[i].setLocation (  loc  );// because of inner corrections of MTableLayout we have to set the location independ the current location of the object
   if(j >= columnNumber-1 ) {j = -1; loc.x = 3 ; loc.y = loc.y+comp_height + 3;  }  // because of j++ at the end of the loop - it starts from zero
   else { loc.x += 3 + columnWidth[j];}
   }
   j++;// next column or return to the first if j == number of columns
 }
  if(getTitleHeightMethod == null ) { // no special titlelayout
   // The bottom row takes whatever height is left below summ, so it ends 3 px above the
   // container's bottom edge.
   comp_height = parent_size.height - summ -3;
   for(int i = len, j= 0; i< comp.length ; i++, j++) {// place the bottom components at the very bottom of the container
   comp[i].setSize (  columnWidth[j]  ,   comp_height  );
   comp[i].setLocation (  loc  );
   loc.x += 3+ columnWidth[j]; 
   }
 }
}catch (Exception exc) {;}// may be a NullPointerException , cause this method from LayoutManager is carried at nearly any time
}


/** Changes The columns (width ) to correspond of whatever happened to any inside component lateron
*/
public void changeWidth(int componentindex , Container parent)
{
// Does nothing until the first layout has computed the widths.
if(columnWidth == null) return;
 Dimension parent_size = parent.getSize();
 Component[] comp = parent.getComponents();  
 int comp_width = comp[componentindex].getSize().width;
 int old_comp_width = columnWidth[componentindex];
 int diff = old_comp_width - comp_width;  
 // the difference is distributed over the columns to the right of the changed one

if(diff == 0) {return;} // nothing to do
 
 // componentindex serves as both component index and column index. It must name a first-row
 // component below columnNumber - 1, since the last column has no column to its right to share the
 // change.
 int diff2 =  diff /(columnNumber -componentindex-1 );

 for(int i = componentindex+1 ; i<columnNumber-1; i++) columnWidth[i] += diff2 ;
 // The last column gets the remainder so the total width does not change. Example: 4 columns,
 // index 0, 98 -> 90: diff 8, diff2 2, columns 1 and 2 gain 2 each, the last gains 4.
 columnWidth[columnNumber-1] += (diff - diff2 * (columnNumber -componentindex -2 ));
 // the changeable one has the new calculated value :
 columnWidth[componentindex] = comp_width;


// internal correction 
 for(int i = 0; i < columnNumber -1 ; i++)  { if(columnWidth[i]<0) { columnWidth[i+1] += columnWidth[i]; columnWidth [i] = 0;  }}
 for(int i = columnNumber-1; i > 0; i-- ) { if( columnWidth[i]<0) { columnWidth[i-1] += columnWidth[i]; columnWidth[i] = 0; }}

return; 
}

}
