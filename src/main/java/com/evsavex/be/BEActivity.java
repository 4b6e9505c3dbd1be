/*
 * Base activity for an SDL game that relays achievement, leaderboard and sign-in requests to a
 * TrophyManager, and forwards the activity lifecycle and activity results to it. Request methods
 * post their work to the UI thread with runOnUiThread, and postScore and isSignedIn also block the
 * caller until that work returns a value. onCreate must run first. It obtains the manager, hands
 * it the subclass's trophy ids from getTrophies, and registers a connectivity receiver that signs
 * in again whenever the network comes back. Helpers expose a locale index, expansion file names
 * from the launching intent, and a way to open URIs.
 */
package com.evsavex.be;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import com.evsavex.be.social.TrophyInterface;
import com.evsavex.be.social.TrophyManager;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.libsdl.app.SDLActivity;

public abstract class BEActivity extends SDLActivity implements TrophyInterface
{
    /**
     * Set in onCreate; the lifecycle and request methods dereference it, so none of them may run
     * before onCreate.
     */
    protected TrophyManager trophyManager;

    /**
     * Expansion file names come from the "MAIN_FILE" and "PATCH_FILE" extras of the launching
     * intent; each is null when its extra is absent.
     */
    private String dlMainFile;
    private String dlPatchFile;

    private NetworkReceiver receiver = new NetworkReceiver();
    /**
     * A code's position in this array is the value getCurrentLanguage returns, so reordering
     * changes those numbers. Some codes appear more than once, and the lookup stops at the first
     * occurrence.
     */
    private final String[] SUPPORTED_LANGUAGES = { "ja", "en", "fr", "es", "de", "it", "nl", "pt", "ru", "ko", "zh", "zh", "fi", "sv", "da", "nb", "pl", "pt", "en", "tr", "es", "ar", "fr" };

    /**
     * Watches connectivity broadcasts and calls signIn on trophyMgr only when the network goes
     * from not connected to connected.
     */
    public class NetworkReceiver extends BroadcastReceiver
    {
        public TrophyManager trophyMgr = null;
        /**
         * Starts true, so a broadcast that finds the network already up does not trigger a
         * sign-in; only a connection after an observed loss does.
         */
        private Boolean alreadyConnected = true;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeConnection = conMgr.getActiveNetworkInfo();

            // A missing active network counts as disconnected, so the next connected broadcast
            // will sign in.
            Boolean isConnected = false;

            if(activeConnection != null)
            {
                isConnected = activeConnection.isConnected();

                if(isConnected)
                {
                    if(!alreadyConnected)
                    {
                        if(trophyMgr != null)
                        {
                            trophyMgr.signIn();
                        }
                    }
                }
            }

            // Recorded on every broadcast, disconnects included, so that the next connect is seen
            // as a transition.
            alreadyConnected = isConnected;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        trophyManager = TrophyManager.getInstance(this);
        trophyManager.setTrophies(getTrophies());

        dlMainFile = getIntent().getStringExtra("MAIN_FILE");
        dlPatchFile = getIntent().getStringExtra("PATCH_FILE");

        // The receiver listens for connectivity changes for the activity's lifetime and is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkReceiver();
        receiver.trophyMgr = trophyManager;

        this.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(receiver != null)
        {
            this.unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        trophyManager.onStart();
    }

    @Override
    protected void onStop()
    {
        // The manager is notified before super.onStop here, and before super.onPause, while in
        // onStart and onResume it is notified after super.
        trophyManager.onStop();

        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        trophyManager.onResume();
    }

    @Override
    protected void onPause()
    {
        trophyManager.onPause();

        super.onPause();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                trophyManager.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public void postAchievement(final String achievementId, final boolean incremental)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                trophyManager.postAchievement(achievementId, incremental);
            }
        });
    }

    public void postAchievement(final int id, final boolean incremental)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                trophyManager.postAchievement(id, incremental);
            }
        });
    }

    public boolean postScore(final String leaderboardId, final int score)
    {
        // Wrapping the call in a FutureTask lets a result produced on the UI thread be handed back
        // to this caller.
        FutureTask<Boolean> future = new FutureTask<Boolean>(new Callable<Boolean>()
        {
            public Boolean call() throws Exception
            {
                return trophyManager.postScore(leaderboardId, score);
            }
        });

        runOnUiThread(future);

        try
        {
            // Blocks until the UI thread has run the task. Called on the UI thread itself,
            // runOnUiThread has already run it, so this returns at once. Any exception, including
            // interruption or one thrown by the manager, yields false.
            return future.get();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public void showAchievements()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                trophyManager.showAchievements();
            }
        });
    }

    public void showLeaderboards()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                trophyManager.showLeaderboards();
            }
        });
    }

    /**
     * Uses the same blocking pattern as postScore, so false means either not signed in or the
     * query failed.
     */
    public boolean isSignedIn()
    {
        FutureTask<Boolean> future = new FutureTask<Boolean>(new Callable<Boolean>()
        {
            public Boolean call() throws Exception
            {
                return trophyManager.isSignedIn();
            }
        });

        runOnUiThread(future);

        try
        {
            return future.get();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public void signIn()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                trophyManager.signIn();
            }
        });
    }

    public void signOut()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                trophyManager.signOut();
            }
        });
    }

    public void connect()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                trophyManager.connect();
            }
        });
    }

    public void disconnect()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                trophyManager.disconnect();
            }
        });
    }

    /**
     * Trophy ids that onCreate passes to the manager.
     */
    protected abstract String[] getTrophies();

    /**
     * Returns the index of the default locale's language code in SUPPORTED_LANGUAGES, compared
     * ignoring case, or -1 when the code is absent. Example: "fr" yields 2, not its later
     * duplicate, and "el" yields -1.
     */
    public final int getCurrentLanguage()
    {
        final String language = Locale.getDefault().getLanguage();
        for (int i = 0; i < SUPPORTED_LANGUAGES.length; i++)
        {
            if (SUPPORTED_LANGUAGES[i].equalsIgnoreCase(language)) return i;
        }

        return -1;
    }

    /**
     * Path of the app's expansion file directory as returned by getObbDir.
     */
    public final String getObbPath()
    {
        return getObbDir().toString();
    }

    public final String getObbMainFile()
    {
        return dlMainFile;
    }

    public final String getObbPatchFile()
    {
        return dlPatchFile;
    }

    /**
     * Opens any URI with ACTION_VIEW. Returns false when building or starting the intent throws,
     * for example when no app handles the URI, and true otherwise.
     */
    public final boolean openScheme(final String full_scheme)
    {
        try
        {
            Intent myIntent = new Intent();
            myIntent.setAction(Intent.ACTION_VIEW);
            myIntent.setData(Uri.parse(full_scheme));
            startActivity(myIntent);
        }
        catch (Exception e)
        {
            return false;
        }

        return true;
    }

    public final boolean openStore(final String store)
    {
        // Builds a store developer-page address from the given developer id, opens it through
        // openScheme and returns its result.
        return openScheme("https://play.google.com/store/apps/dev?id=" + store);
    }
}
