/*
 * Plain holder of one analytics link's values: each field is a String that starts as null and
 * changes only through its setter, with no checks or parsing.
 */
package com.velvilix.referralstore.entities;

/**
 * The values of one analytics link the store page follows (a "dmoanalytics" url's query).
 */
public class DMNAnalyticsEntity {
	private String playerId;
	private String placement;
	private String creative;
	private String offer;
	private String type;
	/**
	 * Kept as the text it was given; nothing here parses it as a number, so an empty or malformed
	 * amount passes through unchanged.
	 */
	private String grossRevenue;
	private String currency;
	private String locale;
	private String message;
	private String url;

	public void setPlayerId(String playerId) { this.playerId = playerId; }
	public void setLocale(String locale) { this.locale = locale; }
	public String getPlacement() { return placement; }
	public void setPlacement(String placement) { this.placement = placement; }
	public String getCreative() { return creative; }
	public void setCreative(String creative) { this.creative = creative; }
	public String getOffer() { return offer; }
	public void setOffer(String offer) { this.offer = offer; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getGrossRevenue() { return grossRevenue; }
	public void setGrossRevenue(String grossRevenue) { this.grossRevenue = grossRevenue; }
	public String getCurrency() { return currency; }
	public void setCurrency(String currency) { this.currency = currency; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
