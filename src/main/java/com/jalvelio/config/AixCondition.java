/*
 * Spring condition that matches only when JNA reports AIX, so beans guarded by it register on that
 * platform alone.
 */
package com.jalvelio.config;

import com.sun.jna.Platform;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class AixCondition implements Condition {
	@Override
	public boolean matches(ConditionContext context,
			AnnotatedTypeMetadata metadata) {
		return Platform.isAIX();
	}
}
