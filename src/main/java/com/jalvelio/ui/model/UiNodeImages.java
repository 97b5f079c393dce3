package com.jalvelio.ui.model;

import com.jalvelio.ui.images.UiImage;

/**
 * The images of a node, with one for a node that only groups others.
 */
public abstract class UiNodeImages extends EntryImages {

    /**
     * The image for a node that only groups others, in place of an entry's image.
     */
    public abstract UiImage logical();
}
