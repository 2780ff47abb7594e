/*
 * Rejects six fixed names under the given root, plus any extra names resolved against that same
 * root, so that directory listings filtered by it skip them. A file is matched by its exact
 * absolute path string.
 */
package ru.torteza.generator.walker;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;

public class BaseFileFilter implements FileFilter {

    private final File root;
    private final List<String> paths;

    public BaseFileFilter(File root) {
        this(root, null);
    }

    public BaseFileFilter(File root, List<String> add) {
        this.root = root;
        paths = new LinkedList<String>();
        paths.add(new File(root, "scheme").getAbsolutePath());
        paths.add(new File(root, "list.xml").getAbsolutePath());
        paths.add(new File(root, "list.crc").getAbsolutePath());
        paths.add(new File(root, "FileListGenerator.jar").getAbsolutePath());
        paths.add(new File(root, "update.sh").getAbsolutePath());
        paths.add(new File(root, "options.properties").getAbsolutePath());
        // A null list leaves only the six built-in exclusions.
        if (add != null) {
            for (String path : add) {
                paths.add(new File(root, path).getAbsolutePath());
            }
        }
    }

    @Override
    public boolean accept(File file) {
        // Only the exact path is excluded, so a child such as scheme/a.xml still passes this test.
        return !paths.contains(file.getAbsolutePath());
    }

}
