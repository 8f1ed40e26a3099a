/*
 * Holds two package-private text fields for event dates and times, with no parsing.
 */
package com.lanvano.beatport.models;

public class DatesTimes
{
	String dates;
	String times;
}
