package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

/**
 * Stand-in for Play Games' achievements (see Games).
 */
public final class AchievementsClient
{
	private final GoogleSignInAccount account;

	AchievementsClient(GoogleSignInAccount account)
	{
		this.account = account;
	}

	public Task<Void> unlockImmediate(final String id)
	{
		return Games.call(account, new Callable<Void>()
		{
			public Void call()
			{
				Games.player(account).unlocked.add(id);
				return null;
			}
		});
	}

	/** True when the steps reach the total that unlocks the achievement. */
	public Task<Boolean> incrementImmediate(final String id, final int numSteps)
	{
		return Games.call(account, new Callable<Boolean>()
		{
			public Boolean call()
			{
				Games.Player player = Games.player(account);
				Integer steps = player.steps.get(id);
				steps = (steps == null ? 0 : steps) + numSteps;
				player.steps.put(id, steps);

				// An id without a total here never unlocks; Play Games takes the total from the
				// achievement's setup.
				Integer total = Games.totalSteps.get(id);
				if (total != null && steps >= total)
				{
					player.unlocked.add(id);
				}
				return player.unlocked.contains(id);
			}
		});
	}

	/** Every achievement that the player has; those with steps are incremental. */
	public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload)
	{
		// forceReload is ignored, and only achievements the player has touched come back, unlike
		// Play Games, which loads all of them.
		return Games.call(account, new Callable<AnnotatedData<AchievementBuffer>>()
		{
			public AnnotatedData<AchievementBuffer> call()
			{
				Games.Player player = Games.player(account);
				Set<String> ids = new TreeSet<String>(player.unlocked);
				ids.addAll(player.steps.keySet());

				List<Achievement> achievements = new ArrayList<Achievement>();
				for (String id : ids)
				{
					int type = player.steps.containsKey(id) ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD;
					int state = player.unlocked.contains(id) ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED;
					achievements.add(new Achievement(id, type, state));
				}
				return new AnnotatedData<AchievementBuffer>(new AchievementBuffer(achievements));
			}
		});
	}

	public Task<Intent> getAchievementsIntent()
	{
		return Games.call(account, new Callable<Intent>()
		{
			public Intent call()
			{
				return new Intent(Games.ACTION_SHOW_ACHIEVEMENTS);
			}
		});
	}
}
