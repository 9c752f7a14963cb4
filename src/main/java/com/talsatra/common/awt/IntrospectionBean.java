package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * This component performs introspection in any class and makes available all get and set methods as events.
 * All other event names (starting with get, is or set) invoke methods in the current object.
 * Data returned by get and is methods is sent as response.
 * All events, but GETCOMPONENT and SETCOMPONENT are dynamic.
 * Setting the current object with a String (name of class) will load this given class for introspection.
 * The GETCOMPONENT event forces introspection into the target of a matching event definition.
 * The SETCOMPONENT event forces introspection into the given object.
 * If more than one method can be used for invocation, the first one found will be used.
 * Warning: JavaBeans will be identified as well, which can be very insecure (especially, if any untrusted user has access to this component).
 */
public class IntrospectionBean extends com.talsatra.common.awt.MInvisibleComponent {
    
    /**
     * The fields below are transient, so after deserialization the bean has no current object and
     * offers only the two fixed events until setData runs again.
     */
    static final long serialVersionUID = 8773807702833350651L;
    
    private transient Object currentObject;
    private transient java.util.Vector slots;
    
    /**
     * Constructor for the IntrospectionBean object
     */
    public IntrospectionBean() {
        super();
    }
    
    /**
     * Gets all supported interfaces from a class. Also possible superinterfaces will be found. This method is used internally by eval.
     * @param cl Class for inspection.
     * @return Interfaces of the given class.
     */
    public Class[] getInterfaces(Class cl) {
        // Starts from an empty array so the recursion always has a non-null base to concatenate
        // onto.
        Class[] ret = new Class[0];
        
        if (cl == null) return ret;
        
        Class[] standard = cl.getInterfaces();
        
        for (int i = 0; i < standard.length; i++) {
            // Each direct interface is searched recursively for its own superinterfaces; one
            // reached through two paths is listed twice.
            ret = (Class[]) Tools.concatenate(ret, getInterfaces(standard[i]));
        }
        
        // Direct interfaces come first and inherited ones after, so eval tries the nearest
        // interface first. A class implementing A, where A extends B, gives [A, B].
        ret = (Class[]) Tools.concatenate(standard, ret);
        
        if (ret == null) return new Class[0];
        
        return ret;
    }
    
    /**
     * This method is used internally by react. It will find and use the right method signature to handle one object.
     * @param funcname The name of the function which should be invoked.
     * @return The return value of the function or null if there are any errors.
     */
    public Object eval(String funcname) {
        if (currentObject == null) return null;
        // A String only names a class loaded to list the events; there is no instance to call, so
        // getters answer null.
        if (currentObject instanceof String) return null;
        
        try {
            Class cl = currentObject.getClass();
            Method func = cl.getMethod(funcname);
            Object obj = func.invoke(currentObject);
            return Tools.primitiveToWrapper(obj);
        } catch (Exception e) {
            // Any failure, including a missing method or one that throws, gives the same null as a
            // real null result.
            return null;
        }
    }
    
