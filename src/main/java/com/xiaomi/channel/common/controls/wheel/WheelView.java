/*
 * Draws the current item at the vertical centre with its neighbours above and below, shifted by
 * scrollingOffset during a drag, and frames the middle slot with two lines. Touch moves feed
 * doScroll, which turns the pixels dragged into whole-item steps through setCurrentItem, so
 * listeners hear of each step as it happens, and keeps the remainder as the drawn offset; release
 * or cancel drops that remainder. A tap without a drag jumps to the tapped item instead. Item
 * height is worked out once from the text metrics and cached.
 */
package com.xiaomi.channel.common.controls.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker that shows a few items of a WheelAdapter around the current one; dragging
 * turns it item by item, and on release it settles on the item nearest the centre.
 */
public class WheelView extends View {
    /** Items shown at once; odd, so that the current item sits in the middle */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /** Text size in sp */
    private static final int TEXT_SIZE = 20;
    /** Space above and below each item, in px at density 1 */
    private static final int ITEM_PADDING = 8;
    private static final int ITEMS_TEXT_COLOR = 0xFF333333;
    private static final int FAR_ITEMS_TEXT_COLOR = 0xFF999999;
    private static final int CENTER_LINE_COLOR = 0xFFB0B0B0;

    private WheelAdapter adapter = null;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean isCyclic = false;

    private Paint itemsPaint;
    private Paint linePaint;
    private int itemHeight = 0;

    /** How far the items are dragged from their rest place, in px; positive is downwards */
    private int scrollingOffset;
    private float lastTouchY;
    private boolean isScrolling;

    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    public WheelView(Context context) {
        super(context);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    private void initData(Context context) {
        itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemsPaint.setTextAlign(Paint.Align.CENTER);
        itemsPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
                context.getResources().getDisplayMetrics()));
        linePaint = new Paint();
        linePaint.setColor(CENTER_LINE_COLOR);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * Sets the items; the current item goes back to the first one without telling the listeners.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        scrollingOffset = 0;
        // The wanted width depends on the adapter's longest item, so the view is measured again.
        requestLayout();
        invalidate();
    }

    /**
     * A cyclic wheel goes on from the last item to the first one and back.
     */
    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item. Out of range, a cyclic wheel wraps it round and any other
     * wheel ignores it. The listeners hear of a real change only.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (isCyclic) {
                // Example with 10 items: -3 % 10 is -3 in Java, so 10 is added for 7; 23 becomes
                // 3.
                index %= count;
                if (index < 0) {
                    index += count;
                }
            } else {
                return;
            }
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        if (itemHeight == 0) {
            Paint.FontMetrics fm = itemsPaint.getFontMetrics();
            float density = getResources().getDisplayMetrics().density;
            // Text height plus padding above and below; at density 2 the padding adds 2 * 8 * 2 =
            // 32 px.
            itemHeight = (int) Math.ceil(fm.descent - fm.ascent + 2 * ITEM_PADDING * density);
            if (itemHeight <= 0) {
                // At least 1, so the divisions in doScroll and onTouchEvent never divide by zero.
                itemHeight = 1;
            }
        }
        return itemHeight;
    }

    /**
     * @return the text at index, wrapped round on a cyclic wheel, or null where there is no item
     */
    private String getTextItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return null;
            }
            index %= count;
            if (index < 0) {
                index += count;
            }
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            // A length of -1 (not known) or 0 falls back to 4 characters.
            int maxLength = adapter == null ? -1 : adapter.getMaximumLength();
            if (maxLength <= 0) {
                maxLength = 4;
            }
            // Room for maxLength + 2 digit widths: an 11 px "0" and length 2 give 44 px plus
            // padding. AT_MOST caps this at the size offered, UNSPECIFIED takes it whole.
            int wanted = (int) Math.ceil(itemsPaint.measureText("0") * (maxLength + 2))
                    + getPaddingLeft() + getPaddingRight();
            width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int wanted = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getItemHeight();
        int centerY = getHeight() / 2;
        float centerX = getWidth() / 2f;
        Paint.FontMetrics fm = itemsPaint.getFontMetrics();
        // Moving the baseline by half of -(ascent + descent) centres the text's height on y.
        float baseline = -(fm.ascent + fm.descent) / 2;
        // One row more on each side than shown at rest, 7 in all for 5 visible items, so a row
        // sliding in during a drag is already drawn.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = getTextItem(currentItem + i);
            if (text == null) {
                continue;
            }
            float y = centerY + i * h + scrollingOffset;
            itemsPaint.setColor(i == 0 ? ITEMS_TEXT_COLOR : FAR_ITEMS_TEXT_COLOR);
            canvas.drawText(text, centerX, y + baseline, itemsPaint);
        }
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                isScrolling = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the gesture over while the wheel is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    isScrolling = true;
                    // lastTouchY moves only when at least a whole pixel was used, so smaller moves
                    // add up instead of being lost to the int cast.
                    lastTouchY = event.getY();
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isScrolling) {
                    // A tap above or below the middle turns the wheel to the tapped item.
                    int items = (int) Math.floor((event.getY() - getHeight() / 2f) / getItemHeight() + 0.5f);
                    // The tap rounds to the nearest slot: a 200 px view with 40 px items tapped at
                    // y 150 gives 50 / 40 + 0.5 = 1.75, floored to 1, the item below.
                    if (items != 0) {
                        setCurrentItem(currentItem + items);
                    }
                }
                // fall through: the wheel settles on the nearest item
            case MotionEvent.ACTION_CANCEL:
                // Whatever part of an item was still dragged is dropped, so the items sit back at
                // their rest place on the current item.
                scrollingOffset = 0;
                isScrolling = false;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Moves the items by delta px; each half item crossed makes the next item the current one.
     * A wheel that is not cyclic stops at its first and last items.
     */
    private void doScroll(int delta) {
        int h = getItemHeight();
        scrollingOffset += delta;
        int count = getItemsCount();
        int items = scrollingOffset / h;
        int rest = scrollingOffset % h;
        // Whole items dragged, plus one more once the remainder passes half an item. Example with
        // h 40: offset 50 gives 1 (rest 10), offset 65 gives 2 (rest 25 > 20).
        if (Math.abs(rest) > h / 2) {
            items += rest > 0 ? 1 : -1;
        }
        // Dragging down (positive offset) brings earlier items to the centre, so items is
        // subtracted.
        int pos = currentItem - items;
        if (isCyclic) {
            // count is never 0 here, since onTouchEvent returns before any move on an empty wheel.
            pos %= count;
            if (pos < 0) {
                pos += count;
            }
        } else if (pos < 0) {
            // Steps are cut to those that stay in range. Example: current 1, h 40, offset 100
            // wants 2 steps; items becomes 1 and pos 0.
            items = currentItem;
            pos = 0;
        } else if (pos >= count) {
            items = currentItem - count + 1;
            pos = count - 1;
        }
        // The offset is read before setCurrentItem runs the listeners, and the remainder is worked
        // out from that reading.
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
        }
        // Taking off the steps made keeps the drawing still: offset 65 with 2 steps leaves -15,
        // and the row now current is drawn 15 px above centre, where it was.
        scrollingOffset = offset - items * h;
        if (!isCyclic) {
            // Nothing lies beyond the ends, so the items are not dragged past them.
            if (currentItem == 0 && scrollingOffset > 0) {
                // In the clamp example, 100 - 40 leaves 60 at the first item, which becomes 0.
                scrollingOffset = 0;
            } else if (currentItem == count - 1 && scrollingOffset < 0) {
                scrollingOffset = 0;
            }
        }
        invalidate();
    }
}
