package com.telreza.boilerplate.utils;

/**
 * Log helpers that the base classes implement, tagging each line with the concrete class.
 */
public interface FbbLogger {
    void log(String data);

    void logError(String data);

    void logWarning(String data);
}
