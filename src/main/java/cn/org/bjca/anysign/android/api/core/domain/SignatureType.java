/*
 * Two constants that tell the signature screen apart from the comment screen.
 */
package cn.org.bjca.anysign.android.api.core.domain;

/**
 * Which screen a result or a cancel comes from.
 */
public enum SignatureType {
	TYPE_SIGNATURE,
	TYPE_COMMENT
}
