/*
 * Declares what a layout node offers. This covers style setters for size, min and max size, flex,
 * alignment, margin, padding, border and position, many in both absolute and percent forms. It
 * also covers child management, dirty tracking, and layout calculation, with getters for the
 * results. The only concrete code is create, which builds a YogaNodeImpl from a YogaConfigBase, so
 * callers work with this abstract type while the implementation stays in that class.
 */
package unnamed;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaDirection;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaOverflow;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaWrap;

public abstract class YogaNodeBase {
    /**
     * Every node made through this factory is a YogaNodeImpl built with the given config.
     */
    public static YogaNodeBase create(YogaConfigBase config) {
        return new YogaNodeImpl(config);
    }

    public abstract void setDisplay(YogaDisplay display);

    public abstract void setFlexBasis(float flexBasis);

    public abstract void setFlexGrow(float flexGrow);

    public abstract void reset();

    public abstract void setFlexShrink(float flexShrink);

    public abstract void setFlexDirection(YogaFlexDirection flexDirection);

    public abstract void setHeight(float height);

    public abstract void setMaxHeight(float maxHeight);

    public abstract void setMinHeight(float minHeight);

    public abstract void markDirty();

    public abstract void setMaxWidth(float maxWidth);

    public abstract void setJustifyContent(YogaJustify justifyContent);

    public abstract void setMargin(YogaEdge edge, float margin);

    public abstract void resetMargin(YogaEdge edge);

    public abstract void setPadding(YogaEdge edge, float padding);

    public abstract void setMinWidth(float minWidth);

    public abstract void setWidth(float width);

    public abstract void setMaxWidthPercent(float percent);

    public abstract void setFlexBasisPercent(float percent);

    public abstract void setMeasureFunction(YogaMeasureFunction measureFunction);

    public abstract void setWidthPercent(float percent);

    public abstract void setHeightPercent(float percent);

    public abstract void setMinWidthPercent(float percent);

    public abstract void setMinHeightPercent(float percent);

    public abstract void setOverflow(YogaOverflow overflow);

    public abstract void setPosition(YogaEdge edge, float position);

    public abstract void addChildAt(YogaNodeBase child, int index);

    public abstract void setPositionPercent(YogaEdge edge, float percent);

    public abstract void setDimensions(float width, float height);

    public abstract void setBorder(YogaEdge edge, float border);

    public abstract void setMarginPercent(YogaEdge edge, float percent);

    public abstract void clearChildren();

    public abstract void setPositionType(YogaPositionType positionType);

    public abstract LayoutValue getLayout();

    public abstract void setFlexBasisAuto(float value);

    public abstract YogaDirection getStyleDirection();

    public abstract void markLayoutSeen();

    public abstract float getHeight();

    public abstract void setFlexGrowPercent(float percent);

    public abstract float getMargin(YogaEdge edge);

    public abstract void setFlexWrap(YogaWrap flexWrap);

    public abstract float getWidth();

    public abstract float getLeft();

    public abstract float getTop();

    public abstract LayoutValue getLayoutCopy();

    public abstract boolean isDirty();

    public abstract boolean isReferenceBaseline();

    public abstract boolean hasNewLayout();

    public abstract void calculateLayout();

    public abstract YogaNodeBase getChildAt(int index);

    public abstract void removeAllChildren();

    public abstract void setAlignItems(YogaAlign alignItems);

    public abstract void setAlignSelf(YogaAlign alignSelf);

    public abstract void setAlignContent(YogaAlign alignContent);

    public abstract void setBaseline(float baseline);

    public abstract void setPaddingPercent(YogaEdge edge, float percent);

    public abstract void setData(Object data);

    public abstract void setDirection(YogaDirection direction);
}
