/*
 * Binds one event name to a list of method calls on a bean, which it fetches by reflection from a
 * layout component's getBean method. Each function entry is an Object array holding a name,
 * parameter type specs and argument values. An argument value may be a marker meaning "use the
 * event value" or "ask the component for a value". react resolves the Method objects again after
 * any change to the list, then calls each function in order, converting arguments with
 * convertData. presentFunction and getParameter render one entry as newline-separated text.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.tnmcore.Tools;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

public class MTBeanImportEvent implements java.io.Serializable
{
static final long serialVersionUID = -4196156517510363291L;
/**
 * Positions within each function entry array: the method name, the parameter type specs, then the
 * argument values.
 */
public static int FUNCTION_NAME = 0;
public static int FUNCTION_PARAM_TYPES = 1;
public static int FUNCTION_PARAM_VALUES = 2;
/**
 * With returnType at -1, react returns its input value; any other returnType is read as an index
 * into functions.
 */
public static int RETURN_IMPORT = -1;
/**
 * Transient, like methods and getBeanMethod, so after deserialization it is null until set again
 * and getBean then yields null.
 */
public transient MLayoutComponent beanImport;
public String mEvent;
public int returnType = RETURN_IMPORT;
/**
 * Each element is an Object[] of name, type specs and arguments; the array is replaced with a new
 * one on add or remove rather than grown in place.
 */
public Object[] functions = new Object[0];

/**
 * Built with new String so the reference differs from any equal literal; callers pass these exact
 * references as markers.
 */
public static final String SETEVENTARGUMENT = new String("SeteventArgument");
public static final String RECEIVEEVENTARGUMENT = new String("ReceiveeventArgument");

/**
 * Serialization keeps shared references within one stream, so stored arguments still point at
 * these instances after they are read back.
 */
public String seteventArgument = new String("-");
public String receiveeventArgument = new String("+");
/**
 * Parameter list for looking up the static valueOf(String) method on a wrapper class.
 */
public static final Class[] stringArgumentType = new Class[]{String.class};
/**
 * Keyed by the function arrays themselves, which hash by identity, so only the exact array stored
 * in functions finds its event names.
 */
public Hashtable receiveeventNames = new Hashtable();
public transient Hashtable methods;
/**
 * Cleared by every add, replace and remove, so the next react resolves the methods again.
 */
protected transient boolean isInitilized;
protected transient Method getBeanMethod;

/**
 * Holds two kinds of mapping: a primitive's name to its Class, used by getClass, and a primitive
 * Class to its wrapper, used by getNumber.
 */
protected static Hashtable primitiveClasses = new Hashtable();
static Class booleanWrapperClass;
static Class byteWrapperClass;
static Class charWrapperClass;
static Class shortWrapperClass;
static Class integerWrapperClass;
static Class longWrapperClass;
static Class floatWrapperClass;
static Class doubleWrapperClass;
static Class numberClass;
static Class stringClass;
static Class colorClass;
static Class fontClass;
static
{
	primitiveClasses.put("boolean", Boolean.TYPE);
	primitiveClasses.put("byte", Byte.TYPE);
	primitiveClasses.put("char", Character.TYPE);
	primitiveClasses.put("short", Short.TYPE);
	primitiveClasses.put("int", Integer.TYPE);
	primitiveClasses.put("long", Long.TYPE);
	primitiveClasses.put("float", Float.TYPE);
	primitiveClasses.put("double", Double.TYPE);
	primitiveClasses.put(Boolean.TYPE, (booleanWrapperClass != null) ? booleanWrapperClass : (booleanWrapperClass = loadClass("java.lang.Boolean")));
	primitiveClasses.put(Byte.TYPE, (byteWrapperClass != null) ? byteWrapperClass : (byteWrapperClass = loadClass("java.lang.Byte")));
	primitiveClasses.put(Character.TYPE, (charWrapperClass != null) ? charWrapperClass : (charWrapperClass = loadClass("java.lang.Character")));
	primitiveClasses.put(Short.TYPE, (shortWrapperClass != null) ? shortWrapperClass : (shortWrapperClass = loadClass("java.lang.Short")));
	primitiveClasses.put(Integer.TYPE, (integerWrapperClass != null) ? integerWrapperClass : (integerWrapperClass = loadClass("java.lang.Integer")));
	primitiveClasses.put(Long.TYPE, (longWrapperClass != null) ? longWrapperClass : (longWrapperClass = loadClass("java.lang.Long")));
	primitiveClasses.put(Float.TYPE, (floatWrapperClass != null) ? floatWrapperClass : (floatWrapperClass = loadClass("java.lang.Float")));
	primitiveClasses.put(Double.TYPE, (doubleWrapperClass != null) ? doubleWrapperClass : (doubleWrapperClass = loadClass("java.lang.Double")));
}

