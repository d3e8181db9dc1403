package com.lorvatro.fit.visualization.utils.worker;

import com.lorvatro.fit.graph.GraphCreator;
import com.lorvatro.fit.graph.models.Project;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.dependences.Dependency;
import com.lorvatro.fit.graph.utils.Log;
import com.lorvatro.fit.visualization.newmodels.BaseDependencies;
import com.lorvatro.fit.visualization.newmodels.CustomMutableTreeNode;
import com.lorvatro.fit.visualization.newmodels.DependencyList;
import com.lorvatro.fit.visualization.newmodels.Edge;
import com.lorvatro.fit.visualization.newmodels.EdgeShell;
import com.lorvatro.fit.visualization.newmodels.FundamentalGraphUnit;
import com.lorvatro.fit.visualization.newmodels.IShell;
import com.lorvatro.fit.visualization.newmodels.Vertex;
import com.lorvatro.fit.visualization.newmodels.VertexShell;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextArea;
import javax.swing.SwingWorker;

/**
 * A swing worker that creates core map and builds into List<CustomMutableTreeNode> to visualize with JTree
 */
public class VisualizationWorker extends SwingWorker<List<CustomMutableTreeNode>, String> implements PropertyChangeListener {

    private final static Logger LOGGER = Logger.getLogger(VisualizationWorker.class.getName());
    /**
     * the project will be visualized
     */
    private final File projectFolder;
    /**
     * the text area to print out progress status
     */
    private JTextArea textArea;

    /**
     * Constructor
     * @param projectFolder the project will be visualized
     */
    public VisualizationWorker(File projectFolder) {
        this.projectFolder = projectFolder;
    }

    public void setTextArea(JTextArea textArea) {
        this.textArea = textArea;
    }

    /**
     * Call the core to build Project
     * @param projectFolder the folder of the project
     * @return root of the result AST structure
     */
    private AbstractNode coreBuild(File projectFolder) {
        LOGGER.log(Level.INFO, "Core building...");
        AbstractNode root = null;
        // A null folder skips the build entirely and yields a null root, which doInBackground
        // turns into a cancel.
        if (projectFolder != null) {
            GraphCreator builder = new GraphCreator(projectFolder);
            builder.execute();
            // The root is read from the shared Project instance, not from the builder, so it
            // reflects whatever state the builder left there once execute returns.
            root = Project.getInstance().getRoot();
            LOGGER.log(Level.INFO, "Core building done. Root: {0}", root.toString());
        } else {
            LOGGER.log(Level.SEVERE, "projectFolder is null");
        }
        return root;
    }

    /**
     * Translates the core AST structure into JTree structure
     * @param root AST structure root
     * @return translated JTree structure stored in a tree node list
     */
    private List<CustomMutableTreeNode> render(AbstractNode root) {
        LOGGER.log(Level.INFO, "Rendering...");
        if (root != null) {
            // postOrderRender adds each node before its dependencies and children, so index 0 of
            // this list is always the root Vertex.
            List<CustomMutableTreeNode> nodes = postOrderRender(root, null);
            // find full unit copy of shells
            nodes.stream().
                    filter(node -> node instanceof IShell).
                    map(node -> (IShell) node).
                    forEach(shell -> {
                        // Every shell is linked to the first Edge or Vertex wrapping the same user
                        // object; shells with no such match keep no full unit and are only logged.
                        FundamentalGraphUnit fullUnit = findFullUnit(shell, nodes);
                        if (fullUnit != null) {
                            shell.setFullUnit(fullUnit);
                        } else {
                            LOGGER.log(Level.SEVERE, "fullUnit null at {0}", shell.toString());
                        }
                    });
            // put empty sets for files
            Project.getInstance().getFilesForBuilding().
                    forEach(f -> nodes.get(0).getFileLocationMap().put(f, new HashSet<>()));
            // done
            LOGGER.log(Level.INFO, "Rendering done. Number of node: {0}", nodes.size());
            return nodes;
        } else {
            LOGGER.log(Level.SEVERE, "root is null");
            return null;
        }
    }

