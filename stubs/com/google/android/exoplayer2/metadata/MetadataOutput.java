// Stand-in for ExoPlayer's metadata output (MetadataOutput): called with metadata read from the
// media.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput
{
	void onMetadata(Metadata metadata);
}
