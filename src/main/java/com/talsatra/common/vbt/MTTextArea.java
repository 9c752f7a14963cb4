package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MVisiblePlugin;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Zeilenweise v-verschiebbarer, h-verschiebbarer Textbereich.
 */
public class MTTextArea extends MVisiblePlugin implements AdjustmentListener, KeyListener {

	static final long serialVersionUID = 6792296729026057974L;

	private int scrollbarWidth = 30/2;

	// Zusaetzlicher Abstand in Pixel bei der Berechnung des Textbereichs.
	private final int stupidExtension = 7;

	// Gesamtgröße der Komponente.
	private Dimension taSize = new Dimension(0, 0);

	// Hier kommen die Textzeilen hinein.
	private Vector textLines = null;

	// Index der ersten Zeile die sichtbar ist.
	private int firstVisibleLineIndex = 0;

	// Step der horizontalen Scrollbar.
	private int hsbStep = 10;

	// X-"Stellung" des Textes.
	private int textX = 0;
	/**
	 * Vertical scrolling goes through firstVisibleLineIndex. textY is only read, as the baseline
	 * start in paint.
	 */
	private int textY = 0;

	// 3D border width of the component.
	private int borderWidth = 0;

	// Länge der längsten Zeile in Pixel.
	private int maxStringLength = 0;

	// Zeile mit der maximalen Länge.
	private String maxString = "";

	// Anzahl der maximal darstellbaren Zeilen.
	private int visibleLinesNr = 0;

	private int fontHeight = 0;

	// Absolute Position des Cursors.
	private int cursorX = 0;
	private int cursorY = 0;

	// Cursorposition bezogen auf Zeile und Position auf der Zeile.
	private int cursorRow = 0;
	private int cursorCol = 0;

	private int cursorWidth = 3;

	private MTScrollBarIntern verticalSB = null;
	private MTScrollBarIntern horizontalSB = null;

	private boolean is3D = false;
	private boolean isEmbossed = false;
	private boolean isEditable = true;
	private boolean isEmacsStyle = false;

	private boolean programmingStyleEnabled = true;
	private boolean lastKeyPressProcessed = true;

	/**
	 * x is the column and y the row. begin may lie after end, so every reader puts them in order
	 * first.
	 */
	private Point selectionBegin = null;
	private Point selectionEnd = null;
	private boolean selected = false;
	private transient boolean isSelectionDragging = false;
	private transient boolean wasSelectionDragging = false;

	// Current translation values
	private int translateX = 0;
	private int translateY = 0;

	protected transient int scrollSizeCounter = 0;

	/**
	 * false means changed event on
	 */
	protected boolean isChangedEventDisabled = false;

	public MTTextArea() {
		selectionBegin = new Point(0, 0);
		selectionEnd = new Point(0, 0);
		selected = false;
		mvcomponent = new MTransparentComponent(this);
		((MTransparentComponent)mvcomponent).addMouseListener(this);
		((MTransparentComponent)mvcomponent).addMouseMotionListener(this);
		mvcomponent.addKeyListener(this);
		setFocusTraversable(true);
 		textLines = new Vector();
		textLines.addElement("");
		verticalSB = new MTScrollBarIntern();
		verticalSB.setSize(scrollbarWidth, 200);
		verticalSB.setOrientation(Adjustable.VERTICAL);
		verticalSB.addAdjustmentListener(this);
		// Both bars start disabled and hidden. Throughout the layout code, isEnabled is used to
		// mean "the bar takes space".
		verticalSB.setEnabled(false);
		verticalSB.setVisible(false);
		horizontalSB = new MTScrollBarIntern();
		horizontalSB.setSize(200, scrollbarWidth);
		horizontalSB.setOrientation(Adjustable.HORIZONTAL);
		horizontalSB.addAdjustmentListener(this);
		horizontalSB.setEnabled(false);
		horizontalSB.setVisible(false);
		BorderLayout bl = new BorderLayout();
		((Container)mvcomponent).setLayout(bl);
		((Container)mvcomponent).add("East",verticalSB);
		((Container)mvcomponent).add("South",horizontalSB);
		// setFont reads both scroll bars, so it must run after they are created.
		setFont(new Font("SansSerif",Font.PLAIN,14));
		set3D(true);
	}

	public void applyConfiguration(Configuration conf) {
		// Applying a configuration resets the selection and the layout guard.
		selectionBegin = new Point(0, 0);
		selectionEnd = new Point(0, 0);
		selected = false;
		scrollSizeCounter = 0;
		
		// The tables are built only if none exist yet, so tables already present are kept. The
		// second column holds the drag-and-drop action code.
		if (dragEventsTable == null) {
			dragEventsTable = new Hashtable();
			
			//					 internal name	dnd action	react base name
			//---------------------------------------------------------------------------------------------------------
			dragEventsTable.put("__tnm_text_cut",		new Object[] { new Integer(16), "CUTONDRAG" });
			dragEventsTable.put("__tnm_text_copy",		new Object[] { new Integer(18), "COPYONDRAG" });
		}
		
		if (dropEventsTable == null) {
			dropEventsTable = new Hashtable();

			//					 internal name	dnd action	react base name
			//---------------------------------------------------------------------------------------------------------
			dropEventsTable.put("__tnm_text_cut",		new Object[] { new Integer(16), "INSERTONDROP" });
			dropEventsTable.put("__tnm_text_copy",		new Object[] { new Integer(18), "INSERTONDROP" });
		}

		// If only the text copy and text cut options are registered,
		// the system option is added as well.
		if ( dropEventsTable.size() == 2 && dropEventsTable.containsKey("__tnm_text_copy")
				&& dropEventsTable.containsKey("__tnm_text_cut") ) {
			dropEventsTable.put("__tnm_system", new Object[] { new Integer(16), "INSERTONDROP" });
		}
	
		super.applyConfiguration(conf);

		// Initialize this virtual plugin to support mouse wheels.
		initializeMouseWheel();

		verticalSB.initializeMouseWheel();
		horizontalSB.initializeMouseWheel();

		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
	}								

	public void setFont(Font newFont) {
		super.setFont(newFont);
		fontHeight = mvcomponent.getFontMetrics(
				newFont).getHeight();
		maxStringLength = mvcomponent
				.getFontMetrics(getFont()).stringWidth(maxString);
		visibleLinesNr = getVisibleLinesNumber();
		// If the window would run past the last line, it is pulled back so the last line sits at
		// the bottom. Example: 20 lines, 10 visible, first index 15: dfvli = 10 + 1 + 15 - 20 = 6,
		// so the first index becomes max(15 - 6 + 1, 0) = 10.
		int dfvli = (visibleLinesNr + 1 + firstVisibleLineIndex);
		if (textLines != null) {
			dfvli -= textLines.size();
		}
		if (dfvli > 0) {
			firstVisibleLineIndex = Math.max(
					firstVisibleLineIndex - dfvli + 1, 0);
		}
		verticalSB.setValue(firstVisibleLineIndex);
		verticalScrollbarChangeMaximum();
		horizontalScrollbarChangeMaximum();
		mvcomponent.validate();
		setCursorXY(cursorCol, cursorRow);
	}

	/**
	 * Gibt die maximale Anzahl der darstellbaren Zeilen zurueck.
	 * 
	 * @return 
	 */
	private int getVisibleLinesNumber() {
		int vln = 0;
		if (horizontalSB.isEnabled()) {
			// fontHeight must be non-zero here; setFont sets it in the constructor.
			vln = (taSize.height - 2 * borderWidth - scrollbarWidth - stupidExtension)
					/ fontHeight;
		} else {
			vln = (taSize.height - 2 * borderWidth - stupidExtension)
					/ fontHeight;
		}
		return vln;
	}

	/**
	 * Gibt die Breite des freien Textbereichs zurueck.
	 * 
	 */
	private int getVTW() {
		int vtw = 0;
		if (verticalSB.isEnabled()) {
			// Width is also reserved for the cursor, so a cursor at the end of a line stays inside
			// the area.
			vtw = taSize.width - 2 * borderWidth - scrollbarWidth
					- stupidExtension - cursorWidth - 3;
		} else {
			vtw = taSize.width - 2 * borderWidth - stupidExtension - cursorWidth - 3;
		}
		return vtw;
	}

