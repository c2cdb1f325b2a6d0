/*
 * Encodes text as a QR code with ZXing and draws it into a Bitmap, optionally with a logo in the
 * middle.
 */
package com.oblevik.yqtui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class QRCodeUtil {

    /**
     * 把 strContent 编成 iWidth x iHeight 的二维码，logo 不为 null 时画在中央（边长为图宽的 1/5）。
     * 内容为空或编码失败时返回 null
     */
    public static Bitmap createQRImage(String strContent, int iWidth, int iHeight, Bitmap logo) {
        if (strContent == null || strContent.length() == 0 || iWidth <= 0 || iHeight <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> mHints = new HashMap<>();
        mHints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // 中央盖住 logo 后仍能识别
        mHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A quiet zone of one module around the code, instead of ZXing's wider default.
        mHints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            // The writer scales the modules to fill the requested width and height, so matrix is
            // exactly iWidth by iHeight.
            matrix = new QRCodeWriter().encode(strContent, BarcodeFormat.QR_CODE, iWidth, iHeight, mHints);
        } catch (WriterException e) {
            return null;
        }
        int[] pixels = new int[iWidth * iHeight];
        for (int y = 0; y < iHeight; y++) {
            for (int x = 0; x < iWidth; x++) {
                // Each matrix cell becomes one opaque ARGB pixel: set cells are black and the rest
                // white.
                pixels[y * iWidth + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, iWidth, iHeight, Bitmap.Config.ARGB_8888);
        if (logo != null) {
            // createBitmap from a pixel array gives an immutable bitmap, and Canvas needs a
            // mutable one, hence the copy.
            Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            // The logo size comes from the width only, and it is centred on both axes. At 500x500
            // the logo is 100 px square with its top-left corner at (200, 200).
            int iLogoSize = iWidth / 5;
            int iLeft = (iWidth - iLogoSize) / 2;
            int iTop = (iHeight - iLogoSize) / 2;
            // A null source rect draws the whole logo, scaled to fit the destination square.
            new Canvas(result).drawBitmap(logo, null,
                    new Rect(iLeft, iTop, iLeft + iLogoSize, iTop + iLogoSize), null);
            bitmap = result;
        }
        return bitmap;
    }
}
