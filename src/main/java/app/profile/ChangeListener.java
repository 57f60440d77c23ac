package app.profile;

// monitors changes in profile
public interface ChangeListener {
	public void onChanged();
}
