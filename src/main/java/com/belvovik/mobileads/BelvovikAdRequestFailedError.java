package com.belvovik.mobileads;

/**
 * Class that defines what kind of errors BelvovikView can report to
 * publisher<br>
 * 
 * 
 */
public final class BelvovikAdRequestFailedError {

	/**
	 * Zero is reserved for no error, so every failure code below is nonzero.
	 */
	public final static int NONE = 0;
	/**
	 * Reports no internet connection.
	 */
	public final static int NO_NETWORK = 1;
	/**
	 * Reports that there is no more ads to show.
	 */
	public final static int NO_AD = 2;
	/**
	 * Reports that ad Request to Belvovik server has failed.
	 */
	public final static int REQUEST_FAILED = 3;
	/**
	 * Reports that Belvovik server has failed.
	 */
	public final static int NETWORK_FAILURE = 4;

}
