/*
 * Provides the options page that chooses a Windows image backup type (none, system state or all
 * critical) and a dump target drive, stored under the "wib.type" and "wib.dump.target" settings.
 * load fills the radio buttons from settings and empties the drive list. It then fetches a
 * WibTransferModel from the "wib" REST resource on a SwingWorker, and on the event dispatch thread
 * fills the list with the reported drives plus the stored target. apply turns that model into
 * warnings: backup not installed, target drive critical, or target missing. It also controls the
 * virtual-host banner and the link that opens the critical-volume override dialog. Every change to
 * a radio button or to the drive selection reruns the query and apply against the current
 * selections.
 */
package com.jalvelio.ui.options.pages.wib;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.wib.WibTransferModel;
import com.jalvelio.shared.settings.WibTypeSetting;
import com.jalvelio.ui.AsyncRequestService;
import com.jalvelio.ui.RestService;
import com.jalvelio.ui.UiUtilities;
import com.jalvelio.ui.dialog.UiDialog;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.options.AbstractOptionPageFactory;
import com.jalvelio.ui.options.AbstractOptionsPage;
import com.jalvelio.ui.options.OptionPageId;
import com.jalvelio.ui.options.OptionPanelFactory;
import com.jalvelio.ui.options.pages.SectionPanel;
import com.jalvelio.ui.settings.UiSettings;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.common.eventbus.EventBus;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXHyperlink;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowsImageBackupPage extends AbstractOptionsPage {

private final Logger log = LoggerFactory.getLogger(WindowsImageBackupPage.class);
  private final EventBus eventBus;
  private final RestService restService;
  private final UiSettings settings;
  private final UiStyles uiStyles;
  private final UiImages uiImages;
  private final StringResource strRes;

  /**
   * The three buttons share one ButtonGroup, so at most one is selected; getWibType treats "none
   * selected" as NONE.
   */
  private final JRadioButton noneButton;
  private final JRadioButton systemStateButton;
  private final JRadioButton allCriticalButton;

  private final JComboBox<String> dumpTargetDriveComboBox;

  private final JLabel dumpTargetDriveLabel;
  private final JLabel noteLabel;

  private final JTextArea verifyResult;
  private final JXHyperlink overrideLink;

  private final JTextArea vmWarningPanel;



  /**
   * Constructor for the UI.
   *
   * @param asyncRequestService Request service, passed to the base options page.
   * @param eventBus EventBus, passed to the override dialog.
   * @param restService restService handles and accesses necessary RESTful APIs.
   * @param settings settings instance to be used.
   * @param uiStyles uiStyles instance to be used.
   * @param uiImages uiImages instance to be used.
   * @param strRes strRes instance to be used.
   */
  private WindowsImageBackupPage(final AsyncRequestService asyncRequestService,
                                 final EventBus eventBus,
                                 final RestService restService,
                                 final UiSettings settings,
                                 final UiStyles uiStyles,
                                 final UiImages uiImages,
                                 final StringResource strRes) {

    super(asyncRequestService);

    this.eventBus = eventBus;
    this.restService = restService;
    this.settings = settings;
    this.uiStyles = uiStyles;
    this.uiImages = uiImages;
    this.strRes = strRes;

    noneButton = new JRadioButton(strRes.getString("wib.none"));
    systemStateButton = new JRadioButton(strRes.getString("wib.system.state"));
    allCriticalButton = new JRadioButton(strRes.getString("wib.all.critical"));

    final var buttonGroup = new ButtonGroup();
    buttonGroup.add(noneButton);
    buttonGroup.add(systemStateButton);
    buttonGroup.add(allCriticalButton);

    // This single-entry model only lasts until load replaces it, first with an empty model and
    // then with the queried drives.
    dumpTargetDriveComboBox = new JComboBox<>(new DefaultComboBoxModel<>(new String[] {"C:"}));

    /* Settings panel based on the UI. */
    dumpTargetDriveLabel = new JLabel(strRes.getString("wib.dump.target.drive") + " ");
    noteLabel = new JLabel(strRes.getString("wib.note"));

    /* Warnings panel based on the UI. */
    final var dummyLabel = new JLabel();
    verifyResult = new JTextArea();
    // A zero preferred size keeps long warning text from widening the layout; the width comes from
    // the grow and wmin constraints, and the text wraps at word boundaries inside it.
    verifyResult.setPreferredSize(new Dimension());
    verifyResult.setLineWrap(true);
    verifyResult.setWrapStyleWord(true);
    // The font is copied from a fresh JLabel so the read-only text areas match the surrounding
    // labels.
    verifyResult.setFont(dummyLabel.getFont());
    verifyResult.setOpaque(false);
    verifyResult.setForeground(uiStyles.getWarningForeground());
    verifyResult.setFocusable(false);
    verifyResult.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    overrideLink = new JXHyperlink();
    overrideLink.setText(strRes.getString("wib.override.critical.volume.check"));
    overrideLink.setVisible(false);
    // The clicked color is set to the unclicked color, so the link does not change color after it
    // has been followed once.
    overrideLink.setClickedColor(overrideLink.getUnclickedColor());
    overrideLink.addActionListener(this::launchOverrideDialog);

    final var warningPanel = new JPanel();
    warningPanel.setBackground(uiStyles.getWarningForeground());

    /* Row gap set to 0 */
    setLayout(new MigLayout("gap rel 0, fillx, ins 0"));

    // The double-brace initializer runs after SectionPanel's constructor, so each add call inside
    // it is the section panel's own add.
    final var backupSettingsPanel = new SectionPanel(strRes, "wib.backup.settings") {{
      setContentPanelLayout(new MigLayout("fillx, ins 0"));

      add(noneButton, "wrap");
      add(systemStateButton, "wrap");
      add(allCriticalButton, "wrap");
      // split 2 places the drive label and combo box in one cell; the 22px left gap indents them
      // under the radio buttons.
      add(dumpTargetDriveLabel, "gap left 22, gap top 10, split 2");
      add(dumpTargetDriveComboBox, "wrap");
      add(noteLabel, "gap left 22, gap top 5, wrap");
      add(verifyResult, "wmin 10, grow, gap left 20, gap top 10, wrap");
      // Hidden by default with hidemode 3, so the link takes no space until apply finds a critical
      // target drive.
      add(overrideLink, "gap top 10, align right, hidemode 3, wrap");
    }};

    vmWarningPanel = new JTextArea();
    vmWarningPanel.setMargin(new Insets(10, 10, 10, 5));
    vmWarningPanel.setPreferredSize(new Dimension());
    vmWarningPanel.setBackground(uiStyles.getWarningForeground());
    vmWarningPanel.setLineWrap(true);
    vmWarningPanel.setWrapStyleWord(true);
    vmWarningPanel.setFont(dummyLabel.getFont());
    vmWarningPanel.setForeground(Color.WHITE);
    vmWarningPanel.setText(strRes.getString("wib.virtual.envoronment.warning"));
    vmWarningPanel.setFocusable(false);
    vmWarningPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    // Shown only when apply sees a virtualised host; hidemode 3 removes its space otherwise.
    add(vmWarningPanel, "grow, wmin 5, wrap, hidemode 3");
    add(backupSettingsPanel, "grow, wrap");

    // Enabling is updated at once from the none button, and warnings are refreshed only when the
    // new query returns. The drive list itself is not rebuilt here, so it keeps the drives from
    // the last init.
    final ActionListener changeListener = e -> {
      setControlsEnabled(!noneButton.isSelected());
      beginWindowsImageBackupQuery(this::apply);
    };

    noneButton.addActionListener(changeListener);
    systemStateButton.addActionListener(changeListener);
    allCriticalButton.addActionListener(changeListener);
    dumpTargetDriveComboBox.addActionListener(changeListener);
  }

  /**
   * Launch the dialog on-demand only when the link is clicked.
   * @param e the event, fetched automatically when clicked.
   */
  private void launchOverrideDialog(final ActionEvent e) {
    /* JXHyperLink could be safely cast to Component, thus the code below will work as expected */
    final Window parent = UiUtilities.getWindowAncestor((Component) e.getSource());
    final var dialog = new UiDialog(parent, uiImages, new OverrideCriticalVolumesDialogContentView(strRes, eventBus,
            uiStyles, uiImages, parent, restService));
    dialog.setVisible(true);
  }

  @Override
  protected void saveContentsToUiModel() {

    // getWibType maps the current radio selection to the enum that is stored.
    settings.setEnum("wib.type", getWibType());
    // load() empties the model until the query completes; until a drive is selected the stored
    // target is kept.
    if (dumpTargetDriveComboBox.getSelectedItem() != null) {
      settings.setString("wib.dump.target", dumpTargetDriveComboBox.getSelectedItem().toString());
    }
  }

  @Override
  protected void validateUiModel() {
  }

  /**
   * Checks system state, then all critical, and otherwise returns NONE, so saving with no button
   * selected stores NONE.
   */
  private WibTypeSetting.WibType getWibType() {

    if (systemStateButton.isSelected()) {
      return WibTypeSetting.WibType.SYSTEM_STATE;
    }

    if (allCriticalButton.isSelected()) {
      return WibTypeSetting.WibType.ALL_CRITICAL;
    }

    return WibTypeSetting.WibType.NONE;
  }

  @Override
  public void load() {

    // The stored target is read before the model is cleared, and the lambda below captures it for
    // init after the query returns.
    final String targetDrive = settings.getString("wib.dump.target");
    dumpTargetDriveComboBox.setModel(new DefaultComboBoxModel<>());

    // If the stored value matches none of the three types, no button is selected and, since none
    // is not selected, the drive controls are enabled.
    final var wibType = settings.getEnum("wib.type", WibTypeSetting.WibType.class);
    noneButton.setSelected(wibType == WibTypeSetting.WibType.NONE);
    systemStateButton.setSelected(wibType == WibTypeSetting.WibType.SYSTEM_STATE);
    allCriticalButton.setSelected(wibType == WibTypeSetting.WibType.ALL_CRITICAL);
    setControlsEnabled(!noneButton.isSelected());

    beginWindowsImageBackupQuery(transferModel -> init(targetDrive, transferModel));
  }

  /**
   * A TreeSet sorts and de-duplicates the reported drives before the stored target is added. For
   * example, reported ["D:", "C:"] with stored "E:" gives the list C:, D:, E:, with E: selected,
   * and apply then reports E: as missing. For an empty or null target, nothing is added, and the
   * first sorted drive that DefaultComboBoxModel selects by default stays selected.
   */
  private void init(final String targetDrive, final WibTransferModel transferModel) {

    final Set<String> systemVolumes = Sets.newTreeSet(transferModel.getDriveLetters());

    /* Add drive letter to combobox if not already present */
    if (!Strings.isNullOrEmpty(targetDrive) && !systemVolumes.contains(targetDrive)) {
      systemVolumes.add(targetDrive);
    }

    dumpTargetDriveComboBox.setModel(
        new DefaultComboBoxModel<>(systemVolumes.toArray(new String[systemVolumes.size()])));
    dumpTargetDriveComboBox.setSelectedItem(targetDrive);

    apply(transferModel);
  }

  /**
   * Covers only the drive label, combo box, note and warning text; the radio buttons and override
   * link are untouched.
   */
  private void setControlsEnabled(final boolean enabled) {

    dumpTargetDriveLabel.setEnabled(enabled);
    dumpTargetDriveComboBox.setEnabled(enabled);
    noteLabel.setEnabled(enabled);
    verifyResult.setEnabled(enabled);
  }

  /**
   * The REST call runs off the event dispatch thread, and done runs on it, so the handler meets
   * apply's thread check. On interruption or failure the error is only logged and the handler is
   * not called, leaving the page as it was; after load, that means an empty drive list.
   * Overlapping queries run independently, and each result is handled when its worker finishes.
   */
  private void beginWindowsImageBackupQuery(final WibTransferModelHandler handler) {

    final var worker = new SwingWorker<WibTransferModel, Object>() {

      @Override
      protected WibTransferModel doInBackground() throws Exception {
        return restService.getForObject("wib", WibTransferModel.class);
      }

      @Override
      protected void done() {

        try {

          handler.handle(get());
        }
        catch (final InterruptedException e) {
          log.error("Windows Image Backup query interrupted", e);
        }
        catch (final ExecutionException e) {
          log.error("Windows Image Backup query failed", e);
        }
      }
    };

    worker.execute();
  }

  /**
   * The comparison ignores case, so "c:" matches a critical "C:"; a null or empty drive letter is
   * never critical.
   */
  private boolean isCriticalDriveLetter(final List<String> criticalDriveLetters, final String driveLetter) {

    return !Strings.isNullOrEmpty(driveLetter) && Iterables.any(criticalDriveLetters, driveLetter::equalsIgnoreCase);
  }

  private void apply(final WibTransferModel transferModel) {

    // Throws IllegalStateException off the event dispatch thread, because this method mutates
    // Swing components.
    Preconditions.checkState(SwingUtilities.isEventDispatchThread(), "must be called on the event dispatch thread");

    /* Hide override link until we know it is required. */
    overrideLink.setVisible(false);
    vmWarningPanel.setVisible(transferModel.isHostVirtualised());
    // Reads the none button when the result arrives, not when the query started, so a later
    // selection change decides what is shown.
    final var enableVolume = !noneButton.isSelected();

    if (enableVolume) {

      setControlsEnabled(true);

      final var wibNotInstalled = !transferModel.isInstalled();

      final var dumpTargetDrive = (String) dumpTargetDriveComboBox.getSelectedItem();
      final var dumpTargetNotAllowed = isCriticalDriveLetter(transferModel.getCriticalDriveLetters(), dumpTargetDrive);
      // Unlike the critical check, this is an exact, case-sensitive list lookup, and a null
      // selection never matches.
      final var dumpTargetExists = transferModel.getDriveLetters().contains(dumpTargetDrive);

      final var builder = new StringBuilder();

      // Each applicable message is appended directly after the previous one, in the order: not
      // installed, critical target, missing target.
      if (wibNotInstalled) {
        builder.append(strRes.getString("wib.windows.server.backup.is.not.installed.on.this.computer"));
      }

      if (dumpTargetNotAllowed) {
        builder.append(strRes.getString("wib.dump.to.system.drive.not.allowed.with.all.critical"));

        overrideLink.setVisible(true);
      }

      if (!dumpTargetExists) {
        builder.append(strRes.getString("wib.dump.target.drive.does.not.exist"));
      }

      verifyResult.setText(builder.toString());
    } else {

      // With NONE selected, any earlier warnings are cleared and the controls are disabled,
      // whatever the query returned.
      setControlsEnabled(false);
      verifyResult.setText("");
    }
  }

  /**
   * Enabled state is set by load, the change listener and apply instead.
   */
  @Override
  public void enableControls() {

    /* Delay resetting enabled state until we complete a query. */
  }

  /**
   * Callback that receives the query result on the event dispatch thread once the worker completes
   * successfully.
   */
  private interface WibTransferModelHandler {

    void handle(WibTransferModel transferModel);
  }

  /**
   * The title is resolved once, when the factory is built. Each createPanel call builds a new page
   * that shares the captured services and settings.
   */
  public static synchronized OptionPanelFactory getFactory(final AsyncRequestService asyncRequestService,
                                                           final EventBus eventBus,
                                                           final RestService restService,
                                                           final UiSettings settings,
                                                           final UiStyles uiStyles,
                                                           final UiImages uiImages,
                                                           final StringResource strRes) {
    return new AbstractOptionPageFactory(OptionPageId.WINDOWS_IMAGE_BACKUP_PAGE,
            strRes.getString("wib.page.title")) {
      @Override
      public WindowsImageBackupPage createPanel() {
        return new WindowsImageBackupPage(asyncRequestService, eventBus, restService,
                settings, uiStyles, uiImages, strRes);
      }
    };
  }
}
