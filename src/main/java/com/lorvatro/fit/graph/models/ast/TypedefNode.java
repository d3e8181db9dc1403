/*
 * Detects typedef declarations and turns each of their declarators into a TypedefNode under a
 * given parent. The local variable builder calls isTypedef first and then casts the node to a
 * simple declaration before calling build.
 */
package com.lorvatro.fit.graph.models.ast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclSpecifier;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTElaboratedTypeSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTNamedTypeSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTSimpleDeclSpecifier;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTSimpleDeclaration;

public class TypedefNode extends VariableNode implements Removable {
  
  public static class Builder {
    public static boolean isTypedef(IASTNode node) {
      if (node instanceof CPPASTSimpleDeclaration) {
        CPPASTSimpleDeclaration s = (CPPASTSimpleDeclaration) node;
        IASTDeclSpecifier ds = s.getDeclSpecifier();
        if (ds instanceof CPPASTNamedTypeSpecifier ||
            ds instanceof CPPASTElaboratedTypeSpecifier ||
            ds instanceof CPPASTSimpleDeclSpecifier) {
          // Splits the specifier's source text on whitespace and looks for the whole word typedef,
          // so typedef unsigned int matches but an identifier such as mytypedef does not;
          // specifiers of any other class return false.
          String[] parts = ds.getRawSignature().split("\\s+");
          return Arrays.stream(parts).anyMatch(word -> "typedef".equals(word));
        }
      }
      return false;
    }
    
    public static List<TypedefNode> build(CPPASTSimpleDeclaration node, AbstractNode parent) {
      List<TypedefNode> result = new ArrayList<>();
      // Creates one node per declarator, all sharing the declaration AST, so typedef int A, B;
      // gives nodes named A and B.
      Arrays.stream(node.getDeclarators()).forEach(d -> {
        TypedefNode n = new TypedefNode();
        n.setParent(parent);
        n.setName(d.getName().getRawSignature());
        n.addAst(node);
        result.add(n);
      });
      return result;
    }
    
  }
}
