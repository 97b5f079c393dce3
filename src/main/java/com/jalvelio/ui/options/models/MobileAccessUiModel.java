package com.jalvelio.ui.options.models;

import com.jalvelio.ui.settings.UiSettings;
import com.google.common.base.Strings;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Mobile access: the QR code that the mobile app scans to reach this account, and the store links
 * of the app. They come from the service's settings, which the account server sets: the link the
 * QR code holds ("mobile.access.link") and the links of the app in the stores.
 */
@Component
public class MobileAccessUiModel {

    private static final String LINK_KEY = "mobile.access.link";
    private static final int QR_CODE_SIZE = 200;

    /**
     * Each store maps to the settings key of its link. That key is also the input named when its
     * link is missing.
     */
    public enum StoreLinkType {
        APP_STORE("mobile.access.app.store.link"),
        GOOGLE_PLAY_STORE("mobile.access.google.play.link");

        private final String key;

        StoreLinkType(String key) {
            this.key = key;
        }
    }

    /**
     * No QR code can be made.
     */
    public static class ImageUnavailableException extends Exception {

        ImageUnavailableException(String message) {
            super(message);
        }

        ImageUnavailableException(Throwable cause) {
            super(cause);
        }
    }

    private final UiSettings settings;

    @Autowired
    public MobileAccessUiModel(UiSettings settings) {
        this.settings = settings;
    }

    /**
     * Fails while the service holds no link for the store, or one that is no URI.
     */
    public URI getStoreLink(StoreLinkType type) throws URISyntaxException {
        // Only a missing link is caught here, and it is reported as a URISyntaxException so that
        // callers handle a single exception type. Any other text goes to the URI parser, which
        // throws on bad syntax.
        String link = settings.getString(type.key);
        if (link == null) {
            throw new URISyntaxException(type.key, "no store link set");
        }
        return new URI(link);
    }

    /**
     * The QR code of the mobile access link, black on white.
     */
    public BufferedImage getQRCodeImage() throws ImageUnavailableException {
        String link = settings.getString(LINK_KEY);
        // An empty link is refused as well as a null one. QRCodeWriter rejects empty contents with
        // an IllegalArgumentException rather than a WriterException, so that case would otherwise
        // escape this method's contract.
        if (Strings.isNullOrEmpty(link)) {
            throw new ImageUnavailableException("no mobile access link set");
        }
        BitMatrix matrix;
        try {
            // The size of 200 is a minimum in pixels. If the code needs more modules, the writer
            // returns a larger matrix, so the image takes the matrix's own width and height.
            matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);
        } catch (WriterException e) {
            throw new ImageUnavailableException(e);
        }
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set bits are dark modules and are drawn black. Every other pixel is drawn white.
                image.setRGB(x, y, matrix.get(x, y) ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
            }
        }
        return image;
    }
}
