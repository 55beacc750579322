/*
 * Declares an image span, built from a Drawable or from a Bitmap with a Context, to which every
 * concrete subclass must add an onClick(View) handler.
 */
package com.gq.jsph.mobile.manager.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;

public abstract class ClickableImageSpan extends ImageSpan{

	public ClickableImageSpan(Drawable d) {
		super(d);
	}
	
	public ClickableImageSpan(Context context, Bitmap b){
		super(context, b);
	}
	
	public abstract void onClick(View widget);
	
}
