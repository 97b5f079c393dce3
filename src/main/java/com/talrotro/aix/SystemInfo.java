package com.talrotro.aix;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;

/**
 * Static helpers that read AIX host facts through LibC; each call queries the system again and
 * nothing is cached.
 */
public class SystemInfo {
    public static OptionalLong getPhysicalMemory() {
        // Long.MAX_VALUE is treated as "no value" and reported as empty rather than as a memory
        // size.
        long mem = LibC.INSTANCE.getsystemcfg(LibC.SC_PHYSMEM).longValue();
        if (mem == Long.MAX_VALUE) {
            return OptionalLong.empty();
        }

        return OptionalLong.of(mem);
    }

    /**
     * Empty means lpar_get_info failed; a partition name of "null", in any case, counts as not an
     * LPAR.
     */
    public static Optional<Boolean> isLPAR() {
        LibC.lpar_info_format1 info = new LibC.lpar_info_format1();
        int ret = LibC.INSTANCE.lpar_get_info(LibC.LPAR_INFO_FORMAT1, info, LibC.lpar_info_format1.SIZE);
        if (ret == 0) {
            String lpar_name = Native.toString(info.lpar_name);
            return Optional.of(!"null".equalsIgnoreCase(lpar_name));
        } else {
            return Optional.empty();
        }
    }

    /**
     * Two mntctl calls: the first, with a 4-byte buffer, only learns the needed size from the int
     * at offset 0; the second fills a buffer of that size and returns the entry count.
     */
    public static List<VMount> getMountedFilesystems() {
        Memory size = new Memory(4);
        int ret = LibC.INSTANCE.mntctl(LibC.MCTL_QUERY, new NativeLong(size.size()), size);
        // The sizing call is expected to return 0; any other result throws before a buffer is
        // allocated.
        LibCException.throwIf(ret != 0);

        Memory buf = new Memory(size.getInt(0));
        ret = LibC.INSTANCE.mntctl(LibC.MCTL_QUERY, new NativeLong(buf.size()), buf);
        // Zero or negative here means an error or no entries, and both throw, so an empty list is
        // never returned.
        LibCException.throwIf(ret <= 0);

        List<VMount> mounts = new ArrayList<>();

        int offset = 0;
        // Entries are variable-length and packed back to back; each entry's length at offset+4
        // moves the cursor to the next one.
        for (int i = 0; i < ret; i++) {
            int len = buf.getInt(offset + 4);

            long fsid = buf.getNativeLong(offset + 8 + NativeLong.SIZE).longValue();

            // The fixed fields start after 8 bytes plus two native longs, so every offset below
            // shifts with the platform's NativeLong size (4 or 8).
            int fixedOff = offset + 8 + NativeLong.SIZE*2;
            int vfsNum = buf.getInt(fixedOff);
            Instant time = Instant.ofEpochSecond(buf.getInt(fixedOff + 4));
            int flags = buf.getInt(fixedOff + 12);
            int gfsType = buf.getInt(fixedOff + 16);

            // Six 4-byte slots follow, each a short offset from the entry start and a short
            // length; for example slot 0x8 holds the host's offset and slot 0xA its size.
            int dataArrayOff = fixedOff + 20;
            int objectOff = offset + buf.getShort(dataArrayOff+0x0);
            int objectSize = buf.getShort(dataArrayOff+0x0+0x2);
            // Native.toString stops at the first NUL, so padding inside the given size is dropped.
            String object = Native.toString(buf.getByteArray(objectOff, objectSize));

            int stubOff = offset + buf.getShort(dataArrayOff+0x4);
            int stubSize = buf.getShort(dataArrayOff+0x4+0x2);
            String stub = Native.toString(buf.getByteArray(stubOff, stubSize));

            int hostOff = offset + buf.getShort(dataArrayOff+0x8);
            int hostSize = buf.getShort(dataArrayOff+0x8+0x2);
            String host = Native.toString(buf.getByteArray(hostOff, hostSize));

            int hostnameOff = offset + buf.getShort(dataArrayOff+0xC);
            int hostnameSize = buf.getShort(dataArrayOff+0xC+0x2);
            String hostname = Native.toString(buf.getByteArray(hostnameOff, hostnameSize));

            int infoOff = offset + buf.getShort(dataArrayOff+0x10);
            int infoSize = buf.getShort(dataArrayOff+0x10+0x2);
            // Info is kept as raw bytes, not text.
            byte[] info = buf.getByteArray(infoOff, infoSize);

            int argsOff = offset + buf.getShort(dataArrayOff+0x14);
            int argsSize = buf.getShort(dataArrayOff+0x14+0x2);
            String args = Native.toString(buf.getByteArray(argsOff, argsSize));

            mounts.add(new VMount(fsid, vfsNum, time, flags, gfsType, object, stub, host, hostname, info, args));

            offset += len;
        }

        return mounts;
    }

    public static class VMount {
        private final long fsId;
        private final int vfsNumber;
        private final Instant mountTime;
        private final int flags;
        private final int gfsType;
        private final String object;
        private final String stub;
        private final String host;
        private final String hostname;
        private final byte[] info;
        private final String args;

