/*
 * Reads facts about the host from the C library through JNA: the physical memory size, whether the
 * machine reports a logical partition name, and the table of mounted filesystems. Each static
 * method calls LibC, checks the return code and turns the native result into Java values. Memory
 * and partition queries report failure as an empty Optional. The mount query works in two passes:
 * it asks for the needed buffer size, fills a buffer of that size, then walks its variable-length
 * records into immutable VMount objects, and failures go through LibCException.throwIf.
 */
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

public class SystemInfo {
    /**
     * The SC_PHYSMEM value is read as a long, and Long.MAX_VALUE is treated as "not available", so
     * callers get an empty result instead of that number.
     */
    public static OptionalLong getPhysicalMemory() {
        long mem = LibC.INSTANCE.getsystemcfg(LibC.SC_PHYSMEM).longValue();
        if (mem == Long.MAX_VALUE) {
            return OptionalLong.empty();
        }

        return OptionalLong.of(mem);
    }

    public static Optional<Boolean> isLPAR() {
        LibC.lpar_info_format1 info = new LibC.lpar_info_format1();
        // A return of 0 means the structure was filled; any other value yields an empty Optional
        // rather than a guess.
        int ret = LibC.INSTANCE.lpar_get_info(LibC.LPAR_INFO_FORMAT1, info, LibC.lpar_info_format1.SIZE);
        if (ret == 0) {
            String lpar_name = Native.toString(info.lpar_name);
            // A partition name equal to "null" in any letter case counts as not an LPAR; any other
            // name, even an empty one, counts as one.
            return Optional.of(!"null".equalsIgnoreCase(lpar_name));
        } else {
            return Optional.empty();
        }
    }

    public static List<VMount> getMountedFilesystems() {
        // The first call gets only a 4-byte buffer; the code expects it to return 0 and leave the
        // byte count the full table needs in that first int.
        Memory size = new Memory(4);
        int ret = LibC.INSTANCE.mntctl(LibC.MCTL_QUERY, new NativeLong(size.size()), size);
        LibCException.throwIf(ret != 0);

        // The buffer is sized exactly from the count read back, so the second call can hold the
        // whole table.
        Memory buf = new Memory(size.getInt(0));
        ret = LibC.INSTANCE.mntctl(LibC.MCTL_QUERY, new NativeLong(buf.size()), buf);
        // The second call's return value is taken as the number of records; zero or a negative
        // value is treated as a failure.
        LibCException.throwIf(ret <= 0);

        List<VMount> mounts = new ArrayList<>();

        int offset = 0;
        for (int i = 0; i < ret; i++) {
            // Each record stores its own total length in the int at byte 4; this length moves
            // offset to the next record.
            int len = buf.getInt(offset + 4);

            // fsid follows two ints and one native long. With an 8-byte NativeLong it sits at
            // record byte 16, and the fixed fields start at byte 24.
            long fsid = buf.getNativeLong(offset + 8 + NativeLong.SIZE).longValue();

            int fixedOff = offset + 8 + NativeLong.SIZE*2;
            int vfsNum = buf.getInt(fixedOff);
            // The mount time is a 32-bit count of seconds since the epoch.
            Instant time = Instant.ofEpochSecond(buf.getInt(fixedOff + 4));
            // The int at fixedOff + 8 is skipped; flags and gfsType follow it.
            int flags = buf.getInt(fixedOff + 12);
            int gfsType = buf.getInt(fixedOff + 16);

            // The data array holds six 4-byte entries, each a short offset measured from the
            // record start and a short size. For example, the stub entry is at +0x4, and its size
            // is at +0x6.
            int dataArrayOff = fixedOff + 20;
            int objectOff = offset + buf.getShort(dataArrayOff+0x0);
            int objectSize = buf.getShort(dataArrayOff+0x0+0x2);
            // Native.toString stops at the first NUL byte, so padding inside the declared size is
            // dropped.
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
            // The info area is kept as raw bytes because its layout is not decoded here.
            byte[] info = buf.getByteArray(infoOff, infoSize);

            int argsOff = offset + buf.getShort(dataArrayOff+0x14);
            int argsSize = buf.getShort(dataArrayOff+0x14+0x2);
            String args = Native.toString(buf.getByteArray(argsOff, argsSize));

            mounts.add(new VMount(fsid, vfsNum, time, flags, gfsType, object, stub, host, hostname, info, args));

            offset += len;
        }

        return mounts;
    }

    /**
     * Holds one parsed mount record. Every field is final, and the info bytes are copied on the
     * way in and on the way out, so no caller can change the stored array.
     */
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
            // The array is copied so the caller's buffer and this object do not share state; a
            // null info throws here.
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
         * True only when every bit of the given mask is set. For example, with flags 0b101, mask
         * 0b100 gives true and mask 0b110 gives false. A mask of 0 is always true.
         */
        public boolean hasFlags(int flags) {
            return (this.flags & flags) == flags;
        }

