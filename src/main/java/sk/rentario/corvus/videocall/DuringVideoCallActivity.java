package sk.rentario.corvus.videocall;

import android.os.Bundle;

import app.call.VideoCallActivity;

import sk.rentario.corvus.UIUniversalActivity;

/**
 * The activity started for an internet (video) call. It hosts the VideoCallActivity screen the
 * way UIUniversalActivity hosts any screen; the call extras (name, remoteid, remotetoken,
 * withvideo, sharescreen, assistmode) reach the screen unchanged.
 */
public class DuringVideoCallActivity extends UIUniversalActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("uiclassname", VideoCallActivity.class.getCanonicalName());
		super.onCreate(savedInstanceState);
	}
}