    /**
     * Recursive function for postOrder render tree node structure
     * @param node render target
     * @param parent target's parent (for linking)
     * @return generated tree node list
     */
    private List<CustomMutableTreeNode> postOrderRender(AbstractNode node, Vertex parent) {
        List<CustomMutableTreeNode> result = new ArrayList<>();
        // The list order per node is: vertex, its DependencyList, then for each dependency the
        // Edge, begin shell, end shell and, for indirect ones, their base dependencies, then each
        // child subtree.
        Vertex root = new Vertex(parent, node);
        result.add(root);
        // Nodes without dependencies get no DependencyList entry at all, not an empty one.
        if (!node.getDependencyList().isEmpty()) {
            DependencyList dl = new DependencyList(root, node.getDependencyList());
            result.add(dl);
            node.getDependencyList().forEach(d -> {
                Edge edge = new Edge(dl, d);
                result.add(edge);

                // begin vertex
                VertexShell begin = new VertexShell(edge, d.getBeginNode());
                result.add(begin);

                VertexShell end = new VertexShell(edge, d.getEndNode());
                result.add(end);

                // add properties if needed
                if (d.getType() == Dependency.Type.INDIRECT) {
                    BaseDependencies bds = new BaseDependencies(edge, d.getBaseDependencies());
                    result.add(bds);
                    d.getBaseDependencies().forEach(bd -> {
                        EdgeShell es = new EdgeShell(bds, bd);
                        result.add(es);
                    });
                }
            });
        }
        node.getChildren().forEach(child -> {
            List<CustomMutableTreeNode> childResult = postOrderRender(child, root);
            result.addAll(childResult);
        });
        return result;
    }

    /**
     * Finds fullUnit copy of a shell unit in the tree node list
     * @param shell the shell unit finds full unit for
     * @param list the tree node list to find
     * @return the unit found or null if not found
     */
    private FundamentalGraphUnit findFullUnit(IShell shell, List<CustomMutableTreeNode> list) {
        FundamentalGraphUnit unitShell = (FundamentalGraphUnit) shell;
        Optional<FundamentalGraphUnit> result
                = list.stream().
                filter(item -> item instanceof Edge || item instanceof Vertex).
                map(item -> (FundamentalGraphUnit) item).
                filter(item -> item.getUserObject() == unitShell.getUserObject()).
                findFirst();
        if (result.isPresent()) {
            return result.get();
        }
        return null;
    }

    /**
     * Builds core map and translates into JTree structure
     * @return List of tree node
     * @throws Exception
     */
    @Override
    protected List<CustomMutableTreeNode> doInBackground() throws Exception {
        publish("Core building...");
        // Log events are relayed to the text area only while the core builds; the listener is
        // removed before rendering starts.
        Log.getInstance().addPropertyChangeListener(this);

        // Build core
        System.err.println("<< Timer Start >>");
        long t = System.currentTimeMillis();
        AbstractNode root = coreBuild(projectFolder);
        System.err.println("<< END BUILDING >>" + (System.currentTimeMillis() - t));
        // CHECK RESULT
        Log.getInstance().removePropertyChangeListener(this);
        // Cancellation during the build returns null without rendering.
        if (isCancelled()) {
            LOGGER.log(Level.INFO, "Core building was canceled");
            return null;
        }
        if (root == null) {
            publish("Core building result is null");
            // Rendering still runs after this, but render(null) returns null and the isCancelled
            // check below then returns null.
            cancel(true);
        } else {
            publish("Core building done. "
                    + Project.getInstance().getNodes().size() + " ast, "
                    + Project.getInstance().getDependencies().size() + " dependencies");
        }

        // Render
        publish("Rendering...");
        List<CustomMutableTreeNode> nodes = render(root);
        // CHECK RESULT
        if (isCancelled()) {
            LOGGER.log(Level.INFO, "Rendering was canceled");
            return null;
        }
        if (nodes == null) {
            publish("Rendering result is null");
            cancel(true);
        } else {
            publish("Rendering done. " + nodes.size() + " ast");
        }
        System.err.println("<< TIMER END  >>" + (System.currentTimeMillis() - t));
        return nodes;
    }

    /**
     * Runs however doInBackground ended, cancelled or thrown included, so the log listener goes.
     */
    @Override
    protected void done() {
        Log.getInstance().removePropertyChangeListener(this);
    }

    @Override
    protected void process(List<String> chunks) {
        super.process(chunks);
        // process runs on the event dispatch thread; without a text area the progress messages are
        // dropped.
        if (textArea != null) {
            chunks.forEach(s -> textArea.append(s + "\n"));
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (Log.PROPERTY_STATE.equals(evt.getPropertyName())) {
            // Only "state log" events are forwarded; publish may be called from the building
            // thread because SwingWorker queues chunks for process.
            publish(evt.getNewValue().toString());
        }
    }

}
