// Stand-in for the handwriting library's signature view (not part of this plug-in): it records the
// touch points and draws the strokes into a bitmap.
package cn.org.bjca.anysign.component.signatureview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AnySignSignatureView extends View {

    private final List<PointF> points = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap drawing;
    private Canvas canvas;
    private int width = 1;
    private int height = 1;
    private PointF last;

    public AnySignSignatureView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setWidth(int width) {
        this.width = Math.max(1, width);
    }

    public void setHeight(int height) {
        this.height = Math.max(1, height);
    }

    public void setPenSize(int penSize) {
        paint.setStrokeWidth(penSize);
    }

    public List<PointF> getPoints() {
        return points;
    }

    public Bitmap getDrawing() {
        if (drawing == null) {
            clearDrawing();
        }
        return drawing;
    }

    public void clearDrawing() {
        points.clear();
        drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(drawing);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        getDrawing();
        if (event.getAction() != MotionEvent.ACTION_DOWN && last != null) {
            canvas.drawLine(last.x, last.y, point.x, point.y, paint);
        }
        points.add(point);
        last = event.getAction() == MotionEvent.ACTION_UP ? null : point;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas target) {
        if (drawing != null) {
            target.drawBitmap(drawing, 0, 0, null);
        }
    }
}
