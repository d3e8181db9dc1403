/*
 * Weighted unit that, at construction, indexes the file locations of its AST nodes by build file.
 * The tree label appends the user object's weight.
 */
package com.lorvatro.fit.visualization.newmodels;

import com.lorvatro.fit.graph.models.IGetAstList;
import com.lorvatro.fit.graph.models.IGetWeight;
import com.lorvatro.fit.graph.models.Project;

import java.util.HashSet;

public abstract class FundamentalGraphUnit extends CustomMutableTreeNode {

    /**
     * The location map is filled only for user objects implementing IGetAstList; others keep an
     * empty map.
     */
    public FundamentalGraphUnit(CustomMutableTreeNode immutableParent, IGetWeight userObject) {
        super(immutableParent, userObject);
        // Each location's getFileName() is compared with File.getName() of the project's build
        // files; the first match gets the location, and locations matching no file are dropped.
        if (userObject instanceof IGetAstList) {
            ((IGetAstList) userObject).getAstList().stream()
                    .map(n -> n.getFileLocation())
                    .forEach(fileLoc -> Project.getInstance().getFilesForBuilding().stream()
                            .filter(f -> fileLoc.getFileName().equals(f.getName())).findFirst().ifPresent(file -> {
                        // Goes through the CustomMutableTreeNode getter, so any subclass override
                        // of getFileLocationMap is not used while filling.
                        if (!super.getFileLocationMap().containsKey(file)) {
                            super.getFileLocationMap().put(file, new HashSet<>());
                        }
                        super.getFileLocationMap().get(file).add(fileLoc);
                    }));
        }

    }

    @Override
    public IGetWeight getUserObject() {
        return (IGetWeight) super.getUserObject();
    }

    /**
     * Example: a user object printing "foo" with weight 3 gives "foo : 3".
     */
    @Override
    public String toString() {
        return super.toString() + " : " + getUserObject().getWeight();
    }

}
