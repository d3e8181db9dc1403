/*
 * Holds a visibility code and a ClassNode type for a member, both plain fields read and written
 * through accessors.
 */
package com.lorvatro.fit.graph.models.ast;

public class MemberNode extends AbstractNode {
  protected int visibility;
  protected ClassNode type;
  
  public int getVisibility() {
    return visibility;
  }

  public void setVisibility(int visibility) {
    this.visibility = visibility;
  }

  public ClassNode getType() {
    return type;
  }
  
  public void setType(ClassNode type) {
    this.type = type;
  }
}
