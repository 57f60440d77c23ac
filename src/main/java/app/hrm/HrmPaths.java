package app.hrm;

import app.core2.AppContext;

/**
 * Folders of the workout module under the data folder's "sports" folder: one settings file per
 * sports profile, and the workout logs.
 */
public interface HrmPaths {
	String PROFILES_PATH = AppContext.instance.dataDir + "/sports/profiles";
	String LOGS_PATH = AppContext.instance.dataDir + "/sports/logs";
}
