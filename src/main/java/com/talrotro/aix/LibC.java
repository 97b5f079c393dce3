package com.talrotro.aix;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Structure;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;

@SuppressFBWarnings({
        "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD", "NM_CLASS_NAMING_CONVENTION", "UUF_UNUSED_FIELD"
})
public interface LibC extends Library {
	String NAME = "c";
	// The library is loaded once, when the interface is first initialised. If libc cannot be
	// loaded, the interface fails to initialise.
	LibC INSTANCE = Native.load(NAME, LibC.class);

	// Returns 0 on success, leaving a NUL-terminated message in out. sizeOfOut must not exceed
	// out.length.
	int strerror_r(int errno, byte[] out, int sizeOfOut);

	// For MCTL_QUERY, size is the length of the buffer. The return value follows the platform's
	// mntctl contract.
	int mntctl(int command, NativeLong size, Object buffer);

	int uvmount(int vfsNumber, int flags);

	// size is the total byte length of vmt, header included.
	int vmount(vmount vmt, int size);

	// param takes one of the SC_* selectors below.
	NativeLong getsystemcfg(int param);

	// The command is LPAR_INFO_FORMAT1 and the buffer is an lpar_info_format1; size is expected to
	// be lpar_info_format1.SIZE.
	int lpar_get_info(int command, Object buffer, int size);

	int    LPAR_INFO_FORMAT1   = 1;
	int SC_ARCH         = 1;        /* processor architecture */
	int SC_IMPL         = 2;        /* processor implementation */
	int SC_VERS         = 3;        /* processor version */
	int SC_WIDTH        = 4;        /* kernel's operating mode */
	int SC_NCPUS        = 5;        /* number of online cpus */
	int SC_L1C_ATTR     = 6;        /* level 1 cache present and attr */
	int SC_L1C_ISZ      = 7;        /* level 1 icache size in bytes */
	int SC_L1C_DSZ      = 8;        /* level 1 dcache size in bytes */
	int SC_L1C_ICA      = 9;        /* level 1 icache associativity */
	int SC_L1C_DCA      = 10;       /* level 1 dcache associativity */
	int SC_L1C_IBS      = 11;       /* level 1 icache block size in bytes */
	int SC_L1C_DBS      = 12;       /* level 1 dcache block size in bytes */
	int SC_L1C_ILS      = 13;       /* level 1 icache line size in bytes */
	int SC_L1C_DLS      = 14;       /* level 1 dcache line size in bytes */
	int SC_L2C_SZ       = 15;       /* level 2 cache size in bytes */
	int SC_L2C_AS       = 16;       /* level 2 cache associativity */
	int SC_TLB_ATTR     = 17;       /* TLB size, attr */
	int SC_ITLB_SZ      = 18;       /* I TLB size */
	int SC_DTLB_SZ      = 19;       /* D TLB size */
	int SC_ITLB_ATT     = 20;       /* I TLB associativity */
	int SC_DTLB_ATT     = 21;       /* D TLB associativity */
	int SC_RESRV_SZ     = 22;       /* Reservation size in bytes */
	int SC_PRI_LC       = 23;       /* Processor Line Cache Line Size */
	int SC_PRO_LC       = 24;       /* Processor hdw prefetch cache Size */
	int SC_RTC_TYPE     = 25;       /* returns the platform Real Time Clock type available */
	int SC_VIRT_AL      = 26;       /* returns the segment virtualization value */
	int SC_CAC_CONG     = 27;       /* Cache congruence class size in bytes */
	int SC_MOD_ARCH     = 28;       /* Modified type of processor architecture */
	int SC_MOD_IMPL     = 29;       /* Modified type of processor implementation */
	int SC_XINT         = 30;       /* XINT IC controller freq */
	int SC_XFRAC        = 31;       /* XFRAC Speculative execution freq */
	int SC_KRN_ATTR     = 32;       /* 64-bit capable? */
	int SC_PHYSMEM      = 33;       /* Physical memory size */
	int SC_SLB_ATTR     = 34;       /* SLB size, attr */
	int SC_SLB_SZ       = 35;       /* SLB table size */
	int SC_ORIG_NCPUS   = 36;       /* original number of cpus */
	int SC_MAX_NCPUS    = 37;       /* max number of ncpus */
	int SC_MAX_REALADDR = 38;       /* max real memory address in bytes */
	int SC_ORIG_ENT_CAP = 39;       /* original entitled capacity */
	int SC_ENT_CAP      = 40;       /* current entitled capacity */
	int SC_DISP_WHE     = 41;       /* current dispatch wheel interval */
	int SC_CAPINC       = 42;       /* current ent capacity increment */
	int SC_VCAPW        = 43;       /* current variable capacity weight */
	int SC_SPLP_STAT    = 44;       /* SPLPAR status and capability */
	int SC_SMT_STAT     = 45;       /* SMT capability and enabled status */
	int SC_SMT_TC       = 46;       /* SMT thread capable */
	int SC_VMX_VER      = 47;       /* VMX version */
	int SC_LMB_SZ       = 48;       /* The logical memory block size */
	int SC_MAX_XCPU     = 49;       /* max capable number of xcpu (sibling threads)*/
	int SC_EC_LVL       = 50;       /* Pseries energy scale level */
	int SC_AME_STAT     = 51;       /* Active Memory Expansion status */
	int SC_ECO_STAT     = 52;       /* Energy Optimization status */
	int SC_DFP_VER      = 53;       /* DFP version */
	int SC_VRM_STAT     = 54;       /* VRM status and capability */
	int SC_PHYS_IMP     = 55;      /* physical processor implementation */
	int SC_PHYS_VER     = 56;      /* Physical_PVR index */
	int SC_SPCM_STATUS  = 57;      /* Recommended state for SPCM tunable */
	int SC_SPCM_MAX     = 58;      /* Max SMT threads in SPCM LPAR */
	int SC_TM_VER       = 59;      /* TM version */

