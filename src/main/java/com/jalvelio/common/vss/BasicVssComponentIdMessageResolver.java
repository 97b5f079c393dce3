/*
 * Formats a localized message for components of the configured writer classes, passing the
 * component id object itself as the only format argument, and returns empty for every other
 * writer.
 */
package com.jalvelio.common.vss;

import com.jalvelio.common.StringResource;
import com.jalvelio.vss.VssComponentMessageResolver;
import com.jalvelio.vss.VssWriterComponentId;
import com.google.common.base.Preconditions;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public class BasicVssComponentIdMessageResolver
    implements VssComponentMessageResolver {
  private final StringResource strRes;
  private final Set<UUID> writerClassIds;
  private final String messageKey;

  public BasicVssComponentIdMessageResolver(StringResource strRes,
      Set<UUID> writerClassIds, String messageKey) {
    Preconditions.checkNotNull(strRes, "strRes");
    Preconditions.checkNotNull(writerClassIds, "writerClassIds");
    Preconditions.checkNotNull(messageKey, "messageKey");
    this.strRes = strRes;
    this.writerClassIds = writerClassIds;
    this.messageKey = messageKey;
  }

  @Override
  public Optional<String> resolve(VssWriterComponentId componentId) {
    if (writerClassIds.contains(componentId.getWriterId().getClassId())) {
      // MessageFormat renders the id object through its toString, unlike the caption resolver,
      // which uses the caption or the name.
      return Optional.of(MessageFormat.format(
          strRes.getString(messageKey), componentId));
    }
    return Optional.empty();
  }
}
