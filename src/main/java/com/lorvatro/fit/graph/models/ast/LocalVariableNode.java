/*
 * Turns declarations found inside a function into variable nodes whose parent is that function.
 * The generic build first checks for a typedef and then dispatches on the kind of declaration.
 * Each node it creates keeps the whole declaration as its AST, and its name comes from the
 * declarator name's source text.
 */
package com.lorvatro.fit.graph.models.ast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.IASTDeclarator;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTParameterDeclaration;
import org.eclipse.cdt.internal.core.dom.parser.cpp.CPPASTSimpleDeclaration;

public class LocalVariableNode extends VariableNode implements Removable {

  public static class Builder {
    /**
     * Creates one node per declarator, and all of them share the same declaration AST, so int a,
     * b; yields nodes named a and b that both point at that one declaration.
     */
    public static List<VariableNode> build(CPPASTSimpleDeclaration node, FunctionNode parent) {
      List<VariableNode> result = new ArrayList<>();
      Arrays.stream(node.getDeclarators()).forEach(d -> {
        LocalVariableNode local = new LocalVariableNode();
        local.setParent(parent);
        local.setName(d.getName().getRawSignature());
        local.addAst(node);
        result.add(local);
      });
      return result;
    }
    
    public static List<VariableNode> build(CPPASTParameterDeclaration node, FunctionNode parent) {
      List<VariableNode> result = new ArrayList<>();
      IASTDeclarator d = node.getDeclarator();
      LocalVariableNode local = new LocalVariableNode();
      local.setParent(parent);
      local.setName(d.getName().getRawSignature());
      local.addAst(node);
      result.add(local);
      return result;
    }
    
    /**
     * The typedef test runs before the instanceof dispatch because a typedef is also a simple
     * declaration and would otherwise become local variables. Any node that is neither a simple
     * nor a parameter declaration gives an empty list.
     */
    public static List<VariableNode> build(IASTNode node, FunctionNode parent) {
      List<VariableNode> result = new ArrayList<>();
      if (TypedefNode.Builder.isTypedef(node)) {
        result.addAll(TypedefNode.Builder.build((CPPASTSimpleDeclaration) node, parent));
        return result;
      }
      
      if (node instanceof CPPASTSimpleDeclaration) {
        return LocalVariableNode.Builder.build((CPPASTSimpleDeclaration) node, parent);
      } else if (node instanceof CPPASTParameterDeclaration) {
        return LocalVariableNode.Builder.build((CPPASTParameterDeclaration) node, parent);
      }
      return result;
    }
    
  }
}
