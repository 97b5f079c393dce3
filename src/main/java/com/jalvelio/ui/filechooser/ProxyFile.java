/*
 * Presents a FileDesc as a java.io.File so file-chooser code can treat it like a local file.
 * Existence, type and path queries are answered from the descriptor, writes are reported as
 * impossible, and the parent is looked up through the given ParentSupplier.
 */
package com.jalvelio.ui.filechooser;

import com.jalvelio.dto.browse.FileDesc;

import java.io.File;
import java.util.Objects;
import java.util.Optional;

public class ProxyFile extends File {

  private final FileDesc fileDesc;
  private final ParentSupplier parentSupplier;

  ProxyFile(ParentSupplier parentSupplier, FileDesc fileDesc) {
    // The File base path is the descriptor id, while getPath and getAbsolutePath return the
    // descriptor path instead.
    super(fileDesc.getId());
    this.fileDesc = fileDesc;
    this.parentSupplier = parentSupplier;
  }

  public FileDesc getFileDesc() {
    return fileDesc;
  }

  @Override
  public boolean exists() {
    return fileDesc.isExists();
  }

  @Override
  public boolean isAbsolute() {
    return fileDesc.isAbsolute();
  }

  @Override
  public boolean isDirectory() {
    return fileDesc.isDirectory();
  }

  @Override
  public String getPath() {
    return fileDesc.getPath();
  }

  @Override
  public boolean canWrite() {
    return false;
  }

  @Override
  public File getParentFile() {
    // An empty Optional from the supplier becomes null, File's convention for having no parent.
    return parentSupplier.getParent(fileDesc).orElse(null);
  }

  @Override
  public File getCanonicalFile() {
    return this;
  }

  @Override
  public String getAbsolutePath() {
    return fileDesc.getPath();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (Objects.isNull(o) || !(o instanceof File)) {
      return false;
    }
    File file = (File) o;
    // Matches any File, including a plain one, whose absolute path equals this descriptor's path.
    return file.getAbsolutePath().equals(getAbsolutePath());
  }

  @Override
  public int hashCode() {
    return 31 * (fileDesc != null ? fileDesc.hashCode() : 0);
  }

  interface ParentSupplier {
    Optional<File> getParent(FileDesc fileDesc);
  }
}
