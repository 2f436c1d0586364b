/*
 * Prints level-tagged messages to standard error through one shared instance, dropping those whose
 * level number is above a static threshold.
 */
package com.peltanor.util.logging;

/**
 * Minimal logger that writes messages to System.err.
 * Levels range from 1 (severe) to 7 (finest); messages above the
 * current level are discarded.
 */
public class Logger {
	
	private static Logger logger = null;
	/**
	 * Static, so setLevel on any instance changes filtering for all callers; the default 3 passes
	 * severe, warning and info.
	 */
	private static int level = 3; 
	
	/**
	 * The name argument is ignored, and every call returns the same lazily created instance.
	 */
	public static Logger getLogger(String name){
		if ( logger == null ) {
			logger = new Logger();
		}
		
		return logger;
	}
	
	public void setLevel(int newLevel){
		level = newLevel;
	}
	
	public void severe(String s){
		logMessage(1, s);
	}

	public void warning(String s){
		logMessage(2, s);
	}
	public void info(String s){
		logMessage(3, s);
	}
	public void config(String s){
		logMessage(4, s);
	}
	public void fine(String s){
		logMessage(5, s);
	}
	public void finer(String s){
		logMessage(6, s);
	}
	public void finest(String s){
		logMessage(7, s);
	}

	private void logMessage(int messageLevel, String s){
		// With level 3, fine (5) is dropped because 5 > 3.
		if ( messageLevel <= level ) log( messageLevel, s);
	}
	
	/**
	 * Public and unfiltered, so direct calls print regardless of level; numbers outside 1–7 print
	 * with an empty prefix.
	 */
	public void log(int messageLevel, String s){

		String prefix = "";
		
		switch(messageLevel){
			case 1: prefix = "   >ERROR>"; break;
			case 2: prefix = "   >WARNING>"; break;
			case 3: prefix = "   >"; break;
			case 4: prefix = "   >>"; break;
			case 5: prefix = "   >>>"; break;
			case 6: prefix = "   >>>>"; break;
			case 7: prefix = "   >>>>>"; break;
		}
		
		System.err.println(prefix + s);
		
	}
}
