package com.evsavex.be.social;

import android.app.Activity;
import android.content.Intent;

/**
 * One trophy manager for the current activity. It hands every call to Play Games, and posts
 * achievements by number as the id at that index of the game's trophies.
 */
public final class TrophyManager implements TrophyInterface, SocialInterface
{
	private static TrophyManager instance;

	private final Activity activity;
	private final GoogleTrophyManager googleTrophyManager;
	private String[] trophies = new String[0];

	private TrophyManager(Activity activity)
	{
		this.activity = activity;
		this.googleTrophyManager = new GoogleTrophyManager(activity);
	}

	/**
	 * A recreated activity gets a new manager, so it never uses the old activity.
	 */
	public static TrophyManager getInstance(Activity activity)
	{
		if (instance == null || instance.activity != activity)
		{
			instance = new TrophyManager(activity);
		}

		return instance;
	}

	public void setTrophies(String[] trophies)
	{
		this.trophies = trophies;
	}

	@Override
	public void postAchievement(String achID, boolean incremental)
	{
		googleTrophyManager.postAchievement(achID, incremental);
	}

	@Override
	public void postAchievement(int id, boolean incremental)
	{
		// An id outside the game's trophies posts nothing.
		if (id >= 0 && id < trophies.length)
		{
			googleTrophyManager.postAchievement(trophies[id], incremental);
		}
	}

	@Override
	public boolean postScore(String leaderboardId, int score)
	{
		return googleTrophyManager.postScore(leaderboardId, score);
	}

	@Override
	public void showAchievements()
	{
		googleTrophyManager.showAchievements();
	}

	@Override
	public void showLeaderboards()
	{
		googleTrophyManager.showLeaderboards();
	}

	@Override
	public boolean isSignedIn()
	{
		return googleTrophyManager.isSignedIn();
	}

	@Override
	public void signIn()
	{
		googleTrophyManager.signIn();
	}

	@Override
	public void signOut()
	{
		googleTrophyManager.signOut();
	}

	@Override
	public void connect()
	{
		googleTrophyManager.connect();
	}

	@Override
	public void disconnect()
	{
		googleTrophyManager.disconnect();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		googleTrophyManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart()
	{
		googleTrophyManager.onStart();
	}

	@Override
	public void onStop()
	{
		googleTrophyManager.onStop();
	}

	@Override
	public void onResume()
	{
		googleTrophyManager.onResume();
	}

	@Override
	public void onPause()
	{
		googleTrophyManager.onPause();
	}
}
