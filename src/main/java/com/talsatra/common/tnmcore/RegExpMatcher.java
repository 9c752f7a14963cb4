package com.talsatra.common.tnmcore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

/**
*<p>Class implementing a subset of POSIX regular expressions
*<p>The following special characters are allowed in regular expressions:</p>
*<li><b>.</b> - match any character
*<li><b>^</b> - match empty string at the beginning of text
*<li><b>$</b> - match the end of the text
*<li>* - reference to preceeding entity. Is allowed to repeat zero or more times
*<li>+ - reference to preceeding entity. Is allowed to repeat one or more times
*<li><b>_</b> - (extension) matches any whitespace character
*<li><b>( )</b> - brackets. Are considered as a single operand
*<li><b>{ }</b> - (extension) variable name's brackets.
* Matching string's appearance is stored in a special variable
* which may be accessed later
*<li><b>!</b> - (extension) negation of the preceding operand
*<li><b>[ ]</b> - selection brackets.</li>
*<p>All other characters are considered as regular expression characters. The special
* characters may be suppressed with preceding '\'</p>
*<p>Inside brackets only ',', '-', '^', '$', '_' and '\' have special meaning. All other characters,
* including *, are treated as usual characters
*/

public class RegExpMatcher
{
	/** Numerical code for common character wildcard */
	protected final static int INT_ANY_SYMBOL = 0;
	/** Numerical code for whitespace wildcard */
	protected final static int INT_WHITESPACE = 1;
	/** Numerical code for input string beginning anchor */
	protected final static int INT_BEGIN_ANCHOR = 2;
	/** Numerical code for input string ending anchor */
	protected final static int INT_END_ANCHOR = 3;
	/** Numerical code for preceeding operand iteration */
	protected final static int INT_STAR = 100;
	/** Numerical code for character selection */
	protected final static int INT_SELECTION = 101;
	/** Numerical code for operand negation */
	protected final static int INT_NOT_SYMBOL = 102;
	/** Numerical code for variable */
	protected final static int INT_VARIABLE = 1000;
	/** Numerical code for sub-expression */
	protected final static int INT_SUB_EXPRESSION = 1001;
	/** Numerical code for '-' sign in character selector*/
	protected final static int INT_FROM_TO = 1003;
	/*
	 *	protected static constants suitable for using in auxiliary
	 * classes
	 */
	protected final static Integer ANY_SYMBOL = new Integer(INT_ANY_SYMBOL);
	protected final static Integer WHITESPACE = new Integer(INT_WHITESPACE);
	protected final static Integer BEGIN_ANCHOR = new Integer(INT_BEGIN_ANCHOR);
	protected final static Integer  END_ANCHOR = new Integer(INT_END_ANCHOR);
	protected final static Integer STAR = new Integer(INT_STAR);
	protected final static Integer NOT_SYMBOL = new Integer(INT_NOT_SYMBOL);
	protected final static Integer SELECTION = new Integer(INT_SELECTION);
	protected final static Integer VARIABLE = new Integer(INT_VARIABLE);
	protected final static Integer SUB_EXPRESSION = new Integer(INT_SUB_EXPRESSION);
	protected final static Integer FROM_TO = new Integer(INT_FROM_TO);
	
	
	/** The string representing the regular expression */
	private String regexp = null;
	/** The reader for matching	stream */
	private BufferedReader input = null;
	/** The compiled regular expression */
	private Object[] compiledExpression = null;
	/** Temperory storage for compiled RE */
	private Vector res = null;
	/** Temperory storage for selection */
	private Vector sel = null;
	/** Current position in <i>regexp</i> */
	private int pos = 0;
	/** The number of variables in the <i>regexp</i> */
	private int varNumber = 0;
	/** The variables found in processed <i>matchWith()</i> */
	private Vector variables[] = null;
	
	/** The temporary storage for input buffering */
	private Vector cBuf = null;
	/** The last character processed in buffer */
	private int cBufPos = 0;
	/** The count of characters read from input */
	private int cRead = 0;
	/** The flag indicating the beginning of text */
	private boolean inputBegin = false;
	/** The flag indicating that no data left in buffer and input */
	private boolean inputIsEmpty = false;
	/** The flag indicating that last input character was read */
	private boolean lastCharacterConsumed = false;
	/** The level of star processing */
	private int starLevel = 0;

