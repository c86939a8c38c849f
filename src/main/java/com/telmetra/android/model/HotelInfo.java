/*
 * Holds one place's fields as Strings. The same fields serve places read from the server and
 * places reloaded from favourites. CollectionDao writes and reads exactly id through keyword.
 * hotelUrl and descEn are never stored. checkVisible and checked are screen state only, so each
 * reload starts with them false.
 */
package com.telmetra.android.model;

/**
 * One place (hotel, restaurant, gas station or airport), as the POI server's info objects give it
 * and as favourites store it. keyword names its category; checkVisible and checked are the
 * favourites list's edit-mode state.
 */
public class HotelInfo {

	private String id;
	private String name;
	private String rating;
	private String price;
	private String currencycode;
	private String address;
	private String photoUrl;
	/**
	 * Coordinates are kept as text. deleteData matches them by exact text, so "52.5" and "52.50"
	 * count as different places.
	 */
	private String latitude;
	private String longitude;
	private String country;
	/**
	 * Selects the favourites tab a row belongs to, through queryData's keyword filter.
	 */
	private String keyword;
	/**
	 * These two have setters only and are never read in this class.
	 */
	private String hotelUrl;
	private String descEn;
	/**
	 * These are set by CollectionHotelFragment. checkVisible follows edit mode, and checked
	 * records a row's tick until the next reload.
	 */
	private boolean checkVisible;
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCurrencycode() {
		return currencycode;
	}

	public void setCurrencycode(String currencycode) {
		this.currencycode = currencycode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setHotelUrl(String hotelUrl) {
		this.hotelUrl = hotelUrl;
	}

	public void setDescEn(String descEn) {
		this.descEn = descEn;
	}

	public boolean isCheckVisible() {
		return checkVisible;
	}

	public void setCheckVisible(boolean checkVisible) {
		this.checkVisible = checkVisible;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