public MTBeanImportEvent(MLayoutComponent amLayoutComponent, String aMEvent)
{
	beanImport = amLayoutComponent;
	mEvent = aMEvent;
}

/**
 * paramArguments must not be null, because makeStaticUnstatic reads its length; its marker entries
 * are swapped in the caller's own array.
 */
public void addFunction(String methodName, Object[] paramClasses, Object[] paramArguments, String[] eventNames)
{
	isInitilized = false;
	makeStaticUnstatic(paramArguments);
	Object newfunc[] = {methodName, paramClasses, paramArguments};
	if (eventNames != null)
	{
		// eventNames runs parallel to paramArguments by index; call reads the name at the same
		// position as each receive marker.
		receiveeventNames.put(newfunc, eventNames);
	}
	// The new function's index is the old length of functions.
	functions = Tools.concatenate(functions, new Object[]{newfunc});
}

public void replaceFunction(String methodName, Object[] paramClasses, Object[] paramArguments, String[] eventNames, int id)
{
	isInitilized = false;
	makeStaticUnstatic(paramArguments);
	// An id outside the list appends instead of replacing.
	if (id >= functions.length || id < 0)
	{
		addFunction(methodName, paramClasses, paramArguments, eventNames);
	}
	else
	{
		// Drops the old array's event names, since it is no longer reachable through functions.
		receiveeventNames.remove(functions[id]);
		Object newfunc[] = {methodName, paramClasses, paramArguments};
		if (eventNames != null)
		{
			receiveeventNames.put(newfunc, eventNames);
		}
		// Replacing in place leaves every other index, and so returnType, unchanged.
		functions[id] = newfunc;
	}
}

// Swaps the shared static marker strings for this instance's own markers, which are later compared by identity.
protected void makeStaticUnstatic(Object[] paramArguments)
{
	for (int i = 0; i < paramArguments.length; i++)
	{
		if (paramArguments[i] == SETEVENTARGUMENT)
		{
			paramArguments[i] = seteventArgument;
		}
		else if (paramArguments[i] == RECEIVEEVENTARGUMENT)
		{
			paramArguments[i] = receiveeventArgument;
		}
	}
}

public void removeFunction(int id)
{
	isInitilized = false;
	if (id > -1 && id < functions.length)
	{
		Object func = functions[id];
		receiveeventNames.remove(func);
		// Later functions move down by one; returnType is not changed, so it then names whatever
		// function now has that index.
		functions = Tools.removeElement(functions, id);
	}
}

public void initialize()
{
	if (methods == null)
	{
		methods = new Hashtable();
	}
	else
	{
		methods.clear();
	}
	// Without a bean the map stays empty, so call returns null for every function.
	if (getBean() == null)
	{
		return;
	}
	Method method;
	for (int i = 0; i < functions.length; i++)
	{
		method = getMethod((Object[]) functions[i]);
		if (method != null)
		{
			// Functions whose method could not be resolved get no entry and are skipped by call.
			methods.put(functions[i], method);
		}
	}
}

