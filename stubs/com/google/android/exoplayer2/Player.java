// Stand-in for ExoPlayer's Player interface: its playback states and its event listener, whose
// onPlaybackStateChanged is called when the playback state changes.
package com.google.android.exoplayer2;

public interface Player
{
	int STATE_IDLE = 1;
	int STATE_BUFFERING = 2;
	int STATE_READY = 3;
	int STATE_ENDED = 4;

	interface EventListener
	{
		/** The playback state changed (1 idle, 2 buffering, 3 ready, 4 ended). */
		default void onPlaybackStateChanged(int state) {}
	}
}
