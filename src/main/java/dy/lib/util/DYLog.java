/*
 * Wraps android.util.Log so that each message is tagged with the class name of the code that
 * called the logger, read from the current thread's stack trace. Log uses a fixed stack index. The
 * short v/d/i/w/e/f forms go through Log2, which first searches for its own frame. Error and Fault
 * both end at Log.e, and the tag is also prepended to the message text.
 */
package dy.lib.util;

import android.util.Log;

/**
 * 统一,可控制的log封装。
 */
public class DYLog {
	
	/**
	 * 日志级别
	 */
	public enum Level {
		Verbose,Debug,Info,Warning,Error,Fault,
	}
	
	
	
	
	/**
	 * 公共日志函数，可对定制某条日志的级别和内容
	 */
	public static void Log(Level level,String str){

		// Index 3 is the direct caller of Log on Android, where frames 0 to 2 are VMStack,
		// Thread.getStackTrace and Log itself.
		String className=Thread.currentThread().getStackTrace()[3].getClassName();
		className+=" :";
		
		String tag="DY_LOG_TAG: "+className;
		
		if(Level.Verbose==level)
			Log.v(tag, tag+str);
		else if(Level.Debug==level)
			Log.d(tag, tag+str);
		else if(Level.Info==level)
			Log.i(tag, tag+str);
		else if(Level.Warning==level)
			Log.w(tag, tag+str);
		else 
			Log.e(tag, tag+str);
	}
	
	
	
	
	/**
	 * 简化版日志输出函数，级别为 verbose 的日志输出接口
	 */
	public static void v(String str){
		
		Log2(Level.Verbose, str);
		
	}

	public static void d(String str){
		
		Log2(Level.Debug, str);
		
	}

	public static void i(String str){
		
		Log2(Level.Info, str);
		
	}

	public static void w(String str){
		
		Log2(Level.Warning, str);
		
	}

	public static void e(String str){
		
		Log2(Level.Error, str);
		
	}
	
	public static void f(String str){
		
		Log2(Level.Fault, str);
		
	}
	
	
	
	
	/**
	 * 实现版日志输出接口
	 */
	private static void Log2(Level level,String str){

		// Log2 is always reached through v/d/i/w/e/f, so the caller sits two frames below Log2
		// (index 4 on Android, 3 on a JVM, whose trace lacks the VMStack frame).
		StackTraceElement[] trace=Thread.currentThread().getStackTrace();
		int i=0;
		while(!"Log2".equals(trace[i].getMethodName())) i++;
		String className=trace[i+2].getClassName();
		className+=" :";
		
		String tag="DY_LOG_TAG: "+className;
		
		if(Level.Verbose==level)
			Log.v(tag, tag+str);
		else if(Level.Debug==level)
			Log.d(tag, tag+str);
		else if(Level.Info==level)
			Log.i(tag, tag+str);
		else if(Level.Warning==level)
			Log.w(tag, tag+str);
		else 
			Log.e(tag, tag+str);
	}
}
