/*
 * Implements a single-line editable text field on top of MTLabel, in which the character index
 * cursorLocation and the selectionBegin/selectionEnd pair are the shared state that every key,
 * mouse, paint and event handler reads and rewrites. keyPressed handles editing keys, clipboard
 * shortcuts and caret movement, while keyTyped inserts printable characters, and a flag set by the
 * first tells the second to skip one event. paint scrolls the text offset until the caret is
 * visible and draws the caret, and getCursorIndex maps a mouse x coordinate back to a character
 * index. setText truncates to the symbol limit and passes the text through
 * Tools.removeWhitespaces, plus trimming in auto-trim mode; if that changes the text, a background
 * thread blinks the border and then fires CHANGED. react handles named events, including the cut,
 * copy and drop steps of drag-and-drop.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

//**************************************************************************************************
//**************************************************************************************************
//**************************************************************************************************
public class MTText extends MTLabel implements KeyListener {
  static final long serialVersionUID = 8124121458703538347L;
  
  //************************************************************************************************
  protected int cursorLocation = 0;
  
  //************************************************************************************************
  private transient boolean isSelectionDragging = false;
  /**
   * Set by mouseDragged when the mouse moves during a selection drag; mouseReleased reads it to
   * tell a plain click inside a selection, which collapses it, from a real drag.
   */
  private transient boolean wasSelectionDragging = false;
  
  //************************************************************************************************
  protected boolean isEditable = true;
  protected boolean isAutoTrimMode = false;
  
  /**
   * Zero means no limit; setText, keyTyped and setMaxSymbolsNumber truncate text beyond a positive
   * value.
   */
  private int maxSymbolsNumber = 0;
  
  //************************************************************************************************
  private transient boolean painting;
  
  /**
   * Set by keyPressed for VK_DELETE so that the keyTyped event that follows, which may carry char
   * 127, does not delete a second character; keyTyped clears it again.
   */
  private transient boolean shouldNotGetNextSymbol;
  
  /**
   * run() compares the current thread against this field, so a later setText that replaces it
   * makes an older blinking loop stop early and leave the final reset to the newer thread.
   */
  protected transient Thread correctionThread;
  /**
   * When non-null, paint draws a one-pixel border rectangle in this color; run() toggles it
   * between the foreground color and null.
   */
  protected transient Color correctionColor;
  /**
   * Text stored by the last setText after cleaning; Escape and CANCELTEXT restore it, and edits
   * made through super.setText do not change it.
   */
  protected transient String lastSetText;
  
  //************************************************************************************************
  public MTText() {
    mvcomponent.addKeyListener(this);
    // Layout 1 is the left-aligned mode ("Left" in collectCurrentValues); the override of
    // setInternLayout also moves the caret to the end of the text.
    setInternLayout(1);
    set3D(true);
    setEmbossed(false);
    setFocusTraversable(true);
  }
  
  //************************************************************************************************
  public void setText(String str) {
    // Both returns skip the cursor reset, the cleaning thread and the lastSetText update, so
    // setting the same text again leaves the caret where it is.
    if ((str == null) && (text == null)) return;
    if ((text != null) && (text.equals(str))) return;
    
    //******
    if (str == null) str = "";
    
    //******
    if ((str.length() > maxSymbolsNumber) && (maxSymbolsNumber != 0)) {
      str = str.substring(0, maxSymbolsNumber);
    }
    
    //******
    cursorLocation = 0;
    super.setText(str);
    
    //******
    String str_clean = Tools.removeWhitespaces(str);
    
    if (isAutoTrimMode) {
      str_clean = str_clean.trim();
    }
    
    // Comparing interned strings by identity compares their contents; when cleaning changed the
    // text, the cleaned form replaces it and a thread running this object's run() starts the
    // blinking feedback.
    if (str.intern() != str_clean.intern()) {
      super.setText(str_clean);
      
      correctionThread = new Thread(this, getName() + ".TextCorrection");
      correctionThread.start();
    }
    
    // Records the text as actually stored, which is the cleaned form when a correction happened.
    lastSetText = getText();
  }
  
  public void run() {
    // The same run() serves the correction thread and whatever thread MTLabel runs; any other
    // thread is passed to super.run().
    if (Thread.currentThread() == correctionThread) {
      // blink the border to show that the text was corrected
      try {
        // Twenty steps of 200 ms take about four seconds: even steps set the border to the
        // foreground color and odd steps clear it, giving ten blinks. The loop leaves early once a
        // newer setText has replaced correctionThread.
        for (int i = 0; (i < 20) && (Thread.currentThread() == correctionThread); i++) {
          if (i % 2 == 0) {
            correctionColor = getForeground();
          } else {
            correctionColor = null;
          }
          
          repaint();
         
          Thread.sleep(200);
        }
      } catch (Exception e) {}
      
      // Only the thread still registered clears the color and the field, so a superseded thread
      // does not erase the state of a newer blink.
      if (Thread.currentThread() == correctionThread) {
        correctionThread = null;
        correctionColor = null;
        repaint();
      }
      
      // CHANGED is reported only after the blinking ends and carries the text field's current
      // value.
      if (!isChangedEventDisabled) {
        react(new MAWTEvent(this, "CHANGED", "CHANGED", text));
      }
    } else {
      super.run();
    }
  }
  
  //************************************************************************************************
  public void keyPressed(KeyEvent e) {
    // This local text shadows the field and is a snapshot taken before any edit; the arrow, Home
    // and End branches below compare cursorLocation against this snapshot.
    String text = getTranslatedText();
    
    String text_begin = text.substring(0, cursorLocation);
    
    String text_end;
    // Cleared on every press so that only a Delete press suppresses the next keyTyped.
    shouldNotGetNextSymbol = false;
    
    if (cursorLocation >= text.length()) {
      text_end = "";
    } else {
      text_end = text.substring(cursorLocation);
    }
    
    //******************************************************
    if (((e.getKeyChar() == '\n') || (e.getKeyCode() == KeyEvent.VK_ENTER)) && isEditable) {
      // Enter sends the whole text out as SENDTEXT through the two-argument react.
      react(new MAWTEvent(this, "SENDTEXT", "SENDTEXT", getText()), getText());
    } else if (((e.getKeyChar() == 27) || (e.getKeyCode() == KeyEvent.VK_ESCAPE)) && isEditable) {
      // Escape restores the last text given to setText, which also resets the caret to 0, and then
      // reports CANCELTEXT.
      if (lastSetText != null) {
        setText(lastSetText);
        react(new MAWTEvent(this, "CANCELTEXT", "CANCELTEXT", getText()), getText());
      }
    } else if (((e.getKeyChar() == 8) || (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)) && isEditable) {
      // A selection is removed instead of one character; the caret goes to selectionBegin, clamped
      // to the shortened text.
      if (removeSelectedText()) {
        cursorLocation = selectionBegin;
        text = getTranslatedText();
        if (cursorLocation > text.length()) {
          cursorLocation = text.length();
        }
      } else if (cursorLocation > 0) {
        if (text_begin.length() > 0) {
          cursorLocation--;
          
          // In left layout the offset is the index of the first visible character; if the caret
          // moved before it, scrolling back one character keeps it visible, e.g. offset 5 and
          // caret 4 give offset 4.
          int text_offset = getTextOffset();
          
          if (internLayout == 1) {
            if (text_offset > cursorLocation) {
              setTextOffset(text_offset - 1);
            }
          }
          
          // super.setText stores the edit directly, so typing edits skip truncation, cleaning, the
          // caret reset and the lastSetText update that this class's setText performs.
          super.setText(text_begin.substring(0, text_begin.length() - 1) + text_end);
          
          selectionBegin = selectionEnd = cursorLocation;
        }
      }
      
      repaint();
    } else if ((isEditable) && (e.getKeyCode() == KeyEvent.VK_DELETE)) {
      // Delete is handled here and the matching keyTyped is suppressed so the character after the
      // caret is removed only once.
      shouldNotGetNextSymbol = true;
      
      if (removeSelectedText()) {
        cursorLocation = selectionBegin;
      } else if (cursorLocation < text.length()) {
        // Removes the single character after the caret; the caret index stays the same.
        super.setText(text_begin + text_end.substring(1));
        
        selectionBegin = selectionEnd = cursorLocation;
      }
    }
    
    //******************************************************
    if (e.isControlDown() || e.isShiftDown()) {
      // Clipboard shortcuts are checked only when Ctrl or Shift is held.
      int key = e.getKeyCode();
      String current_selection = getSelectedText();
      
      // Copy and cut need a non-empty selection and are skipped for hidden text, so masked content
      // never reaches the clipboard.
      if ((e.isControlDown()) && (current_selection.length() > 0) && (!isHidden)) {
        if ((key == KeyEvent.VK_C) || (key == 'c') || (key == KeyEvent.VK_INSERT)) {
          GTools.setClipboardStringContent(current_selection);
        } else if (((key == KeyEvent.VK_X) || (key == KeyEvent.VK_X)) && isEditable) {
          if (!isHidden) {
            GTools.setClipboardStringContent(current_selection);
          }
          
          if (removeSelectedText()) {
            cursorLocation = selectionBegin;
          } else {
            selectionBegin = selectionEnd = cursorLocation;
          }
        }
      }
      
      // Paste replaces any selection and then goes through insertText, so pasted text is truncated
      // and cleaned by setText, and the caret lands after the inserted part.
      if ((isEditable) && ((((e.isControlDown()) && (key == KeyEvent.VK_V)) || (key == 'v')) || ((e.isShiftDown()) && (key == KeyEvent.VK_INSERT)))) {
        String current_clipboard = GTools.getClipboardStringContent();
        
        // An empty clipboard changes nothing, including the selection.
        if (current_clipboard.length() > 0) {
          if (removeSelectedText()) {
            cursorLocation = selectionBegin;
          }
          
          insertText(current_clipboard);
          
          selectionBegin = selectionEnd = cursorLocation;
        }
      }
    }
    
    //******************************************************
    if (internLayout == 0) {
      // Center layout has no caret navigation; editing above still applies but arrow, Home and End
      // keys are ignored.
      return;
    }
    
    //******************************************************
    if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
      // With Shift, only selectionEnd follows the caret and selectionBegin stays as the anchor, so
      // the range may end before it begins.
      if (cursorLocation < text.length()) {
        cursorLocation++;
        
        if (e.isShiftDown()) {
          selectionEnd = cursorLocation;
        } else {
          selectionBegin = selectionEnd = cursorLocation;
        }
        
        repaint();
      }
    } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
      if (cursorLocation > 0) {
        cursorLocation--;
        
        // Moving left past the first visible character scrolls the left-aligned text back by one,
        // as in Backspace.
        int text_offset = getTextOffset();
        
        if (internLayout == 1) {
          if (text_offset > cursorLocation) {
            setTextOffset(text_offset - 1);
          }
        }
        
        if (e.isShiftDown()) {
          selectionEnd = cursorLocation;
        } else {
          selectionBegin = selectionEnd = cursorLocation;
        }
        
        repaint();
      }
    } else if (e.getKeyCode() == KeyEvent.VK_HOME) {
      // Home resets the scroll offset as well; the selection update below runs even when the caret
      // was already at 0.
      if (cursorLocation > 0) {
        cursorLocation = 0;
        
        setTextOffset(0);
        
        repaint();
      }
      
      if (e.isShiftDown()) {
        selectionEnd = cursorLocation;
      } else {
        selectionBegin = selectionEnd = cursorLocation;
      }
    } else if (e.getKeyCode() == KeyEvent.VK_END) {
      if (cursorLocation < text.length()) {
        cursorLocation = text.length();
        
        // In right layout the offset counts characters hidden to the right of the visible text, so
        // 0 shows the end of the text where the caret now is.
        if (internLayout == 2) {
          setTextOffset(0);
        }
        
        if (e.isShiftDown()) {
          selectionEnd = cursorLocation;
        } else {
          selectionBegin = selectionEnd = cursorLocation;
        }
        
        repaint();
      }
    }
  }
  
  public void keyReleased(KeyEvent e) {}
  
  public void keyTyped(KeyEvent e) {
    // Consumes the one keyTyped event that follows a Delete press already handled in keyPressed.
    if (shouldNotGetNextSymbol) {
      shouldNotGetNextSymbol = false;
      return;
    }
    
    String text = getTranslatedText();
    
    String text_begin = text.substring(0, cursorLocation);
    
    String text_end;
    
    if (cursorLocation >= text.length()) {
      text_end = "";
    } else {
      text_end = text.substring(cursorLocation);
    }
    
    char key = e.getKeyChar();
    
    if (isEditable) {
      // Char 127 is treated as Delete when it arrives without a preceding VK_DELETE press.
      if (key == 127) { // DELETE
        if (removeSelectedText()) {
          cursorLocation = selectionBegin;
        } else if (cursorLocation < text.length()) {
          super.setText(text_begin + text_end.substring(1));
        }
      } else if (key > 31) { // typed symbol
        // Typing over a selection replaces it, so the text and its split at the caret are
        // recomputed after removal.
        if (removeSelectedText()) {
          text = getTranslatedText();
          cursorLocation = selectionBegin;
          // update begin and end indexes of text
          text_begin = text.substring(0, cursorLocation);
          if (cursorLocation >= text.length()) {
            text_end = "";
          } else {
            text_end = text.substring(cursorLocation);
          }
        }
        
        cursorLocation ++;
        String text_new = text_begin + key + text_end;
        // Example: limit 3, text "abc", caret 1; typing 'x' gives "axbc", cut to "axb", with the
        // caret at 2.
        if ((text_new.length() > maxSymbolsNumber) && (maxSymbolsNumber != 0)) {
          text_new = text_new.substring(0, maxSymbolsNumber);
          if (cursorLocation > maxSymbolsNumber) cursorLocation = maxSymbolsNumber;
        }
        super.setText(text_new);
        
        selectionBegin = selectionEnd = cursorLocation;
      }
    }
  }
  
  //************************************************************************************************
  public void mousePressed(MouseEvent e) {
    mvcomponent.requestFocus();
    
    //******
    int location = getCursorIndex(e.getX());
    // The selection is normalized because extending leftward with Shift leaves selectionEnd before
    // selectionBegin.
    int sel_begin = selectionBegin;
    int sel_end = selectionEnd;
    
    if (sel_begin > sel_end) {
      sel_begin = selectionEnd;
      sel_end = selectionBegin;
    }
    
    // A press inside a non-empty selection starts a selection drag for drag-and-drop instead of
    // moving the caret.
    if ((sel_begin < sel_end) && (sel_begin <= location) && (location <= sel_end)) {
      isSelectionDragging = true;
      
      setCursor(Cursor.getDefaultCursor());
    } else {
      // Any other press collapses the selection at the clicked character and shows the text
      // cursor.
      cursorLocation = selectionEnd = selectionBegin = getCursorIndex(e.getX());
      
      repaint();
      
      isSelectionDragging = false;
      
      setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    }
    
    super.mousePressed(e);
    
    //******
    if ((!isSelectionDragging) || (!isEditable) || (isHidden)) {
      // The drag source recorded by super.mousePressed is dropped unless the press began a
      // selection drag in an editable, non-hidden field.
      dndSourceTemp = null;
    }
    
    wasSelectionDragging = false;
  }
  
  public void mouseReleased(MouseEvent e) {
    if (!isSelectionDragging) {
      // A normal release extends the selection from the press point to the release point.
      cursorLocation = selectionEnd = getCursorIndex(e.getX());
    }
    
    repaint();
    
    super.mouseReleased(e);
    
    // A press inside a selection that never moved the mouse counts as a click and collapses the
    // selection there.
    if ((isSelectionDragging) && (!wasSelectionDragging)) {
      wasSelectionDragging = false;
      cursorLocation = selectionEnd = selectionBegin = getCursorIndex(e.getX());
    }
    
    //******
    setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    isSelectionDragging = false;
  }
  
  public void mouseDragged(MouseEvent e) {
    // Without a selection drag, dragging extends the selection live; during one, only the fact
    // that the mouse moved is recorded.
    if (!isSelectionDragging) {
      cursorLocation = selectionEnd = getCursorIndex(e.getX());
      
      repaint();
    } else {
      wasSelectionDragging = true;
    }
    
    super.mouseDragged(e);
  }
  
  //************************************************************************************************
  public void setInternLayout(int internLayout) {
    // Changing layout puts the caret at the end of the text, whose scroll position depends on
    // layout.
    cursorLocation = getTranslatedText().length();
    
    super.setInternLayout(internLayout);
  }

  //************************************************************************************************
  public void setEditable(boolean editable) {
    isEditable = editable;
  }
  
  public boolean isEditable() {
    return isEditable;
  }
  
  //************************************************************************************************
  public void setMaxSymbolsNumber(int maxSymbolsNumber) {
    // Negative limits mean no limit; existing text over a new positive limit is truncated through
    // setText, which also resets the caret to 0.
    if (maxSymbolsNumber < 0) maxSymbolsNumber = 0;
    this.maxSymbolsNumber = maxSymbolsNumber;
    
    String old_text = getText();
    
    if ((old_text.length() > maxSymbolsNumber) && (maxSymbolsNumber != 0)) {
      setText(old_text.substring(0, maxSymbolsNumber));
    }
  }
  
  public int getMaxSymbolsNumber() {
    return maxSymbolsNumber;
  }
  
  //************************************************************************************************
  public void setAutoTrimMode(boolean isAutoTrimMode) {
    this.isAutoTrimMode = isAutoTrimMode;
  }
  
  public boolean isAutoTrimMode() {
    return isAutoTrimMode;
  }
  
  //************************************************************************************************
  public void insertText(String text) {
    // Example: text "abcd", caret 2, inserting "XY" gives "abXYcd" with the caret at 4; setText
    // resets the caret, so each branch sets it again afterwards.
    String old_text = getTranslatedText();
    
    if (cursorLocation == 0) {
      setText(text + old_text);
      cursorLocation = text.length();
    } else if (cursorLocation < old_text.length()) {
      String tmp = old_text.substring(0, cursorLocation) + text;
      
      setText(tmp + old_text.substring(cursorLocation));
      
      cursorLocation = tmp.length();
    } else {
      setText(old_text + text);
      
      cursorLocation = getTranslatedText().length();
    }
    
    repaint();
  }
  
  //************************************************************************************************
  public void paint(Graphics gr) {
    // Center layout draws no caret and does no scrolling.
    if (internLayout == 0) {
      super.paint(gr);
      
      return;
    }
    
    try {
      // The painting flag skips the caret logic for a paint that starts while another is running;
      // the caret is drawn only while the component is active.
      if (isActive && !painting) {
        painting = true;
        
        int border_width = 0;
        
        if (is3D()) {
          border_width = globalBorderWidth;
        }
        
        FontMetrics fm = gr.getFontMetrics();
        
        int maxLetterWidth = 0;
        
        // The width of "*" for masked text or "M" otherwise estimates a character width, used to
        // decide how many characters to scroll per step.
        if (isHidden) {
          maxLetterWidth = fm.stringWidth("*");
        } else {
          maxLetterWidth = fm.stringWidth("M");
        }
        
        String text = isHidden ? getHiddenText() : getTranslatedText();
        int cursor_x = 0;
        Dimension size = mvcomponent.getSize();
        
        // shift the text offset until the cursor is visible
        for (int text_offset = getTextOffset(); true;) {
          // The offset is moved in jumps of len characters and the caret position is re-measured
          // until it fits inside the visible width.
          if (internLayout == 1) {
            if (text_offset > cursorLocation) {
              text_offset = cursorLocation;
            }
            
            cursor_x = fm.stringWidth(text.substring(text_offset, cursorLocation)) + border_width;
            
            // Estimates how many characters fit in the remaining width, e.g. width 100, border 2,
            // caret x 10 and letter width 8 give 94 / 8 = 11, with a minimum of 1.
            int len = Math.abs((border_width * 2 - cursor_x) + size.width) / maxLetterWidth;
            if (len < 1) {
              len = 1;
            }
            
            if ((cursor_x < border_width) && (text_offset >= len)) {
              text_offset -= len;
              
              continue;
            } else if ((cursor_x >= size.width - 3 - border_width) && (text_offset + len < cursorLocation)) {
              text_offset += len;
            
              continue;
            } else {
              setTextOffset(text_offset);
            }
          } else if (internLayout == 2) {
            // In right layout the text is anchored at the right edge, so a caret at the end sits
            // there and otherwise is measured leftward from that edge.
            if (cursorLocation >= text.length()) {
              cursor_x = size.width - 3 - border_width;
            } else {
              if (cursorLocation > text.length() - text_offset) {
                text_offset = text.length() - cursorLocation;
              }
              
              // The pixel width between the caret and the last visible character is subtracted
              // from the right edge to get the caret's x.
              cursor_x = size.width - fm.stringWidth(text.substring(cursorLocation, text.length() - text_offset)) - border_width;
            }
            
            int len = Math.abs(border_width - cursor_x) / maxLetterWidth;
            if (len < 1) {
              len = 1;
            }
            
            if ((cursor_x < border_width) && (text.length() - text_offset + len > cursorLocation)) {
              text_offset += len;
              
              continue;
            } else if ((cursor_x > size.width - (border_width * 2)) && (text_offset >= len)) {
              text_offset -= len;
              
              continue;
            } else {
              setTextOffset(text_offset);
            }
          } else {
            continue;
          }
          
          break;
        }
        
        // The label draws the scrolled text first, so the caret lines go on top of it.
        super.paint(gr);
        
        int cursor_heigth = fm.getHeight();
        int cursor_y = (size.height - cursor_heigth) / 2;
        
        gr.setColor(getForeground());
        
        // The caret is a vertical line one font-height tall, centered vertically, with 5-pixel
        // horizontal bars at top and bottom.
        gr.drawLine(cursor_x, cursor_y, cursor_x, cursor_y + cursor_heigth);
        gr.drawLine(cursor_x - 2, cursor_y, cursor_x + 2, cursor_y);
        gr.drawLine(cursor_x - 2, cursor_y + cursor_heigth, cursor_x + 2, cursor_y + cursor_heigth);
      } else {
        super.paint(gr);
      }
      
      // A local copy is taken because the correction thread may set the field to null between the
      // check and the drawing.
      Color local_correction_color = correctionColor;
      
      if (local_correction_color != null) {
        Dimension size = mvcomponent.getSize();
        
        gr.setColor(local_correction_color);
        gr.drawRect(0, 0, size.width - 1, size.height - 1);
      }
    } catch (Exception e) {}
    
    // Reset after the try block, so an exception swallowed during drawing does not stop later
    // paints from drawing the caret.
    painting = false;
  }
  
  //************************************************************************************************
  public int getCursorIndex(int x) {
    // Masked text is measured as shown on screen so that click positions match the displayed
    // characters.
    String local_text = isHidden ? getHiddenText() : getTranslatedText();
    
    return getCursorIndexForString(local_text, x);
  }
  
  public int getCursorIndexForString(String local_text, int x) {
    try {
      // Any failure while measuring, such as an offset outside the string, yields index 0.
      int text_length = local_text.length();
      int text_offset = getTextOffset();
      FontMetrics fm = mvcomponent.getFontMetrics(getFont());
      
      if (internLayout == 0) {
        // Center layout always places the caret at the end of the text.
        return text_length;
      } else if (internLayout == 1) {
        if (x < 0) {
          // A negative x, left of the component, maps into the prefix scrolled out of view: for a
          // 40-pixel prefix and x = -10, the search looks 30 pixels into that prefix.
          local_text = local_text.substring(0, text_offset);
          
          if (local_text.length() == 0) {
            return 0;
          } else {
            return getCursorIndexResult(local_text, fm.stringWidth(local_text) + x);
          }
        } else {
          // Visible clicks are resolved within the visible part and shifted by the scroll offset
          // back to a whole-text index.
          local_text = local_text.substring(text_offset);
          
          return getCursorIndexResult(local_text, x) + text_offset;
        }
      } else {
        if (x > getSize().width) {
          // In right layout an x beyond the width maps into the suffix hidden to the right,
          // measured from its start.
          local_text = local_text.substring(text_length - text_offset);
          
          if (local_text.length() == 0) {
            return 0;
          } else {
            return getCursorIndexResult(local_text, x - getSize().width) + text_length - text_offset;
          }
        } else {
          local_text = local_text.substring(0, text_length - text_offset);
          Point p = GTools.computeStringCoordinates(mvcomponent, local_text);
          int border_width = 0;
          
          if (is3D()) {
            border_width = globalBorderWidth;
          }
          
          // The point from GTools.computeStringCoordinates, doubled and reduced by the border
          // width, is used as the text's left start; x is shifted by it, and a click left of a
          // positive start gives index 0.
          p.x = p.x * 2 - border_width;
          
          if (p.x < 0) {
            x -= p.x;
          } else if (p.x > x) {
            return 0;
          } else if (p.x > 0) {
            x -= p.x;
          }
          
          return getCursorIndexResult(local_text, x);
        }
      }
    } catch (Throwable exc) {
      return 0;
    }
  }
  
  public int getCursorIndexResult(String localText, int x) {
    // Out-of-range x values return the first or last position without measuring individual
    // characters.
    if (x <= 0) {
      return 0;
    }
    
    int part_location = 0;
    int text_length = localText.length();
    FontMetrics fm = mvcomponent.getFontMetrics(getFont());
    int text_width = fm.stringWidth(localText);
    
    if (x >= text_width) {
      return text_length;
    }
    
    if (text_length == 0) {
      return 0;
    }
    
    // binary search for the character under x
    while (text_length > 1) {
      // Binary search halves the string: if the left half is at least x wide the search stays
      // there, otherwise it moves to the right half and x is reduced by the left half's width.
      // Example with four 10-pixel characters and x = 25: "ab" is 20 < 25, so part 2 and x = 5;
      // then "c" is 10 >= 5, leaving "c".
      int half_length = text_length / 2;
      String left_part = localText.substring(0, half_length);
      
      text_width = fm.stringWidth(left_part);
      
      if (text_width >= x) {
        localText = left_part;
      } else if (text_width < x) {
        part_location += half_length;
        localText = localText.substring(half_length);
        
        x -= text_width;
      }
      
      text_length = localText.length();
    }
    
    // text_width holds the last measured left-part width; in the example, 5 is below 9.5, so the
    // result is 2, the index of the character under the click.
    if (x >= text_width - 0.5) {
      return part_location + 1;
    }
    
    return part_location;
  }
  
  //************************************************************************************************
  public String[] getReceivableMAWTEvents() {
    // These event names are added to those MTLabel already accepts.
    String[] ret = {"APPEND", "INSERT",
                    "SENDTEXT", "CANCELTEXT", "ENABLEEDIT", "DISABLEEDIT",
                    "CUTONDRAG", "COPYONDRAG", "INSERTONDROP"};
    
    String[] other = super.getReceivableMAWTEvents();
    ret = (String[])Tools.concatenate(other, ret);
    
    return ret;
  }
  
  //************************************************************************************************
  public void react(MAWTEvent ev) {
    if (ev.eventname.equals("ENABLEEDIT")){
      setEditable(true);
    } else if (ev.eventname.equals("DISABLEEDIT")){
      setEditable(false);
    } else if (ev.eventname.equals("CANCELTEXT")){
      if (lastSetText != null) {
        setText(lastSetText);
      }
    } else if (ev.eventname.equals("APPEND") && (ev.data != null)){
      setText(getText() + ev.data.toString());
      cursorLocation = getText().length();
      repaint();
    } else if (ev.eventname.equals("INSERT") && (ev.data != null)){
      insertText(ev.data.toString());
    } else if (ev.eventname.equals("COPYONDRAG")) {
      // COPYONDRAG puts the selected text into ev.data and returns without the final react call.
      ev.data = reactOnGET(ev, getSelectedText());
      return;
    } else if (ev.eventname.equals("CUTONDRAG")) {
      // CUTONDRAG records the ordered selection range, y always 0 for a single line, and the
      // current scroll offset, so a later drop into this same field can rebuild the layout the cut
      // came from.
      int begin = selectionBegin;
      int end = selectionEnd;
      
      if (begin > end) {
        end = selectionBegin;
        begin = selectionEnd;
      }
      
      Hashtable data = new Hashtable();
      
      data.put("type", "text.selection");
      data.put("selection.begin.x", new Integer(begin));
      data.put("selection.begin.y", new Integer(0));
      data.put("selection.end.x", new Integer(end));
      data.put("selection.end.y", new Integer(0));
      data.put("text.offset", new Integer(getTextOffset()));
      
      dragInternData = data;
      
      String selected_text = getSelectedText();
      
      // The selection is removed only after its text has been read into selected_text.
      removeSelectedText();
      
      ev.data = selected_text;
      
      return;
    } else if ((ev.eventname.equals("INSERTONDROP")) && (ev.data != null)) {
      if (lastDropScreenLocation != null)
      {
        // The drop position is converted from screen coordinates to an x relative to this
        // component.
        Point location = mvcomponent.getLocationOnScreen();
        location.x = lastDropScreenLocation.x - location.x;
        
        cursorLocation = getCursorIndex(location.x);
        
        if ((lastDropInternData != null) && ("text.selection".equals(lastDropInternData.get("type")))) {
          int begin_x = ((Integer)lastDropInternData.get("selection.begin.x")).intValue();
          int text_offset = ((Integer)lastDropInternData.get("text.offset")).intValue();
          
          // Restores the scroll offset from drag time so that the drop x is read against the same
          // layout the user saw.
          setTextOffset(text_offset);
          
          cursorLocation = getCursorIndex(location.x);
          
          // drop of this component's own selection behind its original place
          if (
              (lastDropInternData.get("source") == this)
            && (((begin_x < cursorLocation) && (internLayout == 1))
            || ((begin_x > cursorLocation) && (internLayout == 2)))
            )
          {
            // For a drop of this field's own cut text after its old place, the cut text is put
            // back at begin_x to measure the drop against the pre-cut line, e.g. "hello world" cut
            // to "world" and dropped after 'd' gives index 11, minus 6 in left layout = 5.
            int end_x = ((Integer)lastDropInternData.get("selection.end.x")).intValue();
            String str = Tools.removeWhitespaces(ev.data.toString());
            int len_to_insert = str.length();
            
            String line = getTranslatedText();
            line = line.substring(0, begin_x) + str.substring(0, len_to_insert) + line.substring(begin_x, line.length());
            cursorLocation = getCursorIndexForString(line, location.x);
            
            if (internLayout == 1)
            {
              cursorLocation -= len_to_insert;
            }
            
            if (cursorLocation < 0) cursorLocation = 0;
          }
        }
      }
      
      insertText(ev.data.toString());
      
      // The dropped text ends up selected, from the caret back by its length, clamped at 0.
      selectionEnd = cursorLocation;
      selectionBegin = cursorLocation - ev.data.toString().length();
      if (selectionBegin < 0) selectionBegin = 0;
      
      if (internLayout == 2)
      {
        // In right layout the caret moves to the start of the inserted text.
        cursorLocation = selectionBegin;
      }
      
      mvcomponent.requestFocus();
    } else if (ev.eventname.equals("SENDTEXT")){
      // SENDTEXT returns the whole text in ev.data and skips the final react call.
      ev.data = reactOnGET(ev, getText());
      return;
    } else {
      // Unknown events go to MTLabel and are not forwarded again here.
      super.react(ev);
      return;
    }
    
    // Handled events that did not return early are passed on with their data through the
    // two-argument react.
    react(ev, ev.data);
  }
  
  //************************************************************************************************
  public void applyConfiguration(Configuration config)
  {
    super.applyConfiguration(config);
    
    // Defaults are installed only when the configuration supplied no tables: a left-button drag
    // cuts, a Ctrl+left-button drag copies, and both kinds of drop insert.
    if (dragEventsTable == null)
    {
      dragEventsTable = new Hashtable();
      dragEventsTable.put("__tnm_text_cut", new Object[] {new Integer(InputEvent.BUTTON1_MASK), "CUTONDRAG"});
      dragEventsTable.put("__tnm_text_copy", new Object[] {new Integer(InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK), "COPYONDRAG"});
    }
    
    if (dropEventsTable == null)
    {
      dropEventsTable = new Hashtable();
      dropEventsTable.put("__tnm_text_cut", new Object[] {new Integer(InputEvent.BUTTON1_MASK), "INSERTONDROP"});
      dropEventsTable.put("__tnm_text_copy", new Object[] {new Integer(InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK), "INSERTONDROP"});
    }
    
    // Only when the drop table is exactly these two defaults is a left-button system drop also
    // accepted as INSERTONDROP.
    if ((dropEventsTable.size() == 2) && (dropEventsTable.containsKey("__tnm_text_copy")) && (dropEventsTable.containsKey("__tnm_text_cut")))
    {
      dropEventsTable.put("__tnm_system", new Object[] {new Integer(InputEvent.BUTTON1_MASK), "INSERTONDROP"});
    }
    
    setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
  }
  
  public Hashtable collectCurrentValues()
  {
    // Flags are stored as "1" or "0"; layout 0, 1 and 2 map to Center, Left and Right and text
    // modes 1, 2 and 0 to Engraved, Embossed and Normal, while other values leave the key unset.
    Hashtable res = super.collectCurrentValues();
    
    res.put("comp.TOOLTIP", getToolTipText() == null ? "" : getToolTipText());
    res.put("comp.LABEL", getText());
    
    res.put("comp.ENABLED", isEnabled() ? "1" : "0");
    res.put("comp.VISIBLE", isVisible() ? "1" : "0");
    res.put("comp.BACKGROUND", GTools.getColor(getBackground()));
    res.put("comp.FOREGROUND", GTools.getColor(getForeground()));
    res.put("comp.FONT", GTools.getFont(getFont()));
    res.put("comp.TRANSPARENT", isTransparent() ? "1" : "0");
    res.put("comp.FOCUS", isFocusTraversable() ? "1" : "0");
    
    switch (getInternLayout()) {
      case 0:
        res.put("comp.TEXTLAYOUT", "Center");
        break;
      case 2:
        res.put("comp.TEXTLAYOUT", "Right");
        break;
      case 1:
        res.put("comp.TEXTLAYOUT", "Left");
        break;
      default: break;
    }
    
    switch (getTextMode()) {
      case 1:
        res.put("comp.TEXTSTYLE", "Engraved");
        break;
      case 2:
        res.put("comp.TEXTSTYLE", "Embossed");
        break;
      case 0:
        res.put("comp.TEXTSTYLE", "Normal");
        break;
      default: break;
    }
    
    res.put("comp.USERTHREADS", getUserThreadNames() == null ? "" : getUserThreadNames());
    res.put("comp.IMAGES", getImage() == null ? "" : getImage());
    
    res.put("comp.TRANSPARENT", isTransparent() ? "1" : "0");
    res.put("comp.AUTOTRIM", isAutoTrimMode() ? "1" : "0");
    res.put("comp.EMBOSSED", isEmbossed() ? "1" : "0");
    res.put("comp.EDITABLE", isEditable() ? "1" : "0");
    res.put("comp.HIDDENTEXT", isHidden() ? "1" : "0");
    res.put("comp.BORDER3D", is3D() ? "1" : "0");
    
    return res;
  }
  
  public void provideCurrentValues(Hashtable data)
  {
    // A missing key makes its toString() call throw; the exception is printed and every setting
    // after that key is left unapplied.
    if (data == null)
    {
      return;
    }
    
    super.provideCurrentValues(data);
    
    try
    {
      setToolTipText(data.get("comp.TOOLTIP").toString());
      // The text is set before the layout, so the setInternLayout call below puts the caret at the
      // end of the new text.
      setText(data.get("comp.LABEL").toString());
      setEnabled(Integer.parseInt(data.get("comp.ENABLED").toString()) == 1);
      setVisible(Integer.parseInt(data.get("comp.VISIBLE").toString()) == 1);
      setForeground(GTools.getColor(data.get("comp.FOREGROUND").toString(), getForeground()));
      setBackground(GTools.getColor(data.get("comp.BACKGROUND").toString(), getBackground()));
      setFont(GTools.getFont(data.get("comp.FONT").toString(), getFont()));
      setTransparent(Integer.parseInt(data.get("comp.TRANSPARENT").toString()) == 1);
      setFocusTraversable(Integer.parseInt(data.get("comp.FOCUS").toString()) == 1);
      
      String ts = data.get("comp.TEXTSTYLE").toString();
      
      // Any style other than Engraved or Embossed falls back to mode 0, Normal.
      if ("Engraved".equals(ts)) {
        setTextMode(1);
      } else if ("Embossed".equals(ts)) {
        setTextMode(2);
      } else {
        setTextMode(0);
      }
      
      String ut = data.get("comp.USERTHREADS").toString();
      
      // Thread names are split, stripped of duplicates and joined again with newlines.
      ut = Tools.arrayToString(Tools.removeDuplicateStrings(Tools.stringToArray(ut)), "\n");
      
      setUserThreadNames(ut);
      
      ts = data.get("comp.TEXTLAYOUT").toString();
      
      // Any layout other than Left or Right falls back to 0, the centered mode.
      if ("Left".equals(ts)) {
        setInternLayout(1);
      } else if ("Right".equals(ts)) {
        setInternLayout(2);
      } else {
        setInternLayout(0);
      }
      
      set3D(Integer.parseInt(data.get("comp.BORDER3D").toString()) == 1);
      setAutoTrimMode(Integer.parseInt(data.get("comp.AUTOTRIM").toString()) == 1);
      setEmbossed(Integer.parseInt(data.get("comp.EMBOSSED").toString()) == 1);
      setEditable(Integer.parseInt(data.get("comp.EDITABLE").toString()) == 1);
      setHidden(Integer.parseInt(data.get("comp.HIDDENTEXT").toString()) == 1);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
