/*
 * Wraps a native change-tracking library through JNA. The library is loaded once, during class
 * initialisation. create checks its arguments, calls Init and keeps the native handle that Init
 * returns. getFileChanges sizes a bitmap buffer with one bit per block, fills it through
 * GetFileChangesMap and returns it as a BitSet. close frees the handle. Every native return code
 * goes through throwIfError, which drains any queued extended errors into the thrown exception,
 * and any call on an instance after close fails with VssTrackerClosedException.
 */
package com.talrotro.vsstracker;

import com.jalvelio.common.NativeUtils;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * One instance owns one native handle, and handle is its only mutable field; AutoCloseable lets
 * try-with-resources free that handle.
 */
public class VssTracker implements AutoCloseable {

    /**
     * Holds whatever the static loader caught, or null when loading succeeded; isAvailable and
     * checkLibraryLoaded read it, so a missing library shows up as an exception on use rather than
     * as a class initialisation failure.
     */
    private static final Throwable libraryLoadException;
    /**
     * JNA proxy for the native functions, and null when loading failed; it is only used after
     * checkLibraryLoaded, or through a handle that exists only if create succeeded.
     */
    private static final VTLib vssTracker;

    /**
     * computeFlags ORs these bits into the flags argument of Init; kTraceLogging is the sign bit,
     * so the combined int can be negative.
     */
    private static final int kUseExtendedIndexBehavior = 0x00000001;
    private static final int kUseExtendedErrors = 0x20000000;
    private static final int kDebugLogging = 0x40000000;
    private static final int kTraceLogging = 0x80000000;

    /**
     * Return codes of the native functions; throwIfError accepts only kErrOk, and queryBufferSize
     * treats kWrnBufferIsNull as its success case.
     */
    private static final int kErrOk = 0;
    private static final int kWrnBufferIsNull = 1;
    private static final int kWrnEof = 2;
    private static final int kErrBufferTooSmall = -1;
    private static final int kErrInvalidParameters = -2;
    private static final int kFileNotFound = -3;
    private static final int kErrEvalRestriction = -1000;

    static {

        // The locals let each final field be assigned exactly once, whether loading succeeds or
        // not.
        Throwable err = null;
        VTLib lib = null;
        try {

            // The library is loaded explicitly first, so its functions are present when JNA binds
            // VTLib on the next line.
            NativeUtils.loadWindowsLibrary("vsstracker");

            lib = Native.load(VTLib.class);

        } catch (Throwable ex) {
            // Any Throwable, linkage errors included, is kept rather than rethrown, so the class
            // still initialises.
            err = ex;
        }

        libraryLoadException = err;
        vssTracker = lib;
    }

    /**
     * computeFlags turns these into Init flag bits; repeating a flag changes nothing because the
     * bits are ORed.
     */
    public static enum Flag {
        DEBUG_LOGGING,
        TRACE_LOGGING,
        USE_EXTENDED_ERRORS,
        USE_EXTENDED_INDEX_BEHAVIOR
    }

    /**
     * JNA binds each method to the exported native function of the same name; the int results are
     * the k* return codes, and queryBufferSize relies on a one-element LongBuffer both passing a
     * size in and receiving one back.
     */
    private static interface VTLib extends Library {

        /**
         * Writes the new native handle into handle; create passes the snapshot ids already
         * lowercased.
         */
        int Init(PointerByReference handle,
                 String volumeName,
                 String startUuid,
                 String endUuid,
                 long fileBlockSize,
                 int flags);

        int GetDiffBitmap(Pointer handle,
                          byte[] bitSet,
                          LongBuffer size);

        int GetBlock(Pointer handle,
                     byte[] buffer,
                     LongBuffer blockOffset,
                     LongBuffer numBlocksRead,
                     boolean waitForNextBlock);

        int GetFileChangesMap(Pointer handle,
                              String filePath,
                              byte[] bitSet,
                              LongBuffer size);

        int ExcludeFiles(Pointer handle,
                         PointerByReference outHandle,
                         String[] excludedFiles);

        int ExtendedErrorsAvailable();

        int LoggingAvailable();

        /**
         * getExtendedErrors keeps calling this while it returns non-zero, reading each error's
         * class from errorClass and its text from buffer.
         */
        int GetNextError(IntBuffer errorClass,
                         byte[] buffer,
                         long bufferSize);

        void FreeHandle(Pointer handle);
    }

    /**
     * Native handle from Init; close sets it to null, and checkNotClosed tests for that.
     */
    private Pointer handle;
    /**
     * These fields keep the values given to create, snapshot ids in their original case, and only
     * toString reads them.
     */
    private final String volume;
    private final String fromSnapshot;
    private final String toSnapshot;
    private final int blockSize;

    private VssTracker(Pointer handle, String volume, String fromSnapshot, String toSnapshot, int blockSize) {

        this.handle = handle;
        this.volume = volume;
        this.fromSnapshot = fromSnapshot;
        this.toSnapshot = toSnapshot;
        this.blockSize = blockSize;
    }

