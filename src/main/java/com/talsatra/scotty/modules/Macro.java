/*
 * Serializable holder for one macro: its name, the number of component lists the user fills before
 * it runs, and the function names it calls. setMacroFunctions splits a string with
 * Tools.stringToArray, and getMacroFunctions joins the names again with newlines.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.tnmcore.Tools;

import java.io.Serializable;

/**
 * Kleine Hilfsklasse für das MacroExpander-Modul
 */
class Macro
	implements Serializable
{
	private String macroName;
	private int macroListCount;
	private String[] macroFunctions;

	public Macro()
	{
	}

	public void setMacroName(String name)
	{ macroName=name; }
	public String getMacroName()
	{ return macroName; }

	public void setMacroListCount(int count)
	{ macroListCount=count; }
	public int getMacroListCount()
	{ return macroListCount; }

	public void setMacroFunctions(String functions)
	{ macroFunctions=Tools.stringToArray(functions); }
	public String getMacroFunctions()
	{ return Tools.arrayToString(macroFunctions,"\n"); }
	/**
	 * Returns the stored array itself, so changes made by the caller affect this macro.
	 */
	public String[] getMacroFunctionsArray()
	{ return macroFunctions; }

	public String toString()
	{
		return "<"+macroName+",ListCount="+
			macroListCount+">["+
			Tools.arrayToString(macroFunctions,",")+"]";
	}
}