	/**
	 * Gibt die Hoehe des freien Textbereichs zurueck.
	 */
	private int getVTH() {
		int vth = 0;
		if (horizontalSB.isEnabled()) {
			vth = taSize.height - 2 * borderWidth - scrollbarWidth
					- stupidExtension;
		} else {
			vth = taSize.height - 2 * borderWidth - stupidExtension;
		}
		return vth;
	}

	/**
	 * Funktion uebernimmt das Bestimmen der neuen Cursor-Position aus den
	 * relativen Koordinaten (x,y)
	 */
	private void findCursorPosition(int x, int y) {
		cursorRow = findNearestRow(y);
		cursorCol = findNearestColumn(x, cursorRow);
	}

	/**
	 * Returns the row that is nearest to the given real y coordinate.
	 * 
	 * @param y (real coordinate)
	 * @return 
	 */
	private int findNearestRow(int y) {
		int result = cursorRow;
		if (horizontalSB.isEnabled()) {
			if ((y > borderWidth)
					&& (y < taSize.height - borderWidth - scrollbarWidth - stupidExtension)) {
				// y values outside the text area keep the current row. The result is clamped to
				// the last line. Example: border 2, font height 17, y = 40 gives the first index +
				// 2.
				result = Math.min(firstVisibleLineIndex
									+ ((y - borderWidth) / fontHeight), textLines
						.size() - 1);
			}
		} else {
			if ((y > borderWidth)
					&& (y < taSize.height - borderWidth - stupidExtension)) {
				result = Math.min(firstVisibleLineIndex
									+ ((y - borderWidth) / fontHeight), textLines
						.size() - 1);
			}
		}
		return result;
	}

	/**
	 * Returns the column that is nearest to the given real x coordinate on the
	 * given line.
	 * 
	 * @param x (real coordinate)
	 * @param cursorRow 
	 */
	private int findNearestColumn(int x, int cursorRow) {
		// A negative row is read as row 0.
		String line = (String) textLines.elementAt(Math.max(0, cursorRow));
		return findNearestColumn(x, cursorRow, line);
	}

	/**
	 * Returns the column that is nearest to the given real x coordinate on the
	 * given line.
	 * 
	 * @param x (real coordinate)
	 * @param cursorRow 
	 * @param line 
	 */
	private int findNearestColumn(int x, int cursorRow, String line) {
		// outside the text area the current column is kept
		 if (x<borderWidth || x >borderWidth+getVTW() )
			 return Math.min(cursorCol, line.length());
		 
		// From here on, x is measured from the start of the line text. The width of "M" gives a
		// first guess at the column. Example: x = 45 and an "M" width of 10 give a start column of
		// 4.
		x += -textX - borderWidth;
		int midAdvance = mvcomponent.getFontMetrics(getFont())
				.stringWidth("M");
		// This local shadows the cursorCol field; the field is not changed in this method.
		int cursorCol = x / midAdvance;
		boolean charFound = false;
		int lastCheck = 100;
		int lastLength = 0;
		int col = Math.min(cursorCol, line.length());
		// The loop walks the column by estimated character counts until the text width brackets x.
		// lastCheck is 100 before any step, 1 after overshooting and -1 while walking right. Once
		// the direction flips, it keeps the nearer side and stops.
		while (!charFound) {
			String buf = line.substring(0, col);
			int textLength = mvcomponent.getFontMetrics(
					getFont()).stringWidth(buf);
			if (textLength == x) {
				charFound = true;
			}
			if (textLength > x) {
				if (lastCheck == 100) {
					lastCheck = 1;
				}
				if (lastCheck == 1) {
					col -= Math.max((textLength - x) / midAdvance, 1);
					lastCheck = 1;
				} else {
					if ((x - lastLength) < (textLength - x)) {
						col -= Math.max((textLength - x) / midAdvance, 1);
					}
					charFound = true;
				}
				lastLength = textLength;
			}
			if (textLength < x) {
				if (lastCheck == 100) {
					lastCheck = -1;
				}
				if (lastCheck != 1) {
					if (col < line.length()) {
						col += Math.min(Math.max((x - textLength)
								/ midAdvance, 1), line.length() - col);
					} else {
						charFound = true;
					}
				} else {
					if ((lastLength - x) < (x - textLength)) {
						col += Math.min(Math.max((x - textLength)
								/ midAdvance, 1), line.length() - col);
					}
					charFound = true;
				}
			}
		}
		
		// Final check between the two neighbouring character edges. The cursor goes to whichever
		// edge is closer to x.
		if(col>0){
			int real_x = mvcomponent.getFontMetrics(getFont()).stringWidth(line.substring(0,col));
			int real_x2 = mvcomponent.getFontMetrics(getFont()).stringWidth(line.substring(0,col-1));
			if(Math.abs(x-real_x) > Math.abs(x-real_x2))
				col--;
		}
		
		return col;
	}

	/**
	 * Hier werden die Textcursorvariablen gesetzt und der neue Text
	 * entsprechend angezeigt.
	 * 
	 * @param col 
	 * @param row 
	 */
	private void setCursorXY(int col, int row) {
		// logical values of the cursor position
		cursorRow = row;
		cursorCol = col;
		
		// Every cursor move also moves the selection end. The anchor stays in selectionBegin, so
		// shift-moves and drags extend the selection just by moving the cursor.
		selectionEnd.setLocation(cursorCol, cursorRow);

		FontMetrics fm = mvcomponent.getFontMetrics(getFont());
		int l = borderWidth;
		if (textLines.size() > 0) {
			l = mvcomponent.getFontMetrics(getFont()).stringWidth(
					((String) textLines.elementAt(row)).substring(0, col));
		}
		// read text position
		int vt = l + textX - borderWidth;
		if (vt <= 0) {
			// cursor will be visible on left side
			textX = ((textX - vt) / hsbStep) * hsbStep;
		} else if (vt >= getVTW() + borderWidth) {
			// cursor will be visible on right side
			// value based on text position
			textX = -((l - getVTW()) / hsbStep);
			textX = textX * hsbStep;
			// step how much "the text will be moved"
		}
		horizontalSB.setValue(-textX / hsbStep);
		// The view scrolls only as far as needed, so a row below the window becomes the last
		// visible line.
		if (row > firstVisibleLineIndex + visibleLinesNr - 1) {
			firstVisibleLineIndex += row
					- (firstVisibleLineIndex + visibleLinesNr - 1);
			verticalSB.setValue(firstVisibleLineIndex);
		}
		if (row < firstVisibleLineIndex) {
			firstVisibleLineIndex = row;
			verticalSB.setValue(firstVisibleLineIndex);
		}
		cursorY = fontHeight
								* (row - firstVisibleLineIndex)
								+ fm.getDescent() + borderWidth;
		cursorX = textX + borderWidth;
		if (textLines.size() > 0) {
			cursorX = textX + borderWidth
								+ fm.stringWidth(
										((String) textLines.elementAt(row)).substring(0,
												col));
		}
		repaint();
	}

	/**
	 * deletes all text
	 * 
	 * No arguments needed. All text is removed from the component by
	 * calling mreactSETTEXT(Object text) with an empty string.
	 * 
	 * @param nothing 
	 * @return the given argument
	 */
	public Object mreactCLEAR(Object nothing) {
		mreactSETTEXT("");
		return nothing;
	}

	/**
	 * activates editing via keyboard
	 * 
	 * No arguments needed
	 * 
	 * @param nothing 
	 * @return the given argument
	 */
	public Object mreactENABLEEDIT(Object nothing) {
		setEditable(true);
		return nothing;
	}

	/**
	 * deactivates editing via keyboard
	 * 
	 * No arguments needed
	 * 
	 * @param nothing 
	 * @return the given argument
	 */
	public Object mreactDISABLEEDIT(Object nothing) {
		setEditable(false);
		return nothing;
	}

