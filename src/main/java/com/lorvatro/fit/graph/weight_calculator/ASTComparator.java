/*
 * Decides whether two CDT syntax trees are the same by walking them in step. At each pair of nodes
 * it compares their source text, with spaces, tabs and newlines removed, and their child counts.
 */
package com.lorvatro.fit.graph.weight_calculator;

import org.eclipse.cdt.core.dom.ast.IASTNode;

/**
 * ASTComparator Class
 *
 * The class provides comparing the same AST.
 *
 */
public class ASTComparator {

    private IASTNode firstAST;
    private IASTNode secondAST;

    public ASTComparator(IASTNode firstAST, IASTNode secondAST) {
        this.firstAST = firstAST;
        this.secondAST = secondAST;
    }

    public boolean compare() {
        return equals(firstAST, secondAST);
    }

    private boolean equals(IASTNode root1, IASTNode root2) {
        if (root1 == root2) {
            return true;
        }
        if (root1 == null || root2 == null) {
            return false;
        }

        // Stripping whitespace turns both "int  x;" and "int x;" into "intx;", so layout alone
        // never makes two trees differ.
        String raw_root1 = root1.getRawSignature().replace(" ", "").replace("\n", "").replace("\t", "");
        String raw_root2 = root2.getRawSignature().replace(" ", "").replace("\n", "").replace("\t", "");

        if (!raw_root1.equals(raw_root2)) {
            return false;
        }

        if (root1.getChildren().length != root2.getChildren().length) {
            return false;
        }

        if (raw_root1.equals(raw_root2)) {
            if (root1.getChildren().length == 0) {
                return true;
            }
        }

        boolean result = true;
        // Children are compared pairwise by position, and the walk stops at the first mismatch.
        // Two identical references, or two nulls, count as equal.
        for (int i = 0; i < root1.getChildren().length; i++) {
            if (!equals(root1.getChildren()[i], root2.getChildren()[i])) {
                result = false;
                break;
            }
        }
        return result;
    }

}
