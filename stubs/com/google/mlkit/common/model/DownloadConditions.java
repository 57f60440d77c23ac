// Stand-in for ML Kit's DownloadConditions (model download conditions, built with its Builder). The
// plain translation stand-in has no conditions to keep.
package com.google.mlkit.common.model;

public class DownloadConditions
{
	/** Builder of the conditions. */
	public static class Builder
	{
		public DownloadConditions build()
		{
			return new DownloadConditions();
		}
	}
}
