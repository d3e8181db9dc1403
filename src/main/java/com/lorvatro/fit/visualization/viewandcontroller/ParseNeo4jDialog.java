/*
 * A modal dialog in which the user picks node kinds, a minimum node weight, two percentages,
 * dependency kinds, a node-pair mode and a view, then gets the Cypher query text for the project
 * tree. Callers set the tree with setAbstractTree, which also clears any earlier query, and may
 * set a node selection with setFilterNode before showing it. The Parse handler reads every
 * control, builds the node list, builds the dependencies from that list, hands both to
 * ParseFromCIACalculator, and writes the query, or the message of an empty-list exception, into
 * the read-only text area. Closing only hides the dialog, so the same instance keeps its settings
 * between uses.
 */
package com.lorvatro.fit.visualization.viewandcontroller;

import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.neo4jparser.exception.ListNodeEmptyException;
import com.lorvatro.fit.neo4jparser.parse.ParseFromCIACalculator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;

/**
 * A dialog that builds a Cypher query of the project, or of the selected nodes, for Neo4j
 */
public class ParseNeo4jDialog extends javax.swing.JDialog {

    // tree of the project to parse
    private AbstractNode abstractTree;
    // selected nodes, null for the whole project
    private List<AbstractNode> filterNode;

    /**
     * Creates new form ParseNeo4jDialog
     */
    public ParseNeo4jDialog(java.awt.Frame parent) {
        // Modal, so the caller's setVisible(true) blocks until doClose hides the dialog.
        super(parent, true);
        initComponents();

        //Close the dialog when Esc is pressed
        getRootPane().registerKeyboardAction(e -> doClose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Must be called before Parse is pressed, because the node builder and the calculator both
     * read this tree. Clearing the text keeps a query from an earlier tree from showing next to a
     * new one.
     */
    public void setAbstractTree(AbstractNode abstractTree) {
        this.abstractTree = abstractTree;
        ta_query.setText("");
    }

    /**
     * Null makes Parse query the whole project; a non-null list routes Parse to
     * FilterNodeToNeo4JQuery. The list reference is kept as given.
     */
    public void setFilterNode(List<AbstractNode> filterNode) {
        this.filterNode = filterNode;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // By default only the namespace and class node kinds are ticked, while every dependency
        // kind below starts ticked.
        cb_namespace = new javax.swing.JCheckBox("Namespace", true);
        cb_class = new javax.swing.JCheckBox("Class", true);
        cb_function = new javax.swing.JCheckBox("Function");
        cb_functionPointer = new javax.swing.JCheckBox("Function pointer");
        cb_variable = new javax.swing.JCheckBox("Variable");
        cb_enum = new javax.swing.JCheckBox("Enum");
        cb_struct = new javax.swing.JCheckBox("Struct");
        cb_union = new javax.swing.JCheckBox("Union");
        // Starts at 0, has no upper bound because the maximum is null, and steps by 1. The values
        // are Doubles, which is why the handler reads them through Number.
        sp_nodeWeight = new javax.swing.JSpinner(new SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), null, Double.valueOf(1)));
        // Both percentage spinners run from 0 to 1 in steps of 0.05 and start at 0.4.
        sp_percentLow = new javax.swing.JSpinner(new SpinnerNumberModel(0.4, 0.0, 1.0, 0.05));
        sp_percentAverage = new javax.swing.JSpinner(new SpinnerNumberModel(0.4, 0.0, 1.0, 0.05));
        cb_use = new javax.swing.JCheckBox("USE", true);
        cb_member = new javax.swing.JCheckBox("MEMBER", true);
        cb_inheritance = new javax.swing.JCheckBox("INHERITANCE", true);
        cb_containment = new javax.swing.JCheckBox("CONTAINMENT", true);
        cb_invocation = new javax.swing.JCheckBox("INVOCATION", true);
        cb_override = new javax.swing.JCheckBox("OVERRIDE", true);
        cb_callback = new javax.swing.JCheckBox("CALLBACK", true);
        cb_indirect = new javax.swing.JCheckBox("INDIRECT", true);
        sp_indirectWeight = new javax.swing.JSpinner(new SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), null, Double.valueOf(1)));
        // The item order matters. The handler maps index 1 and index 2 to particular builder calls
        // and sends every other index to showAllDependence, so reordering the items changes which
        // mode is applied.
        cbx_pairs = new javax.swing.JComboBox<>(new String[]{"All", "Class and namespace", "Class, namespace and function"});
        // Index 0 is taken as the dependence view and any other index as the weight view.
        cbx_view = new javax.swing.JComboBox<>(new String[]{"By dependence", "By weight"});
        parseButton = new javax.swing.JButton("Parse");
        closeButton = new javax.swing.JButton("Close");
        ta_query = new javax.swing.JTextArea(20, 60);

        setTitle("Parse to Neo4j");
        // The window's close button goes through doClose as well, so it only hides the dialog.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                doClose();
            }
        });

        // Two columns with as many rows as needed. The eight check boxes fill four rows, so each
        // label that follows lands in the left column beside its spinner.
        JPanel nodePanel = new JPanel(new GridLayout(0, 2));
        nodePanel.setBorder(BorderFactory.createTitledBorder("Nodes"));
        for (JComponent c : new JComponent[]{cb_namespace, cb_class, cb_function, cb_functionPointer, cb_variable, cb_enum, cb_struct, cb_union,
                new javax.swing.JLabel("Min node weight"), sp_nodeWeight, new javax.swing.JLabel("Percent low"), sp_percentLow,
                new javax.swing.JLabel("Percent average"), sp_percentAverage}) {
            nodePanel.add(c);
        }

        JPanel dependencyPanel = new JPanel(new GridLayout(0, 2));
        dependencyPanel.setBorder(BorderFactory.createTitledBorder("Dependencies"));
        // The empty label fills the cell to the right of cb_callback, so cb_indirect starts a new
        // row beside its weight spinner, and each later label sits beside its combo box.
        for (JComponent c : new JComponent[]{cb_use, cb_member, cb_inheritance, cb_containment, cb_invocation, cb_override, cb_callback,
                new javax.swing.JLabel(), cb_indirect, sp_indirectWeight, new javax.swing.JLabel("Node pairs"), cbx_pairs,
                new javax.swing.JLabel("View"), cbx_view}) {
            dependencyPanel.add(c);
        }

        // A single row, so the node and dependency panels sit side by side at equal widths.
        JPanel optionPanel = new JPanel(new GridLayout(1, 2));
        optionPanel.add(nodePanel);
        optionPanel.add(dependencyPanel);

        // Read-only. Its text is set only by the Parse handler and cleared by setAbstractTree.
        ta_query.setEditable(false);
        javax.swing.JScrollPane jScrollPane1 = new javax.swing.JScrollPane(ta_query);

        parseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                parseButtonActionPerformed(evt);
            }
        });
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doClose();
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(parseButton);
        buttonPanel.add(closeButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(optionPanel, BorderLayout.PAGE_START);
        getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.PAGE_END);

        // The window is sized to the preferred sizes, with the text area asking for 20 rows by 60
        // columns.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Picks the nodes and dependencies as ParseFromCIACalculator.main does and shows the query, or
     * the reason there is none.
     */
    private void parseButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_parseButtonActionPerformed
        // A single threshold, read once, is applied to every node kind.
        float weight = ((Number) sp_nodeWeight.getValue()).floatValue();
        // Each node kind is passed its check-box state together with the same weight, and the two
        // percentages are read as doubles.
        List<AbstractNode> nodes = new AbstractNode.Builder(abstractTree)
                .haveNamespace(cb_namespace.isSelected(), weight)
                .haveClass(cb_class.isSelected(), weight)
                .haveFunction(cb_function.isSelected(), weight)
                .haveFunctionPointer(cb_functionPointer.isSelected(), weight)
                .haveVariable(cb_variable.isSelected(), weight)
                .haveEnum(cb_enum.isSelected(), weight)
                .haveStruct(cb_struct.isSelected(), weight)
                .haveUnion(cb_union.isSelected(), weight)
                .setPercentLow(((Number) sp_percentLow.getValue()).doubleValue())
                .setPercentAverage(((Number) sp_percentAverage.getValue()).doubleValue())
                .build();
        // The dependency builder takes the node list just built, so the node choices are applied
        // before the dependency choices.
        Dependency.Builder dependencyBuilder = new Dependency.Builder(nodes)
                .haveUse(cb_use.isSelected())
                .haveMember(cb_member.isSelected())
                .haveInheritance(cb_inheritance.isSelected())
                .haveContainment(cb_containment.isSelected())
                .haveInvocation(cb_invocation.isSelected())
                .haveOverride(cb_override.isSelected())
                .haveCallback(cb_callback.isSelected())
                .haveInDirect(cb_indirect.isSelected(), ((Number) sp_indirectWeight.getValue()).floatValue());
        // Index 0 ("All"), and any other index such as -1 when nothing is selected, falls through
        // to showAllDependence.
        if (cbx_pairs.getSelectedIndex() == 1) {
            dependencyBuilder.showClassAndNamespace();
        } else if (cbx_pairs.getSelectedIndex() == 2) {
            dependencyBuilder.showClassAndNamespaceAndFunction();
        } else {
            dependencyBuilder.showAllDependence();
        }
        ParseFromCIACalculator.TypeViewGraph view = cbx_view.getSelectedIndex() == 0
                ? ParseFromCIACalculator.TypeViewGraph.viewByDependence
                : ParseFromCIACalculator.TypeViewGraph.viewByWeightDependence;
        // The same node list is passed as both the second and the third argument.
        ParseFromCIACalculator parse = new ParseFromCIACalculator(abstractTree, nodes, nodes, dependencyBuilder.build());
        try {
            // Each press replaces the whole text. An empty-list exception shows its message in the
            // area instead of a query.
            ta_query.setText(filterNode == null ? parse.parseToNeo4JQuery(view) : parse.FilterNodeToNeo4JQuery(filterNode, view));
        } catch (ListNodeEmptyException ex) {
            ta_query.setText(ex.getMessage());
        }
        // Moves the caret back to the start so a long query is shown from its top.
        ta_query.setCaretPosition(0);
    }//GEN-LAST:event_parseButtonActionPerformed

    /** Closes the dialog */
    private void doClose() {
        // Hides without disposing, so the control values survive until the dialog is shown again.
        setVisible(false);
    }

    // <editor-fold defaultstate="collapsed" desc="Variables declaration - do not modify//GEN-BEGIN:variables">
    private javax.swing.JCheckBox cb_callback;
    private javax.swing.JCheckBox cb_class;
    private javax.swing.JCheckBox cb_containment;
    private javax.swing.JCheckBox cb_enum;
    private javax.swing.JCheckBox cb_function;
    private javax.swing.JCheckBox cb_functionPointer;
    private javax.swing.JCheckBox cb_indirect;
    private javax.swing.JCheckBox cb_inheritance;
    private javax.swing.JCheckBox cb_invocation;
    private javax.swing.JCheckBox cb_member;
    private javax.swing.JCheckBox cb_namespace;
    private javax.swing.JCheckBox cb_override;
    private javax.swing.JCheckBox cb_struct;
    private javax.swing.JCheckBox cb_union;
    private javax.swing.JCheckBox cb_use;
    private javax.swing.JCheckBox cb_variable;
    private javax.swing.JComboBox<String> cbx_pairs;
    private javax.swing.JComboBox<String> cbx_view;
    private javax.swing.JButton closeButton;
    private javax.swing.JButton parseButton;
    /**
     * Read as a float and passed along with the INDIRECT check-box state.
     */
    private javax.swing.JSpinner sp_indirectWeight;
    private javax.swing.JSpinner sp_nodeWeight;
    private javax.swing.JSpinner sp_percentAverage;
    private javax.swing.JSpinner sp_percentLow;
    /**
     * Holds the last query or exception message, until the next Parse or setAbstractTree.
     */
    private javax.swing.JTextArea ta_query;
    // End of variables declaration//GEN-END:variables
}
