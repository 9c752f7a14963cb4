package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.MExpressionTokenizer;
import com.talsatra.common.tnmcore.Tools;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is for simple transformations of input text with variable values.
 */
public class Template extends MInvisibleComponent
{
	static final long serialVersionUID = 1399696970490205821L;

	/**
	 * This is the actual text to be transformed. It is returned on text queries
	 * by getText() and getTransformedText().
	 */
	private String text = "";

	/**
	 * A Hashtable containing mappings from name to Component/Object.
	 */
	private Hashtable vars = new Hashtable();

	/**
	 * This flag indicates whether you can use commands with arguments
	 */
	protected boolean isArgumentUsingEnabled = false;

	/**
	 * This sets a mode how whitespaces between Tokens should be handled.
	 */
	protected int whitespaceMode = 0;

	/**
	 * This is a list with strings that are planed off on final text.
	 */
	protected String[] forbiddenStrings = null;

	/**
	 * The constructor does nothing.
	 */
	public Template()
	{
	}

	/**
	 * The text of the actual Template object is set to the given value.
	 */
	public void setText(String text)
	{
		if (text != null)
			this.text = text;
		else
			this.text = "";

		// find out bound variables in text
		// set to now unbound variables and bound new variables
		vars.clear();
		// Rebuilds vars from the commands in the text, dropping all earlier values. Each name gets
		// the Template itself as a placeholder. With arguments enabled it gets a nested table
		// keyed by argument instead. findActualVar fills these in later.
		MExpressionTokenizer vartok = new MExpressionTokenizer(text);
		vartok.setArgumentUsingEnabled(isArgumentUsingEnabled);
		vartok.setMaxArgumentNumber(1);
		while (vartok.hasMoreTokens()) {
			String token = vartok.nextToken();

			if (vartok.getType() == MExpressionTokenizer.ERROR) {
				sendErrorMessage(vartok.getLastErrorMessage());
				continue;
			}

			if (vartok.getType() == MExpressionTokenizer.COMMAND) {
				if ((isArgumentUsingEnabled) && (vartok.hasMoreArguments())) {
					Object old = vars.get(token);
					Hashtable table = (old instanceof Hashtable) ? (Hashtable) old : null;
					if (table == null) {
						table = new Hashtable();
						vars.put(token, table);
					}
					table.put(vartok.nextArgument(), this);
				} else if (!(vars.get(token) instanceof Hashtable))
					vars.put(token, this);
			}
		}
	}

	/**
	 * @return the actual base text.
	 */
	public String getText()
	{
		return text;
	}

	/**
	 * This allows to specify a list of Strings which will be removed from a query's result.
	 */
	public void setForbiddenStrings(String str)
	{
		forbiddenStrings = Tools.stringToArray(str);
	}

	/**
	 * @return the forbidden strings as a newline seperated list.
	 */
	public String getForbiddenStrings()
	{
		return Tools.arrayToString(forbiddenStrings, "\n");
	}

	/**
	 * This sets the flag for argument using within tokens. This configuration tool comes handy
	 * only if your command protocol is eg. "CHECKEDCOMBOBOX:mydata". You define the value of this
	 * flag before you insert a text via setText().
	 * @param isArgumentUsingEnabled The flag to be set.
	 */
	public void setArgumentUsingEnabled(boolean isArgumentUsingEnabled)
	{
		// Whether vars is flat or nested depends on this flag, so the text is parsed again.
		if (this.isArgumentUsingEnabled != isArgumentUsingEnabled) {
			this.isArgumentUsingEnabled = isArgumentUsingEnabled;
			setText(text); // rebuild intrinsic structure
		}
	}

	/**
	 * @return the isArgumentUsingEnabled flag. Read setArgumentUsingEnabled API for more
	 * details.
	 */
	public boolean isArgumentUsingEnabled()
	{
		return isArgumentUsingEnabled;
	}

	/**
	 * This method sets a flag how Whitespaces between Tokens should be handled.
	 * 0 : Whitespaces are left intact.
	 * 1 : All Whitespaces within are deleted.
	 * 2 : Whitespaces are handled by Tools.removeWhitespaces.
	 * Values above 2 are stored as 2, negative values as 0.
	 */
	public void setWhitespaceMode(int whitespaceMode)
	{
		// Out-of-range values are clamped, e.g. 5 is stored as 2 and -1 as 0.
		if (whitespaceMode < 0)
			this.whitespaceMode = 0;
		else if (whitespaceMode > 2)
			this.whitespaceMode = 2;
		else
			this.whitespaceMode = whitespaceMode;
	}

	/**
	 * @return The actual whitespace mode.
	 * @see #setWhitespaceMode
	 */
	public int getWhitespaceMode()
	{
		return whitespaceMode;
	}

