/*
 * Holds a small parenthesised prefix-notation script, parses its text into nested Vectors of
 * tokens, and runs it on request. A START event calls evaluate, which first fills memory by asking
 * the targets of NAME.RECEIVEVALUE events for data, then evaluates each top-level form in order,
 * then pushes values out through NAME.SENDVALUE events, and finally reports the last form's value
 * as SCRIPTRESULT. Failures are reported as ERRORMESSAGE events through react. memory is shared by
 * the input step, setq and the output step, and each evaluate starts it anew.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class EvaluatorBean extends MInvisibleComponent
{
	final static long	serialVersionUID = 2575976693126823940L;
	/**
	 * Maps variable names to values; an entry whose value is this bean marks an input that has not
	 * received data yet.
	 */
	private Hashtable	memory = new Hashtable();
	/**
	 * Top-level forms, each a Vector whose first element is the operator token; null until a
	 * script is set.
	 */
	private Vector		script = null;
	private String		InputVariables[] = null;
	private String		OutputVariables[] = null;

	public EvaluatorBean()
	{
		super();
	}

	public void setInputVariables( String vars )
	{
		InputVariables = Tools.stringToArray(vars);
	}
	
	public String getInputVariables()
	{
		String	ret = Tools.arrayToString( InputVariables, "\n" );
		if ( ret == null )
			ret = "";
		return ret;
	}
	
	public void setOutputVariables( String vars )
	{
		OutputVariables = Tools.stringToArray(vars);
	}
	
	public String getOutputVariables()
	{
		String	ret = Tools.arrayToString( OutputVariables, "\n" );
		if ( ret == null )
			ret = "";
		return ret;
	}
	
	public void setScript( String tscript )
	{
		script = new Vector();
		// Every whitespace character becomes a space, so the tokenizer splits only on parentheses
		// and later splitting only has to handle spaces.
		char	data[] = tscript.toCharArray();
		for ( int i = 0; i<data.length; i++ )
		{
			if ( Character.isWhitespace(data[i]) )
				data[i] = ' ';
		}
		tscript = new String(data);	
		int	tp = tscript.indexOf("(");
		// Text before the first "(" is dropped; with no "(" at all the script stays an empty list.
		if ( tp < 0 )
			return;
		tscript = tscript.substring(tp+1);
		StringTokenizer st = new StringTokenizer( tscript, "()", true );
		while ( st.hasMoreTokens() )
		{
			Vector	r = parseForm( st );
			if ( r == null )
				break;
			script.addElement(r);
			// Between top-level forms, only blanks and the next "(" are expected; anything else is
			// reported and skipped.
			while ( st.hasMoreTokens() )
			{
				String tok = st.nextToken().trim();
				if ( tok.length() == 0 )
					continue;
				if ( tok.equals("(") )
					break;
				Tools.printError( null, "Wrong input " );
			}
		}
		// Empty forms such as "()" are removed, so every stored form has an operator at index 0.
		Vector	sc2 = new Vector();
		for ( int i = 0; i<script.size(); i++ )
			if ( ((Vector)script.elementAt(i)).size() != 0 )
				sc2.addElement( script.elementAt(i) );
		script = sc2;
	}
	
	/**
	 * Reads tokens up to the matching ")" (or the end of input), recursing on "(" to nest
	 * sub-forms. Other text is split on spaces outside double quotes, and quoted text stays one
	 * token with its quotes, e.g. say "a b"c gives say, "a b" and c.
	 */
	private Vector parseForm( StringTokenizer st )
	{
		Vector	v = new Vector();
		while ( st.hasMoreTokens() )
		{
			String	fp = st.nextToken();
			if ( fp.equals("(") )
			{
				Vector v2 = parseForm(st);
				if ( v2 != null )
					v.addElement(v2);
			}
			else if ( fp.equals(")") )
				return v;
			else
			{
				int l = fp.length();
				StringBuffer	sb = new StringBuffer();
				boolean	inside = false;
				for ( int i = 0; i<l; i++  )
				{
					char	c = fp.charAt(i);
					if ( c == '"' )
					{
						if ( inside )
						{
							inside = false;
							sb.append('"');
							v.addElement(sb.toString());
							sb = new StringBuffer();
						}
						else
						{
							inside = true;
							if ( sb.length() > 0 )	
							{
								v.addElement(sb.toString());
								sb = new StringBuffer();
							}
							sb.append('"');
						}
					}
					else if ( c == ' ' )
					{
						if ( inside )
							sb.append(c);
						else
						{
							if ( sb.length() > 0 )
							{
								v.addElement(sb.toString());
								sb = new StringBuffer();
							}
						}
					}
					else
						sb.append(c);
				}
				if ( sb.length() > 0 )
					v.addElement( sb.toString() );
			}
		}
		return v;
	}

	/**
	 * Writes a form back as text; the separator rule puts a space after the operator and after the
	 * last element, e.g. [+, a, 1] gives "(+ a 1 )".
	 */
	private void addFormToOutput( StringBuffer sb, Vector v, String tab )
	{
		int 	l = v.size();
		sb.append("(");
		String	delim = " ";
		// If any argument is a nested form, elements are split over lines and indented past the
		// operator, e.g. operator setq gives 6 extra spaces.
		for ( int i = 1; i<l; i++ )
		{
			if ( v.elementAt(i) instanceof Vector )
			{
				int len = v.elementAt(0).toString().length()+2;
				delim = "\n"+tab;
				for ( int j = 0; j<len; j++ )
					delim += " ";
				break;
			}
		}
		for ( int i = 0; i<l; i++ )
		{
			Object obj = v.elementAt(i);
			if ( obj instanceof Vector )
				addFormToOutput( sb, (Vector)obj, tab+"   " );
			else
				sb.append(obj.toString());
			if ((i>0)&&(i<l-1))
				sb.append(delim);
			else
				sb.append(" ");
		}
		sb.append(")");
	}

	public String getScript()
	{
		StringBuffer	buff = new StringBuffer();
		int	l = 0;
		if ( script != null )
			l = script.size();
		for ( int i = 0; i<l; i++ )
		{
			Vector	list = (Vector)script.elementAt(i);
			addFormToOutput( buff, list, "" );
			buff.append("\n");
		}
		return buff.toString();
	}

	/**
	 * Each input name first maps to this bean as a placeholder, so the scan below accepts only
	 * names still unfilled and stops once all are found.
	 */
	private void findActualVar()
	{
		if ( InputVariables == null )
		{
			memory = new Hashtable();
			return;
		}
		if ( InputVariables.length == 0 )
		{
			memory = new Hashtable();
			return;
		}
		memory = new Hashtable(InputVariables.length);
		for ( int i = 0; i<InputVariables.length; i++ )
			memory.put( InputVariables[i], this );
			
		int	found = 0;
		for ( int i = 0; (events!=null)&&(i<events.length)&&(found<InputVariables.length); i++ )
		{
			try
			{
				if ( events[i].ineventname.endsWith(".RECEIVEVALUE") )
				{
					String vname = events[i].ineventname.substring( 0, events[i].ineventname.lastIndexOf('.') );
					if ( memory.get( vname ) == this )
					{
						// The target's react is expected to put the value in the event's data; an
						// exception for one event only skips that event.
						events[i].target.react( events[i] );
						if ( events[i].data != null )
						{
							memory.put(vname,events[i].data);
							found++;
						}
					}
				}
			}
			catch ( Exception e )
			{}
		}
		if ( found == InputVariables.length )
			return;
		// Names still holding the placeholder were never bound and are each reported as UNBOUND
		// VARIABLE.
		for ( int i = 0; i<InputVariables.length; i++ )
		{
			if ( memory.get(InputVariables[i]) == this )
				react( new MAWTEvent( this, "ERRORMESSAGE",
					"ERRORMESSAGE", "UNBOUND VARIABLE: "+InputVariables[i] ) );
		}
	}
	
	private void sendData()
	{
		for ( int i = 0; i<events.length; i++ )
		{
			String vname = "";
			try
			{
				// The variable name is the text before the first dot; with no dot, substring
				// throws and the name stays empty.
				vname = events[i].ineventname.substring( 0, 
						events[i].ineventname.indexOf('.') );
			}
			catch ( Exception exc )
			{}
			if ( events[i].ineventname.equalsIgnoreCase(
				vname + ".SENDVALUE" ) )
			{
				if ( memory.get(vname) != null )
				{
					events[i].data = memory.get(vname);
					events[i].target.react( events[i] );
				}
				else
				{
					react( new MAWTEvent( this, "ERRORMESSAGE",
						"ERRORMESSAGE", "UNCALCULATED VARIABLE: "+vname ) );
				}
			}
		}	
	}

	/**
	 * The result is the last form's value, or null with no script; any exception skips sendData
	 * and SCRIPTRESULT and sends the exception text as ERRORMESSAGE instead.
	 */
	public void evaluate()
	{
		findActualVar();
		Object res = null;
		try
		{
			if ( script != null )
			{
				int l = script.size();
				for ( int i = 0; i<l; i++ )
					res = evaluateForm( (Vector)script.elementAt(i) );
			}
			sendData();
			react( new MAWTEvent( this, "SCRIPTRESULT", "SCRIPTRESULT", res ) );
		}
		catch ( Exception e )
		{
			react( new MAWTEvent( this, "ERRORMESSAGE", "ERRORMESSAGE", e.toString() ) );
		}
	}
	
	/**
	 * Evaluates a nested form or parses a string; any failure, including a non-numeric value,
	 * becomes the single message "not a number".
	 */
	private double evalToNumber( Object el )
		throws Exception
	{
		try
		{
			if ( el instanceof Vector )
				el = evaluateForm((Vector)el);
			if ( el instanceof String )
				el = new Double((String)el);
			return ((Number)el).doubleValue();
		}
		catch ( Exception e )
		{
			throw new Exception("not a number");
		}
	}
	
	private Number generateCorrectNumber( double res )
		throws Exception
	{
		// Whole values become Integer, e.g. 6.0 gives 6 and 2.5 stays Double; values past int
		// range saturate in the cast, so they stay Double.
		if ( (int)res == res )
			return new Integer((int)res);
		else
			return new Double(res);
	}
	
	/**
	 * Gives a token its value: nested forms are evaluated, "abc" in quotes yields abc, 'x yields
	 * x, and a token starting with a digit is a number, so -2 is looked up as a variable name.
	 */
	private Object getValueAt( Vector v, int i )
		throws Exception
	{
		Object obj = v.elementAt(i);
		if ( obj instanceof Vector )
			return evaluateForm( (Vector)obj );
		if ( obj instanceof String )
		{
			String sobj = ((String)obj).trim();
			if ( sobj.length() > 0 )
			{
				if ( sobj.startsWith("\"") )
					return sobj.substring( 1, sobj.length()-1 );
				else if ( Character.isDigit(sobj.charAt(0) ) )
				{
					double d = new Double(sobj).doubleValue();
					if ( (int)d == d )
						return new Integer((int)d);
					else
						return new Double(d);
				}
				else if ( sobj.charAt(0) == '\'' )
					return sobj.substring(1);
				else
				{
					Object	mobj = memory.get(sobj);
					// The placeholder counts as unbound, so an input with no received data fails
					// here.
					if ( mobj == null || mobj == this )
						throw new Exception("unbound variable "+sobj);
					return mobj;
				}
			}
		}
		return obj;
	}
	
	private Object evaluateForm( Vector v )
		throws Exception
	{
		// Operators are matched case-insensitively.
		String	op = v.elementAt(0).toString().toLowerCase();
		int	l = v.size();
		if ( op.equals("+") )
		{
			double res = 0;
			for ( int i = 1; i<l; i++ )
			{
				res += evalToNumber( getValueAt( v, i ) );
			}
			return generateCorrectNumber(res);
		}
		else if ( op.equals("-") )
		{
			double res = evalToNumber( getValueAt( v, 1 ) );
			// One argument negates, e.g. (- 5) gives -5; otherwise later arguments are subtracted,
			// e.g. (- 10 3 2) gives 5.
			if ( l == 2 )
				return generateCorrectNumber( -1.0*res );
			for ( int i = 2; i<l; i++ )
			{
				res -= evalToNumber( getValueAt( v, i ) );
			}
			return generateCorrectNumber(res);
		}
		else if ( op.equals("*") )
		{
			double res = 1;
			for ( int i = 1; i<l; i++ )
			{
				res *= evalToNumber( getValueAt( v, i ) );
			}
			return generateCorrectNumber(res);
		}
		else if ( op.equals("/") )
		{
			double res = evalToNumber( getValueAt( v, 1 ) );
			for ( int i = 2; i<l; i++ )
			{
				double div = evalToNumber( getValueAt( v, i ) );
				if ( div == 0 )
					throw new Exception("division by 0");
				res /= div;
			}
			// (/ 7 2) gives Double 3.5, while (/ 6 2) gives Integer 3.
			return generateCorrectNumber(res);
		}
		else if ( op.equals("eq")||op.equals("equal") )
		{
			// eq compares string forms, while = below compares parsed Double values.
			Object o1 = getValueAt( v, 1 ).toString();
			Object o2 = getValueAt( v, 2 ).toString();
			return new Boolean(o1.equals(o2));
		}
		else if ( op.equals("=") )
		{
			Object o1 = new Double( getValueAt( v, 1 ).toString() );
			Object o2 = new Double( getValueAt( v, 2 ).toString() );
			return new Boolean(o1.equals(o2));
		}
		else if ( op.equals("concat") )
		{
			StringBuffer buff = new StringBuffer();
			for ( int i = 1; i<l; i++ )
			{
				Object obj = getValueAt( v, i );
				buff.append( obj );
			}
			return buff.toString();
		}
		else if ( op.equals("if") )
		{
			// The condition must evaluate to a Boolean; with no else branch a false test yields
			// the string nil.
			if ( ((Boolean)getValueAt( v, 1 )).booleanValue() )
				return getValueAt( v, 2 );
			else
			{
				if ( l > 3 )
					return getValueAt( v, 3 );
				else
					return "nil";
			}
		}
		else if ( op.equals("cond") )
		{
			for ( int i = 1; i<l; i++ )
			{
				Vector	expr = (Vector)v.elementAt(i);
				Object condition = expr.elementAt(0);
				Boolean	isValid = Boolean.TRUE;
				// A clause whose condition is not a nested form counts as true; its middle
				// expressions run only for their effects and the last one gives the value.
				if ( condition instanceof Vector )
					isValid = (Boolean)evaluateForm((Vector)condition);
				if ( isValid.booleanValue() )
				{
					int	len = expr.size()-1;
					for ( int j = 1; j<len; j++ )
						getValueAt( expr, j );
					return getValueAt( expr, len );
				}
			}
			return "nil";
		}
		else if ( op.equals("and") )
		{
			// and and or stop at the first deciding argument, so later arguments are not
			// evaluated.
			for ( int i = 1; i<l; i++ )
			{
				if ( !((Boolean)getValueAt( v, i )).booleanValue() )
					return Boolean.FALSE;
			}
			return Boolean.TRUE;
		}
		else if ( op.equals("or") )
		{
			for ( int i = 1; i<l; i++ )
			{
				if ( ((Boolean)getValueAt( v, i )).booleanValue() )
					return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}
		else if ( op.equals("member") )
		{
			// True when the second argument's text contains the first's as a substring.
			return new Boolean(getValueAt( v, 2 ).toString().indexOf(
				getValueAt( v, 1 ).toString() ) > -1 );
		}
		else if ( op.equals("<") )
		{
			return new Boolean( evalToNumber( getValueAt(v,1) ) < 
				evalToNumber( getValueAt(v, 2 ) ) );
		}
		else if ( op.equals(">") )
		{
			return new Boolean( evalToNumber( getValueAt(v, 1) ) > 
				evalToNumber( getValueAt(v, 2 ) ) );
		}
		else if ( op.equals("<=") )
		{
			return new Boolean( evalToNumber( getValueAt(v,1) ) <= 
				evalToNumber( getValueAt(v, 2 ) ) );
		}
		else if ( op.equals(">=") )
		{
			return new Boolean( evalToNumber( getValueAt(v,1) ) >= 
				evalToNumber( getValueAt(v, 2 ) ) );
		}
		else if ( op.equals("abs") )
		{
			return generateCorrectNumber( Math.abs(
					evalToNumber(getValueAt(v,1))) );
		}
		else if ( op.equals("lex<") )
		{
			//---- Lexicographical comparison
			return new Boolean( getValueAt( v, 1 ).toString().compareTo(
				getValueAt( v, 2 ).toString() ) < 0 );
		}
		else if ( op.equals("setq") )
		{
			// The name is taken literally, not evaluated, and the stored value is visible to later
			// forms and to sendData.
			String	o1 = v.elementAt(1).toString();
			Object	o2 = getValueAt( v, 2 );
			memory.put( o1, o2 );
			return o2;
		}
		else
		{
			throw new Exception("no such operation '"+op+"'");
		}
	}
	
	//------------------- I/O ----------------------
	
	public void setData( Object data )
	{
		if ( data != null )
		{
			// Arrays are joined with newlines before parsing; null data clears the script.
			if ( !data.getClass().isArray() )
				setScript( data.toString() );
			else 
				setScript( Tools.arrayToString((Object[])data,"\n") );
		}
		else
			setScript("");
	}

	public Object getData()
	{
		return getScript();
	}
	
	public String [] getReceivableMAWTEvents()
	{
		int count1 = ( InputVariables != null ) ? InputVariables.length : 0;
		int count2 = ( OutputVariables != null ) ? OutputVariables.length : 0;
		// Example: inputs x and outputs y give x.RECEIVEVALUE, y.SENDVALUE and then the four fixed
		// names, combined with the superclass's names.
		String ret[] = new String[count1+count2+4];
		for ( int i = 0; i<count1; i++ )
			ret[i] = InputVariables[i]+".RECEIVEVALUE";
		for ( int i = 0; i<count2; i++ )
			ret[count1+i] = OutputVariables[i]+".SENDVALUE";
		ret[ret.length-4] = "SCRIPTRESULT";
		ret[ret.length-3] = "SETSCRIPT";
		ret[ret.length-2] = "START";
		ret[ret.length-1] = "ERRORMESSAGE";
		String other[] = super.getReceivableMAWTEvents();
		ret = (String[])Tools.concatenate(other,ret);
		return ret;
	}

	public void react( MAWTEvent ev )
	{
		// Handled names fall through to the two-argument react with the event's data; other names
		// go only to the superclass.
		if ( ev.eventname.equals("ERRORMESSAGE") )
		{
			// Re-send the error message
		}
		else if ( ev.eventname.equals("START") )
		{
			evaluate();
		}
		else if ( ev.eventname.equals("SETSCRIPT") )
		{
			setData( ev.data );
		}
		else
		{
			super.react( ev );
			return;
		}
		react( ev, ev.data );
	}

}
