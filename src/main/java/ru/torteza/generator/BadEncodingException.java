/*
 * Checked exception type whose four constructors each pass an optional message and cause unchanged
 * to the matching Exception constructor.
 */
package ru.torteza.generator;

public class BadEncodingException extends Exception {
    public BadEncodingException(Throwable cause) {
        super(cause);
    }

    public BadEncodingException(String message, Throwable cause) {
        super(message, cause);
    }

    public BadEncodingException(String message) {
        super(message);
    }

    public BadEncodingException() {
        super();
    }
}