	/**
	 * deletes all text and inserts new text
	 * 
	 * The base event CHANGED is notified if the text could be changed.
	 * 
	 * @param text Object of type 'String' or 'null'
	 * @return not 'null'
	 */
	public Object mreactSETTEXT(Object text) {
		try {
			textLines = new Vector();
			if (text == null) {
				text = new String();
			} else {
				text = text.toString();
			}
			maxStringLength = 0;
			int currentTokenLength = 0;
			
			// Lines are measured with the component font while they are added, so the longest line
			// and the horizontal maximum follow in one pass.
			String[] lines = Tools.stringToArray((String) text);
			
			if (lines != null) {
				for (int i = 0; i < lines.length; i++) {
					currentTokenLength = mvcomponent.getFontMetrics(
							mvcomponent.getFont()).stringWidth(lines[i]);
					textLines.addElement(lines[i]);
					if (currentTokenLength > maxStringLength) {
						maxStringLength = currentTokenLength;
						maxString = (String) textLines.lastElement();
					}
				}
			}
			// Invariant: textLines always holds at least one line. Cursor and paint code index row
			// 0 without checking.
			if (textLines.size() == 0) {
				textLines.addElement("");
			}
			horizontalScrollbarChangeMaximum();
			verticalScrollbarChangeMaximum();
			setCursorXY(0, 0);
			
  			// CHANGED carries the new text as a String.
  			if (!isChangedEventDisabled) {
				react(new MAWTEvent(this, "CHANGED", "CHANGED", text));
			}

		} catch (Throwable exc) {
			exc.printStackTrace();
		}
		return text;
	}

	/**
	 * inserts text at the current cursor position
	 * 
	 * The base event CHANGED is notified if the text could be changed.
	 * 
	 * @param text 
	 * @return the given text
	 */
	public Object mreactINSERT(Object text) {
		// text must be a String. It is cast here, not converted.
		if ((text == null) || (((String) text).equals(""))) {
			// no text
			return text;
		}
		if (textLines == null) {
			textLines = new Vector();
		}
		if (textLines.size() == 0) {
			// first text
			mreactSETTEXT(text);
		} else {
			// insert text at current cursor position
			insertTextAt((String) text, cursorRow, cursorCol);
		}

		setCursorXY(cursorCol, cursorRow);

		repaint();
		return text;
	}
	
	/**
	 * Inserts some text on the position where the drop occured.
	 */
	public Object mreactINSERTONDROP(Object text) {
		// The drop point arrives in screen coordinates and is made relative to this component.
		if (lastDropScreenLocation == null || text == null)
			return mreactINSERT(text);
		
		if (!(text instanceof String))
			text = text.toString();

		Point location = mvcomponent.getLocationOnScreen();
		location.x = lastDropScreenLocation.x - location.x;
		location.y = lastDropScreenLocation.y - location.y;
		
		cursorRow = findNearestRow(location.y);
		cursorCol = findNearestColumn(location.x, cursorRow);

		// Check if internal data has same informations as the dragged data,
		// because a drag and drop to the same text field must not fail.
		if (lastDropInternData != null && lastDropInternData.get("source") == this
				&& "text.selection".equals(lastDropInternData.get("type"))) {
			int begin_x = ((Integer) lastDropInternData.get("selection.begin.x")).intValue(),
					begin_y = ((Integer) lastDropInternData.get("selection.begin.y")).intValue();
			// Restore column position if begin selection coordinate is not same as current position.
			if (begin_y == cursorRow && begin_x < cursorCol) {
				int end_x = ((Integer) lastDropInternData.get("selection.end.x")).intValue(),
						end_y = ((Integer) lastDropInternData.get("selection.end.y")).intValue();
				String str = (String) text;
				int eol_index = str.indexOf('\n');
				// No end of line (e.g. inside many lines).
				if (eol_index < 0)
					eol_index = end_x;
				// Length of the dragged text on the first line.
				int len_to_insert = eol_index - begin_x;
				String line = (String) textLines.elementAt(Math.max(0, cursorRow));
				// Insert the dragged text again so the column check works on the original line.
				line = line.substring(0, begin_x)
						+ str.substring(0, len_to_insert)
						+ line.substring(begin_x, line.length());
				// Now check for the real column position.
				cursorCol = findNearestColumn(location.x, cursorRow, line);
				String current_line = (String) textLines.elementAt(cursorRow);
				int len_to_end = current_line.length() - cursorCol;
				// Need to adjust by inserted text length.
				cursorCol -= len_to_insert;
			}
		}
		
		setCursorXY(cursorCol, cursorRow);
		
		// clear the selection that was made by the user in order to drag & drop
		selectionBegin.setLocation(cursorCol, cursorRow);
		selectionEnd.setLocation(selectionBegin);

		return mreactINSERT(text);
	}

	/**
	 * Removes the selected text and returns it for dragging.
	 * 
	 * @return the removed text
	 * @param nothing 
	 */
	public Object mreactCUTONDRAG(Object nothing) {
		// Begin and end are put in document order before they are stored. mreactINSERTONDROP reads
		// these same keys back from the drop data.
		Point sB = selectionBegin;
		Point sE = selectionEnd;
		if ((sB.y > sE.y) || (sB.y == sE.y && sB.x > sE.x)) {
			sB = selectionEnd;
			sE = selectionBegin;
		}
		
		Hashtable data = new Hashtable();
		data.put("type", "text.selection");
		data.put("selection.begin.x", new Integer(sB.x));
		data.put("selection.begin.y", new Integer(sB.y));
		data.put("selection.end.x", new Integer(sE.x));
		data.put("selection.end.y", new Integer(sE.y));

		dragInternData = data;

		// The text must be read before deleteSelected, which clears 'selected'. After that,
		// getSelected returns null.
		String selected_text = getSelected();

		deleteSelected();

		return selected_text;
	}
	
	/**
	 * Returns the selected text for dragging.
	 * 
	 * @return the selected text
	 * @param nothing 
	 */
	public Object mreactCOPYONDRAG(Object nothing) {
		return getSelected();
	}

	/**
	 * appends text behind old text
	 * 
	 * @param text 
	 * @return the given text
	 */
	public Object mreactAPPEND(Object text) {
		if (textLines == null) {
			textLines = new Vector();
		}
		if (textLines.size() == 0) {
			mreactSETTEXT(text);
			setCursorXY(
					((String) textLines.lastElement()).length(), textLines
							.size() - 1);
		} else {
			if ((text != null) && !((String) text).equals("")) {
				appendText((String) text);
			}
			setCursorXY(
					((String) textLines.lastElement()).length(), textLines
							.size() - 1);
		}
		setCursorXY(
				((String) textLines.lastElement()).length(), textLines
						.size() - 1);
		repaint();
		return text;
	}

	/**
	 * returns all text
	 * 
	 * No arguments needed
	 * 
	 * @param no_use 
	 * @return Object of type 'String'
	 */
	public Object mreactGETTEXT(Object no_use) {
		if (textLines.size() < 1) {
			return new String("");
		} else {
			StringBuffer buf = new StringBuffer(
					(String) textLines.firstElement());
			for (int i = 1; i < textLines.size(); i++) {
				buf = buf.append("\n").append(
						(String) textLines.elementAt(i));
			}
			return buf.toString();
		}
	}

	/**
	 * setzt das Maximum des V_Scrollbars.
	 */
	private void verticalScrollbarChangeMaximum() {
		// Layout guard. This method and horizontalScrollbarChangeMaximum call each other whenever
		// a bar is shown or hidden, because each bar takes space from the other's text area. The
		// counter is raised on entry and lowered on exit, so the pair nests at most two levels
		// deep and then stops. It must stay balanced on every path.
		scrollSizeCounter++;
		if (scrollSizeCounter < 3) {
			try {
				// The vertical maximum is the number of lines that do not fit. Example: 25 lines
				// and 10 visible give a maximum of 15.
				int max = Math.max(0, textLines.size() - visibleLinesNr);
				verticalSB.setMaximum(max);
				if ((max > 0) && (verticalSB.isEnabled() == false)) {
					verticalSB.setVisible(true);
					verticalSB.setEnabled(true);
					horizontalScrollbarChangeMaximum();
					mvcomponent.validate();
				}
				if ((max <= 0) && (verticalSB.isEnabled() == true)) {
					verticalSB.setVisible(false);
					verticalSB.setEnabled(false);
					horizontalScrollbarChangeMaximum();
					mvcomponent.validate();
				}
			} catch (Exception e) {
			}
		}
		scrollSizeCounter--;
	}

