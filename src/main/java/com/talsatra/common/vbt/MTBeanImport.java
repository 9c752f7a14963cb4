/*
 * Hosts a JavaBean inside a transparent panel and maps named events, stored as MTBeanImportEvent
 * objects in definedEvents, to method calls on it. The bean comes from an object via setBean or
 * from a class name via setBeanClassName. An object that is neither a Component nor an
 * MVisibleComponent is unwrapped by calling the no-argument method named by unwrapFunction. An
 * editor picks an event with setCurrentEvent and a function slot with setCurrentFunction, then
 * adds, replaces or removes functions given as newline-separated field strings. react sends
 * incoming events first to defined events, then to the built-in names, then to the superclass;
 * isLookingLikeImportedBean blocks changing the bean and listing its methods.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Panel that hosts an imported JavaBean and maps defined events to its methods.
 */

public class MTBeanImport extends MTPanel {
    static final long serialVersionUID = 2216420293344799811L;
    protected String className = "";
    /**
     * The Component actually placed in the panel; beanWrapper holds the object as given, and the
     * two differ when the bean is unwrapped.
     */
    protected Component bean;
    protected Object beanWrapper;
    protected String unwrapFunction;
    protected Hashtable definedEvents = new Hashtable();
    protected boolean isAddingEnabled = false;
    protected boolean isRemovingEnabled = false;
    protected transient MTBeanImportEvent currentEvent;
    /**
     * One more than the selected function index, so 0 means no function is selected.
     */
    protected transient int currentFunction;
    protected boolean isLookingLikeImportedBean = false;

    public MTBeanImport() {
        setTransparent(true);
    }

    public void setLookingLikeImportedBean(boolean isLookingLikeImportedBean) {
        this.isLookingLikeImportedBean = isLookingLikeImportedBean;
    }

    public boolean isLookingLikeImportedBean() {
        return isLookingLikeImportedBean;
    }

    public boolean isAddingEnabled() {
        return isAddingEnabled;
    }

    public boolean isRemovingEnabled() {
        return isRemovingEnabled;
    }

    public void setAddingEnabled(boolean isAddingEnabled) {
        this.isAddingEnabled = isAddingEnabled;
    }

    public void setRemovingEnabled(boolean isRemovingEnabled) {
        this.isRemovingEnabled = isRemovingEnabled;
    }

    public void setBeanClassName(String className) {
        if (isLookingLikeImportedBean) return;
        if (className == null) className = "";
        className = className.trim();
        // Passing the current name again keeps the existing instance instead of creating a new
        // one.
        if (this.className.equals(className)) return;
        try {
            this.className = className;
            if (className.length() > 0) {
                setBean(Class.forName(className).newInstance());
            } else
                setBean(null);
        } catch (Throwable exc) {
            Tools.printError(exc, "Can't make an instance of class '" + className + "' !");
            // On failure, any bean still shown is removed with the same steps setBean uses, and
            // all bean state is cleared to empty.
            if (bean != null) {
                try {
                    sendMChangeStateEvent(9);
                    removeMouseListenerRecursivelly(bean);
                    ((Container) mvcomponent).removeAll();
                } catch (Exception exc2) {
                    exc2.printStackTrace();
                }
            }
            bean = null;
            beanWrapper = null;
            this.className = "";
            reinitilize();
            repaint();
        }
    }

    public String getBeanClassName() {
        return className;
    }

    public void setUnwrapFunction(String unwrapFunction) {
        this.unwrapFunction = unwrapFunction;
        // beanWrapper is cleared first because setBean returns early when given the object it
        // already holds; this forces the unwrap to run again with the new function name.
        Object beanWrapper = this.beanWrapper;
        this.beanWrapper = null;
        setBean(beanWrapper);
    }

    public String getUnwrapFunction() {
        return unwrapFunction;
    }