protected Method getMethod(Object[] func)
{
	String methodName = (String) func[FUNCTION_NAME];
	Class paramClasses[] = getArgumentClasses((Object[]) func[FUNCTION_PARAM_TYPES]);
	try
	{
		return getBean().getClass().getMethod(methodName, paramClasses);
	}
	catch (Throwable th)
	{
		// The error is printed and null returned, so one missing method does not stop the others
		// from resolving.
		Tools.printError(th, new StringBuffer("Method '").append(methodName).append("' not found in '").append(getBean()).append("'!").toString());
	}
	return null;
}

protected Class[] getArgumentClasses(Object[] paramClasses)
{
	Class[] result = new Class[paramClasses.length];
	for (int i = 0; i < result.length; i++)
	{
		try
		{
			result[i] = getClass(paramClasses[i]);
		}
		catch (Throwable th)
		{
			Tools.printError(th, new StringBuffer("Can't create Class from '").append(paramClasses[i]).append("'!").toString());
			// A single failing spec makes the whole parameter list null.
			return null;
		}
	}
	return result;
}

/**
 * A spec is either a Class or an object whose text is a class name; "java.lang.String" loads
 * through forName, "int" fails there and is found in primitiveClasses, and an unknown name
 * rethrows the forName exception.
 */
protected Class getClass(Object paramClass) throws Exception
{
	Class result;
	if (paramClass instanceof Class)
	{
		result = (Class) paramClass;
	}
	else
	{
		try
		{
			result = Class.forName(paramClass.toString());
		}
		catch (Exception e)
		{
			result = (Class) primitiveClasses.get(paramClass.toString());
			if (result == null)
			{
				throw e;
			}
		}
	}
	return result;
}

/**
 * The getBean method is cached, but the bean itself is fetched on every call; any failure, a null
 * beanImport included, gives null.
 */
protected Object getBean()
{
	try
	{
		if (getBeanMethod == null)
		{
			getBeanMethod = beanImport.getClass().getMethod("getBean");
		}
		return getBeanMethod.invoke(beanImport);
	}
	catch (Throwable th)
	{
		return null;
	}
}

public String getReceivableMAWTEvents()
{
	// The first line is mEvent alone; each non-null receive name adds a line such as
	// "click.setText.src.RECEIVEVALUE" for event "click", function "setText" and name "src". Order
	// follows Hashtable enumeration, not function order.
	StringBuffer result = new StringBuffer(mEvent);
	for (Enumeration e = receiveeventNames.keys(); e.hasMoreElements();)
	{
		Object[] func = (Object[]) e.nextElement();
		String[] names = (String[]) receiveeventNames.get(func);
		for (int i = 0; i < names.length; i++)
		{
			if (names[i] != null)
			{
				result
				      .append('\n')
				      .append(mEvent)
				      .append('.')
				      .append(func[FUNCTION_NAME])
				      .append('.')
				      .append(names[i])
				      .append(".RECEIVEVALUE");
			}
		}
	}
	return result.toString();
}

public Object react(Object value)
{
	if (!isInitilized)
	{
		// The flag is set before initialize, so a missing bean is not looked up again until the
		// function list changes.
		isInitilized = true;
		initialize();
	}

	Object returned = null;
	Object result;
	if (returnType == RETURN_IMPORT)
	{
		// For any other returnType that matches no index, react returns null.
		returned = value;
	}
	if (this.methods != null)
	{
		for (int i = 0; i < functions.length; i++)
		{
			// Every function is called, even though at most one result is kept.
			result = call((Object[]) functions[i], value);
			if (returnType == i)
			{
				returned = result;
			}
		}
		return returned;
	}
	return returned;
}

/**
 * The parameter shadows the field: it is one function entry, used as the key into methods and
 * receiveeventNames.
 */
