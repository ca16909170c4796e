/*
 * Holds a challenge string together with its Base64url-decoded bytes, plus version, expiry, format
 * and label, each set through a chained setter that returns this. Only setText changes the text,
 * and it decodes the bytes in the same step, so text and bytes stay paired whether the object
 * starts empty or from a string.
 */
package com.gt.fido.uafv1.core;

public class ChallengeData {

	private int version;
	private long expiry;
	private String format;
	private String label;
	private String text;
	private byte[] bytes;
	
	public ChallengeData() {
	}
	
	public ChallengeData(String challenge) {
		setText(challenge);
	}
	
	public ChallengeData setVersion(int version) {
		this.version = version;
		return this;
	}
	
	public ChallengeData setExpiry(long expiry) {
		this.expiry = expiry;
		return this;
	}
	
	public ChallengeData setFormat(String format) {
		this.format = format;
		return this;
	}
	
	public ChallengeData addPair(String key, String value) {
		return this;
	}
	
	public byte[] getBytes() {
		return bytes;
	}
	
	public long getExpiry() {
		return expiry;
	}
	
	public boolean isExpired() {
		return false;
	}
	
	public ChallengeData setLabel(String label) {
		this.label = label;
		return this;
	}
	
	/**
	 * Returns the stored text unchanged, which RegistrationRequest.toJSONObject writes out as the
	 * challenge field.
	 */
	@Override
	public String toString() {
		return text;
	}
	
	public ChallengeData setText(String text) {
		this.text = text;
		bytes = Base64Utils.decodeBase64UrlSafe(text);
		return this;
	}
	
	public String getFormat() {
		return format;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getText() {
		return text;
	}
}
