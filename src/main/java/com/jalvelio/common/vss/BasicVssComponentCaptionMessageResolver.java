/*
 * Builds a localized message for a VSS writer component whose writer class id is in a configured
 * set, filling the first placeholder with the component's single-line caption or, failing that,
 * its name. Components from other writers give an empty result, so a chaining resolver can move on
 * to the next one.
 */
package com.jalvelio.common.vss;

import com.jalvelio.common.StringResource;
import com.jalvelio.vss.VssComponentMessageResolver;
import com.jalvelio.vss.VssWriterComponentId;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public class BasicVssComponentCaptionMessageResolver
    implements VssComponentMessageResolver {
  private final StringResource strRes;
  private final Set<UUID> writerClassIds;
  private final String messageKey;

  public BasicVssComponentCaptionMessageResolver(StringResource strRes,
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
      // A missing or empty caption falls back to the component name; e.g. caption "" and name "X"
      // puts "X" into the message.
      String caption = componentId.getSingleLineCaption()
          .filter(c -> !Strings.isNullOrEmpty(c))
          .orElseGet(componentId::getName);
      return Optional.of(MessageFormat.format(
          strRes.getString(messageKey), caption));
    }
    return Optional.empty();
  }
}
