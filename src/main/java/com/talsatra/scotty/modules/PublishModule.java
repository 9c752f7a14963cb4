/*
 * Publishes the current builder's document as an applet: a jar built by MJarBuilder from the
 * publish class table, and an HTML page that embeds it. The class table is merged at initialize
 * from every package's publishtable.prop. Both single-argument publish methods find the builder
 * through the "CurrentBuilderName" register and return without output when it is unset. filename
 * is a base name to which ".jar" or ".html" is appended.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.MJarBuilder;
import com.talsatra.scotty.Scotty;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Modul, welches ein (geöffnetes) Dokument als Applet publishen kann
 */

public class PublishModule
	extends ScottyModule
{
	/**
	 * Configuration für das Publishing
	 */
	private Configuration classtable=null;

	/**
	 * Modul initialisieren
	 * @param s Scotty-Instanz, die dieses Modul initialisiert
	 * @param params Modulparameter
	 */
	public void initialize(Scotty s,String[] params)
	{
		super.initialize(s,params);

		//Properties laden
		try
		{
			// If reading fails, classtable stays null and the error is only printed.
			classtable=scotty.readConfigurationFromPackages("publishtable.prop");
		}
		catch (Exception e)
		{
			Tools.printError(e,"Can't read publish-classtable");
		}
	}

	/**
	 * Jar-Datei erzeugen
	 * @param filename Dateiname
	 * @param basefiles Basisdateien als Vector
	 * @param btype Builder-Typ
	 */
	public void publishJarFile(String filename,Vector basefiles,String btype)
	{
		try
		{
			// The caller supplies the base files and builder type.
			MJarBuilder.createJarFile(
				classtable,
				filename+".jar",
				basefiles,
				btype,
				null);
		}
		catch (Exception e)
		{
			Tools.printError(e,"can't create jar-file");
			e.printStackTrace();
		}
	}

	/**
	 * Jar-Datei erzeugen
	 * @param filename Dateiname
	 */
	public void publishJarFile(String filename)
	{
		String bname=(String)scotty.getScottyRegister("CurrentBuilderName");
		if (bname==null)
			return;
		BuilderModule bm=(BuilderModule)scotty.getModule(bname);

		MLayoutComponent comp=bm.getRootComponent();
		String btype=(String)scotty.getScottyRegister("CurrentBuilderType");

		try
		{
			Vector basefiles=new Vector();
			// The builder's root component is the only base file.
			basefiles.addElement(comp);
			MJarBuilder.createJarFile(
				classtable,
				filename+".jar",
				basefiles,
				btype,
				null);
		}
		catch (Exception e)
		{
			Tools.printError(e,"can't create jar-file");
			e.printStackTrace();
		}
	}

	/**
	 * HTML-Applettemplatedatei erzeugen
	 * @param filename Dateiname
	 */
	public void publishHTMLTemplate(String filename)
	{
		String bname=(String)scotty.getScottyRegister("CurrentBuilderName");
		if (bname==null)
			return;
		BuilderModule bm=(BuilderModule)scotty.getModule(bname);

		PrintWriter out=null;
		try
		{
			// The root component must be an MVisibleComponent, or the cast throws and no page is
			// written.
			MVisibleComponent comp=(MVisibleComponent)bm.getRootComponent();
			Color bgcol=comp.getBackground();
			// Any exception ends the output.
			out=new PrintWriter(new FileOutputStream(
				filename+".html"));
			out.println("<!DOCTYPE HTML PUBLIC \"-//IETF//DTD HTML//EN\">");
			out.println("<html>"+
					"   <head>"+
					" <title>Example Vendor</title> "+
					"  ");
			out.println("<META HTTP-EQUIV=\"author\" CONTENT=\""+System.getProperty("user.name")+"\">");
			out.println("<META HTTP-EQUIV=\"generator\" CONTENT=\"Example Builder "+Scotty.SCOTTYVERSION+" (http://www.vendor.example)\">");
			out.println("</head>"+
					" ");
			// Each channel is written as two hex digits, e.g. red 10 gives "a", padded to "0a", so
			// the color (10,200,255) becomes "#0ac8ff".
			String redh=Integer.toHexString(bgcol.getRed());
			if (redh.length()==1)
				redh="0"+redh;
			String greenh=Integer.toHexString(bgcol.getGreen());
			if (greenh.length()==1)
				greenh="0"+greenh;
			String blueh=Integer.toHexString(bgcol.getBlue());
			if (blueh.length()==1)
				blueh="0"+blueh;
			Dimension d=comp.getSize();
			out.println("<body  bgcolor=\"#"+redh+greenh+blueh+"\">");
			out.println("<applet code=\"com.talsatra.common.awt.MApplet.class\" "+
				"archive=\""+new File(filename+".jar").getName()+"\" "+
				"width=\""+d.width+
				"\" height=\""+d.height+
				"\">");
			out.println("<param name=\"info\" value=\"Example Vendor\">");
			// The content parameter is the base file name without its directory.
			out.println("<param name=\"content\" value=\""+new File(filename).getName()+"\">");
			// Test der Applet-Paramter-Simulation
			Hashtable sim_table=(Hashtable) scotty.getScottyRegister("AppletSimulationTable");
			if (sim_table!=null)
			{
				Hashtable param=(Hashtable) sim_table.get("Parameters");
				if (param!=null) {
					for (Enumeration keys=param.keys();keys.hasMoreElements();) {
						Object key=keys.nextElement();
						out.println("<param name=\""+key+"\" value=\""
							+param.get(key)+"\">");
					}
				}
			}
			out.println("<center> Sorry: You does not have Java-support activated."
				+" Please use a browser with Java-support</center>");
			out.println("</applet>");
			out.println("</body>"+
					" </html>");
			out.flush();
			out.close();
		}
		catch (Exception e)
		{
			Tools.printError(e,"can't create html-file");
			e.printStackTrace();
		}
		finally
		{
			// Closes the writer if an exception came before the close above; a second close of a
			// PrintWriter has no effect.
			if (out!=null)
				out.close();
		}
	}
}
