/*
 * Wraps its text by hand to the view's inner width and can end it with a tappable copy icon. The
 * setters keep the raw string in text and request a layout. onMeasure then rebuilds spannableText
 * row by row from per-character widths, inserts line breaks, and hands the result to the
 * framework. When a copy icon is set, a placeholder character appended to the string is covered by
 * an ImageSpan. onTouchEvent uses isOnCopyIcon to map touches onto that span and call
 * copyButtonClickListener.
 */
package com.brilefen.wallet.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import com.selmedex.qpocket.R;

public class JustifyTextView extends AppCompatTextView {
    /**
     * Raw, unwrapped string. getText returns this, not the displayed spannable.
     */
    public String text;
    /**
     * One-slot buffer for Paint.getTextWidths, because widths are measured one character at a
     * time.
     */
    public float[] textWidths;

    /**
     * -1 means no copy icon. setCopyText sets it to a drawable id.
     */
    public int copyIconResId;
    public SpannableStringBuilder spannableText;
    public View.OnClickListener copyButtonClickListener;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textWidths = new float[1];
        spannableText = new SpannableStringBuilder();
        copyIconResId = -1;
    }

    /**
     * Expects coordinates already moved into layout space by onTouchEvent. Returns true when an
     * ImageSpan lies within two offsets of the touched character and the touch is at most 40 px
     * right of where that offset begins. Example: a touch at x=100 whose offset changes once the
     * scan reaches x=70 leaves a gap of 30 and is accepted.
     */
    public final boolean isOnCopyIcon(int x, int y) {
        Layout layout = this.getLayout();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        // step left until the character offset changes; touches too far from the glyph are ignored
        int xx = x;
        while (xx > 0) {
            xx -= 5;
            if (layout.getOffsetForHorizontal(line, xx) != offset) {
                break;
            }
        }
        if (x - xx > 40) {
            return false;
        }
        return spannableText.getSpans(offset - 2, offset + 2, ImageSpan.class).length != 0;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // There is nothing to wrap until there is text and a positive measured width.
        if (TextUtils.isEmpty(this.text) || getMeasuredWidth() <= 0) {
            return;
        }
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        Paint paint = this.getPaint();
        int rowStartIndex = 0;
        int textLineWidth = 0;
        // Rebuilt from scratch on every measure pass.
        spannableText.clear();
        String textMultStr = text;
        if (copyIconResId != -1) {
            // Two spaces plus a placeholder character. The placeholder ends up as the last
            // character of spannableText and is covered by the icon span below.
            textMultStr += "  c";
        }
        int textLength = textMultStr.length();
        for (int i = 0; i < textLength; i++) {
            char character = textMultStr.charAt(i);
            paint.getTextWidths(String.valueOf(character), textWidths);
            if (character == '\n') {
                // A newline in the text ends the row as it stands, newline included, and resets
                // the running width.
                spannableText.append(textMultStr.substring(rowStartIndex, i + 1));
                rowStartIndex = i + 1;
                textLineWidth = 0;
            } else {
                // Each character's width is rounded up before it is added, so the running width is
                // never below the true row width.
                textLineWidth += (int) Math.ceil(textWidths[0]);
                // The overflowing character starts the next row: i-- reprocesses it. A single
                // character wider than the row on its own stays on that row.
                if (textLineWidth > width && i > rowStartIndex) {
                    spannableText.append(textMultStr.substring(rowStartIndex, i));
                    // No break is added when the overflow happens on the last character. That
                    // character is appended by the branch below when i comes back to it.
                    if (i != textMultStr.length() - 1) {
                        spannableText.append('\n');
                    }
                    rowStartIndex = i;
                    textLineWidth = 0;
                    i--;
                } else if (i == textMultStr.length() - 1) {
                    String temp = textMultStr.substring(rowStartIndex, textLength);
                    if (!TextUtils.isEmpty(temp)) {
                        spannableText.append(temp);
                    }
                }
            }
        }
        if (copyIconResId != -1) {
            Drawable copyIcon = getResources().getDrawable(copyIconResId);
            // The icon has fixed bounds of 48 by 50 px, whatever the text size.
            copyIcon.setBounds(0, 0, 48, 50);
            ImageSpan imageSpan = new ImageSpan(copyIcon);
            int len = spannableText.length();
            spannableText.setSpan(imageSpan, len - 1, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // spannableText is not a String, so this call goes to the framework setText rather than
        // the String overload below, and text keeps the raw string.
        setText(spannableText);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, every touch goes to the default handling.
        if (copyButtonClickListener != null) {
            final int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Converts view coordinates into layout coordinates by removing the padding and
                // adding the scroll offset.
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();
                x += getScrollX();
                y += getScrollY();
                if (isOnCopyIcon(x, y)) {
                    if (action == MotionEvent.ACTION_UP) {
                        copyButtonClickListener.onClick(this);
                    }
                    // DOWN is consumed as well, so the matching UP reaches this view. The click
                    // fires only on UP.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    public void setCopyButtonClickListener(View.OnClickListener listener) {
        copyButtonClickListener = listener;
    }

    /**
     * Turns on the copy icon. The next measure pass appends it.
     */
    public void setCopyText(String text) {
        this.text = text;
        // copy icon drawable
        copyIconResId = R.drawable.tc_copy;
        // Bypasses the setText(String) override, so requestLayout is issued here directly.
        super.setText(text);
        this.requestLayout();
    }

    /**
     * Catches String arguments before the framework setText and records the raw text, then asks
     * for a new layout so onMeasure rewraps it.
     */
    public void setText(String text) {
        this.text = text;
        super.setText(text);
        this.requestLayout();
    }
}
