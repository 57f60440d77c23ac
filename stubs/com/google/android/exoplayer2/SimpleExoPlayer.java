// Stand-in for ExoPlayer's player (SimpleExoPlayer, built with its Builder). It hands the playing
// on to Android's MediaPlayer: a media item or source is set, prepared asynchronously (state 2
// buffering, then 3 ready), played, paused, sought and released; the end of the media is state 4.
// Speed and pitch go to MediaPlayer's PlaybackParams.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import java.util.ArrayList;

import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer implements Player
{
	/** The value of an unknown time or duration (C.TIME_UNSET). */
	public static final long TIME_UNSET = Long.MIN_VALUE + 1;

	public static class Builder
	{
		public final Context context;

		public Builder(Context context)
		{
			this.context = context;
		}

		public SimpleExoPlayer build()
		{
			return new SimpleExoPlayer(context);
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
	public PlaybackParameters parameters = PlaybackParameters.DEFAULT;
	public final ArrayList<Player.EventListener> listeners = new ArrayList<>();
	public final ArrayList<MetadataOutput> metadataOutputs = new ArrayList<>();

	public SimpleExoPlayer(Context context)
	{
		this.context = context;
		mediaPlayer = new MediaPlayer();
	}

	private void setState(int state)
	{
		if (playbackState == state) return;
		playbackState = state;
		for (Player.EventListener listener : new ArrayList<>(listeners)) listener.onPlaybackStateChanged(state);
	}

	public void addListener(Player.EventListener listener)
	{
		listeners.add(listener);
	}

	/** MediaPlayer reads no stream metadata, so outputs are kept but never called. */
	public void addMetadataOutput(MetadataOutput output)
	{
		metadataOutputs.add(output);
	}

	public void setHandleAudioBecomingNoisy(boolean handle)
	{
		handleAudioBecomingNoisy = handle;
	}

	public void setMediaItem(MediaItem item)
	{
		uri = item.uri;
		pendingPosition = 0;
	}

	public void setMediaSource(MediaSource source)
	{
		uri = source.mediaItem.uri;
		pendingPosition = 0;
	}

	/** The media is loaded asynchronously; state 2, then 3 when ready or 1 on an error. */
	public void prepare()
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
			if (parameters.speed != 1f || parameters.pitch != 1f)
				mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(parameters.speed).setPitch(parameters.pitch));
		}
		catch (Exception e) {}
		mediaPlayer.start();
	}

	public void play()
	{
		playWhenReady = true;
		if (prepared && !released) startPlayer();
	}

	public void pause()
	{
		playWhenReady = false;
		if (prepared && !released && mediaPlayer.isPlaying()) mediaPlayer.pause();
	}

	/** Whether the player plays or will play once ready (also while buffering). */
	public boolean isPlaying()
	{
		return playWhenReady && !released && playbackState != STATE_ENDED && playbackState != STATE_IDLE;
	}

	/** In milliseconds. */
	public void seekTo(long positionMs)
	{
		pendingPosition = positionMs;
		if (prepared && !released) mediaPlayer.seekTo((int) positionMs);
	}

	/** In milliseconds. */
	public long getCurrentPosition()
	{
		if (prepared && !released) return mediaPlayer.getCurrentPosition();
		return pendingPosition;
	}

	/** In milliseconds; TIME_UNSET while unknown (not prepared, or a live stream). */
	public long getDuration()
	{
		if (!prepared || released) return TIME_UNSET;
		int duration = mediaPlayer.getDuration();
		return duration > 0 ? duration : TIME_UNSET;
	}

	public PlaybackParameters getPlaybackParameters()
	{
		return parameters;
	}

	public void setPlaybackParameters(PlaybackParameters params)
	{
		parameters = params == null ? PlaybackParameters.DEFAULT : params;
		if (prepared && !released && mediaPlayer.isPlaying())
			mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(parameters.speed).setPitch(parameters.pitch));
	}

	public int getAudioSessionId()
	{
		return mediaPlayer.getAudioSessionId();
	}

	public void release()
	{
		if (released) return;
		released = true;
		prepared = false;
		mediaPlayer.release();
	}
}
