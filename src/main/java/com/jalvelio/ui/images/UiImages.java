package com.jalvelio.ui.images;

import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Hands out the icon of each {@link UiImage}. The art is not shipped: every icon is a blank
 * (transparent) placeholder of the image's size, made once and then reused.
 */
public class UiImages {

    private final Map<UiImage, ImageIcon> icons = new EnumMap<>(UiImage.class);

    /**
     * Synchronized because EnumMap is not thread-safe. Each icon is made on its first request, and
     * that same instance is returned afterwards.
     */
    public synchronized ImageIcon getIcon(UiImage image) {
        return icons.computeIfAbsent(image,
                i -> new ImageIcon(new BufferedImage(i.getWidth(), i.getHeight(), BufferedImage.TYPE_INT_ARGB)));
    }
}
