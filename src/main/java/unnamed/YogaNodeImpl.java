/*
 * Wraps one Yoga node and forwards each style setter to it, so Yoga computes the layout from the
 * settings made through this class. The children list is kept in step with the Yoga node's
 * children by addChildAt, removeAllChildren and reset, so getChildAt returns the wrapper that was
 * added rather than a raw Yoga node. After calculateLayout, the getters read the computed
 * position, size and margins from Yoga. getLayout copies them into one reused LayoutValue, and
 * getLayoutCopy gives a separate snapshot. Each node is created with the Yoga config held by the
 * YogaConfigBase it is given.
 */
package unnamed;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaBaselineFunction;
import com.facebook.yoga.YogaConstants;
import com.facebook.yoga.YogaDirection;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaOverflow;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout node backed by a Yoga node; the children are kept alongside so getChildAt returns the
 * nodes that were added.
 */
public class YogaNodeImpl extends YogaNodeBase {
    public final YogaNode node;
    /**
     * Mirrors the Yoga node's children at the same indices. Every change to one must also be made
     * to the other, or getChildAt returns the wrong wrapper.
     */
    public final List<YogaNodeImpl> children = new ArrayList<>();
    /**
     * One LayoutValue is reused by every getLayout call and overwritten each time.
     */
    public final LayoutValue layout = new LayoutValue(0, 0, 0, 0);

    public YogaNodeImpl(YogaConfigBase config) {
        node = YogaNode.create(config.config);
    }

    @Override
    public void setDisplay(YogaDisplay display) {
        node.setDisplay(display);
    }

    @Override
    public void setFlexBasis(float flexBasis) {
        node.setFlexBasis(flexBasis);
    }

    @Override
    public void setFlexGrow(float flexGrow) {
        node.setFlexGrow(flexGrow);
    }

    @Override
    public void reset() {
        node.reset();
        // Clearing the list as well keeps getChildAt from returning nodes that were added before
        // the reset.
        children.clear();
    }

    @Override
    public void setFlexShrink(float flexShrink) {
        node.setFlexShrink(flexShrink);
    }

    @Override
    public void setFlexDirection(YogaFlexDirection flexDirection) {
        node.setFlexDirection(flexDirection);
    }

    @Override
    public void setHeight(float height) {
        node.setHeight(height);
    }

    @Override
    public void setMaxHeight(float maxHeight) {
        node.setMaxHeight(maxHeight);
    }

    @Override
    public void setMinHeight(float minHeight) {
        node.setMinHeight(minHeight);
    }

    @Override
    public void markDirty() {
        node.dirty();
    }

    @Override
    public void setMaxWidth(float maxWidth) {
        node.setMaxWidth(maxWidth);
    }

    @Override
    public void setJustifyContent(YogaJustify justifyContent) {
        node.setJustifyContent(justifyContent);
    }

    @Override
    public void setMargin(YogaEdge edge, float margin) {
        node.setMargin(edge, margin);
    }

    /**
     * Setting UNDEFINED removes the margin on that edge instead of setting it to zero.
     */
    @Override
    public void resetMargin(YogaEdge edge) {
        node.setMargin(edge, YogaConstants.UNDEFINED);
    }

    @Override
    public void setPadding(YogaEdge edge, float padding) {
        node.setPadding(edge, padding);
    }

    @Override
    public void setMinWidth(float minWidth) {
        node.setMinWidth(minWidth);
    }

    @Override
    public void setWidth(float width) {
        node.setWidth(width);
    }

    @Override
    public void setMaxWidthPercent(float percent) {
        node.setMaxWidthPercent(percent);
    }

    @Override
    public void setFlexBasisPercent(float percent) {
        node.setFlexBasisPercent(percent);
    }

