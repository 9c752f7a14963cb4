/*
 * Draws an editable single-line text on an image label and keeps its own cursor as an index into
 * the text. keyTyped inserts printable characters, and keyPressed handles Enter, backspace and
 * cursor movement. paint scrolls the text by adjusting the label's text offset until the cursor
 * fits inside the borders, then draws the cursor bar. Internal layout 1 is handled as left-aligned
 * and 2 as right-aligned; under layout 0 the cursor keys do nothing and paint draws no cursor.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/**
 * An editable single-line text drawn on an image label, with its own cursor
 * handling. <br>
 */
public class MTextWithImage extends MLabelWithImage implements KeyListener {

    /**
     * Insertion point between 0 and the text length; setInternLayout resets it to the end.
     */
    protected int cursorLocation = 0;

    protected boolean isEditable = true;

    /**
     * Guards paint against re-entry while the superclass paints.
     */
    private transient boolean painting;

    static final long serialVersionUID = 6347936781125291372L;

    public MTextWithImage() {
        super();
        mvcomponent.addKeyListener(this);
        setInternLayout(2);
        set3D(true);
        setEmbossed(false);
        isFocusTraversable = true;
    }

    public void keyPressed(KeyEvent e) {
        String text = getText();
        // The text can change through setText without moving the cursor, so the cursor is clamped
        // first.
        if (cursorLocation > text.length()) {
            cursorLocation = text.length();
        }
        String text_begin = text.substring(0, cursorLocation);
        String text_end;
        if (cursorLocation >= text.length()) {
            text_end = "";
        }
        else {
            text_end = text.substring(cursorLocation);
        }
        // Enter fires SENDTEXT whether or not the text is editable.
        if (e.getKeyChar() == '\n') {
            react(new MAWTEvent(this, null, "SENDTEXT", null));
        }
        else if ((e.getKeyChar() == '\b') && (text_begin.length() > 0) && isEditable) {
            if (cursorLocation > 0) {
                --cursorLocation;
                int text_offset = getTextOffset();
                if (internLayout == 1 && text_offset > cursorLocation) {
                    setTextOffset(text_offset - 1);
                }
                repaint();
            }
            setText(text_begin.substring(0, text_begin.length() - 1) + text_end);
        }
        else {
            if (internLayout == 0) {
                return; // not implemented
            }
            if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                if (cursorLocation < text.length()) {
                    ++cursorLocation;
                    repaint();
                }
            }
            else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                if (cursorLocation > 0) {
                    --cursorLocation;
                    int text_offset = getTextOffset();
                    if (internLayout == 1 && text_offset > cursorLocation) {
                        setTextOffset(text_offset - 1);
                    }
                    repaint();
                }
            }
            else if (e.getKeyCode() == KeyEvent.VK_HOME) {
                if (cursorLocation > 0) {
                    cursorLocation = 0;
                    // Home always scrolls back to the first character.
                    setTextOffset(0);
                    repaint();
                }
            }
            else if (e.getKeyCode() == KeyEvent.VK_END) {
                if (cursorLocation < text.length()) {
                    cursorLocation = text.length();
                    // Under layout 2 an offset of 0 shows the tail of the text, which is where End
                    // puts the cursor.
                    if (internLayout == 2) {
                        setTextOffset(0);
                    }
                    repaint();
                }
            }
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * Printable characters (above 31, except Delete) are inserted at the cursor only when editable. For example,
     * "ac" with 'b' typed at 1 gives "abc" with the cursor at 2.
     */
    public void keyTyped(KeyEvent e) {
        String text = getText();
        String text_begin = text.substring(0, cursorLocation);
        String text_end;
        if (cursorLocation >= text.length()) {
            text_end = "";
        }
        else {
            text_end = text.substring(cursorLocation);
        }
        char key = e.getKeyChar();
        if ((key > 31) && (key != 127) && isEditable) {
            ++cursorLocation;
            setText(text_begin + key + text_end);
        }
    }

