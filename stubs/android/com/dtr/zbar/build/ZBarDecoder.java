/*
 * Stand-in for ZBar's ZBarDecoder (native library, not served by any registry): decodes a code
 * in a camera preview frame by handing the work to ZXing. The frame's first width*height bytes
 * are its luminance (Y) plane; only the crop rectangle is searched.
 * Written from the app's callers; only the members they use.
 */
package com.dtr.zbar.build;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

public class ZBarDecoder {

    /** The decoded text, or null when the crop holds no readable code. */
    public String decodeCrop(byte[] data, int iWidth, int iHeight, int iCropX, int iCropY, int iCropWidth, int iCropHeight) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, iWidth, iHeight,
                iCropX, iCropY, iCropWidth, iCropHeight, false);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
