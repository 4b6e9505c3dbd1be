package com.evsavex.be.social;

/**
 * The game's calls to a trophy service, forwarded by BEActivity.
 */
public interface TrophyInterface
{
	void postAchievement(String achID, boolean incremental);

	void postAchievement(int id, boolean incremental);

	boolean postScore(String leaderboardId, int score);

	void showAchievements();

	void showLeaderboards();

	boolean isSignedIn();

	void signIn();

	void signOut();

	void connect();

	void disconnect();
}
