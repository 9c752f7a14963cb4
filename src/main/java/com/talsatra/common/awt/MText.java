/*
 * Wraps an AWT text component in a fixed-size panel and exposes it as an event-driven widget whose
 * content is either free text or a typed number. The type set by setType, setTypeAsString,
 * setTypeFromObject or a SETTYPE event decides three things. It decides which keystrokes keyTyped
 * lets through via correct, how setData formats incoming values, and what getData returns.
 * setMultiline and setHideinput swap the inner component between a TextField and a TextArea, and
 * each swap reattaches this object as key and mouse listener and revalidates the panel. react
 * dispatches named events and, for most of them, answers with the current data, while
 * collectCurrentValues and provideCurrentValues map the visible properties to and from string
 * entries.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

public class MText extends MLabel implements KeyListener {
    static final long serialVersionUID = 648850543923668003L;

    /**
     * Current content type, expected to be one of the four constants below; it is not
     * range-checked, so any other value makes getData return null and makes correct reject every
     * printable key.
     */
    private int type = TEXT;

    public static final int TEXT = 0;
    
    public static final int DOUBLE = 1;

    public static final int FLOAT = 2;

    public static final int INTEGER = 3;

    /**
     * The live text component; setMultiline and setHideinput(false) replace it, so code must
     * re-read this field rather than keep an earlier reference.
     */
    protected TextComponent textc;

    public MText() {
        super();
        // Every size query returns the current size, so a layout manager leaves the panel at the
        // bounds it was given instead of sizing it to the text.
        mvcomponent = new Panel() {
            static final long serialVersionUID = 7561046968147921377L;
            
            public Dimension getMinimumSize() {
                return getSize();
            }

            public Dimension getMaximumSize() {
                return getSize();
            }

            public Dimension getPreferredSize() {
                return getSize();
            }
        };
        ((Container) mvcomponent).setLayout(new GridLayout(1, 1));
        // A single-line field by default; the one-by-one grid makes it fill the whole panel.
        textc = new TextField();
        ((Panel) mvcomponent).add(textc);
        // Key and mouse events from the inner component are routed to this object, and every
        // replacement component is registered the same way.
        textc.addKeyListener(this);
        textc.addMouseListener(this);
        ((Panel) mvcomponent).validate();
    }

    /**
     * True turns on '*' echo on the current field; false builds a fresh TextField, which has no
     * echo character, carrying over only text and editability. A TextArea is left untouched either
     * way.
     */
    public void setHideinput(boolean hi) {
        if (textc instanceof TextField) {
            if (hi) {
                ((TextField) textc).setEchoChar('*');
            }
            else {
                String txt = textc.getText();
                boolean ed = textc.isEditable();
                ((Panel) mvcomponent).remove(textc);
                textc = new TextField(txt);
                textc.setEditable(ed);
                ((Panel) mvcomponent).add(textc);
                textc.addKeyListener(this);
                textc.addMouseListener(this);
                ((Panel) mvcomponent).validate();
            }
        }
    }

    /**
     * Reports whether the current TextField has an echo character; a multiline TextArea always
     * gives false.
     */
    public boolean getHideinput() {
        if (textc instanceof TextField) {
            return((TextField) textc).echoCharIsSet();
        }
        return false;
    }

    /**
     * Enter in a single-line field fires SENDTEXT. Exceptions are swallowed.
     */
    public void keyPressed(KeyEvent e) {
        try {
            if ((e.getKeyChar() == '\n') && !(textc instanceof TextArea)) {
                react(new MAWTEvent(this, null, "SENDTEXT", null));
            }
        }
        catch (Exception e1) {
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    /**
     * A typed character, which the field inserts, is consumed when inserting it at the caret
     * would leave text that does not parse.
     */
    public void keyTyped(KeyEvent e) {
        // Tests against the caret position before insertion; for example, with type INTEGER, text
        // "12" and the caret at 1, typing 'a' tests "1a2", which does not parse, so the key is
        // consumed.
        if (!correct(e.getKeyChar(), textc.getCaretPosition())) {
            e.consume();
        }
    }

    /**
     * Stores the raw code without a range check and without reconverting the text already shown; a
     * null argument throws on unboxing.
     */
    public void setType(Integer type) {
        this.type = type.intValue();
    }

    public Integer getType() {
        return new Integer(type);
    }

    /**
     * Matching ignores case, and any unrecognised name falls back to TEXT.
     */
    public void setTypeAsString(String str) {
        if (str.equalsIgnoreCase("INTEGER")) {
            type = INTEGER;
        }
        else if (str.equalsIgnoreCase("DOUBLE")) {
            type = DOUBLE;
        }
        else if (str.equalsIgnoreCase("FLOAT")) {
            type = FLOAT;
        }
        else {
            type = TEXT;
        }
    }

    public String getTypeAsString() {
        switch (type) {
            case DOUBLE:
                return "DOUBLE";

            case FLOAT:
                return "FLOAT";

            case INTEGER:
                return "INTEGER";

            default:
                return "TEXT";
        }
    }

    /**
     * Picks the type from the runtime class of a sample value; null or any other class, such as
     * Long, selects TEXT.
     */
    public void setTypeFromObject(Object obj) {
        if (obj == null) {
            type = TEXT;
        }
        else if (obj instanceof Integer) {
            type = INTEGER;
        }
        else if (obj instanceof Double) {
            type = DOUBLE;
        }
        else if (obj instanceof Float) {
            type = FLOAT;
        }
        else {
            type = TEXT;
        }
    }

    /**
     * Tests whether the field text with ch inserted at position still parses as the current
     * numeric type.
     */
    private boolean correct(char ch, int position) {
        // Characters below space, such as backspace and Enter, are never filtered.
        if (ch < ' ') {
            return true;
        }
        if (type == TEXT) {
            return true;
        }
        // The parse result is discarded; only whether it throws matters.
        try {
            String s;
            StringBuffer sbuf = new StringBuffer(textc.getText());
            sbuf.insert(position, ch);
            s = sbuf.toString();
            if (type == INTEGER) {
                Integer.valueOf(s);
                return true;
            }
            else if (type == FLOAT) {
                Float.valueOf(s);
                return true;
            }
            else if (type == DOUBLE) {
                Double.valueOf(s);
                return true;
            }
        }
        catch (Exception exc) {
            return false;
        }
        // Reached only when type is none of the four constants.
        Tools.printWarning(this, "Unknown type set!");
        return false;
    }

    /**
     * Formats a value according to the current type and moves the caret to the end; null always
     * clears the field.
     */
    public void setData(Object data) {
        if (data == null) {
            textc.setText("");
        }
        else {
            if (type == TEXT) {
                if (!data.getClass().isArray()) {
                    textc.setText(data.toString());
                }
                else {
                    // An array is joined with newlines in multiline mode and spaces otherwise; the
                    // cast to Object[] fails for primitive arrays, which then fall back to their
                    // toString.
                    try {
                        textc.setText(Tools.arrayToString((Object[]) data, isMultiline() ? "\n" : " "));
                    }
                    catch (Exception exc) {
                        textc.setText(data.toString());
                    }
                }
            }
            else if (type == DOUBLE) {
                // Numeric types round-trip through the parser, so "7" shown as DOUBLE becomes
                // "7.0", and input that does not parse clears the field.
                try {
                    textc.setText(new Double(data.toString()).toString());
                }
                catch (Exception exc) {
                    textc.setText("");
                }
            }
            else if (type == INTEGER) {
                try {
                    textc.setText(new Integer(data.toString()).toString());
                }
                catch (Exception exc) {
                    textc.setText("");
                }
            }
            else if (type == FLOAT) {
                try {
                    textc.setText(new Float(data.toString()).toString());
                }
                catch (Exception exc) {
                    textc.setText("");
                }
            }
            // Any failure while moving the caret is ignored.
            try {
                textc.setCaretPosition(textc.getText().length());
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Normalises the appended value through setData and getData first, then stores the
     * concatenation. For INTEGER with 12 shown, appending "3" reads back 3 and sets "123", which
     * parses to 123; an old value that does not parse counts as empty.
     */
    void appendData(Object data) {
        Object oldData = getData();
        setData(data);
        Object newData = getData();
        setData((oldData == null ? "" : oldData.toString()) + (newData == null ? "" : newData.toString()));
    }

    /**
     * TEXT returns the raw string; numeric types return a parsed wrapper, or null when the text is
     * empty or does not parse, so callers must handle null.
     */
    public Object getData() {
        if (type == TEXT) {
            return textc.getText();
        }
        else if (type == DOUBLE) {
            try {
                return new Double(textc.getText());
            }
            catch (Exception exc) {
                return null;
            }
        }
        else if (type == FLOAT) {
            try {
                return new Float(textc.getText());
            }
            catch (Exception exc) {
                return null;
            }
        }
        else if (type == INTEGER) {
            try {
                return new Integer(textc.getText());
            }
            catch (Exception exc) {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Swaps components only when the mode actually changes, copying text, colours, font and
     * editability; going single-line turns newlines into spaces. The change-state event is sent
     * even when no swap happened.
     */
    public void setMultiline(boolean mode) {
        if (mode && (textc instanceof TextField)) {
            ((Panel) mvcomponent).remove(textc);
            TextArea tf = new TextArea(textc.getText());
            tf.setForeground(textc.getForeground());
            tf.setBackground(textc.getBackground());
            tf.setFont(textc.getFont());
            tf.setEditable(textc.isEditable());
            textc = tf;
            ((Panel) mvcomponent).add(textc);
            textc.addKeyListener(this);
            textc.addMouseListener(this);
            ((Panel) mvcomponent).validate();
        }
        else if (!mode && (textc instanceof TextArea)) {
            ((Panel) mvcomponent).remove(textc);
            TextField tf = new TextField(textc.getText().replace('\n', ' '));
            tf.setForeground(textc.getForeground());
            tf.setBackground(textc.getBackground());
            tf.setFont(textc.getFont());
            tf.setEditable(textc.isEditable());
            textc = tf;
            ((Panel) mvcomponent).add(textc);
            textc.addKeyListener(this);
            textc.addMouseListener(this);
            ((Panel) mvcomponent).validate();
        }
        sendMChangeStateEvent(8);
    }

    public boolean isMultiline() {
        if (textc instanceof TextArea) {
            return true;
        }
        else {
            return false;
        }
    }

    public void setEditable(boolean edit) {
        textc.setEditable(edit);
    }

    public boolean isEditable() {
        return textc.isEditable();
    }

    /**
     * Appends this class's event names to the superclass list.
     */
    public String[] getReceivableMAWTEvents() {
        String ret[] = new String[] { "APPENDTEXT", "SENDTEXT", "SETTYPE", "SETTYPEFROMOBJECT", "GETTYPE", "REQUESTFOCUS" };
        String other[] = super.getReceivableMAWTEvents();
        ret = (String[]) Tools.concatenate(other, ret);
        return ret;
    }

    public void setText(String txt) {
        setData(txt);
    }

    /**
     * Falls back to the raw text when getData gives null, so a number field holding text that does
     * not parse still returns what is shown.
     */
    public String getText() {
        Object d = getData();
        return d == null ? textc.getText() : d.toString();
    }

    /**
     * Events handled here end by passing the current data to the two-argument react; GETTEXT and
     * GETTYPE instead leave their answer in ev.data and return early. Unknown names, and SETTYPE
     * without data, go to the superclass.
     */
    public void react(MAWTEvent ev) {
        if (ev.eventname.equals("CLEARTEXT")) {
            setData(null);
        }
        else if (ev.eventname.equals("GETTEXT")) {
            react(ev, getData());
            ev.data = getData();
            return;
        }
        else if (ev.eventname.equals("SETTEXT")) {
            setData(ev.data);
        }
        else if (ev.eventname.equals("APPENDTEXT")) {
            appendData(ev.data);
        }
        else if (ev.eventname.equals("SETTYPE") && (ev.data != null)) {
            setTypeAsString(ev.data.toString());
        }
        else if (ev.eventname.equals("SETTYPEFROMOBJECT")) {
            setTypeFromObject(ev.data);
        }
        else if (ev.eventname.equals("GETTYPE")) {
            react(ev, getTypeAsString());
            ev.data = getTypeAsString();
            return;
        }
        else if (ev.eventname.equals("REQUESTFOCUS")) {
            textc.requestFocus();
        }
        else if (ev.eventname.equals("SENDTEXT")) {
        }
        else {
            super.react(ev);
            return;
        }
        react(ev, getData());
    }

    /**
     * The extra visibility flag is read after the base state and only under the new serialization
     * method, mirroring writeObject, so both must keep the same order.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        readMObject(in);
        if (!oldSerializationMethod) {
            textc.setVisible(((Boolean) in.readObject()).booleanValue());
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        writeMObject(out);
        if (!oldSerializationMethod) {
            out.writeObject(new Boolean(textc.isVisible()));
        }
    }

    /**
     * Font and colour setters update both the wrapper and the inner component, then revalidate the
     * panel.
     */
    public void setFont(Font font) {
        super.setFont(font);
        textc.setFont(font);
        mvcomponent.validate();
    }

    public void setForeground(Color c) {
        super.setForeground(c);
        textc.setForeground(c);
        mvcomponent.validate();
    }

    public void setBackground(Color c) {
        super.setBackground(c);
        textc.setBackground(c);
        mvcomponent.validate();
    }

    /**
     * Snapshots the editable properties as strings under comp.* keys; flags are "1" or "0", and an
     * internal layout other than 0, 1 or 2 leaves comp.TEXTSTYLE out.
     */
    public Hashtable collectCurrentValues() {
        Hashtable res = new Hashtable();

        res.put("comp.NAME", (getName()));
        res.put("comp.TOOLTIP", (getToolTipText()== null ? "":getToolTipText()));
		res.put("comp.LABEL", (getText()));
        res.put("comp.ENABLED", (isEnabled() ? "1":"0"));
        res.put("comp.VISIBLE", (isVisible() ? "1":"0"));

		res.put("comp.BACKGROUND", GTools.getColor(getBackground()));
        res.put("comp.FOREGROUND", GTools.getColor(getForeground()));
        res.put("comp.FONT", GTools.getFont(getFont()));

        res.put("comp.TRANSPARENT", (isTransparent() ? "1":"0"));
        res.put("comp.FOCUS", (isFocusTraversable() ? "1":"0"));

        switch (getInternLayout()) {
            case 0:
                res.put("comp.TEXTSTYLE", ("Center"));
                break;
            case 1:
                res.put("comp.TEXTSTYLE", ("Left"));
                break;
            case 2:
                res.put("comp.TEXTSTYLE", ("Right"));
        }
        
		res.put("comp.USERTHREADS", (getUserThreadNames() == null ? "":getUserThreadNames()));
        
        return res;
    }

    /**
     * Applies a map in the format produced by collectCurrentValues. Every key is required: a
     * missing one throws inside the try, the stack trace is printed, and the setters already run
     * keep their effect. An unknown text style selects layout 0.
     */
    public void provideCurrentValues(Hashtable data) {
        if (data == null) {
            return;
        }
        try {
            System.err.println("provideValues = " + data);
            setName(data.get("comp.NAME").toString());
            setToolTipText(data.get("comp.TOOLTIP").toString());
            setText(data.get("comp.LABEL").toString());
            setEnabled(Integer.parseInt(data.get("comp.ENABLED").toString()) == 1);
            setVisible(Integer.parseInt(data.get("comp.VISIBLE").toString()) == 1);

            setForeground(GTools.getColor(data.get("comp.FOREGROUND").toString(), getForeground()));
            setBackground(GTools.getColor(data.get("comp.BACKGROUND").toString(), getBackground()));
            setFont(GTools.getFont(data.get("comp.FONT").toString(), getFont()));


            setTransparent(Integer.parseInt(data.get("comp.TRANSPARENT").toString()) == 1);
            setFocusTraversable(Integer.parseInt(data.get("comp.FOCUS").toString()) == 1);

            String ts = data.get("comp.TEXTSTYLE").toString();

            setUserThreadNames(data.get("comp.USERTHREADS").toString());

            if ("Left".equals(ts)) {
                setInternLayout(1);
            }
            else if ("Right".equals(ts)) {
                setInternLayout(2);
            }
            else {
                setInternLayout(0);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