	/**
	 * setzt das Maximum des H_Scrollbars.
	 */
	private void horizontalScrollbarChangeMaximum() {
		scrollSizeCounter++;
		if (scrollSizeCounter < 3) {
			try {
				// The horizontal maximum counts hsbStep units past the visible width. Example: a
				// longest line of 430 px, a VTW of 200 and a step of 10 give 23.
				int max = Math
						.max(0, (maxStringLength - getVTW()) / hsbStep);
				horizontalSB.setMaximum(max);
				if ((max > 0) && (horizontalSB.isEnabled() == false)) {
					horizontalSB.setVisible(true);
					horizontalSB.setEnabled(true);
					// Showing or hiding the horizontal bar changes the text height, so the visible
					// line count is recomputed and the vertical maximum is checked again. The
					// scrollSizeCounter guard bounds this back-and-forth.
					visibleLinesNr = getVisibleLinesNumber();
					verticalScrollbarChangeMaximum();
					mvcomponent.validate();
				}
				if ((max <= 0) && (horizontalSB.isEnabled() == true)) {
					horizontalSB.setVisible(false);
					horizontalSB.setEnabled(false);
					visibleLinesNr = getVisibleLinesNumber();
					verticalScrollbarChangeMaximum();
					mvcomponent.validate();
				}
			} catch (Exception e) {
			}
		}
		scrollSizeCounter--;
	}

	/**
	 * Setzt eine neue maximale Zeile.
	 * 
	 * @param maxStringLength Laenge der Zeile (in Pixel)
	 * @param maxString 
	 */
	private void setNewMaxString(int maxStringLength, String maxString) {
		this.maxStringLength = maxStringLength;
		this.maxString = maxString;
		horizontalScrollbarChangeMaximum();
	}

	/**
	 * Sucht nach einer neuen maximalen Zeile.
	 */
	private void findMaxString() {
		maxStringLength = 0;
		maxString = "";
		for (int i = 0; i < textLines.size(); i++) {
			int l = mvcomponent.getFontMetrics(getFont()).stringWidth(
					(String) textLines.elementAt(i));
			if (l > maxStringLength) {
				maxStringLength = l;
				maxString = (String) textLines.elementAt(i);
			}
		}
	}

	/**
	 * Loescht ein Zeichen an der gegebenen Stelle.
	 * 
	 * @param row Index der Zeile
	 * @param col Index in der Zeile
	 */
	private void deleteCharAt(int row, int col) {
		// At the end of a line, the next line is joined onto this one. On the last line there is
		// no next line, so no text is removed.
		if (((String) textLines.elementAt(row)).length() == col) {
			// Position am Zeilenende: die naechste Zeile wird angehaengt.
			if (row < (textLines.size() - 1)) {
				// nicht die letzte Zeile
				String firstl = (String) textLines.elementAt(row);
				String secondl = (String) textLines.elementAt(row + 1);
				textLines.removeElementAt(row);
				textLines.removeElementAt(row);
				textLines.insertElementAt(firstl + secondl, row);
				int l = mvcomponent.getFontMetrics(getFont())
						.stringWidth((String) textLines.elementAt(row));
				if (l > maxStringLength) {
					setNewMaxString(l, firstl + secondl);
				}
			}
			verticalScrollbarChangeMaximum();
			if (verticalSB.getValue() > verticalSB.getMaximum()) {
				verticalSB.setValue(verticalSB.getMaximum());
			}
		} else {
			String old = (String) textLines.elementAt(row);
			String firstl = old.substring(0, col);
			String secondl = old.substring(col + 1);
			textLines.removeElementAt(row);
			textLines.insertElementAt(firstl + secondl, row);
			// Shortening the longest line can make another line the longest, so all lines are
			// scanned.
			if (old.equals(maxString)) {
				findMaxString();
				horizontalScrollbarChangeMaximum();
			}
		}

		// one character has been removed
  		if (!isChangedEventDisabled) {
			react(new MAWTEvent(this, "CHANGED", "CHANGED", mreactGETTEXT(null)));
		}
	}

	/**
	 * Fuegt ein Zeichen oder Zeilenumbruch ein.
	 * 
	 * @param ch (char oder String)
	 * @param row 
	 * @param col 
	 */
	private void insertCharAt(String ch, int row, int col) {
		// The tail is inserted first and the head at the same index after it. This pushes the tail
		// to row + 1.
		if (ch.equals("\n")) {
			String old = (String) textLines.elementAt(row);
			String buf1 = old.substring(col);
			String buf2 = old.substring(0, col);
			textLines.removeElementAt(row);
			textLines.insertElementAt(buf1, row);
			textLines.insertElementAt(buf2, row);
			// Splitting the longest line makes both halves shorter, so every line is measured
			// again to find the new longest line.
			if (maxString.equals(old)) {
				maxStringLength = 0;
				maxString = "";
				for (int i = 0; i < textLines.size(); i++) {
					int l = mvcomponent.getFontMetrics(getFont())
							.stringWidth(
									(String) textLines.elementAt(i));
					if (l > maxStringLength) {
						maxStringLength = l;
						maxString = (String) textLines.elementAt(i);
					}
				}
				horizontalScrollbarChangeMaximum();
			}
			verticalScrollbarChangeMaximum();
		} else {
			StringBuffer buf1 = new StringBuffer((String) textLines
					.elementAt(row));
			String buf2 = new String(buf1.insert(col, ch));
			textLines.removeElementAt(row);
			textLines.insertElementAt(buf2, row);
			int l = mvcomponent.getFontMetrics(getFont()).stringWidth(
					(String) textLines.elementAt(row));
			if (l > maxStringLength) {
				setNewMaxString(l, (String) textLines.elementAt(row));
			}
		}

		// one character has been added
  		if (!isChangedEventDisabled) {
			react(new MAWTEvent(this, "CHANGED", "CHANGED", mreactGETTEXT(null)));
		}
	}

	/**
	 * Fuegt einen Text ein.
	 * 
	 * @param text 
	 * @param row 
	 * @param col 
	 */
	private void insertTextAt(String text, int row, int col) {
		// Text vor Position col bleibt in der Zeile
		// der Text ab Position col wird als StringBuffer in endText gespeichert
		StringBuffer endText = new StringBuffer((String) textLines
				.elementAt(row));
		textLines.removeElementAt(row);
		textLines
				.insertElementAt(new String(endText).substring(0, col), row);
		// der abgespalten uebrige Teil wird gestrichen
		endText = new StringBuffer(new String(endText).substring(col));
		// die folgenden Zeilen werden hinten an endText gefuegt
		for (int i = row + 1; i < textLines.size(); i++) {
			endText = endText.append("\n");
			endText = endText.append((String) textLines.elementAt(i));
		}
		// textLines wird auf die Zeilen bis row reduziert
		int toDelete = textLines.size() - 1 - row;
		for (int i = 0; i < toDelete; i++) {
			textLines.removeElementAt(row + 1);
		}
		// Der Text wird angehaengt
		appendText(text);
		// eine temp. Cursorposition wird berechnet
		int oldCursorCol = ((String) textLines.lastElement()).length();
		int oldCursorRow = textLines.size() - 1;
		if (!(endText.toString().equals(""))) {
			// der restliche abgeschnittene Text wird angehaengt
			appendText(new String(endText));
		}
		// der Cursor stellt sich hinter den eingefuegten Text
		firstVisibleLineIndex = Math.max(0, oldCursorRow
				- visibleLinesNr + 1);
		verticalSB.setValue(firstVisibleLineIndex);
		setCursorXY(oldCursorCol, oldCursorRow);
	}

	/**
	 * Haengt einen neuen Text hinten an alles an.
	 * 
	 * @param text 
	 */
	private void appendText(String text) {
		boolean ptIsText = false;
		
		// The delimiters are returned as tokens, so each "\n" can be seen. text must not be empty,
		// because the first nextToken call needs a token.
		StringTokenizer st = new StringTokenizer(text, "\n", true);
		int currentTokenLength = 0;
		String currentToken = st.nextToken();
		// A leading text token continues the current last line and does not start a new one.
		if (!currentToken.equals("\n")) {
			ptIsText = true;
			currentToken = ((String) textLines.elementAt(textLines.size() - 1))
					.concat(currentToken);
			textLines.removeElementAt(textLines.size() - 1);
			textLines.addElement(currentToken);
			currentTokenLength = mvcomponent.getFontMetrics(getFont())
					.stringWidth(currentToken);
			if (currentTokenLength > maxStringLength) {
				maxStringLength = currentTokenLength;
				maxString = (String) textLines.lastElement();
			}
		}
		
		while (st.hasMoreTokens()) {
			currentToken = st.nextToken();
			if (!currentToken.equals("\n")) {
				ptIsText = true;
				textLines.addElement(currentToken);
				currentTokenLength = mvcomponent.getFontMetrics(
						getFont()).stringWidth(currentToken);
				if (currentTokenLength > maxStringLength) {
					maxStringLength = currentTokenLength;
					maxString = (String) textLines.lastElement();
				}
			} else {
				// A "\n" adds a line only when it follows another "\n" or ends the text. A "\n"
				// followed by text adds nothing here, because the text token adds the line.
				// Example: "a\n\nb" joins "a" to the last line, then adds "" and "b".
				if (st.hasMoreTokens()) {
					if (!ptIsText) {
						// fall "\n\n"
						textLines.addElement(new String());
					}
				} else {
					// texttoken = "\n" && last token
					textLines.addElement(new String());
				}
				ptIsText = false;
			}
		}
		horizontalScrollbarChangeMaximum();
		verticalScrollbarChangeMaximum();

  		if (!isChangedEventDisabled) {
			react(new MAWTEvent(this, "CHANGED", "CHANGED", mreactGETTEXT(null)));
		}		
	}

