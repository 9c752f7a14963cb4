/*
 * Adds a Macros menu with a New entry plus one entry for each macro held in the "ScottyMacros"
 * register, and maps each menu item to its Macro. makeMacro runs a dialog, maps the translated
 * function names the user picked back to method names through functionsTable, and appends the new
 * macro to the register, which getKeysToSave names for saving. doMacro finds the macro from the
 * last invoked menu item. If the macro needs component lists, each doMacroFromList call opens the
 * list dialog once while scottyRegisterUpdated collects selected components into the current list.
 * Once the count is reached, the next call invokes the functions by reflection on this object.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.Scotty;

import java.awt.MenuItem;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Modul für die Ausführung von Makros. Macros können Funktionsaufrufe ausführen.
 * Teilweise werden die Parameter aus dem Makrodialog angezogen.
 */

public class MacroExpander
	extends ScottyModule
{
	/**
	 * Hashtable von MenuItems (key) zu Macros
	 */
	protected Hashtable macros;

	/**
	 * übersetzte Funktionsnamen (key) zu aufrufbaren Methodennamen
	 */
	protected Hashtable functionsTable=new Hashtable();

	/**
	 * Namen der Dialogmodule
	 */
	protected String macroNewDialogName,listDialogName,eventDialogName;

	/**
	 * Set to 1 or 2 by doMacro, moved from 1 to 2 by doMacroFromList after the last list, and
	 * reset to 0 only by cancelMacro.
	 */
	protected int macroStatus=0;
	// 0: nothing in progress
	// 1: showing list source table
	// 2: processing events

	protected Macro currentMacro;

	protected Hashtable currentSearchProperties;

	/**
	 * Number of lists opened so far; scottyRegisterUpdated adds components to mcomponents at index
	 * shownListCount-1, the most recently opened list.
	 */
	protected int shownListCount=0;

	protected DialogModule listDialog;
	/**
	 * One Vector of components per shown list, recreated on every doMacro.
	 */
	protected Vector mcomponents;

	/******************************************************************/
	/***************** IMPLEMENTIERUNG DES SCOTTY-MODULS ***************/
	/******************************************************************/

	public void initialize(Scotty s,String[] params)
	{
		super.initialize(s,params);

		scotty.registerMenuItem(
			"Scotty.Menu.Macros\nScotty.Menu.Macros.New",
			true,
			0,
			this,
			getCommandHandler("makeMacro"),
			-1);

		// The "-" entry adds a separator between New and the per-macro items.
		scotty.registerMenuItem(
			"Scotty.Menu.Macros\n-",
			true,
			0,
			this,
			null,
			-1);

		// Each stored macro gets its own menu item, keyed by that MenuItem so doMacro can find the
		// macro through LastMenuItemInvoked.
		Vector macros_vec=(Vector)scotty.getScottyRegister("ScottyMacros");
		macros=new Hashtable();
		if (macros_vec!=null)
		{
			for (int lauf=0;lauf<macros_vec.size();lauf++)
			{
				Macro mac=(Macro)macros_vec.elementAt(lauf);
				MenuItem macro_item=scotty.registerMenuItem(
					"Scotty.Menu.Macros\n"+mac.getMacroName(),
					true,
					0,
					this,
					getCommandHandler("doMacro"),
					-1);
				macros.put(macro_item,mac);
			}
		}

		// params needs at least four entries: the dialog names for new macros, component lists and
		// events.
		macroNewDialogName=params[1];
		listDialogName=params[2];
		eventDialogName=params[3];
	}

	public void scottyRegisterUpdated(String reg)
	{
		// Reacts only while a list is being filled; other registers, and other states, are
		// ignored.
		if ((reg.equalsIgnoreCase("ACTUALCOMPONENT"))&&
			(macroStatus==1))
		{
			MLayoutComponent actualcomponent=(MLayoutComponent)scotty.getScottyRegister(reg);
			Vector current_components=(Vector)mcomponents.elementAt(shownListCount-1);
			// A component already in the list is ignored; otherwise the dialog receives all names
			// sorted and joined by newlines, e.g. components "b" and "a" give "a\nb".
			if (!current_components.contains(actualcomponent))
			{
				current_components.addElement(actualcomponent);
				String[] names=new String[current_components.size()];
				for (int lauf=0;lauf<names.length;lauf++)
				{
					names[lauf]=((MLayoutComponent)current_components.elementAt(lauf)).getName();
					System.out.println(names[lauf]);
				}
				Tools.sortStrings(names,0,names.length-1);
				System.out.println(Tools.arrayToString(names,"\n"));
				listDialog.callComponent(
					"SETCOMPONENTLIST",
					Tools.arrayToString(names,"\n"));
			}
		}
	}

	/******************************************************************/
	/********************* BEDIENUNGSFUNKTIONEN ************************/
	/******************************************************************/

	/**
	 * neues Makro anlegen
	 */
	public void makeMacro()
	{
		DialogModule dm=(DialogModule)scotty.getModule(macroNewDialogName);
		if (dm!=null)
		{
			dm.callComponent("SETTRANSLATIONTABLE",scotty.dictionary.getInternalTable());
			// Dialog initialisieren
			dm.callComponent("SETMACROFUNCTIONS",buildFunctions());

			dm.showDialog();
			// Read after the dialog closes; a null MacroName means no macro is created.
			Hashtable macro_table=(Hashtable)dm.callComponent("GETMACRO",null);
			String macro_name=(String)macro_table.get("MacroName");
			if (macro_name!=null)
			{
				Macro mac=new Macro();
				mac.setMacroName(macro_name);
				// Throws NumberFormatException if the dialog returns a non-numeric count.
				mac.setMacroListCount(
					Integer.parseInt((String)macro_table.get("MacroListCount")));
				// The dialog returns translated names, which are converted back to method names
				// before storing.
				mac.setMacroFunctions(getRealFunctions(
					(String)macro_table.get("MacroFunctionList")));
				MenuItem macro_item=scotty.registerMenuItem(
					"Scotty.Menu.Macros\n"+mac.getMacroName(),
					true,
					0,
					this,
					getCommandHandler("doMacro"),
					-1);
				macros.put(macro_item,mac);

				// The vector is created with the first macro and written back, so the register
				// holds every macro made so far.
				Vector macros_vec=(Vector)scotty.getScottyRegister("ScottyMacros");
				if (macros_vec==null)
					macros_vec=new Vector();
				macros_vec.addElement(mac);
				scotty.setScottyRegister("ScottyMacros",macros_vec);
			}
		}
	}

	protected String buildFunctions()
	{
		// Offers only showEventDialog; the call also records its translation in functionsTable,
		// which getRealFunctions needs to map the dialog's choice back.
		return getTranslatedFunction("showEventDialog");
	}

	protected String getRealFunction(String function)
	{
		// Returns null for any name that never passed through getTranslatedFunction.
		return (String)functionsTable.get(function);
	}

	protected String getRealFunctions(String functions)
	{
		String[] functions_read=Tools.stringToArray(functions);
		if (functions_read==null)
			return "";
		for (int lauf=0;lauf<functions_read.length;lauf++)
			functions_read[lauf]=getRealFunction(functions_read[lauf]);
		return Tools.arrayToString(functions_read,"\n");
	}

	protected String getTranslatedFunction(String function)
	{
		// With no dictionary entry the raw name is its own translation, e.g. "showEventDialog"
		// maps to itself.
		String translation=scotty.getTranslation(
			"Scotty.MacroExpander.Function."+function,
			function);

		functionsTable.put(
			translation,
			function);

		return translation;
	}

	/**
	 * Macro editieren öffnen
	 */
	public void editMacro()
	{
		System.out.println(scotty.getScottyRegister("LastMenuItemInvoked"));
	}

	/**
	 * Macro ausführen
	 */
	public void doMacro()
	{
		// An unfinished macro is cancelled first, which also hides the list dialog.
		if (macroStatus!=0)
			cancelMacro();

		if (listDialog==null)
		{
			// The list dialog is looked up once and then reused.
			listDialog=(DialogModule)scotty.getModule(listDialogName);
			listDialog.callComponent("SETTRANSLATIONTABLE",scotty.dictionary.getInternalTable());
		}

		mcomponents=new Vector();

		currentMacro=(Macro)macros.get(scotty.getScottyRegister("LastMenuItemInvoked"));

		shownListCount=0;

		// A positive list count means component lists are collected first; otherwise the functions
		// run at once.
		if (currentMacro.getMacroListCount()>0)
			macroStatus=1;
		else
			macroStatus=2;

		doMacroFromList();
	}

	public void doMacroFromList()
	{
		if (macroStatus==1)
		{
			mcomponents.addElement(new Vector());

			listDialog.callComponent(
				"SETCOMPONENTLIST",
				"");
			shownListCount++;
			listDialog.showDialog();

			// After the last list opens, status 2 makes the next call run the functions.
			if (shownListCount==currentMacro.getMacroListCount())
				macroStatus=2;
		}
		else
			if (macroStatus==2)
			{
				String[] functions=currentMacro.getMacroFunctionsArray();
				int lauf;
				// Functions run in their stored order.
				for (lauf=0;lauf<functions.length;lauf++)
					evalFunction(functions[lauf]);
			}
	}

	public void cancelMacro()
	{
		macroStatus=0;
		listDialog.hideDialog();
	}

	public void setSearchProperties(Object obj)
	{
		currentSearchProperties=(Hashtable)obj;
	}

	/******************************************************************/
	/********************* HILFSFUNKTIONEN ****************************/
	/******************************************************************/

	public void evalFunction(String function)
	{
		Method method=null;
		try
		{
			// getMethod finds only public methods with no parameters, inherited ones included; if
			// lookup fails, method stays null and "not found" is reported.
			method=getClass().getMethod(function);
		}
		catch (Exception e)
		{
		}
		if (method!=null)
			try
			{
				method.invoke(this);
			}
			catch (Exception exc)
			{
				Tools.printError(exc,"Can't execute macro function!");
			}
		else
			Tools.printError(this,"Macro function not found!");
	}

	/******************************************************************/
	/********************* MAKROFUNKTIONEN *****************************/
	/******************************************************************/

	public void showEventDialog()
	{
		System.out.println(mcomponents);
		DialogModule dm=(DialogModule)scotty.getModule(eventDialogName);
		if (dm!=null)
		{
			String source_list="";
			String target_list="";

			dm.callComponent("SETTRANSLATIONTABLE",scotty.dictionary.getInternalTable());
			// Dialog initialisieren
			dm.callComponent("SETSOURCELIST",source_list);
			dm.callComponent("SETTARGETLIST",target_list);

			dm.showDialog();
			Hashtable hashtable=(Hashtable)dm.callComponent("GETEVENTS",null);
		}
	}

	/*************************************************************/
	/************************ INTERFACE ******************************/
	/*************************************************************/
	public String[] getKeysToSave()
	{
		// Names the register holding all macros.
		String[] ret={"ScottyMacros"};
		return ret;
	}
}
