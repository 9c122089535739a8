/*
 * Renders the app's launcher icon, taken through SdkContext, into a new ARGB bitmap at the icon's
 * own size.
 */
package com.lantevan.pgyersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.lantevan.pgyersdk.util.SdkContext;

public class IconLoader {
    /**
     * The app's icon, drawn into a bitmap.
     */
    public static Bitmap getLargeIcon() {
        Context context = SdkContext.getContext();
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        // A drawable with no intrinsic size reports -1, and createBitmap rejects sizes below 1, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1), Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }
}
