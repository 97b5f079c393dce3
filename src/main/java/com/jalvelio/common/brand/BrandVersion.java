package com.jalvelio.common.brand;

/**
 * Provides access to the current version of the brand.
 */
public interface BrandVersion {

    /**
     * @return The current version of this brand
     */
    String getBrandVersion();

}
