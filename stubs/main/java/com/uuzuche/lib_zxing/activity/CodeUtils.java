/*
 * Stand-in for lib_zxing (com.uuzuche android-zxingLibrary), which no registry serves: QR images
 * made with zxing core, the scan callback and the fragment layout argument the app uses.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/** QR code helpers: makes QR images and hands CaptureFragment its layout. */
public class CodeUtils {
    /** Argument key under which CaptureFragment finds its layout id. */
    static final String LAYOUT_ID = "layout_id";

    /** Result of a scan. */
    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }

    /** Stores the layout the fragment inflates in its arguments. */
    public static void setFragmentArgs(CaptureFragment captureFragment, int layoutId) {
        if (captureFragment == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(LAYOUT_ID, layoutId);
        captureFragment.setArguments(bundle);
    }

    /**
     * A w×h QR code of text, black on white, with logo (when not null) drawn about 1/5 of the width
     * wide in the centre. Returns null for empty text or text that does not fit.
     */
    public static Bitmap createImage(String text, int w, int h, Bitmap logo) {
        if (TextUtils.isEmpty(text) || w <= 0 || h <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H still reads with the centre covered by the logo.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        // The matrix is at least w×h; it is larger only when the code needs more modules.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
            float logoW = w / 5f;
            float logoH = logoW * logo.getHeight() / logo.getWidth();
            RectF dst = new RectF((w - logoW) / 2, (h - logoH) / 2, (w + logoW) / 2, (h + logoH) / 2);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(logo, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return bitmap;
    }
}
