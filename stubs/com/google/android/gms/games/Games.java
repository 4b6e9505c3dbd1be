package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Stand-in for Play Games, a game's server that is not rebuilt here. Each player's achievements
 * and best scores stay in memory for the process; a call for an account that is no longer the
 * signed-in one fails with ApiException.
 */
public final class Games
{
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

	/** Steps that unlock each incremental achievement, set by a test; an id without one stays locked. */
	public static final Map<String, Integer> totalSteps = new HashMap<String, Integer>();

	/** Keyed by the player's name. */
	public static final Map<String, Player> players = new HashMap<String, Player>();

	public static final class Player
	{
		public final Set<String> unlocked = new HashSet<String>();
		public final Map<String, Integer> steps = new HashMap<String, Integer>();
		public final Map<String, Long> bestScores = new HashMap<String, Long>();
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
	{
		return new AchievementsClient(account);
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account)
	{
		return new LeaderboardsClient(account);
	}

	public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account)
	{
		return new GamesClient(account);
	}

	/** Answers the call on the account's player, or fails when the account is not signed in. */
	static <T> Task<T> call(GoogleSignInAccount account, Callable<T> call)
	{
		if (account != GoogleSignIn.signedIn)
		{
			return Tasks.forException(GoogleSignIn.signInRequired());
		}
		try
		{
			return Tasks.forResult(call.call());
		}
		catch (Exception e)
		{
			return Tasks.forException(e);
		}
	}

	static Player player(GoogleSignInAccount account)
	{
		Player player = players.get(account.player);
		if (player == null)
		{
			player = new Player();
			players.put(account.player, player);
		}
		return player;
	}
}