	/**
	 * Returns one character from input.
	 * Works with buffer in conservative mode (i.e. data in buffer are
	 * not lost until them are able to been used).
	 */
	private char bufferRead() throws IOException
	{
		char result = 0;
		
		if (cBuf == null)
		{
			result = (char) input.read();
			if (starLevel > 0)
			{
				// Inside a star the character is kept in cBuf, so a failed repetition can rewind
				// cBufPos and replay it.
				cBuf = new Vector();
				cBuf.addElement(new Character(result));
				cBufPos++;
			} else
			{
				if (cBufPos < 0) // negative position: step back towards zero
				{
					cBufPos++;
				}
			}
		} else
		{
			// The position is past the buffered characters, so there is nothing left to replay and
			// fresh input is read.
			if (cBufPos > cBuf.size() - 1)
			{
				result = (char) input.read();
				if (starLevel > 0)		// buffering only in mode larger than zero
				{
					cBuf.addElement(new Character(result));
					cBufPos++;
				}
			} else
			{
				if (cBufPos < 0)	// negative position: read directly from input
				{
					cBufPos++;
					result = (char) input.read();
				} else
				{
					// Replays a buffered character. Outside a star it is removed once used; inside
					// a star it stays until the star accepts or rewinds.
					result = ((Character)cBuf.elementAt(cBufPos)).charValue();
					if (starLevel == 0) // conservative mode
					{
						cBuf.removeElementAt(cBufPos);
						if (cBuf.size() == 0)
						{
							cBuf = null;
						}
					} else
					{
						cBufPos++;
					}
				}
			}
		}
		
		// global actions
		cRead++;
		
		// check whether this was the last character of input
		if (result == (char)(-1))
		{
			// End of input is flagged only when no buffered characters remain to replay.
			if (cBuf == null)
			{
				inputIsEmpty = true;
			} else
			{
				if (cBuf.size() == 0)
				{
					inputIsEmpty = true;
				}
			}
		}
		inputBegin = false;
		
		return result;
	}
		/**
	 * Constructor of RegExpMatcher
	 * @param regexp		the regular expression to compile
	 * @throws Exception	if regexp is syntactically wrong
	 */
	public RegExpMatcher(String regexp) throws Exception
	{
		this.compiledExpression = compileRegExp(regexp);
	}
	
