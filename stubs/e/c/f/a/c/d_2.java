// Stand-in for the obfuscated ML Kit RemoteModelManager: lists, downloads and deletes translation
// models. No served package brings the models, so this plain stand-in only keeps which languages
// count as downloaded (English always, as the library keeps it built in); a download marks the
// language downloaded at once and a delete removes the mark.
package e.c.f.a.c;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import e.c.a.c.h.l;

public class d_2
{
	private static d_2 instance = null;
	/** Language codes of the models counted as downloaded. */
	public static final TreeSet<String> downloaded = new TreeSet<>();

	static
	{
		downloaded.add("en");
	}

	/** The model manager (RemoteModelManager.getInstance). */
	public static synchronized d_2 d()
	{
		if (instance == null) instance = new d_2();
		return instance;
	}

	/** The downloaded models of a kind (getDownloadedModels). */
	public synchronized <T> l<Set<T>> c(Class<T> kind)
	{
		Set<T> models = new LinkedHashSet<>();
		if (kind == e.c.f.b.a.d_2.class)
			for (String code : downloaded)
				models.add(kind.cast(new e.c.f.b.a.d_2.a(code).a()));
		return l.forResult(models);
	}

	/** Downloads a model (download); here it is counted as downloaded at once. */
	public synchronized l<Void> b(e.c.f.b.a.d_2 model, b conditions)
	{
		if (model == null || model.f() == null) return l.forException(new IllegalArgumentException("no model"));
		downloaded.add(model.f());
		return l.forResult(null);
	}

	/** Deletes a downloaded model (deleteDownloadedModel). */
	public synchronized l<Void> a(e.c.f.b.a.d_2 model)
	{
		if (model == null || model.f() == null) return l.forException(new IllegalArgumentException("no model"));
		downloaded.remove(model.f());
		return l.forResult(null);
	}
}
