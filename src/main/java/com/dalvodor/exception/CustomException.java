/*
 * A checked exception that carries only a message and no cause.
 */
package com.dalvodor.exception;

public class CustomException extends Exception {

	public CustomException(String message) {
		super(message);
	}
}