	/**
	 * Sets the background of the component.
	 * 
	 * @param bg 
	 */
	public void setBackground(Color bg) {
		super.setBackground(bg);
	}

	/**
	 * Sets the transparency of the component and all part components.
	 * 
	 * @param isTransparent 
	 */
	public void setTransparent(boolean isTransparent) {
		super.setTransparent(isTransparent);
		verticalSB.setTransparent(isTransparent);
		horizontalSB.setTransparent(isTransparent);
	}

	/**
	 * Sets the foreground of the scrollbars.
	 * 
	 * @param color 
	 */
	public void setScrollBarForeground(Color color) {
		verticalSB.setForeground(color);
		horizontalSB.setForeground(color);
	}

	/**
	 * Gets the foreground of the scrollbars.
	 */
	public Color getScrollBarForeground() {
		return verticalSB.getForeground();
	}

	/**
	 * Sets the background of the scrollbars.
	 * 
	 * @param color 
	 */
	public void setScrollBarBackground(Color color) {
		verticalSB.setBackground(color);
		horizontalSB.setBackground(color);
	}

	/**
	 * Gets the background of the scrollbars.
	 */
	public Color getScrollBarBackground() {
		return verticalSB.getBackground();
	}

	/**
	 * Sets the "isChangedEventDisabled" value.
	 * 
	 * @param isChangedEventEnabled 
	 */
	public void setChangedEventEnabled(boolean isChangedEventEnabled) {
		this.isChangedEventDisabled = !isChangedEventEnabled;
	}

	/**
	 * Gets the "isChangedEventDisabled" value.
	 */
	public boolean isChangedEventEnabled() {
		return !isChangedEventDisabled;
	}

	/**
	 * Sets the value for three dimensionality.
	 * 
	 * @param new3D 
	 */
	public void set3D(boolean new3D) {
		is3D = new3D;
		if (is3D) {
			borderWidth = globalBorderWidth;
		} else {
			borderWidth = 0;
		}
	}

	/**
	 * Gets the value for three dimensionality.
	 */
	public boolean is3D() {
		return is3D;
	}

	/**
	 * Sets the embossed state.
	 * 
	 * @param newEmbossed 
	 */
	public void setEmbossed(boolean newEmbossed) {
		isEmbossed = newEmbossed;
	}

	/**
	 * Gets the embossed state.
	 */
	public boolean isEmbossed() {
		return isEmbossed;
	}

	/**
	 * Sets the editable state.
	 * 
	 * @param editable 
	 */
	public void setEditable(boolean editable) {
		isEditable = editable;
	}

	/**
	 * Gets the editable state.
	 */
	public boolean isEditable() {
		return isEditable;
	}

	/**
	 * Sets the "emacs style" state.
	 * 
	 * @param style 
	 */
	public void setEmacsStyle(boolean style) {
		isEmacsStyle = style;
	}

	/**
	 * Gets the "emacs style" state.
	 */
	public boolean isEmacsStyle() {
		return isEmacsStyle;
	}

	/**
	 * Paints the border of the text area.
	 * 
	 * @param g 
	 */
	private void paintBorder(Graphics g) {
		if (is3D) {
			g.setColor(getBackground());
			int hsbw = 0;
			if (horizontalSB.isEnabled()) {
				hsbw = horizontalSB.getSize().height;
			}
			int vsbw = 0;
			if (verticalSB.isEnabled()) {
				vsbw = verticalSB.getSize().width;
			}
			if (borderWidth > 1) {
				// One nested 3D rectangle is drawn per pixel of border width. The area under the
				// scroll bars is left out.
				for (int i = 0; i < borderWidth; i++) {
					g.draw3DRect(i, i, taSize.width
							- vsbw - i * 2 - 1, taSize.height
							- hsbw - i * 2 - 1, isEmbossed);
				}
			} else {
					g.setColor(getForeground());
				g.drawRect(0, 0, taSize.width
							- vsbw - 1, taSize.height - hsbw
							- 1);
			}
		}
	}

	/**
	 * Paints the cursor.
	 * 
	 * @param g 
	 */
	private void paintCursor(Graphics g) {
		// The cursor is drawn only while isActive: a vertical line with 2 px serifs at the top and
		// bottom.
		if (isActive) {
			g.drawLine(cursorX, cursorY, cursorX, cursorY + fontHeight);
			g.drawLine(cursorX - 2, cursorY, cursorX + 2, cursorY);
			g.drawLine(cursorX - 2, cursorY + fontHeight, cursorX + 2,
					cursorY + fontHeight);
		}
	}

	/**
	 * Paints the component.
	 * 
	 * @param g 
	 */
	public void paint(Graphics g) {
// While a border is drawn, its width follows globalBorderWidth, which may change after set3D.
if (borderWidth > 0 && borderWidth != globalBorderWidth) {
	borderWidth = globalBorderWidth;
}

		if (!taSize.equals(getSize())) {
			// Die Groesse hat sich geaendert: Zeilenanzahl und Scrollbars
			// werden neu berechnet.
			taSize = getSize();
			visibleLinesNr = getVisibleLinesNumber();
			// A size change only recomputes the layout and then calls repaint; this pass draws
			// nothing. The same shift as in setFont keeps the last line at the bottom. Example: 20
			// lines, 10 visible, first index 15: dfvli = 10 - (19 - 15) = 6, and the first index
			// becomes 10.
			int dfvli = (visibleLinesNr - ((textLines.size() - 1) - firstVisibleLineIndex));
			if (dfvli > 0) {
				firstVisibleLineIndex = Math.max(
						firstVisibleLineIndex - dfvli + 1, 0);
			}
			verticalSB.setValue(firstVisibleLineIndex);
			verticalScrollbarChangeMaximum();
			horizontalScrollbarChangeMaximum();

			Dimension v_size = verticalSB.getSize();
			Dimension h_size = horizontalSB.getSize();
			v_size.width = scrollbarWidth;
			// Each bar is at most a third of the opposite size. Both then get the same thickness,
			// the smaller of the two. Example: width 15 and height 30 give 10 for both bars.
			if ((v_size.width * 3) > taSize.height) {
				v_size.width = (taSize.height / 3);
			}
			h_size.height = scrollbarWidth;
			if ((h_size.height * 3) > taSize.width) {
				h_size.height = (taSize.width / 3);
			}
			if ((h_size.height < 3) || (v_size.width < 3)) {
				h_size.height = 3;
			}
			if (h_size.height > v_size.width) {
				h_size.height = v_size.width;
			} else {
				v_size.width = h_size.height;
			}

			verticalSB.setSize(v_size);
			horizontalSB.setSize(h_size);
			mvcomponent.validate();
			setCursorXY(cursorCol, cursorRow);
			repaint();
		} else {
			g.setColor(getForeground());
			g.setFont(getFont());
			FontMetrics fm = g.getFontMetrics();
			int dy = fontHeight;
			int tx = textX;
			int ty = textY;
			int selWidth;
			String sbuf;
			Point sB = selectionBegin;
			Point sE = selectionEnd;
			if ((sB.y > sE.y) || (sB.y == sE.y && sB.x > sE.x)) {
				sB = selectionEnd;
				sE = selectionBegin;
			}
			// The loop runs to firstVisibleLineIndex + visibleLinesNr inclusive, so a partly
			// visible last line is still drawn.
			for (int i = firstVisibleLineIndex; i <= firstVisibleLineIndex + visibleLinesNr
					&& i < textLines.size(); i++) {
				// Baselines start one fontHeight down, because ty is advanced before each line.
				ty += dy;
				tx = textX;
				// Selected text is drawn inverted: the foreground fills the area and the text is
				// drawn in the background colour.
				if (selected) {
					if (i == sB.y) {
						// Anfang der Selektion
						sbuf = ((String) textLines.elementAt(i)).substring(0,
								sB.x);
						g.drawString(sbuf, tx + borderWidth, ty + borderWidth);
						tx += mvcomponent.getFontMetrics(getFont())
								.stringWidth(sbuf);
						if (sE.y == i) {
							// Anfang und Ende sind in einer Zeile
							sbuf = ((String) textLines.elementAt(i)).substring(
									sB.x, sE.x);
						} else {
							sbuf = ((String) textLines.elementAt(i)).substring(sB.x);
						}
						selWidth = mvcomponent.getFontMetrics(getFont())
								.stringWidth(sbuf);
						g.setColor(getForeground());
						g.fillRect(tx + borderWidth, ty
								+ borderWidth - fontHeight,
								selWidth, fontHeight + mvcomponent
										.getFontMetrics(getFont())
										.getMaxDescent());
						g.setColor(getBackground());
						g.drawString(sbuf, tx + borderWidth, ty + borderWidth);
						tx += selWidth;
						g.setColor(getForeground());
						// Ende ist in derselben Zeile
						if (sE.y == i) {
							sbuf = ((String) textLines.elementAt(i)).substring(sE.x);
							g.drawString(sbuf, tx + borderWidth, ty + borderWidth);
						}
					} else {
						if ((i > sB.y) && (i < sE.y)) {
							// Mittelzeile einer Selektion
							selWidth = mvcomponent.getFontMetrics(getFont())
									.stringWidth(
											(String) textLines.elementAt(i));
							g.setColor(getForeground());
							g.fillRect(tx + borderWidth, ty
									+ borderWidth - fontHeight,
									selWidth, fontHeight + mvcomponent
											.getFontMetrics(getFont())
											.getMaxDescent());
							g.setColor(getBackground());
							g.drawString((String) textLines.elementAt(i), tx
									+ borderWidth, ty + borderWidth);
							g.setColor(getForeground());
						} else {
							if ((i == sE.y) && (i != sB.y)) {
								// Letzte Zeile einer Selection
								sbuf = ((String) textLines.elementAt(i)).substring(
										0, sE.x);
								selWidth = mvcomponent.getFontMetrics(getFont())
										.stringWidth(sbuf);
								g.setColor(getForeground());
								g.fillRect(tx + borderWidth, ty
										+ borderWidth - fontHeight,
										selWidth, fontHeight + mvcomponent
												.getFontMetrics(getFont())
												.getMaxDescent());
								g.setColor(getBackground());
								g.drawString(sbuf, tx + borderWidth, ty
										+ borderWidth);
								g.setColor(getForeground());
								tx += selWidth;
								sbuf = ((String) textLines.elementAt(i)).substring(sE.x);
								g.drawString(sbuf, tx + borderWidth, ty + borderWidth);
							} else {
								g.drawString((String) textLines.elementAt(i), tx
										+ borderWidth, ty + borderWidth);
							}
						}
					}
				} else {
					g.drawString((String) textLines.elementAt(i), tx
							+ borderWidth, ty + borderWidth);
				}
			}
			paintCursor(g);
			paintBorder(g);
		}
	}

