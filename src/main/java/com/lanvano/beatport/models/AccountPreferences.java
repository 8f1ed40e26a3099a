/*
 * Carries the single email opt-in flag of an account's preferences.
 */
package com.lanvano.beatport.models;

import java.io.Serializable;

public class AccountPreferences implements Serializable
{
	public boolean receive_emails;
}
