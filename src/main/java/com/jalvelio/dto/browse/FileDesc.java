/*
 * Carries one file's description as a mutable bean: a no-argument constructor and a getter and
 * setter per field, with no logic between them, so a mapper or caller fills it field by field and
 * reads it back unchanged.
 */
package com.jalvelio.dto.browse;

/**
 * One file of the service machine's file system as its file system view sees it; the id is its
 * absolute path there, the parent file the id of its parent (null for a root).
 */
public class FileDesc {

    /**
     * Every field starts as null or false until its setter runs, so an unset flag reads the same
     * as a false one.
     */
    private String id;
    /**
     * Kept separately from the id; the class stores both as given and never checks that they
     * agree.
     */
    private String path;
    /**
     * Holds the parent's id as a string rather than a FileDesc, so moving up the tree means
     * looking that id up again.
     */
    private String parentFile;
    /**
     * The flags are set independently; nothing here keeps them consistent with one another, such
     * as drive with directory.
     */
    private boolean floppyDrive;
    private boolean drive;
    private boolean computerNode;
    private boolean directory;
    private boolean root;
    private boolean traversable;
    /**
     * Both text fields are stored as given; no code here derives them from the id or path.
     */
    private String systemDisplayName;
    private String systemTypeDescription;
    private boolean fileSystem;
    private boolean hiddenFile;
    private boolean fileSystemRoot;
    private boolean exists;
    private boolean absolute;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getParentFile() {
        return parentFile;
    }

    public void setParentFile(String parentFile) {
        this.parentFile = parentFile;
    }

    public boolean isFloppyDrive() {
        return floppyDrive;
    }

    public void setFloppyDrive(boolean floppyDrive) {
        this.floppyDrive = floppyDrive;
    }

    public boolean isDrive() {
        return drive;
    }

    public void setDrive(boolean drive) {
        this.drive = drive;
    }

    public boolean isComputerNode() {
        return computerNode;
    }

    public void setComputerNode(boolean computerNode) {
        this.computerNode = computerNode;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public boolean isTraversable() {
        return traversable;
    }

    public void setTraversable(boolean traversable) {
        this.traversable = traversable;
    }

    public String getSystemDisplayName() {
        return systemDisplayName;
    }

    public void setSystemDisplayName(String systemDisplayName) {
        this.systemDisplayName = systemDisplayName;
    }

    public String getSystemTypeDescription() {
        return systemTypeDescription;
    }

    public void setSystemTypeDescription(String systemTypeDescription) {
        this.systemTypeDescription = systemTypeDescription;
    }

    public boolean isFileSystem() {
        return fileSystem;
    }

    public void setFileSystem(boolean fileSystem) {
        this.fileSystem = fileSystem;
    }

    public boolean isHiddenFile() {
        return hiddenFile;
    }

    public void setHiddenFile(boolean hiddenFile) {
        this.hiddenFile = hiddenFile;
    }

    public boolean isFileSystemRoot() {
        return fileSystemRoot;
    }

    public void setFileSystemRoot(boolean fileSystemRoot) {
        this.fileSystemRoot = fileSystemRoot;
    }

    /**
     * Named with the is prefix on a boolean, so bean conventions see this as the property exists.
     */
    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public boolean isAbsolute() {
        return absolute;
    }

    public void setAbsolute(boolean absolute) {
        this.absolute = absolute;
    }
}
