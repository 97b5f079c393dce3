/*
 * Builds the options page that helps set up mobile access: description and instruction text, a QR
 * code image, and two clickable store badges that open links in a browser. The constructor lays
 * out every component once, with the QR code and its error label both hidden. Each call to load
 * asks the model for the QR image and shows either the image or the error label. Store links are
 * built while the page is constructed, so a link failure removes the badges for the lifetime of
 * the page. The page has no editable settings, so saving and validating do nothing.
 */
package com.jalvelio.ui.options.pages.mobileAccess;

import com.jalvelio.common.StringResource;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.UiInfoLabel;
import com.jalvelio.ui.files.FilesUiDesktopUtilities;
import com.jalvelio.ui.images.UiImage;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.AbstractOptionsPage;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.models.MobileAccessUiModel;
import com.jalvelio.ui.options.pages.SectionPanel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Options page responsible for rendering content related to mobile access features.
 */
public class MobileAccessPage extends AbstractOptionsPage {
  private static final Logger LOGGER = LoggerFactory.getLogger(MobileAccessPage.class);

  private final MobileAccessUiModel mobileAccessUiModel;
  private final FilesUiDesktopUtilities filesUiDesktopUtilities;
  /**
   * Holds a FitImageLabel, so the QR image is stretched to whatever bounds the layout gives this
   * label rather than drawn at its natural size.
   */
  private final JLabel qrCode;
  /**
   * Shown in place of the QR code when the model cannot supply the image; load keeps exactly one
   * of the two visible.
   */
  private final JLabel qrCodeLoadError;

  /**
   * @param asyncRequestService passed to the base options page
   * @param strRes              find resources from the resource bundle
   * @param mobileAccessUiModel    gets data from the model
   * @param uiImages            images shared throughout the UI
   * @param filesUiDesktopUtilities opens the store links in the browser
   */
  private MobileAccessPage(final AsyncRequestService asyncRequestService, final StringResource strRes,
                           final MobileAccessUiModel mobileAccessUiModel,
                           final UiImages uiImages, final FilesUiDesktopUtilities filesUiDesktopUtilities) {
    super(asyncRequestService);
    this.mobileAccessUiModel = mobileAccessUiModel;
    this.filesUiDesktopUtilities = filesUiDesktopUtilities;

    setLayout(new MigLayout("fillx, ins 0", "[fill]"));
    final var sectionPanelRoot = new SectionPanel(strRes, "mobile.access.set.up.panel",
            new MigLayout("fillx, ins 0", "", "")
    );
    add(sectionPanelRoot, "growx, wrap");

    /* Inner panel for content */
    final var contentPanel = new JPanel(new MigLayout("fillx", "[fill]"));
    sectionPanelRoot.add(contentPanel, "span, growx, wrap");

    /* Set up descriptions panel */
    final var labelSetUpDescription = new UiInfoLabel(strRes.getString("mobile.access.set.up.description"));
    labelSetUpDescription.setFont(labelSetUpDescription.getFont().deriveFont(Font.PLAIN));
    contentPanel.add(labelSetUpDescription, "span, wrap, gapbottom 10px");

    final var labelSetUpInstructions = new UiInfoLabel(strRes.getString("mobile.access.set.up.instructions"));
    labelSetUpInstructions.setFont(labelSetUpDescription.getFont().deriveFont(Font.PLAIN));
    contentPanel.add(labelSetUpInstructions, "span, wrap, gapbottom 100px");

    /* QR code panel */
    final var qrCodePanel = new JPanel(new MigLayout("ins 0, fill"));
    contentPanel.add(qrCodePanel, "span, wrap, growx, al 50% 50%");

    /* Scaled down to a thumbnail of at most 200x200 */
    qrCode = new FitImageLabel();
    qrCode.setVisible(false); /* Enable when loaded */
    // The 200x200 cap limits the painted image too, because FitImageLabel scales the image to the
    // label's size.
    qrCode.setMaximumSize(new Dimension(200, 200));
    qrCodePanel.add(qrCode, "span, wrap, hidemode 3, al 50% 50%");

    qrCodeLoadError = new UiInfoLabel(strRes.getString("mobile.access.set.up.qr.code.error"));
    qrCodeLoadError.setIcon(uiImages.getIcon(UiImage.FAIL_16));
    qrCodeLoadError.setVisible(false);
    qrCodeLoadError.setHorizontalAlignment(SwingConstants.CENTER);
    // With hidemode 3 a hidden component takes no space, so whichever of the QR label and the
    // error label is visible gets the centred cell to itself.
    qrCodePanel.add(qrCodeLoadError, "span, grow, hidemode 3, al 50% 50%");

    /* App link panel */
    final var appLinkPanel = new JPanel(new MigLayout("ins 0, fill"));
    appLinkPanel.setOpaque(false);
    appLinkPanel.add(new JLabel(strRes.getString("mobile.access.set.up.qr.code.visit.store"))
            , "al 50% 50%, span, wrap, gapbottom 5px");

    // If building either link throws, buttonLinkPanel is never added to appLinkPanel; so if the
    // App Store link succeeds and the Google Play link fails, neither badge appears.
    try {
      /* Store badge buttons */
      final var buttonLinkPanel = new JPanel(new MigLayout("ins 0, fill"));
      buttonLinkPanel.add(getStoreBadge(uiImages.getIcon(UiImage.MOBILE_APP_STORE_BADGE),
              mobileAccessUiModel.getStoreLink(MobileAccessUiModel.StoreLinkType.APP_STORE)), "gapright 5px");
      buttonLinkPanel.add(getStoreBadge(uiImages.getIcon(UiImage.MOBILE_GOOGLE_PLAY_BADGE),
              mobileAccessUiModel.getStoreLink(MobileAccessUiModel.StoreLinkType.GOOGLE_PLAY_STORE)));
      appLinkPanel.add(buttonLinkPanel, "al 50% 50%");
    } catch (final URISyntaxException ex) {
      /* The store badges are left out if their links can't be built */
      LOGGER.error("Could not generate mobile store link(s)", ex);
    }

    // Added whether or not the badges were built, so the visit-store text always appears below the
    // QR area.
    qrCodePanel.add(appLinkPanel, "span, grow, gaptop 80px");
  }

