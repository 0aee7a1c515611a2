package com.talsabex.health.pub.utils;

import org.slf4j.LoggerFactory;

/**
 * The platform's audit log, handed on to SLF4J.
 */
public class Logger {

	/**
	 * Every call returns the SLF4J logger named audit; configure its output under that name.
	 */
	public static org.slf4j.Logger getAuditLogger() {
		return LoggerFactory.getLogger("audit");
	}
}
