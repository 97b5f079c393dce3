/*
 * Checked base exception for rman failures, built from either a cause or a message.
 */
package com.jalvelio.orarman.interop;

public class RmanInvokerException extends Exception {
	RmanInvokerException(Throwable cause) {
		super(cause);
	}
	RmanInvokerException(String message) {
		super(message);
	}
}
