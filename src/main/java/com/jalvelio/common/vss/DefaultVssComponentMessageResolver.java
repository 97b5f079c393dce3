/*
 * Chains component message resolvers and falls back to a generic localized message for any
 * component that none of them handles. Each static factory fixes the fallback message key for one
 * event, such as a component added to a backup or a successful restore, and returns the chain
 * typed as the interface.
 */
package com.jalvelio.common.vss;

import com.jalvelio.common.StringResource;
import com.jalvelio.vss.VssComponentMessageResolver;
import com.jalvelio.vss.VssWriterComponentId;
import com.google.common.collect.ImmutableList;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;

public class DefaultVssComponentMessageResolver
    implements VssComponentMessageResolver {
  private final StringResource strRes;
  private final String messageKey;
  private final List<VssComponentMessageResolver> resolvers;

  /**
   * Package-private, so callers outside this package must go through the factories.
   */
  DefaultVssComponentMessageResolver(StringResource strRes,
      String messageKey, List<VssComponentMessageResolver> resolvers) {
    this.strRes = strRes;
    this.messageKey = messageKey;
    // Makes an immutable copy; the order of the given list is the order of precedence in resolve.
    this.resolvers = ImmutableList.copyOf(resolvers);
  }

  @Override
  public Optional<String> resolve(VssWriterComponentId componentId) {
    for (VssComponentMessageResolver resolver : resolvers) {
      Optional<String> message = resolver.resolve(componentId);
      if (message.isPresent()) {
        return message;
      }
    }
    // The fallback formats the key's pattern with the component id string; e.g. with an empty
    // resolver list every call lands here, so the result is always present.
    return Optional.of(MessageFormat.format(strRes.getString(messageKey), componentId.toString()));
  }

  public static VssComponentMessageResolver backupComponentAdded(StringResource strRes,
      List<VssComponentMessageResolver> resolvers) {
    return new DefaultVssComponentMessageResolver(strRes, "vss.component.0.backup.added", resolvers);
  }

  public static VssComponentMessageResolver backupComponentSucceeded(StringResource strRes,
      List<VssComponentMessageResolver> resolvers) {
    return new DefaultVssComponentMessageResolver(strRes,
        "vss.component.0.backup.succeeded", resolvers);
  }

  public static VssComponentMessageResolver restoreComponentAdded(StringResource strRes,
      List<VssComponentMessageResolver> resolvers) {
    return new DefaultVssComponentMessageResolver(strRes,
        "vss.component.0.added.for.restore", resolvers);
  }

  public static VssComponentMessageResolver restoreComponentSucceeded(StringResource strRes,
      List<VssComponentMessageResolver> resolvers) {
    return new DefaultVssComponentMessageResolver(strRes,
        "vss.component.0.restore.succeeded", resolvers);
  }
}
