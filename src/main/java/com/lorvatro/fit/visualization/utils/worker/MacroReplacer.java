package com.lorvatro.fit.visualization.utils.worker;

import com.lorvatro.fit.graph.builder.preprocessor.MacroReplace;
import com.lorvatro.fit.graph.utils.Log;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingWorker;

/**
 * Runs macro preprocessing off the event dispatch thread and yields the preprocessed project. On
 * an unsupported OS it yields the original project.
 */
public class MacroReplacer
        extends SwingWorker<File, String>
        implements PropertyChangeListener {

    /**
     * Text field to show result of run.
     */
    private final JTextField text;

    /**
     * Project to preprocess.
     */
    private final File project;

    /**
     * Keep comment or not.
     */
    private final boolean keepCmt;

    /**
     * Init replacer with parameter.
     *
     * @param text      text field to show result of run.
     * @param project   project to preprocess.
     * @param keepCmt   whether to keep comments.
     */
    public MacroReplacer(final JTextField text, final File project, final boolean keepCmt) {
        super();
        this.text = text;
        this.project = project;
        this.keepCmt = keepCmt;
    }

    @Override
    protected File doInBackground() throws Exception {
        // Log messages named "state log" are shown in the text field during the run.
        Log.getInstance().addPropertyChangeListener(this);
        File result;
        if (MacroReplace.getInstance().isOsSupported()) {
            result = MacroReplace.getInstance().replaceMacro(project, keepCmt);
            publish(result.getAbsolutePath());

        } else { // Notify.
            publish(System.getProperty("os.name")
                    + " is not supported yet");
            // Falls back to the unmodified project, so this branch never yields null.
            result = project;

        }
        Log.getInstance().removePropertyChangeListener(this);
        return result;
    }

    @Override
    protected void process(final List<String> chunks) {
        // setText replaces the text, so only the last message of each batch stays visible.
        chunks.forEach(text::setText);
    }

    // See this at the begin of class
    // implement propertyChangeListener
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Matching name of property and publish.
        if (Log.PROPERTY_STATE.equals(evt.getPropertyName())) {
            // A new value that is not a String throws ClassCastException.
            publish((String) evt.getNewValue());
        }
    }
}
