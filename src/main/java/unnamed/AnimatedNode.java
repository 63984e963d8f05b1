package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of an animation graph; a change of this node's value is passed on to its children.
 */
public abstract class AnimatedNode {
    /**
     * Null until the first addChild, so code reading it must check for null before iterating.
     */
    public List<AnimatedNode> mChildren;

    public final void addChild(AnimatedNode child) {
        if (mChildren == null) {
            // Sized for one child.
            mChildren = new ArrayList<>(1);
        }
        mChildren.add(child);
    }

    public final void removeChild(AnimatedNode child) {
        if (mChildren != null) {
            mChildren.remove(child);
        }
    }
}
