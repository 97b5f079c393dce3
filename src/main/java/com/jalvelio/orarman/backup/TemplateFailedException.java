/*
 * Checked exception for a template that could not be processed; Dumper turns it into a
 * DumpException.
 */
package com.jalvelio.orarman.backup;

@SuppressWarnings("serial")
class TemplateFailedException extends Exception {

	TemplateFailedException(String message) {
		super(message);
	}

	TemplateFailedException(String message, Throwable cause) {
		super(message, cause);
	}

}
