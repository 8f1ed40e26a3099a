/*
 * Empty class with no fields or methods of its own.
 */
package com.lanvano.beatport.api;

public class NullErrorClass {
}
