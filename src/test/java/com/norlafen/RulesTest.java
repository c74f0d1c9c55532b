/*
 * Checks two text rules on Robolectric: DateUtils.dateToStr turning a YMD_HMS timestamp into a
 * relative label, and Emotions turning bracketed tags into image spans. ago builds timestamps
 * counted back from the current clock, so the expected labels hold whenever the test runs.
 */
package com.norlafen;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.norlafen.utils.DateUtils;
import com.norlafen.utils.Emotions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The rules the work circle's rows rest on: relative dates and emotion tags. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private static String ago(long millis) {
        return new SimpleDateFormat(DateUtils.YMD_HMS).format(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void datesReadAsSecondsMinutesHoursThenMonthAndDay() {
        assertEquals("5秒前", DateUtils.dateToStr(ago(5000)));
        assertEquals("2分钟前", DateUtils.dateToStr(ago(125000)));
        // Counts are whole units rounded down: 125 s gives 2分钟前 and 3 h 1 min gives 3小时前. Two days
        // back already shows month, day and time.
        assertEquals("3小时前", DateUtils.dateToStr(ago(3 * 3600000 + 60000)));
        long twoDays = 2L * DateUtils.ONE_DAY_MILLIS;
        assertEquals(new SimpleDateFormat(DateUtils.MD_HM).format(new Date(System.currentTimeMillis() - twoDays)),
                DateUtils.dateToStr(ago(twoDays)));
        // A string that is not a date comes back as given.
        assertEquals("昨天", DateUtils.dateToStr("昨天"));
    }

    @Test
    public void onlyKnownEmotionTagsBecomeImages() {
        SpannableString text = Emotions.getInstance(RuntimeEnvironment.getApplication())
                .handleEmotionsText("好[微笑]x[未知][OK]");
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        // In 好[微笑]x[未知][OK], [微笑] starts at index 1 and [OK] takes the second span, while the
        // unknown [未知] stays plain text.
        assertEquals(1, text.getSpanStart(spans[0]));
        assertEquals("[OK]", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
    }
}