	/**
	 * Bestimmt den neuen Index, die erste in der Komponente sichtbare Zeile,
	 * wenn die Scrollbar bewegt wird.
	 * 
	 * @param event Adjustment
	 */
	public void adjustmentValueChanged(AdjustmentEvent event) {
		// The vertical value is the first visible line index. The horizontal value times hsbStep
		// is the negated textX.
		if (((MTScrollBarIntern) event.getSource()).equals(verticalSB)) {
			firstVisibleLineIndex = verticalSB.getValue();
			FontMetrics fm = mvcomponent.getFontMetrics(getFont());
			cursorY = fontHeight * (cursorRow - firstVisibleLineIndex)
								+ fm.getDescent() + borderWidth;
			repaint();
		} else {
			textX = -(hsbStep * horizontalSB.getValue());
			FontMetrics fm = mvcomponent.getFontMetrics(getFont());
			cursorX = textX + borderWidth
								+ fm.stringWidth(
										((String) textLines
												.elementAt(cursorRow))
												.substring(
														0,
														cursorCol));
			repaint();
		}
	}

	/**
	 * This method checks for the 'selected' state. If the state is already
	 * 'true' no other actions are made. Otherwise a new selection is started
	 * with the current position of the cursor.
	 */
	private void checkForSelectionStart() {
		// An existing selection keeps its anchor. A new one starts as an empty range at the
		// cursor.
		if (!selected) {
			selected = true;
			selectionBegin.setLocation(cursorCol, cursorRow);
			selectionEnd.setLocation(selectionBegin);
		}
	}

	/**
	 * Loescht einen selektierten Textbereich.
	 */
	private void deleteSelected() {
		boolean maxStringChanged = false;
		Point sB = selectionBegin;
		Point sE = selectionEnd;
		// Falls die Selektion von hinten nach vorne gegangen ist
		if ((sB.y > sE.y) || (sB.y == sE.y && sB.x > sE.x)) {
			sB = selectionEnd;
			sE = selectionBegin;
		}
		if (sE.y != sB.y) {
			// Vordere Zeichen der Begin-Zeile
			String sbuf = ((String) textLines.elementAt(sB.y)).substring(
					0, sB.x);
			// Hintere Zeichen der End-Zeile
			sbuf += ((String) textLines.elementAt(sE.y)).substring(sE.x);
			// loesche alle betroffenen Zeilen
			for (int i = 0; i <= sE.y - sB.y; i++) {
				// Each removed line is compared with maxString before it goes. The rescan at the
				// end then runs only if the longest line was affected.
				if (((String) textLines.elementAt(sB.y)).equals(maxString)) {
					maxStringChanged = true;
				}
				textLines.removeElementAt(sB.y);
			}
			textLines.insertElementAt(sbuf, sB.y);
			int l = mvcomponent.getFontMetrics(getFont()).stringWidth(
					sbuf);
			if (l > maxStringLength) {
				maxStringLength = l;
				maxString = sbuf;
				horizontalScrollbarChangeMaximum();
			}
		} else {
			if (((String) textLines.elementAt(sB.y)).equals(maxString)) {
				maxStringChanged = true;
			}
			String sbuf = ((String) textLines.elementAt(sB.y))
					.substring(0, sB.x);
			sbuf += ((String) textLines.elementAt(sB.y)).substring(sE.x);
			textLines.removeElementAt(sB.y);
			textLines.insertElementAt(sbuf, sB.y);
		}
		setCursorXY(sB.x, sB.y);
		verticalScrollbarChangeMaximum();
		// The line count may have shrunk, so the vertical value is clamped to the new maximum.
		if (verticalSB.getValue() > verticalSB.getMaximum()) {
			verticalSB.setValue(verticalSB.getMaximum());
		}
		if (maxStringChanged) {
			findMaxString();
			horizontalScrollbarChangeMaximum();
		}
		selected = false;

		// selected text has been removed
  		if (!isChangedEventDisabled) {
			react(new MAWTEvent(this, "CHANGED", "CHANGED", mreactGETTEXT(null)));
		}
	}

	/**
	 * Gibt den selektierten Text zurueck oder null, wenn nichts selektiert ist.
	 * 
	 * @return 
	 */
	private String getSelected() {
		if (!selected) {
			return null;
		} else {
			Point sB = selectionBegin;
			Point sE = selectionEnd;
			if ((sB.y > sE.y) || (sB.y == sE.y && sB.x > sE.x)) {
				sB = selectionEnd;
				sE = selectionBegin;
			}
			StringBuffer sbuf = new StringBuffer();
			if (sE.y != sB.y) {
				sbuf.append(
						((String) textLines.elementAt(sB.y)).substring(sB.x));
				for (int i = sB.y + 1; i < sE.y; i++) {
					sbuf.append("\n").append((String) textLines.elementAt(i));
				}
				sbuf.append("\n").append(((String) textLines
						.elementAt(sE.y)).substring(0, sE.x));
			} else {
				sbuf.append(((String) textLines.elementAt(sB.y))
						.substring(sB.x, sE.x));
			}
			return new String(sbuf);
		}
	}

