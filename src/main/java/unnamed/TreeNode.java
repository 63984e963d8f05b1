package unnamed;

import java.util.List;

/**
 * Tree node with child nodes.
 */
public abstract class TreeNode {

    /**
     * Returns children of a node in tree
     * @return List of all children
     */
    public abstract List<TreeNode> getChildren();

}
