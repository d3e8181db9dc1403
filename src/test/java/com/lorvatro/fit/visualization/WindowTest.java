/*
 * Drives the Swing front end: the main InitView window, its menus and toast, the ProgressDialog
 * import of the geo project, and the filter and search logic of CustomTreeModel. Widgets are built
 * and changed on the event thread through invokeAndWait, so each call returns only after the UI
 * work is done. Private window fields are reached by reflection to point the window at a writable
 * copy of the project and to read its tree, file box and code area. The filter test changes static
 * UIConfigurations.Filter values and puts them back in a finally block, because other tests read
 * the same statics.
 */
package com.lorvatro.fit.visualization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvatro.fit.Projects;
import com.lorvatro.fit.graph.models.Project;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.graph.utils.ResourceManager;
import com.lorvatro.fit.visualization.newmodels.CustomMutableTreeNode;
import com.lorvatro.fit.visualization.newmodels.Edge;
import com.lorvatro.fit.visualization.newmodels.Vertex;
import com.lorvatro.fit.visualization.utils.CustomTreeModel;
import com.lorvatro.fit.visualization.utils.Toast;
import com.lorvatro.fit.visualization.utils.UIConfigurations;
import com.lorvatro.fit.visualization.viewandcontroller.InitView;
import com.lorvatro.fit.visualization.viewandcontroller.ProgressDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WindowTest {

    /**
     * A fresh folder per test, used to hold a copy of geo that the refresh test can rewrite and
     * delete from.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void loadResources() {
        // Loads the shared resources once, before any window or dialog is built.
        ResourceManager.getInstance().load();
    }

    /** Imports the geo project as Project > Import does. */
    private static ProgressDialog importGeo() throws Exception {
        // A one-element array lets the lambda on the event thread hand its result back, since a
        // captured local must be effectively final.
        ProgressDialog[] dialog = new ProgressDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new ProgressDialog(null);
            dialog[0].execute(Projects.resource("geo"));
        });
        return dialog[0];
    }

    private static CustomTreeModel geoTree() throws Exception {
        CustomTreeModel model = new CustomTreeModel();
        // adapt turns the imported node list into the tree the filter and search tests use.
        model.adapt(importGeo().getResult());
        return model;
    }

    /** The nodes the tree shows now, depth first. */
    private static List<CustomMutableTreeNode> shown(CustomTreeModel model) {
        // Counts only what the model exposes through getChild and getChildCount, so nodes hidden
        // by a filter are left out.
        List<CustomMutableTreeNode> result = new ArrayList<>();
        collect(model, (CustomMutableTreeNode) model.getRoot(), result);
        return result;
    }

    private static void collect(CustomTreeModel model, CustomMutableTreeNode node, List<CustomMutableTreeNode> result) {
        result.add(node);
        IntStream.range(0, model.getChildCount(node)).forEach(i -> collect(model, (CustomMutableTreeNode) model.getChild(node, i), result));
    }

    private static long classes(CustomTreeModel model) {
        // Counts the visible vertices whose user object is a ClassNode.
        return shown(model).stream().filter(n -> n instanceof Vertex && ((Vertex) n).getUserObject() instanceof ClassNode).count();
    }

    private static List<Dependency.Type> edgeTypes(CustomTreeModel model) {
        // Each visible edge type is listed once, whatever the number of edges of that type.
        return shown(model).stream().filter(n -> n instanceof Edge).map(n -> ((Edge) n).getUserObject().getType())
                .distinct().collect(Collectors.toList());
    }

    @Test
    void windowOpensWithItsMenus() throws Exception {
        InitView[] view = new InitView[1];
        SwingUtilities.invokeAndWait(() -> view[0] = new InitView());
        JMenuBar bar = view[0].getJMenuBar();
        assertEquals("Change Impact Analyser", view[0].getTitle());
        // The menus must appear in this exact order.
        assertEquals(Arrays.asList("Project", "Tools", "Settings", "Windows"),
                IntStream.range(0, bar.getMenuCount()).mapToObj(i -> bar.getMenu(i).getText()).collect(Collectors.toList()));

        Toast[] toast = new Toast[1];
        SwingUtilities.invokeAndWait(() -> {
            toast[0] = Toast.makeText(view[0], "Saved");
            toast[0].display();
        });
        // The toast is visible right after display. After a 3000 ms sleep it is expected to have
        // closed itself and be no longer displayable.
        assertTrue(toast[0].isVisible());
        Thread.sleep(3000);
        assertFalse(toast[0].isDisplayable());
        SwingUtilities.invokeAndWait(view[0]::dispose);
    }

    @Test
    void importGivesTheRootVertexFirst() throws Exception {
        ProgressDialog dialog = importGeo();
        assertEquals(ProgressDialog.RET_OK, dialog.getReturnStatus());
        List<CustomMutableTreeNode> nodes = dialog.getResult();
        // The first node of the import result wraps the singleton's root.
        assertSame(Project.getInstance().getRoot(), ((Vertex) nodes.get(0)).getUserObject());

        CustomTreeModel model = new CustomTreeModel();
        model.adapt(nodes);
        // adapt makes the first node of the list the model's root.
        assertSame(nodes.get(0), model.getRoot());
        assertEquals(2, classes(model));
        assertTrue(edgeTypes(model).containsAll(Arrays.asList(Dependency.Type.INHERITANCE, Dependency.Type.USE)));

        // Refresh after the selected class's file shrank on disk re-imports the new content
        for (File file : Projects.resource("geo").listFiles()) {
            // Copies geo so the test can change and delete files without touching the resource
            // folder.
            Files.copy(file.toPath(), dir.resolve(file.getName()));
        }
        InitView[] view = new InitView[1];
        SwingUtilities.invokeAndWait(() -> {
            view[0] = new InitView();
            view[0].setVisible(true);
        });
        // Points the window at the copy through its private field, so Refresh imports from there.
        field(view[0], "projectFolder").set(view[0], dir.toFile());
        JTree tree = (JTree) field(view[0], "tree").get(view[0]);
        JComboBox<?> fileBox = (JComboBox<?>) field(view[0], "fileBox").get(view[0]);
        JMenu project = view[0].getJMenuBar().getMenu(0);
        // Finds the Refresh item by its text. getItem returns null for separators, hence the null
        // check.
        Runnable refresh = () -> IntStream.range(0, project.getItemCount()).mapToObj(project::getItem)
                .filter(item -> item != null && "Refresh".equals(item.getText())).findFirst().orElseThrow().doClick();
        SwingUtilities.invokeAndWait(refresh);
        // Circle is selected before its file is rewritten, so the later refresh has to cope with a
        // selection that no longer exists.
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(((CustomTreeModel) tree.getModel()).findNodeByName(null, "Circle")));
        // The rewritten shapes.h declares only Square, so Circle is gone from disk.
        Files.writeString(dir.resolve("shapes.h"), "namespace geo {\nclass Square {};\n}\n");
        SwingUtilities.invokeAndWait(refresh);
        // After the refresh the new Square is in the tree and the file box has been emptied.
        assertTrue(((CustomTreeModel) tree.getModel()).findNodeByName(null, "Square") != null && fileBox.getItemCount() == 0);

        // A listed file gone from disk blanks the viewer rather than show the last file's text
        SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(tree.getModel().getRoot())));
        File gone = (File) fileBox.getItemAt(1);
        Files.delete(gone.toPath());
        SwingUtilities.invokeAndWait(() -> fileBox.setSelectedItem(gone));
        // Choosing the deleted file leaves the code area empty.
        assertEquals("", ((JTextArea) field(view[0], "codeArea").get(view[0])).getText());
        SwingUtilities.invokeAndWait(view[0]::dispose);
    }

    /**
     * Opens a private InitView field for reading and writing by name.
     */
    private static Field field(InitView view, String name) throws Exception {
        Field field = InitView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    void filterHidesAndRestoresKindsAndWeights() throws Exception {
        CustomTreeModel model = geoTree();
        // Index in the filter list that this test clears and sets together with the ClassNode
        // selection event.
        int classRow = 13;
        TreePath classNode = new TreePath(new DefaultMutableTreeNode("ClassNode"));
        try {
            UIConfigurations.Filter.LIST.set(classRow, false);
            // With the flag cleared, the event for the ClassNode path hides every class vertex.
            model.valueChanged(new TreeSelectionEvent(this, classNode, false, null, null));
            assertEquals(0, classes(model));
            UIConfigurations.Filter.LIST.set(classRow, true);
            model.valueChanged(new TreeSelectionEvent(this, classNode, true, null, null));
            assertEquals(2, classes(model));

            // A dependency weight range of 2 drops the USE edges but keeps INHERITANCE.
            UIConfigurations.Filter.DEPENDENCY_WEIGHT_RANGE = 2;
            model.stateChanged(new ChangeEvent(this));
            assertFalse(edgeTypes(model).contains(Dependency.Type.USE));
            assertTrue(edgeTypes(model).contains(Dependency.Type.INHERITANCE));
            // A node weight range of 9 leaves one of the two classes.
            UIConfigurations.Filter.NODE_WEIGHT_RANGE = 9;
            model.stateChanged(new ChangeEvent(this));
            assertEquals(1, classes(model));
        } finally {
            // Restores the shared static filters even when an assertion fails.
            UIConfigurations.Filter.LIST.set(classRow, true);
            UIConfigurations.Filter.DEPENDENCY_WEIGHT_RANGE = 0;
            UIConfigurations.Filter.NODE_WEIGHT_RANGE = 0;
        }
        // The model re-applies the restored values only when it gets a change event.
        model.stateChanged(new ChangeEvent(this));
        assertEquals(2, classes(model));
        assertTrue(edgeTypes(model).contains(Dependency.Type.USE));
    }

    @Test
    void searchMovesToTheNextMatchAndWrapsRound() throws Exception {
        CustomTreeModel model = geoTree();
        // A null start searches from the top. Passing the previous match continues after it, and
        // past the last match the search wraps back to the first.
        TreePath first = model.findNodeByName(null, "area");
        TreePath second = model.findNodeByName(first, "area");
        assertEquals("geo::Shape::area", ((Vertex) first.getLastPathComponent()).getUserObject().getFullName());
        assertEquals("geo::Circle::area", ((Vertex) second.getLastPathComponent()).getUserObject().getFullName());
        assertEquals(first.getLastPathComponent(), model.findNodeByName(second, "area").getLastPathComponent());
        // A name with no match gives null.
        assertNull(model.findNodeByName(first, "missing"));
    }
}
