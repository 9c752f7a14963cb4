/*
 * Palette panel of colour swatches, laid out three per row, each swatch a button whose background
 * is the colour. appendColor builds one swatch and maps its click to a COLORSELECTED event on this
 * palette; react then records that button and its colour as the selection. setColors replaces all
 * swatches, clear removes them and resets the selection, and getColors reads the colours back from
 * the buttons. The GET events answer with their value and store it in ev.data.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.Vector;

public class MTColorPalette extends MTPanel {

    static final long serialVersionUID = -7226130413462235559L;

    /**
     * Both are set only by COLORSELECTED and reset by clear and REMOVESELECTEDCOLOR; they are
     * transient, so a deserialized palette starts with no selection.
     */
    protected transient String selectedColor;
    protected transient MTButton selectedButton;

    public MTColorPalette() {
        // Zero rows lets the grid grow downward as swatches are added, three per row.
        setLayout(new GridLayout(0, 3));
    }

    public boolean isAddingEnabled() {
        return false;
    }

    public boolean isRemovingEnabled() {
        return false;
    }

    public void appendColor(Object color) {
        Color c_color = null;

        // A Color is used as it is, and anything else goes through its string form; input that
        // resolves to no colour, or null, adds no swatch.
        if (color instanceof Color)
            c_color = (Color) color;
        else {
            if (color != null)
                c_color = GTools.getColor(color.toString(), null);
            if (c_color == null)
                return;
        }

        MTButton c_button = new MTButton();
        c_button.setSize(50, 20);
        addComponent(c_button);
        c_button.setBackground(c_color);
        mvcomponent.validate();
        repaint();
        // Each swatch's click is turned into COLORSELECTED, which the react method below handles.
        c_button.setEvents(new MAWTEvent[] {
            new MAWTEvent(this, "CLICKED", "COLORSELECTED", null)
        });
    }

    public void setColors(Object colors) {
        clear();

        Object[] colors_arr;

        // An array, a Vector or a string are accepted; null only clears the palette.
        if (colors instanceof Object[])
            colors_arr = (Object[]) colors;
        else if (colors instanceof Vector) {
            Vector vec = (Vector) colors;
            colors_arr = new Object[vec.size()];
            vec.copyInto(colors_arr);
        }
        else {
            if (colors == null)
                return;
            colors_arr = Tools.stringToArray(colors.toString());
        }

        for (int i = 0; i < colors_arr.length; i++)
            appendColor(colors_arr[i]);
    }

    public void clear() {
        // The component at index 0 is removed until none is left, because each removal shifts the
        // rest down.
        for (MLayoutComponent mlc = getMLayoutComponentAt(0); mlc != null; mlc = getMLayoutComponentAt(0))
            removeComponent(mlc);
        selectedButton = null;
        selectedColor = null;
        repaint();
    }

    public Object getColors(boolean asVector) {
        int len = getMLayoutComponentCount();
        StringBuffer strbuf = new StringBuffer();
        Vector vec = new Vector();
        for (int i = 0; i < len; i++) {
            MLayoutComponent mlc = getMLayoutComponentAt(i);
            if (mlc instanceof MTButton) {
                Color color = ((MTButton) mlc).getBackground();
                vec.addElement(color);
                // Colours are joined with newlines; red then blue gives the string for red, a
                // newline, then the string for blue.
                if (i > 0)
                    strbuf.append('\n');
                strbuf.append(GTools.getColor(color));
            }
        }

        return asVector ? vec : strbuf.toString();
    }

    /**
     *  RECEIVABLE-EVENTS
     */

    public String[] getReceivableMAWTEvents() {
        String[] ret = {
            "CLEAR", "APPENDCOLOR", "REMOVESELECTEDCOLOR", "COLORSELECTED", "GETSELECTEDCOLOR", "SETCOLORS", "GETCOLORS",
            "GETCOLOROBJECTSASVECTOR"
        };
        String[] other = super.getReceivableMAWTEvents();
        return (String[]) Tools.concatenate(other, ret);
    }

    public void react(MAWTEvent ev) {
        if (ev.eventname.equals("CLEAR")) {
            clear();
        } else if (ev.eventname.equals("APPENDCOLOR")) {
            appendColor(ev.data);
        } else if (ev.eventname.equals("REMOVESELECTEDCOLOR")) {
            if (selectedButton != null) {
                removeComponent(selectedButton);
                mvcomponent.validate();
                selectedButton = null;
                selectedColor = null;
                repaint();
            }
        } else if (ev.eventname.equals("COLORSELECTED")) {
            MLayoutComponent mlc = ev.source;
            // Only buttons that belong to this palette change the selection; other COLORSELECTED
            // events fall through to the final react call.
            if (mlc instanceof MTButton && mlc.getParent() == this) {
                selectedButton = (MTButton) mlc;
                // The colour is stored as its string form and sent on in place of the event's own
                // data.
                Object data = selectedColor = GTools.getColor(selectedButton.getBackground());
                react(ev, data);
                return;
            }
        } else if (ev.eventname.equals("GETSELECTEDCOLOR")) {
            Object data = selectedColor;
            react(ev, data);
            // Returns null while nothing is selected.
            ev.data = data;
            return;
        } else if (ev.eventname.equals("SETCOLORS"))
            setColors(ev.data);
        else if (ev.eventname.equals("GETCOLORS")) {
            Object data = getColors(false);
            react(ev, data);
            ev.data = data;
            return;
        } else if (ev.eventname.equals("GETCOLOROBJECTSASVECTOR")) {
            Object data = getColors(true);
            react(ev, data);
            ev.data = data;
            return;
        } else {
            super.react(ev);
            return;
        }
        react(ev, ev.data);
    }
}
