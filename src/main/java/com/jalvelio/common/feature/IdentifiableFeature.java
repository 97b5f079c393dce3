/*
 * Feature that also carries a numeric id, which is matched against account licences, and an
 * internal name.
 */
package com.jalvelio.common.feature;

public interface IdentifiableFeature extends Feature {
    int getId();

    String getInternalName();
}
