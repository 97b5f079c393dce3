/*
 * Spring-managed form that shows one tablespace's name, status, contents, allocation type and
 * logging flag. The constructor builds the white panel once, with a localized label beside a value
 * pane on each row. After that, setModel only rewrites the panes' text, so the same panel is
 * reused for every tablespace shown.
 */
package com.jalvelio.ui.orarman;

import com.jalvelio.common.StringResource;
import com.jalvelio.dto.orarman.OracleRmanTableSpace;
import com.jalvelio.ui.ValueTextPane;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class TableSpaceUiView {
	private final StringResource strRes;
	private final JPanel rootPanel;
	private final ValueTextPane nameTextPane;
	private final ValueTextPane statusTextPane;
	private final ValueTextPane contentsTextPane;
	private final ValueTextPane allocTypeTextPane;
	private final ValueTextPane loggingTextPane;

	@Autowired
	public TableSpaceUiView(StringResource strRes) {
		this.strRes = strRes;
		// Insets of 15 on all sides, fills horizontally, and uses two columns: label, then value.
		this.rootPanel = new JPanel(new MigLayout("ins 15, fillx", "[][]"));
		this.rootPanel.setBackground(Color.WHITE);

		JLabel nameLabel = new JLabel(strRes.getString("ui.orarman.tablespace.name"));
		JLabel statusLabel = new JLabel(strRes.getString("ui.orarman.tablespace.status"));
		JLabel contentsLabel = new JLabel(strRes.getString("ui.orarman.tablespace.contents"));
		JLabel allocTypeLabel = new JLabel(strRes.getString("ui.orarman.tablespace.alloc.type"));
		JLabel loggingLabel = new JLabel(strRes.getString("ui.orarman.tablespace.logging"));

		this.nameTextPane = new ValueTextPane();
		this.statusTextPane = new ValueTextPane();
		this.contentsTextPane = new ValueTextPane();
		this.allocTypeTextPane = new ValueTextPane();
		this.loggingTextPane = new ValueTextPane();

		// Each label and value pair forms one row, and wrap on the value pane ends that row; the
		// label and the pane get separate top gaps of 15 and 10.
		this.rootPanel.add(nameLabel, "gaptop 15");
		this.rootPanel.add(nameTextPane, "gapleft 4, gaptop 10, wrap");
		this.rootPanel.add(statusLabel, "gaptop 15");
		this.rootPanel.add(statusTextPane, "gapleft 4, gaptop 10, wrap");
		this.rootPanel.add(contentsLabel, "gaptop 15");
		this.rootPanel.add(contentsTextPane, "gapleft 4, gaptop 10, wrap");
		this.rootPanel.add(allocTypeLabel, "gaptop 15");
		this.rootPanel.add(allocTypeTextPane, "gapleft 4, gaptop 10, wrap");
		this.rootPanel.add(loggingLabel, "gaptop 15");
		this.rootPanel.add(loggingTextPane, "gapleft 4, gaptop 10, wrap");
	}

	public java.awt.Component getUI() {
		return rootPanel;
	}

	/**
	 * A null tablespace throws NullPointerException on the first getter; fields are overwritten in
	 * place, with no clearing step.
	 */
	public void setModel(OracleRmanTableSpace tableSpace) {
		this.nameTextPane.setText(tableSpace.getName());
		this.statusTextPane.setText(tableSpace.getStatus());
		this.contentsTextPane.setText(tableSpace.getContents());
		this.allocTypeTextPane.setText(tableSpace.getAllocType());
		// The boolean is shown as localized yes or no text, not as a raw true or false.
		this.loggingTextPane.setText(tableSpace.isLogging() ? strRes.format("ui.orarman.tablespace.logging.yes") : strRes.format("ui.orarman.tablespace.logging.no"));
	}
}
