package com.lorvatro.fit.visualization.viewandcontroller;

import com.lorvatro.fit.visualization.newmodels.CustomMutableTreeNode;
import com.lorvatro.fit.visualization.utils.ExceptionHandler;
import com.lorvatro.fit.visualization.utils.worker.VisualizationWorker;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

/**
 * A dialog that builds a project with a VisualizationWorker and shows its progress
 */
public class ProgressDialog extends javax.swing.JDialog {

    // the built tree node list
    private List<CustomMutableTreeNode> result;
    // the worker building the project
    private VisualizationWorker builder;
    // control exception
    private final ExceptionHandler exceptionHandler;

    /**
     * Return status codes
     */
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;

    /**
     * Creates new form ProgressDialog
     */
    public ProgressDialog(java.awt.Frame parent) {
        // Modal, so execute returns only after doClose hides the dialog.
        super(parent, true);
        initComponents();
        exceptionHandler = new ExceptionHandler(this);

        //Close the dialog when Esc is pressed
        getRootPane().registerKeyboardAction(e -> doClose(RET_CANCEL),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Builds the project, showing the dialog until the build has finished or is cancelled. Called
     * on the event dispatch thread, the worker's end is handled inside the modal loop.
     * @param projectFolder folder or file to build
     */
    public void execute(File projectFolder) {
        VisualizationWorker worker = new VisualizationWorker(projectFolder);
        builder = worker;
        worker.setTextArea(tf_log);
        worker.addPropertyChangeListener(evt -> {
            if ("state".equals(evt.getPropertyName()) && evt.getNewValue() == SwingWorker.StateValue.DONE) {
                onDone(worker);
            }
        });
        worker.execute();
        setLocationRelativeTo(getParent());
        setVisible(true);
    }

    /**
     * A list closes the dialog with RET_OK; a cancelled build or a null list with RET_CANCEL.
     */
    private void onDone(VisualizationWorker worker) {
        if (!worker.isCancelled()) {
            try {
                result = worker.get();
            } catch (InterruptedException | ExecutionException ex) {
                exceptionHandler.catchException(ex);
            }
        }
        doClose(result != null ? RET_OK : RET_CANCEL);
    }

    /**
     * Return the built tree node list
     * @return list whose first entry is the root Vertex
     */
    public List<CustomMutableTreeNode> getResult() {
        return result;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tf_log = new javax.swing.JTextArea();
        cancelButton = new javax.swing.JButton();

        setTitle("Import project");
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jLabel1.setText("Building project...");

        tf_log.setEditable(false);
        tf_log.setColumns(20);
        tf_log.setRows(5);
        jScrollPane1.setViewportView(tf_log);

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
                    .addComponent(jLabel1)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE)
                    .addComponent(cancelButton, javax.swing.GroupLayout.Alignment.TRAILING))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        doClose(RET_CANCEL);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        doClose(RET_CANCEL);
    }//GEN-LAST:event_closeDialog

    /** Closes the dialog */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
        // Closing cancels a running build; clearing the reference keeps a second close from
        // cancelling it again.
        if (builder != null) {
            builder.cancel(true);
            builder = null;
        }
    }

    public int getReturnStatus() {
        return returnStatus;
    }

    private int returnStatus = RET_CANCEL;

    // <editor-fold defaultstate="collapsed" desc="Variables declaration - do not modify//GEN-BEGIN:variables">
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea tf_log;
    // End of variables declaration//GEN-END:variables
}
