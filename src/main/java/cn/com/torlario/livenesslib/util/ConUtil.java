package cn.com.torlario.livenesslib.util;

import cn.com.torlario.idcardlib.util.Util;

/**
 * The liveness screens' helpers: the device's id and the frame conversions, as the ID card's Util has them.
 */
public class ConUtil extends Util {
}
