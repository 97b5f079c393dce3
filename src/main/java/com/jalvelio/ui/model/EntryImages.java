package com.jalvelio.ui.model;

import com.jalvelio.ui.images.UiImage;

/**
 * The images of one kind of entry: a plain image, one for an entry with something included
 * beneath it, and the images of each source of rules.
 */
public abstract class EntryImages {

    public abstract UiImage none();

    public abstract UiImage childIncluded();

    public abstract SourceImages source(TreeUiRule.Source source);

    public UiImage getImage(TreeUiRule.Result result) {
        SourceImages images = source(result.getSource());
        // Only INCLUDED and EXCLUDED use the source's images. NONE, or any other state, shows the
        // entry's plain or child-included image whatever the source.
        switch (result.getState()) {
            case INCLUDED:
                if (result.isFilter()) {
                    return result.isChildExcluded() ? images.filterIncludedChildExcluded() : images.filterIncluded();
                }
                return result.isChildExcluded() ? images.includedChildExcluded() : images.included();
            case EXCLUDED:
                // Global exclusion is checked before the filter flag, so a node under both shows
                // the global image.
                if (result.isGlobalExcluded()) {
                    return images.globalExcluded();
                }
                return result.isFilter() ? images.filterExcluded() : images.excluded();
            default:
                return result.isChildIncluded() ? childIncluded() : none();
        }
    }
}
