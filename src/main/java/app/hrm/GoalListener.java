/*
 * Callback fired once when a tracker's distance goal is used up.
 */
package app.hrm;

public interface GoalListener {
	public abstract void onGoalReached();
}
