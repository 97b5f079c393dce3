/*
 * Answers the UI's file chooser from this machine's FileSystemView. Each endpoint takes paths as
 * strings, asks the view, and turns each resulting File into a FileDesc through describe. A
 * description uses the absolute path as both id and path, so an id the UI gets back can be sent
 * again as the id, folder or parent parameter of another call. Apart from the shared view, no
 * state is kept between calls.
 */
package com.jalvelio.service;

import com.jalvelio.dto.browse.FileDesc;

import java.io.File;
import java.util.Arrays;
import java.util.Optional;

import javax.swing.filechooser.FileSystemView;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lets the UI's file chooser browse this machine's file system: each call answers what this
 * machine's file system view answers, with files named by their absolute paths.
 */
@RestController
@RequestMapping("browse")
public class BrowseController {

    /**
     * The platform's default view, fetched once and used by every endpoint.
     */
    private final FileSystemView fileSystemView = FileSystemView.getFileSystemView();

    /**
     * Not found (404) when no file has this path.
     */
    @GetMapping("file")
    public ResponseEntity<FileDesc> getFile(@RequestParam("id") String id) {
        File file = new File(id);
        // The exists check comes before describe, so no description is built for a missing path;
        // the empty Optional becomes the 404.
        return ResponseEntity.of(Optional.of(file).filter(File::exists).map(this::describe));
    }

    @GetMapping("parent")
    public Boolean isParent(@RequestParam("folder") String folder, @RequestParam("file") String file) {
        // Returns the view's answer unchanged; neither path is made absolute first.
        return fileSystemView.isParent(new File(folder), new File(file));
    }

    /**
     * The child need not exist.
     */
    @GetMapping("child")
    public FileDesc getChild(@RequestParam("parent") String parent, @RequestParam("fileName") String fileName) {
        // Unlike getFile, a missing child still gets a description, with exists set to false.
        return describe(fileSystemView.getChild(new File(parent), fileName));
    }

    @GetMapping("roots")
    public FileDesc[] getRoots() {
        return describeAll(fileSystemView.getRoots());
    }

    /**
     * All entries, hidden ones too; the descriptions say which are hidden.
     */
    @GetMapping("files")
    public FileDesc[] getFiles(@RequestParam("id") String id) {
        return describeAll(fileSystemView.getFiles(new File(id), false));
    }

    @GetMapping("homeDirectory")
    public FileDesc getHomeDirectory() {
        return describe(fileSystemView.getHomeDirectory());
    }

    @GetMapping("defaultDirectory")
    public FileDesc getDefaultDirectory() {
        return describe(fileSystemView.getDefaultDirectory());
    }

    private FileDesc[] describeAll(File[] files) {
        // Keeps the view's order; an empty array gives an empty array.
        return Arrays.stream(files).map(this::describe).toArray(FileDesc[]::new);
    }

    private FileDesc describe(File file) {
        FileDesc desc = new FileDesc();
        // A relative path such as "docs" is resolved against the working directory here, so the id
        // the UI receives is always absolute.
        desc.setId(file.getAbsolutePath());
        desc.setPath(file.getAbsolutePath());
        File parent = fileSystemView.getParentDirectory(file);
        // The view can answer null; the description then carries a null parent rather than
        // failing.
        desc.setParentFile(parent == null ? null : parent.getAbsolutePath());
        desc.setFloppyDrive(fileSystemView.isFloppyDrive(file));
        desc.setDrive(fileSystemView.isDrive(file));
        desc.setComputerNode(fileSystemView.isComputerNode(file));
        desc.setDirectory(file.isDirectory());
        desc.setRoot(fileSystemView.isRoot(file));
        // isTraversable returns a Boolean that may be null; only TRUE counts, so null becomes
        // false.
        desc.setTraversable(Boolean.TRUE.equals(fileSystemView.isTraversable(file)));
        desc.setSystemDisplayName(fileSystemView.getSystemDisplayName(file));
        desc.setSystemTypeDescription(fileSystemView.getSystemTypeDescription(file));
        desc.setFileSystem(fileSystemView.isFileSystem(file));
        desc.setHiddenFile(fileSystemView.isHiddenFile(file));
        desc.setFileSystemRoot(fileSystemView.isFileSystemRoot(file));
        desc.setExists(file.exists());
        desc.setAbsolute(file.isAbsolute());
        return desc;
    }
}
