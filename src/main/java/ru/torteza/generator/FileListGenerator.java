/*
 * Command-line entry point that loads options from options.properties in the scheme directory and
 * then validates the application root, builds a file list for it, or both. With no argument it
 * validates and generates only if no counted errors are found. "val" only validates and exits with
 * 0 or 1, and "gen" skips validation. Generation writes list.xml in the working directory and
 * records its CRC, size and modification time through Utils.setListParams. main must set the
 * static options before validate or generate runs.
 */
package ru.torteza.generator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import ru.torteza.generator.walker.TreeWalker;

public class FileListGenerator {

    /**
     * Assigned once at the start of main. validate passes the whole object to ValidateVisitor, and
     * generate reads only the generate exclusions from it.
     */
    private static Options options;

    /**
     *
     * @param args "val" или "gen". val - только валидация, gen - только
     * генерация list.xml и без проверки.
     */
    public static void main(String[] args) {
        // If this file cannot be read, OptionsParser falls back to its bundled defaults, so a
        // missing scheme directory does not stop the run.
        options = OptionsParser.parse(new File(Utils.getScheme(), "options.properties"));
        File root = Utils.getRoot();
        TreeWalker tw = new TreeWalker();
        if (args.length == 0) {
            System.out.println("Full processing");
            // In full processing a failed validation ends the process with status 1. On success,
            // generate ends the process itself with status 0 or 2.
            if (validate(tw, root)) {
                generate(tw, root);
            } else {
                System.exit(1);
            }
        } else if ("val".equals(args[0])) {
            System.out.println("Validate only");
            System.exit(validate(tw, root) ? 0 : 1);
        } else if ("gen".equals(args[0])) {
            System.out.println("Generate only");
            generate(tw, root);
        } else {
            // An unrecognised argument only prints usage and returns, with no explicit System.exit
            // call.
            System.out.println("Wrong param, Use java -jar FileListGenerator.jar [gen|val]");
        }
    }

    /**
     * The walk fills the visitor, and the grouped report is printed before the result is decided.
     * The result is true only when getTotalErrors is zero, so XML errors whose check is
     * validate-only are printed but do not fail validation.
     */
    private static boolean validate(TreeWalker tw, File root) {
        ValidateVisitor vv = new ValidateVisitor(root, options);
        long t1 = System.currentTimeMillis();
        tw.walk(root, root, vv);
        showErrors(vv);
        System.out.println("Total processing time: " + (System.currentTimeMillis() - t1) + "ms");
        return !vv.hasErrors();
    }

    private static void generate(TreeWalker tw, File root) {
        // The build counter is bumped before the walk, so it advances even when list.xml cannot be
        // written later.
        Utils.updateVersion();
        GenerateVisitor gv = new GenerateVisitor(root, options.getExcludeGenerate());
        tw.walk(root, root, gv);
        PrintWriter pw = null;
        try {
            // The name is relative to the working directory, not the scanned root, and
            // PrintWriter(String) encodes with the platform default charset.
            pw = new PrintWriter("list.xml");
            pw.write(gv.getResult());
            // The writer is closed before the checksum step so the file on disk is complete. The
            // CRC, length and lastModified stored in list.crc then describe the final content.
            pw.close();
            File list = new File("list.xml");
            long listCrc = Utils.calculateChecksum(list);
            Utils.setListParams(listCrc, list.length(), list.lastModified());
            System.exit(0);
        } catch (FileNotFoundException ex) {
            System.out.println("Can't create list.xml: " + ex.getMessage());
            System.exit(2);
        } finally {
            if (pw != null && pw.checkError()) {
                pw.close();
            }
        }
    }

    /**
     * Prints up to three sections: bad characters, uppercase names, and then forms and scenario
     * XML errors merged. Each section appears only when non-empty. The closing total comes from
     * getTotalErrors, so it can be smaller than the printed entries when a check is validate-only.
     */
    private static void showErrors(ValidateVisitor vv) {
        List<String> err = vv.getWrongCharErrors();
        if (!err.isEmpty()) {
            System.out.println("-------------------------------------------------------------------------------------------------");
            System.out.println("Files with wrong characters in filename:");
            for (String name : err) {
                System.out.println("    " + name);
            }
            System.out.println("--- Errors: " + err.size() + "\n\n");
        }
        err = vv.getWrongCaseErrors();
        if (!err.isEmpty()) {
            System.out.println("-------------------------------------------------------------------------------------------------");
            System.out.println("Files with wrong cases in filename:");
            for (String name : err) {
                System.out.println("    " + name);
            }
            System.out.println("--- Errors: " + err.size() + "\n\n");
        }
        // The forms list is copied first so that addAll does not change the visitor's own list.
        err = new ArrayList<>(vv.getFormsErrors());
        err.addAll(vv.getScenarioErrors());
        if (!err.isEmpty()) {
            System.out.println("-------------------------------------------------------------------------------------------------");
            System.out.println("XML errors:");
            for (String name : err) {
                // XML entries already carry their own "File:" header and line breaks, so they are
                // printed without indentation.
                System.out.println(name);
            }
            System.out.println("--- Errors: " + err.size() + "\n\n");
        }
        System.out.println("Total errors: " + vv.getTotalErrors());
    }
}
