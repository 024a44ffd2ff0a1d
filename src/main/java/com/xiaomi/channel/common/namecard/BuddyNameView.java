/*
 * Lays out a buddy's display name as a single-line, end-ellipsized TextView followed by a
 * verification badge that stays hidden until setVerified picks an icon. The constructor builds
 * both children in code, then reads the BuddyNameView styleable attributes in the order text,
 * color, size, typeface, so attributes override the resource defaults set just before. Name text
 * goes through SmileyParser so emoticon codes become spans, except in the layout editor, where
 * plain text is set. Both children and the layout itself duplicate their parent's state, so
 * state-dependent text colors follow the enclosing view's state.
 */
package com.xiaomi.channel.common.namecard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.channel.common.IdResources;
import com.xiaomi.channel.common.StringResources;
import com.xiaomi.channel.common.StyleIds;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.DisplayUtils;
import com.xiaomi.channel.common.utils.VerificationUtils;

public class BuddyNameView extends LinearLayout {
	protected Context context = null;
	protected TextView nameView = null;
	protected ImageView verifiedIcon = null;

	public BuddyNameView(Context context, AttributeSet attrs) {
		super(context, attrs);

		{
			nameView = new TextView(context);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

			nameView.setDuplicateParentStateEnabled(true);
			nameView.setEllipsize(TextUtils.TruncateAt.END);
			nameView.setMaxLines(1);
			nameView.setSingleLine(true);
			// Caps the name at 180 dp, converted to pixels for the screen, so long names ellipsize
			// instead of pushing the badge out.
			nameView.setMaxWidth(DisplayUtils.dpToPx(context,
					180));
			float textSize = context.getResources().getDimension(
					StringResources.buddy_name_text_size);
			ColorStateList textColor = context.getResources()
					.getColorStateList(
							IdResources.buddy_name_text_color);
			nameView.setTextColor(textColor);
			// The dimension resource yields pixels, so the size is set with the pixel unit.
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			verifiedIcon = new ImageView(context);
			LayoutParams verifiedIconLay = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The badge sits to the right of the name, 3 dp apart and 5 dp down from the top.
			verifiedIconLay.gravity = Gravity.LEFT | Gravity.TOP;
			verifiedIconLay.leftMargin = DisplayUtils.dpToPx(context,
					3);
			verifiedIconLay.topMargin = DisplayUtils.dpToPx(context,
					5);
			verifiedIcon.setDuplicateParentStateEnabled(true);
			verifiedIcon.setVisibility(View.GONE);

			addView(nameView, params);
			addView(verifiedIcon, verifiedIconLay);
		}

		// context must be assigned before applyTextAttr runs, because setNameText hands this field
		// to SmileyParser.
		this.context = context;
		TypedArray arr = context.obtainStyledAttributes(attrs,
				StyleIds.BuddyNameView);
		applyTextAttr(arr);
		applyColorAttr(arr);
		applyTextSizeAttr(arr);
		applyTypefaceAttr(arr);

		this.setDuplicateParentStateEnabled(true);

		// The TypedArray is recycled only after every apply method has read from it.
		arr.recycle();
	}

	public TextView getNameView() {
		return nameView;
	}

	public void setNameTextSize(float size) {
		nameView.setTextSize(size);
	}

	public void setNameMaxWidth(int maxWidth) {
		// Takes the width in dp and converts it with DisplayUtils, as the constructor does for its
		// 180 dp cap.
		nameView.setMaxWidth(DisplayUtils.dpToPx(this.getContext(), maxWidth));
	}

	public void setNameTextSize(int unit, float size) {
		nameView.setTextSize(unit, size);

		CharSequence text = nameView.getText();
		// The current text is set again so the smiley spans are built after the size change; the
		// editor preview gets plain text.
		if (isInEditMode()) {
			nameView.setText(text);
		} else {
			SmileyParser.setSmileyText(nameView, text);
		}
	}
	
	/**
	 * The badge is shown only for a type VerificationUtils accepts, with vip selecting the hint
	 * image and otherwise the label image; any other type hides it.
	 */
	public void setVerified(int polaris, boolean vip) {
	    if(VerificationUtils.isValidType(polaris)) {
	        if (vip)
	            verifiedIcon.setImageResource(VerificationUtils.getHintResId(polaris));
	        else
	            verifiedIcon.setImageResource(VerificationUtils.getLabelResId(polaris));
	        verifiedIcon.setVisibility(View.VISIBLE);
	    } else {
	        verifiedIcon.setVisibility(View.GONE);
	    }
	}

	public void setNameTextColor(ColorStateList color) {
		nameView.setTextColor(color);
	}

	protected void applyTextAttr(TypedArray arr) {
		// Index 0 is the text attribute; with none set, the literal string "null" is shown.
		String text = arr.getString(0);
		if (text != null) {
			setName(text.toString());
		} else {
			setName("null");
		}
	}

	protected void setNameTypeface(Typeface typeface, int style) {
		nameView.setTypeface(typeface, style);
	}

	public void setName(CharSequence cs) {
		setNameText(cs);
	}

	public void setNameTextColor(int color) {
		nameView.setTextColor(color);
	}

	protected void applyTypefaceAttr(TypedArray arr) {
		// Index 4 holds the style flags and index 3 the typeface code, both defaulting to 0. Codes
		// 0 to 3 pick default, sans serif, serif and monospace; any other code leaves typeface
		// null.
		int style = arr.getInt(4, 0);
		int tf = arr.getInt(3, 0);

		Typeface typeface = null;
		switch (tf) {
		case 0:
			typeface = Typeface.DEFAULT;
			break;
		case 1:
			typeface = Typeface.SANS_SERIF;
			break;
		case 2:
			typeface = Typeface.SERIF;
			break;
		case 3:
			typeface = Typeface.MONOSPACE;
			break;
		}
		setNameTypeface(typeface, style);
	}

	public void setNameText(CharSequence text) {
		if (isInEditMode()) {
			nameView.setText(text);
		} else {
			// A null name is passed on as an empty string, and the name view's current text size
			// sizes the smiley images.
			CharSequence spannableText = SmileyParser.getInstance()
					.toSmileySpannable(context,
							text == null ? "" : text,
							nameView.getTextSize(), true, false, true);
			nameView.setText(spannableText);
		}
	}

	public void setVerified(int polaris) {
		// Defaults to the vip hint image.
		setVerified(polaris, true);
	}

	protected void applyColorAttr(TypedArray arr) {
		ColorStateList color = arr.getColorStateList(1);
		// Only an explicit color attribute overrides the color resource applied in the
		// constructor.
		if (color != null) {
			setNameTextColor(color);
		}
	}

	protected void applyTextSizeAttr(TypedArray arr) {
		// Index 2 is read as whole pixels; 0, the default when absent, keeps the resource size,
		// while a positive size also re-renders the text through setNameTextSize.
		float textSize = arr.getDimensionPixelSize(2, 0);
		if (textSize > 0) {
			setNameTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
}
