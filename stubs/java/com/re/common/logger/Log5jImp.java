package com.re.common.logger;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the logger of the shared library com.re.common, which no registry serves. Writes
 * each line to stdout; the text goes through String.format when arguments are given.
 */
public class Log5jImp implements LoggerI {

	private Log5jImp() {
	}

	private static class SingletonHolder {
		public static final Log5jImp INSTANCE = new Log5jImp();
	}

	public static Log5jImp getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@Override
	public void debug(String format, Object... args) {
		write("DEBUG", format, args);
	}

	@Override
	public void info(String format, Object... args) {
		write("INFO", format, args);
	}

	@Override
	public void error(String format, Object... args) {
		write("ERROR", format, args);
	}

	@Override
	public void exception(Throwable t, String format, Object... args) {
		write("ERROR", format, args);
		t.printStackTrace(System.out);
	}

	private void write(String level, String format, Object... args) {
		String text = (args == null || args.length == 0) ? format : String.format(format, args);
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " "
				+ level + " [" + Thread.currentThread().getName() + "] " + text);
	}
}