	/**
	 * Compiles a selection from regexp
	 */
	private void compileSelection(Vector res) throws Exception
	{
		char ac;
		// The selection grammar alternates operand and ','. selLAC is true right after an operand,
		// so "[a,b]" passes while "[ab]", "[a,,b]" and "[,a]" fail.
		boolean selLAC = false;			// selLAC = selection Last Action Character ;)
		boolean selOpened = true;
		Vector sel = new Vector();
		sel.addElement(SELECTION);
		Object buf1 = null;
		Object buf2 = null;
		Object[] buf = null;
		
		// selection processing
		a1_process: while (selOpened)
		{
			try
			{
				ac = this.regexp.charAt(pos);
			} catch (StringIndexOutOfBoundsException e)
			{
				throw new Exception("Syntax error. Unclosed '[' used.");
			}
			switch (ac)
			{
				case '\\': // escaped symbol
				{
					if (selLAC)
					{
						throw new Exception("Syntax error. ',','-', or ']' expected. Position "+pos);
					}
					pos++;
					try
					{						
						ac = this.regexp.charAt(pos);
					} catch (StringIndexOutOfBoundsException e)
					{
						throw new Exception("Syntax error. Unexpected end of line.");
					}
					sel.addElement(new Character(ac));
					selLAC = true;
					pos++;
					break;
				}
				case '^':	// beginning anchor, always placed first in the selection
				{
					if (selLAC)
					{
						throw new Exception("Syntax error. ',','-', or ']' expected. Position "+pos);
					}
					// Index 1 keeps '^' directly after the SELECTION marker. evaluateSelection
					// treats a two-element array as a lone '^'.
					sel.insertElementAt(RegExpMatcher.BEGIN_ANCHOR, 1);
					selLAC = true;
					pos++;
					break;
				}
				case ',':	// separator between selectors
				{
					if (!selLAC)
					{
						throw new Exception("Syntax error. Badly placed ','. Common symbol expected. Position "+pos);
					}
					selLAC = false;
					pos++;
					break;
				}
				case '$':	// ending anchor
				{
					if (selLAC)
					{
						throw new Exception("Syntax error. ',','-', or ']' expected. Position "+pos);
					}
					sel.addElement(RegExpMatcher.END_ANCHOR);
					selLAC = true;
					pos++;
					break;
				}
				case '-':	// range of characters
				{
					if (!selLAC)
					{
						throw new Exception("Syntax error. Badly placed '-'. Common symbol expected. Position "+pos);
					}
					selLAC = false;
					pos++;
					// The upper bound must not be one of the listed specials. A '-' at the very
					// end of the expression throws StringIndexOutOfBoundsException here instead of
					// the syntax error.
					ac = this.regexp.charAt(pos);
					if (!((ac == ',') || (ac == '-') || (ac == '^') || (ac == '$') || (ac == '_') || (ac == '[') || (ac == ']')))
					{
						sel.addElement(new Character(ac));
						selLAC = true;
						pos++;
					} else
					{
						throw new Exception("Syntax error. '-' should be used with two not-special characters. Position "+pos);
					}
					// compile from-to
					buf1 = sel.elementAt(sel.size() - 2);
					buf2 = sel.elementAt(sel.size() - 1);
					sel.removeElementAt(sel.size() - 1);
					sel.removeElementAt(sel.size() - 1);
					buf = new Object[]{RegExpMatcher.FROM_TO, buf1, buf2};
					sel.addElement(buf);
					break;
				}
				case '_':
				{
					if (selLAC)
					{
						throw new Exception("Syntax error. ',','-', or ']' expected. Position "+pos);
					}
					sel.addElement(RegExpMatcher.WHITESPACE);
					selLAC = true;
					pos++;
					break;
				}
				case '[':
				{
					throw new Exception("Badly placed '['. Use '\\[' inside [] evironment. Position "+pos);
				}
				case ']':
				{
					// An operand must precede ']', so "[]" and a trailing ',' are rejected.
					if (!selLAC)
					{
						throw new Exception("Syntax error. Badly placed ']'. Common symbol expected. Position "+pos);
					}
					// Stored as one array, e.g. "[a,b]" gives {SELECTION,'a','b'}.
					buf = new Object[sel.size()];
					sel.copyInto(buf);
					res.addElement(buf);
					selOpened = false;
					selLAC = false;
					pos++;		// for consistency
					break;
				}
				default:	// i.e. usual symbol
				{
					if (selLAC)
					{
						throw new Exception("Syntax error: ',','-', or ']' expected. Position "+pos);
					}
					sel.addElement(new Character(ac));
					selLAC = true;
					pos++;
				}
			}
		}
	}
	/**
	 * Compiles one-charcter RE from regexp
	 */
	private void compileOCRE(Vector res) throws Exception
	{
		char ac = this.regexp.charAt(pos);	// the current analized character
		switch (ac)
		{
			case '.':
			{
				res.addElement(RegExpMatcher.ANY_SYMBOL);
				pos++;
				break;
			}
			case '\\':
			{
				// A trailing '\' has nothing to escape.
				if (pos == this.regexp.length() - 1)
				{
					throw new Exception("\\ Unresolved. Position "+pos);
				}
				ac = this.regexp.charAt(pos + 1);
				// The escaped character is stored as a plain Character, so it matches literally.
				res.addElement(new Character(ac));
				pos = pos + 2;
				break;
			}
			case '^':
			{
				res.addElement(RegExpMatcher.BEGIN_ANCHOR);
				pos++;
				break;
			}
			case '$':
			{
				res.addElement(RegExpMatcher.END_ANCHOR);
				pos++;
				break;
			}
			case '[':
			{
				pos++;
				this.compileSelection(res);
				break;
			}
			case ']':
			{
				throw new Exception("Badly places ']'. No matching '[' found. (or use '\\]'). Position "+pos);
			}
			case '(':
			{
				throw new Exception("Syntax error. '(' in one-charcter RE. Position "+pos);
			}
			case ')':
			{
				throw new Exception("Syntax error. ')' in one-charcter RE. Position "+pos);
			}
			case '*':
			{
				throw new Exception("Syntax error. '*' in one-charcter RE. Position "+pos);
			}
			case '+':
			{
				throw new Exception("Syntax error. '+' in one-charcter RE. Position "+pos);
			}
			case '{':
			{
				throw new Exception("Syntax error. '{' in one-charcter RE. Position "+pos);
			}
			case '}':
			{
				throw new Exception("Syntax error. '}' in one-charcter RE. Position "+pos);
			}
			case '_':
			{
				res.addElement(RegExpMatcher.WHITESPACE);
				pos++;
				break;
			}
			default:	// i.e. OCRE
			{
				res.addElement(new Character(ac));
				pos++;
			}
		}
	}
	/**
	* Compiles BRE from regexp
	*/
	private void compileBRE(Vector res) throws Exception
	{
		char ac = this.regexp.charAt(pos);	// the current analized character
		Object buf1 = null;					// the buffer character
		Object[] buf = null;				// another buffer character
		
		switch (ac)
		{
			case '*':
			{
				// 'x*' replaces the previous element x with {STAR, x}. A '*', '+' or '!' with
				// nothing before it makes lastElement throw NoSuchElementException.
				buf1 = res.lastElement();
				res.removeElementAt(res.size() - 1);
				buf = new Object[]{RegExpMatcher.STAR, buf1};
				res.addElement(buf);
				pos++;
				break;
			}
			case '+':
			{
				// 'x+' keeps x and appends {STAR, x}, i.e. one x followed by zero or more.
				buf1 = res.lastElement();
				buf = new Object[]{RegExpMatcher.STAR, buf1};
				res.addElement(buf);
				pos++;
				break;
			}
			case '(':
			{
				throw new Exception("Syntax error. '(' in basic RE. Position "+pos);
			}
			case ')':
			{
				throw new Exception("Syntax error. ')' in basic RE. Position "+pos);
			}
			case '{':
			{
				throw new Exception("Syntax error. '{' in basic RE. Position "+pos);
			}
			case '}':
			{
				throw new Exception("Syntax error. '}' in basic RE. Position "+pos);
			}
			case '!':	// operator not
			{
				// 'x!' replaces x with {NOT_SYMBOL, x}. The suffix applies to exactly one
				// preceding element.
				buf1 = res.lastElement();
				res.removeElementAt(res.size() - 1);
				buf = new Object[]{RegExpMatcher.NOT_SYMBOL, buf1};
				res.addElement(buf);
				pos++;
				break;
			}
			default:	// i.e. OCRE
			{
				try
				{
					this.compileOCRE(res);
				} catch (Exception e)
				{
					throw e;		// propagating exception
				}
				break;
			}
		}
	}
	
