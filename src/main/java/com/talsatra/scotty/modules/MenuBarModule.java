/*
 * Adds a checkbox item under View that shows or hides the menu panel and keeps the choice in the
 * "ViewShowMenuBar" register, which getKeysToSave lists for saving. The panel arrives through
 * registerMLayoutComponent, which hands it to Scotty and applies the stored visibility.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.scotty.Scotty;

import java.awt.CheckboxMenuItem;
import java.awt.Container;
import java.awt.MenuItem;

public class MenuBarModule
	extends ScottyModule
{
	private Container menupanel=null;

	public void initialize(Scotty s,String[] params)
	{
		super.initialize(s,params);

		MenuItem mit=scotty.registerMenuItem(
			"Scotty.Menu.View\n Scotty.Menu.View.Menubar",
			true,
			0,
			this,
			getStateCommandHandler("showMenuBar"),
			-1);
		// Anything other than Boolean false, including a missing value, counts as visible, so the
		// menu bar is shown by default.
		boolean b=!new Boolean(false).equals(
			scotty.getScottyRegister("ViewShowMenuBar"));
		((CheckboxMenuItem)mit).setState(b);
	}

	public void showMenuBar(boolean on)
	{
		// Before a panel is registered, only the register is updated.
		if (menupanel!=null)
			menupanel.setVisible(on);
		scotty.validate();
		scotty.setScottyRegister("ViewShowMenuBar",new Boolean(on));
	}

	/*************************************************************/
	/*************** METHODEN FUER MLayoutComponent **************/
	/*************************************************************/
	public void registerMLayoutComponent(MLayoutComponent mlc)
	{
		if (mlc!=null)
		{
			// mlc must be an MVisibleComponent whose internal component is a Container, or the
			// casts throw.
			menupanel=(Container)((MVisibleComponent)mlc).getInternalComponent();
			scotty.setScottyMenuBar(menupanel);
			boolean b=!new Boolean(false).equals(
				scotty.getScottyRegister("ViewShowMenuBar"));
			showMenuBar(b);
		}
	}

	/*************************************************************/
	/************************ INTERFACE ******************************/
	/*************************************************************/
	public String[] getKeysToSave()
	{
		String[] ret={"ViewShowMenuBar"};
		return ret;
	}
}
