package ru.torteza.generator.xsd.validator;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXParseException;

import ru.torteza.generator.Options;
import ru.torteza.schemas.XsdValidator;

public class LocalXsdValidator {

    /**
     * Выполняет валидацию схемы на основе опций.
     * Ошибки валидации не выбрасываются, а возвращаются списком.
     *
     * @param xmlFile - файл на проверку
     * @param options - задание опций (включение и выключение валидации)
     * @return тип документа ("forms" или "scenario") и список ошибок валидации
     */
    public static AbstractMap.SimpleEntry<String, List<SAXParseException>> validate(File xmlFile, Options options) {
        List<SAXParseException> exceptions = new ArrayList<SAXParseException>();
        boolean isForm = false;
        try {
            String root = XsdValidator.getRootElement(xmlFile);
            if ("forms".equals(root)) {
                isForm = true;
                // A disabled check yields an empty error list, the same as a valid file.
                if (options.getFormCheck() == Options.DISABLE) {
                    return new AbstractMap.SimpleEntry<String, List<SAXParseException>>("forms", exceptions);
                }
            } else if ("scenario".equals(root)) {
                if (options.getScenarioCheck() == Options.DISABLE) {
                    return new AbstractMap.SimpleEntry<String, List<SAXParseException>>("scenario", exceptions);
                }
            } else {
                // Unknown root elements are reported as forms and never validated.
                return new AbstractMap.SimpleEntry<String, List<SAXParseException>>("forms", exceptions);
            }

            // The namespace option of the document's own type picks the validation mode.
            if ((isForm && options.isFormNamespace())
                    || (!isForm && options.isScenarioNamespace())) {
                exceptions = XsdValidator.validateXml(xmlFile, true);
            } else {
                exceptions = XsdValidator.validateXml(xmlFile, false);
            }
        } catch (Exception ex) {
            // A failure in root lookup or validation becomes one error with no locator; if the
            // root was never read, the type falls back to scenario. An exception without a message
            // is named by its class.
            exceptions.add(new SAXParseException(ex.getMessage() != null ? ex.getMessage() : ex.toString(), null));
        }

        return new AbstractMap.SimpleEntry<String, List<SAXParseException>>(isForm?"forms":"scenario", exceptions);
    }

}
