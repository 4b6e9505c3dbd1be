package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Stand-in for Play Games' leaderboards (see Games): keeps each player's best score.
 */
public final class LeaderboardsClient
{
	private final GoogleSignInAccount account;

	LeaderboardsClient(GoogleSignInAccount account)
	{
		this.account = account;
	}

	public void submitScore(final String leaderboardId, final long score)
	{
		Games.call(account, new Callable<Void>()
		{
			public Void call()
			{
				Map<String, Long> bestScores = Games.player(account).bestScores;
				Long best = bestScores.get(leaderboardId);
				// Keeps the higher score; Play Games follows each leaderboard's own order, which
				// may favour lower.
				if (best == null || score > best)
				{
					bestScores.put(leaderboardId, score);
				}
				return null;
			}
		});
	}

	public Task<Intent> getAllLeaderboardsIntent()
	{
		return Games.call(account, new Callable<Intent>()
		{
			public Intent call()
			{
				return new Intent(Games.ACTION_SHOW_LEADERBOARDS);
			}
		});
	}
}