	/**
	 * Handles navigation, editing and clipboard keys. 'lastKeyPressProcessed'
	 * tells keyTyped() whether the key has already been handled here.
	 * 
	 * @param event of java.awt (see API)
	 */
	public void keyPressed(KeyEvent event) {
		// prepared for keyTyped()
		lastKeyPressProcessed = true;
		int newRow = 0;

		switch (event.getKeyCode()) {
		case KeyEvent.VK_BACK_SPACE:
			if (isEditable) {
				if (selected) {
					deleteSelected();
				} else {
					if (cursorCol > 0) {
						deleteCharAt(cursorRow, cursorCol - 1);
						setCursorXY(cursorCol - 1, cursorRow);
					} else if (cursorRow > 0) {
						// Backspace at column 0 joins this line onto the previous one and puts the
						// cursor at the old end of that line.
						int nc = ((String) textLines.elementAt(cursorRow - 1))
								.length();
						deleteCharAt(cursorRow - 1, nc);
						setCursorXY(nc, cursorRow - 1);
					}
				}
			}
			selected = false;
			break;
		case KeyEvent.VK_ENTER:
			selected = false;
			if (!isEditable) {
				break;
			}
			insertCharAt("\n", cursorRow, cursorCol);
			// After the split, the cursor goes to the start of the new line.
			setCursorXY(0, cursorRow + 1);
			break;
		case KeyEvent.VK_DOWN:
			// Only Shift alone extends the selection. Shift with another modifier is treated as a
			// plain move and clears the selection.
			if (event.getModifiers() == InputEvent.SHIFT_MASK) {
				checkForSelectionStart();
			} else {
				selected = false;
			}
			if (cursorRow < (textLines.size() - 1)) {
				if (isEmacsStyle) {
					int col = Math.min(cursorCol, ((String) textLines
							.elementAt(cursorRow + 1)).length());
					setCursorXY(col, cursorRow + 1);
				} else {
					// Outside Emacs style the pixel x of the cursor is kept across lines. Emacs
					// style keeps the column index, clamped to the line length.
					setCursorXY(findNearestColumn(cursorX,
							cursorRow + 1), cursorRow + 1);
				}
			}
			break;
		case KeyEvent.VK_RIGHT:
			if (event.getModifiers() == InputEvent.SHIFT_MASK) {
				checkForSelectionStart();
			} else {
				selected = false;
			}
			if (cursorCol < ((String) textLines.elementAt(cursorRow))
					.length()) {
				setCursorXY(cursorCol + 1, cursorRow);
			} else if (cursorRow < (textLines.size() - 1)) {
				setCursorXY(0, cursorRow + 1);
			}
			break;
		case KeyEvent.VK_UP:
			if (event.getModifiers() == InputEvent.SHIFT_MASK) {
				checkForSelectionStart();
			} else {
				selected = false;
			}
			if (cursorRow > 0) {
				if (isEmacsStyle) {
					int col = Math.min(cursorCol, ((String) textLines
								.elementAt(cursorRow - 1)).length());
					setCursorXY(col, cursorRow - 1);
				} else {
					setCursorXY(findNearestColumn(cursorX,
							cursorRow - 1), cursorRow - 1);
				}
			}
			break;
		case KeyEvent.VK_LEFT:
			if (event.getModifiers() == InputEvent.SHIFT_MASK) {
				checkForSelectionStart();
			} else {
				selected = false;
			}
			if (cursorCol > 0) {
				setCursorXY(cursorCol - 1, cursorRow);
			} else if (cursorRow > 0) {
				setCursorXY(((String) textLines.elementAt(cursorRow - 1))
						.length(), cursorRow - 1);
			}
			break;
		case KeyEvent.VK_PAGE_DOWN:
			if (event.getModifiers() == InputEvent.SHIFT_MASK) {
				checkForSelectionStart();
			} else {
				selected = false;
			}
			newRow = Math.min(textLines.size() - 1,
					cursorRow + visibleLinesNr);
			if (isEmacsStyle) {
				setCursorXY(Math.min(cursorCol, ((String) textLines
						.elementAt(newRow)).length()), newRow);
			} else {
				setCursorXY(findNearestColumn(cursorX, newRow),
						newRow);
			}
			break;
		case KeyEvent.VK_PAGE_UP:
			if (event.getModifiers() == InputEvent.SHIFT_MASK) {
				checkForSelectionStart();
			} else {
				selected = false;
			}
			newRow = Math.max(0, cursorRow - visibleLinesNr);
			if (isEmacsStyle) {
				setCursorXY(Math.min(cursorCol, ((String) textLines
						.elementAt(newRow)).length()), newRow);
			} else {
				setCursorXY(findNearestColumn(cursorX, newRow),
						newRow);
			}
			break;
		case KeyEvent.VK_HOME:
			if (event.getModifiers() == InputEvent.SHIFT_MASK) {
				checkForSelectionStart();
			} else {
				selected = false;
			}
			setCursorXY(0, cursorRow);
			break;
		case KeyEvent.VK_END:
			if (event.getModifiers() == InputEvent.SHIFT_MASK) {
				checkForSelectionStart();
			} else {
				selected = false;
			}
			setCursorXY(((String) textLines.elementAt(cursorRow))
					.length(), cursorRow);
			break;
		// CTRL+C: copy the selection
		case KeyEvent.VK_C:
			// If the key is not an exact Ctrl+C with a selection, it goes to keyTyped. There,
			// control characters (31 and below) are ignored.
			if (event.getModifiers() == InputEvent.CTRL_MASK && selected) {
				GTools.setClipboardStringContent(getSelected());
			} else {
				lastKeyPressProcessed = false;
			}
			break;
		// CTRL+V: paste from the clipboard
		case KeyEvent.VK_V:
			if (event.getModifiers() == InputEvent.CTRL_MASK && isEditable) {
				if (selected) {
					deleteSelected();
					// Pasting replaces the selection.
					selected = false;
				}
				mreactINSERT(GTools.getClipboardStringContent());
			} else {
				lastKeyPressProcessed = false;
			}
			break;
		// CTRL+X: cut the selection
		case KeyEvent.VK_X:
			if (event.getModifiers() == InputEvent.CTRL_MASK && selected && isEditable) {
				GTools.setClipboardStringContent(getSelected());
				deleteSelected();
				selected = false;
			} else {
				lastKeyPressProcessed = false;
			}
			break;
		case KeyEvent.VK_DELETE:
			if (isEditable) {
				if (selected) {
					deleteSelected();
				} else {
					// Delete at the end of a line joins the next line onto it.
					deleteCharAt(cursorRow, cursorCol);
					setCursorXY(cursorCol, cursorRow);
				}
			}
			selected = false;
			break;
		case KeyEvent.VK_INSERT:
			// CTRL+INSERT: copy the selection
			if (event.getModifiers() == InputEvent.CTRL_MASK && selected) {
				GTools.setClipboardStringContent(getSelected());
			}

			// SHIFT+INSERT: paste from the clipboard
			if (event.getModifiers() == InputEvent.SHIFT_MASK && isEditable) {
				if (selected) {
					deleteSelected();
					selected = false;
				}
				mreactINSERT(GTools.getClipboardStringContent());
			}
			break;
		default:
			lastKeyPressProcessed = false;
			break;
		}
	}

	/**
	 * placeholder; unused action because no keys must be released
	 * 
	 * @param event of java.awt (see API)
	 */
	public void keyReleased(KeyEvent event) {
	}

	/**
	 * This method is for writing characters into the text area. Only
	 * appendable if @var isEditable is true.
	 * 
	 * @param event of java.awt (see API)
	 */
	public void keyTyped(KeyEvent event) {
		if (!isEditable) {
			return;
		}

		// Only keys not handled in keyPressed are inserted, and only printable ones above 31.
		if (lastKeyPressProcessed == false && event.getKeyChar() > 31) {
			if (selected) {
				deleteSelected();
			}
			insertCharAt(new StringBuilder().append(event.getKeyChar()).toString(), cursorRow, cursorCol);
			setCursorXY(cursorCol + 1, cursorRow);
			repaint();
			return;
		}
	}

