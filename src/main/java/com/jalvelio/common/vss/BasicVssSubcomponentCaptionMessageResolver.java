/*
 * Formats a two-argument localized message for a subcomponent and its parent component, filling
 * placeholders 0 and 1 with their single-line captions. Only the parent component's writer class
 * id is matched against the configured set; the subcomponent's writer is not checked.
 */
package com.jalvelio.common.vss;

import com.jalvelio.common.StringResource;
import com.jalvelio.vss.VssSubcomponentMessageResolver;
import com.jalvelio.vss.VssWriterComponentId;
import com.google.common.base.Preconditions;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public class BasicVssSubcomponentCaptionMessageResolver
    implements VssSubcomponentMessageResolver {
  private final StringResource strRes;
  private final Set<UUID> writerClassIds;
  private final String messageKey;

  public BasicVssSubcomponentCaptionMessageResolver(StringResource strRes,
      Set<UUID> writerClassIds, String messageKey) {
    Preconditions.checkNotNull(strRes, "strRes");
    Preconditions.checkNotNull(writerClassIds, "writerClassIds");
    Preconditions.checkNotNull(messageKey, "messageKey");
    this.strRes = strRes;
    this.writerClassIds = writerClassIds;
    this.messageKey = messageKey;
  }

  @Override
  public Optional<String> resolve(VssWriterComponentId subcomponentId,
      VssWriterComponentId componentId) {
    // Matching writers must supply captions for both ids: a missing one throws
    // IllegalStateException rather than falling back to a name as the component caption resolver
    // does.
    if (writerClassIds.contains(componentId.getWriterId().getClassId())) {
      Optional<String> subcaption = subcomponentId.getSingleLineCaption();
      Optional<String> caption = componentId.getSingleLineCaption();
      Preconditions.checkState(subcaption.isPresent(), "caption needs to be present for this sub-component");
      Preconditions.checkState(caption.isPresent(), "caption needs to be present for this component");
      return Optional.of(MessageFormat.format(strRes.getString(messageKey),
          subcaption.get(), caption.get()));
    }
    return Optional.empty();
  }
}