	/**
	 * Parses a sequence into res until the string ends, or until ')' when pOpened or '}' when
	 * vOpened. Nested groups recurse with fresh flags, so ')' closes only the innermost '(' and
	 * '}' only the innermost '{'.
	 */
	private void compileRE(Vector res, boolean pOpened, boolean vOpened) throws Exception
	{
		char ac = 0;				// the current analized character
		Vector buf = null;			// the buffer Vector
		Object[] b = null;			// buffer array of Objects
		boolean stop = false;
		
		a1_process: while (!stop)
		{
			if (pos > this.regexp.length() - 1)
			{
				break a1_process;
			} else
			{
				try
				{
					ac = this.regexp.charAt(pos);
				} catch (StringIndexOutOfBoundsException e)
				{
					throw new Exception("Syntax error. Unexpected end of string.");
				}
			}
			switch (ac)
			{
				case '(':		// sub-expression
				{
					pos++;
					buf = new Vector();
					buf.addElement(RegExpMatcher.SUB_EXPRESSION);
					this.compileRE(buf, true, false);
					b = new Object[buf.size()];
					buf.copyInto(b);
					res.addElement(b);
					break;
				}
				case ')':
				{
					if (!pOpened)
					{
						throw new Exception("Syntax error. Badly placed ')'. No matching '(' found, Position "+pos);
					}
					stop = true;
					pos++;
					break;
				}
				case '{':
				{
					pos++;
					buf = new Vector();
					buf.addElement(RegExpMatcher.VARIABLE);
					// Variables are numbered 0, 1, ... in the order their '{' appears, nested ones
					// included. This index selects the slot in matchWith's result.
					buf.addElement(new Integer(this.varNumber++));
					this.compileRE(buf, false, true);
					b = new Object[buf.size()];
					buf.copyInto(b);
					res.addElement(b);
					break;
				}
				case '}':
				{
					if (!vOpened)
					{
						throw new Exception("Syntax error. Badly placed '}'. No matching '{' found. Position "+pos);
					}
					pos++;
					stop = true;
					break;
				}
				case ']':			// abnormal situation
				{
					throw new Exception("Badly places ']'. No matching '[' found. (or use '\\]'). Position "+pos);
				}
				default:			// i.e. BRE
				{
					try
					{
						this.compileBRE(res);
					} catch (Exception e)
					{
						throw e;		// propagating exception
					}
						
				}
			}
		}
		// An unclosed '(' or '{' is a syntax error.
		if ((pOpened || vOpened) && !stop)
		{
			throw new Exception("Syntax error. Unexpected end of string.");
		}
	}
	/**
	 * Compiles the regular expression string
	 * @param exp the string representing regular expression
	 * @return <code>Object[]</code> representing compiled regular expression.
	 * <p>Compiled regular expression is a sequence of simple matching operators and expressions
	 * separated with <code>,</code>
	 * The simple operators are:
	 * <li>one character represented as a <code>Character</code> used in <code>Object[]</code>
	 * <li>anchors in <code>RegExpMatcher.xxx_ANCHOR</code> <code>Integer</code> form
	 * <li><code>STAR</code> for x+, x* expressions
	 * <li><code>SELECTION</code> for x[] expressions
	 * <p>The complicated operators are represented in <code>Object[]</code> form. The first
	 * element of it is an <code>Integer</code>, indicating the way those operators are processed
	 * (in Java notation). Using <code>switch </code> with <code>instanceof Object[]</code> clause
	 * when processing compiled expression one should perform casting the Object --> <code>Object[]</code>
	 * then cast <code>Object[0]</code> --> <code>Integer</code>, and then use <code>switch</code> based
	 * on this integer.</p>
	 * <p>Defined operators and their number of operands are:<br>
	 * <UL>
	 * <LI><code>STAR</code> preceeding regular expression moiety(in parentheses) to which to be applied
	 * <LI><code>SELECTION</code> common character selection - one operand
	 * <LI><code>NOT_SYMBOL</code> negation of preceding operand
	 * <LI><code>VARIABLE</code> variable name (class Integer object) and 1 operand
	 * (a sub-expression in braces) - 2 operands named next
	 * <LI><code>SUB_EXPRESSION</code> a substring enclosed in parentheses
	 * <LI><code>FROM_TO</code> '-' sign in brackets. Used in character selector only
	 * </UL></p>
	 * @throws Exception if regexp is syntactically wrong
	 */
	private Object[] compileRegExp(String exp) throws Exception
	{
		Object[] result = null;

		
		// A null or empty expression compiles to null.
		if (exp == null)
		{
			return null;
		} else
		{
			if (exp.equals(""))
			{
				return null;
			}
		}
			
		this.regexp = exp;
		this.pos = 0;
		this.varNumber = 0;
		this.res = new Vector();
			
		try
		{
			this.compileRE(this.res, false, false);
		} catch (Exception e)
		{
			throw e;		// propagating exception
		}	
		
		// Element 0 holds the variable count, and evaluation starts at index 1. Example: "a{b}"
		// compiles to {1, 'a', {VARIABLE, 0, 'b'}}.
		this.res.insertElementAt(new Integer(this.varNumber), 0);
		result = new Object[this.res.size()];
		this.res.copyInto(result);
		return result;
	}
	
