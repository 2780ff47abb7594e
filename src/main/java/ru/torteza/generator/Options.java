/*
 * Immutable holder for settings produced by OptionsParser. It holds a check mode and a
 * namespace-required flag for forms and for scenarios, plus separate path exclusion lists for
 * validation and for generation. Check modes are the three int constants below, and
 * ValidateVisitor compares them to decide which XML errors count toward failure.
 */
package ru.torteza.generator;

import java.util.List;

public class Options {

    /**
     * Отключить проверку
     */
    public static int DISABLE = -1;

    /**
     * Режим - только валидация
     */
    public static int VALIDATE_ONLY = 0;

    /**
     * Полная проверка
     */
    public static int ENABLE = 1;

    /**
     * Holds one of DISABLE, VALIDATE_ONLY or ENABLE. Under VALIDATE_ONLY, ValidateVisitor still
     * records and prints form errors but leaves them out of getTotalErrors.
     */
    private final int formCheck;
    private final boolean formNamespace;
    private final int scenarioCheck;
    private final boolean scenarioNamespace;
    /**
     * Stored as given, without a copy. OptionsParser supplies a trimmed list with no empty
     * entries, and the list is empty when the property is absent.
     */
    private final List<String> excludeCheck;
    private final List<String> excludeGenerate;

    /**
     * Arguments are taken as already validated; no range check is done on the check modes.
     */
    public Options(int formCheck, boolean formNamespace, int scenarioCheck, boolean scenarioNamespace, List<String> excludeCheck, List<String> excludeGenerate) {
        this.formCheck = formCheck;
        this.formNamespace = formNamespace;
        this.scenarioCheck = scenarioCheck;
        this.scenarioNamespace = scenarioNamespace;
        this.excludeCheck = excludeCheck;
        this.excludeGenerate = excludeGenerate;
    }

    public int getFormCheck() {
        return formCheck;
    }

    public boolean isFormNamespace() {
        return formNamespace;
    }

    public int getScenarioCheck() {
        return scenarioCheck;
    }

    public boolean isScenarioNamespace() {
        return scenarioNamespace;
    }

    public List<String> getExcludeCheck() {
        return excludeCheck;
    }

    public List<String> getExcludeGenerate() {
        return excludeGenerate;
    }

    @Override
    public String toString() {
        return "Options{" + "formCheck=" + formCheck + ", formNamespace=" + formNamespace + ", scenarioCheck=" + scenarioCheck + ", scenarioNamespace=" + scenarioNamespace + ", excludeCheck=" + excludeCheck + ", excludeGenerate=" + excludeGenerate + '}';
    }

}