        public VMount(long fsId, int vfsNumber, Instant mountTime, int flags, int gfsType, String object, String stub, String host, String hostname, byte[] info, String args) {
            this.fsId = fsId;
            this.vfsNumber = vfsNumber;
            this.mountTime = mountTime;
            this.flags = flags;
            this.gfsType = gfsType;
            this.object = object;
            this.stub = stub;
            this.host = host;
            this.hostname = hostname;
            // Copied so later changes to the caller's array do not reach this object; a null array
            // throws here.
            this.info = Arrays.copyOf(info, info.length);
            this.args = args;
        }

        public long getFsId() {
            return fsId;
        }

        public int getVfsNumber() {
            return vfsNumber;
        }

        public Instant getMountTime() {
            return mountTime;
        }

        public int getFlags() {
            return flags;
        }

        /**
         * True only when every bit in the argument is set; passing 0 always returns true.
         */
        public boolean hasFlags(int flags) {
            return (this.flags & flags) == flags;
        }

        /**
         * Names are listed in bit order; bit 0x08000000 has no name and is never listed.
         */
        public List<String> getFlagNames() {
            List<String> f = new ArrayList<String>();

            if ((flags & 0x00000001) != 0) f.add("READONLY");
            if ((flags & 0x00000002) != 0) f.add("REMOVABLE");
            if ((flags & 0x00000004) != 0) f.add("DEVMOUNT");
            if ((flags & 0x00000008) != 0) f.add("REMOTE");
            if ((flags & 0x00000010) != 0) f.add("SYSV_MOUNT");
            if ((flags & 0x00000020) != 0) f.add("UNMOUNTING");
            if ((flags & 0x00000040) != 0) f.add("NOSUID");
            if ((flags & 0x00000080) != 0) f.add("NODEV");
            if ((flags & 0x00000100) != 0) f.add("NOINTEG");
            if ((flags & 0x00000200) != 0) f.add("NOMANAGER");
            if ((flags & 0x00000400) != 0) f.add("NOCASE");
            if ((flags & 0x00000800) != 0) f.add("UPCASE");
            if ((flags & 0x00001000) != 0) f.add("NBC");
            if ((flags & 0x00002000) != 0) f.add("MIND");
            if ((flags & 0x00004000) != 0) f.add("RBR");
            if ((flags & 0x00008000) != 0) f.add("RBW");
            if ((flags & 0x00010000) != 0) f.add("DISCONNECTED");
            if ((flags & 0x00020000) != 0) f.add("SHUTDOWN");
            if ((flags & 0x00040000) != 0) f.add("VMOUNTOK");
            if ((flags & 0x00080000) != 0) f.add("SUSER");
            if ((flags & 0x00100000) != 0) f.add("SOFT_MOUNT");
            if ((flags & 0x00200000) != 0) f.add("UNMOUNTED");
            if ((flags & 0x00400000) != 0) f.add("DEADMOUNT");
            if ((flags & 0x00800000) != 0) f.add("SNAPSHOT");
            if ((flags & 0x01000000) != 0) f.add("VCM_ON");
            if ((flags & 0x02000000) != 0) f.add("VCM_MONITOR");
            if ((flags & 0x04000000) != 0) f.add("ATIMEOFF");
            if ((flags & 0x10000000) != 0) f.add("READMOSTLY");
            if ((flags & 0x20000000) != 0) f.add("CIOR");
            if ((flags & 0x40000000) != 0) f.add("CIO");
            if ((flags & 0x80000000) != 0) f.add("DIO");

            return f;
        }

        public int getGfsType() {
            return gfsType;
        }

        public String getGfsTypeName() {
            // Codes absent from this table come back as "unknown_" plus the number instead of
            // failing.
            switch (gfsType) {
            case 0: return "jfs2";
            case 1: return "namefs";
            case 2: return "nfs";
            case 3: return "jfs";
            case 5: return "cdrom";
            case 6: return "procfs";
            case 16: return "sfs";
            case 17: return "cachefs";
            case 18: return "nfs3";
            case 19: return "autofs";
            case 20: return "poolfs";
            case 32: return "vxfs";
            case 33: return "vxodm";
            case 34: return "udf";
            case 35: return "nfs4";
            case 36: return "rfs4";
            case 37: return "cifs";
            case 38: return "pmemfs";
            case 39: return "ahafs";
            case 40: return "stnfs";
            case 41: return "asmfs";
            default: return "unknown_" + gfsType;
            }
        }

        public String getObject() {
            return object;
        }

        public String getStub() {
            return stub;
        }

        public String getHost() {
            return host;
        }

        public String getHostname() {
            return hostname;
        }

        public byte[] getInfo() {
            // Returns a copy, so callers cannot change the stored bytes.
            return Arrays.copyOf(info, info.length);
        }

        public String getArgs() {
            return args;
        }

        /**
         * Same test as hasFlags(0x1), the READONLY bit.
         */
        public boolean isReadOnly() {
            return (flags & LibC.VFS_READONLY) != 0;
        }
    }
}
