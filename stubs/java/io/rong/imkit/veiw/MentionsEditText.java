// Stand-in for the RongCloud IM kit's mention edit box: an EditText that shows emotion names as
// images and deletes an emotion as a whole.
package io.rong.imkit.veiw;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

/** EditText whose emotions are their names (e.g. "[微笑]") drawn as an ImageSpan. */
public class MentionsEditText extends EditText {

    public MentionsEditText(Context context) {
        super(context);
    }

    public MentionsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts {@code name} at the cursor (over any selection), drawn as {@code drawable}. */
    public void insertImage(String name, Drawable drawable) {
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        SpannableString emotion = new SpannableString(name);
        emotion.setSpan(new ImageSpan(drawable), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getText().replace(start, end, emotion);
        setSelection(start + name.length());
    }

    /** Deletes the selection, or the character before the cursor, or the whole emotion it ends. */
    public void deleteChar() {
        Editable text = getText();
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        if (start != end) {
            text.delete(start, end);
            return;
        }
        if (start <= 0) {
            return;
        }
        int from = start - 1;
        for (ImageSpan span : text.getSpans(start - 1, start, ImageSpan.class)) {
            if (text.getSpanEnd(span) == start) {
                from = Math.min(from, text.getSpanStart(span));
            }
        }
        text.delete(from, start);
    }

    /** Empties the box. */
    public void clearStr() {
        setText("");
    }

    /** The text as typed, emotion names included, e.g. "hi[微笑]". */
    public String getRealString() {
        return getText().toString();
    }
}
