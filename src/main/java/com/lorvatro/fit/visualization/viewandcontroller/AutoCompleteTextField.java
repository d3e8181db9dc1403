package com.lorvatro.fit.visualization.viewandcontroller;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class AutoCompleteTextField extends JTextField {

    /**
     * A list contains all possible input for autocompletion
     */
    private List<String> hints;

    /**
     * JComboBox model stores hint
     */
    private DefaultComboBoxModel model;

    /**
     * JComboBox shows hints list
     */
    private JComboBox hinter;

    /**
     * The controller for controlling autocompletion
     */
    private AutoCompleteTextFieldController controller;

    /**
     * Constructor, creates a new instance of this text field
     */
    public AutoCompleteTextField() {
        super();
        hints = new ArrayList<>();
        initComponents();
    }

    /**
     * Initialize components
     */
    private void initComponents() {
        model = new DefaultComboBoxModel();
        hinter = new JComboBox(model) {
            @Override
            public Dimension getPreferredSize() {
                // Zero height keeps the combo box itself invisible, so only its popup appears
                // below the text field.
                return new Dimension(super.getPreferredSize().width, 0);
            }
        };
        // isAdjusting unboxes this client property, so it must be set before the controller is
        // attached and any listener can call it.
        setAdjusting(false);
        controller = new AutoCompleteTextFieldController(this);
        hinter.addActionListener(controller);
        addKeyListener(controller);
        getDocument().addDocumentListener(controller);
        // layout
        setLayout(new BorderLayout());
        add(hinter, BorderLayout.SOUTH);
    }

    /**
     * Sets the flag that indicates whether data in the text field is being
     * adjusted.
     *
     * @param isAdjusting (boolean) the new value of the flag
     */
    public void setAdjusting(boolean isAdjusting) {
        hinter.putClientProperty("is_adjusting", isAdjusting);
    }

    /**
     * Determines whether the data in the text field is being adjusted.
     *
     * @return the value of the flag indicating whether the data in the text
     * field is being adjusted
     */
    public boolean isAdjusting() {
        return (Boolean) hinter.getClientProperty("is_adjusting");
    }

    /**
     * Gets the combo box
     *
     * @return the combo box
     */
    JComboBox getHinter() {
        return this.hinter;
    }

    /**
     * Gets the hints
     * @return a list of possible auto complete inputs
     */
    List<String> getHints() {
        return this.hints;
    }

    /**
     * Sets the new hints
     * @param hints the auto complete inputs
     */
    public void setHints(List<String> hints) {
        // Duplicates and nulls are removed and the rest sorted naturally, e.g. ["b", "a", "b",
        // null] becomes ["a", "b"].
        this.hints = new HashSet<>(hints)
                .stream()
                .filter(x -> {
                    if (x == null) {
                        System.out.println(x);
                    }
                    return x != null;
                })
                .sorted()
                .collect(Collectors.toList());
        model.removeAllElements();
        this.hints.forEach(model::addElement);
        // If the field held text, clearing it fires a document event and the controller rebuilds
        // the model from the now empty input, which leaves it empty.
        setText("");
        // A null selection keeps actionPerformed from copying a hint into the field.
        hinter.setSelectedItem(null);

    }

    /**
     * Gets the controller of this auto complete
     * @return the controller
     */
    public AutoCompleteTextFieldController getController() {
        return controller;
    }

}
