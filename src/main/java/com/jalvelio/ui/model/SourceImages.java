package com.jalvelio.ui.model;

import com.jalvelio.ui.images.UiImage;

/**
 * The images of an entry decided by one source of rules, one per state.
 */
public interface SourceImages {

    /**
     * One image per state. EntryImages.getImage picks which of these seven is shown.
     */
    UiImage included();

    UiImage includedChildExcluded();

    UiImage excluded();

    UiImage filterIncluded();

    UiImage filterIncludedChildExcluded();

    UiImage filterExcluded();

    UiImage globalExcluded();
}
