/*
 * A graph edge between two node ids, with a type, a float weight and a weight category. It renders
 * itself as a Cypher relationship pattern between the variables id_node_<start> and id_node_<end>,
 * the same variable names WNodeHelper.toQueryReturn produces. Equality and hashing use only the
 * id.
 */
package com.lorvatro.fit.neo4jparser.model.dependence;

public class WDependence {

    private long id;
    private String type;
    private float weight;
    private long id_NodeStart;
    private long id_NodeEnd;
    private String typeWeight;

    /**
     * Uses type as the relationship label and stores weight and typeWeight as one-element string
     * lists; for start 3, end 7, type USE, weight 0.5, typeWeight LOW it gives (id_node_3)-[:USE {
     * weight: ['0.5'], typeWeight: ['LOW']}]->(id_node_7).
     */
    public String queryCreateDependence() {
        return "(id_node_" + this.id_NodeStart + ")-[:" + this.type + " { weight: ['" + this.weight + "'], typeWeight: ['" + this.typeWeight + "']}]->(id_node_" + this.id_NodeEnd + ")";
    }

    /**
     * Same pattern with the roles swapped: typeWeight becomes the label and type becomes the
     * stored property, so the weight-view graph groups edges by weight category.
     */
    public String queryCreateWithWeightDependence() {
        return "(id_node_" + this.id_NodeStart + ")-[:" + this.typeWeight + " { weight: ['" + this.weight + "'], type: ['" + this.type + "']}]->(id_node_" + this.id_NodeEnd + ")";
    }

    /**
     * Two dependences are equal when their ids are equal
     */
    @Override
    public boolean equals(Object obj) {
        // Only the id is compared, so two edges with the same id but different endpoints or types
        // count as equal and collapse during merging.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WDependence)) {
            return false;
        }
        WDependence other = (WDependence) obj;
        return (this.id == other.id);
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits of the long id into the low bits, which matches Long.hashCode and
        // agrees with equals on id.
        return (int) (this.id ^ (this.id >>> 32));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getId_NodeStart() {
        return id_NodeStart;
    }

    public void setId_NodeStart(long id_NodeStart) {
        this.id_NodeStart = id_NodeStart;
    }

    public long getId_NodeEnd() {
        return id_NodeEnd;
    }

    public void setId_NodeEnd(long id_NodeEnd) {
        this.id_NodeEnd = id_NodeEnd;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getTypeWeight() {
        return typeWeight;
    }

    public void setTypeWeight(String typeWeight) {
        this.typeWeight = typeWeight;
    }

    @Override
    public String toString() {
        return "WDependence{"
                + "id=" + id
                + ", type='" + type + '\''
                + ", weight=" + weight
                + ", id_NodeStart=" + id_NodeStart
                + ", id_NodeEnd=" + id_NodeEnd + '}';
    }
}
