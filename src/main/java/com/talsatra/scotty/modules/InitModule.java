/*
 * Starts a background thread at initialization that reads the package list, sorts it, has the
 * Scotty instance read a per-package init file, and then shows the menu bar and copies any command
 * line into the register. While that work runs, other modules call registerModule to advance a
 * text activity indicator. readDefFileFromPackages and readConfigurationFromPackages gather a file
 * of the same name from every subdirectory of the packages directory under the root directory.
 * Both readers skip a package that lacks the file, so one missing file does not stop the others.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.PluginFileReader;
import com.talsatra.scotty.Scotty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;

public class InitModule
	extends ScottyModule
	implements Runnable
{
	/**
	 * Holds the worker started in initialize, so package loading runs off the caller's thread.
	 */
	protected Thread thread=null;

	protected DialogModule progressDialog=null;
	/**
	 * Index into rotatingDashes; it steps 0, 1, 2, 3 and then wraps back to 0.
	 */
	protected int rotatingDashIndex=0;
	protected String[] rotatingDashes={"/","-","\\","|"};

	protected String standardpackagepath=null;

	public void initialize(Scotty s,String[] params)
	{
		super.initialize(s,params);

		// params needs at least two entries; params[1] names the package directory that both run
		// and getStandardPackagePath use.
		standardpackagepath=params[1];
System.err.println("init "+standardpackagepath);
		// The thread starts only after standardpackagepath is set, because run reads it.
		thread=new Thread(this,"InitModuleThread");
		thread.start();
	}

	/*************************************************************/
	/********************* METHODEN FUER Runnable *********************/
	/*************************************************************/
	public void run()
	{
		try
		{
			String[] packages=PluginFileReader.readList("/packages/packagelist.txt");
			// Sorts the whole array in place, from index 0 through length-1 inclusive.
			Tools.sortStrings(packages,0,packages.length-1);

			// Runs once, before any package is processed.
			fillTables();
			System.err.println("DA 1");
			for (int lauf=0;lauf<packages.length;lauf++)
			{
				System.out.println("[Processing package "+packages[lauf]+"]");
				// Catching Throwable per package means any failure, including Errors, is logged
				// and the loop moves on to the next package.
				try
				{
					processPackage(standardpackagepath);
				}
				catch (Throwable exc)
				{
					Tools.printError(exc,"Can't load package '"+packages[lauf]+"'. Skpped!");
				}
			}

			// Reached even when single packages failed, but not when reading or sorting the list
			// throws, since that jumps to the outer catch.
			scotty.setMenuBarVisible(true);
			if (scotty.scottyCommandLine!=null)
				scotty.setScottyRegister("CommandLine",scotty.scottyCommandLine);
		}
		catch (Exception e)
		{ e.printStackTrace(); }
	}

	/*************************************************************/
	/***************** METHODEN FÜR ANDERE MODULE *****************/
	/*************************************************************/
	public void registerModule(String name)
	{
		if (progressDialog==null)
			return;

		// Each call advances the indicator one step: "/", "-", "\\", "|", then "/" again.
		progressDialog.callComponent("SetActivityFlag",rotatingDashes[rotatingDashIndex]);
		rotatingDashIndex++;
		if (rotatingDashIndex>=rotatingDashes.length)
			rotatingDashIndex=0;
		// Pauses 10 ms per registration; an interruption is ignored.
		try
		{ Thread.sleep(10); }
		catch (Exception e)
		{
		}
	}

	/*************************************************************/
	/********************* INTERNE METHODEN ************************/
	/*************************************************************/
	public String getStandardPackagePath()
	{
		// The result is relative to /packages/, e.g. "std" gives "/packages/std".
		return "/packages/"+standardpackagepath;
	}

	protected void processPackage(String packagepath)
	{
		System.err.println("InitModule-PP: "+packagepath);
		// For example, "std" reads "/packages/std/scottyinit.init".
		scotty.readInitFile("/packages/"+packagepath+"/scottyinit.init");
	}

	/**
	 * liest eine Resource-Textdatei aus allen Packages
	 * zurück wird ein Reader über sämtliche Dateiinhalte, verkettet in
	 * Package-Reihenfolge.
	 * @param name Name der zu ladenden Datei
	 * @return gelesener Inhalt
	 */
	public Reader readDefFileFromPackages(String name)
	{
		StringBuffer sb=new StringBuffer();
		// alle gefundenen Dateien lesen und abspeichern
		try
		{
			// The root directory string is concatenated directly, so it must end with a separator
			// for "packages" to be a child directory.
			File packageroot=new File(scotty.scottyRootDirectory+"packages");
			// File.list returns null when this is not a readable directory; the resulting
			// exception is caught below and an empty reader is returned.
			String[] packages=packageroot.list();
			for (int lauf=0;lauf<packages.length;lauf++)
				try
				{
					FileReader fr=new FileReader(
												new File(
													new File(packageroot,packages[lauf]),
												name));
					BufferedReader br=new BufferedReader(fr);
					String line="";
					while ((line=br.readLine())!=null)
					{
						// Every line is re-terminated with "\n", so contents from consecutive
						// packages stay on separate lines, e.g. "a" and "b" without trailing
						// newlines yield "a\nb\n".
						sb.append(line);
						sb.append("\n");
					}
					br.close();
					fr.close();
				}
				catch (Exception e)
				{
				}
		}
		catch (Exception e)
		{
		}
		// Yields an empty reader when no package has the file.
		return new StringReader(sb.toString());
	}

	/**
	 * liest das Default-Dictionary aus eine Package (derzeit abgeschaltet)
	 * @param packagen Name des Packages
	 */
	protected void readDictionaryForPackage(String packagen)
	{
		System.err.println("Dictionary abgeschaltet !");
	}

	/**
	 * liest die Tabellen ein.
	 */
	protected void fillTables()
	{
System.err.println("fillTables !!");
		try
		{
			File packageroot=new File(scotty.scottyRootDirectory+"packages");
			String[] packages=packageroot.list();
			// Calls readDictionaryForPackage for each directory entry, which currently only prints
			// a notice.
			for (int lauf=0;lauf<packages.length;lauf++)
				readDictionaryForPackage(packages[lauf]);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * liest eine Konfiguration aus allen Packages
	 * @param name Name der zu ladenden Datei
	 */
	public Configuration readConfigurationFromPackages(String name)
	{
		Configuration res=new Configuration();
		try
		{
			File packageroot=new File(scotty.scottyRootDirectory+"packages");
			String[] packages=packageroot.list();
			for (int lauf=0;lauf<packages.length;lauf++)
			{
				File cf=new File(new File(packageroot,packages[lauf]),name);
				// Packages without the file are skipped, and a null result from readConfiguration
				// is ignored.
				if (cf.exists())
				{
					Configuration other=Configuration.readConfiguration(cf.toString());
					if (other!=null)
						res.mergeConfiguration(other);
				}
			}
		}
		catch (Exception e)
		{
			// On failure the stack trace is printed and whatever has been merged so far is
			// returned.
			e.printStackTrace();
		}
		return res;
	}
}
