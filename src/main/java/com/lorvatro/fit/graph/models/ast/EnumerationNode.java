/*
 * Graph node for a C++ enumeration, created from a CDT enumeration specifier by the nested static
 * Builder.
 */
package com.lorvatro.fit.graph.models.ast;

import com.lorvatro.fit.graph.builder.hierarchy.components.ClassBuilder;

import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTEnumerationSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTSimpleDeclaration;

public class EnumerationNode extends ClassNode {
    public static class Builder {
        /**
         * True only for a simple declaration whose declaration specifier is an enumeration
         * specifier.
         */
        public static boolean isEnum(IASTNode node) {
            if (node instanceof CPPASTSimpleDeclaration) {
                CPPASTSimpleDeclaration sd = (CPPASTSimpleDeclaration) node;
                return sd.getDeclSpecifier() instanceof CPPASTEnumerationSpecifier;
            }
            return false;
        }

        /**
         * Sets the parent but does not add the result to the parent's children list; callers do
         * that. The stored AST is the specifier's parent, meaning the enclosing declaration.
         */
        public static EnumerationNode build(CPPASTEnumerationSpecifier node, AbstractNode parent) {
            EnumerationNode result = new EnumerationNode();
            result.setParent(parent);
            // Raw source text of the specifier's first child.
            String name = node.getChildren()[0].getRawSignature();

            // Text with no letter or digit, such as an empty name, is replaced by "N" followed by
            // a ClassBuilder ID.
            if (!name.matches(".*[a-zA-Z0-9].*")) {
                name = "N" + ClassBuilder.getID();
            }
            result.setName(name);
            result.addAst(node.getParent());
            return result;
        }
    }
}
