// Stand-in for the backup engine: the index file's record tags and the encoding of the values
// they share. A file is its header (the extra data), then one record per entry.
package com.jalvelio.indexio;

import com.jalvelio.common.extra.ExtraData;
import com.jalvelio.common.extra.ExtraMap;
import com.jalvelio.common.treepath.TreePath;
import com.jalvelio.common.treepath.TreePathFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

final class IndexFormat {

    static final int END = 0;
    static final int ITEM = 1;
    static final int LINK = 2;
    static final int NODE = 3;
    static final int LISTING_START = 4;
    static final int LISTING_END = 5;
    static final int NODE_END = 6;

    private IndexFormat() {
    }

    static void writePath(DataOutputStream out, TreePath path) throws IOException {
        String[] names = path.toStringArray();
        out.writeInt(names.length);
        for (String name : names) {
            out.writeUTF(name);
        }
    }

    static TreePath readPath(DataInputStream in, TreePathFactory treePathFactory) throws IOException {
        String[] names = new String[in.readInt()];
        for (int i = 0; i < names.length; i++) {
            names[i] = in.readUTF();
        }
        return treePathFactory.create(names);
    }

    static void writeExtra(DataOutputStream out, ExtraMap extra) throws IOException {
        out.writeInt(extra.asMap().size());
        for (Map.Entry<String, ExtraData> entry : extra.asMap().entrySet()) {
            out.writeUTF(entry.getKey());
            out.writeUTF(entry.getValue().getText());
        }
    }

    static ExtraMap readExtra(DataInputStream in) throws IOException {
        int count = in.readInt();
        Map<String, ExtraData> extra = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            extra.put(in.readUTF(), new ExtraData(in.readUTF()));
        }
        return new ExtraMap(extra);
    }
}