    public void mouseReleased(MouseEvent e) {
        mvcomponent.requestFocus();
        if (e.isControlDown()) {
            // cycles right -> left -> center -> right
            if (internLayout == 2) {
                setInternLayout(1);
            }
            else if (internLayout == 1) {
                setInternLayout(0);
            }
            else {
                setInternLayout(2);
            }
        }
        super.mouseReleased(e);
    }

    public void setInternLayout(int internLayout) {
        // After a Ctrl-click cycles the layout, the cursor therefore sits after the last
        // character.
        cursorLocation = getText().length();
        super.setInternLayout(internLayout);
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void paint(Graphics gr) {
        if (internLayout == 0) {
            super.paint(gr);
            return; // not implemented
        }
        // Without the active state, or when called re-entrantly, the label is painted without a
        // cursor.
        if (!isActive || painting) {
            super.paint(gr);
            return;
        }
        painting = true;
        int border_width = 0;
        if (is3D()) {
            border_width = 3;
        }
        FontMetrics fm = gr.getFontMetrics();
        String text = getText();
        int cursor_x = 0;
        Dimension size = mvcomponent.getSize();
        int text_offset;

        // Moves the offset one character per pass until the cursor lies between the left border
        // and the width minus 3 minus the border. For example, with layout 1, width 100, border 3,
        // 10-pixel characters and the cursor at 12 from offset 0, the offset rises to 3, where
        // nine visible characters give cursor_x 93, below 94.
        for (text_offset = getTextOffset();;) {
            if (internLayout == 1) {
                cursor_x = fm.stringWidth(text.substring(text_offset, cursorLocation)) + border_width;
                if (cursor_x < border_width && text_offset > 0) {
                    --text_offset;
                }
                else if (cursor_x >= ((size.width - 3) - border_width) && text_offset < cursorLocation) {
                    ++text_offset;
                }
                else {
                    break;
                }
            }
            else if (internLayout == 2) {
                // Under layout 2 the offset counts hidden trailing characters; a cursor at the end
                // sits at the right limit, and otherwise its x is the width minus the width of the
                // visible text after it.
                if (cursorLocation >= text.length()) {
                    cursor_x = (size.width - 3) - border_width;
                }
                else {
                    cursor_x = size.width - fm.stringWidth(text.substring(cursorLocation, text.length() - text_offset)) - border_width;
                }
                if (cursor_x < border_width && text.length() - text_offset >= cursorLocation) {
                    ++text_offset;
                }
                else if (cursor_x > (size.width - 3) - border_width && text_offset > 0) {
                    --text_offset;
                }
                else {
                    break;
                }
            }
        }
        // The computed offset is stored before the label itself is painted.
        setTextOffset(text_offset);

        super.paint(gr);

        int cursor_heigth = fm.getHeight();
        int cursor_y = (size.height - cursor_heigth) / 2;

        gr.setColor(getForeground());
        // The cursor is a 2-pixel-wide bar in the foreground colour, centred vertically on the
        // font height.
        gr.drawRect(cursor_x, cursor_y, 2, cursor_heigth);

        painting = false;
    }

    /**
     * @return an array of all receivable MAWTEvent names.
     */
    public String[] getReceivableMAWTEvents() {
        String ret[] = new String[] { "SENDTEXT" };
        String other[] = super.getReceivableMAWTEvents();
        ret = (String[]) Tools.concatenate(other, ret);
        return ret;
    }

    /**
     * Reacts to a given MAWTEvent. Supports SENDTEXT
     * 
     * @param ev
     *            is the MAWTEvent.
     */
    public void react(MAWTEvent ev) {
        // SENDTEXT needs no local action; it only answers through the two-argument react with the
        // current text.
        if (ev.eventname.equals("SENDTEXT")) {
        }
        else {
            super.react(ev);
            return;
        }
        react(ev, getText());
    }
}