protected Object call(Object[] functions, Object value)
{
	Method method = (Method) methods.get(functions);
	if (method == null)
	{
		return null;
	}
	Class[] paramClasses = method.getParameterTypes();
	Object[] arguments;
	Object[] args = (Object[]) functions[FUNCTION_PARAM_VALUES];
	if (args != null)
	{
		arguments = new Object[args.length];
		// A copy is converted, so the stored markers stay in place for the next call.
		System.arraycopy(args, 0, arguments, 0, args.length);
		Object[] eventnames = (Object[]) receiveeventNames.get(functions);
		String eventname;
		for (int i = 0; i < arguments.length; i++)
		{
			if (arguments[i] == seteventArgument)
			{
				// The incoming event value is converted to this parameter's type.
				arguments[i] = convertData(paramClasses[i], value);
			}
			else if (arguments[i] == receiveeventArgument)
			{
				eventname = new StringBuffer(String.valueOf(mEvent))
					.append('.').
					append(functions[FUNCTION_NAME])
					.append('.').
					append(eventnames[i])
					.append(".RECEIVEVALUE")
					.toString();
				// The component is asked for the value; whatever it leaves in evt.data is
				// converted and passed on.
				MAWTEvent evt = new MAWTEvent(beanImport, eventname, eventname, value);
				beanImport.react(evt);
				arguments[i] = convertData(paramClasses[i], evt.data);
			}
			else
			{
				// A stored constant is converted, e.g. "12" for an int parameter becomes Integer
				// 12.
				arguments[i] = convertData(paramClasses[i], arguments[i]);
			}
		}
	}
	else
	{
		arguments = new Object[0];
	}
	try
	{
		// The bean is fetched again here; a mismatch between argument count and parameters fails
		// in invoke and is printed.
		return method.invoke(getBean(), arguments);
	}
	catch (Throwable th)
	{
		Tools.printError(th, new StringBuffer("Can't call method '").append(method.getName()).append("' from '").append(getBean()).append("'!").toString());
	}
	return null;
}

/**
 * Checks run in a fixed order: the value as is, then Number types, Boolean, primitives, String,
 * Color and Font. A null for a primitive gives false or 0; any other null that is not for Boolean
 * is returned unchanged.
 */
public Object convertData(Class receivingClass, Object dataObject)
{
	if (receivingClass.isInstance(dataObject))
	{
		return dataObject;
	}
	Object result;
	// Number.isAssignableFrom is false for primitive types, so int goes to the primitive branch
	// below, not here.
	if ((numberClass != null ? numberClass : (numberClass = loadClass("java.lang.Number"))).isAssignableFrom(receivingClass))
	{
		result = getNumber(receivingClass, dataObject);
		return result;
	}
	if ((booleanWrapperClass != null ? booleanWrapperClass : (booleanWrapperClass = loadClass("java.lang.Boolean"))).isAssignableFrom(receivingClass))
	{
		if (dataObject == null)
		{
			return Boolean.FALSE;
		}
		else
		{
			// Boolean.valueOf gives true only for "true" in any case; "yes" gives false.
			return Boolean.valueOf(dataObject.toString());
		}
	}
	else if (dataObject != null || receivingClass.isPrimitive())
	{
		if (receivingClass.isPrimitive())
		{
			try
			{
				if (receivingClass.equals(Boolean.TYPE))
				{
					if (dataObject == null)
					{
						return Boolean.FALSE;
					}
					else
					{
						return Boolean.valueOf(dataObject.toString());
					}
				}
				// For int, getNumber uses Integer.valueOf; char has no valueOf(String), so that
				// lookup fails and getNumber returns its Byte 0.
				result = getNumber(receivingClass, dataObject);
				return result;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if ((stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))).isAssignableFrom(receivingClass))
		{
			return dataObject.toString();
		}
		else if (receivingClass.equals((colorClass != null ? colorClass : (colorClass = loadClass("java.awt.Color")))))
		{
			return GTools.getColor(dataObject.toString(), null);
		}
		else if (receivingClass.equals((fontClass != null ? fontClass : (fontClass = loadClass("java.awt.Font")))))
		{
			return GTools.getFont(dataObject.toString(), null);
		}
	}
	return dataObject;
}

/**
 * The conversion above for callers without a bean; defaultValue stands where it gives null.
 */
