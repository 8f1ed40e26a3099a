/*
 * Plain pair of a country code and a remote address string.
 */
package com.lanvano.beatport.models;

public class GeoLocation {
	public String country_code;
	public String remote_address;
}
