/*
 * Value object holding a brand's version string and integer compatibility version. Only the
 * constructor assigns the fields, so equals and hashCode stay stable while an instance is a key in
 * a hash set or map.
 */
package com.jalvelio.common.brand;

/**
 * Represents the version information for a Brand, both the brandVersion and the BrandCompatibleVersion.
 */
public class BrandVersionInformation {
    private String brandVersion;
    private int brandCompatibilityVersion;

    public BrandVersionInformation(String brandVersion, int brandCompatibilityVersion) {
        this.brandVersion = brandVersion;
        this.brandCompatibilityVersion = brandCompatibilityVersion;
    }

    /* Accessors */
    public String getBrandVersion() {
        return brandVersion;
    }

    public int getBrandCompatibilityVersion() {
        return brandCompatibilityVersion;
    }

    /* Overrides */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a base-class instance.
        if (o == null || getClass() != o.getClass()) return false;

        BrandVersionInformation that = (BrandVersionInformation) o;

        if (brandCompatibilityVersion != that.brandCompatibilityVersion) return false;
        // Two null versions count as equal, but a null against a non-null version does not.
        if (brandVersion != null ? !brandVersion.equals(that.brandVersion) : that.brandVersion != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: a null version with compatibility 4 gives 0 * 31 + 4 = 4.
        int result = brandVersion != null ? brandVersion.hashCode() : 0;
        result = 31 * result + brandCompatibilityVersion;
        return result;
    }

    @Override
    public String toString() {
        return "BrandVersionInformation{" +
                "brandVersion='" + brandVersion + '\'' +
                ", brandCompatibilityVersion='" + brandCompatibilityVersion + '\'' +
                '}';
    }
}
