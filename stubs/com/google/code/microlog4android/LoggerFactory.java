package com.google.code.microlog4android;

/**
 * Replaces microlog4android's LoggerFactory: hands out the one root logger that
 * PropertyConfigurator sets up.
 */
public class LoggerFactory {
    private static final Logger root = new Logger();

    public static Logger getLogger() {
        return root;
    }
}
