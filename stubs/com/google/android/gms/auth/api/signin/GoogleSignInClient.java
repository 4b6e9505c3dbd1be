/*
 * Returns tasks already complete, unlike Google Sign-In, whose tasks may finish later.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's client (see GoogleSignIn).
 */
public final class GoogleSignInClient
{
	GoogleSignInClient()
	{
	}

	public Intent getSignInIntent()
	{
		return new Intent(GoogleSignIn.ACTION_SIGN_IN);
	}

	public Task<GoogleSignInAccount> silentSignIn()
	{
		if (GoogleSignIn.signedIn == null)
		{
			return Tasks.forException(GoogleSignIn.signInRequired());
		}
		return Tasks.forResult(GoogleSignIn.signedIn);
	}

	public Task<Void> signOut()
	{
		GoogleSignIn.signedIn = null;
		return Tasks.forResult(null);
	}

	public Task<Void> revokeAccess()
	{
		return signOut();
	}
}
