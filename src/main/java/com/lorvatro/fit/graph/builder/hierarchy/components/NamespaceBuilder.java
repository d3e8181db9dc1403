/*
 * Turns a CDT namespace definition into a NamespaceNode by building the nested namespaces,
 * classes, functions, variables and templates found among its children, and records typedefs and
 * using directives in the node's dictionary. Child builders receive the new node as parent, so one
 * build call assembles the whole subtree depth first. The dictionary starts with the parent's
 * using-namespace entries and grows as directives are met, so the order of children in the source
 * matters for nested namespaces.
 */
package com.lorvatro.fit.graph.builder.hierarchy.components;

import com.lorvatro.fit.graph.analyser.components.TypedefAnalyser;
import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.ClassNode;
import com.lorvatro.fit.graph.models.ast.FunctionNode;
import com.lorvatro.fit.graph.models.ast.NamespaceNode;
import com.lorvatro.fit.graph.models.ast.TypedefNode;
import com.lorvatro.fit.graph.models.ast.VariableNode;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTNamespaceDefinition;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTUsingDirective;

public class NamespaceBuilder {
    private IASTNode node;
    private NamespaceNode namespaceNode;
    private AbstractNode parent;
    private NamespaceNode usingNamespace;

    /**
     * @param node
     * @return true if node is namespace
     */
    static public boolean isNamespace(IASTNode node) {
        return node instanceof CPPASTNamespaceDefinition;
    }

    public NamespaceBuilder(IASTNode node, AbstractNode parent) {
        this.node = node;
        this.parent = parent;
    }

    public NamespaceNode build() {
        namespaceNode = new NamespaceNode();

        // set name
        String name = node.getChildren()[0].getRawSignature();
        // Child 0 holds the namespace name, so an anonymous namespace gives empty raw text and a
        // generated name of "N" followed by ClassBuilder.getID().
        if (name == null || name.equals("")) {
            name = "N" + ClassBuilder.getID();
        }
        namespaceNode.setName(name);
        namespaceNode.setParent(parent);
        namespaceNode.addAst(node);

        // copy using namespace
        namespaceNode.getDictionary().addAllUsingNamespace(parent.getDictionary());
        // add to children
        List<AbstractNode> childern = new ArrayList<>();
        // The loop starts at 1 because child 0 is the name. The checks are independent ifs, not
        // else-ifs, so a child that matches several is handled by each; a typedef declaration that
        // also passes isVariable, for instance, is both turned into nodes and recorded in the
        // dictionary.
        for (int pos = 1; pos < node.getChildren().length; pos++) {
            IASTNode child = node.getChildren()[pos];

            // check namespace definition
            if (NamespaceBuilder.isNamespace(child)) {
                // The nested namespace is built as soon as it is reached, while this node's
                // dictionary holds only the using directives met so far.
                NamespaceBuilder builder = new NamespaceBuilder(child, namespaceNode);
                NamespaceNode namespaceNodeChild = builder.build();
                if (namespaceNodeChild != null) {
                    childern.add(namespaceNodeChild);
                }
            }

            // check class definition
            if (ClassBuilder.isClass(child)) {
                ClassBuilder builder = new ClassBuilder(child, namespaceNode);
                ClassNode classNode = builder.build();
                if (classNode != null) {
                    childern.add(classNode);
                }
            }

            // check function definition
            if (FunctionBuilder.isFunction(child)) {
                FunctionBuilder builder = new FunctionBuilder(child, namespaceNode);
                FunctionNode functionNode = builder.build();
                if (functionNode != null) {
                    childern.add(functionNode);
                }
            }

            // check variable declaration
            if (VariableNodeBuilder.isVariable(child)) {
                VariableNodeBuilder builder = new VariableNodeBuilder(child, namespaceNode);
                List<VariableNode> variableNodes = builder.build();
                if (variableNodes != null) {
                    childern.addAll(variableNodes);
                }
            }

            // check typedef
            if (TypedefNode.Builder.isTypedef(child)) {
                Pair<String, String> tmp = new TypedefAnalyser().build(child);
                if (tmp != null) {
                    namespaceNode.getDictionary().addTypedef(tmp);
                }
            }

            // check template
            if (TemplateBuilder.isTemplate(child)) {
                TemplateBuilder builder = new TemplateBuilder(child, namespaceNode);
                AbstractNode templateNode = builder.build();
                if (templateNode != null) {
                    childern.add(templateNode);
                }
            }

            // check if using node
            if (child instanceof CPPASTUsingDirective) {
                // A using directive's first child is the named namespace, so `using namespace
                // std;` records "std".
                String namespace = child.getChildren()[0].getRawSignature();
                if (namespace != null) {
                    namespaceNode.getDictionary().addNamespaceUse(namespace);
                }
            }
        }
        // Children are gathered in a local list and attached only after the loop, so the node's
        // child list is filled in one step, in source order.
        namespaceNode.getChildren().addAll(childern);
        return namespaceNode;
    }

}
