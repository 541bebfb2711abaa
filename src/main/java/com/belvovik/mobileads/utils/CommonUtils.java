package com.belvovik.mobileads.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers shared by the Belvovik SDK classes
 */
public class CommonUtils {

	public static void belvovikLog(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * @return true if there is an active network and it is connected
	 */
	public static boolean networkAvailable(Context cxt) {
		ConnectivityManager conMan = (ConnectivityManager) cxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, which counts as unavailable.
		return activeNetwork != null && activeNetwork.isConnected();
	}

	/**
	 * Reads the whole stream as UTF-8 text
	 */
	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		// Reads to end of stream; closing the stream is left to the caller.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		// Decodes only after all the bytes are in, so a multi-byte character split across two
		// reads stays whole.
		return out.toString("UTF-8");
	}

	/**
	 * @return the lower-case hex SHA-1 of the text
	 */
	public static String sha1(String text) {
		// SHA-1 and UTF-8 must exist on every Java platform, so the catches below are not expected
		// to run.
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// %02x keeps the leading zero and treats the byte as unsigned: -1 gives "ff", 10
				// gives "0a"; 20 digest bytes give 40 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