        /**
         * Names are added in a fixed order, one for each known flag bit that is set. Bits with no
         * name are ignored, and no set bits gives an empty list.
         */
        public List<String> getFlagNames() {
            List<String> f = new ArrayList<String>();

            if ((flags & LibC.VFS_READONLY) != 0) f.add("READONLY");
            if ((flags & LibC.VFS_REMOVABLE) != 0) f.add("REMOVABLE");
            if ((flags & LibC.VFS_DEVMOUNT) != 0) f.add("DEVMOUNT");
            if ((flags & LibC.VFS_REMOTE) != 0) f.add("REMOTE");
            if ((flags & LibC.VFS_SYSV_MOUNT) != 0) f.add("SYSV_MOUNT");
            if ((flags & LibC.VFS_UNMOUNTING) != 0) f.add("UNMOUNTING");
            if ((flags & LibC.VFS_NOSUID) != 0) f.add("NOSUID");
            if ((flags & LibC.VFS_NODEV) != 0) f.add("NODEV");
            if ((flags & LibC.VFS_NOINTEG) != 0) f.add("NOINTEG");
            if ((flags & LibC.VFS_NOMANAGER) != 0) f.add("NOMANAGER");
            if ((flags & LibC.VFS_NOCASE) != 0) f.add("NOCASE");
            if ((flags & LibC.VFS_UPCASE) != 0) f.add("UPCASE");
            if ((flags & LibC.VFS_NBC) != 0) f.add("NBC");
            if ((flags & LibC.VFS_MIND) != 0) f.add("MIND");
            if ((flags & LibC.VFS_RBR) != 0) f.add("RBR");
            if ((flags & LibC.VFS_RBW) != 0) f.add("RBW");
            if ((flags & LibC.VFS_DISCONNECTED) != 0) f.add("DISCONNECTED");
            if ((flags & LibC.VFS_SHUTDOWN) != 0) f.add("SHUTDOWN");
            if ((flags & LibC.VFS_VMOUNTOK) != 0) f.add("VMOUNTOK");
            if ((flags & LibC.VFS_SUSER) != 0) f.add("SUSER");
            if ((flags & LibC.VFS_SOFT_MOUNT) != 0) f.add("SOFT_MOUNT");
            if ((flags & LibC.VFS_UNMOUNTED) != 0) f.add("UNMOUNTED");
            if ((flags & LibC.VFS_DEADMOUNT) != 0) f.add("DEADMOUNT");
            if ((flags & LibC.VFS_SNAPSHOT) != 0) f.add("SNAPSHOT");
            if ((flags & LibC.VFS_VCM_ON) != 0) f.add("VCM_ON");
            if ((flags & LibC.VFS_VCM_MONITOR) != 0) f.add("VCM_MONITOR");
            if ((flags & LibC.VFS_ATIMEOFF) != 0) f.add("ATIMEOFF");
            if ((flags & LibC.VFS_READMOSTLY) != 0) f.add("READMOSTLY");
            if ((flags & LibC.VFS_CIOR) != 0) f.add("CIOR");
            if ((flags & LibC.VFS_CIO) != 0) f.add("CIO");
            if ((flags & LibC.VFS_DIO) != 0) f.add("DIO");

            return f;
        }

        public int getGfsType() {
            return gfsType;
        }

        /**
         * Types not in the table are shown as "unknown_" followed by the number, so 99 becomes
         * "unknown_99".
         */
        public String getGfsTypeName() {
            switch (gfsType) {
            case LibC.MNT_J2: return "jfs2";
            case LibC.MNT_NAMEFS: return "namefs";
            case LibC.MNT_NFS: return "nfs";
            case LibC.MNT_JFS: return "jfs";
            case LibC.MNT_CDROM: return "cdrom";
            case LibC.MNT_PROCFS: return "procfs";
            case LibC.MNT_SFS: return "sfs";
            case LibC.MNT_CACHEFS: return "cachefs";
            case LibC.MNT_NFS3: return "nfs3";
            case LibC.MNT_AUTOFS: return "autofs";
            case LibC.MNT_POOLFS: return "poolfs";
            case LibC.MNT_VXFS: return "vxfs";
            case LibC.MNT_VXODM: return "vxodm";
            case LibC.MNT_UDF: return "udf";
            case LibC.MNT_NFS4: return "nfs4";
            case LibC.MNT_RFS4: return "rfs4";
            case LibC.MNT_CIFS: return "cifs";
            case LibC.MNT_PMEMFS: return "pmemfs";
            case LibC.MNT_AHAFS: return "ahafs";
            case LibC.MNT_STNFS: return "stnfs";
            case LibC.MNT_ASMFS: return "asmfs";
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
            // Each call returns a fresh copy, so changes by the caller never reach the stored
            // bytes.
            return Arrays.copyOf(info, info.length);
        }

        public String getArgs() {
            return args;
        }

        /**
         * Same test as hasFlags(LibC.VFS_READONLY).
         */
        public boolean isReadOnly() {
            return (flags & LibC.VFS_READONLY) != 0;
        }
    }
}
