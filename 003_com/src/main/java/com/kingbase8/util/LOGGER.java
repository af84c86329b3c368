/*
 * Process-wide static logger: setDebugStatus chooses a threshold level and, optionally, an
 * append-mode log file, and the log methods then write either to that file or to the console. Each
 * log call first passes isLoggable, so nothing is written until a level other than OFF has been
 * set. Messages get numbered placeholders filled in and are prefixed with a timestamp, the thread
 * id and the calling class and method.
 */
package com.kingbase8.util;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

public class LOGGER 
{
	private static final Object fileLock = new Object();
	
	private static PrintWriter logStream = null;
	private static boolean isFile = false;
	
	private static volatile int levelValue = Level.OFF.intValue();
	private final static int offValue  = Level.OFF.intValue();
	
	public LOGGER() { }
	
	public static boolean getLogger(String name) { return true; }
	
	public static boolean isLoggable(Level level) {
		// Level.OFF has the largest int value, so the second test is what keeps OFF from passing
		// everything; e.g. after DEBUG maps to FINE (500), INFO (800) passes and FINEST (300) does
		// not.
		if(level.intValue()>= levelValue && levelValue != offValue) { return true; }
		return false;
	}
	
	public static void setLevel(Level newLevel) { levelValue = newLevel.intValue(); }

	public static String logFormatter(String Cname, String Mname)
	{
		Date day=new Date(); 	    
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String fString = "[" + df.format(day) + "] ["+Thread.currentThread().getId()+"] [" + Cname + "-->" + Mname + "] ";
		return fString;
	}

	public  static void log(Level level, Exception e) 
	{
		if (!isLoggable(level)) return;
		if (isFile)		{ debug(e); 		 } 
		else 			{ e.printStackTrace(); }
	}

	public  static void log(Level level, String msg, Object... params) 
	{
		if(!isLoggable(level)) return;
		
		// Frame 1 of a fresh stack trace is the method that called log, so the prefix names the
		// caller rather than this class.
		String classname   = new Exception().getStackTrace()[1].getClassName();
		String method_name = new Exception().getStackTrace()[1].getMethodName();
		String message = ""; 
		
		for(int i=0;i<params.length;i++) 
		{ 
			// Placeholders are replaced in index order, each pass working on the
			// already-substituted text: "{0} of {1}" with ("a", 3) becomes "a of 3"; null
			// arguments print as null.
			if(params[i] != null && params[i].toString() != null) message=msg.replace("{"+i+"}", params[i].toString());
			else 												  message=msg.replace("{"+i+"}", "null");
			msg=message;
		}
		
		message = logFormatter(classname , method_name) + msg; 
		if(isFile) debug(message);
		else 	   System.out.println(message);
	}

	public static void debug(String msg) 
	{ 
		if(null != logStream ) 
		{
			logStream.println(msg);
		    logStream.flush();
		}
	}

	public static void debug(Exception e) 
	{ 
		if (logStream != null) 
		{
			e.printStackTrace(logStream);
		    logStream.flush();
		}
	}

	public static boolean setDebugStatus(String LogLevel, String LogFile)
	{
		boolean isDebug = false;
        synchronized (fileLock) 
        {
			// OFF returns before anything changes, so a level and file set earlier stay active.
			if("OFF".equalsIgnoreCase(LogLevel) ) { return false; 	}
			
			// Unrecognised names leave isDebug false, so no file is opened and false is returned.
			if("INFO".equalsIgnoreCase(LogLevel)) { setLevel(Level.INFO); 	   isDebug = true;}
			else if("WARNING".equalsIgnoreCase(LogLevel)) { setLevel(Level.WARNING); isDebug = true; }
			else if("DEBUG".equalsIgnoreCase(LogLevel))   { setLevel(Level.FINE);    isDebug = true; }
			else if("TRACE".equalsIgnoreCase(LogLevel))	  { setLevel(Level.FINEST);  isDebug = true; } 
			
			if(LogFile != null && isDebug) {
					try
					{ 
						// The new writer is opened before the old one is closed, so if opening
						// fails the earlier stream and isFile setting stay in use.
						PrintWriter newStream = new PrintWriter(new FileOutputStream(LogFile, true));
						if (logStream != null) logStream.close();
						logStream = newStream;
						isFile = true;
					} catch (Exception e){
						System.err.println("Failed to create log file : "+LogFile+", no permission or directory does not exist.");
					}
				}
			return isDebug;
		}
	}
}
