package com.evsavex.be.social;

import android.content.Intent;

/**
 * The activity's lifecycle and results, forwarded to a trophy service.
 */
public interface SocialInterface
{
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onStart();

	void onStop();

	void onResume();

	void onPause();
}