	/**
	 * evaluates current character with Character cExp
	 * @param res the StringBuffer to put current character
	 * @param cExp the Character to compare
	 * @param a current character
	 * @return <code>true</code> if characters match.<code>false</code> otherwise.
	 */
	private boolean evaluateCharacter(StringBuffer res, Character cExp, char a)
	{
		boolean result = false;
		
		// character-based matching processing
		if (a == cExp.charValue())
		{
			result = true;
		}
		// The character is appended whether or not it matches, so the caller can record what was
		// consumed.
		res.append(a);
		
		return result;
	}
	/**
	 * evaluates current character with Integer cExp
	 * @param res the StringBuffer to put current character
	 * @param cExp the Integer to compare
	 * @param a current character
	 * @return <code>true</code> if characters match.<code>false</code> otherwise.
	 */
	private boolean evaluateInteger(StringBuffer res, Integer cExp, char a)
	{
		boolean result = false;
		
		// Integer-based matching processing
		switch (cExp)
		{
			case INT_ANY_SYMBOL:		// .
			{
				if (a != (char)(-1))
				{
					res.append(a);
					result = true;
				}
				break;
			}
			case INT_WHITESPACE:		// _
			{
				result = Character.isWhitespace(a);
				if (result)
				{
					res.append(a);
				}
				break;
			}
			// Matches only the end marker and appends nothing for it.
			case INT_END_ANCHOR:		// $
			{
				if (a == (char)(-1))
				{
					result = true;
				}
				break;
			}
			case INT_BEGIN_ANCHOR:		// ^
			{
				if (this.inputBegin)
				{
					result = true;
				}
				break;
			}
			default:
			{
				// An unknown code ends the whole JVM with status 100.
				System.err.println("Unknown OCRE special character code. Code "+cExp);
				System.exit(100);
			}
		}
		// A failed test still records the consumed character; '.' has already appended its own.
		if (!result)
			res.append(a);
		
		return result;
	}
	
