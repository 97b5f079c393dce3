/*
 * Maps every state of a source to the owning entry's plain image. When an entry's source() returns
 * this object, EntryImages.getImage gets none() whatever branch it takes, so filter, child and
 * global flags leave no mark.
 */
package com.jalvelio.ui.model;

import com.jalvelio.ui.images.UiImage;

/**
 * Images of a source that marks nothing: every state shows the entry's plain image.
 */
public class NoneSourceImages implements SourceImages {

    /**
     * The entry images whose none() answers all seven states; if null, every method throws a
     * NullPointerException.
     */
    private final EntryImages images;

    public NoneSourceImages(EntryImages images) {
        this.images = images;
    }

    @Override
    public UiImage included() {
        return images.none();
    }

    @Override
    public UiImage includedChildExcluded() {
        return images.none();
    }

    @Override
    public UiImage excluded() {
        return images.none();
    }

    @Override
    public UiImage filterIncluded() {
        return images.none();
    }

    @Override
    public UiImage filterIncludedChildExcluded() {
        return images.none();
    }

    @Override
    public UiImage filterExcluded() {
        return images.none();
    }

    @Override
    public UiImage globalExcluded() {
        return images.none();
    }
}
