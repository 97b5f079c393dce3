/*
 * Runs a list of subcomponent message resolvers in order and returns the first present message;
 * otherwise it formats a fallback key with the subcomponent and component id strings as arguments
 * 0 and 1. Only one factory exists, for a subcomponent added for restore.
 */
package com.jalvelio.common.vss;

import com.jalvelio.common.StringResource;
import com.jalvelio.vss.VssSubcomponentMessageResolver;
import com.jalvelio.vss.VssWriterComponentId;
import com.google.common.collect.ImmutableList;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

public class DefaultVssSubcomponentMessageResolver
    implements VssSubcomponentMessageResolver {
  private final StringResource strRes;
  private final String messageKey;
  private final List<VssSubcomponentMessageResolver> resolvers;

  DefaultVssSubcomponentMessageResolver(StringResource strRes,
      String messageKey, List<VssSubcomponentMessageResolver> resolvers) {
    this.strRes = strRes;
    this.messageKey = messageKey;
    // The immutable copy fixes the resolver order at construction.
    this.resolvers = ImmutableList.copyOf(resolvers);
  }

  @Override
  public Optional<String> resolve(VssWriterComponentId subcomponentId, VssWriterComponentId componentId) {
    for (VssSubcomponentMessageResolver resolver : resolvers) {
      Optional<String> message = resolver.resolve(subcomponentId, componentId);
      if (message.isPresent()) {
        return message;
      }
    }
    // Always present, so callers never see an empty result from this chain, even with no
    // resolvers.
    return Optional.of(MessageFormat.format(strRes.getString(messageKey),
        subcomponentId.toString(), componentId.toString()));
  }

  public static VssSubcomponentMessageResolver restoreSubcomponentAdded(StringResource strRes,
      List<VssSubcomponentMessageResolver> resolvers) {
    return new DefaultVssSubcomponentMessageResolver(strRes,
        "vss.subcomponent.0.added.for.restore", resolvers);
  }
}
