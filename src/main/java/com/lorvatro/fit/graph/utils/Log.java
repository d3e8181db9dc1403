/*
 * A single shared Log broadcasts status messages. Each call to state fires a "state log" property
 * change to the registered listeners, carrying the previous and the new message.
 */
package com.lorvatro.fit.graph.utils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The Log Class
 * 
 * Manage state and Firing Event
 */
public class Log {

    public static final String PROPERTY_STATE = "state log";

    private static final Log INSTANCE = new Log();

    /**
     * Get singleton instance.
     */
    public static Log getInstance() {
        return INSTANCE;
    }

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private Log() {
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    private String state;

    public void state(String state) {
        // The event fires before the field is updated so the old value can still be passed.
        // PropertyChangeSupport skips the event when the old and new values are equal and
        // non-null.
        changeSupport.firePropertyChange(PROPERTY_STATE, this.state, state);
        this.state = state;
    }
}
