/*
 * Text layer that shows a ready-rendered bitmap through the shared editable view, with a listener
 * typed to this class.
 */
package com.calsaro.doubleexplosure.view;

import android.content.Context;
import android.graphics.Bitmap;

/** A text layer: the rendered text as a bitmap, moved, turned, scaled and deleted in place. */
public class EditableTextView extends EditableView<EditableTextView> {

    public interface EditableTextListener extends OperationListener<EditableTextView> {
    }

    public EditableTextView(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap bitmap) {
        // A new bitmap resets placement, so replaced text is fitted and centred anew rather than
        // keeping the old transform.
        setPicture(bitmap);
    }

    public void setOperationListener(EditableTextListener listener) {
        setListener(listener);
    }
}