	/** 
	 * evaluates selection (i.e. [...] operand)
	 * @param res StringBuffer to add addmatched data
	 * @param cExp Array of Object describing attributes of selection.
	 * @return <code>true</code> if character correctly selected. <code>false</code> otherwise. 
	 */
	private boolean evaluateSelection(StringBuffer res, Object[] cExp) throws IOException
	{
		int pos;							// global used variables
		boolean matched = false;			// will be set to true when correct RE selection found
		boolean aRead = false;				// shows that 'a' is initialized
		char a = 0;							// the character read from buffer
		Object[] b;
		boolean wasFirstElement = this.inputBegin;
		boolean beginAnchorMatched = false;
		boolean hasBeginAnchor = false;
		// All alternatives test the same single character. It is read once, by the first
		// alternative that needs one, and the loop stops at the first match.
		l_checkingCycle : for (pos =1; !matched && pos < cExp.length; pos++)
		{
			StringBuffer buf = new StringBuffer();
			if (cExp[pos] instanceof Character)			// Character-based selection processing
			{
				if (!aRead)
				{
					a = this.bufferRead();
					aRead = true;
				}
				matched = this.evaluateCharacter(buf, (Character) cExp[pos], a);
				if (matched)	// selection already matched...
				{
					res.append(buf);
				}
			}
			if (cExp[pos] instanceof Integer)
			{
				if (((Integer) cExp[pos]).intValue() == RegExpMatcher.INT_BEGIN_ANCHOR)
				{
					hasBeginAnchor = true;
					// '^' succeeds without consuming input, and only when the selection is
					// evaluated at the start of the text.
					if (wasFirstElement)
					{
						matched = true;
						beginAnchorMatched = true;
						this.inputBegin = false;
					}
				} else
				{				
					// Integer-based selection processing
					if (!aRead)
					{
						a = this.bufferRead();
						aRead = true;
					}				
					matched = this.evaluateInteger(buf, (Integer) cExp[pos], a);
					if (matched)	// selection already matched!
					{
						res.append(buf);
					}
				}
			}
			if (cExp[pos] instanceof Object[])			// subinterval specified
			{
				b = (Object[]) cExp[pos];
				if (!aRead)
				{
					a = this.bufferRead();
					aRead = true;
				}
				if ((a >= ((Character)b[1]).charValue()) && (a <= ((Character)b[2]).charValue()))
				{
					matched = true;
					res.append(a);
				}
			}
		}
		// consider beginning anchors
		if (beginAnchorMatched)			// this won't add any character to input stream
		{
			this.cRead--;			// make process of simultaneous reference to ^ and other characters right
		} else
		{
			// A selection made only of '^' that fails still consumes one character.
			if (!matched && hasBeginAnchor && (cExp.length == 2))
			{
				a = this.bufferRead();
			}
		}
		
		// uppend last character to the buffer if neccessary
		if (!matched)
		{
			// a stays 0 when no character was read. A NUL input character is likewise not
			// appended.
			if (a != 0)
			{	// empty buffer happen when one invokes the matching-after-EOF case
				res.append(a);
			}
		}
		return matched;
	}
	/**
	 * processes Object[] array. Array[0] is the special token, other all is specifying data
	 * @param res the StringBuffer to put processed characters
	 * @param cExp the compound operator to evaluate
	 * @return <code>true</code> if the operator matches.<code>false</code> otherwise.
	 */
	private boolean evaluateObjectArray(StringBuffer res, Object[] cExp) throws IOException
	{
		// operations
		boolean result = false;
		StringBuffer buf = null;
		
		switch ((Integer)cExp[0])
		{
			case INT_SUB_EXPRESSION:
			{
				buf = new StringBuffer();				
				result = this.evaluateRE(buf, cExp, 1);
				res.append(buf);
				break;
			}
			case INT_STAR:
			{	
				// While starLevel > 0, bufferRead keeps every character in cBuf for replay.
				this.starLevel++;		// now being processed star
				// backbone of STAR operation
				boolean tmp = true;
				int oldCurrentBufferPosition = 0;
				// Repeats the operand until it fails or input ends. Zero repetitions still
				// succeed, so STAR always returns true. Example: "a*b" on "aab": two passes take
				// 'a' and 'a', the third reads 'b', fails and rewinds so the next element re-reads
				// 'b'.
				a1_whiletmp_process: while (tmp && !this.inputIsEmpty)
				{
					oldCurrentBufferPosition = this.cBufPos;
					buf = new StringBuffer();
					tmp = this.evaluateRE(buf, cExp, 1);
					if (tmp)
					{
						// remove elements added during star (to avoid duplicates)
						for (int i = oldCurrentBufferPosition; i < this.cBufPos; i++)
						{
							this.cBuf.removeElementAt(oldCurrentBufferPosition);
						}
						res.append(buf);
						this.cBufPos = oldCurrentBufferPosition;
					} else
					{
						// reset cBufPos and cRead
						this.cRead = this.cRead - (this.cBufPos - oldCurrentBufferPosition);
						this.cBufPos = oldCurrentBufferPosition;
					}
				}
				this.cBufPos = oldCurrentBufferPosition;
				result = true;
				this.starLevel--;		// star processing finished
				break;
			}
			case INT_SELECTION:
			{
				buf = new StringBuffer();
				result = this.evaluateSelection(buf, cExp);
				res.append(buf);
				break;
			}
			case INT_NOT_SYMBOL:	// i.e. '!'
			{
				buf = new StringBuffer();
				// Succeeds when the operand fails. Characters the operand read stay consumed
				// either way.
				result = !(this.evaluateRE(buf, cExp, 1));
				res.append(buf);
				break;
			}
			case INT_VARIABLE:	    // i.e {x}
			{
				// cExp[1] is the variable index, and the operand starts at index 2.
				int currentVarNumber = ((Integer) cExp[1]).intValue();
				buf = new StringBuffer();		// buffer to store matched string
				result = this.evaluateRE(buf, cExp, 2);
				if (result)
				{
					// Each successful match adds a value, so a variable inside a star collects one
					// string per repetition.
					this.variables[currentVarNumber].addElement(new String(buf));
				}
				res.append(buf);
			}
		}
		return result;
	}
	/**
	 * processes compiled RE in <i>exp</i> array
	 * @param res the StringBuffer to append matched text from Reader
	 * @param exp Object[] array of compiled RE to be matched
	 * @param pos the current position in exp
	 * @return <code>true</code> if exp matched in input text from <i>pos<i/> to the end.
	 * <code>false</code> otherwise
	 */
	private boolean evaluateRE(StringBuffer res, Object[] exp, int pos)
	{
		boolean matchFound = true;
		Object cExp = null;
		
		try
		{
			// Evaluates exp[pos..] in order. It stops at the first failing element, at the end of
			// exp, or once input is exhausted.
			l_process : while (matchFound && (pos < exp.length) && !this.inputIsEmpty)
			{
				StringBuffer buf = new StringBuffer();
				
				cExp = exp[pos];
				if (cExp instanceof Character)			// Character-based matching processing
				{
					char a = this.bufferRead();
					matchFound = this.evaluateCharacter(buf, (Character) cExp, a);
					if (matchFound)
					{
						res.append(buf);
					}
				}
				if (cExp instanceof Integer)
				{
					if (((Integer) cExp).intValue() == RegExpMatcher.INT_BEGIN_ANCHOR)
					{
						if (this.inputBegin)
						{
							matchFound = true;
						} else
						{
							// A '^' away from the start also sets inputIsEmpty, which ends
							// matchWith's scan too. An expression using '^' is therefore only
							// matched at the start of the input.
							matchFound = false;
							this.inputIsEmpty = true;
						}
						this.inputBegin = false;
					} else
					{
						// Integer-based matching processing
						char a = this.bufferRead();
						matchFound = this.evaluateInteger(buf, (Integer) cExp, a);
						if (matchFound)
						{
							res.append(buf);
						}
					}
				}
				if (cExp instanceof Object[])			// compound operator
				{
					matchFound = this.evaluateObjectArray(buf, (Object[]) cExp);
					if (matchFound)
					{
						res.append(buf);
					}
				}
				
				pos++;
				if (!matchFound)
				{
					res.append(buf);
				}			
			}
		} catch (IOException e)		// input cannot be read any more
		{
			// A read error counts as end of input and a failed match.
			this.inputIsEmpty = true;
			matchFound = false;
		}
		
		if (matchFound)
		{
			// Input ran out while two or more elements were still unevaluated, so the sequence is
			// reported as not matched.
			if ((pos < exp.length - 1) && this.inputIsEmpty)	// additional check in case of even no more buffer
			{
				matchFound = false;
			}
		}
		
		return matchFound;
	}


