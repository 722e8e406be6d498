/*
 * Two constants that separate PNG image bytes from WAVE audio bytes.
 */
package cn.org.bjca.anysign.android.api.core.domain;

/**
 * Kind of the bytes of a piece of evidence.
 */
public enum DataType {
	IMAGE_PNG,
	MEDIA_WAVE
}
