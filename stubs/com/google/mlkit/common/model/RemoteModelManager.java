// Stand-in for ML Kit's RemoteModelManager: lists, downloads and deletes translation
// models. No served package brings the models, so this plain stand-in only keeps which languages
// count as downloaded (English always, as the library keeps it built in); a download marks the
// language downloaded at once and a delete removes the mark.
package com.google.mlkit.common.model;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

public class RemoteModelManager
{
	private static RemoteModelManager instance = null;
	/** Language codes of the models counted as downloaded. */
	public static final TreeSet<String> downloaded = new TreeSet<>();

	static
	{
		downloaded.add("en");
	}

	/** The model manager. */
	public static synchronized RemoteModelManager getInstance()
	{
		if (instance == null) instance = new RemoteModelManager();
		return instance;
	}

	/** The downloaded models of a kind. */
	public synchronized <T> Task<Set<T>> getDownloadedModels(Class<T> kind)
	{
		Set<T> models = new LinkedHashSet<>();
		if (kind == TranslateRemoteModel.class)
			for (String code : downloaded)
				models.add(kind.cast(new TranslateRemoteModel.Builder(code).build()));
		return Tasks.forResult(models);
	}

	/** Downloads a model; here it is counted as downloaded at once. */
	public synchronized Task<Void> download(TranslateRemoteModel model, DownloadConditions conditions)
	{
		if (model == null || model.getLanguage() == null) return Tasks.forException(new IllegalArgumentException("no model"));
		downloaded.add(model.getLanguage());
		return Tasks.forResult(null);
	}

	/** Deletes a downloaded model. */
	public synchronized Task<Void> deleteDownloadedModel(TranslateRemoteModel model)
	{
		if (model == null || model.getLanguage() == null) return Tasks.forException(new IllegalArgumentException("no model"));
		downloaded.remove(model.getLanguage());
		return Tasks.forResult(null);
	}
}
