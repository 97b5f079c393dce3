/*
 * Wraps an ExtraMap with a success or failure flag, so a failed read still hands back the extra
 * data it gathered; only the two static factories can build one.
 */
package com.jalvelio.scan;

import com.jalvelio.common.extra.ExtraMap;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class ReadExtraResult
{
	public enum Outcome
	{
		SUCCESS,
		FAILED
	}

	private final Outcome outcome;
	private final ExtraMap extraMap;

	private ReadExtraResult(@Nonnull Outcome outcome, @Nonnull ExtraMap extraMap)
	{
		// Null from either factory throws NullPointerException here, so neither getter ever
		// returns null.
		Preconditions.checkNotNull(outcome, "outcome");
		Preconditions.checkNotNull(extraMap, "extraMap");

		this.outcome = outcome;
		this.extraMap = extraMap;
	}

	@Nonnull
	public Outcome getOutcome()
	{
		return outcome;
	}

	@Nonnull
	public ExtraMap getExtraMap()
	{
		return extraMap;
	}

	public static ReadExtraResult success(@Nonnull ExtraMap extraMap)
	{
		return new ReadExtraResult(ReadExtraResult.Outcome.SUCCESS, extraMap);
	}

	public static ReadExtraResult failed(@Nonnull ExtraMap extraMap)
	{
		return new ReadExtraResult(ReadExtraResult.Outcome.FAILED, extraMap);
	}
}