	/**
	 * Handles a mouse wheel action by moving the visible scroll bar.
	 * 
	 * @param isUnitScroll 
	 * @param scrollAmount 
	 * @param wheelRotation 
	 * @param wheelClicks 
	 * @param modifiers 
	 */
	public void mouseWheelMoved(boolean isUnitScroll, int scrollAmount, int wheelRotation, int wheelClicks, int modifiers) {
		// The vertical scroll bar has priority over the horizontal one.
		MTScrollBarIntern vert_bar = verticalSB;
		MTScrollBarIntern horiz_bar = horizontalSB;
		
		if (vert_bar.isVisible()) {
			// The step is the increment times scrollAmount times wheelRotation. Example: unit
			// increment 1, amount 3, rotation -1 gives -3.
			vert_bar.setValue(vert_bar.getValue() + (isUnitScroll
					? vert_bar.getUnitIncrement() : vert_bar.getBlockIncrement()) * scrollAmount * wheelRotation);
		} else if (horiz_bar.isVisible()) {
			horiz_bar.setValue(horiz_bar.getValue() + (isUnitScroll
					? horiz_bar.getUnitIncrement() : horiz_bar.getBlockIncrement()) * scrollAmount * wheelRotation);
		}
	}

	/**
	 * Handles mouse button press events over this plugin.
	 * 
	 * @param event 
	 */
	public void mousePressed(MouseEvent event) {
		// Determine current selection coordinates at first.
		int cur_y = findNearestRow(event.getY());
		int cur_x = findNearestColumn(event.getX(), cur_y);
		
		Point sB = selectionBegin;
		Point sE = selectionEnd;
		
		// Switch start and end if selection was done from back to front.
		if ((sB.y > sE.y) || (sB.y == sE.y && sB.x > sE.x)) {
			sB = selectionEnd;
			sE = selectionBegin;
		}
		
		// Check if the current mouse coordinates are inside the selected
		// area. If so, a dragging operation is started.
		if (selected && (sB.y < cur_y || sB.x <= cur_x && sB.y == cur_y)
				&& (sE.y > cur_y || sE.x >= cur_x && sE.y == cur_y)) {
			isSelectionDragging = true;
			setCursor(Cursor.getDefaultCursor());
		} else {
			// Reset translation values.
			translateX = 0;
			translateY = 0;

			// Reset only selection.
			selected = false;
			isSelectionDragging = false;
			
			// Find the real cursor position from relative values.
			findCursorPosition(event.getX(), event.getY());
			
			// Set new coordinates.
			setCursorXY(cursorCol, cursorRow);

			// Keep drag state and cursor.
			setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}

		// Call super processing at the end.
		super.mousePressed(event);
		
		// Reset some drag values if no dragging operation was started.
		if (!isSelectionDragging || !isEditable) {
			// Without a selection drag, or when the field is not editable, the pending drag source
			// is dropped.
			dndSourceTemp = null;
		}
		
		// Reset drag flag here and not at releasing the mouse button.
		wasSelectionDragging = false;
	}

	/**
	 * Handles mouse button release events over this plugin.
	 * 
	 * @param event 
	 */
	public void mouseReleased(MouseEvent event) {
		// Do we need to jump the cursor to the new edit position?
		if (isSelectionDragging && !wasSelectionDragging) {
			wasSelectionDragging = false;
			
			// Begin a new selection.
			selected = false;
			
			// Find the real cursor position from relative values.
			findCursorPosition(event.getX(), event.getY());
			
			// Set new coordinates.
			setCursorXY(cursorCol, cursorRow);
		}
		
		isSelectionDragging = false;
		
		// Reset cursor style.
		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		
		// ensure keyboard focus
		mvcomponent.requestFocus();

		// Call super processing at the end.
		super.mouseReleased(event);
	}

	/**
	 * Handles mouse drag events over this plugin.
	 * 
	 * @param event 
	 */
	public void mouseDragged(MouseEvent event) {
		if (!isSelectionDragging) {
			// start or change selection
			if (!selected) {
				selectionBegin.setLocation(cursorCol, cursorRow);
				selectionEnd.setLocation(selectionBegin);
			}
			selected = true;
			
			// Find the real cursor position from relative values.
			int newRow = findNearestRow(event.getY());
			
			// Dragging past the top or bottom edge moves one extra line per drag event, which
			// scrolls the view.
			if (event.getY() < borderWidth && newRow > 0) {
				newRow--;
			}
			
			if (event.getY() > getVTH() + borderWidth
					&& newRow < (textLines.size() - 1)) {
				newRow++;
			}
			
			int newCol = findNearestColumn(event.getX(), newRow);
			
			// Dragging past the left or right edge moves one extra column per event.
			if (event.getX() < borderWidth && newCol > 0) {
				newCol--;
			}
			
			if (event.getX() > getVTW() + borderWidth
					&& newCol < ((String) textLines
							.elementAt(newRow)).length()) {
				newCol++;
			}

			// set new coordinates
			setCursorXY(newCol, newRow);
		} else {
			// Set flag for end of selection dragging.
			wasSelectionDragging = true;
		}

		// Call super processing at the end.
		super.mouseDragged(event);
	}

	/**
	 * Tells this part the known events and action arguments
	 * 
	 * @return 
	 */
	public String[] getPluginEvents() {
		return new String[] { "CHANGED" };
	}

	/**
	 * Gets the plugins current values.
	 * 
	 * @return 
	 */
	public Hashtable collectCurrentValues() {
		Hashtable res = super.collectCurrentValues();
		res.put("comp.TOOLTIP", (getToolTipText() != null) ? getToolTipText() : "");
		res.put("comp.LABEL", mreactGETTEXT(null));
		res.put("comp.ENABLED", isEnabled() ? "1" : "0");
		res.put("comp.VISIBLE", isVisible() ? "1" : "0");
		res.put("comp.BACKGROUND", GTools.getColor(getBackground()));
		res.put("comp.FOREGROUND", GTools.getColor(getForeground()));
		res.put("comp.FONT", GTools.getFont(getFont()));
		res.put("comp.TRANSPARENT", isTransparent() ? "1" : "0");
		res.put("comp.FOCUS", isFocusTraversable() ? "1" : "0");
		// Layout codes: 0 is Center, 1 is Left, 2 is Right. Other values store no TEXTSTYLE.
		switch (getInternLayout()) {
		case 0:
			res.put("comp.TEXTSTYLE", "Center");
			break;
		case 1:
			res.put("comp.TEXTSTYLE", "Left");
			break;
		case 2:
			res.put("comp.TEXTSTYLE", "Right");
			break;
		}
		res.put("comp.USERTHREADS", getUserThreadNames() == null ? "" : getUserThreadNames());
		res.put("comp.TRANSPARENT", isTransparent() ? "1" : "0");
		res.put("comp.EMBOSSED", isEmbossed() ? "1" : "0");
		res.put("comp.EDITABLE", isEditable() ? "1" : "0");
		res.put("comp.BORDER3D", is3D() ? "1" : "0");
		return res;
	}

	/**
	 * Changes the current state by the hash table values.
	 * 
	 * @param data is the hashtable containing all values.
	 */
	public void provideCurrentValues(Hashtable data) {
		if (data == null) {
			return;
		}
		super.provideCurrentValues(data);
		try {
			setToolTipText(data.get("comp.TOOLTIP").toString());
			// Setting the text fires CHANGED unless change events are disabled.
			mreactSETTEXT(data.get("comp.LABEL").toString());
			setEnabled(Integer.parseInt(data.get("comp.ENABLED").toString()) == 1);
			setVisible(Integer.parseInt(data.get("comp.VISIBLE").toString()) == 1);
			setForeground(GTools.getColor(data.get("comp.FOREGROUND").toString(), getForeground()));
			setBackground(GTools.getColor(data.get("comp.BACKGROUND").toString(), getBackground()));
			setFont(GTools.getFont(data.get("comp.FONT").toString(), getFont()));
			setTransparent(Integer.parseInt(data.get("comp.TRANSPARENT").toString()) == 1);
			setFocusTraversable(Integer.parseInt(data.get("comp.FOCUS").toString()) == 1);
			// Keys are applied in order. A missing key or a bad number throws; it is printed and
			// the remaining keys are skipped.
			String ts = data.get("comp.TEXTSTYLE").toString();
			String ut = data.get("comp.USERTHREADS").toString();
			// Duplicate thread names are removed before they are stored.
			ut = Tools.arrayToString(Tools.removeDuplicateStrings(Tools.stringToArray(ut)), "\n");
			setUserThreadNames(ut);
			if ("Left".equals(ts)) {
				setInternLayout(1);
			} else if ("Right".equals(ts)) {
				setInternLayout(2);
			} else {
				setInternLayout(0);
			}

			set3D(Integer.parseInt(data.get("comp.BORDER3D").toString()) == 1);
			setEmbossed(Integer.parseInt(data.get("comp.EMBOSSED").toString()) == 1);
			setEditable(Integer.parseInt(data.get("comp.EDITABLE").toString()) == 1);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
