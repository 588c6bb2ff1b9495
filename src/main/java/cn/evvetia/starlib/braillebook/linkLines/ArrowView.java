/*
 * Draws red lines ending in a filled arrowhead over an image view. setPath appends a segment,
 * records its endpoints and requests a redraw. onDraw then builds the arrowhead at the latest end
 * point and paints both paths. clear empties both paths and stops drawing.
 */
package cn.evvetia.starlib.braillebook.linkLines;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;


public class ArrowView extends androidx.appcompat.widget.AppCompatImageView {

    private Paint paint;
    private Paint arrowPaint;
    private Path path;
    private Path arrowPath;
    private Bitmap baseBitmap;
    private Canvas canvas;
    /**
     * Endpoints of the most recent segment; only these place the arrowhead.
     */
    private float startX=0,startY=0,endX=100,endY=100;
    private boolean bDraw=false;

    public ArrowView(Context context) {
        super(context);
        init();
    }

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        arrowPaint=new Paint();
        arrowPaint.setAntiAlias(true);
        arrowPaint.setColor(0xFFFF0000);
        arrowPaint.setStrokeWidth(5);
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPath=new Path();
        path = new Path();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFF0000);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(bDraw){
            // arrowPath is not reset here, so each redraw appends another triangle until clear is
            // called.
            setArrowPath();
            canvas.drawPath(path, paint);
            canvas.drawPath(arrowPath,arrowPaint);
        }
    }

    public void setArrowPath(){
        // Each wing is turned atan(0.75), about 36.87 degrees, from the line direction and is
        // sqrt(506.25) = 22.5 px long.
        double angle=Math.atan(0.75);
        double len=Math.sqrt(2025.0/4);
        double []offset1=rotateVec(endX-startX,endY-startY,angle,len);
        double []offset2=rotateVec(endX-startX,endY-startY,-angle,len);
        // Subtracting the offsets from the tip sets the wing points back toward the start.
        double ax1=endX-offset1[0],ay1=endY-offset1[1];
        double ax2=endX-offset2[0],ay2=endY-offset2[1];
        arrowPath.moveTo(endX,endY);
        // The int casts truncate the wing points to whole pixels.
        arrowPath.lineTo((int)ax1,(int)ay1);
        arrowPath.lineTo((int)ax2,(int)ay2);
        arrowPath.close();
    }

    /**
     * Rotates (px, py) by ang radians, scales it to unit length, then multiplies by len. For
     * example, (3, 4) with ang 0 gives (0.6, 0.8) times 22.5, which is (13.5, 18). A zero vector
     * gives NaN.
     */
    public double [] rotateVec(float px, float py, double ang,double len){
        double [] res=new double[2];
        double mx = px * Math.cos(ang) - py * Math.sin(ang);
        double my = px * Math.sin(ang) + py * Math.cos(ang);
        double vlen=Math.sqrt(mx*mx+my*my);
        mx/=vlen;
        my/=vlen;
        res[0]=mx*len;
        res[1]=my*len;
        return res;
    }

    public void setPath(float stX,float stY,float edX,float edY){
        // Segments accumulate in path, so earlier lines stay visible until clear.
        path.moveTo(stX,stY);
        path.lineTo(edX,edY);
        startX = stX;
        startY = stY;
        endX = edX;
        endY= edY;
        bDraw=true;
        invalidate();
    }

    public void clear() {
        path.reset();
        arrowPath.reset();
        bDraw=false;
        invalidate();
    }
}
