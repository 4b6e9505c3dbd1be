package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

/**
 * Stand-in for Play Games' client (see Games): keeps the view that popups attach to.
 */
public final class GamesClient
{
	private final GoogleSignInAccount account;
	private View viewForPopups;

	GamesClient(GoogleSignInAccount account)
	{
		this.account = account;
	}

	public Task<Void> setViewForPopups(final View view)
	{
		return Games.call(account, new Callable<Void>()
		{
			public Void call()
			{
				viewForPopups = view;
				return null;
			}
		});
	}
}