	/**
	 * This method returns the transformed text for the actual Template object from MExpressionTokens
	 * with commands to its actual values.
	 */
	public String getTransformedText()
	{
		// Variable values are fetched fresh before substitution.
		findActualVar();
		StringBuffer buff = new StringBuffer();
		MExpressionTokenizer vartok = new MExpressionTokenizer(text);
		vartok.setArgumentUsingEnabled(isArgumentUsingEnabled);
		vartok.setMaxArgumentNumber(1);
		while (vartok.hasMoreTokens()) {
			String token = vartok.nextToken();

			if (vartok.getType() == MExpressionTokenizer.ERROR) {
				sendErrorMessage(vartok.getLastErrorMessage());
				continue;
			}

			if (vartok.getType() == MExpressionTokenizer.COMMAND) {
				Object value = null;
				if ((isArgumentUsingEnabled) && (vartok.hasMoreArguments())) {
					Hashtable table = (Hashtable) vars.get(token);
					// Relies on setText having stored a table under this name for the same text
					// and flag.
					value = table.get(vartok.nextArgument());
				} else
					value = vars.get(token);
				if ((value == this) || (isArgumentUsingEnabled && (value instanceof Hashtable)))
					value = null;

				// A null value becomes empty; other values are converted to text and then
				// filtered.
				if (value == null)
					value = "";
				else
					value = removeForbiddenStrings(value.toString());
				buff.append((String) value);
			} else if (vartok.getType() == MExpressionTokenizer.STRING)
				buff.append(token);
		}

		String result = buff.toString();
		// The whitespace mode applies to the whole result, literal text included. Mode 1 turns "a
		// b\n c" into "abc".
		if (whitespaceMode == 1) {
			buff = new StringBuffer();
			int len = result.length();
			for (int i = 0; i < len; i++) {
				if (!Character.isWhitespace(result.charAt(i)))
					buff.append(result.charAt(i));
			}
			result = buff.toString();
		} else if (whitespaceMode == 2) {
			result = Tools.removeWhitespaces(result);
		}
		return result;
	}

	public String[] getReceivableMAWTEvents()
	{
		Vector v = new Vector();
		v.addElement("GETTEXT");
		v.addElement("SETTEXT");
		v.addElement("GETTRANSFORMEDTEXT");
		v.addElement("ERRORMESSAGE");
		// Adds one "<name>.RECEIVEVALUE" event per variable in the current text, so this list
		// changes with setText.
		Enumeration tenum = vars.keys();
		while (tenum.hasMoreElements())
			v.addElement(tenum.nextElement() + ".RECEIVEVALUE");
		String[] res = new String[v.size()];
		v.copyInto(res);

		String[] other = super.getReceivableMAWTEvents();
		res = (String[]) Tools.concatenate(other, res);

		return res;
	}

	private void findActualVar()
	{
		// replace all variable texts with actual versions
		Enumeration tenum = vars.keys();
		while (tenum.hasMoreElements()) {
			String ev_name = tenum.nextElement().toString();
			String ev = ev_name + ".RECEIVEVALUE";
			// A name without such an event is reported and keeps its current value.
			if (hasEvent(ev)) { // bound variable
				MAWTEvent event = new MAWTEvent(
						this, ev, ev, null);
				event.source = this;

				Object obj = vars.get(ev_name);
				if ((isArgumentUsingEnabled) && (obj instanceof Hashtable)) {
					Hashtable table = (Hashtable) obj;
					Enumeration tk = table.keys();
					while (tk.hasMoreElements()) {
						Object key = tk.nextElement();
						// The value is expected in event.data after react; null is stored as "".
						react(event, key);
						if (event.data == null)
							table.put(key, "");
						else
							table.put(key, event.data);
					}
				} else {
					react(event, null);
					if (event.data == null)
						vars.put(ev_name, "");
					else
						vars.put(ev_name, event.data);
				}
			} else
				sendErrorMessage("UNBOUND VARIABLE: " + ev_name);
		}
	}

	/**
	 * Removes one occurrence and recurses until none is left, so occurrences formed by a removal
	 * are removed too. With "ab" forbidden, "aabb" becomes "ab" and then "". Null returns null.
	 */
	public String removeForbiddenStrings(String value)
	{
		if (value == null)
			return null;
		if ((forbiddenStrings == null) || (forbiddenStrings.length == 0))
			return value;
		for (int i = 0; i < forbiddenStrings.length; i++) {
			int index = value.indexOf(forbiddenStrings[i]);
			if (index > -1) {
				return removeForbiddenStrings(value.substring(0, index)
						+ value.substring(index
								+ forbiddenStrings[i].length()));
			}
		}
		return value;
	}

	public void sendErrorMessage(String errorMessage)
	{
		react(new MAWTEvent(this, "ERRORMESSAGE", "ERRORMESSAGE",
				errorMessage));
	}

	public void react(MAWTEvent ev)
	{
		if (ev.eventname.equals("SETTEXT"))
			setText(ev.data.toString());
		else if (ev.eventname.equals("GETTEXT")) {
			// The result is also written to ev.data so the sender can read it. The early return
			// skips the shared react(ev, ev.data) below.
			Object obj = getText();
			react(ev, obj);
			ev.data = obj;
			return;
		} else if (ev.eventname.equals("GETTRANSFORMEDTEXT")) {
			Object obj = getTransformedText();
			react(ev, obj);
			ev.data = obj;
			return;
		}

		else if (ev.eventname.endsWith(".RECEIVEVALUE") && (ev.data != null)) {
			// The name is everything before the last dot, e.g. "price.RECEIVEVALUE" gives "price".
			// In argument mode, a name holding a table ignores pushed values; its values come per
			// argument from findActualVar.
			String name = ev.eventname.substring(0, ev.eventname
					.lastIndexOf("."));
			if ((!isArgumentUsingEnabled)
					|| (!(vars.get(name) instanceof Hashtable)))
				vars.put(name, ev.data);
		} else {
			super.react(ev);
			return;
		}
		react(ev, ev.data);
	}

}
