/*
 * Formats a localized message for a subcomponent and its parent component, using the id objects as
 * arguments 0 and 1, but only when the parent's writer class id equals the one configured id;
 * otherwise it returns empty.
 */
package com.jalvelio.common.vss;

import com.jalvelio.common.StringResource;
import com.jalvelio.vss.VssSubcomponentMessageResolver;
import com.jalvelio.vss.VssWriterComponentId;
import com.google.common.base.Preconditions;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.UUID;

public class BasicVssSubcomponentIdMessageResolver
    implements VssSubcomponentMessageResolver {
  private final StringResource strRes;
  /**
   * Unlike the other basic resolvers, this takes a single writer class id instead of a set, so
   * matching uses equals.
   */
  private final UUID writerClassId;
  private final String messageKey;

  public BasicVssSubcomponentIdMessageResolver(StringResource strRes,
      UUID writerClassId, String messageKey) {
    Preconditions.checkNotNull(strRes, "strRes");
    Preconditions.checkNotNull(writerClassId, "writerClassId");
    Preconditions.checkNotNull(messageKey, "messageKey");
    this.strRes = strRes;
    this.writerClassId = writerClassId;
    this.messageKey = messageKey;
  }

  @Override
  public Optional<String> resolve(VssWriterComponentId subcomponentId,
      VssWriterComponentId componentId) {
    if (writerClassId.equals(componentId.getWriterId().getClassId())) {
      return Optional.of(MessageFormat.format(strRes.getString(messageKey),
          subcomponentId, componentId));
    }
    return Optional.empty();
  }
}
