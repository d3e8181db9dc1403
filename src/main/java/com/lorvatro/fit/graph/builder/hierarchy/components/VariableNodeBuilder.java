/*
 * Recognises variable and parameter declarations in the CDT tree and turns each declarator of a
 * declaration into a VariableNode under the given parent. isVariable and isParamVariable are
 * static checks that callers run first. build then either passes typedef declarations to
 * TypedefNode.Builder or extracts one name per declarator, skipping pointer and reference
 * operators. Results accumulate in the variableNodes list, which build returns.
 */
package com.lorvatro.fit.graph.builder.hierarchy.components;

import com.lorvatro.fit.graph.models.ast.AbstractNode;
import com.lorvatro.fit.graph.models.ast.TypedefNode;
import com.lorvatro.fit.graph.models.ast.VariableNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTDeclarator;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTElaboratedTypeSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTFunctionDeclarator;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTName;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTNamedTypeSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTParameterDeclaration;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTPointer;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTQualifiedName;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTReferenceOperator;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTSimpleDeclSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTSimpleDeclaration;

/**
 * Detect global variable in namespace
 */
public class VariableNodeBuilder {
    private IASTNode node;
    /**
     * build fills this list and returns it directly, so each call appends to the same list.
     */
    private List<VariableNode> variableNodes;
    private AbstractNode parent;

    public VariableNodeBuilder(IASTNode node, AbstractNode parent) {
        this.node = node;
        this.variableNodes = new ArrayList<>();
        this.parent = parent;
    }

    /**
     * Check node is global variable
     * 
     * @param node
     * @return true if node is global variable
     */
    public static boolean isVariable(IASTNode node) {
        // `int x;` has a simple specifier followed by a plain declarator and passes, while `int
        // f();` has a function declarator second and fails. Only the second child is examined.
        if (node instanceof CPPASTSimpleDeclaration) {
            // needs a type specifier followed by a declarator that is not a function declarator
            if (node.getChildren().length >= 2
                    && (node.getChildren()[0] instanceof CPPASTNamedTypeSpecifier
                            || node.getChildren()[0] instanceof CPPASTSimpleDeclSpecifier
                            || node.getChildren()[0] instanceof CPPASTElaboratedTypeSpecifier)
                    && !(node.getChildren()[1] instanceof CPPASTFunctionDeclarator)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isParamVariable(IASTNode node) {
        if (node instanceof CPPASTParameterDeclaration) {
            // A non-empty declarator is required, so the unnamed parameter in `void f(int)` is
            // rejected. Unlike isVariable, elaborated type specifiers are not accepted here.
            if (node.getChildren().length >= 2
                    && node.getChildren()[1].getRawSignature() != null
                    && !node.getChildren()[1].getRawSignature().equals("")
                    && (node.getChildren()[0] instanceof CPPASTNamedTypeSpecifier
                            || node.getChildren()[0] instanceof CPPASTSimpleDeclSpecifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Typedef declarations are passed to TypedefNode.Builder and its nodes returned as they are.
     * Otherwise one VariableNode is made per declarator child, so `int a, *b;` yields a and b,
     * each carrying the whole declaration as its AST.
     */
    public List<VariableNode> build() {
        // check if node is actually typedef
        if (TypedefNode.Builder.isTypedef(node)) {
            // add Typedef instead
            this.variableNodes.addAll(TypedefNode.Builder.build((CPPASTSimpleDeclaration) node, parent));
            return variableNodes;
        }

        // search for declarator in order to add variable name to the list
        for (IASTNode child : node.getChildren()) {
            if (child instanceof CPPASTDeclarator) {
                VariableNode variableNode = new VariableNode();
                variableNode.setParent(parent);
                // index ends at the first child that is not a pointer or reference operator; for
                // `int *&p` the declarator's children are a pointer, a reference operator and the
                // name, so index ends at 2.
                int index = 0;
                // skip pointer and reference operators
                for (; child.getChildren()[index] instanceof CPPASTPointer
                        || child.getChildren()[index] instanceof CPPASTReferenceOperator; index++) {
                }
                if (child.getChildren()[index] instanceof CPPASTName) {
                    String name = child.getChildren()[index].getRawSignature();
                    variableNode.setName(name);
                } else if (child.getChildren()[index] instanceof CPPASTQualifiedName) {
                    // For a qualified name only the last segment is kept, so `A::B::x` becomes
                    // "x".
                    IASTNode qualifier = child.getChildren()[index];
                    String name = qualifier.getChildren()[qualifier.getChildren().length - 1].getRawSignature();
                    variableNode.setName(name);
                } else if (child.getChildren().length > index + 1) {
                    // Otherwise the raw text of the child right after the stopping position is
                    // used as the name.
                    String name = child.getChildren()[index + 1].getRawSignature(); // for function pointer
                    variableNode.setName(name);
                }
                // If no branch matched, the node is still added, with no name set.
                variableNode.addAst(node);
                this.variableNodes.add(variableNode);
            }
        }
        return variableNodes;
    }
}
