/*
 * Sticker layer that decodes a drawable resource into the shared editable view and takes a
 * listener typed to this class.
 */
package com.calsaro.doubleexplosure.view;

import android.content.Context;
import android.graphics.BitmapFactory;

/** A sticker layer: a drawable, moved, turned, scaled and deleted in place. */
public class EditableImageView extends EditableView<EditableImageView> {

    public interface EditableImageListener extends OperationListener<EditableImageView> {
    }

    public EditableImageView(Context context) {
        super(context);
    }

    public void setImageResource(int resId) {
        // Going through setPicture clears the placement, so each new bitmap is fitted and centred
        // again.
        setPicture(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setOperationListener(EditableImageListener listener) {
        setListener(listener);
    }
}
