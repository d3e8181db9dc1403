/*
 * Main window of a source-analysis tool. It imports or compares a project through dialogs, shows
 * the resulting node tree on the left, shows the source of files linked to the selected nodes in a
 * syntax-highlighting editor, and offers check-box and slider filters on the right. Selecting tree
 * nodes feeds FileBoxModel, and the file chosen there is read into the editor and highlighted;
 * saved edits are followed by a full re-import. Filter state lives in static fields of
 * UIConfigurations: each filter change writes those fields first and then asks CustomTreeModel to
 * recompute. Project data comes from the Project singleton, which the dialogs fill before this
 * view reads weights and names from it.
 */
package com.lorvatro.fit.visualization.viewandcontroller;

import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.CheckBoxTreeSelectionModel;
import com.lorvatro.fit.graph.configurations.FileFilterConfigurations;
import com.lorvatro.fit.graph.models.Project;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.graph.utils.ResourceManager;
import com.lorvatro.fit.visualization.newmodels.CustomMutableTreeNode;
import com.lorvatro.fit.visualization.newmodels.IShell;
import com.lorvatro.fit.visualization.newmodels.Vertex;
import com.lorvatro.fit.visualization.utils.CodeHighlighter;
import com.lorvatro.fit.visualization.utils.CppFileChooserFilter;
import com.lorvatro.fit.visualization.utils.CustomTreeModel;
import com.lorvatro.fit.visualization.utils.ExceptionHandler;
import com.lorvatro.fit.visualization.utils.FileBoxModel;
import com.lorvatro.fit.visualization.utils.IconManager;
import com.lorvatro.fit.visualization.utils.IconTreeCellRenderer;
import com.lorvatro.fit.visualization.utils.Toast;
import com.lorvatro.fit.visualization.utils.UIConfigurations;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.text.Highlighter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Main view of the application.
 */
public class InitView extends JFrame {

    /**
     * Used only to record read failures in showCodeAndHighlight; other failures go through
     * exceptionHandler or a Toast.
     */
    private static final Logger LOGGER = Logger.getLogger(InitView.class.getName());

    /**
     * Texts that the handlers below pass to Toast as short status messages.
     */
    private static final String MESSAGE_NOT_FOUND = "Not found or hidden";
    private static final String MESSAGE_HIDDEN_NODE = "Hidden node";
    private static final String MESSAGE_SAVED = "Saved";
    private static final String MESSAGE_PROJECT_NOT_EXISTS = "Project not exists";
    private static final String MESSAGE_PROJECT_EMPTY = "Project is empty";
    private static final String MESSAGE_PLEASE_SELECT_NODE = "Please select at least one AbstractNode";
    /**
     * Folder that Refresh re-imports, set by the import chooser or by ReplaceMacroDialog. It is
     * null until the first import, and Refresh treats that as a request to open the import
     * chooser.
     */
    private File projectFolder;
    private final ExceptionHandler exceptionHandler;
    /**
     * The same object as taCodeViewer, cast once to RSyntaxTextArea in taCodeViewerPreInit so
     * folding, syntax style, reading, writing and undo are reachable without repeated casts.
     */
    private RSyntaxTextArea codeArea;
    /**
     * File shown when Edit was pressed; Cancel reloads it. setEditing(false) resets it to null, so
     * it is non-null only while edit mode is on.
     */
    private File editingFile;

    /**
     * Slider bounds taken from the current project's weights. The defaults 0 and Integer.MAX_VALUE
     * stay in place whenever a project has no nodes or no dependencies, because the compute
     * methods skip empty lists.
     */
    private int maxDependencyWeight = Integer.MAX_VALUE, minDependencyWeight = 0, maxNodeWeight = Integer.MAX_VALUE,
        minNodeWeight = 0;
    /**
     * A single Neo4j export dialog is created in the constructor and reused by every parse action;
     * doParse refills its tree and node filter before each showing.
     */
    ParseNeo4jDialog parser;
    private JCheckBoxMenuItem acceptTestMenuItem;
    private JButton cancelButton;
    private JMenuItem checkAll;
    private JSplitPane contentSplitPane;
    private JSlider dependencyFilter;
    private JMenuItem deselectAll;
    private JButton editButton;
    private JSplitPane extendSplitPane;
    private JComboBox<File> fileBox;
    private JPanel filePanel;
    private JPanel filterPanel;
    private JTree filterTree;
    private JMenuItem importMenuItem;
    private JFileChooser importWindows;
    private JSlider nodeFilter;
    private JMenuItem parseSelectedNode;
    private JMenuItem parseToNeo4j;
    private JMenuItem refreshMenuItem;
    private JMenuItem replaceMacro;
    private JButton saveButton;
    private JButton searchButton;
    private JTextField searchTextField;
    private JMenu settingsMenu;
    private JCheckBoxMenuItem showCodeViewer;
    private JCheckBoxMenuItem showFilterPanel;
    private JCheckBoxMenuItem showSearchBar;
    private JScrollPane spCodeScroller;
    private JPanel statusPanel;
    private JTextArea taCodeViewer;
    private JMenuItem testMenuItem;
    private JTree tree;
    private JMenu windowsMenu;

    /**
     * The handler and dialog are built before initComponents. setEditing runs after it because it
     * touches the buttons and editor created there; calling it earlier would throw
     * NullPointerException on saveButton.
     */
    public InitView() {
        exceptionHandler = new ExceptionHandler(this);
        parser = new ParseNeo4jDialog(this);
        parser.setLocationRelativeTo(this);
        initComponents();
        setEditing(false);
        testMenuItem.setVisible(false); // test item stays hidden
    }

    /**
     * JFrame's own constructor calls frameInit before this class's constructor body runs, so
     * exceptionHandler, parser and every component are still unset here; only frame-level settings
     * can be applied at this point.
     */
    @Override
    protected void frameInit() {
        super.frameInit();
        super.setLocationRelativeTo(null); // Put frame in center of screen
        super.setExtendedState(Frame.MAXIMIZED_BOTH);
    }

