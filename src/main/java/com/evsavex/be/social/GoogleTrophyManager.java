/*
 * Achievement, leaderboard and sign-in backend built on the Play Games and Google Sign-In clients.
 * A single account field gates achievement, score and display requests. A successful sign-in sets
 * it and reloads achievement state from the server; sign-out, revoke and failed sign-in clear it.
 * The callbacks share two tables: one caches achievements known to be unlocked so repeats are
 * skipped, and the other queues achievement posts that could not be sent. Queued posts are retried
 * after each progress reload, so posts made while signed out are delivered after the next sign-in.
 */
package com.evsavex.be.social;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.Hashtable;
import java.util.Set;

public final class GoogleTrophyManager implements TrophyInterface, SocialInterface
{
	private final String DEBUG_TAG = "Games";

	/**
	 * Request codes for the activities started here; onActivityResult tells their results apart by
	 * these values.
	 */
	private final int REQUEST_NONE = 0x00001000;
	private final int REQUEST_SIGN_IN = REQUEST_NONE + 1;
	private final int REQUEST_SHOW_ACHIEVEMENTS = REQUEST_NONE + 2;
	private final int REQUEST_SHOW_LEADERBOARDS = REQUEST_NONE + 3;

	private Activity activity;

	private GoogleSignInClient client;
	private GoogleSignInAccount account;

	/**
	 * Achievements known to be unlocked, keyed by id; cleared on each progress reload and on
	 * disconnect.
	 */
	private Hashtable<String, AchievementInfo> unlockedAchievements = new Hashtable<String, AchievementInfo>();

	/**
	 * Posts waiting for retry, keyed by id; unlike the unlocked cache, this table survives a
	 * disconnect.
	 */
	private Hashtable<String, AchievementInfo> postFailedAchievements = new Hashtable<String, AchievementInfo>();

	private final class AchievementInfo
	{
		protected String id;
		protected Boolean incremental;
		/**
		 * Number of queued steps beyond the first: 0 means one pending post, and 2 means three.
		 */
		protected int stepValue;
	}

	public GoogleTrophyManager(Activity activity)
	{
		this.activity = activity;
		this.client = GoogleSignIn.getClient(this.activity, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

		account = null;
	}

	/**
	 * An id that is already cached is ignored, keeping the first entry.
	 */
	public void addUnlockedAchievement(String achID, boolean incremental)
	{
		if (!unlockedAchievements.containsKey(achID))
		{
			AchievementInfo achievementInfo = new AchievementInfo();
			achievementInfo.id = achID;
			achievementInfo.incremental = incremental;
			achievementInfo.stepValue = 0;

			unlockedAchievements.put(achID, achievementInfo);
		}
	}

	/**
	 * Example: three failed increments of one id leave stepValue 2, while three failed unlocks
	 * leave it at 0, since a single unlock is enough.
	 */
	public void addPostFailedAchievement(String achID, boolean incremental)
	{
		// If achievement is not in failed list, add it.
		if (!postFailedAchievements.containsKey(achID))
		{
			AchievementInfo achievementInfo = new AchievementInfo();
			achievementInfo.id = achID;
			achievementInfo.incremental = incremental;

			postFailedAchievements.put(achID, achievementInfo);
		}
		else
		{
			// If the achievement is in failed list, just increase stepValue.
			if (incremental)
			{
				postFailedAchievements.get(achID).stepValue++;
			}
		}
	}

	public void removePostFailedAchievement(String achID)
	{
		if (postFailedAchievements.containsKey(achID))
		{
			postFailedAchievements.remove(achID);
		}
	}

	/**
	 * Iterating over a copied key array lets postAchievement re-queue entries while the loop runs.
	 * Because each entry is removed before its steps are posted, a re-queued entry starts fresh.
	 * If the user is still signed out, three steps re-queue as stepValue 2 again, so no step is
	 * lost.
	 */
	public void postFailedAchievements()
	{
		if (!postFailedAchievements.isEmpty())
		{
			Set<String> keySet = postFailedAchievements.keySet();
			// Each queued entry leaves the queue and each of its steps (stepValue + 1) is
			// re-posted; a post that fails queues its step again.
			for (String key : keySet.toArray(new String[0]))
			{
				AchievementInfo ach = postFailedAchievements.remove(key);
				for (int step = 0; step <= ach.stepValue; step++)
				{
					postAchievement(ach.id, ach.incremental);
				}
			}
		}
	}

	public void loadAchievementsProgress()
	{
		// Cleared before the load, so only achievements the server reports as unlocked end up
		// cached.
		unlockedAchievements.clear();

		if (account != null)
		{
			OnSuccessListener<AnnotatedData<AchievementBuffer>> listener = new OnSuccessListener<AnnotatedData<AchievementBuffer>>()
			{
				@Override
				public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData)
				{
					AchievementBuffer achievements = annotatedData.get();
					for (Achievement achievement : achievements)
					{
						if (achievement.getState() == Achievement.STATE_UNLOCKED)
						{
							// Cache already unlocked achievements.
							String achID = achievement.getAchievementId();
							addUnlockedAchievement(achID, achievement.getType() == Achievement.TYPE_INCREMENTAL);

							// If achievement was previously failed for some reason, but
							// already has been posted, clean it up.
							removePostFailedAchievement(achID);
						}
					}

					// The buffer is released only after iteration, once its data is no longer
					// needed.
					achievements.release();

					// If there were failed achievements, try to post them once achievements
					// have been downloaded
					postFailedAchievements();
				}
			};

			AchievementsClient client = Games.getAchievementsClient(activity, account);

			// Download achievements progress data.
			client.load(true).addOnSuccessListener(listener);
		}
	}

