// Stand-in for the obfuscated ExoPlayer player (SimpleExoPlayer, built with its Builder b). It
// hands the playing on to Android's MediaPlayer: a media item or source is set, prepared
// asynchronously (state 2 buffering, then 3 ready), played, paused, sought and released; the end
// of the media is state 4. Speed and pitch go to MediaPlayer's PlaybackParams.
package e.c.a.b;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import java.util.ArrayList;

import e.c.a.b.q2.e_2;
import e.c.a.b.s2.h0;

public class e2 implements v1
{
	/** The value of an unknown time or duration (C.TIME_UNSET). */
	public static final long TIME_UNSET = Long.MIN_VALUE + 1;

	public static class b
	{
		public final Context context;

		public b(Context context)
		{
			this.context = context;
		}

		/** build. */
		public e2 z()
		{
			return new e2(context);
		}
	}

	public final Context context;
	public MediaPlayer mediaPlayer = null;
	public Uri uri = null;
	public boolean playWhenReady = false;
	public boolean prepared = false;
	public boolean released = false;
	public boolean handleAudioBecomingNoisy = false;
	public int playbackState = STATE_IDLE;
	public long pendingPosition = 0;
	public u1 parameters = u1.DEFAULT;
	public final ArrayList<v1.c_2> listeners = new ArrayList<>();
	public final ArrayList<e_2> metadataOutputs = new ArrayList<>();

	public e2(Context context)
	{
		this.context = context;
		mediaPlayer = new MediaPlayer();
	}

	private void setState(int state)
	{
		if (playbackState == state) return;
		playbackState = state;
		for (v1.c_2 listener : new ArrayList<>(listeners)) listener.O(state);
	}

	/** addListener. */
	public void m0(v1.c_2 listener)
	{
		listeners.add(listener);
	}

	/** addMetadataOutput. MediaPlayer reads no stream metadata, so outputs are kept but never called. */
	public void n0(e_2 output)
	{
		metadataOutputs.add(output);
	}

	/** setHandleAudioBecomingNoisy. */
	public void H0(boolean handle)
	{
		handleAudioBecomingNoisy = handle;
	}

	/** setMediaItem. */
	public void F(k1 item)
	{
		uri = item.uri;
		pendingPosition = 0;
	}

	/** setMediaSource. */
	public void D0(h0 source)
	{
		uri = source.mediaItem.uri;
		pendingPosition = 0;
	}

	/** prepare: the media is loaded asynchronously; state 2, then 3 when ready or 1 on an error. */
	public void y0()
	{
		if (released || uri == null) return;
		prepared = false;
		mediaPlayer.reset();
		try
		{
			mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
			mediaPlayer.setDataSource(context, uri);
			mediaPlayer.setOnPreparedListener(mp -> onPrepared());
			mediaPlayer.setOnCompletionListener(mp -> {
				playWhenReady = false;
				setState(STATE_ENDED);
			});
			mediaPlayer.setOnErrorListener((mp, what, extra) -> {
				prepared = false;
				setState(STATE_IDLE);
				return true;
			});
			setState(STATE_BUFFERING);
			mediaPlayer.prepareAsync();
		}
		catch (Exception e)
		{
			setState(STATE_IDLE);
		}
	}

	private void onPrepared()
	{
		if (released) return;
		prepared = true;
		if (pendingPosition > 0) mediaPlayer.seekTo((int) pendingPosition);
		setState(STATE_READY);
		if (playWhenReady) startPlayer();
	}

	private void startPlayer()
	{
		try
		{
			if (parameters.a != 1f || parameters.b != 1f)
				mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(parameters.a).setPitch(parameters.b));
		}
		catch (Exception e) {}
		mediaPlayer.start();
	}

	/** play. */
	public void D()
	{
		playWhenReady = true;
		if (prepared && !released) startPlayer();
	}

	/** pause. */
	public void C()
	{
		playWhenReady = false;
		if (prepared && !released && mediaPlayer.isPlaying()) mediaPlayer.pause();
	}

	/** isPlaying / getPlayWhenReady: whether the player plays or will play once ready. */
	public boolean B()
	{
		return playWhenReady && !released && playbackState != STATE_ENDED && playbackState != STATE_IDLE;
	}

	/** seekTo, in milliseconds. */
	public void E(long positionMs)
	{
		pendingPosition = positionMs;
		if (prepared && !released) mediaPlayer.seekTo((int) positionMs);
	}

	/** getCurrentPosition, in milliseconds. */
	public long i()
	{
		if (prepared && !released) return mediaPlayer.getCurrentPosition();
		return pendingPosition;
	}

	/** getDuration, in milliseconds; TIME_UNSET while unknown (not prepared, or a live stream). */
	public long s0()
	{
		if (!prepared || released) return TIME_UNSET;
		int duration = mediaPlayer.getDuration();
		return duration > 0 ? duration : TIME_UNSET;
	}

	/** getPlaybackParameters. */
	public u1 u0()
	{
		return parameters;
	}

	/** setPlaybackParameters. */
	public void E0(u1 params)
	{
		parameters = params == null ? u1.DEFAULT : params;
		if (prepared && !released && mediaPlayer.isPlaying())
			mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(parameters.a).setPitch(parameters.b));
	}

	/** getAudioSessionId. */
	public int r0()
	{
		return mediaPlayer.getAudioSessionId();
	}

	/** release. */
	public void z0()
	{
		if (released) return;
		released = true;
		prepared = false;
		mediaPlayer.release();
	}
}
