/*
 * Wraps a JSpinner so that typed text is committed when the editor loses focus and all of its text
 * is selected when it gains focus, and exposes the committed value as a typed result. init
 * configures the current editor and listens for the spinner replacing it.
 * installEditorFocusListener moves the single shared focus listener from the old text field to the
 * new one. Both commit methods call commitEdit before reading the value, so text that has not been
 * committed yet is parsed first.
 */
package com.jalvelio.ui.components;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;

public class CustomJSpinner<T> implements ErrorFriendlyValueComponent<T, JSpinner> {

  private final JSpinner component;

  private FocusListener editorFocusListener;

  public CustomJSpinner(JSpinner component) {
    this.component = component;
    init();
  }

  public CustomJSpinner() {
    super();
    this.component = new JSpinner();
    init();
  }

  public CustomJSpinner(SpinnerModel model) {
    super();
    this.component = new JSpinner(model);
    init();
  }

  private void init() {
    // Assumes the initial editor is a DefaultEditor; any other editor type fails this cast.
    JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) component.getEditor();
    editor.getTextField().setFocusLostBehavior(JFormattedTextField.COMMIT);
    installEditorFocusListener(null, component.getEditor());
    // JSpinner replaces its editor on a model change; this moves the focus listener from the old
    // text field to the new one, which commits on focus loss too.
    component.addPropertyChangeListener("editor", (evt) -> {
      JComponent oldEditor = (JComponent) evt.getOldValue();
      JComponent newEditor = (JComponent) evt.getNewValue();
      installEditorFocusListener(oldEditor, newEditor);
    });
  }

  private void installEditorFocusListener(JComponent oldEditor, JComponent newEditor) {
    if (null != oldEditor && oldEditor instanceof JSpinner.DefaultEditor) {
      JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) oldEditor;
      editor.getTextField().removeFocusListener(getEditorFocusListener());
    }
    if (null != newEditor && newEditor instanceof JSpinner.DefaultEditor) {
      JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) newEditor;
      editor.getTextField().setFocusLostBehavior(JFormattedTextField.COMMIT);
      editor.getTextField().addFocusListener(getEditorFocusListener());
    }
  }

  /**
   * Created lazily once and then reused, so removeFocusListener on an old editor receives the same
   * instance that was added to it.
   */
  private FocusListener getEditorFocusListener() {
    if (null == editorFocusListener) {
      editorFocusListener = new FocusAdapter() {
        @Override
        public void focusGained(FocusEvent e) {
          // Deferred to the event queue so the selection is applied after the focus change has
          // been processed rather than during it.
          SwingUtilities.invokeLater(() -> {
            JComponent editorComponent = component.getEditor();
            if (editorComponent instanceof JSpinner.DefaultEditor) {
              JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor) editorComponent;
              editor.getTextField().selectAll();
            }
          });
        }
      };
    }
    return editorFocusListener;
  }

  @Override
  @SuppressWarnings({"unchecked","SuspiciousMethodCalls","RedundantSuppression"})
  public T commitAndGetValue() throws InvalidValueException {
    try {
      component.commitEdit();
      T value = (T) component.getValue();
      if (null == value) {
        throw new InvalidValueException();
      }
      return value;
    }
    catch (ParseException ex) {
      throw new InvalidValueException(ex);
    }
  }

  @Override
  @SuppressWarnings({"unchecked","SuspiciousMethodCalls","RedundantSuppression"})
  public Optional<T> commitAndGetOptionalValue() {
    try {
      component.commitEdit();
    }
    catch (ParseException ex) {
      return Optional.empty();
    }
    T value = (T) component.getValue();
    return Optional.ofNullable(value);
  }

  @Override
  public JSpinner getComponent() {
    return component;
  }
}
