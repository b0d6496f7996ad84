// Stand-in for the bit.ly client: derives a stable short link locally from a CRC32 of the long URL.
package com.service;

import java.util.zip.CRC32;

public class BitlyAndroid {

	public enum BitlyService {
		BITLY
	}

	public static BitlyService service;

	private String login;
	private String apiKey;

	public BitlyAndroid(String login, String apiKey) {
		this.login = login;
		this.apiKey = apiKey;
	}

	public String getShortUrl(String longUrl) throws Exception {
		if (longUrl == null || longUrl.trim().length() == 0) {
			throw new Exception("No URL to shorten");
		}
		CRC32 crc = new CRC32();
		crc.update(longUrl.getBytes("UTF-8"));
		return "http://bit.ly/" + Long.toString(crc.getValue(), 36);
	}
}