	@Structure.FieldOrder({
			"vmt_revision", "vmt_length", "vmt_fsid", "vmt_vfsnumber", "vmt_time", "vmt_timepad", "vmt_flags", "vmt_gfstype", "vmt_data", "data"
	})
	class vmount extends Structure {
		// MIN_SIZE is the byte length of the fixed header that precedes the variable data area:
		// eight ints plus one NativeLong, followed by 8 * 3 bytes. Because NativeLong.SIZE is the
		// native long width, the total depends on the process model. A 64-bit process gives
		// 4+4+8+4+4+4+4+4+24 = 60; a 32-bit process gives 56.
		private static final int MIN_SIZE = Integer.BYTES + Integer.BYTES + NativeLong.SIZE + Integer.BYTES + Integer.BYTES + Integer.BYTES +
				                                    Integer.BYTES + Integer.BYTES + 8 * 3;

		public int        vmt_revision;
		public int        vmt_length;    /* length of data */
		public NativeLong vmt_fsid;      /* file system id */
		public int        vmt_vfsnumber; /* support for deferred mounts */
		public int        vmt_time;      /* mount time */
		public int        vmt_timepad;   /* 2nd <long> on 64-bit kernel. */
		public int        vmt_flags;     /* control flags */
		public int        vmt_gfstype;   /* The GFS type */

		public vmount(int size) {
			// The buffer size passed in covers the header plus the data. Only the remainder goes
			// into data, so size must be at least MIN_SIZE, or a NegativeArraySizeException is
			// thrown.
			data = new byte[size - MIN_SIZE];
		}

		// There is one offset/size pair for each index from VMT_OBJECT to VMT_ARGS, which is why
		// there are six entries (VMT_LASTINDEX + 1).
		public vmt_data[] vmt_data = new vmt_data[6];
		public byte[]     data;

		public int vmt2dataoff(int i) {
			// vmt_off counts from the start of the whole structure, but data begins after the
			// header, so MIN_SIZE is subtracted. With a 60-byte header, an offset of 100 becomes
			// index 40 in data.
			return vmt_data[i].vmt_off - MIN_SIZE;
		}

		public int vmt2datasize(int i) {
			return vmt_data[i].vmt_size;
		}

		// This copies vmt_size bytes of the entry at index i. An offset below MIN_SIZE makes the
		// start negative, and copyOfRange then throws.
		public byte[] vmt_data(int i) {
			int off = vmt2dataoff(i);
			return Arrays.copyOfRange(data, off, off + vmt_data[i].vmt_size);
		}
	}

