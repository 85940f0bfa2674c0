/*
 * Pins the codec's byte layout on a small bitmap and its null answer for a recycled one.
 */
package com.samsung.android.sdk.cup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScupSpiCodecTest {

    @Test
    public void encodesRowsOfLittleEndianRgb565Pixels() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(1, 0, Color.GREEN);
        bitmap.setPixel(2, 0, Color.BLUE);
        bitmap.setPixel(0, 1, Color.WHITE);
        bitmap.setPixel(1, 1, Color.BLACK);
        bitmap.setPixel(2, 1, 0xff808080);

        // Each pixel takes two bytes, low byte first, row by row. Gray at 0x80 per channel packs
        // to red 16, green 32 and blue 16, so 0x8000 | 0x0400 | 0x0010 = 0x8410, stored as 0x10,
        // 0x84.
        assertArrayEquals(new byte[] {
                0x00, (byte) 0xf8, (byte) 0xe0, 0x07, 0x1f, 0x00,
                (byte) 0xff, (byte) 0xff, 0x00, 0x00, 0x10, (byte) 0x84,
        }, ScupSpiCodec.encode(bitmap, 28));
    }

    @Test
    public void answersNullForABitmapThatCanNotBeRead() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.recycle();

        assertNull(ScupSpiCodec.encode(bitmap, 28));
    }
}
