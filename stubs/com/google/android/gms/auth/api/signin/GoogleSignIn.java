package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In, a sign-in service that is not rebuilt here. It keeps the signed-in
 * account in memory for the process, as Play Services does on a device. The sign-in screen is not
 * rebuilt either: its answer is RESULT_OK with the player's name in EXTRA_PLAYER.
 */
public final class GoogleSignIn
{
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
	public static final String EXTRA_PLAYER = "player";

	/** The signed-in account, or null. */
	public static GoogleSignInAccount signedIn;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		return new GoogleSignInClient();
	}

	/** Signs in the player that the sign-in screen's answer names. */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
	{
		String player = data == null ? null : data.getStringExtra(EXTRA_PLAYER);
		if (player == null)
		{
			return Tasks.forException(signInRequired());
		}
		signedIn = new GoogleSignInAccount(player);
		return Tasks.forResult(signedIn);
	}

	public static ApiException signInRequired()
	{
		return new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
	}
}