	@Structure.FieldOrder({"vmt_off", "vmt_size"})
	class vmt_data extends Structure {
		// These are Java shorts and are read as signed, so any offset or size above 32767 comes
		// out negative.
		public short vmt_off;
		public short vmt_size;
	}

	int MNT_AIX       = 0;
	// The value is equal to MNT_AIX, so a single gfstype check matches both.
	int MNT_J2        = 0;  /* The mount type is same as MNT_AIX */
	int MNT_NAMEFS    = 1;
	int MNT_NFS       = 2;
	int MNT_JFS       = 3;
	int MNT_CDROM     = 5;
	int MNT_PROCFS    = 6;    /* for /proc */
	int MNT_USRVFS    = 8;   /* first user vfs id */
	int MNT_SFS       = 16;
	int MNT_CACHEFS   = 17; /* for cacheFS */
	int MNT_NFS3      = 18;
	int MNT_AUTOFS    = 19; /* for autoFS */
	int MNT_POOLFS    = 20;
	int MNT_USRLAST   = 31;  /* user's last vfs id */
	int MNT_VXFS      = 32;  /* VERITAS */
	int MNT_VXODM     = 33;  /* VERITAS ODM support */
	int MNT_UDF       = 34;
	int MNT_NFS4      = 35;
	int MNT_RFS4      = 36;
	int MNT_CIFS      = 37;
	int MNT_PMEMFS    = 38; /* persistent memory fs */
	int MNT_AHAFS     = 39; /* aha_fs (Adapter Hang Analyzer) */
	int MNT_STNFS     = 40;
	int MNT_ASMFS     = 41; /* asmfs */
	int MNT_AIXLAST   = 47; /* last vfs id reserved for aix vfsid */
	int MNT_BADVFS    = -1;

	/*
	 * Flags applicable to mounted file systems.
	 */
	int VFS_READONLY     = 0x00000001;    /* file system mounted read-only */
	int VFS_REMOVABLE    = 0x00000002;    /* dev is a removable medium dev */
	int VFS_DEVMOUNT     = 0x00000004;    /* a /dev device is mounted over */
	int VFS_REMOTE       = 0x00000008;    /* mounted from a remote machine */
	int VFS_SYSV_MOUNT   = 0x00000010;    /*    Mounted by mount system call   */
	int VFS_UNMOUNTING   = 0x00000020;    /* Unmount is in progress */
	int VFS_NOSUID       = 0x00000040;    /* disallow setuid() processes running
		                                 						      * off this file system */
	int VFS_NODEV        = 0x00000080;    /* Prevent use of char|blk special
	                                       * files on this file system */
	int VFS_NOINTEG      = 0x00000100;    /* Do not check log record integrity */

	int VFS_NOMANAGER    = 0x00000200;    /* Don't use as a manager; new vmount */
	int VFS_NOCASE       = 0x00000400;    /* this filesystem is case-preserving  */
	int VFS_UPCASE       = 0x00000800;
	/* case insensitive, convert to uppercase */
	int VFS_NBC          = 0x00001000;    /* VMM NBC files; new vmount  */
	int VFS_MIND         = 0x00002000;    /* VMM MINDATA files; new vmount */
	int VFS_RBR          = 0x00004000;    /* VMM RBRW files; new vmount */
	int VFS_RBW          = 0x00008000;    /* VMM RBRW files; new vmount */

	int VFS_DISCONNECTED = 0x00010000;    /* Entire mount state unknown locally  */
	int VFS_SHUTDOWN     = 0x00020000; /* If set, we are shutting down, do not
 														* allow unmounts (except /, which may
 														* change lspace and then remount.
                                            */
	int VFS_VMOUNTOK     = 0x00040000;    /* Ok to vmount as an end user */
	int VFS_SUSER        = 0x00080000; /* Must have superuser auth to vmount */
	int VFS_SOFT_MOUNT   = 0x00100000; /* JFS soft-mount semantics are in effect */
	int VFS_UNMOUNTED    = 0x00200000; /* this fs had been unmounted */
	int VFS_DEADMOUNT    = 0x00400000; /* mount point going away, kill locks*/
	int VFS_SNAPSHOT     = 0x00800000; /* mount a snapshot backing object */
	int VFS_VCM_ON       = 0x01000000; /* vcmd: memory cache usage limit */
	int VFS_VCM_MONITOR  = 0x02000000; /* vcmd: memory cache usage monitor */
	int VFS_ATIMEOFF     = 0x04000000; /* no atime persisted on disk */
	int VFS_READMOSTLY   = 0x10000000; /* mounted readmostly over readonly */
	int VFS_CIOR         = 0x20000000; /* mounted Cached+CIOR as READ Only */
	int VFS_CIO          = 0x40000000; /* mounted as CIO file system */
	int VFS_DIO          = 0x80000000; /* mounted as DIO file system */

