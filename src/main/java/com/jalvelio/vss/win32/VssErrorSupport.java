/*
 * Builds fatal Issue objects that describe a VSS writer failure. newWriterStatusError turns the
 * writer's error code into hex text and a reason string and looks up the context text by key. It
 * formats the writer's identity and state through an anonymous StatusAdapter, which reads from the
 * given status on each call.
 */
package com.jalvelio.vss.win32;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.issue.Issue;
import com.jalvelio.vss.model.VssLogParam;

import java.util.UUID;

class VssErrorSupport {
  private final StringResource strRes;

  public VssErrorSupport(StringResource strRes) {
    this.strRes = strRes;
  }

  public Issue newWriterStatusError(VssWriterStatus status, String errorContextKey) {
    // toHexString prints the int as unsigned with no 0x prefix, so -1 becomes ffffffff.
    String errorCodeText    = Integer.toHexString(status.getError());
    String writerErrorMsg   = VssErrors.reason(this.strRes, status.getError());

    return Issue.fatal(
        "vss.error.context.0.message.1.hexcode.2.writer.detail.3",
        this.strRes.getString(errorContextKey),
        writerErrorMsg,
        errorCodeText,
        VssLogParam.toFormattedString(adapt(status), this.strRes)
    );
  }

  private VssLogParam.StatusAdapter adapt(final VssWriterStatus status) {
    return new VssLogParam.StatusAdapter() {
      public UUID getClassId() {
        return status.getClassId();
      }

      public UUID getInstanceId() {
        return status.getInstanceId();
      }

      public String getWriterName() {
        return status.getWriterName();
      }

      public String getWriterStateText(StringResource strRes) {
        return status.getWriterState().getWriterStateText(strRes);
      }
    };
  }
}
