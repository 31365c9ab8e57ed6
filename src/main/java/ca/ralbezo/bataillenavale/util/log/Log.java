/*
 * Thin wrappers over android.util.Log prefix each message with the calling thread's name unless
 * that name contains "android.". Overloads without a tag build one from the caller's simple class
 * name and method name by walking the stack; overloads with a tag pass it through unchanged.
 */
package ca.ralbezo.bataillenavale.util.log;

public class Log {

	public static int d(String msg) {
		return android.util.Log.d(getDefaultTag(), getMessagePrefix() + msg);
	}

	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, getMessagePrefix() + msg);
	}

	public static int d(String tag, String msg, Throwable tr) {
		return android.util.Log.d(tag, getMessagePrefix() + msg, tr);
	}

	public static int d(String msg, Throwable tr) {
		return android.util.Log.d(getDefaultTag(), getMessagePrefix() + msg, tr);
	}

	public static int e(String msg) {
		return android.util.Log.e(getDefaultTag(), getMessagePrefix() + msg);
	}

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, getMessagePrefix() + msg);
	}

	public static int e(String tag, String msg, Throwable tr) {
		return android.util.Log.e(tag, getMessagePrefix() + msg, tr);
	}

	public static int e(String msg, Throwable tr) {
		return android.util.Log.e(getDefaultTag(), getMessagePrefix() + msg, tr);
	}

	/**
	 * Return a default tag based on the current stacktrace
	 */
	private static String getDefaultTag() {
		final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

		// Index 4 assumes exactly one public Log method sits between the caller and this helper;
		// another wrapper layer in between would tag the wrong frame.
		final String[] classNameSplitted = stackTraceElements[4].getClassName().split("\\.");

		// Class ca.ralbezo.bataillenavale.util.SoundController in playSound gives "SoundController
		// playSound".
		return classNameSplitted[classNameSplitted.length - 1] + " " + stackTraceElements[4].getMethodName();
	}

	/**
	 * Return the current thread name if it's not an android thread
	 */
	private static String getMessagePrefix() {
		final String currentThreadName = Thread.currentThread().getName();
		// The regex must match the whole name, so the outer wildcards accept "android." anywhere;
		// a thread named Thread-5 yields the prefix "Thread Thread-5 : ".
		return currentThreadName.matches(".*android\\..*") ? "" : "Thread " + currentThreadName + " : ";
	}

	public static int i(String msg) {
		return android.util.Log.i(getDefaultTag(), getMessagePrefix() + msg);
	}

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, getMessagePrefix() + msg);
	}

	public static int i(String tag, String msg, Throwable tr) {
		return android.util.Log.i(tag, getMessagePrefix() + msg, tr);
	}

	public static int i(String msg, Throwable tr) {
		return android.util.Log.i(getDefaultTag(), getMessagePrefix() + msg, tr);
	}

	public static int v(String msg) {
		return android.util.Log.v(getDefaultTag(), getMessagePrefix() + msg);
	}

	public static int v(String tag, String msg) {
		return android.util.Log.v(tag, getMessagePrefix() + msg);
	}

	public static int v(String tag, String msg, Throwable tr) {
		return android.util.Log.v(tag, getMessagePrefix() + msg, tr);
	}

	public static int v(String msg, Throwable tr) {
		return android.util.Log.v(getDefaultTag(), getMessagePrefix() + msg, tr);
	}

	public static int w(String msg) {
		return android.util.Log.w(getDefaultTag(), getMessagePrefix() + msg);
	}

	public static int w(String tag, String msg) {
		return android.util.Log.w(tag, getMessagePrefix() + msg);
	}

	public static int w(String tag, String msg, Throwable tr) {
		return android.util.Log.w(tag, getMessagePrefix() + msg, tr);
	}

	/**
	 * Here the first argument is a tag, unlike the (String, Throwable) forms of d, e, i and v,
	 * where it is the message; the message here is the throwable's toString.
	 */
	public static int w(String tag, Throwable tr) {
		return android.util.Log.w(tag, getMessagePrefix() + tr, tr);
	}

	public static int wtf(String tag, String msg) {
		return android.util.Log.wtf(tag, getMessagePrefix() + msg);
	}

	public static int wtf(String tag, String msg, Throwable tr) {
		return android.util.Log.wtf(tag, getMessagePrefix() + msg, tr);
	}

	public static int wtf(String tag, Throwable tr) {
		// A throwable without a message gives the text "null" after the prefix, because string
		// concatenation turns null into that word.
		return android.util.Log.wtf(tag, getMessagePrefix() + tr.getMessage(), tr);
	}
}
