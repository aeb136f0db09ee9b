package com.re.common.logger;

/**
 * Stand-in for the logger interface of the shared library com.re.common, which no registry
 * serves. Only the members that Back end calls.
 */
public interface LoggerI {

	void debug(String format, Object... args);

	void info(String format, Object... args);

	void error(String format, Object... args);

	void exception(Throwable t, String format, Object... args);
}
