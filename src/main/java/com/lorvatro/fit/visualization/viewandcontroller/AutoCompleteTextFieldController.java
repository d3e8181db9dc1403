/*
 * Keeps the suggestion combo box of an AutoCompleteTextField in step with the field's text. Each
 * document change rebuilds the combo model from the field's hints that match the current text
 * under the selected mode, and the popup is shown only when there are matches. While the popup is
 * open, Enter, arrow, page and Home/End keys are forwarded to the combo, and Enter copies the
 * selected item into the field. Escape hides the popup and Ctrl+Space reopens it when there are
 * items. The field's adjusting flag is set around these updates so that action events the combo
 * fires meanwhile leave the text alone.
 */
package com.lorvatro.fit.visualization.viewandcontroller;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Controller for auto complete text field
 */
public class AutoCompleteTextFieldController extends KeyAdapter implements ActionListener, DocumentListener {

    private final AutoCompleteTextField txtInput;
    /**
     * This is the field's own hinter, so changes to its model and popup appear directly under the
     * text field.
     */
    private final JComboBox cbInput;

    public enum Mode {

        CONTAINS,
        CONTAINS_IGNORE_CASE,
        START_WITH,
        START_WITH_IGNORE_CASE
    }
    private Mode mode;

    public AutoCompleteTextFieldController(AutoCompleteTextField txtInput) {
        this.txtInput = txtInput;
        this.cbInput = txtInput.getHinter();
        // The default is a case-insensitive prefix match, so input "ab" matches "Abc" but not
        // "cab".
        this.mode = Mode.START_WITH_IGNORE_CASE;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Events fired while the adjusting flag is set are ignored, so only a selection made
        // outside keyPressed and updateList copies its text into the field.
        if (!txtInput.isAdjusting() && cbInput.getSelectedItem() != null) {
            txtInput.setText(cbInput.getSelectedItem().toString());
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // The flag stays set for the whole handler, so combo events caused by forwarded navigation
        // keys do not change the text; Enter sets the text explicitly below.
        txtInput.setAdjusting(true);
        int code = e.getKeyCode();
        if (code != KeyEvent.VK_ENTER
                && code != KeyEvent.VK_UP
                && code != KeyEvent.VK_DOWN
                && code != KeyEvent.VK_PAGE_UP
                && code != KeyEvent.VK_PAGE_DOWN
                && code != KeyEvent.VK_HOME
                && code != KeyEvent.VK_END) {
            if (code == KeyEvent.VK_ESCAPE) {
                cbInput.setPopupVisible(false);
            } else if (code == KeyEvent.VK_SPACE && e.isControlDown()) {
                DefaultComboBoxModel model = (DefaultComboBoxModel) (cbInput.getModel());
                cbInput.setPopupVisible(model.getSize() > 0);
            }
        } else {
            if (cbInput.isPopupVisible()) {
                // The event is retargeted so the combo's own key handling moves the selection
                // inside its open popup.
                e.setSource(cbInput);
                cbInput.dispatchEvent(e);
                if (code == KeyEvent.VK_ENTER) {
                    Object obj = cbInput.getSelectedItem();
                    if (obj != null) {
                        txtInput.setText(obj.toString());
                        cbInput.setPopupVisible(false);
                    }
                }
            }
        }

        txtInput.setAdjusting(false);

    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        updateList();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        updateList();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        updateList();
    }

    private void updateList() {
        // setAdjusting is set to prevent catching event when adding new item to combox
        txtInput.setAdjusting(true);
        DefaultComboBoxModel model = (DefaultComboBoxModel) cbInput.getModel();
        model.removeAllElements();
        String input = txtInput.getText();
        // Empty text leaves the model empty, so the popup is hidden below.
        if (!input.isEmpty()) {
            txtInput.getHints().
                    stream().
                    filter(s -> {
                        return isSatisfied(input, s);
                    }).forEach(s -> model.addElement(s));
        }
        // display it
        cbInput.hidePopup();
        // ugh, a hack, hide and show to force a refresh
        cbInput.setPopupVisible(model.getSize() > 0);
        txtInput.setAdjusting(false);

    }

    private boolean isSatisfied(String input, String target) {
        switch (mode) {
            case CONTAINS:
                return target.contains(input);
            case CONTAINS_IGNORE_CASE:
                return target.toLowerCase().contains(input.toLowerCase());
            case START_WITH:
                return target.startsWith(input);
            case START_WITH_IGNORE_CASE:
                return target.toLowerCase().startsWith(input.toLowerCase());
        }
        return false;
    }

}
