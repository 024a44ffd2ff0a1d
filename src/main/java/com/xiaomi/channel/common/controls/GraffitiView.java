/*
 * Lets the user draw freehand strokes or place bitmap stamps over a background image, and exports
 * the result as a bitmap. Finished strokes and stamps are kept in items in the order they were
 * made. onDraw paints the centered background, then each item, then the stroke still being drawn.
 * Touch input is routed by mode: GRAFFITI_MODE builds currentPath through startPath, extendPath
 * and finishPath, while STAMP_MODE adds a stamp on each touch-down. Image loads requested before
 * the view has a size wait in pendingImage or pendingPath and are retried from onDraw.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel.common.ColorResources;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

public class GraffitiView extends View
{
    private static final float MIN_MOVE_DISTANCE = 4.0F;
    private Path currentPath;
    private Paint paint;
    private int strokeColor;
    private float strokeWidth;
    private Bitmap backgroundBitmap;
    private Bitmap stampBitmap;
    /**
     * True after setBackground, loadImagePath or loadBackgroundResource, false after loadImage;
     * clear leaves it unchanged.
     */
    private boolean backgroundSet;
    /**
     * Set when loadImagePath is called before layout; onDraw retries it once the view has a size.
     */
    private String pendingPath;
    private GraffitiListener listener;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    /**
     * GRAFFITI_MODE (0) draws strokes and STAMP_MODE (1) places stamps; setMode accepts any int,
     * and other values make onTouchEvent do nothing with touches.
     */
    private int mode;
    private static final int GRAFFITI_MODE = 0;
    private static final int STAMP_MODE = 1;
    /**
     * Copied into each new stamp's color field; starts at 1.
     */
    private int stampFlag;
    /**
     * Holds GraffitiPathStroke and GraffitiBitmapStamp objects; list order is drawing order, so
     * later items paint over earlier ones.
     */
    private ArrayList<Object> items;
    /**
     * Emptied whenever a new stroke starts, an image path loads or clear runs; undo pops from it.
     */
    private Stack<GraffitiUndoState> undoStack;
    /**
     * Set when loadImage is called before layout; holds an Integer resource id or a String path
     * for onDraw to retry.
     */
    private Object pendingImage;
    
    public GraffitiView(Context context)
    {
        super(context);
    
        // The three constructors share identical setup, so a change to one has to be made in all
        // three.
        backgroundSet = false;
        mode = GRAFFITI_MODE;
        stampFlag = 1;
        items = new ArrayList<Object>();
        undoStack = new Stack<GraffitiUndoState>();
        pendingImage = null;
        initPaint();
    }
    
    public GraffitiView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        backgroundSet = false;
        mode = GRAFFITI_MODE;
        stampFlag = 1;
        items = new ArrayList<Object>();
        undoStack = new Stack<GraffitiUndoState>();
        pendingImage = null;
        initPaint();
    }
    
    public GraffitiView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        
        backgroundSet = false;
        mode = GRAFFITI_MODE;
        stampFlag = 1;
        items = new ArrayList<Object>();
        undoStack = new Stack<GraffitiUndoState>();
        pendingImage = null;
        initPaint();
    }
    
    public void setStrokeWidth(float width)
    {
        strokeWidth = width;
        paint.setStrokeWidth(strokeWidth);
    }
    
    public void setColor(int color)
    {
        strokeColor = color;
        paint.setColor(strokeColor);
    }
    
    /**
     * Levels 0, 1 and 2 decode at full, half and quarter size per side: a 200x200 stamp at level 2
     * decodes as 50x50. Any other level keeps the default sample size, which decodes at full size.
     */
    public void loadStamp(int resId, int sampleLevel)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        switch(sampleLevel)
        {
        case 0:
            options.inSampleSize = 1;
            break;
        case 1:
            options.inSampleSize = 2;
            break;
        case 2:
            options.inSampleSize = 4;
        }
        try
        {
            stampBitmap = BitmapFactory.decodeResource(getContext().getResources(), resId, options);
        }
        catch(OutOfMemoryError e)
        {
            MyLog.logException(e);
            Toast.makeText(getContext(), ResourceIds.load_image_failed, Toast.LENGTH_SHORT).show();
        }
    }
    
    public void loadImageResource(int resId, boolean useImagePath)
    {
        // true decodes, rotates and stretches the resource to the view through loadImage; false
        // loads it unscaled as the background.
        if(useImagePath)
            loadImage(Integer.valueOf(resId));
        else
            loadBackgroundResource(resId);
    }
    
    public void setBackground(Bitmap bitmap)
    {
        backgroundSet = true;
        // The old bitmap is recycled before the new one is taken, and the undo stack is left as it
        // is.
        if(backgroundBitmap != null)
        {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        backgroundBitmap = bitmap;
        
        if(listener != null)
            listener.onContentChanged();
        invalidate();
    }

    public void setListener(GraffitiListener l)
    {
        listener = l;
    }
    
    public void loadImagePath(String imagePath)
    {
        // Marked as set even when the load is deferred below.
        backgroundSet = true;
        // Before layout the size to fit to is unknown, so the path waits for onDraw.
        if(getWidth() <= 0 || getHeight() <= 0)
        {
            pendingPath = imagePath;
            return;
        }
        
        pendingPath = null;
        
        try
        {
            Bitmap bitmap = CommonUtils.decodeScaledBitmap(imagePath, 480, 800);            
            if(bitmap != null)
            {
                int srcWidth = bitmap.getWidth();
                int srcHeight = bitmap.getHeight();
                
                int viewWeight = getWidth();
                int viewHeight = getHeight();
                
                // Scales only when the decoded image reaches or exceeds the view in either
                // dimension; smaller images are drawn at their own size.
                boolean needScale = srcWidth >= viewWeight || srcHeight >= viewHeight;
                
                if(backgroundBitmap != null)
                {
                    backgroundBitmap.recycle();
                    backgroundBitmap = null;
                }
                
                if(needScale)
                {
                    int bw = viewWeight;
                    int bh = viewHeight;
                    // Compares aspect ratios by cross-multiplying so the result fits inside the
                    // view: a 480x800 image in a 400x600 view gives 288000 < 320000, so the height
                    // fills and bw = 480*600/800 = 360, a 360x600 result.
                    if(srcWidth * viewHeight < srcHeight * viewWeight)
                        bw = (srcWidth * viewHeight) / srcHeight;
                    else
                        bh = (srcHeight * viewWeight) / srcWidth;
                    
                    backgroundBitmap = CommonUtils.scaleBitmap(bitmap, bw, bh, android.graphics.Bitmap.Config.ARGB_8888);
                }
                else
                {
                    backgroundBitmap = bitmap;
                }
                
                if(listener != null)
                    listener.onContentChanged();
                // A new background discards any earlier undo states.
                undoStack.clear();
                invalidate();
            }
        }
        catch(RuntimeException e)
        {
            MyLog.logException(e);
        }
        catch(OutOfMemoryError e)
        {
            MyLog.logException(e);
            Toast.makeText(getContext(), ResourceIds.load_image_failed, Toast.LENGTH_SHORT).show();
        }
    }
    
    public void setImage(String filename, boolean isBitmap)
    {
        // isBitmap true rotates and stretches the file to the view via loadImage; false fits it
        // inside the view, keeping its aspect ratio, via loadImagePath.
        if(isBitmap)
            loadImage(filename);
        else
            loadImagePath(filename);
    }
    
    public boolean hasBackground()
    {
        return backgroundSet;
    }
    
    public void clear()
    {
        // Removes strokes, stamps, undo states and the background, but leaves backgroundSet, the
        // stamp bitmap and currentPath as they are and does not notify the listener.
        items.clear();
        undoStack.clear();
        if(backgroundBitmap != null)
        {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        invalidate();
    }
    
    public void setMode(int graffitiMode)
    {
        mode = graffitiMode;
    }
    
    public Bitmap exportBitmap()
    {
        Rect bounds;
        int width;
        int height;
        bounds = new Rect(2147483647, 2147483647, 0, 0);
        RectF objectRect;
        Bitmap mBitmap;
        Canvas canvas;
        Paint forgroundPaint;
        int backgroundWidth;
        int backgroundHeight;
        int destWidth;
        int destHeight;
        Rect boundsSrc;
        Paint backgroundPaint;
        Path objectPath;
        Path mPath;
        
        new RectF();
        // The export area starts as the whole view.
        bounds.set(0, 0, getWidth(), getHeight());
        for(Iterator<Object> iterator=items.iterator();iterator.hasNext();) 
        {
            Object obj = iterator.next();
            if(obj instanceof GraffitiBitmapStamp)
            {
                GraffitiBitmapStamp stamp = (GraffitiBitmapStamp)obj;
                objectRect = new RectF(stamp.x - stamp.bitmap.getWidth() / 2, stamp.y - stamp.bitmap.getHeight() / 2,
                        stamp.x + stamp.bitmap.getWidth() / 2, stamp.bitmap.getHeight() / 2 + stamp.y);
                // Each stamp's rectangle is clamped to the view edges, so the bounds stay within
                // the view.
                if(objectRect.left < 0.0F) 
                {
                    bounds.left = 0;    
                } else
                {
                    if(bounds.left > objectRect.left)
                        bounds.left = (int)objectRect.left;
                    
                }
                if(objectRect.top < 0.0F)
                {
                    bounds.top = 0;
                } else
                {
                    if(bounds.top > objectRect.top)
                        bounds.top = (int)objectRect.top;
                    
                }
                
                if(objectRect.right > (float)getWidth())
                {
                    bounds.right = getWidth();
                } else
                {
                    if(bounds.right < objectRect.right)
                        bounds.right = (int)objectRect.right;
                    
                }
                if(objectRect.bottom > (float)getHeight())
                {
                    bounds.bottom = getHeight();
                    
                } else
                {
                    if(bounds.bottom < objectRect.bottom)
                        bounds.bottom = (int)objectRect.bottom;
                    
                }
            }
         }
        
        // A non-positive bounds width or height falls back to the view's size.
        width = bounds.width() <= 0 ? getWidth() : bounds.width();
        height = bounds.height() <= 0 ? getHeight() : bounds.height();
        mBitmap = Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        canvas = new Canvas(mBitmap);
        
        forgroundPaint= new Paint();
        forgroundPaint.setColor(getResources().getColor(ColorResources.graffiti_background));
        // Fills the export with the graffiti background color first, so areas the image does not
        // cover come out in that color.
        canvas.drawRect(0.0F, 0.0F, (float)bounds.width(), (float)bounds.height(), forgroundPaint);
        if(backgroundBitmap != null)
        {
            backgroundWidth = backgroundBitmap.getWidth();
            backgroundHeight = backgroundBitmap.getHeight();
            destWidth = bounds.width();
            destHeight = bounds.height();
            // Centers the background in the export area at its own size, as onDraw does.
            boundsSrc = new Rect((destWidth - backgroundWidth) / 2, (destHeight - backgroundHeight) / 2, (backgroundWidth + destWidth) / 2, (backgroundHeight + destHeight) / 2);
            
            backgroundPaint = new Paint();
            
            canvas.drawBitmap(backgroundBitmap, null, boundsSrc, backgroundPaint);
        }
        // Only committed items are exported; a stroke still held in currentPath is left out.
        for(Iterator<Object> iterator=items.iterator();iterator.hasNext();) 
        {
            Object obj = iterator.next();
            if(obj instanceof GraffitiPathStroke)
            {
                GraffitiPathStroke stroke = (GraffitiPathStroke)obj;
                objectPath = stroke.path;                
                // Draws a shifted copy so the stored stroke keeps its on-screen position; the
                // shared paint is left with this stroke's color and width.
                mPath = new Path(objectPath);
                mPath.offset(-bounds.left, -bounds.top);
                paint.setColor(stroke.color);
                paint.setStrokeWidth(stroke.strokeWidth);
                canvas.drawPath(mPath, paint);
            }
            else if(obj instanceof GraffitiBitmapStamp)
            {
                GraffitiBitmapStamp stamp = (GraffitiBitmapStamp)obj;
                // Stamps are drawn centered on their touch point, shifted by the same offset as
                // the strokes.
                canvas.drawBitmap(stamp.bitmap, (stamp.x - (float)(stamp.bitmap.getWidth() / 2)) - (float)bounds.left,
                        (stamp.y - (float)(stamp.bitmap.getHeight() / 2)) - (float)bounds.top, null);
            }
        }
        return mBitmap;
    }
    
    public void setStampFlag(int color)
    {
        stampFlag = color;
    }
    
    public boolean canUndo()
    {
        return !undoStack.isEmpty();
    }
    
    public void undo()
    {
        if(!undoStack.isEmpty())
        {
            // Only path states restore a background bitmap; other states are just discarded, and
            // the listener is not told.
            GraffitiUndoState state = undoStack.pop();
            if(state.isPath)
                backgroundBitmap = state.bitmap;
            invalidate();
        }
    }
    
    public void removeLastItem()
    {
        // Drops the newest stroke or stamp without touching the undo stack or notifying the
        // listener.
        if(items.size() > 0)
        {
            items.remove(items.size() - 1);
            invalidate();
        }
    }
    
    public boolean hasBitmap()
    {
        return backgroundBitmap != null;
    }
    
    public boolean hasItems()
    {
        return items.size() > 0;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        Iterator<Object> iterator;
        int backgroundWidth;
        int backgroundHeight;
        int currentWidth;
        int currentHeight;
        Rect boundsSrc;
        
        // images requested before the view was measured are loaded now
        if(pendingImage != null)
            loadImage(pendingImage);
        if(pendingPath != null)
            loadImagePath(pendingPath);
        
        if(backgroundBitmap != null)
        {
            backgroundWidth = backgroundBitmap.getWidth();
            backgroundHeight = backgroundBitmap.getHeight();
            currentWidth = getWidth();
            currentHeight = getHeight();
            // A rectangle of the bitmap's size centered in the view: a 360x600 bitmap in a 400x600
            // view lands at (20, 0, 380, 600), and a larger bitmap overhangs equally on both
            // sides.
            boundsSrc = new Rect((currentWidth - backgroundWidth) / 2, (currentHeight - backgroundHeight) / 2, (backgroundWidth + currentWidth) / 2, (backgroundHeight + currentHeight) / 2);
            canvas.drawBitmap(backgroundBitmap, null, boundsSrc, null);
        }
        
        for(iterator=items.iterator();iterator.hasNext();)
        {
            Object obj = iterator.next();
            if(obj instanceof GraffitiPathStroke)
            {
                GraffitiPathStroke stroke = (GraffitiPathStroke)obj;
                // The shared paint is reset for each stroke because every stroke stores its own
                // color and width.
                paint.setColor(stroke.color);
                paint.setStrokeWidth(stroke.strokeWidth);
                canvas.drawPath(stroke.path, paint);
            }
            else if(obj instanceof GraffitiBitmapStamp)
            {
                GraffitiBitmapStamp stamp = (GraffitiBitmapStamp)obj;
                canvas.drawBitmap(stamp.bitmap, stamp.x - (float)(stamp.bitmap.getWidth() / 2), stamp.y - (float)(stamp.bitmap.getHeight() / 2), null);
            }
        }
        
        // The in-progress stroke is drawn last with the current color and width; commitPath sets
        // it to null.
        if(currentPath != null)
        {
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(currentPath, paint);
        }
    }
    
    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh)
    {
        super.onSizeChanged(width, height, oldw, oldh);
    }
    
    
    private void initPaint()
    {
        // Defaults are black at 12 px, set up before any stroke can read strokeColor or
        // strokeWidth.
        strokeColor =  getResources().getColor(android.R.color.black);
        strokeWidth = 12F;
        paint = new Paint();
        paint.setColor(strokeColor);
        paint.setAntiAlias(true);
        paint.setStyle(android.graphics.Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);        
        paint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        paint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        paint.setDither(true);
    }
    
    private Bitmap decodeImage(Object source)
    {
        Bitmap bitmap = null;
        try
        {
            // An Integer is read as a drawable resource id and a String as a file path; any other
            // source gives null.
            if(source instanceof Integer)
            {
                bitmap = BitmapFactory.decodeResource(getResources(), ((Integer)source).intValue());
                
            } else
            if(source instanceof String)
            {
                bitmap = BitmapFactory.decodeFile((String)source);
            }
            
       }
        catch(OutOfMemoryError e)
        {
            MyLog.logException(e);
            Toast.makeText(getContext(), ResourceIds.low_memory, Toast.LENGTH_SHORT).show();
             // After running out of memory, only a file path gets a second, scaled-down try, sized
             // to the view or to 480x800 before layout; a resource id gives null.
             if(source instanceof String)
             {
                 try
                 {
                     bitmap = getWidth() > 0 && getHeight() > 0 ? CommonUtils.decodeScaledBitmap((String)source, getWidth(), getHeight()) : CommonUtils.decodeScaledBitmap((String)source, 480, 800);
                 }
                 catch(RuntimeException e1)
                 {
                     MyLog.logException(e1);
                     Toast.makeText(getContext(), ResourceIds.load_image_failed, Toast.LENGTH_SHORT).show();
                 }
             }
        }
        return bitmap;
    }
    
    /**
     * Decodes the image, turns landscape images to portrait and scales the result to the given size when it is positive.
     */
    public Bitmap decodeScaled(Object source, float maxWidth, float maxHeight)
    {
        Bitmap bitmap;        
        bitmap = decodeImage(source);
        if(bitmap == null)
        {
            return null;
        }
        
        // Landscape images are turned 90 degrees to portrait; square and portrait ones are left as
        // they are.
        if(bitmap.getWidth() > bitmap.getHeight())
        {
            Matrix matrix = new Matrix();
            matrix.setRotate(90F);
            try
            {
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                bitmap.recycle();
                bitmap = rotated;
            }
            catch(OutOfMemoryError e)
            {
                bitmap.recycle();
                if(source instanceof String)
                {
                    try
                    {
                        return !(maxWidth <= 0.0F) && !(maxHeight <= 0.0F) ? CommonUtils.decodeScaledBitmap((String)source, (int)maxWidth, (int)maxHeight) : CommonUtils.decodeScaledBitmap((String)source, 480, 800);
                    }
                    catch(RuntimeException e1)
                    {
                        MyLog.logException(e1);
                    }
                }
                return null;
            }
        }
        // Non-positive limits skip scaling. Positive ones scale width and height separately, so
        // the image is stretched to exactly maxWidth by maxHeight: a 600x1000 bitmap with limits
        // 400 and 600 gets factors 0.667 and 0.6 and becomes 400x600.
        if(!(maxWidth <= 0.0F) && !(maxHeight <= 0.0F))
        {
            Matrix scaleMatrix = new Matrix();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            scaleMatrix.postScale(maxWidth / (float)bitmapWidth, maxHeight / (float)bitmapHeight);            
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, scaleMatrix, false);
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }
    
    private void finishPath()
    {
        // The last curve ends at a midpoint, so a straight line closes the gap to the last
        // recorded point before the stroke is committed.
        currentPath.lineTo(lastX, lastY);
        commitPath();
    }
    
    private void loadBackgroundResource(int resId)
    {
        // The old background is recycled before decoding, so an OutOfMemoryError leaves the view
        // with no background.
        backgroundSet = true;
        if(backgroundBitmap != null)
        {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        try
        {
            backgroundBitmap = BitmapFactory.decodeResource(getContext().getResources(), resId);
            
            if(listener != null)
                listener.onContentChanged();
            invalidate();
        }
        catch(OutOfMemoryError e)
        {
            MyLog.logException(e);
            Toast.makeText(getContext(), ResourceIds.load_image_failed, Toast.LENGTH_SHORT).show();        
        }
    }
    
    private void loadImage(Object resId)
    {
        // Clears backgroundSet, unlike the path and resource loads, even when the load is
        // deferred.
        backgroundSet = false;
        if(getWidth() <= 0 || getHeight() <= 0)
        {
            pendingImage = resId;
            return;
        }
        pendingImage = null;
        
        try
        {
            // Decoded, rotated and stretched to the view's exact size; a null result keeps the old
            // background, and the undo stack is not cleared here.
            Bitmap bitmap = decodeScaled(resId, getWidth(), getHeight());
            if(bitmap != null)
            {
                if(backgroundBitmap != null)
                {
                    backgroundBitmap.recycle();
                    backgroundBitmap = null;
                }
                backgroundBitmap = bitmap;
                
                if(listener != null)
                    listener.onContentChanged();
                invalidate();
            }
        }
        catch(OutOfMemoryError e)
        {
            MyLog.logException(e);
            Toast.makeText(getContext(), ResourceIds.load_image_failed, Toast.LENGTH_SHORT).show();
        }
    }
    
    private void commitPath()
    {
        // Empty paths are dropped, but the listener is told and currentPath reset either way. The
        // stroke keeps the color and width in force now, so later setColor or setStrokeWidth calls
        // do not change it.
        if(currentPath != null && !currentPath.isEmpty())
        {
            GraffitiPathStroke stroke = new GraffitiPathStroke(this);
            stroke.color = strokeColor;
            stroke.strokeWidth = strokeWidth;
            stroke.path = currentPath;
            items.add(stroke);
        }
        if(listener != null)
            listener.onContentChanged();
        currentPath = null;
    }
    
    private void resetPath()
    {
        // A fresh Path per stroke, so committed strokes never share one; starting a stroke also
        // discards all undo states.
        currentPath = new Path();
        undoStack.clear();
    }
    
    private void startPath(float x, float y)
    {
        resetPath();
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }
    
    private void extendPath(float x, float y)
    {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves under 4 px on both axes are skipped, which thins out the points. Each step curves
        // through the previous point to the midpoint: going from (10,10) to (20,14) calls
        // quadTo(10,10, 15,12), and (20,14) becomes the last point.
        if(dx >= 4F || dy >= 4F)
        {
            currentPath.quadTo(lastX, lastY, (lastX + x) / 2F, (lastY + y) / 2F);
            lastX = x;
            lastY = y;
        }
    }
    
    private void addStamp(float x, float y)
    {
        // Without a loaded stamp bitmap nothing is added, yet the listener is still told; each
        // stamp refers to the bitmap that was loaded when it was placed.
        if(stampBitmap != null)
        {
            GraffitiBitmapStamp stamp = new GraffitiBitmapStamp(this);
            stamp.x = x;
            stamp.y = y;
            stamp.color = stampFlag;
            stamp.bitmap = stampBitmap;
            items.add(stamp);
        }
        if(listener != null)
            listener.onContentChanged();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();
        
        // Action codes are the MotionEvent values 0 down, 1 up and 2 move; any other action,
        // including pointer actions carrying an index, does nothing.
        if(mode == GRAFFITI_MODE)
            switch (event.getAction()) {
                default:
                    break;

                case 0: // '\0'
                    downX = x;
                    downY = y;
                    // Remembers the touch-down point so the release can tell a tap from a stroke.
                    startPath(x, y);
                    invalidate();
                    break;

                case 2: // '\002'
                    extendPath(x, y);
                    invalidate();
                    break;

                case 1: // '\001'
                    // A release within 2 px of the touch-down with no move drawn counts as a tap: the
                    // path is neither committed nor cleared, so a dot is never saved.
                    if (Math.abs(x - downX) > 2.0F || Math.abs(y - downY) > 2.0F
                            || lastX != downX || lastY != downY) {
                        finishPath();
                        invalidate();
                    }
                    break;
            }
            
        else if(mode == STAMP_MODE)
        {
            switch(event.getAction())
            {
            default:
                break;
            case 0: // '\0'
                addStamp(x, y);
                invalidate();
                break;
            }
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture in either
        // mode.
        return true;
    }

    /**
     * Told whenever a stroke, stamp or background changes what the view shows.
     */
    public interface GraffitiListener
    {
        void onContentChanged();
    }
}
