/*
 * Builds an instance of a class named at runtime by calling one of its public constructors through
 * reflection. getConstructors lists the constructors as comma-separated simple type names and
 * caches each label's parameter types. setCurrentConstructor selects one label and names its
 * arguments Arg0, Arg1 and so on, and setCurrentConstructorArgument can rename them. On GETOBJECT,
 * every outgoing event ending in .RECEIVEVALUE is fired to collect values, each value is matched
 * to an argument by name, and the constructor is invoked. Custom serialization stores the
 * transient parameter types in argumentsTypesCoded.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class MObjectCreator extends MInvisibleComponent
{
  static final long serialVersionUID = 6466069509967555217L;

  private String className= "";
  /**
   * Filled only by getConstructors and not restored after deserialization, so getConstructors must
   * run before setCurrentConstructor. Two constructors whose labels match, such as ones with the
   * same simple type names, share one key and the later one wins.
   */
  private transient Hashtable constructors; // of pair (String, Class[] )
  /**
   * Names the argument that the next setCurrentConstructorArgument call will rename; it is not
   * updated to the new name afterwards.
   */
  private transient String currentArgumentName;
  /**
   * Parallel to argumentsTypes: entry i is the name whose name.RECEIVEVALUE event supplies
   * argument i.
   */
  private String[] argumentsNames;
  private transient Class[] argumentsTypes;
  /**
   * Written by writeObject and read back in readObject; primitive types are held as their names
   * and other types as Class objects.
   */
  private Vector argumentsTypesCoded; // of Strings or Classes

  public MObjectCreator()
  {
  }

  /**
   * 
   * @return	(Object)
   */
  public Object generateObject()
  {
    // The constructor is looked up before any value is collected. If no constructor has been
    // selected, argumentsTypes is null, the length access throws, and null is returned. Any
    // failure, including a bad conversion, is logged and gives null.
    try
    {
      Class cl= Class.forName(className);
      Constructor cl_constr= cl.getConstructor(argumentsTypes);

      Object[] args= new Object[argumentsTypes.length];

      // get actual values
      Hashtable values= new Hashtable();

      // get values
      if( events!=null )
        for( int i=0; i<events.length; i++ )
          if(events[i].ineventname.endsWith(".RECEIVEVALUE"))
          {
            // The target's react is expected to fill in data; only non-null results are kept,
            // keyed by the incoming event name.
            events[i].target.react(events[i]);
            if( events[i].data!=null )
              values.put(events[i].ineventname, events[i].data);
          }

      for( int i=0; i<argumentsTypes.length; i++ )
      {
        // An argument named Width takes the value collected from the event Width.RECEIVEVALUE; an
        // argument with no matching event gets null.
        Object obj= values.get(argumentsNames[i]+".RECEIVEVALUE");

        // A present value is converted by calling the method named after the primitive plus Value
        // on it, for example doubleValue on a Double for a double. Without a value, boolean
        // becomes false, char becomes 0, and other primitives call that method on Integer 0, so
        // long becomes 0L.
        if( argumentsTypes[i].isPrimitive() )
        {
          if( obj!=null )
          {
            // An int argument is parsed from toString first, so a String "12" works; text that is
            // not a number throws and makes the whole call return null.
            if( argumentsTypes[i].equals(int.class) )
              obj= new Integer(obj.toString());

            args[i]= obj.getClass().getMethod(argumentsTypes[i].getName()+"Value").invoke(obj);
          }
          else
            if( argumentsTypes[i]==boolean.class )
              args[i]= (Class.forName("java.lang.Boolean").getMethod("booleanValue")).invoke( new Boolean(false) );
            else
              if( argumentsTypes[i]==char.class )
                args[i]= new Character((char)0);
              else
                args[i]= (Class.forName("java.lang.Integer").getMethod(argumentsTypes[i].getName()+"Value")).invoke( new Integer(0) );
        }
        else if( argumentsTypes[i].equals(Integer.class) )
          args[i]= obj==null ? null : new Integer(obj.toString());
        else
          args[i]= obj;
      }

      return cl_constr.newInstance( args );
    }
    catch( Exception exc )
    {
      Tools.printError( exc, "Can't create object of class '"+className+"' !" );
      return null;
    }
  }

  /**
   * 
   * @param	name	 ()
   */
  public void setClassName(String name)
  {
    // Goes through setData, so a null name becomes the empty string.
    setData( name );
  }
  /**
   * 
   * @return	(String)
   */
  public String getClassName()
  {
    return className;
  }

  /**
   * 
   * @return	(String)
   */
  public String getConstructors()
  {
    // A constructor taking int and java.lang.String gets the label "int, String". All labels are
    // returned joined by newlines. The result is null when the class has no public constructor or
    // cannot be loaded.
    try
    {
      Vector cnames= new Vector();
      Class cl= Class.forName(className);
      Constructor[] cl_constr= cl.getConstructors();

      for( int i=0; i<cl_constr.length; i++ )
      {
        Class[] types= cl_constr[i].getParameterTypes();
        StringBuffer types_names= new StringBuffer();

        for( int j=0; j<types.length; j++ )
        {
          // lastIndexOf returns -1 for names without a dot, so +1 gives 0 and primitive names such
          // as int are kept whole.
          types_names.append( types[j].getName().substring(types[j].getName().lastIndexOf(".")+1) );
          if( j<types.length-1 )
            types_names.append( ", " );
        }

        cnames.addElement( types_names.toString() );

        if( constructors==null )
          constructors= new Hashtable();
        constructors.put( types_names.toString(), types );
      }

      if( cnames.size()==0 )
        return null;

      String[] ret= new String[cnames.size()];
      cnames.copyInto( ret );

      return Tools.arrayToString( ret, "\n" );
    }
    catch( Exception exc )
    {
      System.out.println( "Error: Can't find constructor(s) of class '" +className+"' !" );
      return null;
    }
  }

  /**
   * 
   * @param	cname	 ()
   */
  public void setCurrentConstructor( String cname )
  {
    // cname must be a label produced by getConstructors; when nothing has been cached yet, the
    // call does nothing.
    if( constructors!=null )
    {
      Class[] atypes= (Class[])constructors.get( cname );

      // Names are reset to Arg0, Arg1, … only when different types are chosen, so renamed
      // arguments survive reselecting the same constructor.
      if( !Arrays.equals(argumentsTypes, atypes) )
      {
        argumentsTypes= atypes;
        argumentsNames= new String[atypes.length];

        for( int i=0; i<atypes.length; i++ )
          argumentsNames[i]= "Arg"+i;
      }
    }
  }

  /**
   * 
   * @param	aname	 ()
   */
  public void setCurrentArgumentName(String aname)
  {
    currentArgumentName= aname;
  }

  /**
   * 
   * @param	aname	 ()
   */
  public void setCurrentConstructorArgument(String aname)
  {
    // Renames the argument currently called currentArgumentName to aname, unless some argument
    // already has the name aname, which cancels the rename. With names Arg0 and Arg1 and current
    // Arg1, the name x turns Arg1 into x, while Arg0 leaves both unchanged.
    if( argumentsNames!=null && currentArgumentName!=null )
    {
      int index= -1;
      for( int i=0; i<argumentsNames.length; i++ )
      {
        if( argumentsNames[i].equals(aname) )
        {
          index= -1;
          break;
        }
        else
          if( argumentsNames[i].equals(currentArgumentName) )
          {
            index= i;
          }
      }

      if( index>-1 )
        argumentsNames[index]= aname;
    }
  }

  /**
   * 
   * @return	(String)
   */
  public String getCurrentConstructorArguments()
  {
    return Tools.arrayToString( argumentsNames, "\n" );
  }


  /**
   * 
   * @param	data	(Object)
   */
  public void setData( Object data )
  {
    if( data==null )
      className= "";
    else
      className= data.toString();
  }

  /**
   * 
   * @return	(Object)
   */
  public Object getData()
  {
    return className;
  }

  /**
   * Get events which component reacts to.
   * @return	(String[])
   */
  public String[] getReceivableMAWTEvents()
  {
    // With names Arg0 and Arg1 the list is Arg0.RECEIVEVALUE, Arg1.RECEIVEVALUE and then
    // GETOBJECT, placed after the superclass events. Before a constructor is chosen,
    // argumentsNames is null, so the catch leaves only GETOBJECT.
    String[] ret;

    try
    {
      ret= new String[argumentsNames.length+1];

      for( int i=0; i<argumentsNames.length; i++ )
        ret[i]= argumentsNames[i]+".RECEIVEVALUE";
    }
    catch( Exception exc )
    {
      ret= new String[1];
    }

    ret[ret.length-1]= "GETOBJECT";

    String[] other= super.getReceivableMAWTEvents();
    ret= (String[])Tools.concatenate( other, ret );
    return ret;
  }

  /**
   * Handle events. React to events according to this component.
   * @param	ev	(MAWTEvent)
   * @see	MAWTEvent
   */
  public void react(MAWTEvent ev)
  {
    // The built object, possibly null, is passed on with react(ev, obj) and then also stored in
    // ev.data so the caller that sent GETOBJECT can read it.
    if( ev.eventname.equals("GETOBJECT") )
    {
      Object obj= generateObject();
      react( ev, obj );
      ev.data= obj;
    }
    else
      super.react(ev);
  }

  /**
   * Restores the transient argument types from their serialized form.
   * @param   in ObjectInputStream
   * @exception   IOException Sent by <code>ObjectInputStream</code>.
   * @exception   ClassNotFoundException Sent by <code>ObjectInputStream</code>.
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    // The argument names are serialized directly; only the types have to be rebuilt here. An error
    // is printed and leaves argumentsTypes partly filled.
    in.defaultReadObject();

    try
    {
      // primitive types were stored by name, other types as Class objects
      if( argumentsTypesCoded!=null )
      {
        argumentsTypes= new Class[argumentsTypesCoded.size()];
        String typeName;

        for( int i=0; i<argumentsTypes.length; i++ )
        {
          if( argumentsTypesCoded.elementAt(i) instanceof String )
          {
            typeName= (String)argumentsTypesCoded.elementAt(i);
            // Other primitive names are turned into the matching wrapper class, for example double
            // into java.lang.Double, and that class's TYPE field gives the primitive class.
            if( typeName.equals("int") )
              argumentsTypes[i]= int.class;
            else
              if( typeName.equals("boolean") )
                argumentsTypes[i]= boolean.class;
              else if( typeName.equals("char") )
                argumentsTypes[i]= char.class;
              else
                argumentsTypes[i]= (Class)Class.forName( "java.lang."+typeName.substring(0,1).toUpperCase()+typeName.substring(1) )
                  .getField( "TYPE" ).get( null );
          }
          else
            argumentsTypes[i]= (Class)argumentsTypesCoded.elementAt(i);
        }
      }
    }
    catch( Exception exc )
    {
      System.out.println( exc );
    }
  }

  /**
   * Stores the transient argument types in a serializable form.
   * @param   out ObjectOutputStream
   * @exception   IOException Sent by <code>ObjectOutputStream</code>.
   */
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    // primitive types are stored by name, other types as Class objects
    if( argumentsTypes!=null )
    {
      // The coded vector is rebuilt on each write; when argumentsTypes is null, any earlier
      // argumentsTypesCoded is written unchanged.
      argumentsTypesCoded= new Vector();

      for( int i=0; i<argumentsTypes.length; i++ )
      {
        if( argumentsTypes[i].isPrimitive() )
          argumentsTypesCoded.addElement( argumentsTypes[i].getName() );
        else
          argumentsTypesCoded.addElement( argumentsTypes[i] );
      }
    }

    out.defaultWriteObject();
  }
}
