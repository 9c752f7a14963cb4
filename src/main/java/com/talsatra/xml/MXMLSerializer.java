/*
 * Serializes the component tree of its parent into an MLNode tree: each MLayoutComponent becomes a
 * COMPONENT node with a numeric id, an ATTRIBUTES child holding its readable and writable bean
 * properties, an EVENTS child with its event links, and a COMPONENTS child for its children.
 * Properties are found reflectively as public no-argument get or is methods with a matching
 * setter, filtered by a forbidden-name set and an optional list of property names, and their
 * values become text or nested nodes. Ids come from a table reset at the start of each run, so an
 * object gets the same id whether reached as a component or as an event target. The same
 * operations are exposed as named events handled in react.
 */
package com.talsatra.xml;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MXMLSerializer extends MInvisibleComponent
{
	static final long serialVersionUID = -3697000133615069284L;

	/**
	 * Shared empty arrays for reflective calls to methods that take no arguments.
	 */
	protected final static Class[] NO_CLASS = new Class[0];
	protected final static Object[] NO_OBJECT = new Object[0];

	/**
	 * Getter names never serialized; only the keys matter, as checked by isAllowedFunction.
	 */
	protected Hashtable vorbiddenFunctions = new Hashtable();
	/**
	 * Maps each object met in the current run to its id; idCounter holds the next id to hand out,
	 * starting at 0.
	 */
	protected Hashtable idTable = new Hashtable();
	protected int idCounter = 0;
	/**
	 * Property-name list: null when unset or blank, otherwise trimmed.
	 */
	protected String functionList = null;
	/**
	 * Lookup built from functionList only for the duration of one getSerializedParent call; while
	 * null, no property filter applies.
	 */
	protected transient Hashtable functionListTable;
	protected boolean shouldSkipEventsList;
	protected boolean shouldSkipHiddenComponents;
	
	public MXMLSerializer()
	{
		vorbiddenFunctions.put("getReceivableMAWTEvents", "");
		vorbiddenFunctions.put("getPluginEvents", "");
		vorbiddenFunctions.put("getParent", "");
		vorbiddenFunctions.put("get", "");
		vorbiddenFunctions.put("getEvents", "");
		vorbiddenFunctions.put("getMLayoutComponents", "");
		vorbiddenFunctions.put("getMLayoutComponentCount", "");
		vorbiddenFunctions.put("getMChangeStateListener", "");
	}
	
	public void setFunctionList(String functionList)
	{
		if (functionList == null)
			this.functionList = null;
		else
		{
			functionList = functionList.trim();
			if (functionList.length() == 0)
				this.functionList = null;
			else
				this.functionList = functionList;
		}
	}

	public String getFunctionList()
	{
		return functionList;
	}

	public void setSkipEventsList(boolean shouldSkipEventsList)
	{
		this.shouldSkipEventsList = shouldSkipEventsList;
	}

	public boolean isSkipEventsList()
	{
		return shouldSkipEventsList;
	}

	public void setSkipHiddenComponents(boolean shouldSkipHiddenComponents)
	{
		this.shouldSkipHiddenComponents = shouldSkipHiddenComponents;
	}

	public boolean isSkipHiddenComponents()
	{
		return shouldSkipHiddenComponents;
	}

	/**
	 * Builds the filter table, serializes, then clears the table again, so serializing through the
	 * other public methods runs unfiltered. Returns null when the parent is not an
	 * MLayoutComponent or is skipped as hidden.
	 */
	public synchronized String getSerializedParent()
	{
		MLNode ret;
		if (functionList != null)
		{
			functionListTable = new Hashtable();
			String[] list = Tools.stringToArray(functionList);
			for (int i = 0; i < list.length; i++)
				functionListTable.put(list[i], list[i]);
		} 
		else
			functionListTable = null;
		ret = getSerializedParentAsMLNode();
		functionListTable = null;
		if (ret != null)
			return ret.toString();
		else
			return null;
	}

	public synchronized MLNode getSerializedParentAsMLNode()
	{
		// Ids restart at 0 for each serialization, so the parent gets id 0.
		cleanUp();
		return getSerializedObjectAsMLNode(getParent());
	}
	
	public void cleanUp ()
	{
		idTable = new Hashtable();
		idCounter = 0;
	}

	public synchronized MLNode getSerializedObjectAsMLNode(Object object)
	{
		// Only MLayoutComponent objects are serialized; anything else yields null.
		if (object instanceof MLayoutComponent)
		{
			MLNode object_node = getMLNode((MLayoutComponent) object);
			if (object_node == null)
				return null;
			// Children are fetched reflectively through container class names, so a missing class
			// or method just leaves comp null.
			MLayoutComponent[] comp = (MLayoutComponent[]) null;
			try
			{
				// MContainer and then MSContainer are looked up by name. If both fail, the node gets
				// no COMPONENTS child.
				if (Class.forName("com.talsatra.common.awt.MContainer").isInstance(object))
					comp = (MLayoutComponent[]) object.getClass().getMethod("getMLayoutComponents", NO_CLASS).invoke(object,NO_OBJECT);
			}
			catch (Throwable exc) {}

			try
			{
				if (comp == null && Class.forName("com.talsatra.common.awt.MSContainer").isInstance(object))
					comp = (MLayoutComponent[]) object.getClass().getMethod("getMInvisibleComponents", NO_CLASS).invoke(object,NO_OBJECT);
			}
			catch (Throwable exc) {}
				
			// An absent or empty child list adds no COMPONENTS node; skipped children are left
			// out, but the COMPONENTS node is still added even if every child is skipped.
			if (comp != null && comp.length > 0)
			{
				MLNode children = new MLNode("COMPONENTS");
				for (int i = 0; i < comp.length; i++)
				{
					MLNode child = getSerializedObjectAsMLNode(comp[i]);
					if (child != null)
						children.appendChild(child);
				}
				object_node.appendChild(children);
				return object_node;
			} 
			else
				return object_node;
		}
		return null;
	}
	
	/**
	 * Instances of two import wrapper classes are unwrapped to the bean their getBean method
	 * returns; if that call fails the stack trace is printed and the wrapper itself is used.
	 */
	protected Object getBean(Object bean)
	{
		Object ret = bean;

		String class_name = ret.getClass().getName();
		
		if (class_name.equals("com.talsatra.common.vbt.MTBeanImport") ||
			class_name.equals("com.talsatra.common.ibt.MInvisibleBeanImport"))
		{
			try
			{
				Method m = bean.getClass().getMethod("getBean", NO_CLASS);
				return m.invoke(bean, NO_OBJECT);
			}
			catch (Throwable exc)
			{
				exc.printStackTrace();
				return ret;
			}
		} 		
		else
			return ret;
	}
	
	public MLNode getMLNode(MLayoutComponent object)
	{
		// With hidden components skipped, anything that is not a visible MVisibleComponent is
		// dropped, including components that are not MVisibleComponents at all.
		if (shouldSkipHiddenComponents && !(object instanceof MVisibleComponent && ((MVisibleComponent) object).isVisible()))
			return null;
			
		Object intern_object = getBean(object);
			
		object.getClass();
		MLNode ret = new MLNode("COMPONENT");
		// The id is taken before properties and events are written, so with a fresh table the
		// parent receives 0 and its first child 1.
		ret.setAttribute("id", getID(object).toString());
		MLNode attributes = new MLNode("ATTRIBUTES");
		ret.appendChild(attributes);
		appendAttributes(attributes, object, false);
		// For an import wrapper, the wrapper's own properties come first, then the wrapped bean's,
		// each marked imported="true".
		if (intern_object != object)
			appendAttributes(attributes, intern_object, true);
		if (shouldSkipEventsList)
			return ret;
		MAWTEvent[] events = object.getEvents();
		if (events != null && events.length > 0)
		{
			MLNode events_node = new MLNode("EVENTS");
			ret.appendChild(events_node);
			for (int i = 0; i < events.length; i++)
			{
				MLNode event_node = new MLNode("EVENT");
				events_node.appendChild(event_node);
				// Event targets take ids from the same table, so a target later serialized as a
				// component carries the matching id.
				event_node.setAttribute("targetID", getID(events[i].target).toString());
				event_node.setAttribute("ineventname", events[i].ineventname);
				event_node.setAttribute("eventname", events[i].eventname);
			}
		}
		return ret;
	}
	
	protected void appendAttributes(MLNode attributes, Object object, boolean imported)
	{
		Class object_class = object.getClass();
		// When serializing itself, only the superclass's public methods are considered, which
		// leaves out this class's own getters such as getFunctionList.
		if (object == this)
			object_class = object_class.getSuperclass();		
		Method[] method = object_class.getMethods();
		Vector method_vec = new Vector();

		for (int i=0; i < method.length; i++)
		{
			String method_name = method[i].getName();
			// A getter qualifies when a setter takes its return type, it is non-static, takes no
			// arguments and, with a filter table set, its property name without "get" or "is" is a
			// key; getBackground is kept only if "Background" is listed.
			if ((method_name.startsWith("get") || method_name.startsWith("is")) &&
				isThereSetMethod(object_class, method[i]) &&
				!Modifier.isStatic(method[i].getModifiers()) &&
				method[i].getParameterTypes().length == 0 &&
				(functionListTable == null || 
				(
				(!method_name.startsWith("get") || functionListTable.containsKey(method_name.substring(3))) && 
				(!method_name.startsWith("is") || functionListTable.containsKey(method_name.substring(2)))
				))
				)
			{
				method_vec.addElement(method[i]);
			}
		}
		
		int len = method_vec.size();
		for (int i = 0; i < len; i++)
		{
			Method method_local = (Method) method_vec.elementAt(i);
			String method_name = method_local.getName();
			
			if (isAllowedFunction(method_name))
			{
				Object value = null;
				// A getter that throws leaves value null, so that property is simply omitted.
				try
				{
					value = method_local.invoke(object,NO_OBJECT);
				}
				catch (Exception exc)
				{
				}
				// Component references are never written as attributes.
				if (value instanceof Component || value instanceof MLayoutComponent)
					continue;
				if (value != null)
				{
					value = getConvertedValue(value);
					MLNode attribute;
					// Element names are "M_" plus the property name, so getSize becomes M_Size and
					// isVisible M_Visible.
					if (method_name.startsWith("get"))
						attribute = new MLNode("M_" + method_name.substring(3));
					else
						attribute = new MLNode("M_" + method_name.substring(2));
					if (imported)
						attribute.setAttribute("imported", "true");
					attributes.appendChild(attribute);
					if (value instanceof MLNode)
					{
						attribute.appendChild((MLNode) value);
						attribute.setAttribute("type", "node");
					} 
					else
					{
						// Plain values go into a "#text" child with node type 2 and the string as
						// its value.
						MLNode textnode = new MLNode("#text");
						textnode.setNodeType((short) 2);
						textnode.setNodeValue(value.toString());
						attribute.appendChild(textnode);
					}
				}
			}
		}
	}
	
	/**
	 * Looks up a public set method named after the property with the getter's return type as its
	 * only parameter; any lookup failure counts as no setter.
	 */
	protected boolean isThereSetMethod(Class objectClass, Method method)
	{
		try
		{
			String name = method.getName();
			Class[] params = new Class[]{method.getReturnType()};
			name = "set" + (name.startsWith("get") ? name.substring(3) : name.substring(2));
			return objectClass.getMethod(name,params) instanceof Method;
		}
		catch (Throwable exc)
		{
			return false;
		}
	}
	
	/**
	 * Dimension and Point become two space-separated numbers, e.g. Dimension(640, 480) gives "640
	 * 480"; colors, fonts and cursors use the GTools text forms, classes their names, Hashtables a
	 * nested node, everything else toString. The result is either a String or an MLNode.
	 */
	public Object getConvertedValue(Object value)
	{
		if (value instanceof Dimension)
		{
			Dimension dim = (Dimension) value;
			return dim.width + " " + dim.height;
		} 
		else if (value instanceof Point)
		{
			Point p = (Point) value;
			return p.x + " " + p.y;
		} 
		else if (value instanceof Color)
		{
			return GTools.getColor((Color) value);
		} 
		else if (value instanceof Font)
		{
			return GTools.getFont((Font) value);
		} 
		else if (value instanceof Cursor)
		{
			return GTools.getCursor((Cursor) value);
		} 
		else if (value instanceof Class)
		{
			return ((Class) value).getName();
		} 
		else if (value instanceof Hashtable)
		{
			return getHashtable((Hashtable) value);
		}
		else
		{
			return value.toString();
		}
	}
	
	/**
	 * Writes each entry as a KEY node followed by a VALUE node, in the table's enumeration order,
	 * converting keys and values recursively so nested tables become nested HASHTABLE nodes.
	 */
	protected Object getHashtable(Hashtable table)
	{
		MLNode ret = new MLNode("HASHTABLE");
		Enumeration keys = table.keys();
		while (keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			Object value = table.get(key);
			Object converted_key = getConvertedValue(key);
			Object converted_value = getConvertedValue(value);
			MLNode key_node = new MLNode("KEY");
			addMLNode(key_node, converted_key);
			MLNode value_node = new MLNode("VALUE");
			addMLNode(value_node, converted_value);
			ret.appendChild(key_node);
			ret.appendChild(value_node);
		}
		return ret;
	}
	
	/**
	 * Same text-or-node placement as appendAttributes; a node child also marks the parent with
	 * type="node".
	 */
	protected void addMLNode(MLNode parent, Object object)
	{
		if (object instanceof MLNode)
		{
			parent.appendChild((MLNode) object);
			parent.setAttribute("type", "node");
		}
		else
		{
			MLNode textnode = new MLNode("#text");
			textnode.setNodeType((short) 2);
			textnode.setNodeValue(object.toString());
			parent.appendChild(textnode);
		}
	}
	
	public boolean isAllowedFunction(String name)
	{
		if (vorbiddenFunctions.get(name) == null)
			return true;
		else
			return false;
	}
	
	/**
	 * Ids are looked up through a Hashtable, so objects equal by equals share one id.
	 */
	protected Integer getID(Object object)
	{
		Integer id = (Integer) idTable.get(object);
		if (id == null)
		{
			id = new Integer(idCounter++);
			idTable.put(object, id);
		}
		return id;
	}
	
	@Override
	public String[] getReceivableMAWTEvents()
	{
		// Adds the seven event names handled in react to those the superclass accepts.
		String[] other = super.getReceivableMAWTEvents();
		String[] ret = {"GETSERIALIZEDPARENT", "SETFUNCTIONLIST", "GETFUNCTIONLIST", "SKIPEVENTS", "INCLUDEEVENTS", "SKIPHIDDEN", "INCLUDEHIDDEN"};
		return (String[]) Tools.concatenate(other, ret);
	}
	
	@Override
	public void react(MAWTEvent ev)
	{
		if (ev.eventname.equals("GETSERIALIZEDPARENT"))
		{
			// The serialized text is passed on through react(ev, data) and then also stored in
			// ev.data.
			Object data = getSerializedParent();
			react(ev, data);
			ev.data = data;
		} 
		else if (ev.eventname.equals("SETFUNCTIONLIST"))
		{
			// Event data is converted with toString; null or blank data clears the property
			// filter.
			String str = (ev.data == null ? null : ev.data.toString());
			setFunctionList(str);
			react(ev, str);
		} 
		else if (ev.eventname.equals("GETFUNCTIONLIST"))
		{
			Object data = getFunctionList();
			react(ev, data);
			ev.data = data;
		} 
		else if (ev.eventname.equals("SKIPEVENTS"))
		{
			setSkipEventsList(true);
			react(ev, ev.data);
		} 
		else if (ev.eventname.equals("SKIPHIDDEN"))
		{
			setSkipHiddenComponents(true);
			react(ev, ev.data);
		} 
		else if (ev.eventname.equals("INCLUDEEVENTS"))
		{
			setSkipEventsList(false);
			react(ev, ev.data);
		} 
		else if (ev.eventname.equals("INCLUDEHIDDEN"))
		{
			setSkipHiddenComponents(false);
			react(ev, ev.data);
		} 
		else
			super.react(ev);
	}
}