	/*
	 * Numeric mount flags.
	 */
	int MNT_READONLY     = 0x00000001;    /* file system is read-only */
	int MNT_REMOVABLE    = 0x00000002;    /* dev is a removable medium dev */
	int MNT_DEVICE       = 0x00000004;    /* a /dev device is mounted over */
	int MNT_REMOTE       = 0x00000008; /* synonym; file system was mounted
 														* from a remote machine */
	int MNT_SYSV_MOUNT   = 0x00000010; /* File system was mounted (not remounted) */
	int MNT_UNMOUNTING   = 0x00000020; /* Unmount is in progress */
	int MNT_NOSUID       = 0x00000040; /* disallow setuid() processes running
		                                   * off this file system */
	int MNT_NODEV        = 0x00000080; /* Prevent use of char|blk special
		                                   * files on this file system */
	int MNT_NOINTEG      = 0x00000100; /* Do not check log record integrity */

	int MNT_NOMANAGER    = 0x00000200; /* Don't use as a manager; new vmount */
	int MNT_NOCASE       = 0x00000400; /* this filesystem is case-preserving  */
	int MNT_UPCASE       = 0x00000800; /* case insensitive, convert to uppercase */
	int MNT_VFS_NBC      = 0x00001000; /* VMM NBC files; new vmount  */
	int MNT_MIND         = 0x00002000; /* VMM MINDATA files; new vmount */
	int MNT_RBR          = 0x00004000; /* VMM RBRW files; new vmount */
	int MNT_RBW          = 0x00008000; /* VMM RBRW files; new vmount */

	int MNT_DIO          = 0x80000000; /* Direct I/O */
	int MNT_SNAPSHOT     = 0x00800000; /* mount a snapshot backing object */
	int MNT_CIO          = 0x40000000; /* Concurrent I/O  */
	int MNT_CIOR         = 0x20000000; /* Mounted Cached+CIOR as READ Only */
	int MNT_READMOSTLY   = 0x10000000; /* mount over readonly */
	int MNT_ATIMEOFF     = 0x04000000; /* no atime persisted on disk */
	// This mask clears exactly the bits set in 0x0B7F102C and keeps all the others.
	int VMOUNT_MASK      = ~0x0B7F102C;

	/* new vmount constants */
	int VMT_OBJECT      = 0;
	int VMT_STUB        = 1;
	int VMT_HOST        = 2;
	int VMT_HOSTNAME    = 3;
	int VMT_INFO        = 4;
	int VMT_ARGS        = 5;
	// This is the highest valid index into vmount.vmt_data.
	int VMT_LASTINDEX   = VMT_ARGS;
	int VMT_DATAPAD     = 512;
	int VMT_REVISION    = 1;

	/* X/Open mntctl interface */
	int MCTL_QUERY          = 2;
	int MCTL_QUERY_MY_MNTS  = 8;
	int MCTL_REMNT          = 19;
	int MCTL_GET_MNTDOVER_INO = 20;

	int UVMNT_FORCE       = 1;    /* Force: Allow revocation of open files */

	@Structure.FieldOrder({
			"version", "pad0", "max_memory", "min_memory", "memory_region", "dispatch_wheel_time", "lpar_number", "lpar_flags", "max_pcpus_in_sys", "min_vcpus",
					"max_vcpus", "min_lcpus", "max_lcpus", "minimum_capacity", "maximum_capacity", "capacity_increment", "smt_threads", "pad1", "num_lpars",
					"lpar_name", "desired_capacity", "desired_vcpus", "desired_memory", "desired_variable_capwt", "servpar_id", "true_max_memory",
					"true_min_memory", "ame_max_memory", "ame_min_memory", "spcm_status", "spcm_max"
	})
	class lpar_info_format1 extends Structure {
		// This is the expected native byte size of the structure, which passes to lpar_get_info as
		// its size argument. The field layout, including the NativeLong widths and padding, has to
		// add up to this value.
		public static final int SIZE = 408;
		public int version;
		// This explicit padding keeps the next NativeLong aligned. It must stay in FieldOrder so
		// the layout matches the native one.
		public int pad0;

