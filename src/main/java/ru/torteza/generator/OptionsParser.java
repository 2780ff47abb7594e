/*
 * Turns a properties file into an Options instance. If the file cannot be opened or read, it uses
 * the options.properties resource next to this class instead. Each key is read independently, so a
 * readable file with missing or unknown values still yields an Options with per-key defaults:
 * DISABLE for checks, false for namespaces and empty exclusion lists.
 */
package ru.torteza.generator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class OptionsParser {

    private static final String FORM_CHECK = "form.check";
    private static final String FORM_NAMESPACE = "form.namespace";
    private static final String SCEN_CHECK = "scenario.check";
    private static final String SCEN_NAMESPACE = "scenario.namespace";
    private static final String PATHS_EXCLUDE_CHECK = "paths.check.exclude";
    private static final String PATHS_EXCLUDE_GEN = "paths.generate.exclude";

    public static Options parse(File file) {
        Properties prop = loadProperties(file);
        // The fallback applies only when loading fails with an IOException. A file that loads but
        // lacks some keys is not merged with the defaults.
        if (prop == null) {
            prop = loadDefaultProperties();
        }
        int formCheck = parseCheckProperty(prop, FORM_CHECK);
        // Only the exact string "required" enables the flag; a missing key or any other spelling
        // gives false.
        boolean formNamespace = "required".equals(prop.getProperty(FORM_NAMESPACE));
        int scenarioCheck = parseCheckProperty(prop, SCEN_CHECK);
        boolean scenarioNamespace = "required".equals(prop.getProperty(SCEN_NAMESPACE));
        List<String> excludeCheck = parseExcludePath(prop, PATHS_EXCLUDE_CHECK);
        List<String> excludeGenerate = parseExcludePath(prop, PATHS_EXCLUDE_GEN);
        return new Options(formCheck, formNamespace, scenarioCheck, scenarioNamespace, excludeCheck, excludeGenerate);
    }

    private static Properties loadDefaultProperties() {
        Properties prop = new Properties();
        InputStream in = null;
        try {
            in = OptionsParser.class.getResourceAsStream("options.properties");
            prop.load(in);
        } catch (IOException ex) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
        }
        return prop;
    }

    private static Properties loadProperties(File file) {
        InputStream in = null;
        try {
            Properties prop = new Properties();
            in = new FileInputStream(file);
            prop.load(in);
            return prop;
        } catch (IOException ex) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
        }
        return null;
    }

    /**
     * Matching is exact and case-sensitive. For example, "Enable" or a missing key both map to
     * DISABLE.
     */
    private static int parseCheckProperty(Properties prop, String name) {
        String value = prop.getProperty(name);
        if ("validate-only".equals(value)) {
            return Options.VALIDATE_ONLY;
        } else if ("enable".equals(value)) {
            return Options.ENABLE;
        } else {
            return Options.DISABLE;
        }
    }

    /**
     * Splits on commas, trims each piece and drops blanks, so " a/b, ,c " becomes [a/b, c].
     */
    private static List<String> parseExcludePath(Properties prop, String name) {
        List<String> list = new ArrayList<>();
        String exclude = prop.getProperty(name);
        if (exclude != null) {
            String[] paths = exclude.split(",");
            for (String path : paths) {
                path = path.trim();
                if (!path.isEmpty()) {
                    list.add(path);
                }
            }
        }
        return list;
    }
}
