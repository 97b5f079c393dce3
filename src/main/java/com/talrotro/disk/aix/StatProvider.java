/*
 * Supplies Stat results on AIX by calling NativeFileSystemUtil.stat without following symbolic
 * links and wrapping the native result in an adapter. The adapter forwards each Stat getter to the
 * native object and turns its device numbers into Stat.DeviceNumber views.
 */
package com.talrotro.disk.aix;

import com.jalvelio.disk.unix.Stat;
import com.talrotro.aix.NativeFileStat;
import com.talrotro.aix.NativeFileSystemUtil;

import java.io.IOException;
import java.nio.file.LinkOption;
import java.util.Optional;

class StatProvider implements Stat.Provider {

    @Override
    public Stat stat(String path) throws IOException {
        // Because links are not followed, a path naming a symbolic link describes the link itself;
        // an IOException from the native call reaches the caller.
        return new Adapter(NativeFileSystemUtil.stat(path, LinkOption.NOFOLLOW_LINKS));
    }

    /**
     * Holds the native result and reads from it on every call; nothing is copied or cached.
     */
    private static class Adapter implements Stat {
        private final NativeFileStat delegate;

        private Adapter(NativeFileStat delegate) {
            this.delegate = delegate;
        }

        @Override
        public long getStatusChangeTime() {
            return delegate.getStatusChangeTime();
        }

        @Override
        public long getLastModifiedTime() {
            return delegate.getLastModifiedTime();
        }

        @Override
        public long getLastAccessedTime() {
            return delegate.getLastAccessedTime();
        }

        @Override
        public long getSize() {
            return delegate.getSize();
        }

        @Override
        public int getUid() {
            return delegate.getUid();
        }

        @Override
        public int getGid() {
            return delegate.getGid();
        }

        @Override
        public int getMode() {
            return delegate.getMode();
        }

        @Override
        public Stat.DeviceNumber getDeviceNumber() {
            // The view asks the native object for its device number on each getMajor and getMinor
            // call.
            return new Stat.DeviceNumber() {
                @Override
                public int getMajor() {
                    return delegate.getDeviceNumber().getMajor();
                }

                @Override
                public int getMinor() {
                    return delegate.getDeviceNumber().getMinor();
                }
            };
        }

        @Override
        public Optional<Stat.DeviceNumber> getRDeviceNumber() {
            // An empty native value stays empty; a present one is wrapped in a view over that
            // captured value.
            return delegate.getRDeviceNumber().map(rd ->
                    new Stat.DeviceNumber() {
                        @Override
                        public int getMajor() {
                            return rd.getMajor();
                        }

                        @Override
                        public int getMinor() {
                            return rd.getMinor();
                        }
                    });
        }

        @Override
        public long getLinkCount() {
            return delegate.getLinkCount();
        }

        @Override
        public long getInodeNumber() {
            return delegate.getInodeNumber();
        }

        @Override
        public boolean isBlockDevice() {
            return delegate.isBlockDevice();
        }

        @Override
        public boolean isCharacterDevice() {
            return delegate.isCharacterDevice();
        }

        @Override
        public boolean isFifo() {
            return delegate.isFifo();
        }

        @Override
        public boolean isRegularFile() {
            return delegate.isRegularFile();
        }

        @Override
        public boolean isDirectory() {
            return delegate.isDirectory();
        }

        @Override
        public boolean isSymbolicLink() {
            // Can be true only because stat was taken with NOFOLLOW_LINKS.
            return delegate.isSymbolicLink();
        }
    }
}
