// Stand-in for the AVOS Cloud SDK's error type (checked, as in the SDK).
package com.avos.avoscloud;

public class AVException extends Exception {

	public AVException(String message) {
		super(message);
	}
}
