package com.talsatra.common.tnmcore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/**
*Implementation of systemwide event logger.
*<p><code>Systemlog</code> catches events from other modules and prints
* them to the <code>logfile</code> specified while configuring
* <code>Systemlog</code> module</p>
*<p>When the <code>logfile</code> grows larger than <code>logfilesize</code> bytes, the preexistent
* logfile is destroyed (not saved)</p>
*/

public class Systemlog implements Module
{
	/** The name of log file. <code>null</code> means no file name is specified */
	private File logfile = null;
	/** Current loglevel mask */
	private int loglevel = 0;
	/** The maximum size of logfile */
	private long logfilesize = 0L;
	/** Cached parent module wrapper */
	private ModuleWrapper parent = null;
	/** Cached own module wrapper */
	private ModuleWrapper me = new ModuleWrapper(this);
	/** Threshold of information logging level */
	public static final int INFO_LOG = 0x1; 
	/** Threshold of warning logging level */
	public static final int WARN_LOG = 0x1 << 1;
	/** Threshold of error logging level */
	public static final int ERROR_LOG = 0x1 << 2;
	/** Threshold of 'PANIC' logging level */
	public static final int PANIC_LOG = 0x1 << 3;
	
	/**
	 * method called by any other module which would like to log an event in given module 
	 * @param event pre-formatted event of type <code>LogEvent</code>
	 * @param con ignored
	 * @return true. This module is a passive consumer of any event and cannot fail
	 */
	public boolean receiveMEvent(MEvent event, Connector con)
	{
		// Every event must be a LogEvent; any other type throws ClassCastException here.
		LogEvent ev = (LogEvent) event;
		this.logMessage(ev.getLogLevel(), ev.getModuleName(), ev.getMessage());
		return true;
	}

	/**
	 * returns <code>Vector</code> containing <code>LogEvent</code> objects which
	 * the module can handle
	 */
	public Vector getReceivableEvents()
	{
		Vector res = new Vector();
		// The one LogEvent listed has level 0 and a null module and message.
		res.addElement(new LogEvent(0, null, null));
		return res;
	}
	
	/** 
	 * The module always runs in parent module
	 */
	public ModuleWrapper getParentModule()
	{
		return this.parent;
	}
	
	/** 
	 * allow to change the parent module of the module
	 */
	public void setParentModule(ModuleWrapper module)
	{
		this.parent = module;
	}
	
	/**
	 * return the workname of the module
	 */
	public String getModuleName()
	{
		return "SystemLog";
	}
	
	/**
	 * Initialization of component configurable from Configuration.
	 * @param configuration the hashtable of values containing
	 * module configuration. Obtained from Configuration object
	 * @return true if success, in case of any error return false and initialization message 
	 * must be printed to stderr 
	 */
	public boolean initialize(Configuration configuration)
	{
		boolean res = true;
		try
		{
			// A second initialize call returns false because the file is fixed after the first.
			if (this.logfile != null)		// irreconfigurable_error
			{
				throw new IOException();
			}
			
			// If "logfilename" yields null, new File throws NullPointerException and initialize
			// returns false.
			this.logfile = new File((String)configuration.get("logfilename"));
			// Without a configured loglevel the default is 15 = INFO|WARN|ERROR|PANIC (1|2|4|8), so every level is logged.
			Object lv = configuration.get("loglevel");
			this.loglevel = (lv == null) ? 15 : Integer.parseInt(lv.toString().trim());
			Object ls = configuration.get("logfilesize");
			this.logfilesize = (ls == null) ? 1000 : Long.parseLong(ls.toString().trim());
			if (this.logfilesize < 100)	// irreconfigurable_error
			{
				throw new IOException();	// makes no sence
			}
		} catch (Exception e)
		{
			res = false;
			System.err.println("Systemlog: "+e);
		}
		return res;
	}
	
	/**
	 * all other parts of the system call this method to
	 * insert a message into the log
	 * @param loglevel use combination of the levels <<<<_LOG defined in this class
	 * @param module name of the module which logs the message
	 * @param message text of message to log
	 */
	private synchronized void logMessage(int loglevel, String module, String message)
	{
		// A message is logged when any of its bits overlaps the mask. The label comes from the
		// highest set bit, e.g. level 6 (WARN|ERROR) prints ERROR.
		if ( (loglevel & this.loglevel) != 0 )
		{
			String logmessage = null;
			if ( (loglevel & Systemlog.PANIC_LOG) == PANIC_LOG )	// compose the message
			{
				logmessage = ": PANIC (";
			} else
			{
				if ( (loglevel & Systemlog.ERROR_LOG) == ERROR_LOG )
				{
					logmessage = ": ERROR (";
				} else
				{
					if ( (loglevel & Systemlog.WARN_LOG) == WARN_LOG)
					{
						logmessage = ": WARNING (";
					} else
					{
						logmessage = ": INFO (";
					}
				}
			}
			// Line format: "<date time>: LEVEL (module): message".
			logmessage = DateFormat.getDateTimeInstance().format(new Date()) + logmessage + module +"): "+message;
			// This runs under the instance lock, so concurrent callers neither interleave lines
			// nor race between the size check and the write.
			try
			{
				// write the message to file
				if (this.logfile.exists())			// logfile exists
				{
					// The size is checked before writing, so the file can exceed logfilesize by
					// one message before it is deleted and restarted.
					if (this.logfile.length() > this.logfilesize)
					{
						this.logfile.delete();
					}
				}
				FileOutputStream outs = null;
				if (this.logfile.exists())
				{
					outs = new FileOutputStream(this.logfile.getPath(), true);
				} else
				{
					outs = new FileOutputStream(this.logfile.getPath());
				}
				PrintWriter pw = new PrintWriter(outs);
				pw.println(logmessage);
				pw.flush();
				pw.close();
				outs.close();				
			} catch (Exception e)
			{
				// A write failure, including a call before initialize while logfile is null, is
				// only printed to stderr and the message is lost.
				System.err.println("Systemlog: "+e);
			}
		}
	}
}
