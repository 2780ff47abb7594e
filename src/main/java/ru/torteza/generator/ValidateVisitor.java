/*
 * Collects validation problems for each file it receives. It flags paths with characters outside
 * an allowed set or with uppercase letters, and runs XSD validation on names ending in "xml". XML
 * reports are sorted into forms or scenario lists by the key LocalXsdValidator returns. After the
 * walk, FileListGenerator prints these lists and uses getTotalErrors to decide success, weighing
 * XML errors by the check modes in Options.
 */
package ru.torteza.generator;

import java.io.File;
import java.io.FileFilter;
import java.util.AbstractMap;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.SAXParseException;

import ru.torteza.generator.walker.BaseFileFilter;
import ru.torteza.generator.walker.Visitor;
import ru.torteza.generator.xsd.validator.LocalXsdValidator;

public class ValidateVisitor implements Visitor {

    private final List<String> wrongCharErrors = new LinkedList<String>();
    private final List<String> wrongCaseErrors = new LinkedList<String>();
    private final List<String> xmlFormsErrors = new LinkedList<String>();
    private final List<String> xmlScenarioErrors = new LinkedList<String>();
    private final Options options;
    /**
     * Built from the check exclusions, unlike GenerateVisitor, which uses the generate list.
     */
    private final FileFilter fileFilter;

    public ValidateVisitor(File root, Options options) {
        this.fileFilter = new BaseFileFilter(root, options.getExcludeCheck());
        this.options = options;
    }

    public void onFile(File file) {
        String path = Utils.getRelativePath(file);
        // Allowed characters are ASCII letters, digits, backslash, dot, slash, underscore and
        // hyphen. A space or a non-ASCII letter anywhere in the relative path flags it.
        if (!path.matches("^[0-9a-zA-Z\\\\./_-]+$")) {
            wrongCharErrors.add(path);
        }
        // Any uppercase ASCII letter flags the path. A path can appear in both lists and is then
        // counted twice in the total.
        if (path.matches(".*[A-Z]+.*")) {
            wrongCaseErrors.add(path);
        }
        // The test has no dot, so any name ending in the letters "xml" is validated.
        if (path.endsWith("xml")) {
            validateXml(file, path);
        }
    }

    /**
     * Builds one report per file with a "File:" header and one "line:column message" row per
     * error. Only adjacent errors with the same line and column collapse, so errors at 3:5, 3:5
     * and 4:1 print two rows and report 2.
     */
    private void validateXml(File file, String path) {
        AbstractMap.SimpleEntry<String, List<SAXParseException>> result = LocalXsdValidator.validate(file, options);
        List<SAXParseException> exceptionsList = result.getValue();
        if (!exceptionsList.isEmpty()) {
            int skipped = 0;
            StringBuilder sb = new StringBuilder("File: ");
            sb.append(path).append("\n");
            for (int i = 0; i < exceptionsList.size(); i++) {
                SAXParseException spe = exceptionsList.get(i);
                if (i > 0) {
                    SAXParseException last = exceptionsList.get(i - 1);
                    if (spe.getLineNumber() == last.getLineNumber()
                            && spe.getColumnNumber() == last.getColumnNumber()) {
                        skipped++;
                        continue;
                    }
                }
                sb.append(spe.getLineNumber()).append(":");//line
                sb.append(spe.getColumnNumber()).append("   ");//column
                // Runs of two or more whitespace characters in the parser message become a single
                // space, keeping each error on one row.
                sb.append(spe.getMessage().replaceAll("(\\s){2,}", " ")).append('\n');
            }
            sb.append("Number of errors: ").append(exceptionsList.size() - skipped).append("\n");
            // A key other than "forms" or "scenario" drops the report: it is neither printed nor
            // counted.
            if ("forms".equals(result.getKey())) {
                xmlFormsErrors.add(sb.toString());
            } else if ("scenario".equals(result.getKey())) {
                xmlScenarioErrors.add(sb.toString());
            }
        }
    }

    public List<String> getWrongCharErrors() {
        return wrongCharErrors;
    }

    public List<String> getWrongCaseErrors() {
        return wrongCaseErrors;
    }

    public List<String> getFormsErrors() {
        return xmlFormsErrors;
    }

    public List<String> getScenarioErrors() {
        return xmlScenarioErrors;
    }

    public boolean hasErrors() {
        return getTotalErrors() > 0;
    }

    /**
     * Only VALIDATE_ONLY excludes an XML kind. DISABLE and ENABLE both count whatever errors were
     * recorded, and name errors always count.
     */
    public int getTotalErrors() {
        int scenErr = options.getScenarioCheck() == Options.VALIDATE_ONLY ? 0 : xmlScenarioErrors.size();
        int formErr = options.getFormCheck() == Options.VALIDATE_ONLY ? 0 : xmlFormsErrors.size();
        return wrongCaseErrors.size() + wrongCharErrors.size() + scenErr + formErr;
    }

    public FileFilter getFilter() {
        return fileFilter;
    }
}