    /**
     * This method is used internally by react. It will find and use the right method signature to handle one object.
     * If there are any errors, it will print them.
     * @param funcname The name of the function which should be invoked.
     * @param param The parameter to work with.
     */
    public void eval(String funcname, Object param) {
        if (currentObject instanceof String) return;
        
        try {
            Class cl = currentObject.getClass();
            Class[] ncl = new Class[1];
            Object[] ob = new Object[1];
            // Without an argument type to match, every public one-argument method of this name is
            // tried in getMethods order, and the first call that succeeds ends the search.
            if (param == null) {
                ob[0] = null;
                ncl[0] = null;
                Method[] m = cl.getMethods();
                for (int i = 0; i < m.length; i++) {
                    if (m[i].getName().equals(funcname) && (m[i].getParameterTypes().length == 1)) {
                        ncl[0] = m[i].getParameterTypes()[0];
                        try {
                            Method func = cl.getMethod(funcname, ncl);
                            func.invoke(currentObject, ob);
                            break;
                        } catch (Exception e) {
                            // try the next method with this name
                        }
                    }
                }
            } else {
                // The search starts at the argument's runtime class.
                ncl[0] = param.getClass();
                
                ob[0] = param;
                mainsearch:
                while (true) {
                    try {
                        Method func = cl.getMethod(funcname, ncl);
                        func.invoke(currentObject, ob);
                        break mainsearch;
                    } catch (Exception exc) {
                        // A target that throws counts as a mismatch, so a later candidate may
                        // still be invoked after it.
                        Class[] interfaces = getInterfaces(ncl[0]);
                        for (int i = 0; i < interfaces.length; i++) {
                            try {
                                Class[] ncli = {interfaces[i]};
                                Method func = cl.getMethod(funcname, ncli);
                                func.invoke(currentObject, ob);
                                break mainsearch;
                            } catch (Exception e) {
                                // try the next interface
                            }
                        }
                        // Climbs the hierarchy, trying each class and then its interfaces. An
                        // Integer argument tries Integer, then Number, then Object.
                        ncl[0] = ncl[0].getSuperclass();
                        if (ncl[0] == null) {
                            // This is the last attempt, after Object. A failure here leaves the
                            // loop and goes to the outer handler.
                            ncl[0] = Tools.getWrapperToPrimitive(param); // introspection failed, take generic one
                            ob[0] = param;
                            Method func = cl.getMethod(funcname, ncl);
                            func.invoke(currentObject, ob);
                            break mainsearch;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Tools.printErrorStack(e, "Method '" + funcname + "(" + param + ")' not found or runtime error" + " in this method!");
        }
    }
    
    /**
     * setData wrapper.
     * @param classname Classname to load.
     */
    public void setCurrentObject(String classname) {
        setData(classname);
    }
    
    /**
     * Returns the toString value of the current loaded object.
     * @return The toString value of the current object or an empty String.
     */
    public String getCurrentObject() {
        if (currentObject != null) return currentObject.toString();
        else return "";
    }
    
    /**
     * Sets the current object to handle.
     * @param obj The object used by get/set method checks and event invocation.
     */
    public void setData(Object obj) {
        // Stored before introspection, so a class name that cannot be loaded still becomes the
        // current object, with no events listed.
        currentObject = obj;
        if (currentObject != null) {
            // Rebuilt on every call, so events of the previous object are dropped.
            slots = new java.util.Vector();
            try {
                Class cl = null;
                // A String is loaded as a class name, so a String instance itself is never
                // introspected.
                if (obj instanceof String) cl = Class.forName((String) obj);
                else cl = obj.getClass();
                Object[] arg = new Object[0];
                Method[] m = cl.getMethods();
                for (int i = 0; i < m.length; i++) {
                    // Overloaded setters add the same name more than once, and getClass is listed
                    // like any other getter.
                    if ((((m[i].getName().startsWith("get") || m[i].getName().startsWith("is")) && m[i].getParameterTypes().length == 0) || (m[i].getName().startsWith("set") && m[i].getParameterTypes().length == 1)) && Modifier.isPublic(m[i].getModifiers())) {
                        slots.addElement(m[i].getName());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            slots = null;
        }
    }
    
    /**
     * Returns the current handled object.
     * @return The object used by get/set method checks and event invocation.
     */
    public Object getData() {
        return currentObject;
    }
    
    /**
     * Returns all possible MAWTEvents.
     * @return All possible events (mixed array from static and dynamic).
     */
    @Override
    public String[] getReceivableMAWTEvents() {
        String[] ret = (String[]) null;
        
        if (slots != null) {
            // Two extra places for the fixed events. Three slots give an array of five, with
            // SETCOMPONENT at index 3.
            ret = new String[slots.size() + 2];
            slots.copyInto(ret);
            ret[slots.size()] = "SETCOMPONENT";
            ret[slots.size() + 1] = "GETCOMPONENT";
        } else {
            ret = new String[2];
            ret[0] = "SETCOMPONENT";
            ret[1] = "GETCOMPONENT";
        }
        
        String[] other = super.getReceivableMAWTEvents();
        
        // Inherited events come first.
        ret = (String[]) Tools.concatenate(other, ret);
        
        return ret;
    }
    
    /**
     * Reaction to any events.
     */
    @Override
    public void react(MAWTEvent ev) {
        // Name checks are case-sensitive, so the fixed events never match the get/is/set prefixes.
        // A SETCOMPONENT without data ends in the superclass.
        if (ev.eventname.equals("SETCOMPONENT") && (ev.data != null)) {
            setData(ev.data);
        } else {
            if (ev.eventname.startsWith("get") || ev.eventname.startsWith("is")) {
                Object obj = eval(ev.eventname);
                // The result is sent on and then stored into ev.data so the caller sees it too.
                // The return skips the final forward.
                react(ev, obj);
                ev.data = obj;
                return;
            } else if (ev.eventname.startsWith("set")) {
                eval(ev.eventname, ev.data);
            } else {
                if (events == null) {
                    super.react(ev);
                    return;
                } else if (ev.eventname.equals("GETCOMPONENT")) {
                    if (events.length > 0) {
                        for (int i = 0; i < events.length; i++) {
                            // Every matching definition is applied in turn, so the last match
                            // wins.
                            if (events[i].ineventname.equals(ev.eventname)) {
                                setData(events[i].target);
                            }
                        }
                    }
                } else {
                    super.react(ev);
                    return;
                }
            }
        }
        // Reached after SETCOMPONENT, set events and GETCOMPONENT, which pass their incoming data
        // on unchanged.
        react(ev, ev.data);
    }
}
