/*
 * Wraps android.util.Log and System.out behind the constant IS_SHOW_LOG, which is false, so v, d,
 * i, w, e, out, json and xml print nothing. saveErrorLog is not gated: it turns a Throwable into
 * its stack-trace text, prefixes device details and the caller's location from getLogInfo, and
 * writes the result to a new file.
 */
package com.valmefen.moodo.utils;

import android.util.Log;

import com.valmefen.moodo.bean.OperaBean;
import com.valmefen.moodo.configs.ConfigFile;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

public class LogUtil {

	public static final String TAG = "LogUtil"; // 定义一个显示在Logcat中的TAG
	/**
	 * Switching this to true enables every print method at once.
	 */
	public static final boolean IS_SHOW_LOG = false;

	public static void v(String msg) {
		if (IS_SHOW_LOG) {
			Log.v(TAG, msg);
		}
	}

	public static void d(String msg) {
		if (IS_SHOW_LOG) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (IS_SHOW_LOG) {
			Log.i(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (IS_SHOW_LOG) {
			Log.w(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (IS_SHOW_LOG) {
			Log.e(TAG, msg);
		}
	}

	/**
	 * 在控制台输出信息
	 * 
	 * @param msg
	 */
	public static void out(Object msg) {
		if (IS_SHOW_LOG) {
			System.out.println(msg);
		}
	}

	/**
	 * json（测试数据）类型的字符串
	 * 
	 * @param msg
	 */
	public static void json(String msg) {
		if (IS_SHOW_LOG) {
			System.out.println(msg);
		}
	}

	/**
	 * xml类型（测试数据）的字符串
	 * 
	 * @param msg
	 */
	public static void xml(String msg) {
		if (IS_SHOW_LOG) {
			System.out.println(msg);
		}
	}

	/**
	 * 获取日志的基本信息
	 */
	public static String getLogInfo() {
		// Takes the frame at a fixed depth of four into the current stack, so the reported
		// location depends on how many calls sit between the logging site and here; adding or
		// removing a wrapper method shifts it.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
		String logInfoStr = "";
		String threadName = Thread.currentThread().getName();
		long threadID = Thread.currentThread().getId();
		String fileName = caller.getFileName();
		String className = caller.getClassName();
		String methodName = caller.getMethodName();
		int lineNumber = caller.getLineNumber();
		logInfoStr = logInfoStr + "\n \n \n" + "at " + className + "."
				+ methodName + "(" + fileName + ":" + lineNumber + ")" + "\n";
		logInfoStr = logInfoStr + "ThreadName: " + threadName
				+ " ==== ThreadID: " + threadID + "\n";
		return logInfoStr;
	}

	/**
	 * 记录程序的异常生成日志
	 * 
	 * @param e
	 */
	public static void saveErrorLog(Throwable e) {
		String info = "";
		ByteArrayOutputStream baos = null;
		PrintStream printStream = null;
		try {
			baos = new ByteArrayOutputStream();
			printStream = new PrintStream(baos);
			// The stack trace is captured in memory through a PrintStream and turned into text
			// with the platform default charset.
			e.printStackTrace(printStream);
			info = new String(baos.toByteArray());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (printStream != null) {
					printStream.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		saveErrorLog(info);// 将错误记录保存到文件
	}

	/**
	 * 记录错误信息
	 * 
	 * @param errorStr
	 */
	public static void saveErrorLog(String errorStr) {
		String info = getLogInfo() + errorStr;
		OperaBean opBean = new OperaBean();
		// Each header is prepended, so the file reads top down: 正式版本, 系统类型, 系统版本, 时间, 机型, then the
		// location block and the error text.
		info = "机型 :" + opBean.getType() + "\n" + info;
		info = "时间 :" + opBean.getTime() + "\n" + info;
		info = "系统版本 :" + opBean.getSystem_version() + "\n" + info;
		info = "系统类型 :" + opBean.getSystem_model() + "\n" + info;
		info = "正式版本" + opBean.getApply_version() + "\n" + info;
		// One file per call under ConfigFile.PATH_LOG, named by the current millisecond; closed
		// whether or not the write succeeds.
		try (FileWriter fw = new FileWriter(ConfigFile.PATH_LOG
				+ System.currentTimeMillis() + ".txt")) {
			fw.flush();
			fw.write(info);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