    public void setBean(Object bean) {
        if (isLookingLikeImportedBean) return;
        // Identity check against the wrapper, so setting the same object again (including null
        // when empty) changes nothing.
        if (bean == beanWrapper) return;
        Container cont = (Container) mvcomponent;
        cont.setLayout(new GridLayout(1, 1));
        // Listeners are removed from the old unwrapped component before this.bean is overwritten;
        // state code 9 is sent on removal and 8 after adding.
        if (this.bean != null) {
            try {
                sendMChangeStateEvent(9);
                removeMouseListenerRecursivelly(this.bean);
                cont.removeAll();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        beanWrapper = bean;
        this.bean = getUnwrapedBean();
        if (this.bean != null) {
            cont.add(this.bean);
            addMouseListenerRecursivelly(this.bean);
            sendMChangeStateEvent(8);
        }
        // className follows the wrapper's runtime class, which keeps the equality check in
        // setBeanClassName consistent with setBean.
        if (beanWrapper != null)
            this.className = beanWrapper.getClass().getName();
        else
            this.className = "";
        cont.validate();
        // Defined events are re-initialized so they bind to the new bean.
        reinitilize();
        repaint();
    }

    public Object getBean() {
        return beanWrapper;
    }

    protected Component getUnwrapedBean() {
        Component bean = null;
        if (beanWrapper instanceof Component)
            bean = (Component) beanWrapper;
        else if (beanWrapper instanceof MVisibleComponent)
            bean = ((MVisibleComponent) beanWrapper).getInternalComponent();
        else {
            try {
                // A null wrapper or unwrapFunction throws here and is caught, leaving bean null,
                // so nothing is added to the panel.
                bean = (Component) beanWrapper.getClass().getMethod(unwrapFunction).invoke(beanWrapper);
            } catch (Exception exc) {
            }
        }
        return bean;
    }

    public Hashtable getDefinedEvents() {
        return definedEvents;
    }

    public void setDefinedEvents(Hashtable definedEvents) {
        // Builds a fresh table of copies made with Tools.cloneObject, so event objects are not
        // shared with the caller's table.
        this.definedEvents = new Hashtable();
        if (definedEvents != null) {
            Enumeration keys = definedEvents.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                MTBeanImportEvent event = (MTBeanImportEvent) definedEvents.get(key);
                MTBeanImportEvent loacal_event = (MTBeanImportEvent) Tools.cloneObject(event);
                this.definedEvents.put(key, loacal_event);
            }
        }
        reinitilize();
    }

    /**
     * Registers this panel as a mouse listener on every component currently in the bean's tree, so
     * clicks on nested parts reach the panel; components added later are not covered.
     */
    public void addMouseListenerRecursivelly(Component comp) {
        comp.addMouseListener(this);
        if (comp instanceof Container) {
            Component[] comps = ((Container) comp).getComponents();
            if (comps != null) {
                for (int i = 0; i < comps.length; i++)
                    addMouseListenerRecursivelly(comps[i]);
            }
        }
    }

    public void removeMouseListenerRecursivelly(Component comp) {
        try {
            // Errors are ignored so the traversal still reaches every child.
            comp.removeMouseListener(this);
        } catch (Exception exc) {
        }
        if (comp instanceof Container) {
            Component[] comps = ((Container) comp).getComponents();
            if (comps != null) {
                for (int i = 0; i < comps.length; i++)
                    removeMouseListenerRecursivelly(comps[i]);
            }
        }
    }

    /**
     * For each public method of the wrapper it writes the name, an empty line, the comma-separated
     * parameter class names and the space-separated names; for example foo(int, String) gives
     * "foo", "", "int, java.lang.String", "int java.lang.String". A null wrapper ends in the catch
     * and returns "".
     */
    public String getAllFunctions() {
        if (isLookingLikeImportedBean) return "";
        try {
            Method[] methods = beanWrapper.getClass().getMethods();
            StringBuffer strbuf = new StringBuffer();
            for (int i = 0; i < methods.length; i++) {
                if (i > 0) strbuf.append('\n');
                strbuf.append(methods[i].getName());
                strbuf.append('\n');
                strbuf.append('\n');
                Class[] params = methods[i].getParameterTypes();
                for (int j = 0; j < params.length; j++) {
                    if (j > 0) strbuf.append(", ");
                    strbuf.append(params[j].getName());
                }
                strbuf.append('\n');
                for (int j = 0; j < params.length; j++) {
                    if (j > 0) strbuf.append(' ');
                    strbuf.append(params[j].getName());
                }
            }
            return strbuf.toString();
        } catch (Exception exc) {
            return "";
        }
    }

    public void addEvent(String eventName) {
        // An existing event with the same name is replaced by a new empty one.
        if (eventName != null && eventName.trim().length() > 0)
            definedEvents.put(eventName, new MTBeanImportEvent(this, eventName));
    }

    public void removeEvent(String eventName) {
        if (eventName != null)
            definedEvents.remove(eventName);
    }


    public void setCurrentEvent(String eventName) {
        // A null name keeps the previous current event; an unknown name makes it null.
        if (eventName != null)
            currentEvent = (MTBeanImportEvent) definedEvents.get(eventName);
        if (currentEvent != null)
            currentEvent.beanImport = this;
    }

    public String getCurrentFunctionList() {
        if (currentEvent != null) {
            StringBuffer strbuf = new StringBuffer();
            for (int i = 0; i < currentEvent.functions.length; i++)
                currentEvent.presentFunction(i, strbuf);
            return strbuf.toString();
        }
        return "";
    }

    public void setCurrentFunction(String index) {
        try {
            // The editor's index is 0-based and stored plus one, so "2" becomes 3; a null or
            // unparsable index ends as 0.
            currentFunction = Integer.parseInt(index.toString()) + 1;
            return;
        } catch (Exception exc) {
        }
        currentFunction = 0;
    }

    public String getCurrentParameter() {
        if (currentFunction > 0 && currentEvent != null)
            return currentEvent.getParameter(currentFunction - 1);
        return "";
    }

    public void addFunction(String function) {
        if (currentEvent != null) {
            int old_current_function = currentFunction;
            // Temporarily selects the slot at index functions.length, one past the last function,
            // so the replace call targets that slot, then restores the editor's selection.
            currentFunction = currentEvent.functions.length + 1;
            replaceCurrentFunction(function);
            currentFunction = old_current_function;
        }
    }

    public void removeCurrentFunction() {
        if (currentEvent == null) return;
        currentEvent.removeFunction(currentFunction - 1);
        // If the removed function supplied the event's return value, the return falls back to
        // RETURN_IMPORT.
        if (currentEvent.returnType == currentFunction - 1)
            currentEvent.returnType = MTBeanImportEvent.RETURN_IMPORT;
    }

    public void replaceCurrentFunction(String function) {
        if (function == null || currentEvent == null || currentFunction <= 0) return;
        try {
            String func_str = function;
            // An empty string throws here and is reported by the catch below.
            if (func_str.charAt(func_str.length() - 1) == '\n')
                func_str += '\n';

            String[] func = Tools.stringToArray(func_str);
            String func_name = func[0];
            new Boolean(func[1]).booleanValue();
            // After the name and the return flag, the fields come in groups of six; for example,
            // 14 fields give (14 - 2) / 6 = 2 parameters.
            int len = (func.length - 2) / 6;
            Object[] param_classes = new Object[len];
            Object[] param_values = new Object[len];
            String[] param_names = new String[len];
            // each parameter takes six fields: class, ..., type, value/name, ...
            for (int i = 2, index = 0; i < func.length; i += 6, index++) {
                param_classes[index] = func[i];
                // The fourth field of a group is the type code: 0 means the event argument is set,
                // 1 means it is received under the name in the fifth field, and any other value
                // makes the fifth field a literal value.
                int param_type = Integer.parseInt(func[i + 3]);
                if (param_type == 0)
                    param_values[index] = MTBeanImportEvent.SETEVENTARGUMENT;
                else if (param_type == 1) {
                    param_values[index] = MTBeanImportEvent.RECEIVEEVENTARGUMENT;
                    param_names[index] = func[i + 4];
                } else
                    param_values[index] = func[i + 4];
            }
            currentEvent.replaceFunction(func_name, param_classes, param_values, param_names, currentFunction - 1);
            // A second field of "true" in any letter case makes this function's result the event's
            // return value; otherwise the function gives up that role if it had it.
            if (new Boolean(func[1]).booleanValue())
                currentEvent.returnType = currentFunction - 1;
            else if (currentEvent.returnType == currentFunction - 1)
                currentEvent.returnType = MTBeanImportEvent.RETURN_IMPORT;
        } catch (Throwable exc) {
            Tools.printError(exc, "Can't create function from [" + Tools.arrayToString(Tools.stringToArray(function.toString()), ",") + "] !");
        }
    }

    /**
     * Rebinds every defined event to this panel and initializes it; it is called after the bean or
     * the event table changes.
     */
    public void reinitilize() {
        Enumeration keys = definedEvents.keys();
        while (keys.hasMoreElements()) {
            MTBeanImportEvent event = (MTBeanImportEvent) definedEvents.get(keys.nextElement());
            event.beanImport = this;
            event.initialize();
        }
    }

    public String[] getReceivableMAWTEvents() {
        String[] other = super.getReceivableMAWTEvents();
        // While locked, only RESET is offered among the built-in names.
        StringBuffer ret = isLookingLikeImportedBean ? new StringBuffer("RESET") : new StringBuffer("SETBEAN\nGETBEAN\nGETCLONEDBEAN\nSETBEANCLASS\nGETBEANCLASS\nRESET");
        Enumeration keys = definedEvents.keys();
        while (keys.hasMoreElements()) {
            ret.append('\n');
            MTBeanImportEvent event = (MTBeanImportEvent) definedEvents.get(keys.nextElement());
            ret.append(event.getReceivableMAWTEvents());
        }
        // Joins the superclass's events with the built-in names and each defined event's own
        // names, all in one newline-separated list.
        return (String[]) Tools.concatenate(other, Tools.stringToArray(ret));
    }

    public void react(MAWTEvent ev) {
        // Defined events take precedence over built-in names that are the same.
        MTBeanImportEvent event = (MTBeanImportEvent) definedEvents.get(ev.eventname);
        if (event != null) {
            event.beanImport = this;
            // The event's result is passed on through react(ev, data) and then stored in ev.data
            // for the sender.
            Object data = event.react(ev.data);
            react(ev, data);
            ev.data = data;
            return;
        }

        if (ev.eventname.equals("SETBEAN"))
            setBean(ev.data);
        else if (ev.eventname.equals("GETBEAN")) {
            Object data = getBean();
            react(ev, data);
            ev.data = data;
            return;
        } else if (ev.eventname.equals("GETCLONEDBEAN")) {
            Object data = getBean();
            // GETCLONEDBEAN returns a copy made by Tools.cloneObject rather than the live bean.
            data = Tools.cloneObject(data);
            react(ev, data);
            ev.data = data;
            return;
        } else if (ev.eventname.equals("SETBEANCLASS")) {
            if (ev.data == null) setBeanClassName(null); else
                setBeanClassName(ev.data.toString());
        } else if (ev.eventname.equals("GETBEANCLASS")) {
            Object data = getBeanClassName();
            react(ev, data);
            ev.data = data;
            return;
        } else if (ev.eventname.equals("RESET")) {
            reinitilize();
        } else {
            // Unknown names go to the superclass and return without the forwarding call below.
            super.react(ev);
            return;
        }

        // Setter branches and RESET forward the original data unchanged.
        react(ev, ev.data);
    }

    /**
     * Cursor and colors are mirrored onto the hosted bean; null values are ignored completely.
     */
    public void setCursor(Cursor cursor) {
        if (cursor != null) {
            super.setCursor(cursor);
            if (bean != null) bean.setCursor(cursor);
        }
    }

    public void setForeground(Color color) {
        if (color != null) {
            super.setForeground(color);
            if (bean != null) bean.setForeground(color);
        }
    }

    public void setBackground(Color color) {
        if (color != null) {
            super.setBackground(color);
            if (bean != null) bean.setBackground(color);
        }
    }
}
