package org.libsdl.app;

import android.app.Activity;

/**
 * Stand-in for SDL's activity, the game engine, which is not rebuilt here: a plain Activity.
 */
public class SDLActivity extends Activity
{
}
