package com.obdevan.keyboard.c.b;

/** An expression that does not parse. */
public class ParseException extends Exception {
	public ParseException(String message) {
		super(message);
	}
}
