package com.jalvelio.selection;

/**
 * The selection layers, from the highest authority to the lowest. Where layers disagree about an
 * entry, the highest layer that has a rule for it decides.
 */
public enum Authority {
	/**
	 * Keep the declaration order: it is the order of authority, highest first.
	 */
	ShadowCopyFeature,
	System,
	PrimaryFeature,
	SecondaryFeature,
	Profile,
	User,
	TertiaryFeature
}
