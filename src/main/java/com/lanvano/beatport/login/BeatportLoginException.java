package com.lanvano.beatport.login;

/**
 * An exception indicating a problem with credentials specific to Beatport login
 * services.
 */
public class BeatportLoginException extends Exception {
	/**
	 * Set once in the constructor; may be null if the caller passes null.
	 */
	private final ErrorType errorType;


    public ErrorType getmErrorType() {
		return errorType;
	}

	/** Construct a BeatportLoginException exception */
	public BeatportLoginException(String message, ErrorType errorType) {
	    super(message);
	    this.errorType = errorType;
	}

	/**
	 * Which credential problem caused the failure, so callers can react per case.
	 */
	public enum ErrorType {
		ERROR,
		NO_PASSWORD,
		NO_USERNAME,
		GET_ACCOUNT_ERROR
	}
}
