package com.lorvatro.fit.neo4jparser.model.node;

public class WNode {

    private long id;
    private String name;
    private String type;
    private String absolutePath;
    private float sumWeight;

    /**
     * Builds one Cypher node pattern. For example, id 3, type ClassNode, name A, path ns::A and
     * weight 2.0 give (id_node_3:ClassNode { name: ['A'], absolutePath: ['ns::A'], sumWeight:
     * ['2.0']}). The variable id_node_<id> is the one the edge patterns and RETURN refer to.
     */
    public String queryCreateNode() {
        return "(id_node_" + this.id + ":" + this.type + " { name: ['" + this.name + "'], absolutePath: ['" + this.absolutePath + "'], sumWeight: ['" + this.sumWeight + "']})";
    }

    /**
     * Two nodes are equal when their ids are equal
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WNode)) {
            return false;
        }
        WNode other = (WNode) obj;
        return (this.id == other.id);
    }

    @Override
    public int hashCode() {
        return (int) (this.id ^ (this.id >>> 32));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setSumWeight(float sumWeight) {
        this.sumWeight = sumWeight;
    }
}
