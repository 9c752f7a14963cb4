/*
 * Holds a column-major table of objects, with column names and type strings, and runs named
 * calculations over it. Column i is table[i], labelled names[i], and a cell is table[column][row].
 * The table can be set directly or from a Hashtable keyed name.row. Each operation maps an event
 * name to a text such as "sum column 0"; mreactCalculate gathers the selected cells into a Vector
 * and passes it to a static method found by reflection in numbered library classes. Setting types
 * drops names and table, so types are set first, then names, then the table.
 */
package com.talsatra.common.ibt;

import com.talsatra.common.awt.MInvisiblePlugin;
import com.talsatra.common.tnmcore.Tools;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public  class MInvisibleTable 
                  
                  extends MInvisiblePlugin
{

	
	
  static final long serialVersionUID = -5849346673035201145L;
	

    
    /**
     * Parsed from text by Tools.stringToArray and handed back by mgetTypes; the calculations never
     * read them.
     */
    private String[] types = null;
    /**
     * names[i] labels table[i] and is the key prefix in the Hashtable view of the table.
     */
    private String[] names = null;
    /**
     * The first index is the column, matching names; the second is the row.
     */
    private Object[][] table = null;
    /**
     * Maps an operation name to its specification: a function name followed by cell, column and
     * row selectors.
     */
    private Hashtable operations = new Hashtable();
    

   
    
    
    public Object msetTypes( Object ty )
    {
    
    	// A new type list invalidates names and table, so both are dropped even when ty is null.
    	types = null;
    	names = null;
    	table = null;
    	
    	if ( ty == null ) return null;
    	
    	 types = Tools.stringToArray( ty.toString() );
    		
        return null;
   
    }

    public Object mgetTypes( Object x )
    {
   
        if ( types == null ) return null;
    	
    	 return Tools.arrayToString( types, "\n" );
    }
    

    public Object msetNames( Object ty )
    {

    	// Only the labels change; the table keeps its columns, so the new names must line up with
    	// its first index.
    	names = null;
    	
    	if ( ty == null ) return null;
    		
        names = Tools.stringToArray( ty.toString() );
        
        return null;
   
    }

    public Object mgetNames( Object x )
    {
      
        if ( types == null ) return null;
    	
    	return Tools.arrayToString( names, "\n" );
    }
    

    
    public Object msetTableAsArray( Object tab )
    {
    	
    	// A null argument leaves the current table in place.
    	if ( tab == null ) return null;
    	
        // The array is stored as given, without a copy; anything but an Object[][] fails the cast.
        table = (Object[][]) tab;
       
        return null;
   
    }

    public Object mgetTableAsArray( Object x )
    {
   
    	return table ;
    }
    
    
    
    public Object msetOperations( Object tab )
    {
    	
    	// A null argument keeps the current operations; otherwise the given Hashtable replaces the
    	// map.
    	if ( tab != null ) operations = (Hashtable) tab;
    	
    	return null;
    }
    
    public Object mgetOperations( Object x )
    {
      
    	return operations;
    }
    
    

    
    
    /**
     * Flattens the table into keys of the form name.row: names {"a","b"} with table[0] = {1, 2}
     * give a.0 -> 1 and a.1 -> 2. A null table, too few names or a null cell (which Hashtable
     * rejects) throws inside the loop. The error is printed and the entries added so far are
     * returned.
     */
    public Object mgetTableAsHashtable( Object x )
    {
        
    	Hashtable ht = new Hashtable();
    	
    	try
    	{
    		
    	  for ( int i = 0; i < table.length; i++ )
    	  {
    		  
    		  Object[] column = table[ i ];
    		  
    		  for ( int j = 0; j < column.length; j++ )
    			  
    			  ht.put ( names[ i ] + "." + j, column[ j ] );
    		  
    	  }
    		
    	}
    	catch ( Exception e )
    	{
    		
    		e.printStackTrace();
    	}
    	
        return ht;
   
    }
    
    
    
    
    /**
     * Rebuilds the table, using the current names, from a Hashtable in the name.row layout that
     * mgetTableAsHashtable produces.
     */
    public Object msetTableAsHashtable( Object x )
    {
    
    	Hashtable ht = (Hashtable) x;
    	
    	System.out.println("name = "+Tools.arrayToString( names, "," ) );
    	
    	if ( names == null ) return null;
    	
    	
    	Object[]  tab = new Object [ names.length ];
    	
    	int i = 0;
    	
    	while ( i < ( names.length ) )
    	{
    		
    		Vector cr = new Vector();
    		
    		int j = 0;
    		
    		// Rows are read from index 0 upward and stop at the first missing key, so a gap ends
    		// that column: a.0, a.1, a.3 yields two rows.
    		Object val = ht.get( names[ i ] + "." + j );
    		
    		while ( val != null )
    		{
    		
    			cr.addElement ( val );
    			
    			val = ht.get( names[ i ] + "." + ( ++j ) );
    		
    		}
    		
    		tab[ i++ ] = cr;
    		

    	}
    	
    	try
    	{
    	
    		// The first column's length fixes the row count. With a.0 to a.2 and only b.0, the
    		// table becomes 2 x 3 and b's rows 1 and 2 stay null; columns longer than the first
    		// are cut off. With no names, tab[0] throws, the error is printed and the old table is
    		// kept.
    		int len = ( (Vector) tab[ 0 ] ).size();
    		
    		table = new Object[ names.length ][ len ];
    		
    		for ( int j = 0; j < names.length; j++ )
    		{
    			
    			int l = ( (Vector) tab[ j ] ).size();
    			
    			for ( int k = 0; k < l; k++ )
    			{

    				if ( k < len )
    					
    					table[ j ][ k ] = ( (Vector) tab[ j ] ).elementAt( k );
    				
    				else
    					
    					break;
    			}
    				
    		}
    		
    	}
    	catch ( Exception e )
    	{
    		
    		e.printStackTrace();
    	}
    	
        return table;
   
    }

    
    
    
    /**
     * Returns the inherited events followed by one event per operation name, the names in the
     * Hashtable's enumeration order.
     */
    public String[] getPluginEvents()
    {
    	
    	String[] dat = super.getPluginEvents();
    	
    	int j = 0;
    	int dl = 0;
    	int anz = operations.size();
    	String[] res = null;
    	
    	if ( dat != null)
    	{
    		
    		res = new String [ dat.length + anz ];
    		dl = dat.length;
    		
    	}
    	else
    	{
    		
    		res = new String [ anz ];
    	
    	}
    
        for ( int i = 0; i < dl; i++ ) res[ i ] = dat[ i ];
        
        Enumeration tenum = operations.keys();
        
       j = 0; 
        
        while ( tenum.hasMoreElements() )
        {
        	
        	res[ dl + (j++) ] = tenum.nextElement().toString(); 
        }    
        
      return res;
    }
    
    
    
    
    /**
     * Runs the operation stored under fun's text, splitting its specification on whitespace. The
     * first token is the function name. After it, "cell x y" adds table[x][y], "column x" adds
     * every row of column x, and "row x" adds row x of each named column. Values go into one
     * Vector in that order, and other tokens are skipped. A missing or non-numeric index throws
     * out of this method.
     */
    public Object mreactCalculate( Object fun )
    {
    	
    	  System.out.println("mreactCal");
    	
    	  if ( fun == null ) return null;
    	
    	  Object op = operations.get( fun.toString() );
    	  
    	  if ( op == null ) return null;
    	  
    	    StringTokenizer st = new StringTokenizer( op.toString() );
    	    
    	   String fname = st.nextToken();
    	   
    	    Vector arg = new Vector();
    	    
    	    while ( st.hasMoreTokens() )
    	    {
    	    
    	    	String v = st.nextToken();
    	    	
    	    	if ( v.equalsIgnoreCase( "cell" ) )
    	    	{
    	    	
    	    		int x = Integer.parseInt( st.nextToken().toString() );
    	    		int y = Integer.parseInt( st.nextToken().toString() );
    	    		
    	    		arg.addElement( table[  x ][ y ] );
    	    		
    	    	}
    	    	else if ( v.equalsIgnoreCase( "column" ) )
    	    	{
    	    	
    	    		System.out.println("column");
    	    		int x = Integer.parseInt( st.nextToken().toString() );
    	    		
    	    		try
    	    		{
    	    	
    	    			System.out.println("column "+x);
    	    			
    	    			// The row count comes from column 0. If column x is shorter, the loop
    	    			// throws; the error is printed and the values added so far are kept.
    	    			for ( int k = 0; k < Array.getLength( table[ 0 ] ); k++  )
    	    			
    	    				arg.addElement( table[ x ][ k ] );
    	    		
    	    		}
    	    		catch ( Exception e )
    	    		{
    	    			
    	    			e.printStackTrace();
    	    		}
    	    		
    	    		System.out.println("col done");
    	    	
    	    		
    	    		
    	    	}
    	    	else if ( v.equalsIgnoreCase( "row" ) ) 
    	    	{
    	    	
    	    		int x = Integer.parseInt( st.nextToken().toString() );
    	    		
    	    		// The loop runs over names.length, so names may not have more entries than the
    	    		// table has columns.
    	    		for ( int i =  0; i < names.length; i++ )
    	    		{
   
    	    			Object [] col = (Object[]) (Object) table[ i ];
    	    			
    	    			arg.addElement( col[ x ] );
    	    			
    	    			
    	    		}
    	    	
    	    	}
    	    	
    	    	
    	    }
    	    
    	    int nr = 1;
    	    
    	    Object result = null;
    	    
    	    // The target must be a public static method taking a single Vector, since invoke gets
    	    // a null receiver.
    	    Class [] par = new Class [] { Vector.class };
    	    
    	    // searches FunctionLibrary1, FunctionLibrary2, ... for the named function
    	    while ( true )
    	    {
    	    	
    	        Class cl = null;
    	    
    	        try
    	        {
    	        
    	        	// Libraries are tried as FunctionLibrary1, FunctionLibrary2 and so on; the
    	        	// first one that has the method supplies the result. The search stops at the
    	        	// first missing class, and the method then returns null.
    	        	cl = Class.forName("com.talsatra.common.ibt.FunctionLibrary" + nr );
    	      
    	        }catch ( Exception e ){ break; }
    	        
    	        try
    	        {
    	        System.out.println("method : " + fname );
    		     // getMethod throws when this library lacks the method. That exception, like one
    		     // raised inside the invoked method, is printed and the next number is tried.
    		     Method m = cl.getMethod( fname, par );
    		     
    		     if ( m != null )
    		     {
    	         
    		    	 Object[] a = new Object[ 1 ];
    	             
    	             a[ 0 ] = arg;
    	         
    	             result = m.invoke( null, a );
    	             return result;
    	         }
    	          
    	        } catch( Exception e ) {  e.printStackTrace(); }
    	        
    	        nr++;
    	        
    	    }


         return null;
        
    }
    
    
	
} 

/* local variables:    */
/* mode: java          */
/* c-basic-offset: 8   */
/* end:                */
