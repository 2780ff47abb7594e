/*
 * Checked exception whose four constructors cover message, cause, both or neither, each delegating
 * directly to the Exception superclass.
 */
package ru.torteza.generator;

public class BadXmlException  extends Exception {
    public BadXmlException(Throwable cause) {
        super(cause);
    }

    public BadXmlException(String message, Throwable cause) {
        super(message, cause);
    }

    public BadXmlException(String message) {
        super(message);
    }

    public BadXmlException() {
        super();
    }
}
