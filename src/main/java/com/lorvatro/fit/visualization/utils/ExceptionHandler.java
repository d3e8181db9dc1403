/*
 * Reports an exception by logging it and showing a modal warning dialog over the given container.
 */
package com.lorvatro.fit.visualization.utils;

import java.awt.Container;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public final class ExceptionHandler {

    private static final String TITLE_EXCEPTION = "Exception found";

    private final Container container;

    private final Logger logger;

    public ExceptionHandler(Container frame) {
        this.container = frame;
        // The logger is named after the container's runtime class, not this class.
        this.logger = Logger.getLogger(this.container.getClass().getName());
    }

    /**
     * The dialog shows only getMessage(), while the log entry also carries the stack trace.
     */
    public void catchException(Exception e) {
        this.logger.log(Level.WARNING, e.getMessage(), e);
        JOptionPane.showMessageDialog(container, e.getMessage(), TITLE_EXCEPTION, JOptionPane.WARNING_MESSAGE);
    }

}