    /**
     * True when the static load caught nothing; create still checks for itself and throws
     * VssTrackerLibraryException if loading failed.
     */
    public static boolean isAvailable() {

        return null == libraryLoadException;
    }

    /**
     * All arguments are checked before the library is touched, so bad input fails with a Guava
     * NullPointerException or IllegalArgumentException even when the library is absent.
     */
    public static VssTracker create(String volume,
                                    String from,
                                    String to,
                                    int blockSize,
                                    Flag... flags)
            throws VssTrackerException {

        checkNotNull(volume, "volume");
        checkArgument(!volume.isEmpty(), "volume");
        checkNotNull(from, "from");
        checkArgument(!from.isEmpty(), "from");
        checkNotNull(to, "to");
        checkArgument(!to.isEmpty(), "to");
        // Sizes such as 1024 or 4097 are rejected here, before Init sees them.
        checkArgument(isValidBlockSize(blockSize), "blockSize must be 4K, 8K, 16K, 32K, 64K or 128K");
        checkLibraryLoaded();

        PointerByReference handle = new PointerByReference();

        throwIfError(vssTracker.Init(handle,
                                     volume,
                                     from.toLowerCase(),
                                     to.toLowerCase(),
                                     blockSize,
                                     computeFlags(flags)));

        // Reached only when Init returned kErrOk; handle.getValue() is the pointer that Init
        // wrote.
        return new VssTracker(handle.getValue(), volume, from, to, blockSize);
    }

    /**
     * Passing -1 makes the other overload ask the library for the buffer size, which costs one
     * extra native call.
     */
    public BitSet getFileChanges(Path file) throws VssTrackerException {

        return getFileChanges(file, -1);
    }

    /**
     * A non-negative fileSize is the file's byte length, from which computeBufferSize derives the
     * buffer; any negative value means unknown. The path must be relative and is normalised by
     * convertFilename.
     */
    public BitSet getFileChanges(Path file, long fileSize) throws VssTrackerException {

        checkNotNull(file, "file");
        checkArgument(!file.isAbsolute(), "file path must be relative");
        checkNotClosed();

        String filename = convertFilename(file);

        // Allow caller to efficiently provide the file size if they have it already, but
        // query the library if not which is obviously less efficient given the additional call.

        long bufferSize = fileSize >= 0 ? computeBufferSize(fileSize) : queryBufferSize(filename);

        // Java arrays are indexed by int, so a bitmap longer than Integer.MAX_VALUE bytes cannot
        // be allocated as one array.
        if (bufferSize > Integer.MAX_VALUE) {
            throw new VssTrackerException("File too large");
        }

        byte[] buffer = new byte[(int)bufferSize];
        // size passes the buffer length to the native call.
        LongBuffer size = LongBuffer.wrap(new long[] {bufferSize});

        try {

            // throwIfError runs inside the try, but only Error is caught, so VssTrackerException
            // and its subclasses pass through unchanged.
            throwIfError(vssTracker.GetFileChangesMap(handle, filename, buffer, size));
        }

        catch (Error error) {
            // An Error raised during the native call becomes a checked
            // VssTrackerLibraryFailedException.
            throw new VssTrackerLibraryFailedException(error);
        }

        // BitSet.valueOf maps bit i to byte i/8, bit i%8 counted from the least significant bit;
        // an empty buffer, as for fileSize 0, gives an empty BitSet.
        return BitSet.valueOf(buffer);
    }

    @Override
    public void close() {

        // Repeated calls do nothing, so FreeHandle runs at most once per handle.
        if (null != handle) {

            vssTracker.FreeHandle(handle);
            this.handle = null;
        }
    }

    @Override
    public String toString() {

        return "VssTracker{" +
               "volume='" + volume + '\'' +
               ", from='" + fromSnapshot + '\'' +
               ", to='" + toSnapshot + '\'' +
               ", blockSize=" + blockSize +
               '}';
    }

    /**
     * Example: Users\Docs\A.txt becomes /users/docs/a.txt, lowercased, with backslashes turned
     * into slashes and a leading slash added when missing.
     */
    private static String convertFilename(Path file) {

        // In source, the regex "\\\\" matches one literal backslash, so every such separator is
        // replaced.
        String filename = file.toString().toLowerCase().replaceAll("\\\\", "/");

        if (!filename.startsWith("/")) {
            filename = "/" + filename;
        }

        return filename;
    }

    /**
     * Calls GetFileChangesMap with a null buffer, so the library reports the needed byte count
     * through size; any return other than kWrnBufferIsNull, kErrOk included, throws with the
     * extended errors drained.
     */
    private long queryBufferSize(String filename) throws VssTrackerException {

        LongBuffer size = LongBuffer.allocate(1);

        int ret = vssTracker.GetFileChangesMap(handle, filename, null, size);

        // Expecting a warning that buffer is NULL

        if (ret != kWrnBufferIsNull) {
            throw new VssTrackerException("Could not determine file size in snapshot: " + getErrorMessage(ret),
                                          getExtendedErrors());
        }

        return size.get(0);
    }