    @Override
    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
        node.setMeasureFunction(measureFunction);
    }

    @Override
    public void setWidthPercent(float percent) {
        node.setWidthPercent(percent);
    }

    @Override
    public void setHeightPercent(float percent) {
        node.setHeightPercent(percent);
    }

    @Override
    public void setMinWidthPercent(float percent) {
        node.setMinWidthPercent(percent);
    }

    @Override
    public void setMinHeightPercent(float percent) {
        node.setMinHeightPercent(percent);
    }

    @Override
    public void setOverflow(YogaOverflow overflow) {
        node.setOverflow(overflow);
    }

    @Override
    public void setPosition(YogaEdge edge, float position) {
        node.setPosition(edge, position);
    }

    @Override
    public void addChildAt(YogaNodeBase child, int index) {
        // Only another YogaNodeImpl can be added: any other YogaNodeBase fails this cast before
        // anything changes. Both lists use the same index, so they stay aligned.
        node.addChildAt(((YogaNodeImpl) child).node, index);
        children.add(index, (YogaNodeImpl) child);
    }

    @Override
    public void setPositionPercent(YogaEdge edge, float percent) {
        node.setPositionPercent(edge, percent);
    }

    @Override
    public void setDimensions(float width, float height) {
        node.setWidth(width);
        node.setHeight(height);
    }

    @Override
    public void setBorder(YogaEdge edge, float border) {
        node.setBorder(edge, border);
    }

    @Override
    public void setMarginPercent(YogaEdge edge, float percent) {
        node.setMarginPercent(edge, percent);
    }

    @Override
    public void clearChildren() {
        removeAllChildren();
    }

    @Override
    public void setPositionType(YogaPositionType positionType) {
        node.setPositionType(positionType);
    }

    @Override
    public LayoutValue getLayout() {
        // Reads the computed layout into the shared object, so a caller holding an earlier result
        // sees it change. Use getLayoutCopy to keep a snapshot.
        layout.left = node.getLayoutX();
        layout.top = node.getLayoutY();
        layout.width = node.getLayoutWidth();
        layout.height = node.getLayoutHeight();
        return layout;
    }

    /**
     * The argument is ignored; the basis is simply set to auto.
     */
    @Override
    public void setFlexBasisAuto(float value) {
        node.setFlexBasisAuto();
    }

    @Override
    public YogaDirection getStyleDirection() {
        return node.getStyleDirection();
    }

    @Override
    public void markLayoutSeen() {
        node.markLayoutSeen();
    }

    /**
     * Returns the height computed by the last layout pass, not the value given to setHeight.
     * getWidth, getLeft and getTop read computed values in the same way.
     */
    @Override
    public float getHeight() {
        return node.getLayoutHeight();
    }

    @Override
    public void setFlexGrowPercent(float percent) {
        // Yoga has no percent flex grow: 100 percent is a flex grow of 1.
        node.setFlexGrow(percent / 100f);
    }

    @Override
    public float getMargin(YogaEdge edge) {
        return node.getLayoutMargin(edge);
    }

    @Override
    public void setFlexWrap(YogaWrap flexWrap) {
        node.setWrap(flexWrap);
    }

    @Override
    public float getWidth() {
        return node.getLayoutWidth();
    }

    @Override
    public float getLeft() {
        return node.getLayoutX();
    }

    @Override
    public float getTop() {
        return node.getLayoutY();
    }

    @Override
    public LayoutValue getLayoutCopy() {
        return getLayout().copy();
    }

    @Override
    public boolean isDirty() {
        return node.isDirty();
    }

    @Override
    public boolean isReferenceBaseline() {
        return node.isReferenceBaseline();
    }

    @Override
    public boolean hasNewLayout() {
        return node.hasNewLayout();
    }

    @Override
    public void calculateLayout() {
        // With both sizes UNDEFINED the root is unconstrained, so its size comes from its own
        // style and content.
        node.calculateLayout(YogaConstants.UNDEFINED, YogaConstants.UNDEFINED);
    }

    @Override
    public YogaNodeBase getChildAt(int index) {
        // Returns the wrapper passed to addChildAt. An index outside 0 to size minus 1 throws
        // IndexOutOfBoundsException.
        return children.get(index);
    }

    @Override
    public void removeAllChildren() {
        // Removing from the last index down keeps each remaining index valid; counting up would
        // skip children as the rest shift left. For example, with 3 children, indices 2, 1 and 0
        // are removed in turn.
        for (int i = node.getChildCount() - 1; i >= 0; i--) {
            node.removeChildAt(i);
        }
        children.clear();
    }

    @Override
    public void setAlignItems(YogaAlign alignItems) {
        node.setAlignItems(alignItems);
    }

    @Override
    public void setAlignSelf(YogaAlign alignSelf) {
        node.setAlignSelf(alignSelf);
    }

    @Override
    public void setAlignContent(YogaAlign alignContent) {
        node.setAlignContent(alignContent);
    }

    @Override
    public void setBaseline(final float baseline) {
        // The baseline is the fixed value given here, whatever width and height Yoga passes in.
        node.setBaselineFunction(new YogaBaselineFunction() {
            @Override
            public float baseline(YogaNode n, float width, float height) {
                return baseline;
            }
        });
    }

    @Override
    public void setPaddingPercent(YogaEdge edge, float percent) {
        node.setPaddingPercent(edge, percent);
    }

    @Override
    public void setData(Object data) {
        node.setData(data);
    }

    @Override
    public void setDirection(YogaDirection direction) {
        node.setDirection(direction);
    }
}