	/**
	 * returns array of Object each representing a text which matches <i>regexp</i> defined in the class
	 * @param r the reader which Input to process
	 * @return Array of Object. Each from Object[] represents some match. The component of thie is the 
	 * Object[] aray representing the variables
	 * The meaning of those containing arrays is:<br>
	 * Object[i][0] whole matched text<br>
	 * Object[i][n] the matched text, which was captured into n-th variable <br>
	 */
	public Object[] matchWith(Reader r) throws IOException
	{
		// Tries the expression at successive input positions. After each attempt the reader is
		// reset to the mark and advanced by cRead, the characters that attempt consumed. The next
		// attempt therefore starts after them, even when the attempt failed.
		Vector result = new Vector();

		this.variables = new Vector[this.varNumber];
		this.input = new BufferedReader(r);
		this.inputBegin = true;
		this.inputIsEmpty = false;
		
		boolean stop = false;
		cBufPos = 0;			// start reading from zero-buffer position;
		// reset() throws IOException when an attempt has read more than 65535 characters past this
		// mark.
		this.input.mark(65535);
		
		while (!this.inputIsEmpty)
		{
			// Initialization
			for (int i = 0; i < this.varNumber; i++)
				this.variables[i] = new Vector();

			this.cRead = 0;
			StringBuffer test = new StringBuffer();
			boolean isMatch1 = this.evaluateRE(test, this.compiledExpression, 1);
			if (isMatch1)
			{
				// Entry 0 is the whole matched text; entry i+1 holds every string captured by
				// variable i. Example: "a{b}" on "ab" gives {"ab", {"b"}}.
				Object[] a = new Object[this.varNumber + 1];
				a[0] = new String(test);
				for (int i = 0; i < this.varNumber; i++)
				{
					a[i + 1] = new Object[this.variables[i].size()];
					this.variables[i].copyInto((Object[]) a[i + 1]);
				}
				result.addElement(a);
			}
			// Peeks one character to detect the end; reset() below undoes the read.
			int x = this.input.read();		    // check whether input is exhausted
			if (x == -1)
			{
				this.inputIsEmpty = true;
			}
			this.input.reset();
			this.cBufPos = 0;
			cBuf = null;
			// Skips the characters consumed by this attempt, and at least one. Reaching the end stops the loop.
			for (int j = 0; j < Math.max(this.cRead, 1); j++)
			{
				int temp = this.input.read();
				if (temp == -1)
				{
					this.inputIsEmpty = true;
				}
			}
			this.input.mark(65535);	
		}
		
		// move result to Object[] array
		Object[] res = new Object[result.size()];
		result.copyInto(res);
		return res;
	}
	
	public int getVarNumber()
	{
		return this.varNumber;
	}
	
	/**
	 * Tests the class on object level
	 */
	public static void main(String[] args)
	{
		RegExpMatcher m1 = null;
		try
		{
			// args[1] is always read as the text. args[0], when given, replaces the built-in
			// expression.
			if (args.length == 0)
			{
				m1 = new RegExpMatcher("test{in.}_(this_*)*shit");
			} else
			{
				System.err.println("---->"+args[0]);
				m1 = new RegExpMatcher(args[0]);
			}
			System.out.println("Matching with: "+args[1]);
			Object[] result = m1.matchWith(new StringReader(args[1]));
			System.out.println(""+result.length+" matches found");
			for (int i = 0; i < result.length; i++)
			{
				System.out.println((i+1)+". Result: "+(String)((Object[]) result[i])[0]);
				for (int j = 1; j < ((Object[]) result[i]).length; j++)
				{
					Object[] var = (Object[]) ((Object[]) result[i])[j];
					for (int k = 0; k < var.length; k++)
					{
						System.out.println("  "+j+". variable, "+k+" value: "+(String)var[k]);
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// Any failure prints the stack trace and exits with status 1.
			System.exit(1);
		}
	}
	
}