  /**
   * Returns a label with a fixed size of 122x36, set as minimum, preferred and maximum, so
   * FitImageLabel scales the badge icon to exactly that box. Clicking the label opens the given
   * URI through the desktop utilities. Hovering swaps in the hand cursor, and leaving restores the
   * default cursor.
   */
  private JLabel getStoreBadge(final ImageIcon imageIcon, final URI uri) {
    final var badgeSize = new Dimension(122, 36);
    final var badgeLinkLabel = new FitImageLabel(imageIcon);
    badgeLinkLabel.setMinimumSize(badgeSize);
    badgeLinkLabel.setPreferredSize(badgeSize);
    badgeLinkLabel.setMaximumSize(badgeSize);
    badgeLinkLabel.setHorizontalAlignment(SwingConstants.CENTER);
    badgeLinkLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent e) {
        filesUiDesktopUtilities.openInBrowser(uri);
      }

      @Override
      public void mouseEntered(final MouseEvent e) {
        // The cast holds because this listener is only registered on the badge label itself.
        final var source = (JLabel) e.getSource();
        source.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }

      @Override
      public void mouseExited(final MouseEvent e) {
        final var source = (JLabel) e.getSource();
        source.setCursor(Cursor.getDefaultCursor());
      }
    });
    return badgeLinkLabel;
  }

  /* There are no controls on the page to save. */
  @Override
  protected void saveContentsToUiModel() {}

  @Override
  protected void validateUiModel() throws Exception {
    // nothing to validate
  }

  /**
   * Only ImageUnavailableException is handled here; any other exception from the model propagates
   * to the caller. A later successful call replaces the icon and hides the error label again.
   */
  @Override
  public void load() {
    boolean loadSuccess = true;

    /* Load the QR code image from the model */
    try {
      final BufferedImage bufferedImage = mobileAccessUiModel.getQRCodeImage();
      qrCode.setIcon(new ImageIcon(bufferedImage));
    } catch (final MobileAccessUiModel.ImageUnavailableException ex) {
      LOGGER.error("Could not generate mobile qr code image", ex);
      loadSuccess = false;
    }
    qrCode.setVisible(loadSuccess);
    qrCodeLoadError.setVisible(!loadSuccess);
  }

  @Override
  public void enableControls() {
    /* Nothing to enable; visibility of the page content is set during #load. */
  }

  /**
   * A label that paints an ImageIcon's image stretched to its full current width and height from
   * the top-left corner. The image's aspect ratio and the label's alignment are ignored, and text
   * is not drawn. For any other icon type, or no icon, it paints as an ordinary JLabel.
   */
  private static class FitImageLabel extends JLabel {

    FitImageLabel() {
    }

    FitImageLabel(final Icon image) {
      super(image);
    }

    @Override
    public void paint(final Graphics g) {
      final Icon icon = this.getIcon();
      if (icon instanceof ImageIcon) {
        final var g2 = (Graphics2D) g;
        final var rh = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // setRenderingHints replaces the graphics context's existing hints with this single
        // text-antialiasing hint before the image is drawn.
        g2.setRenderingHints(rh);
        g.drawImage(((ImageIcon) icon).getImage(), 0, 0, this.getWidth(), this.getHeight(), null);
      } else {
        super.paint(g);
      }
    }
  }

  /**
   * The page title is resolved once, when the factory is built. Each createPanel call builds a new
   * page from the captured arguments.
   */
  public static synchronized OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService,
                                                           final StringResource strRes,
                                                           final MobileAccessUiModel mobileAccessUiModel,
                                                           final UiImages uiImages,
                                                           final FilesUiDesktopUtilities filesUiDesktopUtilities) {
    return new AbstractOptionPageFactory(OptionPageId.MOBILE_ACCESS_PAGE, strRes.getString("ui.mobile.access.page.title")) {
      @Override
      public AbstractOptionsPage createPanel() throws Exception {
        return new MobileAccessPage(asyncRequestService, strRes, mobileAccessUiModel, uiImages,
                filesUiDesktopUtilities);
      }
    };
  }
}
