/*
 * Stand-in for lib_zxing's CaptureFragment (com.uuzuche android-zxingLibrary), which no registry
 * serves. The camera is a device and is not rebuilt: the one camera frame is the image file named
 * by the Java system property "jinglingu.camera.frame" (a PNG or JPEG path). It is read with
 * javax.imageio, which exists only because the app runs on the JVM host (Robolectric), and is
 * decoded with zxing core.
 */
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Scan screen part: shows the layout from its arguments and decodes one frame once resumed. */
public class CaptureFragment extends Fragment {
    /** System property naming the image file that stands in for the camera frame. */
    public static final String FRAME_PROPERTY = "jinglingu.camera.frame";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CodeUtils.AnalyzeCallback analyzeCallback;
    /** The frame is analysed once; the callback then has its answer. */
    private boolean analyzed;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (analyzed || analyzeCallback == null) {
                return;
            }
            analyzed = true;
            analyzeFrame();
        }
    };

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layoutId = args == null ? 0 : args.getInt(CodeUtils.LAYOUT_ID, 0);
        if (layoutId == 0) {
            return null;
        }
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Like a camera frame callback, the frame arrives on the main thread after resuming.
        handler.post(frameTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(frameTask);
    }

    /** Decodes the frame file and reports the text, or a failure when anything is missing. */
    private void analyzeFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            analyzeCallback.onAnalyzeFailed();
            return;
        }
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) {
                analyzeCallback.onAnalyzeFailed();
                return;
            }
            int w = image.getWidth();
            int h = image.getHeight();
            int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, argb)));
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            analyzeCallback.onAnalyzeSuccess(frameBitmap(argb, w, h), result.getText());
        } catch (IOException | ReaderException e) {
            analyzeCallback.onAnalyzeFailed();
        }
    }

    /** The frame as a Bitmap, or null when it cannot be made. */
    private static Bitmap frameBitmap(int[] argb, int w, int h) {
        try {
            return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
