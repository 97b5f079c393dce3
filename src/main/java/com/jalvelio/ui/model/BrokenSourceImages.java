package com.jalvelio.ui.model;

import com.jalvelio.ui.images.UiImage;

/**
 * Images of a state the entry cannot be in: each shows the failure image, so that it stands out.
 */
public class BrokenSourceImages implements SourceImages {

    /**
     * All seven states give FAIL_16. Any state added to SourceImages should do the same here, so
     * that no state of a broken source ever looks normal.
     */
    @Override
    public UiImage included() {
        return UiImage.FAIL_16;
    }

    @Override
    public UiImage includedChildExcluded() {
        return UiImage.FAIL_16;
    }

    @Override
    public UiImage excluded() {
        return UiImage.FAIL_16;
    }

    @Override
    public UiImage filterIncluded() {
        return UiImage.FAIL_16;
    }

    @Override
    public UiImage filterIncludedChildExcluded() {
        return UiImage.FAIL_16;
    }

    @Override
    public UiImage filterExcluded() {
        return UiImage.FAIL_16;
    }

    @Override
    public UiImage globalExcluded() {
        return UiImage.FAIL_16;
    }
}
