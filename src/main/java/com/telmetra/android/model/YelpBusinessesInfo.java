/*
 * Read-only holder with getters only, whose field names follow the reply's keys. Position comes as
 * numbers in Coordinates, unlike HotelInfo's text coordinates. Location gives the address lines
 * and country.
 */
package com.telmetra.android.model;

/**
 * One business of Yelp's business search reply, in Yelp's field names.
 */
public class YelpBusinessesInfo {

	private String id;
	private String name;
	private String image_url;
	private String url;
	private String price;
	/**
	 * A number here, while HotelInfo keeps its rating as text.
	 */
	private double rating;
	private Coordinates coordinates;
	private Location location;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getUrl() {
		return url;
	}

	public String getPrice() {
		return price;
	}

	public double getRating() {
		return rating;
	}

	public Coordinates getCoordinates() {
		return coordinates;
	}

	public Location getLocation() {
		return location;
	}

	public static class Coordinates {
		private double latitude;
		private double longitude;

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}
	}

	public static class Location {
		/**
		 * Address lines, one string per line.
		 */
		private String[] display_address;
		private String country;

		public String[] getDisplay_address() {
			return display_address;
		}

		public String getCountry() {
			return country;
		}
	}
}
