/*
 * Callback contract: getFilter limits which entries get listed, and onFile handles each accepted
 * file.
 */
package ru.torteza.generator.walker;

import java.io.File;
import java.io.FileFilter;

public interface Visitor {
    void onFile(File file);
    FileFilter getFilter();
}