    /**
     * Factory methods that initComponents uses for the editor highlighter, the file list, the node
     * tree and its renderer. Other methods cast the results back to CodeHighlighter, FileBoxModel
     * and CustomTreeModel, so an override must return those types or those casts throw
     * ClassCastException.
     */
    public Highlighter createCodeHighlighter() {
        return new CodeHighlighter();
    }

    public ComboBoxModel createFileBoxModel() {
        return new FileBoxModel();
    }

    public TreeModel createTreeModel() {
        return new CustomTreeModel();
    }

    public TreeCellRenderer createIconTreeCellRenderer() {
        return new IconTreeCellRenderer();
    }

    /**
     * taCodeViewer is declared as JTextArea but created as RSyntaxTextArea in initComponents, so
     * this cast only succeeds when called after that creation. Folding and C++ syntax colouring
     * are switched on here.
     */
    private void taCodeViewerPreInit() {
        codeArea = (RSyntaxTextArea) taCodeViewer;
        codeArea.setCodeFoldingEnabled(true);
        codeArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_CPLUSPLUS);
    }

    /**
     * Replaces spCodeScroller with a line-numbered RTextScrollPane around the same editor. This
     * runs before the filePanel GroupLayout is built, so the layout adds the new pane, and the
     * plain JScrollPane filled just before is not placed in the window.
     */
    private void taCodeViewerPostAdding() {
        // Add the scrollbar with line number to code viewer
        RTextScrollPane rtsp = new RTextScrollPane(codeArea);
        rtsp.setLineNumbersEnabled(true);
        spCodeScroller = rtsp;
    }

    /**
     * Must run after the filter tree gets its model, because it expands rows and reads them by
     * index.
     */
    private void filterTreePostInit() {
        // Hiding the expand handles, together with a toggle click count of zero, keeps every group
        // open so row numbers never shift.
        filterTree.setUI(new BasicTreeUI() {
            @Override
            protected boolean shouldPaintExpandControl(TreePath path, int row, boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
                return false;
            }
        });
        // The loop bound is re-read each pass, so groups revealed by an earlier expansion are
        // opened too. The result is 21 fixed rows: 0 Dependency, 1 Active, 2 Passive, 3 Direct, 4
        // to 10 its seven kinds, 11 INDIRECT, 12 AbstractNode and 13 to 20 its eight kinds.
        for (int i = 0; i < filterTree.getRowCount(); i++) {
            filterTree.expandRow(i);
        }
        // With dig-in off, the JIDE model treats each row independently, so checking a parent does
        // not tick its children; the listener below does that propagation by row number.
        CheckBoxTreeSelectionModel filterModel = ((CheckBoxTree) filterTree).getCheckBoxTreeSelectionModel();
        filterModel.setDigIn(false);
        // Restores saved check states. LIST holds one boolean per row, so a true entry at index 5
        // checks row 5, CONTAINMENT. The listener is added only afterwards, so this restore
        // triggers no filter reload.
        for (int row = 0; row < UIConfigurations.Filter.LIST.size(); row++) {
            if (UIConfigurations.Filter.LIST.get(row)) {// Get this checkbox
                TreePath path = filterTree.getPathForRow(row);
                filterModel.addSelectionPath(path);
            }
        }
        // Add listeners to filterTree
        filterModel.addTreeSelectionListener(e -> {
            // Get changed nodes
            TreePath[] paths = e.getPaths();
            // Each changed row writes its new state into LIST, and its children are then set to
            // match. Adding a child path fires this listener again from inside the loop. Checking
            // row 0 therefore checks rows 1, 2, 3 and 11, and the nested event for row 3 then
            // checks rows 4 to 10.
            for (TreePath changedPath : paths) {
                int changedRow = filterTree.getRowForPath(changedPath);
                boolean isSelected = filterModel.isPathSelected(changedPath);
                UIConfigurations.Filter.LIST.set(changedRow, isSelected);

                List<Integer> children;
                // Parent rows are hard-coded: 0 is the Dependency group, 3 is Direct and 12 is the
                // AbstractNode group. Every other row has no children, so nothing cascades from
                // it.
                if (changedRow == 0) {
                    children = Arrays.asList(1, 2, 3, 11);
                } else if (changedRow == 3) {
                    children = Arrays.asList(4, 5, 6, 7, 8, 9, 10);
                } else if (changedRow == 12) {
                    children = Arrays.asList(13, 14, 15, 16, 17, 18, 19, 20);
                } else {
                    children = new ArrayList<>();
                }
                if (isSelected) {
                    for (Integer row : children) {
                        TreePath p = filterTree.getPathForRow(row);
                        filterModel.addSelectionPath(p);
                    }
                } else {
                    for (Integer row : children) {
                        TreePath p = filterTree.getPathForRow(row);
                        filterModel.removeSelectionPath(p);
                    }
                }
            }
            // The tree model is reloaded once per event, including each nested event from the
            // cascade. Row 0 is then expanded so the top level of the node tree stays open.
            reloadModel(e);
            tree.expandRow(0);
        });
    }

    /**
     * A row's label is also its icon key: "ClassNode" or "INVOCATION" is passed to IconManager, so
     * renaming a filter node changes which icon is looked up.
     */
    private TreeCellRenderer filterTreeCellRenderer() {
        return new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                setIcon(IconManager.getInstance().getIcon(value.toString()));
                return c;
            }

        };
    }

    /**
     * Icon lookups for the four 16-pixel buttons, all served by the shared IconManager instance.
     */
    private Icon searchButtonIcon() {
        return IconManager.getInstance().getIcon(IconManager.SEARCH);
    }

    private Icon saveButtonIcon() {
        return IconManager.getInstance().getIcon(IconManager.SAVE);
    }

    private Icon cancelButtonIcon() {
        return IconManager.getInstance().getIcon(IconManager.CANCEL);
    }

    private Icon editButtonIcon() {
        return IconManager.getInstance().getIcon(IconManager.EDIT);
    }

    /**
     * Save and Cancel show only while editing and Edit only while viewing; the caret is hidden
     * together with read-only mode. Leaving edit mode forgets editingFile, so Cancel has to reload
     * before calling this.
     */
    private void setEditing(boolean editing) {
        saveButton.setVisible(editing);
        cancelButton.setVisible(editing);
        editButton.setVisible(!editing);
        codeArea.setEditable(editing);
        codeArea.getCaret().setVisible(editing);
        if (!editing) {
            editingFile = null;
        }
    }

    /**
     * Runs the import through ProgressDialog and, on success, rebuilds the whole view from the
     * Project singleton that the dialog filled.
     */
    private void importProject() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.execute(projectFolder);
        // Only RET_OK replaces the view. Any other status leaves the current
        // project, tree and title as they were.
        if (dialog.getReturnStatus() == ProgressDialog.RET_OK) {
            List<CustomMutableTreeNode> nodes = dialog.getResult();
            // A result of exactly one node counts as an empty project. The toast is shown and both
            // sliders are disabled, but the tree is still rebuilt with that single node.
            if (nodes.size() == 1) {
                Toast.makeText(this, MESSAGE_PROJECT_EMPTY).display();
                nodeFilter.setEnabled(false);
                dependencyFilter.setEnabled(false);
            } else {
                nodeFilter.setEnabled(true);
                dependencyFilter.setEnabled(true);
            }
            CustomTreeModel treeModel = (CustomTreeModel) tree.getModel();
            // Weight bounds are computed before the tree model adapts the new nodes, and each
            // threshold is reset to its minimum. For example, dependency weights from 1.4 to 7.6
            // give a slider range of 1 to 8 with the cut-off at 1.
            computeDependencyWeightFilter();
            computeNodeWeightRange();
            treeModel.adapt(nodes);
            treeModel.reload();
            // Clearing the editor here, and the file list at the end, drops text and files that
            // belonged to the previous project.
            codeArea.setText("");
            AutoCompleteTextField actf = (AutoCompleteTextField) searchTextField;
            // Autocomplete hints become the names of every node in the newly loaded project.
            List<String> hints = Project.getInstance().getNodes().stream().map(AbstractNode::getName).collect(Collectors.toList());
            actf.setHints(hints);
            // Only a real import sets the title; compareProjects leaves it unchanged.
            setTitle(projectFolder.getName());
            tree.expandRow(0);
            // Changing a slider's bounds or value fires its change listener, which writes the
            // slider value back into UIConfigurations and reloads the tree model again.
            setValueForWeightFilters();
            ((FileBoxModel) fileBox.getModel()).removeAllElements();
        }
    }

    /**
     * Same rebuild as importProject, but fed by CompareDialog. projectFolder and the title are
     * left unchanged, so a later Refresh re-imports the last imported folder, not the compared
     * pair.
     */
    private void compareProjects() {
        CompareDialog comparer = new CompareDialog(this);
        comparer.setLocationRelativeTo(this);
        comparer.setVisible(true);
        if (comparer.getReturnStatus() == CompareDialog.RET_OK) {
            List<CustomMutableTreeNode> nodes = comparer.getResult();
            if (nodes.size() == 1) {
                Toast.makeText(this, MESSAGE_PROJECT_EMPTY).display();
                nodeFilter.setEnabled(false);
                dependencyFilter.setEnabled(false);
            } else {
                nodeFilter.setEnabled(true);
                dependencyFilter.setEnabled(true);
            }
            CustomTreeModel treeModel = (CustomTreeModel) tree.getModel();
            computeDependencyWeightFilter();
            computeNodeWeightRange();
            treeModel.adapt(nodes);
            treeModel.reload();
            codeArea.setText("");
            AutoCompleteTextField actf = (AutoCompleteTextField) searchTextField;
            List<String> hints = Project.getInstance().getNodes().stream().map(AbstractNode::getName).collect(Collectors.toList());
            actf.setHints(hints);
            tree.expandRow(0);
            setValueForWeightFilters();
            ((FileBoxModel) fileBox.getModel()).removeAllElements();
        }

    }

    /**
     * Treats the list as ascending: the last entry gives the maximum and the first the minimum.
     * Math.round turns 7.6 into 8 and 1.4 into 1. With no dependencies, the previous bounds and
     * threshold are kept.
     */
    private void computeDependencyWeightFilter() {
        List<Dependency> dl = Project.getInstance().getSortedDependencies();
        if (!dl.isEmpty()) {
            maxDependencyWeight = Math.round(dl.get(dl.size() - 1).getWeight());
            minDependencyWeight = Math.round(dl.get(0).getWeight());
            UIConfigurations.Filter.DEPENDENCY_WEIGHT_RANGE = minDependencyWeight;
        }
    }

    /**
     * Node counterpart of computeDependencyWeightFilter, resetting NODE_WEIGHT_RANGE to the lowest
     * rounded node weight.
     */
    private void computeNodeWeightRange() {
        List<AbstractNode> nl = Project.getInstance().getSortedNodes();
        if (!nl.isEmpty()) {
            maxNodeWeight = Math.round(nl.get(nl.size() - 1).getWeight());
            minNodeWeight = Math.round(nl.get(0).getWeight());
            UIConfigurations.Filter.NODE_WEIGHT_RANGE = minNodeWeight;
        }
    }

    /**
     * Hands the project's root to the shared dialog together with a node filter; a null filter is
     * how both parse actions ask for the whole project.
     */
    private void doParse(List<AbstractNode> filter) {
        parser.setAbstractTree(Project.getInstance().getRoot());
        parser.setFilterNode(filter);
        parser.setVisible(true);
    }

    private void setValueForWeightFilters() {
        bindRangeAndValue(nodeFilter, maxNodeWeight, minNodeWeight, UIConfigurations.Filter.NODE_WEIGHT_RANGE);
        bindRangeAndValue(dependencyFilter, maxDependencyWeight, minDependencyWeight, UIConfigurations.Filter.DEPENDENCY_WEIGHT_RANGE);
    }

    /**
     * Maximum, then minimum, then value. JSlider's range model keeps minimum ≤ value ≤ maximum
     * after each call, so a value outside the new bounds is clamped rather than rejected.
     */
    private void bindRangeAndValue(JSlider slider, int max, int min, int value) {
        slider.setMaximum(max);
        slider.setMinimum(min);
        slider.setValue(value);
    }

    /**
     * Routes a filter event to the matching CustomTreeModel callback: slider changes go to
     * stateChanged and check-box changes to valueChanged. Any other event type is ignored.
     */
    private void reloadModel(EventObject evt) {
        CustomTreeModel treeModel = (CustomTreeModel) tree.getModel();
        if (evt instanceof ChangeEvent) {
            treeModel.stateChanged((ChangeEvent) evt);
        }
        if (evt instanceof TreeSelectionEvent) {
            treeModel.valueChanged((TreeSelectionEvent) evt);
        }
    }

    private FileFilter importWindowsFileFilter() {
        return new CppFileChooserFilter();
    }

    /**
     * Reads the file into the editor and lets CodeHighlighter mark it using the current map from
     * the file list. The caret then moves to the offset the highlighter returns. A null file just
     * clears the editor.
     */
    private void showCodeAndHighlight(File file) {
        FileBoxModel cbm = (FileBoxModel) fileBox.getModel();
        if (file != null) {
            try (FileReader reader = new FileReader(file)) {
                codeArea.read(reader, file.getName());
                CodeHighlighter highlighter = (CodeHighlighter) codeArea.getHighlighter();
                int pos = highlighter.hightlight(cbm.getCurrentMap(), file);
                codeArea.setCaretPosition(pos);
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, "IOException found in showCodeAndHighlight()", ex);
                // Keeps the last file's text from showing, and being saved, under this file.
                codeArea.setText("");
            }
        } else {
            codeArea.setText("");
        }
        // Clearing the undo history means undo cannot bring the previous file's text back into the
        // one now shown.
        codeArea.discardAllEdits();
    }

    /**
     * Builds every component and listener in one pass. Order matters: taCodeViewerPreInit,
     * taCodeViewerPostAdding and filterTreePostInit each rely on objects created or configured
     * just before them.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        importWindows = new JFileChooser();
        JPopupMenu treePopupMenu = new JPopupMenu();
        deselectAll = new JMenuItem();
        parseSelectedNode = new JMenuItem();
        testMenuItem = new JMenuItem();
        JPopupMenu filterPopupMenu = new JPopupMenu();
        checkAll = new JMenuItem();
        JPanel mainPanel = new JPanel();
        JPanel contentPanel = new JPanel();
        contentSplitPane = new JSplitPane();
        JScrollPane treeScrollPane = new JScrollPane();
        tree = new JTree();
        extendSplitPane = new JSplitPane();
        filePanel = new JPanel();
        JPanel fileControlPanel = new JPanel();
        fileBox = new JComboBox<File>();
        // A fixed 5-pixel gap between the file combo box and the icon buttons.
        Box.Filler filler1 = new Box.Filler(new Dimension(5, 0), new Dimension(5, 0), new Dimension(5, 32767));
        saveButton = new JButton();
        editButton = new JButton();
        cancelButton = new JButton();
        spCodeScroller = new JScrollPane();
        taCodeViewer = new RSyntaxTextArea();
        filterPanel = new JPanel();
        JScrollPane filterScrollPane = new JScrollPane();
        filterTree = new CheckBoxTree();
        JPanel weightFilterPanel = new JPanel();
        nodeFilter = new JSlider();
        dependencyFilter = new JSlider();
        statusPanel = new JPanel();
        JPanel searchPanel = new JPanel();
        searchButton = new JButton();
        searchTextField = new AutoCompleteTextField();
        JMenuBar menuBar = new JMenuBar();
        JMenu projectMenu = new JMenu();
        importMenuItem = new JMenuItem();
        JMenuItem compareMenuItem = new JMenuItem();
        refreshMenuItem = new JMenuItem();
        JMenu toolMenu = new JMenu();
        replaceMacro = new JMenuItem();
        parseToNeo4j = new JMenuItem();
        settingsMenu = new JMenu();
        acceptTestMenuItem = new JCheckBoxMenuItem();
        windowsMenu = new JMenu();
        showSearchBar = new JCheckBoxMenuItem();
        showFilterPanel = new JCheckBoxMenuItem();
        showCodeViewer = new JCheckBoxMenuItem();

        // The chooser accepts both files and folders, offers only CppFileChooserFilter and has the
        // accept-all option removed.
        importWindows.setAcceptAllFileFilterUsed(false);
        importWindows.setDialogTitle("Import project");
        importWindows.setFileFilter(importWindowsFileFilter());
        importWindows.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        deselectAll.setText("Deselect all");
        deselectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                deselectAllActionPerformed(evt);
            }
        });
        treePopupMenu.add(deselectAll);

        parseSelectedNode.setText("Parse to Neo4j");
        parseSelectedNode.setToolTipText("Parse selected nodes to Neo4j query");
        parseSelectedNode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                parseSelectedNodeActionPerformed(evt);
            }
        });
        treePopupMenu.add(parseSelectedNode);

        testMenuItem.setText("test");
        testMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                testMenuItemActionPerformed(evt);
            }
        });
        treePopupMenu.add(testMenuItem);

        checkAll.setText("Check all");
        checkAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                checkAllActionPerformed(evt);
            }
        });
        filterPopupMenu.add(checkAll);

        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Change Impact Analyser");
        setIconImage(IconManager.getInstance().getImage(IconManager.APP_ICON));
        // On every frame resize the tree divider is set again as a share of the window width; see
        // formComponentResized.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        mainPanel.setLayout(new BorderLayout());

        contentSplitPane.setBorder(null);
        // 300 here and 500 below are only starting divider positions; the resize handlers replace
        // them on the first resize event.
        contentSplitPane.setDividerLocation(300);

        tree.setModel(createTreeModel());
        tree.setCellRenderer(createIconTreeCellRenderer());
        tree.setComponentPopupMenu(treePopupMenu);
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                treeMouseClicked(evt);
            }
        });
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent evt) {
                treeValueChanged(evt);
            }
        });
        treeScrollPane.setViewportView(tree);

        contentSplitPane.setLeftComponent(treeScrollPane);

        extendSplitPane.setBorder(null);
        extendSplitPane.setDividerLocation(500);
        extendSplitPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent evt) {
                extendSplitPaneComponentResized(evt);
            }
        });

        filePanel.setMinimumSize(new Dimension(57, 0));

        fileControlPanel.setLayout(new BoxLayout(fileControlPanel, BoxLayout.LINE_AXIS));

        fileBox.setModel(createFileBoxModel());
        fileBox.setMinimumSize(new Dimension(20, 20));
        fileBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                fileBoxItemStateChanged(evt);
            }
        });
        fileControlPanel.add(fileBox);
        fileControlPanel.add(filler1);

        saveButton.setIcon(saveButtonIcon());
        saveButton.setToolTipText("Save");
        saveButton.setContentAreaFilled(false);
        // Icon-only buttons are not focusable, so clicking Save, Edit or Cancel leaves keyboard
        // focus where it was.
        saveButton.setFocusable(false);
        saveButton.setMaximumSize(new Dimension(16, 16));
        saveButton.setMinimumSize(new Dimension(16, 16));
        saveButton.setPreferredSize(new Dimension(16, 16));
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        fileControlPanel.add(saveButton);

        editButton.setIcon(editButtonIcon());
        editButton.setToolTipText("Edit this file");
        editButton.setContentAreaFilled(false);
        editButton.setFocusable(false);
        editButton.setMaximumSize(new Dimension(16, 16));
        editButton.setMinimumSize(new Dimension(16, 16));
        editButton.setPreferredSize(new Dimension(16, 16));
        editButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });
        fileControlPanel.add(editButton);

        cancelButton.setIcon(cancelButtonIcon());
        cancelButton.setToolTipText("Cancel");
        cancelButton.setContentAreaFilled(false);
        cancelButton.setFocusable(false);
        cancelButton.setMaximumSize(new Dimension(16, 16));
        cancelButton.setMinimumSize(new Dimension(16, 16));
        cancelButton.setPreferredSize(new Dimension(16, 16));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        fileControlPanel.add(cancelButton);

        // Must follow the creation of taCodeViewer above. The highlighter installed next is the
        // one showCodeAndHighlight casts to CodeHighlighter.
        taCodeViewerPreInit();
        taCodeViewer.setHighlighter(createCodeHighlighter());
        spCodeScroller.setViewportView(taCodeViewer);

        taCodeViewerPostAdding();

        GroupLayout filePanelLayout = new GroupLayout(filePanel);
        filePanel.setLayout(filePanelLayout);
        filePanelLayout.setHorizontalGroup(
            filePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(fileControlPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(spCodeScroller, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
        );
        filePanelLayout.setVerticalGroup(
            filePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(filePanelLayout.createSequentialGroup()
                .addComponent(fileControlPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(spCodeScroller, GroupLayout.DEFAULT_SIZE, 717, Short.MAX_VALUE))
        );

        extendSplitPane.setLeftComponent(filePanel);

        // Filters are identified by row position, not by label. LIST and the parent-to-children
        // lists in filterTreePostInit assume Dependency at row 0, Direct at row 3 and AbstractNode
        // at row 12. Inserting or reordering a node here shifts every index after it.
        DefaultMutableTreeNode filterRoot = new DefaultMutableTreeNode("Filter");
        DefaultMutableTreeNode group = new DefaultMutableTreeNode("Dependency");
        DefaultMutableTreeNode node = new DefaultMutableTreeNode("Active");
        group.add(node);
        node = new DefaultMutableTreeNode("Passive");
        group.add(node);
        node = new DefaultMutableTreeNode("Direct");
        DefaultMutableTreeNode child = new DefaultMutableTreeNode("CALLBACK");
        node.add(child);
        child = new DefaultMutableTreeNode("CONTAINMENT");
        node.add(child);
        child = new DefaultMutableTreeNode("INHERITANCE");
        node.add(child);
        child = new DefaultMutableTreeNode("INVOCATION");
        node.add(child);
        child = new DefaultMutableTreeNode("MEMBER");
        node.add(child);
        child = new DefaultMutableTreeNode("OVERRIDE");
        node.add(child);
        child = new DefaultMutableTreeNode("USE");
        node.add(child);
        group.add(node);
        node = new DefaultMutableTreeNode("INDIRECT");
        group.add(node);
        filterRoot.add(group);
        group = new DefaultMutableTreeNode("AbstractNode");
        node = new DefaultMutableTreeNode("ClassNode");
        group.add(node);
        node = new DefaultMutableTreeNode("FunctionNode");
        group.add(node);
        node = new DefaultMutableTreeNode("FunctionPointer");
        group.add(node);
        node = new DefaultMutableTreeNode("NamespaceNode");
        group.add(node);
        node = new DefaultMutableTreeNode("VariableNode");
        group.add(node);
        node = new DefaultMutableTreeNode("EnumerationNode");
        group.add(node);
        node = new DefaultMutableTreeNode("StructNode");
        group.add(node);
        node = new DefaultMutableTreeNode("UnionNode");
        group.add(node);
        filterRoot.add(group);
        filterTree.setModel(new DefaultTreeModel(filterRoot));
        filterTree.setCellRenderer(filterTreeCellRenderer());
        filterTree.setComponentPopupMenu(filterPopupMenu);
        // Hiding the root makes "Dependency" row 0, and a toggle click count of zero stops
        // double-clicks from collapsing groups.
        filterTree.setRootVisible(false);
        filterTree.setToggleClickCount(0);

        filterTreePostInit();

        filterScrollPane.setViewportView(filterTree);

        // Both sliders stay disabled until an import or comparison returns more than one node.
        nodeFilter.setValue(0);
        nodeFilter.setBorder(BorderFactory.createTitledBorder("Node weight"));
        nodeFilter.setEnabled(false);
        nodeFilter.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                nodeFilterStateChanged(evt);
            }
        });

        dependencyFilter.setValue(0);
        dependencyFilter.setBorder(BorderFactory.createTitledBorder("Dependency weight"));
        dependencyFilter.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        dependencyFilter.setEnabled(false);
        dependencyFilter.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                dependencyFilterStateChanged(evt);
            }
        });

        GroupLayout weightFilterPanelLayout = new GroupLayout(weightFilterPanel);
        weightFilterPanel.setLayout(weightFilterPanelLayout);
        weightFilterPanelLayout.setHorizontalGroup(
            weightFilterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(nodeFilter, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
            .addComponent(dependencyFilter, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        weightFilterPanelLayout.setVerticalGroup(
            weightFilterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(weightFilterPanelLayout.createSequentialGroup()
                .addComponent(nodeFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dependencyFilter, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            )
        );

        GroupLayout filterPanelLayout = new GroupLayout(filterPanel);
        filterPanel.setLayout(filterPanelLayout);
        filterPanelLayout.setHorizontalGroup(
            filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(filterScrollPane, GroupLayout.DEFAULT_SIZE, 194, Short.MAX_VALUE)
            .addComponent(weightFilterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        filterPanelLayout.setVerticalGroup(
            filterPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(filterPanelLayout.createSequentialGroup()
                .addComponent(filterScrollPane, GroupLayout.DEFAULT_SIZE, 633, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(weightFilterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            )
        );

        extendSplitPane.setRightComponent(filterPanel);

        contentSplitPane.setRightComponent(extendSplitPane);

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(contentSplitPane, GroupLayout.DEFAULT_SIZE, 1004, Short.MAX_VALUE)
                .addContainerGap()
            )
        );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(contentSplitPane)
                .addContainerGap()
            )
        );

        mainPanel.add(contentPanel, BorderLayout.CENTER);

        searchPanel.setToolTipText("Find node");
        searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.LINE_AXIS));

        searchButton.setIcon(searchButtonIcon());
        searchButton.setContentAreaFilled(false);
        searchButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        searchButton.setFocusable(false);
        searchButton.setMaximumSize(new Dimension(16, 16));
        searchButton.setMinimumSize(new Dimension(16, 16));
        searchButton.setPreferredSize(new Dimension(16, 16));
        searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                searchButtonActionPerformed(evt);
            }
        });
        searchPanel.add(searchButton);

        searchTextField.setColumns(30);
        searchTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                searchTextFieldKeyPressed(evt);
            }
        });
        searchPanel.add(searchTextField);

        GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(searchPanel, GroupLayout.DEFAULT_SIZE, 1004, Short.MAX_VALUE)
                .addContainerGap()
            )
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(searchPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap()
            )
        );

        mainPanel.add(statusPanel, BorderLayout.PAGE_START);

        projectMenu.setMnemonic('P');
        projectMenu.setText("Project");

        importMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
        importMenuItem.setMnemonic('I');
        importMenuItem.setText("Import");
        importMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                importMenuItemActionPerformed(evt);
            }
        });
        projectMenu.add(importMenuItem);

        compareMenuItem.setText("Compare two versions");
        compareMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                compareMenuItemActionPerformed(evt);
            }
        });
        projectMenu.add(compareMenuItem);

        refreshMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        refreshMenuItem.setMnemonic('R');
        refreshMenuItem.setText("Refresh");
        refreshMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                refreshMenuItemActionPerformed(evt);
            }
        });
        projectMenu.add(refreshMenuItem);

        menuBar.add(projectMenu);

        toolMenu.setMnemonic('T');
        toolMenu.setText("Tools");

        replaceMacro.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
        replaceMacro.setMnemonic('R');
        replaceMacro.setText("Replace macro");
        replaceMacro.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                replaceMacroActionPerformed(evt);
            }
        });
        toolMenu.add(replaceMacro);

        parseToNeo4j.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        parseToNeo4j.setMnemonic('P');
        parseToNeo4j.setText("Parse to Neo4j");
        parseToNeo4j.setToolTipText("Parse whole project to Neo4j query");
        parseToNeo4j.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                parseToNeo4jActionPerformed(evt);
            }
        });
        toolMenu.add(parseToNeo4j);

        menuBar.add(toolMenu);

        settingsMenu.setMnemonic('S');
        settingsMenu.setText("Settings");

        acceptTestMenuItem.setMnemonic('T');
        // Starts from the current static flag and writes back to it on every click.
        acceptTestMenuItem.setSelected(FileFilterConfigurations.SHOULD_ACCEPT_TEST);
        acceptTestMenuItem.setText("Accept tests");
        acceptTestMenuItem.setToolTipText("Accept files and folders start with \"test\"");
        acceptTestMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                acceptTestMenuItemActionPerformed(evt);
            }
        });
        settingsMenu.add(acceptTestMenuItem);

        menuBar.add(settingsMenu);

        windowsMenu.setMnemonic('W');
        windowsMenu.setText("Windows");

        showSearchBar.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, ActionEvent.ALT_MASK));
        showSearchBar.setMnemonic('S');
        showSearchBar.setSelected(true);
        showSearchBar.setText("Search bar");
        showSearchBar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showSearchBarActionPerformed(evt);
            }
        });
        windowsMenu.add(showSearchBar);

        showFilterPanel.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, ActionEvent.ALT_MASK));
        showFilterPanel.setMnemonic('F');
        showFilterPanel.setSelected(true);
        showFilterPanel.setText("Filter panel");
        showFilterPanel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showFilterPanelActionPerformed(evt);
            }
        });
        windowsMenu.add(showFilterPanel);

        showCodeViewer.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, ActionEvent.ALT_MASK));
        showCodeViewer.setMnemonic('C');
        showCodeViewer.setSelected(true);
        showCodeViewer.setText("Code viewer");
        showCodeViewer.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showCodeViewerActionPerformed(evt);
            }
        });
        windowsMenu.add(showCodeViewer);

        menuBar.add(windowsMenu);

        setJMenuBar(menuBar);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }//GEN-END:initComponents

    /**
     * The chooser opens on the last project folder. A path that does not exist shows a toast and
     * clicks Import again, reopening the chooser; this repeats until an existing path is picked or
     * the dialog is cancelled.
     */
    private void importMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_importMenuItemActionPerformed
        importWindows.setSelectedFile(projectFolder);
        if (importWindows.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            projectFolder = importWindows.getSelectedFile();
            if (projectFolder.exists()) {
                importProject();
            } else {
                Toast.makeText(this, MESSAGE_PROJECT_NOT_EXISTS).display();
                importMenuItem.doClick();
            }
        }
    }//GEN-LAST:event_importMenuItemActionPerformed

    /**
     * Re-imports the current folder if it still exists. With no folder yet, it opens the import
     * chooser without a message; with a folder that no longer exists, it shows a toast first and
     * then opens the chooser.
     */
    private void refreshMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_refreshMenuItemActionPerformed
        if ((projectFolder != null) && projectFolder.exists()) {
            importProject();
        } else {
            if ((projectFolder != null) && !projectFolder.exists()) {
                Toast.makeText(this, MESSAGE_PROJECT_NOT_EXISTS).display();
            }
            importMenuItem.doClick();
        }
    }//GEN-LAST:event_refreshMenuItemActionPerformed

    /**
     * JComboBox fires one event for the item deselected and one for the item selected, and both
     * lead here. Each reloads the currently selected file and leaves edit mode, so switching files
     * discards unsaved text.
     */
    private void fileBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_fileBoxItemStateChanged
        showCodeAndHighlight((File) fileBox.getSelectedItem());
        setEditing(false);
    }//GEN-LAST:event_fileBoxItemStateChanged

    /**
     * A double-click on a shell node jumps to the full unit it stands for. The unit's path is used
     * only if it starts at the tree model's current root; otherwise the unit is not in the tree
     * now shown, and a toast reports it as hidden.
     */
    private void treeMouseClicked(MouseEvent evt) {//GEN-FIRST:event_treeMouseClicked
        TreePath curPath = tree.getSelectionPath();
        if (curPath != null) {
            int clickCount = evt.getClickCount();
            Object lastNode = curPath.getLastPathComponent();
            if (clickCount >= 2 && lastNode instanceof IShell) {
                CustomTreeModel treeModel = (CustomTreeModel) tree.getModel();
                TreeNode[] unitPath = ((IShell) lastNode).getFullUnit().getPath();
                if (unitPath.length > 0 && unitPath[0] == treeModel.getRoot()) {
                    TreePath newPath = new TreePath(unitPath);
                    tree.setSelectionPath(newPath);
                    tree.scrollPathToVisible(newPath);
                } else {
                    Toast.makeText(this, MESSAGE_HIDDEN_NODE).display();
                }
            }
        }
    }//GEN-LAST:event_treeMouseClicked

    /**
     * Writes the editor text over the selected file. Every file-box change ends edit mode, so this
     * is the file editing started on. After a successful write, Refresh re-imports the project so
     * the tree matches the new source. On failure the error goes to exceptionHandler and the text
     * stays in the editor.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
        File file = (File) fileBox.getSelectedItem();
        if (file != null) {
            try (FileWriter writer = new FileWriter(file)) {
                codeArea.write(writer);
                Toast.makeText(this, MESSAGE_SAVED).display();
                refreshMenuItem.doClick();
            } catch (IOException ex) {
                exceptionHandler.catchException(ex);
            }
        }
        // Edit mode ends whether or not the write succeeded.
        setEditing(false);
    }//GEN-LAST:event_saveButtonActionPerformed

    /**
     * findNodeByName gets the current selection as its starting point. A result identical to that
     * path leaves the selection untouched, and null shows the not-found toast.
     */
    private void searchButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_searchButtonActionPerformed
        TreePath curPath = tree.getSelectionPath();

        // get name of node from search text field
        String name = searchTextField.getText();

        CustomTreeModel treeModel = (CustomTreeModel) tree.getModel();
        TreePath nextPath = treeModel.findNodeByName(curPath, name);

        if (nextPath != null) {
            if (nextPath != curPath) {
                tree.scrollPathToVisible(nextPath);
                tree.setSelectionPath(nextPath);
            }
        } else {
            Toast.makeText(this, MESSAGE_NOT_FOUND).display();
        }
    }//GEN-LAST:event_searchButtonActionPerformed

    /**
     * Pressing Enter in the field acts as a click on the search button.
     */
    private void searchTextFieldKeyPressed(KeyEvent evt) {//GEN-FIRST:event_searchTextFieldKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            searchButton.doClick();
        }
    }//GEN-LAST:event_searchTextFieldKeyPressed

    /**
     * Stores the cut-off in the shared static field read by the tree model, then reloads it. The
     * tooltip shows the threshold, for example "≥ 3". Change events also arrive while the knob is
     * dragged, so each intermediate value triggers a reload.
     */
    private void dependencyFilterStateChanged(ChangeEvent evt) {//GEN-FIRST:event_dependencyFilterStateChanged
        int newValue = dependencyFilter.getValue();
        UIConfigurations.Filter.DEPENDENCY_WEIGHT_RANGE = newValue;
        reloadModel(evt);
        dependencyFilter.setToolTipText("≥ " + newValue);
    }

    /**
     * Forwards node selection to FileBoxModel. If that changes the chosen file,
     * fileBoxItemStateChanged loads it into the editor.
     */
    private void treeValueChanged(TreeSelectionEvent evt) {//GEN-FIRST:event_treeValueChanged
        FileBoxModel fileListModel = (FileBoxModel) fileBox.getModel();
        fileListModel.valueChanged(evt);
    }//GEN-LAST:event_treeValueChanged

    /**
     * The divider follows the frame width minus 30 pixels: a 1030-pixel frame with a proportion of
     * 0.3 puts it at 300.
     */
    private void formComponentResized(ComponentEvent evt) {//GEN-FIRST:event_formComponentResized
        contentSplitPane.setDividerLocation((int) ((getWidth() - 30) * UIConfigurations.TREE_WIDTH_PROPORTION));
    }//GEN-LAST:event_formComponentResized

    /**
     * Same rule for the code and filter divider, also based on the frame width rather than the
     * split pane's. The event is never read, which lets the panel toggles call this with null.
     */
    private void extendSplitPaneComponentResized(ComponentEvent evt) {//GEN-FIRST:event_extendSplitPaneComponentResized
        extendSplitPane.setDividerLocation((int) ((getWidth() - 30) * UIConfigurations.CODE_WIDTH_PROPORTION));
    }//GEN-LAST:event_extendSplitPaneComponentResized

    /**
     * Node-weight counterpart of dependencyFilterStateChanged, writing NODE_WEIGHT_RANGE instead.
     */
    private void nodeFilterStateChanged(ChangeEvent evt) {//GEN-FIRST:event_nodeFilterStateChanged
        int newValue = nodeFilter.getValue();
        UIConfigurations.Filter.NODE_WEIGHT_RANGE = newValue;
        reloadModel(evt);
        nodeFilter.setToolTipText("≥ " + newValue);
    }//GEN-LAST:event_nodeFilterStateChanged

    /**
     * A null filter sends the whole project to the export dialog.
     */
    private void parseToNeo4jActionPerformed(ActionEvent evt) {//GEN-FIRST:event_parseToNeo4jActionPerformed
        doParse(null);
    }//GEN-LAST:event_parseToNeo4jActionPerformed

    /**
     * On success, the rebuilt folder replaces projectFolder before importing, so later refreshes
     * load the rebuilt copy.
     */
    private void replaceMacroActionPerformed(ActionEvent evt) {//GEN-FIRST:event_replaceMacroActionPerformed
        ReplaceMacroDialog replacer = new ReplaceMacroDialog(this);
        replacer.setVisible(true);
        if (replacer.getReturnStatus() == ReplaceMacroDialog.RET_OK) {
            projectFolder = replacer.getRebuiltProjectFolder();
            importProject();
        }
    }//GEN-LAST:event_replaceMacroActionPerformed

    /**
     * filtered stays null when nothing is selected, and only Vertex rows add their AbstractNode.
     * If the project root is among them, the whole project is parsed; otherwise the chosen nodes
     * are. An empty list, such as a selection with no Vertex rows, falls through to the toast.
     */
    private void parseSelectedNodeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_parseSelectedNodeActionPerformed
        List<AbstractNode> filtered = null;
        if (tree.getSelectionPaths() != null) {
            filtered = new ArrayList<>();
            for (TreePath path : tree.getSelectionPaths()) {
                Object obj = path.getLastPathComponent();
                if (obj instanceof Vertex) {
                    filtered.add(((Vertex) obj).getUserObject());
                }
            }
        }
        if (filtered != null) {
            if (filtered.contains(Project.getInstance().getRoot())) {
                doParse(null);
                return;
            }
            if (!filtered.isEmpty()) {
                doParse(filtered);
                return;
            }
        }
        Toast.makeText(this, MESSAGE_PLEASE_SELECT_NODE).display();
    }//GEN-LAST:event_parseSelectedNodeActionPerformed

    private void deselectAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deselectAllActionPerformed
        // A null array clears the node selection; if rows were selected, the selection listener
        // then updates the file list.
        tree.setSelectionPaths(null);
    }//GEN-LAST:event_deselectAllActionPerformed

    /**
     * Checks each of the 21 rows in turn. Each addition fires the filter listener, which cascades
     * to children and reloads the tree, so one Check all causes many reloads.
     */
    private void checkAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_checkAllActionPerformed
        CheckBoxTree cbt = (CheckBoxTree) filterTree;
        CheckBoxTreeSelectionModel fm = cbt.getCheckBoxTreeSelectionModel();
        IntStream.range(0, filterTree.getRowCount()).mapToObj(filterTree::getPathForRow).forEach(fm::addSelectionPath);
    }//GEN-LAST:event_checkAllActionPerformed

    /**
     * Reloads the file as it was when Edit was pressed, discarding the unsaved text. This must
     * come before setEditing(false), which sets editingFile to null.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        showCodeAndHighlight(editingFile);
        setEditing(false);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Only a selected file can be edited; with an empty file list the button does nothing.
     */
    private void editButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editButtonActionPerformed
        File file = (File) fileBox.getSelectedItem();
        if (file != null) {
            editingFile = file;
            setEditing(true);
        }
    }//GEN-LAST:event_editButtonActionPerformed

    /**
     * Only updates the static flag; nothing is re-imported here.
     */
    private void acceptTestMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_acceptTestMenuItemActionPerformed
        FileFilterConfigurations.SHOULD_ACCEPT_TEST = acceptTestMenuItem.isSelected();
    }//GEN-LAST:event_acceptTestMenuItemActionPerformed

    /**
     * Shows or hides the search row above the content area.
     */
    private void showSearchBarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showSearchBarActionPerformed
        statusPanel.setVisible(showSearchBar.isSelected());
    }//GEN-LAST:event_showSearchBarActionPerformed

    /**
     * After a side panel is shown or hidden, the divider rule is applied again so the other panel
     * is laid out afresh.
     */
    private void showFilterPanelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showFilterPanelActionPerformed
        filterPanel.setVisible(showFilterPanel.isSelected());
        extendSplitPaneComponentResized(null);
    }//GEN-LAST:event_showFilterPanelActionPerformed

    private void showCodeViewerActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showCodeViewerActionPerformed
        filePanel.setVisible(showCodeViewer.isSelected());
        extendSplitPaneComponentResized(null);
    }//GEN-LAST:event_showCodeViewerActionPerformed

    private void compareMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_compareMenuItemActionPerformed
        compareProjects();
    }//GEN-LAST:event_compareMenuItemActionPerformed

    /**
     * Action of the hidden test item: prints the selected Vertex's child count in the view tree,
     * then the child count of its AbstractNode.
     */
    private void testMenuItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_testMenuItemActionPerformed
        if (tree.getSelectionPath() != null) {
            TreePath path = tree.getSelectionPath();
            Object obj = path.getLastPathComponent();
            if (obj instanceof Vertex) {
                Vertex vertex = ((Vertex) obj);
                System.out.println(vertex.getChildCount());
                System.out.println(vertex.getUserObject().getChildren().size());
            }
        }
    }//GEN-LAST:event_testMenuItemActionPerformed

    public static void main(String[] args) {
        // The Windows look and feel is used if it is installed; otherwise the default stays, and a
        // failure while setting it is ignored.
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Windows".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
        }
        // Resources are loaded on the event thread before the window is built, and tooltips are
        // set to appear without an initial delay.
        EventQueue.invokeLater(() -> {
            ResourceManager.getInstance().load();
            ToolTipManager ttm = ToolTipManager.sharedInstance();
            ttm.setInitialDelay(0);
            InitView view = new InitView();
            view.setVisible(true);
        });
    }

}
