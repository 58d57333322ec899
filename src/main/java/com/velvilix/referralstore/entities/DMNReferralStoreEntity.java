/*
 * Mutable holder of the device and user values, with a getter and setter for each field and no
 * checks, so each String stays null and height and width stay 0 until set.
 */
package com.velvilix.referralstore.entities;

/**
 * The device's and the user's values the store's config call (the GCS url) is made with.
 */
public class DMNReferralStoreEntity {
	private String userAgentStr;
	private String language;
	private String pixelDensity;
	private String deviceType;
	/**
	 * Held apart from height and width; nothing here keeps the three in agreement, so a caller
	 * that sets one must set the others itself.
	 */
	private String dimensions;
	/**
	 * The int fields default to 0 rather than null, so an unset size can't be told apart from a
	 * size of zero.
	 */
	private int height;
	private int width;
	private String location;
	private String gcsUrl;
	private String dmoUserId;
	private String disneyId;
	private String appId;

	public String getUserAgentStr() { return userAgentStr; }
	public void setUserAgentStr(String userAgentStr) { this.userAgentStr = userAgentStr; }
	public String getLanguage() { return language; }
	public void setLanguage(String language) { this.language = language; }
	public String getPixelDensity() { return pixelDensity; }
	public void setPixelDensity(String pixelDensity) { this.pixelDensity = pixelDensity; }
	public String getDeviceType() { return deviceType; }
	public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
	public String getDimensions() { return dimensions; }
	public void setDimensions(String dimensions) { this.dimensions = dimensions; }
	public int getHeight() { return height; }
	public void setHeight(int height) { this.height = height; }
	public int getWidth() { return width; }
	public void setWidth(int width) { this.width = width; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public String getGcsUrl() { return gcsUrl; }
	public void setGcsUrl(String gcsUrl) { this.gcsUrl = gcsUrl; }
	public String getDmoUserId() { return dmoUserId; }
	public void setDmoUserId(String dmoUserId) { this.dmoUserId = dmoUserId; }
	public String getDisneyId() { return disneyId; }
	public void setDisneyId(String disneyId) { this.disneyId = disneyId; }
	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }
}
