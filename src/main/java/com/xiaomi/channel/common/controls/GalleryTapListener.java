/*
 * Turns a confirmed single tap on the gallery into a touch on its selected item view, after moving
 * the event coordinates into window terms.
 */
package com.xiaomi.channel.common.controls;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class GalleryTapListener extends GestureDetector.SimpleOnGestureListener {
    final ClickPreventableGallery gallery;

    GalleryTapListener(ClickPreventableGallery gallery)  {
        this.gallery = gallery;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The selected position minus the first visible position gives the selected view's child
        // index. The cast needs that child to be a ClickableGalleryItemView, and getChildAt
        // returns null when the selection is off screen.
        ClickPreventableGallery.ClickableGalleryItemView currentView =
            (ClickPreventableGallery.ClickableGalleryItemView) this.gallery.getChildAt(this.gallery.getSelectedItemPosition() - this.gallery.getFirstVisiblePosition());
        Rect hitRect = new Rect();
        this.gallery.getGlobalVisibleRect(hitRect);

        int scrollX = 0;
        int scrollY = 0;

        // The parent's scroll offset is subtracted and the gallery's visible left and top are
        // added. For example, a tap at x 10 with parent scrollX 4 and rect left 100 becomes x 106.
        View parent = (View) this.gallery.getParent();
        if (parent != null) {
            scrollX = parent.getScrollX();
            scrollY = parent.getScrollY();
        }

        //we now have the absolute bounds of the gallery wrt the window
        e.setLocation(e.getX() - scrollX + hitRect.left, e.getY() - scrollY + hitRect.top);
        currentView.onItemTouched(e);

        return super.onSingleTapConfirmed(e);
    }
}