    /**
     * Example with blockSize 4096: a fileSize of 10000 is 2 full blocks plus 1808 bytes, so 3
     * blocks, which fit in 1 byte; 1048576 gives 256 blocks and 32 bytes; 0 gives 0 bytes.
     */
    private long computeBufferSize(long fileSize) {

        // One bit per block, rounded up to whole blocks and whole bytes

        long numBlocks = (fileSize / blockSize) + (((fileSize % blockSize) != 0) ? 1 : 0);
        return (numBlocks / 8) + (((numBlocks % 8) != 0) ? 1 : 0);
    }

    private void checkNotClosed() throws VssTrackerClosedException {
        if (null == handle) {
            throw new VssTrackerClosedException();
        }
    }

    /**
     * Example: DEBUG_LOGGING with USE_EXTENDED_ERRORS gives 0x40000000 | 0x20000000 = 0x60000000;
     * no flags gives 0.
     */
    private static int computeFlags(VssTracker.Flag[] flags) {

        int value = 0;

        for (Flag flag : flags) {

            switch (flag) {

                case DEBUG_LOGGING:
                    value |= kDebugLogging;
                    break;

                case TRACE_LOGGING:
                    value |= kTraceLogging;
                    break;

                case USE_EXTENDED_ERRORS:
                    value |= kUseExtendedErrors;
                    break;

                case USE_EXTENDED_INDEX_BEHAVIOR:
                    value |= kUseExtendedIndexBehavior;
                    break;

                // Reached only if Flag gains a constant that has no case here.
                default:
                    throw new AssertionError("Unimplemented flag " + flag);
            }
        }

        return value;
    }

    /**
     * Only the six powers of two from 4096 to 131072 pass.
     */
    private static boolean isValidBlockSize(int blockSize) {

        return (blockSize == 4096) ||
               (blockSize == 8192) ||
               (blockSize == 16384) ||
               (blockSize == 32768) ||
               (blockSize == 65536) ||
               (blockSize == 131072);
    }

    private static void checkLibraryLoaded() throws VssTrackerLibraryException {
        if (null != libraryLoadException) {
            throw new VssTrackerLibraryException(libraryLoadException);
        }
    }

    /**
     * Gives the text for a return code; any code not listed becomes Unknown error (n).
     */
    private static String getErrorMessage(int code) {

        switch (code) {

            case kFileNotFound:
                return "File not found";

            case kWrnEof:
                return "Warning: EOF";

            case kWrnBufferIsNull:
                return "Warning: Buffer is null";

            case kErrOk:
                return "OK";

            case kErrBufferTooSmall:
                return "Buffer too small";

            case kErrInvalidParameters:
                return "Invalid parameters";

            case kErrEvalRestriction:
                return "Evaluation restriction";
        }

        return "Unknown error (" + code + ")";
    }

    /**
     * Only kErrOk returns normally. kErrInvalidParameters and kFileNotFound get their own
     * subclasses, and every other code, warnings such as kWrnEof included, throws a plain
     * VssTrackerException. The native error queue is drained while the exception is built.
     */
    private static void throwIfError(int code) throws VssTrackerException {

        switch (code) {

            case kErrOk:
                return;

            case kErrInvalidParameters:
                throw new VssTrackerInvalidParameterException(getErrorMessage(code), getExtendedErrors());

            case kFileNotFound:
                throw new VssTrackerFileNotFoundException(getErrorMessage(code), getExtendedErrors());
        }

        throw new VssTrackerException(getErrorMessage(code), getExtendedErrors());
    }

    /**
     * Returns an empty list when the library reports no extended errors; otherwise it collects
     * entries until GetNextError returns zero.
     */
    private static List<VssTrackerException.ExtendedError> getExtendedErrors() {

        if (vssTracker.ExtendedErrorsAvailable() == 0) {
            return Collections.emptyList();
        }

        List<VssTrackerException.ExtendedError> errors = new ArrayList<>();

        IntBuffer errorType = IntBuffer.allocate(1);
        byte[] buffer = new byte[16384];

        while (0 != vssTracker.GetNextError(errorType, buffer, buffer.length)) {

            // The whole buffer is decoded, and trim strips the trailing NUL characters because
            // they fall below U+0020.
            String description = new String(buffer, StandardCharsets.UTF_8).trim();
            errors.add(new VssTrackerException.ExtendedError(getErrorType(errorType.get(0)), description));
            // Zeroing the buffer keeps the tail of a longer earlier message out of a shorter later
            // one.
            Arrays.fill(buffer, (byte)0);
        }

        return errors;
    }

    /**
     * Maps a numeric error class to a name; any unlisted value becomes Unknown(n).
     */
    private static String getErrorType(int errorType) {

        switch (errorType) {

            case 1:
                return "IO";

            case 10:
                return "NtfsErrorsEnd";

            case 12:
                return "GimletParseFailed";

            case 3:
                return "NtfsParseFailed";

            case 14:
                return "GimletEndSnapshotNotFound";

            case 11:
                return "SnapshotQueueFailed";

            case 2:
                return "Param";

            case 13:
                return "GimletStartSnapshotNotFound";

            default:
                return String.format("Unknown(%d)", errorType);
        }
    }
}
