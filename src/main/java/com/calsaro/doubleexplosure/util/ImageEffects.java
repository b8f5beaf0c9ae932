/*
 * Applies one of nineteen fixed colour matrices to an ImageView as a colour filter. Each public
 * applyEffectN passes its number to apply, which picks row N-1 of MATRICES. The filter changes
 * only how the view draws, so the bitmap stays as it was and each new effect replaces the last one
 * rather than adding to it.
 */
package com.calsaro.doubleexplosure.util;

import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The editor's nineteen effects. Each sets a colour filter on the view, so it replaces the effect
 * shown before and leaves the picture itself untouched.
 */
public class ImageEffects {

    // Each row is a 4x5 ColorMatrix: new R, G, B, A from the old R, G, B, A and an offset.
    private static final float[][] MATRICES = {
            // 1 grayscale
            {.3f, .59f, .11f, 0, 0, .3f, .59f, .11f, 0, 0, .3f, .59f, .11f, 0, 0, 0, 0, 0, 1, 0},
            // 2 sepia
            {.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1, 0},
            // 3 negative
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0},
            // 4 brighter
            {1, 0, 0, 0, 60, 0, 1, 0, 0, 60, 0, 0, 1, 0, 60, 0, 0, 0, 1, 0},
            // 5 darker
            {.55f, 0, 0, 0, 0, 0, .55f, 0, 0, 0, 0, 0, .55f, 0, 0, 0, 0, 0, 1, 0},
            // 6 more contrast
            {1.6f, 0, 0, 0, -76.8f, 0, 1.6f, 0, 0, -76.8f, 0, 0, 1.6f, 0, -76.8f, 0, 0, 0, 1, 0},
            // 7 faded
            {.5f, 0, 0, 0, 64, 0, .5f, 0, 0, 64, 0, 0, .5f, 0, 64, 0, 0, 0, 1, 0},
            // 8 vivid: saturation doubled
            {1.4f, -.59f, -.11f, 0, 0, -.3f, 1.41f, -.11f, 0, 0, -.3f, -.59f, 1.89f, 0, 0, 0, 0, 0, 1, 0},
            // 9 warm
            {1.25f, 0, 0, 0, 0, 0, 1.05f, 0, 0, 0, 0, 0, .75f, 0, 0, 0, 0, 0, 1, 0},
            // 10 cool
            {.75f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1.25f, 0, 0, 0, 0, 0, 1, 0},
            // 11 red channel
            {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0},
            // 12 green channel
            {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0},
            // 13 blue channel
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0},
            // 14 red and blue swapped
            {0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0},
            // 15 channels turned: red from blue, green from red, blue from green
            {0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0},
            // 16 polaroid
            {1.438f, -.062f, -.062f, 0, -8, -.122f, 1.378f, -.122f, 0, 13, -.016f, -.016f, 1.483f, 0, -5, 0, 0, 0, 1, 0},
            // 17 vintage
            {.6f, .3f, .1f, 0, 30, .2f, .6f, .1f, 0, 20, .2f, .2f, .4f, 0, 10, 0, 0, 0, 1, 0},
            // 18 night vision
            {0, 0, 0, 0, 0, .36f, .71f, .13f, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0},
            // 19 duotone: grey in red and blue
            {.3f, .59f, .11f, 0, 40, 0, 0, 0, 0, 0, .3f, .59f, .11f, 0, 90, 0, 0, 0, 1, 0},
    };

    /**
     * Each row holds 20 numbers, four rows of five: new R = a*R + b*G + c*B + d*A + e, and so on
     * for G, B and A, on 0 to 255 values, with results clamped to that range. For grayscale, a
     * pixel (200, 100, 50) gives .3*200 + .59*100 + .11*50 = 124.5 in all three channels. For more
     * contrast, 1.6*128 - 76.8 = 128, so mid grey stays put, while 255 would reach 331.2 and
     * clamps to 255.
     */
    private static void apply(ImageView view, int effect) {
        // effect must be 1 to 19; 0 or 20 throws ArrayIndexOutOfBoundsException.
        view.setColorFilter(new ColorMatrixColorFilter(MATRICES[effect - 1]));
    }

    /**
     * Effect 1: each channel becomes the weighted sum of R, G and B.
     */
    public static void applyEffect1(ImageView view) {
        apply(view, 1);
    }

    public static void applyEffect2(ImageView view) {
        apply(view, 2);
    }

    /**
     * Effect 3: each channel becomes 255 minus itself, and alpha is kept by its row 0, 0, 0, 1, 0.
     */
    public static void applyEffect3(ImageView view) {
        apply(view, 3);
    }

    public static void applyEffect4(ImageView view) {
        apply(view, 4);
    }

    public static void applyEffect5(ImageView view) {
        apply(view, 5);
    }

    public static void applyEffect6(ImageView view) {
        apply(view, 6);
    }

    /**
     * Effect 7: 0 maps to 64 and 255 to 191.5, which narrows the range.
     */
    public static void applyEffect7(ImageView view) {
        apply(view, 7);
    }

    public static void applyEffect8(ImageView view) {
        apply(view, 8);
    }

    public static void applyEffect9(ImageView view) {
        apply(view, 9);
    }

    public static void applyEffect10(ImageView view) {
        apply(view, 10);
    }

    /**
     * Effect 11: red is kept, while green and blue become 0.
     */
    public static void applyEffect11(ImageView view) {
        apply(view, 11);
    }

    public static void applyEffect12(ImageView view) {
        apply(view, 12);
    }

    public static void applyEffect13(ImageView view) {
        apply(view, 13);
    }

    public static void applyEffect14(ImageView view) {
        apply(view, 14);
    }

    public static void applyEffect15(ImageView view) {
        apply(view, 15);
    }

    public static void applyEffect16(ImageView view) {
        apply(view, 16);
    }

    public static void applyEffect17(ImageView view) {
        apply(view, 17);
    }

    /**
     * Effect 18: only green carries the picture, .36R + .71G + .13B + 20, and red and blue are 0.
     */
    public static void applyEffect18(ImageView view) {
        apply(view, 18);
    }

    public static void applyEffect19(ImageView view) {
        apply(view, 19);
    }
}
