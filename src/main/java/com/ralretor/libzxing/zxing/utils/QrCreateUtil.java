/*
 * Renders text as a square QR code bitmap. QRCodeWriter encodes the text, with UTF-8 as its
 * character set, into a bit matrix at the requested size. Each set bit becomes a black pixel and
 * each clear bit a white one.
 */
package com.ralretor.libzxing.zxing.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class QrCreateUtil {

    /**
     * @param contents 二维码内容(UTF-8)
     * @param size     边长(px)
     * @return 二维码图片，失败返回 null
     */
    public Bitmap encodeAsBitmap(String contents, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // The character set hint makes text outside Latin-1, such as Chinese, encode as UTF-8
        // bytes.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            // Empty contents or a negative size make encode throw IllegalArgumentException, and
            // data too large for a QR code raises WriterException; both lead to null.
            matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // The matrix can be larger than size when the code needs more modules than there are
        // pixels, so the bitmap takes its dimensions from the matrix, not from the argument.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The layout is row-major: pixel (x, y) sits at index y*width + x, which setPixels
                // reads with a stride of width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
