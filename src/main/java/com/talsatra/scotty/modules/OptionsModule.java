/*
 * Dialog module that moves register values between Scotty and two configuration files.
 * saveConfiguration writes the keys every module returns from getKeysToSave to the first file, and
 * finalizeModule writes the getKeysToSaveAlways keys to the second. At initialize,
 * loadConfiguration reads the second file and then the first, copying every key into the register,
 * so a value from the first file wins when both files hold the same key.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.scotty.Scotty;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Enumeration;

public class OptionsModule
	extends DialogModule
{
	private String configurationpath;
	private String configurationpath2;

	public void initialize(Scotty modulename,String[] s)
	{
		// s needs at least eight entries; both paths are read before super.initialize.
		configurationpath=s[6];
		configurationpath2=s[7];
		super.initialize(modulename,s);
		loadConfiguration();
	}

	public void registerMLayoutComponent(MLayoutComponent mlcomponent)
	{
		super.registerMLayoutComponent(mlcomponent);
		String title=scotty.getTranslation(
			"Scotty.Menu.View.Preferences.DialogTitle",
			"Preferences");
		// The title is set on a Frame or a Dialog; any other window keeps its title.
		if (dialog instanceof Frame)
			((Frame)dialog).setTitle(title);
		else
			if (dialog instanceof Dialog)
			((Dialog)dialog).setTitle(title);
		// Passes the dictionary to the dialog component so it can translate its labels.
		comp.react(new MAWTEvent(
			comp,
			"SETTRANSLATIONTABLE",
			"SETTRANSLATIONTABLE",
			scotty.dictionary.getInternalTable()));
	}

	public void finalizeModule()
	{
		saveAlwaysConfiguration();
	}

	private void copyToConfiguration(Configuration cfg,String key)
	{
		Object obj=scotty.getScottyRegister(key);
		// Null register values are skipped, so unset keys never reach the file.
		if (obj!=null)
			cfg.put(key,obj);
	}
	private void copyToScottyRegister(Configuration cfg,String key)
	{
		Object obj=cfg.get(key);
		// Null values are skipped, leaving the current register entry unchanged.
		if (obj!=null)
			scotty.setScottyRegister(key,obj);
	}
	public void saveConfiguration()
	{
		Configuration cfg=new Configuration();
		Enumeration names=scotty.getModuleNames();
		while (names.hasMoreElements())
		{
			ScottyModule sm=scotty.getModule(names.nextElement().toString());
			String[] reg=sm.getKeysToSave();
			if (reg!=null)
				for (int lauf=0;lauf<reg.length;lauf++)
					copyToConfiguration(cfg,reg[lauf]);
		}
		cfg.storeConfiguration(scotty.getScottyPackagePath(this,configurationpath));
	}
	public void saveAlwaysConfiguration()
	{
		Configuration cfg=new Configuration();
		Enumeration names=scotty.getModuleNames();
		while (names.hasMoreElements())
		{
			ScottyModule sm=scotty.getModule(names.nextElement().toString());
			String[] reg=sm.getKeysToSaveAlways();
			if (reg!=null)
				for (int lauf=0;lauf<reg.length;lauf++)
					copyToConfiguration(cfg,reg[lauf]);
		}
		cfg.storeConfiguration(scotty.getScottyPackagePath(this,configurationpath2));
	}
	public void loadConfiguration()
	{
		// Paths resolve through getScottyPackagePath for this module; a null result skips that
		// file.
		Configuration cfg=Configuration.readConfiguration(scotty.getScottyPackagePath(this,configurationpath2));
		if (cfg!=null)
		{
			Enumeration register_names=cfg.getInternalTable().keys();
			while (register_names.hasMoreElements())
				copyToScottyRegister(cfg,(String)register_names.nextElement());
		}
		cfg=Configuration.readConfiguration(scotty.getScottyPackagePath(this,configurationpath));
		if (cfg!=null)
		{
			Enumeration register_names=cfg.getInternalTable().keys();
			while (register_names.hasMoreElements())
				copyToScottyRegister(cfg,(String)register_names.nextElement());
		}
	}
	/*************************************************************/
	/************************ INTERFACE ******************************/
	/*************************************************************/
	public String[] getKeysToSave()
	{
		// Palettes are saved only by the explicit saveConfiguration, not on finalizeModule.
		String[] ret={"FontPalette","ColorPalette"};
		return ret;
	}
}