	@Override
	public void postAchievement(final String achID, final boolean incremental)
	{
		if (account == null)
		{
			// If user is not logged in, add to failed achievements
			addPostFailedAchievement(achID, incremental);
			return;
		}

		// A cached unlock short-circuits the post. The cache is filled only when a progress load
		// or a post confirms the unlock.
		if (unlockedAchievements.containsKey(achID))
		{
			// If achievements was already unlocked remove it from failed list to avoid doing
			// several times the same trophy check as well as unnecessary increments for incremental
			// achievements
			removePostFailedAchievement(achID);
			return;
		}

		if (incremental)
		{
			OnSuccessListener<Boolean> successListener = new OnSuccessListener<Boolean>()
			{
				@Override
				public void onSuccess(Boolean aBoolean)
				{
					// True means this increment unlocked the achievement; only then is it cached
					// and its queued steps dropped.
					if (aBoolean.booleanValue())
					{
						addUnlockedAchievement(achID, true);

						removePostFailedAchievement(achID);
					}
				}
			};

			OnFailureListener failureListener = new OnFailureListener()
			{
				@Override
				public void onFailure(Exception e)
				{
					addPostFailedAchievement(achID, true);
				}
			};

			OnCanceledListener canceledListener = new OnCanceledListener()
			{
				@Override
				public void onCanceled()
				{
					addPostFailedAchievement(achID, true);
				}
			};

			AchievementsClient client = Games.getAchievementsClient(activity, account);

			// Each call sends exactly one step, and a failed or cancelled call queues one step for
			// retry.
			client.incrementImmediate(achID, 1).addOnSuccessListener(successListener).addOnFailureListener(failureListener).addOnCanceledListener(canceledListener);
		}
		else
		{
			OnSuccessListener<Void> successListener = new OnSuccessListener<Void>()
			{
				@Override
				public void onSuccess(Void aVoid)
				{
					addUnlockedAchievement(achID, false);

					removePostFailedAchievement(achID);
				}
			};

			OnFailureListener failureListener = new OnFailureListener()
			{
				@Override
				public void onFailure(Exception e)
				{
					addPostFailedAchievement(achID, false);
				}
			};

			OnCanceledListener canceledListener = new OnCanceledListener()
			{
				@Override
				public void onCanceled()
				{
					addPostFailedAchievement(achID, false);
				}
			};

			AchievementsClient client = Games.getAchievementsClient(activity, account);
			// On success the achievement is cached, so later posts for it return at the cache
			// check without contacting the server.
			client.unlockImmediate(achID).addOnSuccessListener(successListener).addOnFailureListener(failureListener).addOnCanceledListener(canceledListener);
		}
	}

