/*
 * SignaturePadView checks for SuperSign to send onSignEnd when the pen lifts.
 */
package cn.org.bjca.anysign.android.api.core.domain;

/**
 * Normal is one pad for a signature; SuperSign is the row of pads whose pages make a comment.
 */
public enum SignInputType {
	Normal,
	SuperSign
}
