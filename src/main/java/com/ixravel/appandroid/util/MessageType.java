/*
 * Severity of a user message; msgUsuario writes it only to the log.
 */
package com.ixravel.appandroid.util;

public enum MessageType {
	INFO,
	WARN,
	ERROR
}