	@Override
	public void postAchievement(final int id, final boolean incremental)
	{
		// Not used by google play socials...
	}

	@Override
	public boolean postScore(final String leaderboardId, final int score)
	{
		if (account != null)
		{
			LeaderboardsClient client = Games.getLeaderboardsClient(activity, account);

			client.submitScore(leaderboardId, score);
			return true;
		}
		return false;
	}

	@Override
	public void showAchievements()
	{
		if (account != null)
		{
			AchievementsClient client = Games.getAchievementsClient(activity, account);

			client.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
			{
				@Override
				public void onSuccess(Intent intent)
				{
					activity.startActivityForResult(intent, REQUEST_SHOW_ACHIEVEMENTS);
				}
			}).addOnFailureListener(new OnFailureListener()
			{
				@Override
				public void onFailure(Exception e)
				{
					GoogleTrophyManager.this.connect();
				}
			});
		}
		else
		{
			GoogleTrophyManager.this.connect();
		}
	}

	@Override
	public void showLeaderboards()
	{
		if (account != null)
		{
			LeaderboardsClient client = Games.getLeaderboardsClient(activity, account);

			client.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
			{
				@Override
				public void onSuccess(Intent intent)
				{
					activity.startActivityForResult(intent, REQUEST_SHOW_LEADERBOARDS);
				}
			}).addOnFailureListener(new OnFailureListener()
			{
				@Override
				public void onFailure(Exception e)
				{
					GoogleTrophyManager.this.connect();
				}
			});
		}
		else
		{
			GoogleTrophyManager.this.connect();
		}
	}

	@Override
	public boolean isSignedIn()
	{
		return (account != null);
	}

	@Override
	public void signIn()
	{
		client.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>()
		{
			@Override
			public void onComplete(Task<GoogleSignInAccount> task)
			{
				if (task.isSuccessful())
				{
					onConnected(task.getResult());
				}
				else
				{
					onDisconnect();
					GoogleTrophyManager.this.connect();
				}
			}
		});
	}

	@Override
	public void signOut()
	{
		client.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(Task<Void> task)
			{
				onDisconnect();
			}
		});
	}

	@Override
	public void connect()
	{
		activity.startActivityForResult(client.getSignInIntent(), REQUEST_SIGN_IN);
	}

	@Override
	public void disconnect()
	{
		client.revokeAccess().addOnCompleteListener(activity, new OnCompleteListener<Void>()
		{
			@Override
			public void onComplete(Task<Void> task)
			{
				onDisconnect();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results for any other request code are ignored.
		switch (requestCode)
		{
		case REQUEST_SIGN_IN:
			// A cancelled sign-in leaves the current state unchanged. getResult throws
			// ApiException when the returned sign-in failed, and that path clears state.
			if (resultCode == Activity.RESULT_OK)
			{
				try
				{
					onConnected(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
				}
				catch (Exception e)
				{
					Log.d(DEBUG_TAG, "Failed to sign in!");
					onDisconnect();
				}
			}
			break;

		case REQUEST_SHOW_ACHIEVEMENTS:
		case REQUEST_SHOW_LEADERBOARDS:
			// Games result code: the user must reconnect.
			if (resultCode == 10001)
			{
				onDisconnect();
			}
			break;
		}
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void onPause()
	{
	}

	/**
	 * Pop-ups such as unlock banners are attached to the activity's content view. The progress
	 * reload that follows also retries any queued posts.
	 */
	private void onConnected(GoogleSignInAccount account)
	{
		Log.d(DEBUG_TAG, "onConnected");

		this.account = account;

		GamesClient gamesClient = Games.getGamesClient(activity, account);
		gamesClient.setViewForPopups(activity.findViewById(android.R.id.content));

		// Check current achievements progress from the cloud to see
		// if there has been changes
		loadAchievementsProgress();
	}

	/**
	 * The retry queue is kept, so posts made before the disconnect can still be sent after the
	 * next sign-in.
	 */
	private void onDisconnect()
	{
		Log.d(DEBUG_TAG, "onDisconnect");

		this.account = null;
		unlockedAchievements.clear();
	}
}
