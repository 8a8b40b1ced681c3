/*
 * Makes bitmap drawables whose size depends on drawType and a base height h. Phone, email, base
 * and backup types give scaled mipmap icons. Other types give either a transparent bitmap or a pie
 * or strip of event colours. The constructor fixes wRect, hRect and rectF once, both getters read
 * them, and the shared paint is recoloured for every shape drawn.
 */
package com.alex.clientcard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

class DrawBmp {
    private final int drawType;
    private final float wRect;
    private final float hRect;
    private final RectF rectF;
    private final Paint paint;
    private final Resources resources;

    /**
     * With h = 20: the round type is 50x50 for one column and 4h/numberCol otherwise (20x20 for 4
     * columns). Phone and email are 40x40. The vertical line is 50 high and h/10 wide, but never
     * under 2 px (h = 15 gives 1.5, raised to 2). The default strip is h high and 6.5h wide for
     * one column, or 9h/numberCol (60 for 3 columns).
     */
    DrawBmp(Context context, float h, int drawType, int numberCol) {
        switch (drawType) {
            case StaticFields.BMP_ROUND_TYPE:
                if (numberCol == 1) {
                    wRect = hRect = h * 2.5f;
                } else {
                    wRect = hRect = h * 4 / numberCol;
                }
                break;
            case StaticFields.BMP_PHONE_TYPE:
            case StaticFields.BMP_EMAIL_TYPE:
                wRect = hRect = h * 2;
                break;
            case StaticFields.BMP_BASE_ICON_TYPE:
            case StaticFields.BMP_BACKUP_ICON_TYPE:
                wRect = hRect = h * 2.5f;
                break;
            case StaticFields.BMP_LINE_VERTICAL:
                hRect = h * 2.5f;
                float w = h / 10;
                wRect = (w < 2) ? 2 : w; //пусть будет не менее 2, а то мало
                break;
            default:
                hRect = h;
                if (numberCol ==1){
                    wRect = h * 6.5f;
                } else {
                    wRect = h * 9 / numberCol;
                }
                break;
        }
        resources = context.getResources();
        paint = new Paint();
        this.drawType = drawType;
        rectF = new RectF(0, 0, wRect, hRect);

    }

    Drawable getPictureDrawable() {
        Bitmap bitmap;
        switch (drawType) {
            case StaticFields.BMP_PHONE_TYPE:
                bitmap = BitmapFactory.decodeResource(resources, R.mipmap.call);
                // Sizes are cut to whole pixels, and filtering is off, so the icon is scaled by
                // picking the nearest pixels.
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) wRect, (int) hRect, false);
                break;
            case StaticFields.BMP_EMAIL_TYPE:
                bitmap = BitmapFactory.decodeResource(resources, R.mipmap.email);
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) wRect, (int) hRect, false);
                break;
            case StaticFields.BMP_BASE_ICON_TYPE:
                bitmap = BitmapFactory.decodeResource(resources, R.mipmap.base_ext);
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) wRect, (int) hRect, false);
                break;
            case StaticFields.BMP_BACKUP_ICON_TYPE:
                bitmap = BitmapFactory.decodeResource(resources, R.mipmap.backup_ext);
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) wRect, (int) hRect, false);
                break;
            default:
                // Any other type gets a blank transparent bitmap of the computed size.
                bitmap = Bitmap.createBitmap((int) wRect, (int) hRect, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.TRANSPARENT);
                break;
        }
        return new BitmapDrawable(resources, bitmap);
    }

    Drawable getEventsDrawable(int[] colorArray) {
        Bitmap bitmap;
        // A null array gives a transparent bitmap of the same size.
        if (colorArray == null) {
            bitmap = Bitmap.createBitmap((int) wRect, (int) hRect, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);
        } else {
            if (drawType == StaticFields.BMP_ROUND_TYPE) {
                bitmap = Bitmap.createBitmap((int) wRect, (int) hRect, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                float sAngle = 0;
                // Each colour gets an equal slice of the pie, starting at 0 degrees. Three colours
                // give 120 degrees each. A colour of 0 draws a transparent slice, and an empty
                // array leaves the bitmap blank.
                float sweepAngle = 360f / colorArray.length;
                for (int color : colorArray) {
                    paint.setColor(color);
                    canvas.drawArc(rectF, sAngle, sweepAngle,
                            true, paint);
                    sAngle += sweepAngle;
                }
            } else {
                // Stripes get equal widths. If a stripe would be under 3 px, it is widened to 3
                // and the bitmap grows to 3 px per colour. For example, wRect 60 with 30 colours
                // gives 2, so each stripe becomes 3 and the bitmap is 90 wide.
                float ww = wRect / colorArray.length;
                if (ww < 3) {
                    ww = 3;
                    bitmap = Bitmap.createBitmap(3 * colorArray.length, (int) hRect, Bitmap.Config.ARGB_8888);
                } else {
                    bitmap = Bitmap.createBitmap((int) wRect, (int) hRect, Bitmap.Config.ARGB_8888);
                }
                Canvas canvas = new Canvas(bitmap);
                float n = 0;
                for (int color : colorArray) {
                    paint.setColor(color);
                    canvas.drawRect(n, 0, n + ww, hRect, paint);
                    n = n + ww;
                }

            }
        }
        return new BitmapDrawable(resources, bitmap);
    }
}
