/*
 * Derives dependencies over a whole node tree by running specialised analysers in a fixed order.
 * Each compound node is analysed first, then variables whose parent is a compound node, then each
 * function node. Next, each direct child of the root gets a member analyser. Finally, class nodes
 * are pruned so their sub-children no longer appear in their children lists. All work changes the
 * nodes in the tree; the project is returned unchanged as an object.
 */
package com.lorvatro.fit.graph.analyser;

import com.lorvatro.fit.graph.analyser.components.CompoundDependenciesAnalyser;
import com.lorvatro.fit.graph.analyser.components.FunctionDependenciesAnalyser;
import com.lorvatro.fit.graph.analyser.components.MemberDependenciesAnalyser;
import com.lorvatro.fit.graph.analyser.components.VariableDependenciesAnalysis;
import com.lorvatro.fit.graph.models.Project;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.CompoundNode;
import com.lorvatro.fit.graph.models.ast.FunctionNode;
import com.lorvatro.fit.graph.models.ast.VariableNode;
import com.lorvatro.fit.graph.searcher.ByClassCondition;
import com.lorvatro.fit.graph.searcher.NodeCondition;
import com.lorvatro.fit.graph.searcher.Searcher;

import java.util.List;

public class DependenciesAnalyser {


    private Project project;

    public DependenciesAnalyser(Project project) {
        this.project = project;
    }

    /**
     * Reads the root from the project argument. cleanTree runs last, so every analyser before it
     * still sees sub-children inside class children lists.
     */
    public Project analysis(Project project) {
        AbstractNode root = project.getRoot();
        analysisCompound( root );
        analysisVariables( root );
        analysisFunction( root );
        // Member analysis is started only for the root's direct children, not for every node in
        // the tree.
        root.getChildren().stream()
                .map(child->{return new MemberDependenciesAnalyser(child);})
                .forEach(child->{child.analyser();});
        cleanTree(root);
        return project;
    }

    private void analysisFunction(AbstractNode root) {
        ByClassCondition functionNodeCondition = new ByClassCondition<>(FunctionNode.class);
        List<FunctionNode> functionNodeList = Searcher.findNodes(root,true, functionNodeCondition );
        functionNodeList.stream()
                .map(node->{ return new FunctionDependenciesAnalyser(node); })
                .forEach(FunctionDependenciesAnalyser::analysis);
    }

    private void analysisCompound(AbstractNode root) {
        ByClassCondition compoundCondition = new ByClassCondition<>(CompoundNode.class);
        List<CompoundNode> compoundNodeList =Searcher.findNodes(root,true, compoundCondition );
        compoundNodeList.stream()
                .map(node->{return  new CompoundDependenciesAnalyser(node);})
                .forEach(CompoundDependenciesAnalyser::analysis);
    }


    private void analysisVariables(AbstractNode root ) {
        ByClassCondition variableCondition = new ByClassCondition<>(VariableNode.class);
        // The anonymous condition narrows the class match to variables whose parent is a
        // CompoundNode.
        List<VariableNode>variableNodeList = Searcher.findNodes(root, true, variableCondition,
                new NodeCondition(){
                    @Override
                    public boolean isSatisfied() {
                        return getTarget().getParent() instanceof CompoundNode;
                    }
                });
        variableNodeList.stream()
                .map(node->{return new VariableDependenciesAnalysis(node);})
                .forEach(VariableDependenciesAnalysis::analysis);
    }



    /**
     * For each class node found, every entry returned by getSubChild is removed from its children
     * list. List.remove(Object) drops the first equal element and ignores entries that are not
     * present.
     */
    private void cleanTree(AbstractNode node) {
        List<ClassNode> classNodeList = Searcher.findNodes(node, true, new ByClassCondition<>(ClassNode.class));
        classNodeList.stream().forEach(classNode -> {
            classNode.getSubChild().stream().forEach(sub->{
                classNode.getChildren().remove(sub);
            });
        });
    }



}
