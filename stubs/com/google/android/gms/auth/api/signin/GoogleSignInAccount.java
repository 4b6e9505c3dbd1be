package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's account (see GoogleSignIn): the player's name.
 */
public final class GoogleSignInAccount
{
	public final String player;

	GoogleSignInAccount(String player)
	{
		this.player = player;
	}
}
