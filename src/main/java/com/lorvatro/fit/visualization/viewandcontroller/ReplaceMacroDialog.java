/*
 * A modal dialog that lets the user choose a project folder and a keep-comments option, then runs
 * a MacroReplacer worker on that folder, and closes with the rebuilt folder once the worker
 * finishes. Choosing a folder stores it and enables Start. Start locks both buttons, creates the
 * worker, listens for its DONE state and runs it. onDone reads the result and closes. doClose is
 * the single exit point: it records the status, hides and disposes the dialog, and cancels any
 * worker it still holds. A cancelled worker still reaches DONE, which is why onDone returns early
 * for it. Callers read getReturnStatus and getRebuiltProjectFolder after setVisible returns.
 */
package com.lorvatro.fit.visualization.viewandcontroller;

import com.lorvatro.fit.visualization.utils.ExceptionHandler;
import com.lorvatro.fit.visualization.utils.worker.MacroReplacer;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

/**
 * A dialog for preprocessing the macros of a project into a rebuilt copy
 */
public class ReplaceMacroDialog extends javax.swing.JDialog {

    // project folder to preprocess
    private File projectFolder;
    // the preprocessed project folder
    private File rebuiltProjectFolder;
    // the worker running the preprocessor
    private MacroReplacer replacer;
    // control exception
    private final ExceptionHandler exceptionHandler;

    /**
     * Return status codes
     */
    public static final int RET_CANCEL = 0;
    /**
     * RET_OK is set only after the worker's get returns. Cancel, Esc, the window's close button
     * and a failed run all close with RET_CANCEL.
     */
    public static final int RET_OK = 1;

