package com.lorvatro.fit.visualization.utils.worker;

import com.lorvatro.fit.CompareProjecter.ProjectsCompare;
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
 * Worker to build and compare two versions of a project. The result is flattened into a list of
 * {@link CustomMutableTreeNode} and handed to the {@link OnDoneListener}.
 */
public class CompareWorker extends SwingWorker<Void, String> implements PropertyChangeListener {
    private JTextArea log;
    private File project1;
    private File project2;
    private OnDoneListener onDoneListener;
    private static final Logger LOGGER = Logger.getLogger(CompareWorker.class.getName());

    public void setOnDoneListener(OnDoneListener onDoneListener) {
        this.onDoneListener = onDoneListener;
    }

    /**
     * Init worker with {@code JTextArea} as log.
     *
     * @param log where to publish log to.
     * @param project1 first version to build.
     * @param project2 second version to build.
     */
    public CompareWorker(JTextArea log, File project1, File project2) {
        // Super constructor.
        super();
        // Pass param log file.
        this.log = log;
        // Pass param project 1.
        this.project1 = project1;
        // Pass param project 2.
        this.project2 = project2;
    }

    /**
     * Render the result of building and comparing functions.
     *
     * @param root Compare result.
     * @return flattened list of nodes to render {@link javax.swing.JTree}, or null if root is null
     */
    private List<CustomMutableTreeNode> render(AbstractNode root) {
        // Log start to render.
        LOGGER.log(Level.INFO, "Rendering...");
        // A null root yields a null list, not an empty one.
        if (root != null) {
            // Render to a list of nodes.
            List<CustomMutableTreeNode> nodes = postOrderRender(root, null);
            // Link every shell to its full unit
            nodes.stream()
                    .filter(node -> node instanceof IShell)
                    .map(node -> (IShell) node)
                    .forEach(shell -> {
                        // Find the complimentary node of any shell node.
                        FundamentalGraphUnit fullUnit = findFullUnit(shell, nodes);

                        if (fullUnit != null) {
                            // Set the complimentary node as the full unit node.
                            shell.setFullUnit(fullUnit);
                        } else {
                            // Log if fullUnit is null.
                            LOGGER.log(Level.SEVERE, "fullUnit null at {0}", shell.toString());
                        }
                    });

            // Register every file for building on the first node with an empty location set
            Project.getInstance().getFilesForBuilding()
                    .forEach(f -> nodes.get(0).getFileLocationMap().put(f, new HashSet<>()));

            // Log render successfully.
            LOGGER.log(Level.INFO, "Rendering done. Number of node: {0}", nodes.size());

            return nodes;
        }
        // Log root is null.
        LOGGER.log(Level.SEVERE, "root is null");

        return null;
    }

    /**
     * Post-Order render to render {@link com.lorvatro.fit.graph.models.ast.AbstractNode} into a flatten list.
     *
     * @param node   The root of tree.
     * @param parent The parent vertex of the node, or null for the root.
     * @return {@link java.util.List<java.lang.Object>} render description as a list of node.
     */
    private List<CustomMutableTreeNode> postOrderRender(AbstractNode node, Vertex parent) {
        List<CustomMutableTreeNode> result = new ArrayList<>();

        // Declare parent part
        Vertex root = new Vertex(parent, node);
        result.add(root);


        // Declare path: Root node -> Dependency list
        if (!node.getDependencyList().isEmpty()) {
            DependencyList dl = new DependencyList(root, node.getDependencyList());
            result.add(dl);

            node.getDependencyList().forEach(d -> {
                // Path: Dependency list -> Edge
                Edge edge = new Edge(dl, d);
                result.add(edge);

                // Each edge gets two vertex shells for its ends; render later links them to the
                // full Vertex with the same user object.
                VertexShell begin = new VertexShell(edge, d.getBeginNode());
                result.add(begin);

                VertexShell end = new VertexShell(edge, d.getEndNode());
                result.add(end);

                // Indirect dependencies also list their base dependencies under the edge.
                if (d.getType() == Dependency.Type.INDIRECT) {
                    // Only INDIRECT edges get a base-dependency group. Each base dependency
                    // becomes an EdgeShell resolved to its full Edge in render.
                    BaseDependencies bds = new BaseDependencies(edge, d.getBaseDependencies());
                    result.add(bds);

                    d.getBaseDependencies().forEach(bd -> {
                        EdgeShell es = new EdgeShell(bds, bd);
                        result.add(es);
                    });
                }

            });
        }

        //Recursive declare children part, then attach to root
        node.getChildren().forEach(child -> {
            // Recursion depth equals the tree depth.
            List<CustomMutableTreeNode> childResult = postOrderRender(child, root);
            result.addAll(childResult);
        });

        return result;
    }

