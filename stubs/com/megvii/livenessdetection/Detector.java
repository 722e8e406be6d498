/*
 * Stand-in for the liveness detector (com.megvii.livenessdetection), which can't be had: it judges
 * each preview frame (NV21) by how much its brightness differs from the frame before, and counts an
 * action as done when the mean difference of the luma plane reaches a threshold.
 */
package com.megvii.livenessdetection;

public class Detector {
    /** The mean difference, in luma levels, that counts as movement. */
    public static final int THRESHOLD = 12;
    private byte[] last;

    /** True when this frame moved enough from the frame before. */
    public boolean doDetection(byte[] frame, int width, int height) {
        byte[] before = last;
        last = frame.clone();
        if (before == null || before.length != frame.length) {
            return false;
        }
        long sum = 0;
        int pixels = width * height;
        for (int i = 0; i < pixels; i++) {
            sum += Math.abs((frame[i] & 255) - (before[i] & 255));
        }
        return sum >= (long) THRESHOLD * pixels;
    }
}
