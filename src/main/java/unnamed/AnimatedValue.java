/*
 * Holds an animated number as a base value plus an offset whose sum is the reported value, and
 * pushes that sum to an optional listener on request.
 */
package unnamed;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;

public class AnimatedValue extends AnimatedNode {
    @Nullable
    public ValueListener mListener;
    public Object mTag = null;
    /**
     * NaN until set, so getValue returns NaN for a default-built instance.
     */
    public double mValue = Double.NaN;
    public double mOffset = 0d;

    public AnimatedValue() {
    }

    public AnimatedValue(ReadableMap config) {
        mValue = config.getDouble("value");
        mOffset = config.getDouble("offset");
    }

    /**
     * Moves the offset into the value without changing getValue: value 5 and offset 2 become 7 and
     * 0.
     */
    public void flattenOffset() {
        mValue += mOffset;
        mOffset = 0;
    }

    public void extractOffset() {
        mOffset += mValue;
        mValue = 0;
    }

    public Object getTag() {
        return mTag;
    }

    public double getValue() {
        return mOffset + mValue;
    }

    public void notifyListener() {
        if (mListener == null) {
            return;
        }
        mListener.onValueUpdate(getValue());
    }

    public void setListener(@Nullable ValueListener listener) {
        mListener = listener;
    }
}
