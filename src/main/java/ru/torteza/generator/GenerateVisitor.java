/*
 * Builds the list.xml text: each file passed to onFile adds one file element with its relative
 * path, CRC32, size and modification time, inside a root element. The filter it exposes is a
 * BaseFileFilter built from the generate exclusions.
 */
package ru.torteza.generator;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import ru.torteza.generator.walker.BaseFileFilter;
import ru.torteza.generator.walker.Visitor;

public class GenerateVisitor implements Visitor {

    private final StringBuilder sb = new StringBuilder("<root>\n");
    private final FileFilter fileFilter;
    private String result;

    public GenerateVisitor(File root, List<String> exclude) {
        fileFilter = new BaseFileFilter(root, exclude);
    }

    /**
     * The crc attribute is whatever Utils.calculateChecksum returns, which is 0 when the file
     * cannot be read.
     */
    public void onFile(File file) {
        sb.append("<file name=\"").append(Utils.getRelativePath(file))
                .append("\" crc=\"").append(Utils.calculateChecksum(file))
                .append("\" size=\"").append(file.length())
                .append("\" mtime=\"").append(file.lastModified())
                .append("\"/>\n");
    }

    /**
     * The first call appends the closing tag and caches the text. Later calls return that cache,
     * so the tag is never added twice and files added afterwards do not appear.
     */
    public String getResult() {
        if (result == null) {
            result = sb.append("</root>").toString();
        }
        return result;
    }

    public FileFilter getFilter() {
        return fileFilter;
    }
}
