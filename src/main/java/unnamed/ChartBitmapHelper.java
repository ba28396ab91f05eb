package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.valsaro.selfhelp.R;

/**
 * Draws the data widget's usage chart: a ring whose filled arc is the used share of the allowance
 * (in the brand colour, in the warning colour once it reaches 100%).
 */
public final class ChartBitmapHelper {
    private static final float SIZE_DP = 64;
    private static final float STROKE_DP = 8;
    private static final int RING_COLOR = 0xFFDDDDDD;

    private ChartBitmapHelper() {
    }

    public static Bitmap createChartBitmap(Context context, int percent) {
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.max(1, (int) (SIZE_DP * density));
        float stroke = STROKE_DP * density;
        int used = Math.max(0, Math.min(100, percent));

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        RectF bounds = new RectF(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);

        paint.setColor(RING_COLOR);
        canvas.drawArc(bounds, 0, 360, false, paint);

        paint.setColor(context.getResources().getColor(percent >= 100 ? R.color.warning : R.color.brand_grass));
        canvas.drawArc(bounds, -90, used * 360f / 100f, false, paint);
        return bitmap;
    }
}
