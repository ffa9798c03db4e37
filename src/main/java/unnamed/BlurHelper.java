/*
 * Returns the Bitmap that a new NativeBlurProcess produces from bmp, passing ratio as the blur
 * amount.
 */
package unnamed;

import android.graphics.Bitmap;

import com.enrique.stackblur.NativeBlurProcess;

public class BlurHelper {

    public static Bitmap blur2(Bitmap bmp, int ratio) {
        NativeBlurProcess processor = new NativeBlurProcess();
        return processor.blur(bmp, ratio);
    }
}
