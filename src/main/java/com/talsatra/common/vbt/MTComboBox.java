/*
 * Builds a drop-down selector from a read-only text field, a down-pointing arrow button and a
 * popup list. A mouse release on the arrow, or the down key in the text field, shows the list
 * directly below the field. Choosing an item writes the selection into the text field, hides the
 * list and gives focus back to the text. listSize keeps the list's size, where a width of 0 means
 * the list follows the combo's own width; that size is applied again on resize and after each
 * hide. Named events are routed in react, and applyConfiguration wires up the list handler, the
 * text handler and the key listener.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.MLayoutComponentListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

public class MTComboBox extends MVisibleComponent implements ItemListener, ComponentListener, KeyListener {
	
	static final long serialVersionUID = 5408549855137213919L;
	
	protected MTList listComponent = new MTList();
    protected MTText textComponent = new MTText();
    protected MTDirectionButtonIntern buttonComponentIntern = new MTDirectionButtonIntern();
    /**
     * Width 0 means the list takes the combo's current width; the height starts at 200 and only
     * positive heights replace it.
     */
    protected Dimension listSize = new Dimension(0,200);
    
    /**
     * Unhandled events go to the list by name through this listener (see react); its default
     * handler is bound only in applyConfiguration.
     */
    protected MLayoutComponentListener listener = new MLayoutComponentListener(listComponent);
    /**
     * Stays null until initializeTextListener runs, which applyConfiguration calls.
     */
    protected MLayoutComponentListener textListener;
    
    /** CONSTRUCTOR */
    public MTComboBox(){
        super();
        // Must come first, because every step below adds children and listeners to mvcomponent.
        mvcomponent = new MTransparentComponent(this);
        //add Listeners to track MouseEvents
        textComponent.getInternalComponent().addMouseListener(this);
        textComponent.setInternLayout(1);
        // With editing off, the text changes only through a list selection or a SETTEXT event.
        textComponent.setEditable(false);
        
        ((MTListIntern)listComponent.getInternalComponent()).addItemListener(this);
        listComponent.getInternalComponent().addMouseListener(this);
        
        buttonComponentIntern.setDirection(MTDirectionButtonIntern.DOWN);
        buttonComponentIntern.setTriangleHeight(7);
        buttonComponentIntern.addMouseListener(this);
        //place the components
        
        Container cont = (Container) mvcomponent;
        // BorderLayout puts the square arrow button on the east side and lets the text field fill
        // the rest.
        cont.setLayout(new BorderLayout());
        cont.add("East",buttonComponentIntern);
        cont.add("Center",textComponent.getInternalComponent());
        
        textComponent.setParent(this);
        mvcomponent.addMouseListener(this);
        mvcomponent.addComponentListener(this);
        mvcomponent.validate();
    }
    
    public void initializeTextListener(){
        // The old listener's events are removed before it is replaced, so repeated configuration
        // doesn't leave two handlers bound.
        if(textListener != null){
            textListener.removeEvents();
        }
        textListener = new MLayoutComponentListener(textComponent);
        textListener.setDefaultHandler("reactOnTextEvent",this);
    }
    
    /** set width of the list */
    public void setListWidth(int width) {
        // Width 0 is accepted and means "follow the combo"; negative widths are ignored. Example:
        // setListWidth(0) on a combo 150 wide stores 0 but sizes the list to 150x200.
        if ((width != listSize.width)&(width >= 0)) {
            listSize.width = width;
            Dimension size = new Dimension(listSize);
            if (size.width == 0) size.width = getSize().width;
            listComponent.setSize(size);
        }
    }
    
    /** set height of the list */
    public void setListHeight(int height) {
        // Zero and negative heights are ignored, as are repeats of the current height.
        if ((height != listSize.height)&(height > 0)) {
            listSize.height = height;
            Dimension size = new Dimension(listSize);
            if (size.width == 0) size.width = getSize().width;
            listComponent.setSize(size);
        }
    }
    
    public int getListWidth() { return listSize.width; }
    public int getListHeight() { return listSize.height; }
    
    /**
     * Sets the foreground color of this MTCombobox and it's child components.
     */
    public void setForeground(Color c) {
        if (c != null){
            super.setForeground(c);
            textComponent.setForeground(c);
            buttonComponentIntern.setForeground(c);
        }
    }
    
    public void setBackground(Color c) {
        if (c != null){
            super.setBackground(c);
            textComponent.setBackground(c);
            buttonComponentIntern.setBackground(c);
        }
    }
    
    public void setFont(Font f) {
        if (f != null) {
            super.setFont(f);
            textComponent.setFont(f);
            buttonComponentIntern.setFont(f);
        }
    }
    
    public void setTransparent(boolean transparent) {
        super.setTransparent(transparent);
        textComponent.setTransparent(transparent);
    }
    
    /**
     * Sets wether this MTCombobox  throws events when a list item is selected or not.
     *
     * @param isChangedEventEnabled If this MTCombobox should throw events or not
     */
    public void setChangedEventEnabled(boolean isChangedEventEnabled){
        textComponent.setChangedEventEnabled(isChangedEventEnabled);
    }
    
    /**
     * Returns wether this MTCombobox  throws events when changed or not.
     *
     * @return If this MTCombobox throws events or not
     */
    public boolean isChangedEventEnabled(){
    	
        return textComponent.isChangedEventEnabled();
        
    }
    public MTList getListComponent(){ return listComponent; }
    
    //hide the list
    protected void hideListComponent() {
        // Does nothing unless the list is visible, so calling it twice is harmless.
        if (listComponent.isVisible()) {
            listComponent.setVisible(false);
            // Focus is moved only if the list held it: to the text field when that is visible,
            // otherwise to the root component, and any exception from that lookup is swallowed.
            if (GTools.currentFocusedComponent == listComponent.getInternalComponent()) 
                if (textComponent.isVisible()) textComponent.getInternalComponent().requestFocus();
                else {
                    try{
                        Component parent = GTools.getRootComponent(getInternalComponent());
                        parent.requestFocus();
                    } catch(Exception e){}
                }
            // Same call as in showListComponent, but with a null location in place of a Point.
            processPopupComponent(this,listComponent.getInternalComponent(),null);
            // Reapplies the stored size, so a zero width again picks up the combo's current width.
            Dimension size = new Dimension(listSize);
            if (size.width == 0) size.width = getSize().width;
            listComponent.setSize(size);
        }
    }
    
    //show the list
    protected void showListComponent() {
        Component list_intern = listComponent.getInternalComponent();
        // Acts as a toggle: a list that is already attached to a parent is hidden, so a second
        // click on the arrow closes it.
        if (list_intern.getParent() != null) { hideListComponent(); }
        else {
            // The list gets one left-aligned column as wide as the list less its border and scroll
            // bar (as MTList.setListData gives it), so its cells are laid out and drawn.
            MTListIntern list = (MTListIntern)list_intern;
            list.setCellWidths(new int[] {list.getSize().width - list.getScrollbarSize() - list.getInsets().left - list.getInsets().right});
            list.setCellAlignments(new int[1]);
            // The popup is placed at the combo's height, right under the field; for a combo 22
            // high that is (0,22).
            processPopupComponent(this,list_intern,new Point(0,getSize().height));
            list_intern.requestFocus();
        }
    }
    
    /** ItemEvent */
    public void itemStateChanged(ItemEvent ev) {
        // Both SELECTED and DESELECTED refresh the text, so deselecting an item also updates what
        // the field shows.
        if ((ev.getStateChange() == ItemEvent.DESELECTED) | (ev.getStateChange() == ItemEvent.SELECTED)) {
            MTCell cell = (MTCell)(ev.getItem());
            // The field shows the list's getSelectedItemsWithIndex result, not the text of a
            // single cell.
            textComponent.setText(listComponent.getSelectedItemsWithIndex());
            hideListComponent();
            textComponent.getInternalComponent().requestFocus();
        }
    }
    
    public void mouseReleased(MouseEvent ev) {
        super.mouseReleased(ev);
        // Only releases on the arrow button open the list; releases on the text or the list go
        // only to the superclass.
        if (ev.getSource() == buttonComponentIntern) showListComponent();
    }
    
    public void keyPressed(KeyEvent e) {
        int key_code = e.getKeyCode();
        // Only the down key opens the list; this listener is attached to the text field in
        // applyConfiguration.
        if (key_code == KeyEvent.VK_DOWN) showListComponent();
    }
    
    public void keyReleased(KeyEvent e) {}
    
    public void keyTyped(KeyEvent e) {}
    
    public void componentResized(ComponentEvent e) {
        Dimension size = getSize();
        // The button is a square with sides equal to the combo's height, so a 120x20 combo gets a
        // 20x20 button, and validate lays the children out again.
        buttonComponentIntern.setSize(size.height,size.height);
        mvcomponent.validate();
        // The list is resized only while its width follows the combo; a fixed width is kept.
        if (listSize.width == 0) {
            Dimension list_size = new Dimension(listSize);
            list_size.width = size.width;
            listComponent.setSize(list_size);
        }
    }
    
    public void componentMoved(ComponentEvent e) {}
    
    public void componentShown(ComponentEvent e) {}
    
    public void componentHidden(ComponentEvent e) {}
    
    /**
     * Returns a list of all MAWTEvents this component can receive.
     *
     * @return All events this component can receive.
     */
    public String[] getReceivableMAWTEvents(){
        // Lists this class's own event first, then the base-class events, then the list's and the
        // text field's.
        String[] own_evetns = new String[1];
        own_evetns[0] = "SHOWPOPUPLIST";
        return (String[]) Tools.concatenate(
            own_evetns,
            Tools.concatenate(
                super.getReceivableMAWTEvents(),
                Tools.concatenate(
                    listComponent.getReceivableMAWTEvents(),
                    textComponent.getReceivableMAWTEvents()
                )
            )
        );
    }
    
    public void reactOnListEvent(MAWTEvent ev) {
        try {
            // On focus loss the list is closed before the event is passed on; any Throwable in
            // this branch is printed and execution falls through to the react call below.
            if (ev.eventname.equals("FOCUSLOST")) {
                hideListComponent();
                react(ev,ev.data);
                return;
            }
        } catch(Throwable exc) { exc.printStackTrace(); }
        react(ev,ev.data);
    }
    
    public void reactOnTextEvent(MAWTEvent ev) {
        react(ev,ev.data);
    }
    
    public void react(MAWTEvent ev){
        if (ev.eventname.equals("GETTEXT")) {
            // reactOnGET gets the current text, and its result is written back into ev.data for
            // the caller.
            ev.data = reactOnGET(ev,textComponent.getText());
        }
        else if (ev.eventname.equals("SETTEXT")) {
            Object text = ev.data;
            // A null value clears the field rather than failing on toString.
            if (text == null) { text = ""; }
            textComponent.setText(text.toString());
            react(ev,ev.data);
        }
        else if (ev.eventname.equals("SHOWPOPUPLIST")) {
            showListComponent();
            react(ev,ev.data);
        }
        else if (Tools.indexOf(super.getReceivableMAWTEvents(),ev.eventname) > -1) {
            super.react(ev);
        }
        else {
            // Any other event is forwarded to the list by name, and the list's result is stored in
            // ev.data after react has been notified.
            Object result = listener.callComponent(ev.eventname,ev.data);
            react(ev,result);
            ev.data = result;
        }
    }
    
    public void setName(String name){
        super.setName(name);
        // Child names are derived from the combo's name, e.g. "city" gives "city_listComponent".
        listComponent.setName(name + "_listComponent");
        textComponent.setName(name + "_textComponent");
        listener.setName(name + "_listener");
    }
    
    public void applyConfiguration(Configuration config){
        super.applyConfiguration(config);
        listComponent.applyConfiguration(config);
        textComponent.applyConfiguration(config);
        // The list handler is cleared and bound again, so applying a configuration more than once
        // doesn't duplicate it.
        listener.removeEvents();
        listener.setDefaultHandler("reactOnListEvent",this);
        textComponent.setParent(this);
        // Removing before adding keeps the key listener registered once however often this runs.
        textComponent.getInternalComponent().removeKeyListener(this);
        textComponent.getInternalComponent().addKeyListener(this);
        initializeTextListener();
    }
    
    
    public void applyTheme(Hashtable theme) { 
        super.applyTheme(theme);
        textComponent.applyTheme(theme);
        listComponent.applyTheme(theme);
    }
    
    public void applyDictionary(Hashtable dictionary) { 
        super.applyDictionary(dictionary);
        textComponent.applyDictionary(dictionary);
        listComponent.applyDictionary(dictionary);
    }
    
}
