package com.velrotor.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.velrotor.reader.R;
import com.velrotor.reader.fragments.helper.ImageContainer;
import com.velrotor.reader.fragments.helper.ImageContainerParent;

/**
 * A cell of the kiosk: the banner and its badge.
 */
public abstract class GalleryViewItem extends FrameLayout {

	public GalleryViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.gallery_view_item_layout, this, true);
	}

	public abstract void setup(Context context, ImageContainer imageContainer, ImageContainerParent imageContainerParent);
}
