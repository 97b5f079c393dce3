// Stand-in for the backup engine: identifies the file that several hard links of a scan share.
package com.jalvelio.scan;

public class HardLink {
}
