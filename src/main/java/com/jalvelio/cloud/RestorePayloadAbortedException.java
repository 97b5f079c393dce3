/*
 * Interrupted-IO exception for an aborted payload restore, carrying the localized
 * payload.restore.aborted message.
 */
package com.jalvelio.cloud;

import com.jalvelio.common.StringResource;

import java.io.InterruptedIOException;

public class RestorePayloadAbortedException extends InterruptedIOException {
	public RestorePayloadAbortedException(StringResource strRes) {
		super(strRes.getString("payload.restore.aborted"));
	}
}
