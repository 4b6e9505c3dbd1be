/*
 * Drives the start activity's sign-in, achievement, score and screen calls against GoogleSignIn
 * and Games, whose static state outlives each activity, much as a device keeps its signed-in
 * account. Each test builds activities and runs the main looper so that queued work takes effect.
 * It answers the sign-in screen by hand, then checks player ann's unlocked achievements, steps and
 * best scores.
 */
package com.evsavex.be;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The game's Play Games calls through the start activity, with Google Sign-In and Play Games
 * as the stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest
{
    @Before
    public void resetPlayGames()
    {
        // These statics last for the whole process, so each test starts signed out, with no
        // players and no step totals.
        GoogleSignIn.signedIn = null;
        Games.players.clear();
        Games.totalSteps.clear();
    }

    private static GameActivity start()
    {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private static void idle()
    {
        // Runs the work queued on the main looper, so the results of the activity's calls take
        // effect before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the sign-in screen that the activity started last. */
    private static void answerSignIn(GameActivity activity, int resultCode, String player)
    {
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.getAction());
        // A null player leaves EXTRA_PLAYER unset, so GoogleSignIn fails the sign-in, as it would
        // for a cancelled screen.
        shadowOf(activity).receiveResult(screen, resultCode, new Intent().putExtra(GoogleSignIn.EXTRA_PLAYER, player));
        idle();
    }

    private static void signIn(GameActivity activity, String player)
    {
        activity.signIn();
        idle();
        answerSignIn(activity, Activity.RESULT_OK, player);
    }

    private static boolean unlocked(String achievementId)
    {
        return Games.players.get("ann").unlocked.contains(achievementId);
    }

    @Test
    public void signInThroughScreenThenSilently()
    {
        GameActivity activity = start();
        activity.signIn();
        idle();
        answerSignIn(activity, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isSignedIn());

        // After the cancel, connect brings up the sign-in screen again, and the OK answer signs
        // ann in.
        activity.connect();
        answerSignIn(activity, Activity.RESULT_OK, "ann");
        assertTrue(activity.isSignedIn());

        // A fresh activity signs in silently with the account that GoogleSignIn kept, so it starts
        // no screen.
        GameActivity next = start();
        next.signIn();
        idle();
        assertTrue(next.isSignedIn());
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    @Test
    public void signOutDisconnectAndGamesResultSignOut()
    {
        GameActivity activity = start();
        signIn(activity, "ann");
        activity.signOut();
        idle();
        assertFalse(activity.isSignedIn());

        signIn(activity, "ann");
        activity.disconnect();
        idle();
        assertFalse(activity.isSignedIn());

        signIn(activity, "ann");
        activity.showAchievements();
        idle();
        // Answering the achievements screen with result code 10001 has to leave the activity
        // signed out.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 10001, null);
        idle();
        assertFalse(activity.isSignedIn());
    }

    @Test
    public void achievementPostedSignedOutIsUnlockedAfterSignIn()
    {
        GameActivity activity = start();
        // Posted while signed out, these reach ann once she signs in; the three incremental posts
        // add up to 3 steps.
        activity.postAchievement("first_win", false);
        for (int i = 0; i < 3; i++)
        {
            activity.postAchievement("collector", true);
        }
        idle();
        signIn(activity, "ann");
        assertTrue(unlocked("first_win"));
        assertEquals(3, (int) Games.players.get("ann").steps.get("collector"));
    }

    @Test
    public void unlockedAchievementIsNotPostedAgain()
    {
        // With a total of 2, the second increment unlocks collector, so the third must not be sent
        // and the steps stay at 2.
        Games.totalSteps.put("collector", 2);
        GameActivity activity = start();
        signIn(activity, "ann");
        for (int i = 0; i < 3; i++)
        {
            activity.postAchievement("collector", true);
            idle();
        }
        assertEquals(2, (int) Games.players.get("ann").steps.get("collector"));

        // A new activity learns of the unlock from its sign-in's reload.
        GameActivity next = start();
        next.signIn();
        idle();
        // Had this post gone out, the steps would read 3.
        next.postAchievement("collector", true);
        idle();
        assertEquals(2, (int) Games.players.get("ann").steps.get("collector"));
    }

    @Test
    public void failedPostIsRetriedAfterNextSignIn()
    {
        GameActivity activity = start();
        signIn(activity, "ann");
        // The posts follow the sign-out with no idle in between; either way, after the next
        // sign-in champion must be unlocked and collector must have 2 steps.
        activity.signOut();
        activity.postAchievement("champion", false);
        activity.postAchievement("collector", true);
        activity.postAchievement("collector", true);
        idle();
        assertFalse(unlocked("champion"));

        signIn(activity, "ann");
        assertTrue(unlocked("champion"));
        assertEquals(2, (int) Games.players.get("ann").steps.get("collector"));
    }

    @Test
    public void achievementByNumberPostsTrophyAtIndex()
    {
        GameActivity activity = start();
        signIn(activity, "ann");
        activity.postAchievement(1, false);
        // The length, 3, is one past the last index, so it posts nothing; only index 1, collector,
        // is unlocked.
        activity.postAchievement(activity.getTrophies().length, false);
        idle();
        assertEquals(Collections.singleton(activity.getTrophies()[1]), Games.players.get("ann").unlocked);
    }

    @Test
    public void scoreIsPostedOnlyWhenSignedIn()
    {
        GameActivity activity = start();
        assertFalse(activity.postScore("board", 70));

        signIn(activity, "ann");
        assertTrue(activity.postScore("board", 70));
        assertEquals(70L, (long) Games.players.get("ann").bestScores.get("board"));
    }

    @Test
    public void screensNeedSignIn()
    {
        GameActivity activity = start();
        activity.showAchievements();
        // Signed out, each screen call starts the sign-in screen instead, and the test cancels it.
        answerSignIn(activity, Activity.RESULT_CANCELED, null);
        activity.showLeaderboards();
        answerSignIn(activity, Activity.RESULT_CANCELED, null);

        signIn(activity, "ann");
        activity.showAchievements();
        idle();
        // Signed in, the screens are started for a result, which is how a code such as 10001 comes
        // back to the activity.
        assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        activity.showLeaderboards();
        idle();
        assertEquals(Games.ACTION_SHOW_LEADERBOARDS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    private static void setNetwork(GameActivity activity, boolean connected)
    {
        // Makes a connected or disconnected Wi-Fi network the active one, then sends the
        // connectivity broadcast that the activity's receiver listens for.
        NetworkInfo network = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void reconnectSignsInOnlyAfterDisconnect()
    {
        // ann stays signed in GoogleSignIn after this first activity, so a later sign-in can be
        // silent.
        signIn(start(), "ann");
        GameActivity activity = start();

        // A connected broadcast alone does not sign in; only one that follows a disconnected
        // broadcast does, silently.
        setNetwork(activity, true);
        assertFalse(activity.isSignedIn());

        setNetwork(activity, false);
        setNetwork(activity, true);
        assertTrue(activity.isSignedIn());
    }
}
