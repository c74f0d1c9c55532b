/*
 * Turns emoticon tags in message text into inline images. The singleton loads, once, parallel
 * arrays of tag names and drawable ids from resources. handleEmotionsText finds candidate tags
 * with EMOTION_PATTERN, and handleText looks each one up by name and covers known ones with an
 * ImageSpan of emotionSize pixels.
 */
package com.norlafen.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.norlafen.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Emotions {

	private String[] emoNames = null;

	private int[] emoResIds = null;

	public int[] getEmoResIds() {
		return emoResIds;
	}

	public String[] getEmoNames() {
		return emoNames;
	}

	private static Emotions instance;

	private Emotions(Context ctx) {
		this.mContext = ctx;

		// 表情图片大小
		emotionSize = PhoneUtils.dip2px(mContext, 20);

		// 表情图片
		TypedArray typedArray = mContext.getResources().obtainTypedArray(R.array.qq_emo_drawable);
		// 表情名称
		emoNames = mContext.getResources().getStringArray(R.array.qq_emo_name);
		// Sized by the names, so ids and names match index for index; an entry with no drawable
		// gets id 0.
		emoResIds = new int[emoNames.length];
		for (int i = 0; i < emoResIds.length; i++) {
			emoResIds[i] = typedArray.getResourceId(i, 0);
		}

		// The ids were copied into emoResIds first, so the TypedArray can be recycled here.
		typedArray.recycle();
	}

	private Context mContext;

	/**
	 * The constructor overwrites this with 20 dp in pixels, so 30 applies only before the first
	 * getInstance.
	 */
	public static int emotionSize = 30;
	/**
	 * Matches brackets around one or more CJK ideographs from U+4E00 to U+9FA5, or exactly [OK] or
	 * [NO].
	 */
	public  static final String EMOTION_PATTERN = "\\[[\\u4e00-\\u9fa5]+\\]|\\[OK\\]|\\[NO\\]";

	/**
	 * 解析消息内容，将表情标签换成实际的表情图片，而不是图片标签
	 */
	public SpannableString handleEmotionsText(String charSequence) {
		SpannableString spanStr = new SpannableString(charSequence);
		// 表情匹配字符串
		Pattern pt = Pattern.compile(EMOTION_PATTERN);
		Matcher m = pt.matcher(charSequence);
		while (m.find()) {
			String str = m.group();
			int strStart = m.start();
			handleText(spanStr, str, strStart);
		}
		return spanStr;
	}

	/**
	 * 将字符串中的[表情标签]替换为表情图片
	 *
	 */
	private void handleText(SpannableString spanStr, String str, int strStart) {
		// Linear search by exact name; a tag that matches the pattern but is not in emoNames stays
		// plain text.
		int index = -1;
		for (int i = 0; i < emoNames.length; i++) {
			if (str.equals(emoNames[i])) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			Drawable drawable = mContext.getResources().getDrawable(emoResIds[index]);
			drawable.setBounds(0, 0, emotionSize, emotionSize);
			ImageSpan imgSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
			// The span covers exactly the tag: in "hi[OK]" the tag starts at 2, so the span runs
			// from 2 to 6.
			spanStr.setSpan(imgSpan, strStart, str.length() + strStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Keeps the first context for all later calls.
	 */
	public static Emotions getInstance(Context ctx) {
		if (instance == null)
			instance = new Emotions(ctx);
		return instance;
	}
}