    /**
     * Creates new form ReplaceMacroDialog
     */
    public ReplaceMacroDialog(java.awt.Frame parent) {
        // Modal, so the caller's setVisible(true) blocks until doClose hides the dialog.
        super(parent, true);
        initComponents();
        // Runs after initComponents has packed the dialog, so its size is known when it is centred
        // on the parent.
        setLocationRelativeTo(parent);
        // Worker failures caught in onDone are passed to this handler before the dialog closes.
        exceptionHandler = new ExceptionHandler(this);

        //Close the dialog when Esc is pressed
        getRootPane().registerKeyboardAction(e -> doClose(RET_CANCEL),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Return the preprocessed project folder
     * @return the folder the replacer produced, null before it has finished
     */
    public File getRebuiltProjectFolder() {
        // Stays null after a cancelled or failed run as well, because only a successful get
        // assigns it.
        return rebuiltProjectFolder;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // One chooser is kept for the dialog's lifetime, so it opens in the folder it last showed.
        browseProject = new javax.swing.JFileChooser();
        jLabel1 = new javax.swing.JLabel();
        tf_project = new javax.swing.JTextField();
        btn_browse = new javax.swing.JButton();
        cb_keepComments = new javax.swing.JCheckBox();
        tf_status = new javax.swing.JTextField();
        startBtn = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Only directories can be picked, and there is no "all files" filter to offer.
        browseProject.setAcceptAllFileFilterUsed(false);
        browseProject.setDialogTitle("Browse project");
        browseProject.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);

        setTitle("Replace macro");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jLabel1.setText("Project");

        tf_project.setEditable(false);

        btn_browse.setText("Browse...");
        btn_browse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_browseActionPerformed(evt);
            }
        });

        cb_keepComments.setText("Keep comments");

        // Read-only. The field itself is handed to the MacroReplacer when a run starts.
        tf_status.setEditable(false);

        startBtn.setText("Start");
        // Start remains disabled until a project folder is chosen.
        startBtn.setEnabled(false);
        startBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startBtnActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tf_project, javax.swing.GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btn_browse))
                    .addComponent(cb_keepComments)
                    .addComponent(tf_status)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(startBtn)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(tf_project, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(btn_browse))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cb_keepComments)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tf_status, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(startBtn))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btn_browseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btn_browseActionPerformed
        // Cancelling the chooser leaves the earlier folder, the path text and the Start state
        // unchanged.
        if (browseProject.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            projectFolder = browseProject.getSelectedFile();
            tf_project.setText(projectFolder.getAbsolutePath());
            // This is the only place Start is enabled, so projectFolder is non-null whenever Start
            // runs.
            startBtn.setEnabled(true);
        }
    }//GEN-LAST:event_btn_browseActionPerformed

    private void startBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_startBtnActionPerformed
        // One replacer per run; the dialog closes when it finishes.
        startBtn.setEnabled(false);
        // Browse stays locked so projectFolder cannot change during a run. Neither button is
        // enabled again, because the dialog closes when the run ends.
        btn_browse.setEnabled(false);
        // The keep-comments box is read once here, so changing it during a run has no effect on
        // that run.
        MacroReplacer worker = new MacroReplacer(tf_status, projectFolder, cb_keepComments.isSelected());
        // Kept in a field so doClose can cancel it. The listener captures the local copy, so it
        // still reaches this worker after doClose has cleared the field.
        replacer = worker;
        worker.addPropertyChangeListener(e -> {
            // SwingWorker fires its state change on the event dispatch thread. DONE is reached on
            // normal completion, on an exception and on cancellation alike.
            if ("state".equals(e.getPropertyName()) && e.getNewValue() == SwingWorker.StateValue.DONE) {
                onDone(worker);
            }
        });
        // Returns at once; the replacement runs on a worker thread while the modal dialog stays
        // responsive.
        worker.execute();
    }//GEN-LAST:event_startBtnActionPerformed

    /**
     * The replacer's result is the rebuilt folder, and the dialog closes with RET_OK. A failed run
     * is shown and closes with RET_CANCEL; a cancelled one is already closed.
     */
    private void onDone(MacroReplacer worker) {
        // In this dialog only doClose cancels the worker, and it has already set the status and
        // closed by then.
        if (worker.isCancelled()) {
            return;
        }
        try {
            // The state is DONE, so get does not block. An exception thrown by the task arrives
            // here wrapped in an ExecutionException.
            rebuiltProjectFolder = worker.get();
            doClose(RET_OK);
        } catch (InterruptedException | ExecutionException ex) {
            // The failure is reported while the dialog is still showing, and the dialog closes
            // right after.
            exceptionHandler.catchException(ex);
            doClose(RET_CANCEL);
        }
    }

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        doClose(RET_CANCEL);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        doClose(RET_CANCEL);
    }//GEN-LAST:event_closeDialog

    /** Closes the dialog */
    private void doClose(int retStatus) {
        // The status is recorded first, so it is already final once the dialog hides and the
        // caller's modal setVisible(true) returns.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
        // When called from onDone the worker has already finished, so the cancel changes nothing.
        // Clearing the field keeps a second close from cancelling again.
        if (replacer != null) {
            replacer.cancel(true);
            replacer = null;
        }
    }

    /**
     * RET_OK only after a successful run; otherwise RET_CANCEL.
     */
    public int getReturnStatus() {
        return returnStatus;
    }

    /**
     * Starts as RET_CANCEL, so a dialog that never ran a replacement reports a cancel.
     */
    private int returnStatus = RET_CANCEL;

    // <editor-fold defaultstate="collapsed" desc="Variables declaration - do not modify//GEN-BEGIN:variables">
    private javax.swing.JFileChooser browseProject;
    private javax.swing.JButton btn_browse;
    private javax.swing.JButton cancelButton;
    private javax.swing.JCheckBox cb_keepComments;
    private javax.swing.JLabel jLabel1;
    /**
     * Enabled only after a folder is chosen and disabled as soon as a run starts.
     */
    private javax.swing.JButton startBtn;
    private javax.swing.JTextField tf_project;
    /**
     * Passed to the MacroReplacer constructor together with the folder and the keep-comments flag.
     */
    private javax.swing.JTextField tf_status;
    // End of variables declaration//GEN-END:variables
}