		public NativeLong    max_memory;             /* in MB */
		public NativeLong    min_memory;             /* in MB */
		public NativeLong memory_region;                /* in MB */
		public NativeLong dispatch_wheel_time;      /* in Nano sec */
		public int lpar_number;
		public int lpar_flags;                  /* see below           */
		public static final int LPAR_INFO1_LPAR_CAPABLE   = 0x00000001;	/* lpar capable   */
		public static final int LPAR_INFO1_LPAR_ENABLED   = 0x00000002;	/* lpar enabled   */
		public static final int LPAR_INFO1_DR_CAPABLE     = 0x00000004;	/* DR capability  */
		public static final int LPAR_INFO1_SMT_CAPABLE    = 0x00000008;	/* SMT capability */
		public static final int LPAR_INFO1_SMTBOUND       = 0x00000010;	/* SMT enable     */
		public static final int LPAR_INFO1_SPLPAR_CAPABLE = 0x00000020;	/* SPLPAR Mode    */
		public static final int LPAR_INFO1_SHARED         = 0x00000040;	/* SDL Mode       */
		public static final int LPAR_INFO1_PMIG_CAPABLE   = 0x00000080;	/* LPM capability */
		public static final int LPAR_INFO1_MSP_CAPABLE    = 0x00000100;	/* MSP capability */
		public static final int LPAR_INFO1_DONATE_CAPABLE    = 0x00000200;	/* Donation capability */
		public static final int LPAR_INFO1_DONATE_ENABLED    = 0x00000400;	/* Donation enabled */
		public static final int LPAR_INFO1_VRM_CAPABLE       = 0x00000800;	/* VRM capability */
		public static final int LPAR_INFO1_VRM_ENABLED       = 0x00001000;	/* VRM enabled */
		public static final int LPAR_INFO1_PHIB_CAPABLE	     = 0x00002000;  /* PHIB capability */
		public static final int LPAR_INFO1_SPCM_CAPABLE      = 0x00004000;  /* LPAR SMT Priority Control Mecahnism capability */
		public static final int LPAR_INFO1_SPCM_ENABLED      = 0x00008000;  /* LPAR SMT Priority Control Mechanism enablement */
		public int max_pcpus_in_sys;            /* Number of physical CPUs in System                */
		public int min_vcpus;                   /* min virtual cpus       */
		public int max_vcpus;                   /* max virtual cpus       */
		public int min_lcpus;                   /* min logical cpus       */
		public int max_lcpus;                   /* max logical cpus       */
		public int minimum_capacity;            /*min processor capacity  */
		public int maximum_capacity;            /*max processor capacity  */
		public int capacity_increment;          /*normal processor capacity */
		public short smt_threads;                      /* number of smt threads */
		// Two pad bytes follow the short, so that num_lpars begins on a 4-byte boundary.
		public byte[] pad1 = new byte[2];
		public int num_lpars;                       /* number of active lpars or -1 (unable to get) */
		public static final int LPAR_NAME_LEN1 = 256; /* Length of LPAR name field */
		// The array has a fixed length because it is laid out inline. The name is NUL-terminated
		// inside these 256 bytes, not read to the end of the array.
		public byte[] lpar_name = new byte[LPAR_NAME_LEN1];   /* cstring for named lpars */
		public int desired_capacity;          /*desired processor capacity  */
		public int desired_vcpus;             /*desired virtual cpus        */
		public NativeLong desired_memory;             /*desired memory size in MB   */
		public int desired_variable_capwt;    /*desired variable cap weight */
		public int servpar_id;                       /*service partition id of Shared processor pool*/
		public NativeLong true_max_memory;
		public NativeLong true_min_memory;
		public NativeLong ame_max_memory;
		public NativeLong ame_min_memory;
		public int spcm_status;
		public int spcm_max;
	}
}
