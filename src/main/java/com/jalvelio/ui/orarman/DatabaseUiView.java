/*
 * Builds and runs the Swing form for an Oracle RMAN database entry: username and password from a
 * credentials component, a SID or service name, an Oracle home and an output directory, and a
 * port. The constructor lays out every control and then registers the view with a
 * DatabaseUiController. That controller is called back on commit and cancel, and applyRules asks
 * it whether the commit button may be enabled. Typing, combo changes and busy changes all lead to
 * applyRules, and typing also hides the two error labels that setBadInput fills. Callers fill the
 * fields through the setters, usually after reset, and read them back through the getters.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.StringResource;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.dto.orarman.OracleRmanConnectionType;
import com.jalvelio.ui.NumberDocument;
import com.jalvelio.ui.UiInfoPanel;
import com.jalvelio.ui.UiText;
import com.jalvelio.ui.credentials.CredentialsUiController;
import com.jalvelio.ui.credentials.CredentialsUiControllerView;
import com.jalvelio.ui.credentials.CredentialsUiFactory;
import com.jalvelio.ui.credentials.CredentialsUiPanelViewComponents;
import com.jalvelio.ui.credentials.CredentialsUiPanelViewComponentsConfig;
import com.jalvelio.ui.filechooser.FileChooserFactory;
import com.jalvelio.ui.filechooser.FileChooserUtils;
import com.jalvelio.ui.images.UiImages;
import com.jalvelio.ui.model.UiStyles;
import com.jalvelio.ui.tt.TreeTableUiEntryWithDetail;
import com.google.common.base.Strings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Optional;
import java.util.OptionalInt;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.prompt.PromptSupport;

public class DatabaseUiView {

    /**
     * Supplies the two texts that differ between adding and editing, the busy message and the
     * commit button's caption; the constructor reads both once.
     */
    interface Look {

        UiText busyText();

        UiText commitText();
    }

    /**
     * Texts for adding a database; the two looks differ only in their resource keys.
     */
    static class AddLook implements Look {

        @Override
        public UiText busyText() {
            return UiText.resource("ui.orarman.add.database.busy");
        }

        @Override
        public UiText commitText() {
            return UiText.resource("ui.orarman.add.button");
        }
    }

    static class EditLook implements Look {

        @Override
        public UiText busyText() {
            return UiText.resource("ui.orarman.save.database.busy");
        }

        @Override
        public UiText commitText() {
            return UiText.resource("ui.orarman.save.button");
        }
    }

    /**
     * Choices shown in the connection combo. Each holds resource keys for its combo entry, for the
     * label beside the text field and for the field's prompt, plus the transfer-side type it maps
     * to. Declaration order matters because the first constant, SID, is the initial selection.
     */
    enum ConnectionType {
        SID("ui.orarman.sid.combo", "ui.orarman.sid.label", "ui.orarman.sid.prompt",
                OracleRmanConnectionType.SID),
        SERVICE_NAME("ui.orarman.service.combo", "ui.orarman.service.label", "ui.orarman.service.prompt",
                OracleRmanConnectionType.SERVICE_NAME);

        private final String comboKey;

        private final String labelKey;

        private final String promptKey;

        private final OracleRmanConnectionType transferType;

        private ConnectionType(final String comboKey, final String labelKey,
                final String promptKey, final OracleRmanConnectionType transferType) {
            this.comboKey = comboKey;
            this.labelKey = labelKey;
            this.promptKey = promptKey;
            this.transferType = transferType;
        }

        /**
         * Finds a connection type from a transfer type.
         */
        public static ConnectionType fromTransferType(
                final OracleRmanConnectionType type) {
            // A null type makes the switch throw NullPointerException, and any constant not listed
            // ends in IllegalStateException, so every OracleRmanConnectionType value needs its own
            // case here.
            switch (type) {
                case SERVICE_NAME:
                    return SERVICE_NAME;
                case SID:
                    return SID;
                default:
                    throw new IllegalStateException("unknown connection type: "
                            + type);
            }
        }

        public String getComboKey() {
            return comboKey;
        }

        public String getLabelKey() {
            return labelKey;
        }

        public String getPromptKey() {
            return promptKey;
        }

        public OracleRmanConnectionType getTransferType() {
            return transferType;
        }
    }

    private final StringResource strRes;

    /**
     * Outer panel returned by getUI; the credentials view is also bound to it.
     */
    private final JPanel rootPanel;

    private final JLabel connectionLabel;

    private final JComboBox<ConnectionType> connectionComboBox;

    private final JTextField connectionTextField;

    private final JTextField oracleHomeTextField;

    private final JTextField outputPathTextField;

    private final JTextField portTextField;

    private final UiInfoPanel busyPanel;

    /**
     * Two labels let a two-line error from setBadInput show both lines; the second label only
     * appears for texts that contain a newline.
     */
    private final JLabel errorLabel;

    private final JLabel errorLabel2;

    private final JButton commitButton;

    private final JButton cancelButton;

    private final FileChooserFactory fileChooserFactory;

    private final DatabaseUiController controller;

    /**
     * Tree location and entry the form was opened for. Callers set them and reset clears them; the
     * view itself only stores them.
     */
    private TreePath sourcePath;

    private TreeTableUiEntryWithDetail source;

    /**
     * Owns the username and password fields; the view reads and writes credentials only through
     * it.
     */
    private final CredentialsUiController credentialsController;

    DatabaseUiView(final StringResource strRes, final UiStyles uiStyles,
            final UiImages uiImages,
            final CredentialsUiFactory credentialsFactory,
            final FileChooserFactory fileChooserFactory, final Look look,
            final DatabaseUiController controller) {
        this.strRes = strRes;
        this.fileChooserFactory = fileChooserFactory;
        this.controller = controller;

        rootPanel = new JPanel(new MigLayout("ins 0, fillx", "[][]",
                "[][][][][]"));

        rootPanel.setBackground(Color.white);

        // Created first because createViewComponents takes it, and the view built from those
        // components is then attached to it.
        credentialsController = credentialsFactory.createController();

        final CredentialsUiPanelViewComponents credentialsComponents = credentialsFactory
                .createViewComponents(credentialsController,
                        new CredentialsUiPanelViewComponentsConfig().withTextFieldsColumns(32));

        credentialsController.setView(CredentialsUiControllerView
                .forComponents(credentialsComponents, rootPanel));

        credentialsController.setUIEnabled(true, true);

        errorLabel = new JLabel();
        errorLabel.setForeground(uiStyles.getWarningForeground());
        errorLabel.setFont(uiStyles.getWarningFont());
        errorLabel2 = new JLabel();
        errorLabel2.setForeground(uiStyles.getWarningForeground());
        errorLabel2.setFont(uiStyles.getWarningFont());
        PromptSupport.setPrompt(strRes.format("ui.orarman.username.prompt"),
                credentialsComponents.getUsernameTextField());
        addTextFieldListeners(credentialsComponents.getUsernameTextField());
        PromptSupport.setPrompt(strRes.format("ui.orarman.password.prompt"),
                credentialsComponents.getPasswordTextField());
        addTextFieldListeners(credentialsComponents.getPasswordTextField());

        // values()[0] is SID. A DefaultComboBoxModel built from an array selects its first
        // element, so the initial label and prompt match the combo's initial selection.
        final ConnectionType defaultConnectionType = ConnectionType
                .values()[0];

        connectionLabel = new JLabel(strRes.format(defaultConnectionType
                .getLabelKey()));
        connectionTextField = new JTextField("", 32);
        PromptSupport.setPrompt(strRes.format(defaultConnectionType
                .getPromptKey()), connectionTextField);
        addTextFieldListeners(connectionTextField);
        connectionComboBox = new JComboBox<>(new DefaultComboBoxModel<>(
                ConnectionType.values()));
        connectionComboBox.setRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value,
                    int index, boolean isSelected, boolean cellHasFocus) {
                // The combo holds enum constants, and this renders each one through its comboKey
                // text instead of the constant name. A null value, meaning no selection, renders
                // with null text.
                String text = null;
                if (value != null) {
                    final ConnectionType type = (ConnectionType) value;
                    text = strRes.format(type.getComboKey());
                }
                return super.getListCellRendererComponent(list, text, index,
                        isSelected, cellHasFocus);
            }
        });
        // JComboBox fires a DESELECTED event for the old item and then a SELECTED one for the new
        // item, and this listener handles both. The label and prompt therefore end up matching the
        // newly selected type, and commit is rechecked after the switch.
        connectionComboBox.addItemListener(e -> {
            final ConnectionType type = (ConnectionType) e.getItem();
            connectionLabel.setText(strRes.format(type.getLabelKey()));
            PromptSupport.setPrompt(strRes.format(type.getPromptKey()), connectionTextField);
            applyRules();
        });
        final JLabel oracleHomeLabel = new JLabel(strRes
                .getString("ui.orarman.oracle.home"));
        oracleHomeTextField = new JTextField("", 32);
        PromptSupport.setPrompt(
                strRes.format("ui.orarman.oracle.home.prompt"),
                oracleHomeTextField);
        addTextFieldListeners(oracleHomeTextField);
        final JButton oracleHomeBrowseButton = new JButton(strRes
                .getString("ui.orarman.browse"));
        oracleHomeBrowseButton.addActionListener(e -> chooseDirectory(
                oracleHomeTextField));
        final JLabel outputPathLabel = new JLabel(strRes
                .getString("ui.orarman.output.path"));
        outputPathTextField = new JTextField("", 32);
        PromptSupport.setPrompt(
                strRes.format("ui.orarman.output.path.prompt"),
                outputPathTextField);
        addTextFieldListeners(outputPathTextField);
        final JButton outputPathBrowseButton = new JButton(strRes
                .getString("ui.orarman.browse"));
        outputPathBrowseButton.addActionListener(e -> chooseDirectory(outputPathTextField));
        final JLabel portLabel = new JLabel(strRes.getString("ui.orarman.port"));
        portTextField = new JTextField("", 5);
        // Replacing the document discards the text passed to the constructor, which was empty
        // anyway; the 5 matches the field's column count.
        portTextField.setDocument(new NumberDocument(5));
        PromptSupport.setPrompt(strRes.format("ui.orarman.port.prompt"),
                portTextField);
        addTextFieldListeners(portTextField);

        busyPanel = new UiInfoPanel(strRes, uiImages);
        // The loading text is set once here; afterwards setBusy only shows or hides the panel.
        busyPanel.showLoading(look.busyText());
        busyPanel.setVisible(false);
        cancelButton = new JButton(strRes.getString("ui.orarman.cancel"));
        cancelButton.addActionListener(this::onCancel);
        cancelButton.setEnabled(true);
        commitButton = new JButton(look.commitText().toText(strRes));
        commitButton.addActionListener(this::onCommit);
        // Commit starts disabled, and only applyRules can turn it on, through typing, a type
        // change or a busy change.
        commitButton.setEnabled(false);

        // Three-column grid of label, growing field and optional button. split puts the combo in
        // the text field's cell, sg gives both browse buttons one size, and skip starts the busy
        // panel and the button row past the label column. hidemode 2 gives hidden rows zero size
        // and zero gaps, so they take no space.
        JPanel panel = new JPanel(new MigLayout("ins 15, fillx", "[][][]", ""));
        panel.setBackground(Color.WHITE);
        panel.add(credentialsComponents.getUsernameLabel(), "gaptop 15");
        panel.add(credentialsComponents.getUsernameTextField(),
                "gapleft 4, gaptop 10, growx, push, wrap");
        panel.add(credentialsComponents.getPasswordLabel(), "gaptop 15");
        panel.add(credentialsComponents.getPasswordTextField(),
                "gapleft 4, gaptop 10, growx, push, wrap");
        panel.add(connectionLabel, "gaptop 15");
        panel.add(connectionTextField, "gapleft 4, gaptop 10, growx, push, split");
        panel.add(connectionComboBox, "wrap");
        panel.add(oracleHomeLabel, "gaptop 15");
        panel.add(oracleHomeTextField, "gapleft 4, gaptop 10, growx, push");
        panel.add(oracleHomeBrowseButton, "sg, wrap");
        panel.add(outputPathLabel, "gaptop 15");
        panel.add(outputPathTextField, "gapleft 4, gaptop 10, growx, push");
        panel.add(outputPathBrowseButton, "sg, wrap");
        panel.add(portLabel, "gaptop 15");
        panel.add(portTextField, "gapleft 4, gaptop 10, push, wrap");
        panel.add(busyPanel.getUI(), "skip, hidemode 2, al right, span, wrap");
        panel.add(errorLabel, "hidemode 2, al right, span, wrap");
        panel.add(errorLabel2, "hidemode 2, al right, span, wrap");
        panel.add(new JSeparator(), "gapbottom 5, grow, span, wrap");
        panel.add(cancelButton, "split 2, skip, span, al right, sg");
        panel.add(commitButton, "al right, sg, wrap");

        // Caps the inner panel at 775 pixels wide, while the root constraint below allows 0 wide
        // and prefers and caps it at 600.
        panel.setMaximumSize(new Dimension(775, 10000));

        rootPanel.add(panel, "wrap, width 0:600:600");

        // Done last, so all final fields are already assigned when the controller receives this
        // view.
        controller.setView(this);
    }

    /**
     * Each typed key hides stale errors and rechecks whether commit may be enabled, once the
     * field holds the typed character.
     */
    private void addTextFieldListeners(final JTextField textField) {
        // Only typing reaches this listener. setText calls, such as those made by the setters and
        // chooseDirectory, fire no keyTyped, so they neither hide errors nor recheck commit by
        // themselves.
        textField.addKeyListener(new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent e) {
                errorLabel.setVisible(false);
                errorLabel2.setVisible(false);
                SwingUtilities.invokeLater(DatabaseUiView.this::applyRules);
            }
        });
    }

    private void onCommit(final ActionEvent e) {
        controller.commit();
    }

    private void onCancel(final ActionEvent e) {
        controller.cancel();
    }

    JComponent getUI() {
        return rootPanel;
    }

    /**
     * Entering the busy state clears old errors, and leaving it does not touch the labels. In both
     * cases commit is rechecked so the controller can judge the new state.
     */
    void setBusy(final boolean busy) {
        if (busy) {
            errorLabel.setVisible(false);
            errorLabel2.setVisible(false);
        }
        busyPanel.setVisible(busy);
        applyRules();
    }

    private void applyRules() {
        // The controller alone decides; the view keeps no enable rules of its own.
        commitButton.setEnabled(controller.isCommitEnabled());
    }

    void setCancelEnabled(final boolean enabled) {
        cancelButton.setEnabled(enabled);
    }

    TreePath getSourcePath() {
        return sourcePath;
    }

    void setSourcePath(final TreePath path) {
        sourcePath = path;
    }

    TreeTableUiEntryWithDetail getSource() {
        return source;
    }

    void setSource(final TreeTableUiEntryWithDetail source) {
        this.source = source;
    }

    String getUsername() {
        // An absent username reads as "", and surrounding spaces are trimmed, so "  admin " gives
        // "admin".
        return credentialsController.getUsername().map(String::trim).orElse("");
    }

    void setUsername(final String username) {
        credentialsController.setUsername(username);
    }

    /**
     * Returned as the credentials controller gives it, without trimming, unlike the username.
     */
    Optional<String> getPassword() {
        return credentialsController.getPassword();
    }

    /**
     * An empty Optional does not set an empty password; it hands over to the credentials
     * controller's setDefaultPassword.
     */
    void setPassword(final Optional<String> password) {
        if (password.isPresent()) {
            credentialsController.setPassword(password.get());
        } else {
            credentialsController.setDefaultPassword();
        }
    }

    String getOracleHome() {
        return oracleHomeTextField.getText();
    }

    void setOracleHome(final String oracleHome) {
        oracleHomeTextField.setText(oracleHome);
    }

    /**
     * Splits the text at the first newline: "Host unreachable\nCheck the port" shows "Host
     * unreachable" on the first label and "Check the port" on the second, both trimmed, and any
     * later newlines stay in the second part. Without a newline only the first label is set and
     * shown.
     */
    void setBadInput(final UiText error) {
        errorLabel.setVisible(true);
        String text = error.toText(strRes);
        int nl = text.indexOf('\n');
        if (nl < 0) {
            errorLabel.setText(text);
        } else {
            errorLabel.setText(text.substring(0, nl).trim());
            errorLabel2.setText(text.substring(nl + 1).trim());
            errorLabel2.setVisible(true);
        }
    }

    String getOutputPath() {
        return outputPathTextField.getText();
    }

    void setOutputPath(final String outputPath) {
        outputPathTextField.setText(outputPath);
    }

    /**
     * The model is filled from values(), and the shown code only selects enum constants, so the
     * cast and the call below expect a non-null selection.
     */
    OracleRmanConnectionType getConnectionType() {
        final ConnectionType type = (ConnectionType) connectionComboBox
                .getModel().getSelectedItem();

        return type.getTransferType();
    }

    void setConnectionType(final OracleRmanConnectionType connectionType) {
        // Selecting through the model fires item events only when the type actually changes, which
        // then updates the label, the prompt and the commit state.
        connectionComboBox.getModel().setSelectedItem(ConnectionType.fromTransferType(connectionType));
    }

    String getConnectionName() {
        return connectionTextField.getText();
    }

    void setConnectionName(final String connectionName) {
        connectionTextField.setText(connectionName);
    }

    OptionalInt getPort() {
        // Empty text means no port. Otherwise the text is parsed, so "1521" gives
        // OptionalInt.of(1521), and Integer.parseInt throws NumberFormatException for text that
        // isn't a decimal int.
        if (Strings.isNullOrEmpty(portTextField.getText())) {
            return OptionalInt.empty();
        }
        return OptionalInt.of(Integer.parseInt(portTextField.getText()));
    }

    /**
     * An absent port blanks the field, which getPort then reads back as empty.
     */
    void setPort(final OptionalInt port) {
        if (port.isPresent()) {
            portTextField.setText(Integer.toString(port.getAsInt()));
        } else {
            portTextField.setText("");
        }
    }

    /**
     * Clears the stored source, the credentials, the directory fields and the port, then disables
     * commit and hides both error labels.
     */
    public void reset() {
        sourcePath = null;
        source = null;
        credentialsController.setUsername("");
        credentialsController.setPassword("");
        oracleHomeTextField.setText("");
        outputPathTextField.setText("");
        portTextField.setText("");

        commitButton.setEnabled(false);

        errorLabel.setVisible(false);
        errorLabel2.setVisible(false);
    }

    /**
     * Opens a directories-only chooser preselected from the field's current text. Only an approved
     * choice replaces the text, with the absolute path, and cancelling leaves the text unchanged.
     */
    private void chooseDirectory(final JTextField txtField) {
        final JFileChooser chooser = fileChooserFactory.createFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        FileChooserUtils.selectFile(chooser, txtField.getText());

        final int choice = chooser.showOpenDialog(rootPanel);

        if (choice == JFileChooser.APPROVE_OPTION) {
            txtField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

}
