package ru.torteza.generator.walker;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

public class TreeWalker {

    public void walk(File root, File dir, Visitor visitor) {
        File[] files = dir.listFiles(visitor.getFilter());
        // A directory that can't be read is reported and skipped, and the walk goes on.
        if (files == null) {
            System.out.println("Can't read directory: " + dir.getPath());
            return;
        }

        // Ordering by path makes the visit order repeatable, with files and subdirectories
        // interleaved by name.
        TreeSet<File> sortFiles = new TreeSet<File>();
        sortFiles.addAll(Arrays.asList(files));

        for (File file : sortFiles) {
            if (file.isDirectory()) {
                walk(root, file, visitor);
            } else {
                visitor.onFile(file);
            }
        }
    }

}
