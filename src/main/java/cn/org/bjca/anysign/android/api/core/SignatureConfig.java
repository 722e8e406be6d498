/*
 * Plain pad defaults: a black pen and a single pad size of 150 by 120.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Color;

/**
 * Pen and size of a pad that no registered signature sets up.
 */
public class SignatureConfig {
    public int penColor = Color.BLACK;
    public float singleWidth = 150;
    public float singleHeight = 120;
}
