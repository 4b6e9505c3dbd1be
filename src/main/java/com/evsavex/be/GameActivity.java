package com.evsavex.be;

/**
 * The start activity: the game's BEActivity with its trophy (Play Games achievement) ids.
 */
public class GameActivity extends BEActivity
{
    @Override
    protected String[] getTrophies()
    {
        return new String[] { "first_win", "collector", "champion" };
    }
}
