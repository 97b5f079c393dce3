/*
 * Lists the images of the UI, each carrying the width and height it is drawn at. UiImages reads
 * those sizes to make each icon.
 */
package com.jalvelio.ui.images;

/**
 * The images of the UI, each with the size it is drawn at.
 */
public enum UiImage {
    /**
     * Constants with no arguments go through the no-argument constructor and are 16 by 16.
     */
    FAIL_16,
    CLOSE,
    DISK,
    COMPUTER,
    NODE,
    FILE,
    NODE_LOGICAL,
    NODE_CHILD_INCLUDED,
    NODE_DEFAULT_INCLUDED,
    NODE_DEFAULT_INCLUDED_CHILD_EXCLUDED,
    NODE_PROFILE_INCLUDED,
    NODE_PROFILE_INCLUDED_CHILD_EXCLUDED,
    NODE_PROFILE_EXCLUDED,
    NODE_PROFILE_FILTER_INCLUDED,
    NODE_PROFILE_FILTER_INCLUDED_CHILD_EXCLUDED,
    NODE_PROFILE_FILTER_EXCLUDED,
    NODE_PROFILE_GLOBAL_EXCLUDED,
    NODE_SYSTEM_GLOBAL_EXCLUDED,
    NODE_USER_INCLUDED,
    NODE_USER_INCLUDED_CHILD_EXCLUDED,
    NODE_USER_EXCLUDED,
    NODE_USER_FILTER_INCLUDED,
    NODE_USER_FILTER_INCLUDED_CHILD_EXCLUDED,
    NODE_USER_FILTER_EXCLUDED,
    NODE_USER_GLOBAL_EXCLUDED,
    SQL,
    SQL_CHILD_INCLUDED,
    SQL_DEFAULT_INCLUDED,
    SQL_DEFAULT_INCLUDED_CHILD_EXCLUDED,
    SQL_USER_INCLUDED,
    SQL_USER_INCLUDED_CHILD_EXCLUDED,
    SQL_USER_EXCLUDED,
    SQL_MODE,
    SQL_MODE_CHILD_INCLUDED,
    /**
     * The two badges are the only images that are not 16 by 16: each is 135 wide and 40 high.
     */
    MOBILE_APP_STORE_BADGE(135, 40),
    MOBILE_GOOGLE_PLAY_BADGE(135, 40);

    private final int width;
    private final int height;

    /**
     * Chains to the two-argument constructor, so the size is set in one place.
     */
    UiImage() {
        this(16, 16);
    }

    UiImage(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * UiImages uses the width and height as the size of the icon it makes for the image.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
