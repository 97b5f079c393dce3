/*
 * Bundles three layered selection model editors (the writer selection editor, the
 * ignore-last-modified editor and the mandatory-patching editor) and merges two bundles editor by
 * editor.
 */
package com.jalvelio.common.vss;

import com.jalvelio.selection.basic.BasicLayeredSelectionModelEditor;
import com.google.common.base.Preconditions;

public class VssWriterEditors {
  private final BasicLayeredSelectionModelEditor vssWriterSelectionModelEditor;
  private final BasicLayeredSelectionModelEditor ignoreLastModifiedEditor;
  private final BasicLayeredSelectionModelEditor mandatoryPatchingEditor;

  /**
   * Rejects null for each editor with a NullPointerException naming the argument, so the getters
   * never return null.
   */
  public VssWriterEditors(BasicLayeredSelectionModelEditor vssWriterSelectionModelEditor,
      BasicLayeredSelectionModelEditor ignoreLastModifiedEditor,
      BasicLayeredSelectionModelEditor mandatoryPatchingEditor) {
    this.vssWriterSelectionModelEditor = Preconditions.checkNotNull(vssWriterSelectionModelEditor, "vssWriterSelectionModelEditor");
    this.ignoreLastModifiedEditor = Preconditions.checkNotNull(ignoreLastModifiedEditor, "ignoreLastModifiedEditor");
    this.mandatoryPatchingEditor = Preconditions.checkNotNull(mandatoryPatchingEditor, "mandatoryPatchingEditor");
  }

  public BasicLayeredSelectionModelEditor getVssWriterSelectionModelEditor() {
    return vssWriterSelectionModelEditor;
  }

  public BasicLayeredSelectionModelEditor getIgnoreLastModifiedEditor() {
    return ignoreLastModifiedEditor;
  }

  public BasicLayeredSelectionModelEditor getMandatoryPatchingEditor() {
    return mandatoryPatchingEditor;
  }

  /**
   * Builds a new bundle by merging each editor with the matching one from that; this bundle's
   * fields stay as they were, and a null argument throws NullPointerException.
   */
  public VssWriterEditors merge(VssWriterEditors that) {
    return new VssWriterEditors(
        vssWriterSelectionModelEditor.merge(that.vssWriterSelectionModelEditor),
        ignoreLastModifiedEditor.merge(that.ignoreLastModifiedEditor),
        mandatoryPatchingEditor.merge(that.mandatoryPatchingEditor)
    );
  }
}
