// Stand-in for the backup engine: describes one key of the extra data in an index header.
package com.jalvelio.indexio;

public class ExtraKeyInfo {
}
