// Stand-in for the obfuscated ExoPlayer Player interface: its playback states and its event
// listener (c_2) whose O is called when the playback state changes.
package e.c.a.b;

public interface v1
{
	int STATE_IDLE = 1;
	int STATE_BUFFERING = 2;
	int STATE_READY = 3;
	int STATE_ENDED = 4;

	interface c_2
	{
		/** The playback state changed (1 idle, 2 buffering, 3 ready, 4 ended). */
		default void O(int state) {}
	}
}
