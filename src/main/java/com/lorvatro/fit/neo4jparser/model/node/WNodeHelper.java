package com.lorvatro.fit.neo4jparser.model.node;

import com.lorvatro.fit.graph.models.ast.AbstractNode;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class WNodeHelper {

    /**
     * Hàm loại bỏ trùng lặp trong List WNode
     */
    public static List<WNode> mergeListWNode(List<WNode> lstNode) {
        if (lstNode != null) {
            // Duplicates are decided by WNode's equals and hashCode. The first occurrence wins,
            // order is kept, and the input list itself is changed.
            Set<WNode> deleteDuplicate = new LinkedHashSet<>(lstNode); // add List Node to set to delete Duplicate node
            lstNode.clear();
            lstNode.addAll(deleteDuplicate); // add set to List and return
            return lstNode;
        }
        return null;
    }

    /**
     * Hàm chuyển List AbstractNode sang List WNode
     */
    public static List<WNode> parseFromListCIANode(List<AbstractNode> lstCIANodes) {
        List<WNode> lstWNodes = new ArrayList<>();
        for (AbstractNode ciaNode : lstCIANodes) {
            WNode wNode = ciaNode.parseCIANodeToWNode();
            lstWNodes.add(wNode);
        }
        // delete duplicate and return List
        return mergeListWNode(lstWNodes);
    }

    /**
     * Hàm tạo truy vấn tạo node cho neo4j browser
     */
    public static StringBuilder toQueryCreate(List<WNode> lstWNodes) {
        StringBuilder output = new StringBuilder("");
        for (WNode node : lstWNodes) {
            // The trailing ",\n" is kept on purpose: the caller appends the edge patterns right
            // after, forming one comma-separated CREATE list.
            output.append(node.queryCreateNode() + ",\n");
        }
        return output;
    }

    /**
     * Hàm tạo truy vấn trả về node
     */
    public static StringBuilder toQueryReturn(List<WNode> lstWNodes) {
        StringBuilder output = new StringBuilder("");
        for (WNode node : lstWNodes) {
            // Variable names must match the id_node_<id> names used in the CREATE patterns. The
            // final ", " is trimmed below.
            output.append("id_node_" + node.getId() + ", ");
        }
        output.setLength(Math.max(output.length() - 2, 0));
        return output;
    }

    // removes single and double quotes
    public static String regexVaildName(String src){

        StringBuilder sb = new StringBuilder();
        if (src != null && src.length() > 0) {
            for (int pos = 0; pos < src.length(); pos++) {
                // Drops every ' and " character; null or empty input is returned unchanged.
                if (src.charAt(pos) != '\'' && src.charAt(pos) != '\"') {
                    sb.append(src.charAt(pos));
                }
            }
            return sb.toString();
        }
        return src;
    }
}