    /**
     * Search for the "full Unit" from the shell
     *
     * @param shell shell to be searched
     * @param list  list of unit
     * @return result, can be null
     */
    private FundamentalGraphUnit findFullUnit(IShell shell, List<CustomMutableTreeNode> list) {
        // Get the search target.
        FundamentalGraphUnit unitShell = (FundamentalGraphUnit) shell;

        // Find full unit on the list of unit model.
        Optional<FundamentalGraphUnit> result = list.stream()
                .filter(item -> item instanceof Edge || item instanceof Vertex)
                .map(item -> (FundamentalGraphUnit) item)
                .filter(item -> item.getUserObject() == unitShell.getUserObject())
                .findFirst();

        // Return the first result or null.
        if (result.isPresent()) {
            return result.get();
        } else {
            return null;
        }
    }

    @Override
    protected Void doInBackground() throws Exception {
        // Add property listener (see this at the end of class) to Log for processing log message.
        Log.getInstance().addPropertyChangeListener(this);

        // Notify
        publish("Building two versions...");
        // Build two version.
        ProjectsCompare compare = new ProjectsCompare(project1.getAbsolutePath(), project2.getAbsolutePath());

        // Cancel all if was canceled.
        if (isCancelled()) {
            LOGGER.log(Level.INFO, "Core building was canceled");
            return null;
        }

        // Notify.
        publish("Comparing two versions...");
        // Compare two version.
        compare.start();

        // Cancel all if was canceled.
        if (isCancelled()) {
            LOGGER.log(Level.INFO, "Comparing was canceled");
            return null;
        }

        // Stop listen to log because building and comparing are finish.
        Log.getInstance().removePropertyChangeListener(this);

        // Get result’s compare project root node
        AbstractNode root = compare.getResult();
        // cancel does not return here: render(null) then returns null, and the isCancelled check
        // after rendering ends the run.
        if (root == null) {

            publish("Comparing result is null");
            // Cancel all if compare result is null
            cancel(true);
        }

        // Notify.
        publish("Rendering...");
        // Flatten compare result into list.
        List<CustomMutableTreeNode> nodes = render(root);

        // Cancel all if was canceled.
        if (isCancelled()) {
            LOGGER.log(Level.INFO, "Rendering was canceled");
            return null;
        }

        // If nodes is null, the run was already cancelled and returned above when root was null.
        // So this branch is reached only if render fails otherwise, and onDone then receives null.
        if (nodes == null) {
            publish("Rendering result is null");
            // Cancel all if rendering result is null
            cancel(true);

        } else {
            publish(nodes.size() + " nodes was rendered");
        }

        // Submit result to the listener
        if (onDoneListener != null) {
            // Called from doInBackground, so it runs on the worker thread, not the event dispatch
            // thread.
            this.onDoneListener.onDone(nodes);
        }
        return null;
    }

    /**
     * Runs however doInBackground ended, cancelled or thrown included, so the log listener goes.
     */
    @Override
    protected void done() {
        Log.getInstance().removePropertyChangeListener(this);
    }

    /**
     * Customize {@link SwingWorker#process(List)} method for new purpose.
     *
     * @param chunks List of messages that will publish to text area.
     */
    @Override
    protected void process(List<String> chunks) {
        // Run super process.
        super.process(chunks);
        // If log is declared, publish messages in chunks
        if (log != null) {
            // process runs on the event dispatch thread with batched publish messages; each
            // becomes one line.
            chunks.forEach(s -> log.append(s + "\n"));
        }
    }

    // See this at the begin of class
    // implement propertyChangeListener
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Matching name of property and publish.
        if (Log.PROPERTY_STATE.equals(evt.getPropertyName())) {
            // A null new value throws here.
            publish(evt.getNewValue().toString());
        }
    }

    /**
     * Receives the flattened node list, in the order described in render, or null when rendering
     * produced none.
     */
    public interface OnDoneListener {
        void onDone(List<CustomMutableTreeNode> nodes);
    }
}
