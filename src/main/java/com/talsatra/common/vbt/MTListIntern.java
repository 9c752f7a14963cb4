/*
 * Displays cells in a scrollable grid with a title bar of column buttons, an optional row of group
 * buttons above it, and two scroll bars, and handles selection, a keyboard cursor, column resizing
 * and sorting. The cells sit in one Vector in row-major order, and the length of cellWidth fixes
 * the column count that every index calculation multiplies or divides by. validate turns the
 * column widths and the cell height into pixel locations and scroll ranges. Scroll bar values
 * become the pixel offsets currentX and currentY, which paint and the mouse handlers subtract or
 * add. Mouse and key handlers move cursorPosition and toggle cells in selectedCells, which maps
 * each selected cell to its grid Point and back, and they report changes as ItemEvents to the
 * registered listeners.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Intern class for list user interface.
 */
public class MTListIntern
       extends Container
       implements ItemSelectable, MouseMotionListener, MouseListener, AdjustmentListener, KeyListener, FocusListener 
{

static final long serialVersionUID = 1320447922368630362L;
  
/**
 * Flat row-major storage: the cell in row r and column c is at index r * cellWidth.length + c, and
 * validate places each cell according to that index.
 */
protected Vector cells = new Vector();
/**
 * Holds two entries per selected cell, cell to grid Point and grid Point to cell, so its size is
 * twice the number of selected cells; code that needs only the cells filters the keys with
 * instanceof MTCell.
 */
protected Hashtable selectedCells = new Hashtable(10);
/**
 * Scroll offsets in pixels of the cell area; setCurrentX and setCurrentY keep them between 0 and
 * the content size minus the visible canvas size.
 */
protected int currentX = 0, currentY = 0;
/**
 * Height in pixels of the title bar above the cells; mouse handlers treat any y below it as a
 * click on the titles, and validate recomputes it whenever a font is set.
 */
protected int topMargin = 18;
protected int scrollbarSize = 15;
/**
 * Sum of all column widths, set by validate and used to clamp currentX and to size the horizontal
 * scroll range.
 */
protected int maxX = 0;
/**
 * Bottom of the last laid-out row plus one pixel, set by validate for the vertical clamp and
 * scroll range.
 */
protected int maxY = 0;
/**
 * One width per column. The array's length is the column count, and a zero length disables layout,
 * sorting and resizing. setCellWidths stores the given array itself, so column drags write into
 * that same array.
 */
protected int cellWidth [] = new int [0];
/**
 * Used as the row height; while shouldCellHeightFollowFont is true, validate overwrites it with
 * the font height plus 2.
 */
protected int cellHeight = 15;
protected boolean shouldCellHeightFollowFont = true;
protected boolean isTitleEnabled = true;
/**
 * Both scroll bars work in steps of 10 pixels offset by borderWidth: a value v means a pixel
 * offset of (v - borderWidth) * 10.
 */
protected MTScrollBarIntern verticalScrollBar = new MTScrollBarIntern();
protected MTScrollBarIntern horizontalScrollBar = new MTScrollBarIntern();
/**
 * One title button per column, kept the same length as cellWidth by initilizeTopButtons.
 */
Vector topButtons = new Vector();
/**
 * Group buttons, each spanning the columns from its own column number up to the next group's
 * column number; while it is non-empty the column titles use only the lower half of the title bar.
 */
protected Vector overButtons = new Vector();
/**
 * Fills the title bar to the right of the last column; its column number is one past the last
 * column.
 */
protected MTListTopButton emptyButton = new MTListTopButton(this);
/**
 * Counterpart of emptyButton in the group row; it takes emptyButton's bounds, and its column
 * number ends the span of the last group.
 */
protected MTListTopButton emptyOverButton = new MTListTopButton(this);

/**
 * The mode also decides the unit of cursorPosition: a row index for SELECT_ROW and SELECT_OFF, a
 * column index for SELECT_COLUMN and a cell index for SELECT_CELL.
 */
public static final int SELECT_OFF = 0;
public static final int SELECT_CELL = 1;
public static final int SELECT_ROW = 2;
public static final int SELECT_COLUMN = 3;

protected int selectionMode = SELECT_CELL;

public static final int LEFT = 0;
public static final int CENTER = 1;
public static final int RIGHT = 2;

/**
 * Per-column alignment; doSort reads it to pad text labels, and getTitlesData writes it out with
 * LEFT as the default for missing entries.
 */
int cellAlignment [] = new int [0];

protected boolean isMultipleMode = false;
protected boolean isTransparent = false;
protected boolean is3DBorderEmbossed = false;
protected int borderWidth = 0;
/**
 * Per-column type used by doSort: 1 sorts as numbers, 2 as dates, 0 as text; null treats every
 * column as text.
 */
protected int cellType [] = null;
/**
 * Date pattern for sorting date columns; doSort fills in dd.MM.yyyy the first time it is needed
 * while this is null.
 */
protected String cellDateFormat = null;

/**
 * Cursor to restore on the next mouse move, enter or exit; it is cleared after being restored.
 */
transient Cursor oldCursor;
/**
 * Non-null only while a column is being resized by dragging a title edge; it holds the press
 * point, and the drag width is measured from its x.
 */
protected transient Point resizeBeginPoint;
/**
 * x of the vertical guide line that paint draws during a column resize.
 */
protected transient int resizeEndX;
/**
 * Column whose width a title-edge drag changes, chosen in mousePressed.
 */
protected transient int columnToResize;
/**
 * Width of columnToResize at the moment of the press; each drag step sets the width to this plus
 * the distance moved.
 */
protected transient int oldCellWidth;
/**
 * Set for the length of a paint call; a nested call while it is true draws nothing.
 */
protected transient boolean isPainting;

/**
 * Listener chain built by MEventMulticaster; it is transient and is written and read by
 * writeObject and readObject under itemListenerK.
 */
transient ItemListener itemListener;
/**
 * Key written to the stream before the listener data; readObject interns the key it reads and
 * compares it with this literal by identity.
 */
static final String itemListenerK = "itemLVT";
/**
 * False until the first paint registers the key and focus listeners and pushes colors to the
 * scroll bars; the scroll bar color setters reset it so the next paint reapplies the colors.
 */
protected transient boolean isNotFirstPass;
protected Color topButtonsForeground, topButtonsBackground, scrollBarForeground, scrollBarBackground;
protected Font topButtonsFont;
/**
 * Column the rows were last sorted by; doSort compares it with the requested column to choose
 * between a full sort and a reversal.
 */
protected int sortIndex = 0;
/**
 * True while the current order is descending; a reversal flips it and a sort of a new column
 * resets it.
 */
protected boolean sortBotomUp;
/**
 * Cleared by clear, so the next title click sorts from scratch even on the same column.
 */
protected transient boolean isSorted;
protected boolean isSortEnabled;
/**
 * currentSearchIndex is one past the cell index of the last type-ahead match, with 0 meaning start
 * again; currentSearchChar is the lowercased character being searched.
 */
protected transient int currentSearchIndex, currentSearchChar;

/**
 * 1 selects Tools.sort; any other value selects Tools.sortBubble.
 */
protected int sortAlgorithmus = 0;

/**
 * Shared by all instances to number the default component names in construction order.
 */
protected static int nameCounter = 0;

/**
 * While true, paint skips the cells but still draws the border, the resize guide and the titles.
 */
transient protected boolean isPaintingOff;
/**
 * Set by a release with a click count above 1 or by Enter; selectOrDeselectCell consumes it and
 * then sends an extra event of type 701.
 */
transient protected boolean isDoublicClick;
/**
 * Focus state; paint draws the focus frame and the cursor frame only while it is true.
 */
transient protected boolean isActiv;
/**
 * Modifier state from the last mouse or key event; Control adds to the selection and Shift selects
 * a range, and cell additions and removals reset both.
 */
transient protected boolean isShiftDown, isControlDown;
/**
 * Guards the range selection in selectOrDeselectCell(int) against starting a nested range from its
 * own recursive calls.
 */
transient protected boolean isShiftDownTemp;
protected boolean isNotFocusTraversable = false;
protected boolean isEditable = true;
protected int cursorPosition = 0;
protected int cellBorderMode = 0;

/**
 * Lookup table for getTranslation; it is transient, so it is not serialized.
 */
transient protected Hashtable dictionary;
/**
 * Set only by presses outside the title bar and cleared by presses inside it.
 */
protected transient Point lastMousePressLocation;

/**
 * Scroll bar value saved by pushVerticalScrollBarPosition for popVerticalScrollBarPosition.
 */
protected transient int storedVerticalPosition;

/**
 * Builds an empty list: the BorderLayout puts the vertical bar East and the horizontal bar South,
 * so their sizes are subtracted from the cell canvas in every size calculation. Enabling the 3D
 * border last sets borderWidth and triggers validate and repaint.
 */
public MTListIntern()
{
  setName("MTList" + (nameCounter++));
  setSize(40, 40);
  setLayout(new BorderLayout());
  setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

  verticalScrollBar.setVerical(true);
  verticalScrollBar.setSize(scrollbarSize, scrollbarSize);
  verticalScrollBar.setMinimum(0);
  verticalScrollBar.addAdjustmentListener(this);
  verticalScrollBar.setTriangleHeight(5);

  horizontalScrollBar.setVerical(false);
  horizontalScrollBar.setMinimum(0);
  horizontalScrollBar.setSize(scrollbarSize, scrollbarSize);
  horizontalScrollBar.addAdjustmentListener(this);
  horizontalScrollBar.setTriangleHeight(5);

  // Placeholder bounds; validateTopButtons replaces them on the first validate.
  emptyButton.bounds.x = 30;
  emptyButton.bounds.y = 0;
  emptyButton.bounds.width = 100;
  emptyButton.bounds.height = topMargin;
  emptyButton.setColumnNumber(0);

  add("East", verticalScrollBar);
  add("South", horizontalScrollBar);

  setBackground(Color.white);
  setForeground(Color.black);
  // With no cells yet, this only derives cellHeight and topMargin from the font, if one is set,
  // and sizes the scroll bars.
  validate();

  // Only mouse listeners are added here; key and focus listeners are attached on the first paint.
  addMouseMotionListener(this);
  addMouseListener(this);
  set3DBorderEnabled(true);
}
 //***************************************

/**
 * Initilizes buttons in top bar.
 */
public void initilizeTopButtons()
{
  int len, i;

  // Brings the number of title buttons to the column count: it removes surplus buttons from the
  // end, or appends new buttons numbered with their column. Buttons that stay keep their labels.
  len = topButtons.size();

  if (len > cellWidth.length)
  {
    // Removing at index cellWidth.length each time drops the buttons past the last column one by
    // one until the sizes match.
    while (topButtons.size() > cellWidth.length)
    {
      MTListTopButton but = (MTListTopButton)topButtons.elementAt(cellWidth.length);
      topButtons.removeElementAt(cellWidth.length);
    }
  }

  else if (len < cellWidth.length)
  {
    for (i = len; i < cellWidth.length; i++)
    {
      MTListTopButton but = new MTListTopButton(this);
      but.setColumnNumber(i);
      topButtons.addElement(but);
    }
  }

  // Keeps emptyButton numbered one past the last column whichever branch ran.
  emptyButton.setColumnNumber(cellWidth.length);
}
 //***************************************

public void initilizeTopOverButtons (int indexes [])
{
  int i;
  int t_len;

  // Replaces the whole group row, so earlier group labels are lost and setOverTitles has to be
  // called again afterwards.
  overButtons = new Vector();
  emptyOverButton = new MTListTopButton (this);

  t_len = topButtons.size();

  // Each entry is the first column of a group. The loop stops at the first entry that is not below
  // the number of title buttons, so every entry after it is dropped too.
  if (indexes != null)
    for (i = 0 ; i < indexes.length && indexes [i] < t_len; i++)
    {
      MTListTopButton but = new MTListTopButton (this);
      but.setColumnNumber (indexes [i]);
      but.isOverButton = true;
      overButtons.addElement (but);
    }

  // With no groups the filler gets column number -1, which matches no title button.
  int o_len = overButtons.size ();
  if (o_len > 0)
    emptyOverButton.setColumnNumber (cellWidth.length);
  else
    emptyOverButton.setColumnNumber (-1);
} //initilizeTopOverButtons (int [])
 //*******************************************

/**
 * Lays out the buttons in the top bar.
 */
public void validateTopButtons()
{
  int len = topButtons.size();
  int i, x, canvas_width;
  MTListTopButton but;

  // Visible cell width: the component width minus the vertical scroll bar and a border on each
  // side.
  canvas_width = getSize().width - verticalScrollBar.getSize().width - borderWidth - borderWidth;

  // The buttons start shifted left by currentX, so the titles scroll together with the cells.
  x = 0 - currentX + borderWidth;

  for (i = 0; i < len; i++)
  {
    but = (MTListTopButton)topButtons.elementAt(i);
    if (i == 0)
      but.isFirstButton = true;

    but.bounds.x = x;
    but.bounds.y = borderWidth;
    but.bounds.width = cellWidth [i];
    but.bounds.height = topMargin;

    // With a group row present, the column titles take the lower half of the bar; for example,
    // topMargin 38 and borderWidth 2 give height 19 at y 21.
    if (overButtons != null && overButtons.size () > 0)
    {
      but.bounds.height = topMargin / 2;
      but.bounds.y += but.bounds.height;
    }

    x += cellWidth [i];
  }

  emptyButton.bounds.x = x;
  emptyButton.bounds.y = borderWidth;
  emptyButton.bounds.height = topMargin;

  if (overButtons != null && overButtons.size () > 0)
  {
    emptyButton.bounds.height = topMargin / 2;
    emptyButton.bounds.y += emptyButton.bounds.height;
  }

  // The filler button stretches 10 pixels past the visible width when the columns end before it,
  // and is otherwise 10 pixels wide. For example, canvas 300 with columns ending at x 250 gives
  // width 60.
  if (x < canvas_width && topMargin > 0)
    emptyButton.bounds.width = canvas_width - x + 10;
  else
    emptyButton.bounds.width = 10;
}


public void validateTopOverButtons ()
{
  // Recreates the group row when it is null, so the loop below always has a Vector and a filler
  // button to work with.
  if (overButtons == null)
  {
    overButtons = new Vector ();
    emptyOverButton = new MTListTopButton (this);
  }

  int o_len = overButtons.size ();
  // The filler's column number, one past the last column, matches no title button, so the last
  // group's span runs to the final column.
  emptyOverButton.setColumnNumber (cellWidth.length);

  // Each group button takes x and height from the title button of its own column and then adds the
  // widths of the following columns until it reaches the next group's column. With groups at
  // columns 0 and 2 and widths 50, 60 and 70, the first group gets width 110 and the second 70.
  // Widths added before a group reaches its own column are overwritten by the assignment there.
  for (int i = 0; i < o_len; i++)
  {
    MTListTopButton o_but = (MTListTopButton)overButtons.elementAt (i);
    if (i == 0)
      o_but.isFirstButton = true;

    MTListTopButton o_but_next;
    if (i < o_len - 1)
      o_but_next = (MTListTopButton)overButtons.elementAt (i + 1);
    else
      o_but_next = emptyOverButton;

    int t_len = topButtons.size ();
    for (int j = 0; j < t_len; j++)
    {
      MTListTopButton t_but = (MTListTopButton)topButtons.elementAt (j);

      if (o_but.getColumnNumber () == t_but.getColumnNumber ())
      {
        o_but.bounds.x = t_but.bounds.x;
        o_but.bounds.width = t_but.bounds.width;
        o_but.bounds.height = t_but.bounds.height;
        // Placing the group at borderWidth with the halved height of a column button keeps it in
        // the upper half of the title bar.
        o_but.bounds.y = borderWidth;
      }

      else
      {
        if (o_but_next.getColumnNumber () == t_but.getColumnNumber ())
          break;

        o_but.bounds.width += t_but.bounds.width;
      }
    }
  }
  // The filler in the group row mirrors emptyButton but sits at the top, so it covers the unused
  // title space beside the groups.
  emptyOverButton.bounds.x = emptyButton.bounds.x;
  emptyOverButton.bounds.y = borderWidth;
  emptyOverButton.bounds.width = emptyButton.bounds.width;
  emptyOverButton.bounds.height = emptyButton.bounds.height;
}
 //**************************************

/**
 * Adds a cell to this list component.
 * @param cell Cell to add
 */
public void add(MTCell cell)
{
  // Adding clears the whole selection and the modifier flags. The cell gets no size or location
  // here, only at the next validate.
  synchronized (cells)
  {
    isShiftDown = false;
    isControlDown = false;

    cells.addElement(cell);
    cell.setParentList(this);

    deselectAll();
  }
}
  //*******************************************

/**
 * Inserts a cell to this list component.
 *
 * @param cell Cell to add.
 * @param index Position of the cell.
 */
public void insertCellAt(MTCell cell, int index)
{
  synchronized (cells)
  {
    isShiftDown = false;
    isControlDown = false;

    // Out-of-range indexes are clamped: a negative index inserts at the front, and an index at or
    // beyond the size appends; for example, size 3 and index 7 appends.
    if (index < 0)
      index = 0;

    if (cells.size() == 0 || index >= cells.size())
      cells.addElement (cell);
    else
      cells.insertElementAt (cell, index);
    cell.setParentList (this);

    deselectAll();
  }
}
 //********************************************

/**
 * Moves a cell from one position within this list component to another.
 *
 * @param index Position of cell to move.
 * @param offset Difference between the current and the new position of the cell
 */
public void moveCellAt (int index, int offset)
{
  synchronized (cells)
  {
    synchronized (selectedCells)
    {
      // Does nothing for an index outside the list or when there are fewer than two cells.
      if (index > -1 && index < cells.size() && cells.size() > 1)
      {
        isShiftDown = false;
        isControlDown = false;

        Object cell = cells.elementAt (index);

        // A selected cell is deselected before it moves, because its selection entry is keyed by
        // the grid Point of its old position.
        if (selectedCells.get (cell) != null)
          selectOrDeselectSingleCell ((MTCell)cell);

        //get new index for cell
        cells.removeElementAt (index);
        // The offset applies to the list after removal. With 5 cells, index 1 and offset 10, the
        // list has 4 cells, the target 11 exceeds 4, and the cell is appended. Locations are not
        // updated here.
        index += offset;
        if (index < 0)
          index = 0;

        if (index > cells.size ())
        {
          cells.addElement (cell);
          index = cells.size () - 1;
        }

        else
          cells.insertElementAt (cell, index);
      }
    }
  }
}
 //********************************************

/**
 * Removes a cell from this list component.
 *
 * @param cell Cell that should be removed.
 */
public void remove(MTCell cell)
{
  synchronized(cells)
  {
    isShiftDown = false;
    isControlDown = false;

    // Takes the cell under the cursor before removing, so the cursor can be put back on that cell
    // afterwards; in row mode getCellAt returns the first cell of the cursor row.
    MTCell old_cell = getCellAt(cursorPosition);

    deselectAll();
    cells.removeElement(cell);

    // The position is recomputed from the cell's stored location, which changes only at the next
    // validate.
    setCursorPosition(old_cell);
  }
}
 //********************************************

/**
 * Removes all cells from this list component.
 */
public void clear()
{
  // Any exception is printed and not rethrown; cell locations and scroll ranges stay as they were
  // until the next validate.
  try
  {
    synchronized (cells)
    {
      isShiftDown = false;
      isControlDown = false;

      deselectAll();
      cells.removeAllElements();
      // Resetting isSorted makes the next title click do a full ascending sort even when it hits
      // the previous sort column.
      isSorted = false;
      verticalScrollBar.setValue(0);
    }
  }

  catch (Exception exc)
  {
    exc.printStackTrace();
  }
}
 //*********************************************

/**
 * Performs layout calculations of all components.
 */
public void validate()
{
  // Recomputes the row height, the title height, every cell's position and column number, both
  // scroll ranges and the title buttons. Any Throwable is swallowed, so super.validate always
  // runs.
  try
  {
    int len = cells.size();
    int i, j;
    MTCell cell;

    // Positions start at borderWidth because paint translates the cell graphics only by the scroll
    // offsets and the title height.
    int last_max_x = borderWidth, last_max_y = borderWidth;
    maxX = 0;

    Font font = getFont();
    if (font != null)
    {
      int font_height = getFontMetrics (font).getHeight();
      // For example, a font height of 13 gives rows 15 pixels high.
      if (shouldCellHeightFollowFont)
        cellHeight = font_height + 2;

      if (topButtonsFont == null)
        topButtonsFont = font;

      if (isTitleEnabled)
      {
        // The title height is the title font height plus 6, doubled when a group row exists; for
        // example, 13 gives 19, or 38 with groups.
        topMargin = getFontMetrics (topButtonsFont).getHeight() + 6;
        if (overButtons != null && overButtons.size () > 0)
          topMargin += topMargin;
      }
    }

    // With titles disabled the bar has no height, so every mouse y counts as the cell area.
    if (!isTitleEnabled)
      topMargin = 0;

    // With no columns, no cell is positioned and maxY becomes borderWidth + 1.
    if (cellWidth.length > 0)
    {
      for (j = 0; j < cellWidth.length; j++)
        maxX += cellWidth [j];

      // The inner loop advances i too, so a short last row is laid out up to its last cell. With
      // widths 50, 60 and 70, 7 cells, borderWidth 2 and height 15, cell 6 goes to (2, 32) in
      // column 0, and maxY becomes 48.
      for (i = 0; i < len;)
      {
        for (last_max_x = borderWidth, j = 0; j < cellWidth.length && i < len; j++, i++)
        {
          cell = (MTCell)cells.elementAt(i);

          cell.setSize (cellWidth [j], cellHeight);
          cell.setLocation (last_max_x, last_max_y);
          cell.setColumnNumber (j);
          last_max_x += cellWidth[j];
        }

        last_max_y += cellHeight;
      }
    }

    maxY = last_max_y + 1;

    int canvas_width;
    int canvas_height;

    // Two passes are needed because showing one scroll bar shrinks the canvas in the other
    // direction; the second pass sees the bar sizes set by the first.
    for (i = 0; i < 2; i++)
    {
      canvas_width = getSize().width - verticalScrollBar.getSize().width - borderWidth - borderWidth;
      canvas_height = getSize().height - horizontalScrollBar.getSize().height - topMargin - borderWidth - borderWidth;

      if (maxX > canvas_width)
      {
        horizontalScrollBar.setMinimum (borderWidth);
        // The range is counted in 10-pixel steps. maxX 500, canvas 300 and border 2 give maximum
        // 23; value 23 maps to offset 210, which setCurrentX clamps to 200.
        horizontalScrollBar.setMaximum ((maxX - canvas_width) / 10 + 1 + borderWidth);
        horizontalScrollBar.setSize (scrollbarSize, scrollbarSize);
        horizontalScrollBar.setVisible(true);
      }
      else
      {
        horizontalScrollBar.setMinimum (borderWidth);
        horizontalScrollBar.setMaximum (borderWidth);
        // A hidden bar is given size 0 so that the canvas calculations elsewhere subtract nothing
        // for it.
        horizontalScrollBar.setSize (0, 0);
        horizontalScrollBar.setVisible(false);
      }

      if (maxY > canvas_height)
      {
        verticalScrollBar.setMinimum (borderWidth);
        verticalScrollBar.setMaximum ((maxY - canvas_height) / 10 + 1 + borderWidth);
        verticalScrollBar.setSize (scrollbarSize, scrollbarSize);
        verticalScrollBar.setVisible(true);
      }
      else
      {
        verticalScrollBar.setMinimum (borderWidth);
        verticalScrollBar.setMaximum (borderWidth);
        verticalScrollBar.setSize (0, 0);
        verticalScrollBar.setVisible(false);
      }

      verticalScrollBar.setValue (verticalScrollBar.getValue ());
      horizontalScrollBar.setValue (horizontalScrollBar.getValue ());
    }

    validateTopButtons();
    validateTopOverButtons();
  }

  catch(Throwable e)
  {
  }

  // The scroll bars are placed by the BorderLayout here, after their sizes were set above.
  super.validate();
} //validate ()
 //********************************************

/**
 * Sets mode of cell borders.
 * 
 * @param mode Mode of cell borders.
 */
public void setCellBorderMode(int mode)
{
  cellBorderMode = mode;
  repaint();
}
 //*******************************************************

public int getCellBorderMode()
{
  return (cellBorderMode);
}
 //*******************************************************

/**
 * Sets dictionary where the component resolves user visible strings.
 * 
 * @param dictionary Dictionary with translations keyed by the text itself or by 
 *   the name or class name of this component followed by '.' and a type.
 */
public void setDictionary(Hashtable dictionary)
{
  this.dictionary = dictionary;
}
 //*****************************************************

public Hashtable getDictionary()
{
  return (dictionary);
}
 //*****************************************************

/**
 * Interface method of <code>java.awt.Component</code> class.
 */
public boolean isFocusTraversable()
{
  // The setting is stored inverted so that the default false means the list takes part in focus
  // traversal.
  return (!isNotFocusTraversable);
}
 //********************************************************

/**
 * Sets key focus traversing.
 * 
 * @param isFocusTraversable true to enable keyboard focus traversing; otherwise false.
 */
public void setFocusTraversable(boolean isFocusTraversable)
{
  isNotFocusTraversable = !isFocusTraversable;
}
 //****************************************************

/**
 * Sets whther or not this list component is editable.
 * 
 * @param editable true if the list component should be editable else false.
 */
public void setEditable(boolean editable)
{
  isEditable = editable;
}
 //*********************************************************

public boolean isEditable()
{
  return (isEditable);
}
 //***********************************************

/**
 * Sets whether the background color of this list component should be ignored.
 * 
 * @param isTransparent true if background color of the list component should be ignored else false.
 */
public void setTransparent(boolean isTransparent)
{
  this.isTransparent = isTransparent;
  // The scroll bars get the same setting so that they do not paint a background either.
  verticalScrollBar.setTransparent(isTransparent);
  horizontalScrollBar.setTransparent(isTransparent);
  repaint();
}
 //**************************************************

public boolean isTransparent()
{
  return (isTransparent);
}
 //***********************************************

public void setCurrentX(int currentX)
{
  int canvas_width;

  // Clamps the offset to between 0 and maxX minus the visible width, and to 0 when everything
  // fits. With maxX 500 and canvas 300, a request of 250 becomes 200.
  if (currentX < 0)
    currentX = 0;

  canvas_width = getSize().width - verticalScrollBar.getSize().width - borderWidth - borderWidth;

  if (maxX > canvas_width)
  {
    if (currentX > maxX - canvas_width)
      currentX = maxX - canvas_width;
  }
  else
    currentX = 0;

  this.currentX = currentX;

  // The title buttons are laid out from currentX, so they must be repositioned after every
  // horizontal scroll.
  validateTopButtons();
  validateTopOverButtons();
}
 //*******************************************

public int getCurrentX()
{
  return (currentX);
}
 //*********************************************

public void setCurrentY(int currentY)
{
  int canvas_height;

  // The vertical clamp works like the horizontal one, with the title bar also subtracted from the
  // visible height; no title buttons depend on currentY.
  if (currentY < 0)
    currentY = 0;

  canvas_height = getSize().height - horizontalScrollBar.getSize().height - topMargin - borderWidth - borderWidth;

  if (maxY > canvas_height)
  {
    if (currentY > maxY - canvas_height)
      currentY = maxY - canvas_height;
  }
  else
    currentY = 0;

  this.currentY = currentY;
}
 //*******************************************

public int getCurrentY()
{
  return (currentY);
}
 //*********************************************

/**
 * Sets the way to select cells.
 * 
 * @param selectionMode Mode to select cells (SELECT_OFF, SELECT_CELL, 
 *   SELECT_ROW or SELECT_COLUMN).
 */
public void setSelectionMode(int selectionMode)
{
  // A mode change clears the selection, because the selection and cursor units depend on the mode.
  if (this.selectionMode != selectionMode)
  {
    this.selectionMode = selectionMode;
    deselectAll();
  }
}
 //******************************************************

public int getSelectionMode()
{
  return (selectionMode);
}
 //******************************************************

/**
 * Sets whether or not more than one cell can be selected.
 * 
 * @param isMultipleMode true if more than one cell can be selected else false.
 */
public void setMultipleMode(boolean isMultipleMode)
{
  // Switching modes clears the selection, so no leftover multiple selection survives in single
  // mode.
  if (this.isMultipleMode != isMultipleMode)
  {
    this.isMultipleMode = isMultipleMode;
    deselectAll();
  }
}
 //********************************************************

public boolean isMultipleMode()
{
  return (isMultipleMode);
}
 //******************************************************

/**
 * Sets the titles of the columns of this list component.
 * 
 * @param titles Titles of the columns separated by '\n'.
 * 
 * @see #setOverTitles
 */
public void setTitles(String titles)
{
  setTitles (titles, topButtons);
}
 //************************************************

public String getTitles()
{
  return (getTitles (topButtons));
}
 //*************************************************************

/**
 * Sets the titles of the column groups of this list component.
 * 
 * @param titles Titles of the column groups separated by '\n'.
 * 
 * @see #setTitles
 */
public void setOverTitles (String titles)
{
  setTitles (titles, overButtons);
}
 //*************************************************************

public String getOverTitles()
{
  return (getTitles (overButtons));
}
 //************************************************************

protected void setTitles(String titles, Vector buttons)
{
  // Labels go to the buttons in order. Buttons without a matching title get an empty label,
  // surplus titles are ignored, and a null result from Tools.stringToArray counts as no titles.
  // The buttons must exist already, via initilizeTopButtons or initilizeTopOverButtons.
  if (buttons != null)
  {
    String title [] = Tools.stringToArray (titles);
    if (title == null)
      title = new String [0];

    int len = buttons.size ();

    for (int i = 0; i < len; i++)
    {
      if (i < title.length)
        ((MTListTopButton)buttons.elementAt (i)).setLabel (title [i]);
      else
        ((MTListTopButton)buttons.elementAt (i)).setLabel ("");
    }

    repaint ();
  }
}
 //********************************************************

protected String getTitlesData ()
{
  // Writes one record per column, and records are separated by a newline. Each record has the
  // label, an empty line, the alignment key with its value followed by the value again, and the
  // type key with its value followed by the value again. Missing alignments default to LEFT and
  // missing types to 0.
  if (topButtons == null)
    return ("");

  StringBuffer strbuf = new StringBuffer ();
  MTListTopButton but;
  int len = topButtons.size ();

  for (int i = 0; i < len; i++)
  {
    if (i > 0)
      strbuf.append ("\n");

    but = (MTListTopButton)topButtons.elementAt (i);

    strbuf.append (but.getLabel ());
    strbuf.append ("\n");

    //alignment info
    strbuf.append ("\n");

    strbuf.append ("Scotty.Editor.com.talsatra.common.vbt.MTList.CELL_ALIGNMENT.");

    int value = LEFT;
    if (cellAlignment != null && cellAlignment.length > i)
      value = cellAlignment [i];

    strbuf.append (value);
    strbuf.append ("\n");
    strbuf.append (value);
    strbuf.append ("\n");

    //type info

    strbuf.append ("Scotty.Editor.com.talsatra.common.vbt.MTList.CELL_TYPE.");

    value = 0;
    if (cellType != null && cellType.length > i)
      value = cellType [i];

    strbuf.append (value);
    strbuf.append ("\n");
    strbuf.append (value);
  }

  return (strbuf.toString ());
}
 //**********************************************************

public String getOverTitlesData ()
{
  // Writes two lines per group, its label and its first column number, with a newline between
  // groups; an empty string results when there are no groups.
  StringBuffer strbuf = new StringBuffer ();

  if (overButtons != null)
  {
    int len = overButtons.size ();

    for (int i = 0; i < len; i++)
    {
      if (i > 0)
        strbuf.append ('\n');

      MTListTopButton but = (MTListTopButton)overButtons.elementAt (i);
      strbuf.append (but.getLabel ());
      strbuf.append ('\n');
      strbuf.append (but.getColumnNumber ());
    }
  }

  return (strbuf.toString ());
}
 //****************************************************

protected String getTitles(Vector buttons)
{
  // Joins the labels with newlines, the inverse of what setTitles splits; a null Vector gives an
  // empty string.
  if (buttons == null)
    return ("");

  StringBuffer strbuf = new StringBuffer();
  MTListTopButton but;
  int len = buttons.size();

  for (int i = 0; i < len; i++)
  {
    if (i > 0)
      strbuf.append("\n");

    but = (MTListTopButton)buttons.elementAt(i);
    strbuf.append(but.getLabel());
  }

  return (strbuf.toString());
}
 //***********************************************

/**
 * Sets the widths of all columns of this list component.
 * 
 * @param cellWidth Widths of all columns.
 * 
 * @see #setCellAlignments
 */
public void setCellWidths(int cellWidth [])
{
  // Only the array is stored; initilizeTopButtons and validate bring the buttons and the layout in
  // line with it.
  if (cellWidth != null)
    this.cellWidth = cellWidth;
  else
    this.cellWidth = new int [0];
}
 //*******************************************************

public int [] getCellWidths()
{
  return (cellWidth);
}
 //********************************************************

/**
 * Sets the alignments of all columns of this list component.
 * 
 * @param cellAlignment Alignments of all columns (LEFT, CENTER or RIGHT).
 * 
 * @see #setCellWidths
 * @see #setCellTypes
 */
public void setCellAlignments (int cellAlignment [])
{
  if (cellAlignment != null)
    this.cellAlignment = cellAlignment;
  else
    this.cellAlignment = new int [0];
}
 //************************************************

public int [] getCellAlignments ()
{
  return (cellAlignment);
}
 //************************************************

/**
 * Sets the types of all columns of this list component.
 * 
 * @param cellType Types of all columns (0 text, 1 number, 2 date).
 * 
 * @see #setCellWidths
 * @see #setCellAlignments
 */
public void setCellTypes (int cellType [])
{
  // Stored as given, null included.
  this.cellType = cellType;
}
 //************************************************

public int [] getCellTypes ()
{
  return (cellType);
}
 //***********************************************

public void setTopMargin(int topMargin)
{
  // validate overwrites this with the font-based height whenever a font is set, or with 0 when
  // titles are disabled, so a value set here lasts only while there is no font.
  if (topMargin < 0)
    this.topMargin = 0;
  else
    this.topMargin = topMargin;
}
 //**************************************

public int getTopMargin()
{
  return (topMargin);
}
 //**********************************

/**
 * Sets whether the titles of list component should be visible or not.
 * 
 * @param isTitleEnabled true if titles should be visible.
 */
public void setTitleEnabled(boolean isTitleEnabled)
{
  // Only a real change triggers validate, which recomputes topMargin and so the cell area.
  if(isTitleEnabled != this.isTitleEnabled)
  {
    this.isTitleEnabled = isTitleEnabled;
    validate();
    repaint();
  }
}
 //**********************************************

public boolean isTitleEnabled()
{
  return(isTitleEnabled);
}
 //**********************************************

public int getScrollbarSize()
{
    return (scrollbarSize);
}
 //************************************************

public void setCellHeight(int cellHeight)
{
  // A value equal to the current height changes nothing. If the font-derived height is 15,
  // setCellHeight(15) keeps following the font.
  if (cellHeight != this.cellHeight)
  {
    // Zero or a negative value returns to font-based rows, and getCellHeight then reports 0, so
    // reading the value and setting it again keeps the mode.
    if (cellHeight <= 0)
    {
      this.cellHeight = 0;
      shouldCellHeightFollowFont = true;
    }

    else
    {
      this.cellHeight = cellHeight;
      shouldCellHeightFollowFont = false;
    }

    validate();
    repaint();
  }
}
 //*****************************************

public int getCellHeight()
{
  if (shouldCellHeightFollowFont)
    return (0);

  else
    return (cellHeight);
}
 //*******************************************

public void setTopButtonsForeground(Color color)
{
  topButtonsForeground = color;
  repaint();
}
 //*****************************************

public Color getTopButtonsForeground()
{
  return (topButtonsForeground);
}
 //**************************************

public void setTopButtonsBackground(Color color)
{
  topButtonsBackground = color;
  repaint();
}
 //*****************************************

public Color getTopButtonsBackground()
{
  return (topButtonsBackground);
}
 //**************************************

public void setScrollBarForeground(Color color)
{
  scrollBarForeground = color;
  // Clearing this flag makes the next paint hand the new color to both scroll bars.
  isNotFirstPass = false;
  repaint();
}
 //********************************************************

public Color getScrollBarForeground()
{
  return (scrollBarForeground);
}
 //*************************************************

public void setScrollBarBackground(Color color)
{
  scrollBarBackground = color;
  isNotFirstPass = false;
  repaint();
}
 //********************************************************

public Color getScrollBarBackground()
{
  return (scrollBarBackground);
}
 //*************************************************

public void setTopButtonsFont(Font font)
{
  topButtonsFont = font;
  validate();
  repaint();
}
 //**************************************

public Font getTopButtonsFont()
{
  // Falls back to the component font on first use and stores it.
  if (topButtonsFont == null)
    topButtonsFont = getFont();

  return (topButtonsFont);
}
 //**********************************

public void set3DBorderEnabled(boolean is3DBorderEnabled)
{
  // Acts only when the on or off state changes. The width comes from
  // MVisibleComponent.globalBorderWidth, and paint resynchronises it if that global value changes
  // later.
  if(is3DBorderEnabled != borderWidth > 0)
  {
    if (is3DBorderEnabled)
      borderWidth = MVisibleComponent.globalBorderWidth;
    else
      borderWidth = 0;

    BorderLayout layout = ((BorderLayout)getLayout());
    validate();
    repaint();
  }
}
 //**************************************************

public boolean is3DBorderEnabled()
{
  if (borderWidth > 0)
    return(true);
  else
    return(false);
}
 //***********************************************

public void set3DBorderEmbossed(boolean is3DBorderEmbossed)
{
  this.is3DBorderEmbossed = is3DBorderEmbossed;
  repaint();
}
 //***********************************************

public boolean is3DBorderEmbossed()
{
  return (is3DBorderEmbossed);
}
 //***********************************************

public Insets getInsets()
{
  // Reports the border on all four sides; the scroll bars placed by the BorderLayout therefore sit
  // inside it.
  return(new Insets(borderWidth, borderWidth, borderWidth, borderWidth));
}
 //*****************************************

/**
 * Sets vector of cells for this list components.
 * 
 * @param cells Vector of cells
 */
public void setCells(Vector cells)
{
  // The Vector is used as it is, so changes the caller makes to it show up in the list. The
  // selection is not cleared here.
  if (cells == null)
    cells = new Vector();
  this.cells = cells;
  validate();
  repaint();
}
 //************************************************

public Vector getCells()
{
  return (cells);
}
 //********************************************

public void setSortEnabled (boolean isSortEnabled)
{
  // When enabled, releasing a column title sorts by that column.
  this.isSortEnabled = isSortEnabled;
}
 //*************************************************

public boolean isSortEnabled ()
{
  return (isSortEnabled);
}
 //****************************************************

public void setSortAlgorithmus(int sortAlgorithmus)
{
  this.sortAlgorithmus = sortAlgorithmus;
}
 //****************************************************

public int getSortAlgorithmus()
{
  return (sortAlgorithmus);
}
 //***************************************************

public void pushVerticalScrollBarPosition()
{
  // Saves the scroll bar value, not the pixel offset; popVerticalScrollBarPosition sets that value
  // back on the bar.
  storedVerticalPosition = verticalScrollBar.getValue();
}

public void popVerticalScrollBarPosition()
{
  verticalScrollBar.setValue (storedVerticalPosition);
}

public MTScrollBarIntern getHorizontalScrollBar ()
{
  return (horizontalScrollBar);
}

public MTScrollBarIntern getVerticalScrollBar ()
{
  return (verticalScrollBar);
}

public Hashtable getSelectedCells ()
{
  return (selectedCells);
}
 //**********************************

public Point getLastMousePressLocation()
{
  return (lastMousePressLocation);
}
 //*****************************

public String getTranslation (String text, String type)
{
  // Tries three keys in order, the component name plus '.' plus the type, then the runtime class
  // name plus '.' plus the type, then the text itself, and returns the text when none of them is
  // found. For a list named MTList3 and type title, the first key is MTList3.title.
  Object result = null;

  if (dictionary != null)
  {
    if (type != null)
    {
      result = dictionary.get(getName() + '.' + type);
      if (result == null)
        result = dictionary.get(getClass().getName() + '.' + type);
    }

    if (result == null && text != null)
      result = dictionary.get (text);
  }

  if (result == null)
    return (text);
  else
    return (result.toString ());
}
 //**************************************

public void setBounds(int x, int y, int width, int height)
{
  // Every move or resize revalidates, because the scroll ranges and the filler title width depend
  // on the size.
  super.setBounds (x, y, width, height);
  validate();
  repaint();
}
 //********************************************

public MTCell [] getCells (String labels [])
{
  // Collects, in list order, each cell whose label equals any of the given labels, adding each
  // cell at most once. A null or empty array gives an empty result.
  Vector found_cells = new Vector ();

  if (labels != null && labels.length > 0)
  {
    synchronized (cells)
    {
      int len = cells.size ();

      for (int i = 0; i < len; i++)
      {
        MTCell cell = (MTCell)cells.elementAt (i);
        String label = cell.getLabel ();

        for (int j = 0; j < labels.length; j++)
          if (label.equals (labels [j]))
          {
            found_cells.addElement (cell);
            break;
          }
      }
    }
  }

  MTCell found_cells_arr [] = new MTCell [found_cells.size ()];
  found_cells.copyInto (found_cells_arr);
  return (found_cells_arr);
}
 //***********************************

/**
 * Returns true if a given cell is selected.
 *
 * @param cell Cell to be tested.
 * 
 * @return true if given cell is selected.
 */
public boolean isSelected(MTCell cell)
{
  if(selectedCells.get(cell) != null)
    return(true);
  else
    return(false);
}
 //*****************************************

/**
 * Selects or deselects a given cell.
 * @param cell Cell that sould be selected or deselected.
 */
public void selectOrDeselectCell(MTCell cell)
{
  // Handles a single selection gesture on one cell, widened to its row or column by the mode, and
  // then notifies the listeners.
  if (cell == null)
    return;

  try
  {
    if (selectionMode == SELECT_OFF)
      return;

    // In single mode, or on a double click, a click on a selected cell does not toggle it: it only
    // repeats the SELECTED event, plus the event of type 701 after a double click.
    if (!isMultipleMode || isDoublicClick)
    {
      if (selectedCells.get(cell) != null)
      {
        sendNewEvent(cell, ItemEvent.SELECTED);
        if(isDoublicClick)
        {
          isDoublicClick = false;
          sendNewEvent(cell, 701);
        }
        return;
      }

      // Single mode clears everything first, so at most one selection unit exists.
      if (!isMultipleMode)
        deselectAll();
    }

    // Without Control or Shift, every click starts a new selection even in multiple mode; Control
    // adds to or removes from the existing selection.
    if (!isControlDown && !isShiftDown)
      deselectAll();

    // The grid position comes from the cell's pixel location, so validate must have placed the
    // cell.
    Point p = cell.getLocation();
    p = getIndexCoordinates(p.x, p.y);

    int len, index;
    if (selectionMode == SELECT_ROW)
    {
      // Row mode toggles every cell of the row, with the end clamped for a short last row. With 3
      // columns, row 2 covers indexes 6 to 8.
      index = p.y * cellWidth.length;
      len = index + cellWidth.length;
      if (len > cells.size())
        len = cells.size();

      MTCell cell2;
      for (; index < len; index++)
      {
        cell2 = (MTCell)cells.elementAt(index);
        selectOrDeselectSingleCell(cell2);
      }
    }

    else if (selectionMode == SELECT_COLUMN)
    {
      len = cells.size();
      // Column mode steps through the list by the column count; with 3 columns, column 1 covers 1,
      // 4, 7 and so on.
      for (index = p.x; index < len; index += cellWidth.length)
        selectOrDeselectSingleCell((MTCell)cells.elementAt(index));
    }

    else if (selectionMode == SELECT_CELL)
    {
      selectOrDeselectSingleCell(cell);
    }

    repaint();
    try
    {
      Thread.sleep(10);
    }

    catch (Exception e)
    {
    }

    // The event type follows the clicked cell's state after the toggle, even when a whole row or
    // column changed.
    if(selectedCells.get(cell) != null)
    {
      sendNewEvent(cell, ItemEvent.SELECTED);
      if(isDoublicClick)
      {
        isDoublicClick = false;
        sendNewEvent(cell, 701);
      }
    }

    else
      sendNewEvent(cell, ItemEvent.DESELECTED);
  }

  catch (Throwable exc)
  {
    Tools.printErrorStack (exc, "");
  }
}
 //***********************************

/**
 * Deselects all selected cells.
 */
public void deselectAll()
{
  synchronized(selectedCells)
  {
    // The keys are copied into an array first, because toggling removes entries from the table
    // being enumerated.
    Enumeration keys = selectedCells.keys();
    Object keys_arr [] = new Object [selectedCells.size ()];

    for (int i = 0; i < keys_arr.length; i++)
      keys_arr [i] = keys.nextElement ();

    Object cell;
    for (int i = 0; i < keys_arr.length; i++)
    {
      cell = keys_arr [i];

      // Cell keys are toggled off, which also clears the cell's own selected flag; Point keys are
      // simply dropped.
      if (cell instanceof MTCell)
      {
        selectOrDeselectSingleCell((MTCell)cell);
        selectedCells.remove (cell);
      }

      else
        selectedCells.remove (cell);
    }
  }
  repaint();
}
 //*******************************************

/**
 * Selects or deselects a given cell.
 * @param cell Cell that should be selected or deselected.
 */
public void selectOrDeselectSingleCell (MTCell cell)
{
  try
  {
    synchronized (selectedCells)
    {
      // The Point key is computed from the cell's current location; removal finds the stored Point
      // because Point compares by x and y.
      Point p = cell.getLocation ();
      p = getIndexCoordinates (p.x, p.y);

      // Both entries are added or removed together so the two-way mapping stays consistent.
      if (selectedCells.get (cell) == null)
      {
        cell.setSelected (true);
        selectedCells.put (p, cell);
        selectedCells.put (cell, p);
      }

      else
      {
        cell.setSelected (false);
        selectedCells.remove (p);
        selectedCells.remove (cell);
      }
    }
  }

  catch(Throwable exc)
  {
    exc.printStackTrace();
  }
}
 //*******************************************

/**
 * Removes all selected cells.
 */
public void removeSelectedCells()
{
  // Keeps the cell under the cursor, so the cursor can return to it once the layout has changed.
  MTCell cell = getCellAt(cursorPosition);

  Enumeration keys = selectedCells.keys();
  Vector cells = new Vector();
  Object cell_obj;
  int i, len;

  // The selected cells are gathered first, because the first remove call runs deselectAll and
  // empties the table.
  while(keys.hasMoreElements())
  {
    cell_obj = keys.nextElement();
    if (cell_obj instanceof MTCell)
      cells.addElement(cell_obj);
  }

  len = cells.size();
  for(i = 0; i < len; i++)
    remove ((MTCell)cells.elementAt(i));

  // validate repositions the remaining cells before the cursor is restored from its cell's
  // location.
  validate();
  setCursorPosition (cell);
  repaint();
}
 //*******************************************

/**
 * Interface method of <code>java.awt.Component</code> class.
 *
 * @param gr Graphics context of this component.
 */
public void update(Graphics gr)
{
  // Calls paint without the default update's background fill; paint fills the cell area itself
  // unless the list is transparent.
  paint(gr);
}
 //**************************************************

/**
 * Interface method of <code>java.awt.Component</code> class.
 *
 * @param gr Graphics context of this component.
 */
public void paint(Graphics gr)
{
  // One-time setup: the key and focus listeners are removed before being added, so they are never
  // registered twice. Default colors apply only when no title foreground has been set.
  if (!isNotFirstPass)
  {
    isNotFirstPass = true;
    removeKeyListener (this);
    addKeyListener (this);
    removeFocusListener (this);
    addFocusListener (this);

    if (topButtonsForeground == null)
    {
      topButtonsForeground = Color.black;
      topButtonsBackground = Color.lightGray;
      scrollBarForeground = Color.lightGray;
      scrollBarBackground = Color.gray;
      topButtonsFont = getFont ();

    }

    verticalScrollBar.setForeground (scrollBarForeground);
    verticalScrollBar.setBackground (scrollBarBackground);
    horizontalScrollBar.setForeground (scrollBarForeground);
    horizontalScrollBar.setBackground (scrollBarBackground);
  }

  // Picks up a changed global border width and lays the cells out again for it.
  if (is3DBorderEnabled() && borderWidth != MVisibleComponent.globalBorderWidth)
  {
    borderWidth = MVisibleComponent.globalBorderWidth;
    validate ();
  }

  if (!isPainting)
  {
    isPainting = true;
    // The child scroll bars are handed to GTools.paintComponents before the list draws its border,
    // cells and titles.
    GTools.paintComponents (this, gr);

    if (cellWidth == null)
    {
      isPainting = false;
      return;
    }

    Dimension size = getSize();
    Rectangle clip;
    int i, j;
    int index;
    int len;
    Point p, begin;
    MTCell cell;

    if (borderWidth > 0)
    {
      // A border wider than 1 is drawn as nested 3D rectangles, raised or sunken according to
      // is3DBorderEmbossed; a width of 1 gets a plain rectangle in the foreground color.
      if (borderWidth > 1)
      {
        gr.setColor(getBackground());
        for (i = 0; i < borderWidth; i++)
          gr.draw3DRect(i, i, size.width - i * 2 - 1, size.height - i * 2 - 1, is3DBorderEmbossed);
      }

      else
      {
        gr.setColor(getForeground());
        gr.drawRect (0, 0, size.width - 1, size.height - 1);
      }
    }

    if (isActiv)
    {
      gr.setColor(getForeground().brighter());
      gr.drawRect (0, 0, size.width - 1, size.height - 1);
    }

    gr.setColor(getForeground());
    // From here on size is the visible cell canvas, without the scroll bars, the title bar and the
    // borders.
    size.width -= verticalScrollBar.getSize().width + borderWidth + borderWidth;
    size.height -= horizontalScrollBar.getSize().height + topMargin + borderWidth + borderWidth;

    clip = gr.getClipBounds();
    // The clip is limited to the cell canvas and intersected with the incoming clip, so cells
    // never draw over the titles or the border.
    Rectangle local_clip = new Rectangle(borderWidth, topMargin + borderWidth, size.width, size.height);

    if(local_clip.width < 0)
      local_clip.width = 0;
    if(local_clip.height < 0)
      local_clip.height = 0;

    if(clip != null)
      local_clip = local_clip.intersection(clip);

    if(local_clip.width < 0)
      local_clip.width = 0;
    if(local_clip.height < 0)
      local_clip.height = 0;

    gr.setClip(local_clip);

    if (!isTransparent)
    {
      gr.setColor(getBackground());
      gr.fillRect(borderWidth, topMargin + borderWidth, size.width, size.height);
    }

    gr.setColor(getForeground());

    if (size.width < 1 || size.height < 1)
    {
      isPainting = false;
      return;
    }

    // First visible column and row. With height 15, currentY 47 and border 2, the starting row is
    // 45 / 15 = 3.
    begin = getIndexCoordinates (currentX - borderWidth, currentY - borderWidth);

    try
    {
      len = cells.size();
      Graphics gr2, gr3;

      if (!isPaintingOff)
      {
        // Translating by the scroll offsets and the title height lets each cell paint at its
        // stored location, which already includes borderWidth.
        gr2 = gr.create(-currentX, -currentY + topMargin, size.width + currentX + borderWidth, size.height + currentY + borderWidth);

        // Goes column by column and, within a column, down the rows until the cells run out or a
        // row lies below the canvas. A cell past the right edge ends both loops by pushing i to
        // the column count.
        for (i = begin.x; i < cellWidth.length; i++)
          for (j = begin.y; ;j++)
          {
            index = j * cellWidth.length + i;
            if (index < len)
            {
              cell = (MTCell)cells.elementAt(index);
              p = cell.getLocation();

              if (p.x - currentX > size.width)
              {
                i = cellWidth.length;
                break;
              }

              if (p.y - currentY > size.height)
                break;

              gr3 = gr2.create(p.x, p.y, cellWidth[i], cellHeight);

              cell.paint(gr3);

              // The cursor frame goes on every cell of the cursor row in row and off modes, every
              // cell of the cursor column in column mode, and only the cursor cell in cell mode.
              if (isActiv &&
                 ((selectionMode == SELECT_ROW || selectionMode == SELECT_OFF) && cursorPosition == j ||
                 selectionMode == SELECT_COLUMN && cursorPosition == i ||
                 selectionMode == SELECT_CELL && cursorPosition == index))
              {
                gr3.setColor(getForeground());
                gr3.drawRect(0, 0, cellWidth[i] - 1, cellHeight - 1);

                gr3.setColor(getBackground());
                if (borderWidth > 1)
                  gr3.draw3DRect(1, 1, cellWidth[i] - 3, cellHeight - 3, true);
                else
                  gr3.drawRect(1, 1, cellWidth[i] - 3, cellHeight - 3);
              }

              gr3.dispose();
            }

            else
              break;
          }

        gr2.dispose();
      }

      // A 3-pixel guide at resizeEndX marks the new column edge while a resize drag is under way.
      if (resizeBeginPoint != null)
      {
        gr.setColor (getBackground ());
        gr.draw3DRect (resizeEndX - 1, topMargin, 3, size.height, true);
      }

      // The clip is widened upward to include the title bar, while the horizontal limit stays.
      // Group buttons are painted after the column buttons, so they are drawn on top.
      if (topMargin > 0)
      {
        gr.setFont (topButtonsFont);
        local_clip.y = borderWidth;
        local_clip.height += topMargin;
        gr.setClip (local_clip);

        len = topButtons.size ();

        gr.setColor (horizontalScrollBar.getForeground ());

        for (i = 0; i < len; i++)
          ((MTListTopButton)topButtons.elementAt (i)).paint (gr);

        emptyButton.paint (gr);

        if (overButtons != null && overButtons.size () > 0)
        {
          len = overButtons.size ();
          for (i = 0; i < len; i++)
            ((MTListTopButton)overButtons.elementAt (i)).paint (gr);

          emptyOverButton.paint (gr);
        }
      }
    }

    catch(Throwable e)
    {
    }

    // The original clip is restored and isPainting cleared even if drawing failed, because the
    // exception is swallowed above.
    gr.setClip(clip);
    isPainting = false;
  }
}//paint
 //************************************************

/**
 * Returns index of a cell that is at a specific location.
 * 
 * @param x X coordinate of the location.
 * @param y Y coordinate of the location.
 * 
 * @return Index of the cell that is at the location.
 */
public Point getIndexCoordinates (int x, int y)
{
  // The row is y / cellHeight, and the column is found by adding up the widths until x falls
  // inside a column. With widths 50, 60 and 70, x 120 gives column 2, and y 40 with height 15
  // gives row 2. With border 2, a cell of row 3 at y 47 still maps to 47 / 15 = 3.
  if (cellWidth.length == 0 || cellHeight == 0)
    return (new Point (0, 0));

  int i, IX = 0, IY = y / cellHeight;
  int last_width = cellWidth [0];

  // the column index never exceeds the last column
  for (i = 1; i < cellWidth.length && x >= last_width; i++)
  {
    IX++;
    last_width += cellWidth [i];
  }

  return (new Point (IX, IY));
}
 //*******************************************

/**
 * Interface method (implementation of the <code>AdjustmentListener</code> interface).
 */
public void adjustmentValueChanged(AdjustmentEvent e)
{
  // Converts the bar value into a pixel offset, and setCurrentX or setCurrentY clamps it. With
  // border 2, a value of 7 gives offset 50.
  if(e.getSource() == verticalScrollBar)
    setCurrentY ((e.getValue() - borderWidth) * 10);
  else
    setCurrentX ((e.getValue() - borderWidth) * 10);

  repaint();
}
 //*********************************

/**
 * Interface method of <code>MouseMotionListener</code> interface.
 */
public void mouseMoved (MouseEvent ev)
{
  // Moves inside the title bar are passed to every column button and the filler; moves over the
  // cells are not passed on.
  Point mouse_location = ev.getPoint ();
  if (oldCursor != null)
  {
    setCursor (oldCursor);
    oldCursor = null;
  }

  if (mouse_location.y < topMargin)
  {
    int len = topButtons.size();
    for(int i = 0; i < len; i++)
      ((MTListTopButton)topButtons.elementAt(i)).mouseMoved(ev);

    emptyButton.mouseMoved(ev);
  }
}
 //*******************************************************

/**
 * Interface method of <code>MouseMotionListener</code> interface.
 */
public void mouseDragged (MouseEvent ev)
{
  // During a resize the width is the width at the press plus the horizontal distance dragged, with
  // 0 as the lower limit. The guide follows the column's right edge as given by its title button.
  if (resizeBeginPoint != null)
  {
    int x = ev.getX ();

    cellWidth [columnToResize] = oldCellWidth + x - resizeBeginPoint.x;

    if (cellWidth[columnToResize] < 0)
      cellWidth[columnToResize] = 0;

    else
      resizeEndX = ((MTListTopButton)topButtons.elementAt(columnToResize)).bounds.x + cellWidth[columnToResize];

    // With 10000 cells or more the layout is not updated while dragging; mouseReleased always
    // validates.
    if (cells.size() < 10000 )
      validate();

    repaint();
  }
}
 //**********************************************

/**
 * Interface method of <code>MouseListener</code> interface.
 */
public void mouseEntered(MouseEvent ev)
{
  if (oldCursor != null)
  {
    setCursor (oldCursor);
    oldCursor = null;
  }
}
 //***********************************************

/**
 * Interface method of <code>MouseListener</code> interface.
 */
public void mouseExited(MouseEvent ev)
{
  if(oldCursor!=null)
  {
    setCursor(oldCursor);
    oldCursor = null;
  }
}
 //**********************************************

/**
 * Interface method of <code>MouseListener</code> interface.
 */
public void mouseClicked(MouseEvent ev)
{
}
 //**********************************************

/**
 * Interface method of <code>MouseListener</code> interface.
 */
public void mousePressed(MouseEvent ev)
{
  Point mouse_location = ev.getPoint();
  MTListTopButton but = null;
  int i;
  lastMousePressLocation = null;

  // In the title bar, each button is asked whether x lies in its resize zone. Within 5 pixels of a
  // button's left edge, the previous column is the one to resize.
  if (mouse_location.y < topMargin && cellWidth.length > 0)
  {
    int len = topButtons.size();
    for (i = 0; i < len; i++)
    {
      but = (MTListTopButton)topButtons.elementAt(i);
      if (but.shouldMoveFromeHere (mouse_location.x))
      {
        if (mouse_location.x <= but.bounds.x + 5)
          i--;

        break;
      }

      else if (but.bounds.contains (mouse_location))
      {
        // A press inside a button body goes to that button, and setting i to len keeps it from
        // counting as a resize unless the filler reports its zone.
        but.mousePressed (ev);
        i = len;
        repaint ();
        break;
      }
    }

    // A resize starts when a button reported its zone or the filler reports one at x.
    if (i < len || emptyButton.shouldMoveFromeHere (mouse_location.x))
    {
      int k;
      // Zero-width columns that follow and begin left of the pointer take over the resize, so a
      // column dragged down to width 0 can be dragged open again.
      for (k = i + 1; k < len; k++)
      {
        but = (MTListTopButton)topButtons.elementAt(k);
        if (but.bounds.x < mouse_location.x)
        {
          if (but.bounds.width > 0)
            break;

          else
            i = k;
        }
      }

      // Clamped into the column range: -1 from the left-edge rule becomes 0, and len from the
      // filler becomes the last column.
      columnToResize = i;
      if (columnToResize < 0)
        columnToResize = 0;

      else
      if (columnToResize >= cellWidth.length)
        columnToResize = cellWidth.length - 1;

      oldCellWidth = cellWidth [columnToResize];
      resizeEndX = mouse_location.x;
      resizeBeginPoint = mouse_location;
      repaint();
    }

    else
      resizeBeginPoint = null;
  }

  else
  {
    resizeBeginPoint = null;
    // Only presses over the cell area record a location and end any resize state.
    lastMousePressLocation = mouse_location;
  }
}
 //***********************************************

/**
 * Interface method of <code>MouseListener</code> interface.
 */
public void mouseReleased(MouseEvent ev)
{
  Point mouse_location = ev.getPoint();
  MTCell cell;
  Point p;
  int position;
  // Double-click and modifier state are taken from the release, and the selection code below reads
  // them.
  isDoublicClick = ev.getClickCount() > 1;
  isShiftDown = ev.isShiftDown();
  isControlDown = ev.isControlDown();

  if (resizeBeginPoint != null)
  {
    // Finishes the resize with the same width formula as mouseDragged, and always validates, even
    // for large lists.
    cellWidth[columnToResize] = oldCellWidth + mouse_location.x - resizeBeginPoint.x;

    if (cellWidth[columnToResize] < 0)
      cellWidth[columnToResize] = 0;

    validate();
    repaint();
  }

  else
  {
    if (mouse_location.y < topMargin)
    {
      int len = topButtons.size();
      MTListTopButton but;
      for (int i = 0; i < len; i++)
      {
        but = (MTListTopButton)topButtons.elementAt(i);
        if (but.bounds.contains(mouse_location))
        {
          but.mouseReleased (ev);
          // Releasing a title sorts by that column when sorting is enabled; releasing the same
          // column again reverses the order.
          if (isSortEnabled)
            doSort(i);

          repaint();
          break;
        }
      }
    }

    else
    {
      // Converts the pointer to content coordinates by adding the scroll offsets and removing the
      // title height. With 3 columns, a click on row 4, column 1 gives position 13 in cell mode, 4
      // in row mode and 1 in column mode.
      p = getIndexCoordinates(mouse_location.x + currentX, mouse_location.y + currentY - topMargin);

      try
      {
        // A click below the last cell makes elementAt throw, and the empty catch turns it into a
        // no-op.
        cell = (MTCell)cells.elementAt(p.y * cellWidth.length + p.x);

        if (selectionMode == SELECT_COLUMN)
          position = p.x;
        else if (selectionMode == SELECT_CELL)
          position = p.y * cellWidth.length + p.x;
        else
          position = p.y;

        // Goes through the position-based overload, so Shift with multiple mode selects a range
        // here.
        if (selectionMode != SELECT_OFF)
          selectOrDeselectCell(position);

        setCursorPosition(position);
      }

      catch(Throwable e)
      {
      }
    }
  }

  resizeBeginPoint = null;
  // Taking focus after each release lets the keyboard handlers act on the list and turns on the
  // focus frame.
  requestFocus();
}
 //***********************************************

/**
 * Interface method (implementation of the <code>FocusListener</code> interface).
 */
public void focusGained(FocusEvent e)
{
  // Focus turns on the focus frame and the cursor frame in paint.
  isActiv = true;
  repaint();
}
 //**********************************

/**
 * Interface method (implementation of the <code>FocusListener</code> interface).
 */
public void focusLost(FocusEvent e)
{
  isActiv = false;
  repaint();
}
 //**********************************

/**
 * Interface method (implementation of the <code>KeyListener</code> interface).
 */
public void keyTyped(KeyEvent e)
{
  // Type-ahead works only in row mode and only for printable characters, which are lowercased.
  // Pressing the same character again continues after the last match.
  int i, key_char = e.getKeyChar();

  if (key_char > 31)
  {
    key_char = String.valueOf((char)key_char).toLowerCase().charAt(0);

    if(currentSearchChar != key_char)
    {
      currentSearchChar = key_char;
      currentSearchIndex = 0;
    }

    int len = cells.size();
    MTCell cell;
    String label;

    if(selectionMode == SELECT_ROW)
    {
      // Searches only the current sort column, starting at cell sortIndex and stepping one row at
      // a time. With 3 columns and sortIndex 1, the search starts at cell 1; after a match at cell
      // 7, the next press of the same character starts at cell 10.
      if(currentSearchIndex == 0 || currentSearchIndex - 1 + cellWidth.length >= len)
        currentSearchIndex = sortIndex + 1;
      else
        currentSearchIndex += cellWidth.length;

      for (i = currentSearchIndex - 1; i < len; i += cellWidth.length)
      {
        cell = (MTCell)cells.elementAt(i);
        label = cell.getLabel().toLowerCase();

        if (label.length() > 0 && label.charAt(0) == key_char)
        {
          currentSearchIndex = i + 1;
          setCursorPosition(i / cellWidth.length);
          break;
        }
      }

      // Without a match, the next press starts again from the top.
      if(i >= len)
        currentSearchIndex = 0;
    }
  }
}//keyTyped(KeyEvent)
 //***********************************

/**
 * Interface method (implementation of the <code>KeyListener</code> interface).
 */
public void keyReleased(KeyEvent e)
{
  // Releasing a modifier key updates the flags that decide between a new selection, an added cell
  // and a range.
  isShiftDown = e.isShiftDown();
  isControlDown = e.isControlDown();
}
 //***********************************

/**
 * Interface method (implementation of the <code>KeyListener</code> interface).
 */
public void keyPressed(KeyEvent e)
{
  // Handles keyboard selection and cursor moves. Comparing the key char too matches '\n' and ' ',
  // whose values equal VK_ENTER and VK_SPACE.
  isShiftDown = e.isShiftDown();
  isControlDown = e.isControlDown();
  isDoublicClick = false;

  int key_code = e.getKeyCode();
  int key_char = e.getKeyChar();
  int cursor_position = cursorPosition;
  int cells_size = cells.size();

  if ((key_code == KeyEvent.VK_ENTER || key_char == KeyEvent.VK_ENTER) && selectionMode != SELECT_OFF)
  {
    // Enter counts as a double click, so selecting a cell also sends the event of type 701, and a
    // selected cell stays selected.
    isDoublicClick = true;
    selectOrDeselectCell (cursor_position);
  }

  else
  if ((key_code == KeyEvent.VK_SPACE || key_char == KeyEvent.VK_SPACE) && selectionMode != SELECT_OFF)
  {
    selectOrDeselectCell (cursor_position);
  }

  else
  if (key_code == KeyEvent.VK_DELETE && isEditable)
  {
    // Delete removes the selected cells only in editable lists, then sends an event whose item is
    // an empty string and whose type is 702.
    removeSelectedCells();
    sendNewEvent("", 702);
  }

  else
  if (key_char == '+')
  {
    MTCell cell = getCellAt(cursor_position);
    if (cell != null && !selectedCells.containsKey(cell))
    {
      // '+' selects the cursor cell and '-' deselects it; isControlDown keeps the rest of the
      // selection. Both then move down through a synthetic VK_DOWN press.
      isControlDown = true;
      selectOrDeselectCell (cell);
    }

    keyPressed(new KeyEvent(this, e.getID(), e.getWhen(), 0, KeyEvent.VK_DOWN));
  }

  else
  if (key_char == '-')
  {
    MTCell cell = getCellAt(cursor_position);
    if (cell != null && selectedCells.containsKey(cell))
    {
      isControlDown = true;
      selectOrDeselectCell (cell);
    }

    keyPressed(new KeyEvent(this, e.getID(), e.getWhen(), 0, KeyEvent.VK_DOWN));
  }

  else
  if (key_code == KeyEvent.VK_RIGHT)
  {
    // Left and Right move the cursor by one cell or column in cell and column modes with more than
    // one column; otherwise they scroll horizontally by one 10-pixel step.
    if ((selectionMode == SELECT_CELL || selectionMode == SELECT_COLUMN) && cellWidth.length > 1 && cells_size > 0)
      setCursorPosition(cursor_position + 1);

    else
    if (horizontalScrollBar.isVisible())
      horizontalScrollBar.setValue(horizontalScrollBar.getValue() + 1);
  }

  else
  if(key_code == KeyEvent.VK_LEFT)
  {
    if ((selectionMode == SELECT_CELL || selectionMode == SELECT_COLUMN) && cellWidth.length > 1 && cells_size > 0)
      setCursorPosition(cursor_position - 1);

    else
    if (horizontalScrollBar.isVisible())
      horizontalScrollBar.setValue (horizontalScrollBar.getValue() - 1);
  }

  else
  if(key_code == KeyEvent.VK_DOWN)
  {
    // In cell mode Down goes to the same column in the next row, and from the last row it wraps to
    // the top of the next column. With 3 columns and 9 cells, position 7 goes to 7 % 3 + 1 = 2.
    if (selectionMode == SELECT_CELL && cursor_position < cells_size - 1)
    {
      if (cursor_position + cellWidth.length >= cells_size)
        setCursorPosition(cursor_position % cellWidth.length + 1);

      else
        setCursorPosition(cursor_position + cellWidth.length);
    }

    else
    if (selectionMode != SELECT_COLUMN)
      setCursorPosition(cursor_position + 1);

    else
    if (verticalScrollBar.isVisible())
      verticalScrollBar.setValue(verticalScrollBar.getValue() + 1);
  }

  else
  if(key_code == KeyEvent.VK_UP)
  {
    if (selectionMode == SELECT_CELL && cursor_position > 0)
    {
      // Up is the inverse of Down: from the first row it wraps to the last row of the previous
      // column. With 3 columns and 9 cells, position 2 goes to 9 - 3 + 2 - 1 = 7.
      if (cursor_position - cellWidth.length < 0)
        setCursorPosition(cells_size - cellWidth.length + cursor_position % cellWidth.length - 1);

      else
        setCursorPosition(cursor_position - cellWidth.length);
    }

    else
    if (selectionMode != SELECT_COLUMN)
    {
      setCursorPosition(cursor_position - 1);
    }

    else
    if (verticalScrollBar.isVisible())
      verticalScrollBar.setValue(verticalScrollBar.getValue() - 1);
  }

  else
  if(key_code == KeyEvent.VK_HOME)
    setCursorPosition(0);

  else
  if(key_code == KeyEvent.VK_END)
    setCursorPosition(cells_size);

  else
  if(key_code == KeyEvent.VK_PAGE_UP)
  {
    if (selectionMode == SELECT_CELL)
    {
      // Page Up and Page Down move 20 rows. In cell mode the column is kept, and the move stops at
      // the first or last row; with 3 columns and 9 cells, Page Down from position 4 gives 9 - 3 +
      // 1 = 7.
      int position = cursor_position - 20 * cellWidth.length;

      if(position < 0)
        position = cursor_position % cellWidth.length;

      setCursorPosition(position);
    }

    else
    if (selectionMode != SELECT_COLUMN)
      setCursorPosition(cursor_position - 20);
  }

  else
  if(key_code == KeyEvent.VK_PAGE_DOWN)
  {
    if (selectionMode == SELECT_CELL)
    {
      int position = cursor_position + 20 * cellWidth.length;

      if (position >= cells_size)
        position = cells_size - cellWidth.length + cursor_position % cellWidth.length;

      setCursorPosition(position);
    }

    else
    if (selectionMode != SELECT_COLUMN)
      setCursorPosition(cursor_position + 20);
  }
}//keyPressed (KeyEvent)
 //*************************************

/**
 * Returns a MTCell of this list that is at a specific position.
 *
 * @param position Position of a cell.
 *
 * @return A MTCell of this list that is at a specific position.
 */
public MTCell getCellAt(int position)
{
  // In row mode a position is a row index and maps to the first cell of that row; every other mode
  // uses it as a cell index. Out-of-range positions return null through the caught exception.
  MTCell cell =  null;

  try
  {
    if (selectionMode == SELECT_ROW)
      cell = (MTCell)cells.elementAt(position * cellWidth.length);

    else
      cell = (MTCell)cells.elementAt(position);
  }

  catch(Exception e)
  {
    cell = null;
  }

  return(cell);
}
 //********************************************

/**
 * Sets position of cursor to a given cell.
 * 
 * @param cell Cell where the cursor position should be set.
 */
public void setCursorPosition(MTCell cell)
{
  // Converts a cell into the position unit of the current mode: its row, its column or its cell
  // index.
  if (cell != null)
  {
    Point p = cell.getLocation();
    p = getIndexCoordinates(p.x, p.y);

    int position = p.y;

    if (selectionMode == SELECT_COLUMN)
      position = p.x;

    else if (selectionMode == SELECT_CELL)
      position = p.y * cellWidth.length + p.x;

    setCursorPosition(position);
  }
}
 //**********************************************

/**
 * Sets position of cursor.
 * 
 * @param position Position where the cursor should be set.
 */
public void setCursorPosition (int position)
{
  if (cells.size () < 0)
    cursorPosition = -1;

  else
  {
    // Clamps the position. The highest allowed value is the row count minus 1 in row and off
    // modes, with a short last row not counted, the column count minus 1 in column mode, and the
    // cell count minus 1 in cell mode. With 10 cells and 3 columns, row mode allows at most 2.
    if (position < 0)
      position = 0;

    else
    {
      int max_position = cells.size () - 1;
      if (selectionMode == SELECT_ROW || selectionMode == SELECT_OFF)
        max_position = cells.size() / cellWidth.length - 1;

      else if(selectionMode == SELECT_COLUMN)
        max_position = cellWidth.length - 1;

      if (position > max_position)
        position = max_position;
    }

    // A range selection has to run before cursorPosition changes, because the old cursor is the
    // other end of the range.
    if (isShiftDown)
       selectOrDeselectCell(position);

    MTCell cell = getCellAt(position);
    if (cell != null)
    {
      Point cell_pos = cell.getLocation ();
      Dimension cell_size = cell.getSize ();
      Dimension size = getSize ();

      // Scrolls so the cursor cell is visible, aligning it to the top when it is above the view
      // and to the bottom when it is below. With height 15, a cell at y 152, a visible height of
      // 100 and currentY 0, currentY becomes 67.
      if (verticalScrollBar.isVisible() && selectionMode != SELECT_COLUMN)
      {
        boolean do_change = false;

        if (cell_pos.y < currentY + borderWidth)
        {
          setCurrentY(cell_pos.y - borderWidth);
          do_change = true;
        }

        else
        {
          int max_y = getSize ().height - horizontalScrollBar.getSize ().height - borderWidth - borderWidth - topMargin;

          if (cell_pos.y + cell_size.height - currentY > max_y)
          {
            setCurrentY(cell_pos.y + cell_size.height - max_y);
            do_change = true;
          }
        }

        if (do_change)
        {
          // Setting the bar's value can round currentY through adjustmentValueChanged to a
          // multiple of 10, for example 67 to 60; the saved pixel offset is applied again
          // afterwards.
          int last_y = currentY;
          verticalScrollBar.setValue (currentY / 10 + borderWidth);
          setCurrentY (last_y);
        }
      }

      // Horizontal follow is skipped in row mode and for a single column, where a row or the
      // column already spans the width.
      if (horizontalScrollBar.isVisible() && selectionMode != SELECT_ROW && cellWidth.length > 1)
      {
        boolean do_change = false;

        if (cell_pos.x < currentX + borderWidth)
        {
          setCurrentX(cell_pos.x - borderWidth);
          do_change = true;
        }

        else
        {
          int max_x = getSize().width - verticalScrollBar.getSize().width - borderWidth - borderWidth;

          if (cell_pos.x + cell_size.width - currentX > max_x)
          {
            setCurrentX(cell_pos.x + cell_size.width - max_x);
            do_change = true;
          }
        }

        if (do_change)
        {
          int last_x = currentX;
          horizontalScrollBar.setValue(currentX / 10 + borderWidth);
          setCurrentX(last_x);
        }
      }
    }

    cursorPosition = position;
  }

  repaint();
}
 //*************************************************

/**
 * Returns current cursor position
 * 
 * @return Current cursor position
 */
public int getCursorPosition()
{
  return (cursorPosition);
}
 //***************************************

/**
 * Selects or deselects a cell.
 * 
 * @param cursor_position Position of the cell that should be selected or deselected.
 */
public void selectOrDeselectCell(int cursor_position)
{
  // With Shift in multiple mode, every position from the new one toward the current cursor is
  // toggled, the cursor position itself excluded. A cursor at 2 and a click at 5 toggle 5, 4 and
  // 3, and selected cells among them are deselected. Shift is cleared afterwards, so each gesture
  // makes a single range.
  if (isShiftDown && isMultipleMode && !isShiftDownTemp)
  {
    isShiftDownTemp = true;
    int diff = cursor_position < cursorPosition ? 1 : -1;

    // The recursive calls take the single-cell branch because of isShiftDownTemp, and Shift still
    // being set stops selectOrDeselectCell(MTCell) from clearing the earlier cells.
    for (int i = cursor_position; i != cursorPosition; i += diff)
      selectOrDeselectCell(i);

    isShiftDownTemp = false;
    isShiftDown = false;
  }

  else
  {
    MTCell cell = getCellAt(cursor_position);
    selectOrDeselectCell(cell);
  }
}
 //*******************************************

/**
 * Interface method of the ItemSelectable Class.
 *
 * @return An Array of objects that are selected.
 */
public Object [] getSelectedObjects()
{
  synchronized(selectedCells)
  {
    // The array size is half the table because each selection has two entries. The values read
    // under cell keys are grid Points, so the result holds Point(column, row) entries.
    Object objects[] = new Object[selectedCells.size() / 2];
    Object key;
    Enumeration keys = selectedCells.keys();

    int i = 0;
 
    while(keys.hasMoreElements())
    {
      key = keys.nextElement();
      if(key instanceof MTCell)
        objects[i++] = selectedCells.get(key);
    }

    return (objects);
  }
}
 //**************************************

/**
 * Interface method of the ItemSelectable Class.
 */
public void addItemListener(ItemListener l)
{
  // Listeners are chained through MEventMulticaster; sendNewEvent delivers to that chain.
  itemListener = MEventMulticaster.add(itemListener, l);
}
 
/**
 * Interface method of the ItemSelectable Class.
 */
public void removeItemListener(ItemListener l)
{
  itemListener = MEventMulticaster.remove(itemListener, l);
}
 //****************************************

/**
 * Enables list to raise ItemEvents.
 */
protected void processEvent(AWTEvent e)
{
  // When the list or its parent is disabled, every event is dropped, including mouse and key
  // events.
  if(isEnabled())
  {
    if(e instanceof ItemEvent)
      processItemEvent((ItemEvent)e);
    else
      super.processEvent(e);
  }
}
 //*******************************************

public boolean isEnabled ()
{
  // Also checks the direct parent, so disabling the container that holds the list disables it as
  // well.
  if (super.isEnabled ())
  {
    Component par = getParent ();
    if (par != null)
      return (par.isEnabled ());
    else
      return (true);
  }

  else
    return (false);
}
 //******************************************

protected void processItemEvent (ItemEvent e)
{
  if (itemListener != null)
    itemListener.itemStateChanged (e);
}
 //****************************************

public void sendNewEvent(Object item, int type)
{
  // Builds the event and hands it straight to the listeners on the calling thread, bypassing
  // processEvent and its enabled check.
  ItemEvent event = new ItemEvent (this, ItemEvent.ITEM_STATE_CHANGED, item, type);
  processItemEvent (event);
}
 //****************************************

private void writeObject (ObjectOutputStream s)
    throws IOException
{
  // After the default fields, the listener is written under itemListenerK with
  // MEventMulticaster.msave, and a null marks the end of the extra data.
  s.defaultWriteObject ();
  MEventMulticaster.msave (s, itemListenerK, itemListener);
  s.writeObject (null);
}
 //******************************************

private void readObject (ObjectInputStream s)
    throws ClassNotFoundException, IOException
{
  s.defaultReadObject ();
 
  Object keyOrNull;
  // Reads key and value objects until the null marker; the value of an unknown key is read and
  // dropped so that the stream stays aligned. The other transient fields come back with default
  // values.
  while (null != (keyOrNull = s.readObject ()))
  {
    String key = ((String)keyOrNull).intern ();
 
    if (itemListenerK == key)
      addItemListener ((ItemListener)(s.readObject ()));
 
    else //skip value for unrecognized key
      s.readObject ();
  }
}
 //*********************************

public Dimension getMinimumSize()
{
  // Minimum, maximum and preferred sizes all equal the current size, so a layout manager keeps
  // whatever size was set.
  return(getSize());
}
 //***************************************************

public Dimension getMaximumSize()
{
  return(getSize());
}
 //***************************************************

public Dimension getPreferredSize()
{
  return(getSize());
}
 //***************************************************

public void doSort (int sortIndex)
{
  // A requested column past the last is clamped to the last; a negative value means sort again by
  // the previous column, keeping its direction.
  if (sortIndex >= cellWidth.length)
    sortIndex = cellWidth.length - 1;

  if (this.sortIndex >= cellWidth.length)
    this.sortIndex = cellWidth.length - 1;

  try
  {
    synchronized (cells)
    {
      int i, j, len, max_len;
      String labels [];
      Object labels_typed [];
      MTCell cell;

      if (cellWidth.length == 0)
        return;

      max_len = cells.size ();
      // Only a complete grid is sorted; with a short last row, nothing happens.
      if (max_len % cellWidth.length != 0)
        return;

      len = max_len / cellWidth.length;

      Integer indexes [] = new Integer [len];

      // A new column sorts ascending, and the same column again reverses the current order once
      // the rows are sorted by it.
      if (this.sortIndex != sortIndex || !isSorted)
      {
        if (sortIndex < 0)
          sortIndex = this.sortIndex;
        else
          sortBotomUp = false;

        labels = new String [len];

        int max_label_len = 0;
        for (i = 0; i < len; i++)
        {
          // Each row's key is the label in the sort column, and indexes starts as 0 to len - 1.
          labels [i] = ((MTCell)cells.elementAt (i * cellWidth.length + sortIndex)).getLabel ();
          indexes [i] = new Integer (i);

          if (labels [i].length () > max_label_len)
            max_label_len = labels [i].length ();
        }

        labels_typed = null;

        int cell_type = 0;
        if (cellType != null)
          cell_type = cellType [sortIndex];

        // Typed columns parse their labels: numbers first with the Double constructor, then with
        // the locale's NumberFormat from the start of the text; dates with the date pattern.
        // Labels that cannot be parsed become null.
        if (cell_type > 0)
        {
          if (cellDateFormat == null)
            cellDateFormat = "dd.MM.yyyy";

          SimpleDateFormat format = new SimpleDateFormat (cellDateFormat);

          // type 1 sorts as numbers, type 2 as dates
          if (cell_type == 1)
            labels_typed = new Number [labels.length];
          else if (cell_type == 2)
            labels_typed = new Date [labels.length];

          NumberFormat n_format = NumberFormat.getInstance ();
          n_format.setParseIntegerOnly (false);

          for (i = 0; i < labels_typed.length; i++)
          {
            if (cell_type == 1)
            {
              try
              {
                labels_typed [i] = new Double (labels [i]);
              }

              catch (Exception exc)
              {
                try
                {
                  ParsePosition pp = new ParsePosition (0);
                  labels_typed [i] = n_format.parse (labels [i], pp);
                }

                catch (Exception exc2)
                {
                  labels_typed [i] = null;
                }
              }
            }

            else if (cell_type == 2)
            {
              try
              {
                labels_typed [i] = format.parse (labels [i], new ParsePosition (0));
              }

              catch (Exception exc)
              {
                labels_typed [i] = null;
              }
            }
          }
        }

        else
        {
          int label_align = LEFT;
          if (cellAlignment != null && cellAlignment.length > sortIndex)
            label_align = cellAlignment [sortIndex];

          // Text in center and right aligned columns is padded on the left to the longest label,
          // so shorter strings sort first. For example "7" and "12" become " 7" and "12", and " 7"
          // comes first because a space sorts before digits.
          if (label_align == CENTER || label_align == RIGHT)
          {
            for (i = 0; i < len; i++)
            {
              StringBuffer strbuf = new StringBuffer ();
              int diff = max_label_len - labels [i].length ();
              for (j = 0; j < diff; j++)
                strbuf.append (' ');
              strbuf.append (labels [i]);
              labels [i] = strbuf.toString ();
            }
          }
        }

        // After sorting, indexes[i] is read as the old row that moves to row i.
        if (sortAlgorithmus == 1)
        {
          if (labels_typed != null)
            Tools.sort (labels_typed, indexes, 0, labels_typed.length - 1);
          else
            Tools.sort (labels, indexes, 0, labels.length - 1);
        }

        else
        {
          if (labels_typed != null)
            Tools.sortBubble (labels_typed, indexes);
          else
            Tools.sortBubble (labels, indexes);
        }

        Integer indexes2 [] = new Integer [len];

        // Only a negative sortIndex can reach this with sortBotomUp set; it reverses the ascending
        // result so the previous descending order is kept.
        if (sortBotomUp)
        {
          for (i = 0; i < len; i++)
            indexes2[i] = indexes[len - i - 1];

          indexes = indexes2;
        }

        this.sortIndex = sortIndex;
        isSorted = true;
        // The type-ahead state is reset because it indexes rows of the old order.
        currentSearchIndex = 0;
        currentSearchChar = 0;
      }

      else
      { 
       //sort in the other direction
        for (i = 0; i < len; i++)
          indexes [i] = new Integer (len - i - 1);

        sortBotomUp = !sortBotomUp;
      }

      Vector new_cells = new Vector ();

      // Rebuilds the list row by row, copying every column of each source row, so the cells of a
      // row stay together.
      for (i = 0; i < len; i++)
        for (j = 0; j < cellWidth.length; j++)
        {
          int index = i * cellWidth.length + j;

          if (index > max_len)
            break;

          new_cells.addElement (cells.elementAt (indexes [i].intValue () * cellWidth.length + j));
        }

      // The list now uses a new Vector, so a Vector passed to setCells or returned by getCells
      // earlier no longer belongs to it.
      cells = new_cells;
      validate ();

      // After validate has moved the cells, each selected cell is given its new grid Point in a
      // fresh two-way table, so the selection follows the cells instead of staying at the old
      // positions.
      Enumeration keys = selectedCells.keys ();
      Hashtable new_selected_cells = new Hashtable ();

      Object key;
      Point p;

      while (keys.hasMoreElements ())
      {
        key = keys.nextElement ();
        if (key instanceof MTCell)
        {
          cell = (MTCell)key;
          p = cell.getLocation ();
          p = getIndexCoordinates (p.x, p.y);
          new_selected_cells.put (cell, p);
          new_selected_cells.put (p, cell);
        }
      }

      selectedCells = new_selected_cells;
      repaint ();
    }
  }

  catch (Throwable exc)
  {
    exc.printStackTrace ();
  }
}
 //*********************************************************

}//MTListIntern
