package com.jalvelio.selection.schema;

/**
 * A reference to a filter template of the selection model, by its refId.
 *
 */
public abstract class FilterRef {

    protected int refId;

    /**
     * Gets the value of the refId property.
     *
     */
    public int getRefId() {
        return refId;
    }

    /**
     * Sets the value of the refId property.
     *
     */
    public void setRefId(int value) {
        this.refId = value;
    }

    /**
     * Accept a {@link FilterRefVisitor}.
     *
     * @param visitor The visitor
     */
    public abstract void accept(FilterRefVisitor visitor);

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match, so refs of different subclasses with the same refId are never equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FilterRef that = (FilterRef) o;

        return refId == that.refId;
    }

    @Override
    public int hashCode() {
        // The refId alone, in line with equals; refs of different subclasses may share a hash.
        return refId;
    }
}