public static Object convertData(Class receivingClass, Object dataObject, Object defaultValue)
{
	// A throwaway instance with no component is enough, since getNumber's valueOf is static and
	// needs no bean.
	Object result = new MTBeanImportEvent(null, null).convertData(receivingClass, dataObject);
	return (result != null) ? result : defaultValue;
}

protected Object getNumber(Class aClass, Object aObject)
{
	if (aObject == null)
	{
		// A null becomes "0", so a null for an Integer parameter gives Integer 0.
		aObject = "0";
	}
	else
	{
		aObject = aObject.toString();
	}
	try
	{
		if (aClass.isPrimitive())
		{
			aClass = (Class) primitiveClasses.get(aClass);
		}
		// valueOf is static, so the bean given as the invoke target is ignored; "42" with Integer
		// gives 42.
		return aClass.getMethod("valueOf", stringArgumentType).invoke(getBean(), aObject.toString());
	}
	catch (Throwable th)
	{
		Tools.printError(th, new StringBuffer("Can't convert '").append(aObject).append("' to '").append(aClass.getName()).append("' !").toString());
		// This fallback is a Byte whatever type was asked for.
		return new Byte((byte) 0);
	}
}

/**
 * Constant arguments are cast to String. Function "setText" at id 0 with one event-value argument,
 * and returnType 0, renders "setText\n0\n-\n\nYes\ntrue\n".
 */
public void presentFunction(int id, StringBuffer portStatement)
{
	Object[] func = (Object[]) functions[id];
	Object[] eventNames = (Object[]) receiveeventNames.get(func);
	Object[] args = (Object[]) func[FUNCTION_PARAM_VALUES];
	portStatement.append(func[FUNCTION_NAME]).append('\n').append(id).append('\n');

	for (int i = 0; i < args.length; i++)
	{
		if (i > 0)
		{
			portStatement.append(", ");
		}
		if (args[i] == seteventArgument)
		{
			portStatement.append('-');
		}
		else if (args[i] == receiveeventArgument)
		{
			portStatement.append((String) eventNames[i]);
		}
		else
		{
			portStatement.append((String) args[i]);
		}
	}
	portStatement.append('\n').append('\n');

	if (returnType == id)
	{
		portStatement.append("Yes").append('\n').append(true);
	}
	else
	{
		portStatement.append('\n').append(false);
	}
	portStatement.append('\n');
}

/**
 * Each parameter gives a block of type name, index, label and kind code 0, 1 or 2, then the event
 * name or constant; e.g. "int\n0\nThis Data\n2\n5\n\n" for a constant "5".
 */
public String getParameter(int id)
{
	Object[] func = (Object[]) functions[id];
	Object[] eventNames = (Object[]) receiveeventNames.get(func);
	Object[] args = (Object[]) func[FUNCTION_PARAM_VALUES];
	Object[] types = (Object[]) func[FUNCTION_PARAM_TYPES];

	StringBuffer result = new StringBuffer();

	for (int i = 0; i < args.length; i++)
	{
		if (types[i] instanceof Class)
		{
			result.append(((Class) types[i]).getName());
		}
		else
		{
			result.append(types[i]);
		}
		result.append('\n').append(i).append('\n');
		if (args[i] == seteventArgument)
		{
			result.append("Data From Event").append('\n').append(0).append('\n');
		}
		else if (args[i] == receiveeventArgument)
		{
			result.append("Receive Data").append('\n').append(1).append('\n').append((String) eventNames[i]);
		}
		else
		{
			result.append("This Data").append('\n').append(2).append('\n').append((String) args[i]);
		}
		result.append('\n').append('\n');
	}
	return result.toString();
}

static Class loadClass(String className)
{
	try
	{
		return Class.forName(className);
	}
	catch (ClassNotFoundException e)
	{
		// Wrapping ClassNotFoundException in an unchecked error lets this run in the static block
		// and in conditional expressions without a try.
		throw new NoClassDefFoundError(e.getMessage());
	}
}

}
