/*
 * Turns an Android bitmap into the little-endian RGB 565 bytes sent to the device, reading all
 * pixels at once and packing each one into two bytes.
 */
package com.samsung.android.sdk.cup;

import android.graphics.Bitmap;

/**
 * Encodes bitmaps into the pixel format the device reads.
 */
class ScupSpiCodec {

    /**
     * Encodes the bitmap as 16-bit RGB 565 pixels, 2 bytes a pixel, little-endian as in an Android
     * RGB_565 pixel buffer, in rows of width * 2 bytes.
     *
     * @param bitmap the bitmap to encode
     * @param format the device's format code; ScupDialog asks for 28, the RGB 565 pixels that
     *               sendBitmap declares
     * @return the encoded pixels, or null when the bitmap can not be read
     */
    static byte[] encode(Bitmap bitmap, int format) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[pixels.length * 2];
        for (int i = 0; i < pixels.length; i++) {
            int argb = pixels[i];
            // Keeps the top 5 red, 6 green and 5 blue bits, so 0xff4080c0 gives 0x4000 | 0x0400 |
            // 0x0018 = 0x4418. The masks drop the alpha sign bits that >> copies in.
            int rgb565 = ((argb >> 8) & 0xf800) | ((argb >> 5) & 0x07e0) | ((argb >> 3) & 0x001f);
            // Low byte first, so 0x4418 is stored as 0x18, then 0x44.
            data[i * 2] = (byte) rgb565;
            data[i * 2 + 1] = (byte) (rgb565 >> 8);
        }
        return data;
    }
}
