/*
 * Builds the synthetic ARGB frames at 320 x 240 that the tests feed the engine, and converts them
 * to a Bitmap, to packed RGB bytes or to NV21 bytes.
 */
package com.ixsalio;

import android.graphics.Bitmap;

import com.ixsalio.example.Device;

/** Frames that the tests make: a hand (a palm, with five fingers when open) on a plain background. */
final class Hands {
    static final int W = 320, H = 240;
    /**
     * GREY has the channel level 0x28 that the calibration tests expect back; SKIN is a lighter
     * grey used as the hand there.
     */
    static final int BLACK = 0xff000000, GREY = 0xff282828, WHITE = 0xffffffff, SKIN = 0xffc8c8c8;

    /** The palm spans x 110..209, y top..top+79; open fingers rise 50 px above it. */
    static int[] frame(boolean open, int top, int hand, int background) {
        int[] argb = new int[W * H];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                boolean palm = x >= 110 && x < 210 && y >= top && y < top + 80;
                // Fingers start at x 115 and repeat every 20 px, 10 px on and 10 px off. This
                // gives five fingers starting at 115, 135, 155, 175 and 195.
                boolean finger = open && y >= top - 50 && y < top && x >= 115 && x < 205 && (x - 115) % 20 < 10;
                argb[y * W + x] = palm || finger ? hand : background;
            }
        }
        return argb;
    }

    static int[] open() {
        return frame(true, 120, WHITE, BLACK);
    }

    static int[] fist() {
        return frame(false, 120, WHITE, BLACK);
    }

    static int[] empty() {
        // The hand colour equals the background colour, so no hand shows.
        return frame(false, 120, BLACK, BLACK);
    }

    static Bitmap bitmap(int[] argb) {
        return Bitmap.createBitmap(argb, W, H, Bitmap.Config.ARGB_8888);
    }

    static byte[] rgb(int[] argb) {
        // Alpha is dropped, leaving three bytes per pixel in R, G, B order. Each cast keeps the
        // low 8 bits of its shift.
        byte[] rgb = new byte[3 * argb.length];
        for (int i = 0; i < argb.length; i++) {
            rgb[3 * i] = (byte) (argb[i] >> 16);
            rgb[3 * i + 1] = (byte) (argb[i] >> 8);
            rgb[3 * i + 2] = (byte) argb[i];
        }
        return rgb;
    }

    static byte[] nv21(int[] argb) {
        return Device.nv21(bitmap(argb));
    }
}
