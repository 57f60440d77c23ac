package app.editor;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import braille.louis.LouisTable;
import braille.louis.TranslationResult;

import org.json.JSONArray;
import org.liblouis.Louis;

import app.core2.AppContext;
import app.core2.TouchPoint;
import app.notifications.MessageInfo;
import app.notifications.MessageStore;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;

import static app.core2.AppUtils.containsChar;
import static app.core2.AppUtils.getLocalizedString;
import static app.core2.AppUtils.indexOfContaining;
import static app.core2.AppUtils.indexOfIdPrefix;

public class BrailleKeyboard extends MultitapKeyboard
{
	public TouchPoint[] touchStates = new TouchPoint[6]; // touch input data
	/**
	 * Indices 0-2 hold the left triangle and 3-5 the right, each sorted along the axis, with 0 and
	 * 3 at the ends the user touched.
	 */
	public Point[] calibrationPoints = null; // points of 2 touch triangles
	/**
	 * 0 means the triangles lie along the x axis and 1 along the y axis; -1 means not yet
	 * detected.
	 */
	public int orientation = -1; // orientation of triangles/axis

	public String[] calibrationSteps = null; // strings for calibration
	public int calibrationStep = 0; // used with calibrationSteps; 0 = no calibration

	public static Louis louis; // liblouis object
	public LouisTable currentTable = null; // current contraction table
	public LouisTable[] tables = new LouisTable[2];
	public String[] tableLabels = new String[2];
	public static String[] tableNames; // table paths
	public static String[] sortedTables; // index`description, sorted by description
	/**
	 * How far into the translator's result the text has already been emitted.
	 */
	public int consumed = 0; // for liblouis
	public StringBuilder cellBuffer = new StringBuilder(1024); // for liblouis
	public int dotsMask = 0; // bit flag containing values of active braille cells
	public int placement = 0; // 0: cell in hands; 1: cell on the table
	public boolean calibrationEnabled = false;
	public boolean sayTypedChars = false;
	public boolean sayTypedWords = false;
	public HashMap<Integer, Integer> chordCommands = new HashMap<>(64);
	public int upperLeftDot;
	public int lowerLeftDot;
	public int upperRightDot;
	public int lowerRightDot;
	public String[] helpStrings = null;
	public boolean helpMode = false;
	public boolean readingMode = false;
	public TextView cellView = null;

	public BrailleKeyboard(ReaderHost inputHost, int[] keyIds)
	{
		super(inputHost, keyIds);
		// try to load coordinates; set flip of cell axis
		calibrationPoints = loadCalibration(placement);
		if (calibrationPoints != null)
		{
			if ((orientation = detectOrientation(calibrationPoints)) < 0) // invalid coordinates
				calibrationPoints = null;
			else
				computeDotMapping(); // set possible touch bit flags to braille dot bits
		}
		// This setting is read only when stored points exist; without them calibration runs
		// anyway.
		if (calibrationPoints != null) calibrationEnabled = ((AppContext.instance.settings.getBoolean("S_10187", false))); // Store information about whether to calibrate.
		// Initialize translator and contraction tables
		if (louis == null) louis = new Louis(AppContext.instance.context);
		loadTables(false);
		AppContext app = AppContext.instance;
		String table = (app.settings.getString("S_10182", getTablePath())); // applies here only to liblouis tables
		tables[0] = new LouisTable(table);
		// Relies on loadTables having already filled tableNames and sortedTables. The sorted entry
		// is found by its numeric prefix and its description is taken after the backtick.
		tableLabels[0] = sortedTables[indexOfIdPrefix(sortedTables, indexOfContaining(tableNames, table))].split("`")[1];
		table = (app.settings.getString("S_10186", getTablePath())); // applies here only to liblouis tables
		tables[1] = new LouisTable(table);
		tableLabels[1] = sortedTables[indexOfIdPrefix(sortedTables, indexOfContaining(tableNames, table))].split("`")[1];
		currentTable = tables[0];
		// Get speech options
		sayTypedChars = (app.settings.getBoolean("S_10012", false));
		sayTypedWords = (app.settings.getBoolean("S_10013", true));
		setAutoSpace(true);
		initChordMap();
	}

	/**
	 * Returns default liblouis table path and name, based on locale and default
	 * values.
	 */
	public static String getTablePath()
	{
		String table = null; // name of main table
		String lang = null;

		try
		{
			lang = Locale.getDefault().getLanguage();
		}
		catch (Exception e)
		{
		}
		if ("sk".equals(lang)) table = "sk-g1.ctb";
		else if ("cs".equals(lang)) table = "cs.tbl";
		else table = "en-ueb-g1.ctb";
		// Only a trailing "files" is stripped: "/x/files" becomes "/x/", and the tables folder is
		// appended to that.
		return AppContext.instance.context.getFilesDir().getPath()
				.replaceAll("files$", "") + "app_louis/liblouis/tables/" + table;
	}

	/**
	 * @param direction  Regular expression determining whether a table with
	 *                   that direction should be rejected.
	 * @param path       table's full path
	 * @param reject8Dot set to true to reject 8-dot tables
	 * @return table description, or null if the file does not exist or if the
	 * table was rejected (e.g., 8-dot table)
	 */
	public static String describeTable(String direction, String path, boolean reject8Dot)
	{
		String contractionStr = (getLocalizedString("msg_uncontracted"));
		String desc = null;
		String line = null;
		int linesRead = 0;
		File file = new File(path);
		boolean is8Dot = false;
		boolean isComputer = false;

		if (file.exists() && file.isFile())
		{
			try (BufferedReader reader = new BufferedReader(new FileReader(file)))
			{
				String[] parts;

				while ((line = reader.readLine()) != null)
				{
					// Only the first 50 lines are scanned for metadata.
					if (++linesRead > 50) break; // stop after x lines
					if (!line.startsWith("#+")) continue;
					parts = line.split(":");
					if (parts == null || parts.length < 2) continue;
					parts[0] = parts[0].trim();
					parts[1] = parts[1].trim();
					if ("#+direction".equals(parts[0]))
					{
						// Tables under tables/cs are never rejected by direction.
						if (path.contains("tables/cs"));
						else if (parts[1].matches(direction)) return null;
					}
					else if ("#+language".equals(parts[0]) || "#+locale".equals(
							parts[0]))
					{
						int separator = parts[1].indexOf("-");
						// For example, "en-US" gives separator 2, then 3, and yields the language
						// "en" and the country "US". A dash at the start or end uses the whole
						// value as the language.
						if (separator > 0 && ++separator < parts[1].length())
							desc = new Locale(parts[1].substring(0, separator - 1),
											  parts[1].substring(separator)).getDisplayName();
						else desc = new Locale(parts[1]).getDisplayName();
					}
					else if ("#+contraction".equals(parts[0]))
					{
						if ("full".equals(parts[1]))
							contractionStr = (getLocalizedString("msg_contracted"));
						else if ("partial".equals(parts[1]))
							contractionStr = (getLocalizedString("msg_partialcontracted"));
					}
					else if ("#+type".equals(parts[0]))
					{
						if ("computer".equals(parts[1])) isComputer = true;
					}
					else if ("#+dots".equals(parts[0]))
					{
						if ("8".equals(parts[1])) is8Dot = true;
						if (is8Dot && reject8Dot) return null;
					}
				}
				reader.close();
			}
			catch (Exception e)
			{
			}
		}
		else return null; // file does not exist
		if (desc == null) desc = file.getName();
		desc += ", ";
		desc += (getLocalizedString(is8Dot ? "msg_8dots" : "msg_6dots"));
		if (isComputer) desc += ", " + (getLocalizedString("msg_computer"));
		if (!isComputer) desc += ", " + contractionStr;
		return desc;
	}

	/**
	 * Loads the tables if needed and returns their paths.
	 */
	public static String[] getTableNames()
	{
		loadTables(false);
		return tableNames;
	}

	public static String[] loadTables(boolean forceReload)
	{
		ArrayList<String> list;
		String desc;
		Comparator comparator;
		final Collator collator = Collator.getInstance();

		if (forceReload) sortedTables = null;
		// Only a non-empty result is cached, so an empty list is rebuilt on every call.
		if (sortedTables != null && sortedTables.length > 0) return sortedTables;
		if (louis == null) louis = new Louis(AppContext.instance.context);
		tableNames = louis.listTables();
		list = new ArrayList<>();
		for (int i = 0; i < tableNames.length; ++i)
		{
			desc = describeTable("forward", tableNames[i], true);
			// The index is kept in front of the description so a sorted entry can be traced back
			// to tableNames.
			if (desc != null) list.add(i + "`" + desc);
		}
		comparator = new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs)
			{
				int index1 = lhs.indexOf("`");
				int index2 = rhs.indexOf("`");
				// Comparing from the backtick onward keeps the index prefix out of the order.
				return collator.compare(lhs.substring(index1), rhs.substring(index2));
			}
		};
		Collections.sort(list, comparator);
		sortedTables = list.toArray(new String[list.size()]);
		// This runs after tableNames is refreshed so stored table paths are checked against the
		// current list.
		checkTableChange();
		return sortedTables;
	}

	public static void resetLouis()
	{
		if (louis != null) louis.releaseMemory();
		louis = new Louis(AppContext.instance.context);
	}

	/**
	 * Switch between two default contraction tables.
	 */
	public void switchTable()
	{
		// Any table other than tables[0] switches back to tables[0].
		if (currentTable == tables[0])
		{
			currentTable = tables[1];
			AppContext.instance.speech.speak(tableLabels[1]);
		}
		else
		{
			currentTable = tables[0];
			AppContext.instance.speech.speak(tableLabels[0]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		AppContext app = AppContext.instance;
		int touchState;

		app.speech.speak(""); // cancel speech
		// While the keyboard is off the event is not consumed.
		if (cellIndex == 0) return false;
		// 0: nothing to process here
		touchState = app.touchHelper.handleTouch(event, 0, 5, true);
		if (touchState == 0)
		{
			return true;
		}
		app.touchHelper.copyPointersTo(touchStates); // copy the touch states
		// A calibration in progress takes touches before dot decoding does.
		if (calibrationStep > 0)
			runCalibrationStep(touchState);
		else if (calibrationPoints != null && calibrationPoints.length >= 6)
			computeDots(); // calibration is available
		return true;
	}

	@Override
	public void moveCell(int direction)
	{
		AppContext r = AppContext.instance;

		if (keyboardView != null) keyboardView.setVisibility(View.GONE);
		cellIndex += direction;
		// cellIndex wraps between 0 (off) and 1 (on). Direction 0 only announces the state again.
		if (cellIndex > 1) cellIndex = 0;
		else if (cellIndex < 0) cellIndex = 1;
		// announce the keyboard state
		if (cellIndex > 0)
			r.speech.speak(inputHost
								   .translate("msg_brailleinput") + (r.settings.getBoolean("S_10268", true) ? inputHost
					.translate(placement == 0 ? "msg_inhands" : "msg_onthetable") : "") + (!app.core2.AppUtils.isUserLocked() && r.settings
					.getBoolean("S_10188", false) ? ", " + getLocalizedString("msg_shadeon") : ""));
		else r.speech.speak(inputHost.translate("msg_kbd_off"));
		if (inputHost.getOverlayView() != null)
		{
			inputHost.getOverlayView().setVisibility(cellIndex > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (cellIndex == 0) return;
		// Calibration starts when no points are stored or when the calibration setting asks for it
		// every time.
		if (calibrationPoints == null || calibrationEnabled)
		{
			startCalibrationFlow(true);
		}
		else
			rotateView(false);
	}

	/**
	 * Rotates the cell view according to the placement.
	 *
	 * @param duringCalibration rotate for the calibration instead
	 */
	public void rotateView(boolean duringCalibration)
	{
		int rotationAngle = 90;

		if (cellView == null)
		{
			cellView = (inputHost.getTextView());
			if (cellView != null)
			{
				cellView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 100);
				cellView.setTypeface(Typeface.SANS_SERIF);
			}
		}
		if (cellView == null) return;
		if (duringCalibration)
		{
			RotateAnimation rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF,
																  0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			// A zero-length animation with fill-after acts as a fixed rotation.
			rotateAnimation.setDuration(0);
			rotateAnimation.setFillAfter(true);
			cellView.setAnimation(rotateAnimation);
		}
		else if (placement == 0)
		{
			// A setting value of 1 turns the cell by -90 degrees; any other value turns it by 90.
			rotationAngle = AppContext.instance.settings.getInt("S_10189", 1) == 1 ? -90 : 90;
			RotateAnimation rotateAnimation = new RotateAnimation(0, rotationAngle, Animation.RELATIVE_TO_SELF,
																  0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(0);
			rotateAnimation.setFillAfter(true);
			cellView.setAnimation(rotateAnimation);
		}
		else if (placement == 1)
		{
			RotateAnimation rotateAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f,
																  Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(0);
			rotateAnimation.setFillAfter(true);
			cellView.setAnimation(rotateAnimation);
		}
		else return;
		cellView.setText("\u283f"); // full braille cell
	}

	/**
	 * Runs one step of the calibration; touch type 0 announces the current step.
	 */
	public void runCalibrationStep(int touchType)
	{
		String[] parts;
		int id = 0;

		if (calibrationSteps == null)
		{
			calibrationSteps = AppContext.instance.context.getResources()
					.getStringArray(R.array.braillekeyboardcalibrationstr);
			calibrationStep = 0;
		}
		if (calibrationStep == 0) AppContext.instance.vibrator.vibrate(200);
		// Entries have the form "id`prompt". Touches reach this method only while calibrationStep
		// is above 0, so entry 0 must advance on its own: id 5 or an id that does not parse.
		parts = calibrationSteps[calibrationStep].split("`");
		try
		{
			// An id that does not parse stays 0, matches no case and simply advances.
			id = Integer.valueOf(parts[0]);
		}
		catch (Exception e)
		{
		}
		switch (id)
		{
		case 1:
			// Touch type 0 only announces the prompt and waits for the next touch.
			if (touchType == 0)
			{
				AppContext.instance.speech.speakQueued(parts[1]);
				return;
			}
			if (!captureLeftPoints(touchType))
			{
				// A failed step is announced again and not advanced, so the user retries the same
				// step.
				AppContext.instance.speech.speakQueued(getLocalizedString("msg_error"));
				runCalibrationStep(0);
				return;
			}
			break;
		case 2:
			if (touchType == 0)
			{
				AppContext.instance.speech.speakQueued(parts[1]);
				return;
			}
			if (!calibrateLeftPoint(touchType))
			{
				AppContext.instance.speech.speakQueued(getLocalizedString("msg_error"));
				runCalibrationStep(0);
				return;
			}
			break;
		case 3:
			if (touchType == 0)
			{
				AppContext.instance.speech.speakQueued(parts[1]);
				return;
			}
			if (!captureRightPoints(touchType))
			{
				AppContext.instance.speech.speakQueued(getLocalizedString("msg_error"));
				runCalibrationStep(0);
				return;
			}
			break;
		case 4:
			if (touchType == 0)
			{
				AppContext.instance.speech.speakQueued(parts[1]);
				return;
			}
			if (!calibrateRightPoint(touchType))
			{
				AppContext.instance.speech.speakQueued(getLocalizedString("msg_error"));
				runCalibrationStep(0);
				return;
			}
			break;
		case 5:
			// This step needs no touch; it is spoken and passed at once.
			AppContext.instance.speech.speakQueued(parts[1]);
			break;
		}
		// After the last entry the step goes back to 0, and onTouchEvent then routes touches to
		// computeDots.
		if (++calibrationStep >= calibrationSteps.length)
		{
			calibrationStep = 0;
			return;
		}
		runCalibrationStep(0);
	}

	/**
	 * Returns the index of the calibration point nearest to the touch, searched
	 * from startIndex (inclusive) to stopIndex (exclusive).
	 *
	 * @return -1 if the range is invalid.
	 */
	public int nearestPointIndex(int startIndex, int stopIndex, TouchPoint point)
	{
		double minDistance = 1000000, testDistance;
		int minId = -1;

		// stopIndex is exclusive and at most 6, and the range must already be filled in
		// calibrationPoints.
		if (startIndex >= stopIndex || startIndex < 0 || stopIndex > 6) return -1;
		for (; startIndex < stopIndex; ++startIndex)
		{
			// The touch's start position is measured, not where it ended.
			testDistance = distance(calibrationPoints[startIndex].x, calibrationPoints[startIndex].y,
									(int) point.startX, (int) point.startY);
			// The minId check makes the first candidate win regardless of the initial distance,
			// and ties keep the lower index.
			if (minId == -1 || testDistance < minDistance)
			{
				minId = startIndex;
				minDistance = testDistance;
			}
		}
		return minId;
	}

	/**
	 * @return Euclidean distance between the two points
	 */
	public double distance(int x1, int y1, int x2, int y2)
	{
		return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

	/**
	 * Capture points and look for the coordinate orientation axis.
	 */
	public boolean captureLeftPoints(int touchType)
	{
		ArrayList<Point> listData;
		Point[] array;

		if (touchType != 12288)
		{
			AppContext.instance.speech.speakQueued(getLocalizedString("msg_error"));
			return false;
		}
		listData = new ArrayList<Point>();
		for (int i = 0; i < touchStates.length; ++i)
			if (touchStates[i].flags == 4096)
				listData.add(new Point((int) touchStates[i].startX, (int) touchStates[i].startY));
		// Exactly three touches carrying flag 4096 are needed.
		if (listData.size() != 3) return false; // we do not have a suitable number of touch points
		array = listData.toArray(new Point[listData.size()]);
		// Sorting along the axis fixes indices 0-2 in screen order. Points 3-5 stay null until the
		// right side is captured.
		orientation = detectOrientation(array);
		if (orientation < 0)
			return false;
		else
			sortPoints(array,
					   orientation);
		if (calibrationPoints == null)
			calibrationPoints = new Point[6];
		calibrationPoints[0] = array[0];
		calibrationPoints[1] = array[1];
		calibrationPoints[2] = array[2];
		AppContext.instance.vibrator.vibrate(200);
		return true;
	}

	/**
	 * Copies coordinates from touchStates and saves it to calibrationPoints (but
	 * used only in calibration flow).
	 *
	 * @return false if the expected points are not there
	 */
	public boolean captureRightPoints(int touchType)
	{
		ArrayList<Point> listData;
		Point[] array;

		if (touchType != 12288)
		{
			AppContext.instance.speech.speakQueued(getLocalizedString("msg_error"));
			return false;
		}
		listData = new ArrayList<Point>();
		for (int i = 0; i < touchStates.length; ++i)
			if (touchStates[i].flags == 4096)
				listData.add(new Point((int) touchStates[i].startX, (int) touchStates[i].startY));
		if (listData.size() != 3) return false;
		array = listData.toArray(new Point[listData.size()]);
		// The right triangle must lie along the same axis as the left one.
		if (detectOrientation(array) != orientation) return false; // orientation axis invalid
		sortPoints(array, orientation);
		calibrationPoints[3] = array[0];
		calibrationPoints[4] = array[1];
		calibrationPoints[5] = array[2];
		AppContext.instance.vibrator.vibrate(200);
		return true;
	}

	/**
	 * @return 0: points lie along the x axis; 1: along the y axis; negative
	 * if neither
	 */
	public int detectOrientation(Point[] points)
	{
		// Only points 0-2 are examined. Both segments 0-1 and 2-1 must lean the same way, and ties
		// or mixed results give -2. For example, (0,0), (100,10), (200,0) gives 0.
		if (Math.abs(points[0].x - points[1].x) > Math
				.abs(points[0].y - points[1].y) && Math
				.abs(points[2].x - points[1].x) > Math.abs(
				points[2].y - points[1].y))
			return 0;
		else if (Math.abs(points[0].x - points[1].x) < Math
				.abs(points[0].y - points[1].y) && Math.abs(points[2].x - points[1].x) < Math
				.abs(points[2].y - points[1].y))
			return 1;
		else
			return -2;
	}

	/**
	 * @param orientation 0 sorts by x, otherwise by y
	 */
	public void sortPoints(Point[] points, final int orientation)
	{
		Arrays.sort(points, new Comparator<Point>() {
			@Override
			public int compare(Point point1, Point point2)
			{
				return Integer.compare((orientation == 0) ? point1.x : point1.y,
									   (orientation == 0) ? point2.x : point2.y);
			}
		});
	}

	/**
	 * Takes data from touchStates and estimates dot point values. First, the
	 * nearest triangle point is determined. Then, based on the possible touch bit
	 * flags (from the touch interceptor) and the dots' left/right location, a flag
	 * value is calculated. Values below 64 are translated unless reading mode is
	 * on; the rest are dispatched as chords.
	 */
	public synchronized void computeDots()
	{
		dotsMask = 0;
		for (int i = 0; i < touchStates.length; ++i)
		{
			// get the nearest point
			int region = nearestPointIndex(0, 6, touchStates[i]);
			switch (touchStates[i].flags)
			{
			case 1:
			case 8:
			case 64:
			case 512:
				// Regions 0-2 use the left-side flag mapping and regions 3-5 the right-side one.
				if (region < 3)
				{
					if (touchStates[i].flags == upperLeftDot)
						dotsMask |= (int) Math.pow(2, region * 2 + 6);
					else if (touchStates[i].flags == lowerLeftDot)
						dotsMask |= (int) Math.pow(2, region * 2 + 6 + 1);
				}
				else if (touchStates[i].flags == upperRightDot)
					dotsMask |= (int) Math.pow(2, region * 2 + 6);
				else if (touchStates[i].flags == lowerRightDot)
					dotsMask |= (int) Math.pow(2, region * 2 + 6 + 1);
				break;
			case 4096:
				dotsMask |= (int) Math.pow(2, region); // plain dot
				break;
			}
		}
		// Reading mode sends plain cells to the chord map too, which is why single-dot masks such
		// as 1, 2 and 4 are mapped there.
		if (dotsMask >= 64 || readingMode)
		{
			dispatchChord(); // control chord
			return;
		}
		translateCell(); // regular translation
	}

	/***
	 * Sends the input string (from liblouis) to the host.
	 */
	public void outputText(String text)
	{
		// A result such as "\12/", one character, dots 1-6 and a slash, counts as a failed
		// translation, and both buffers are dropped so the next cell starts clean.
		if (text != null && text.matches(".[1-6][1-6]*/")) // unable to translate properly
		{
			AppContext.instance.tones.queueSilence(AppContext.instance.tones.noteFrequency(0), 100);
			cellBuffer.setLength(0);
			consumed = 0; // reset buffers
			return;
		}
		// With auto space on, all output is sent in upper case.
		if (autoSpace) text = text.toUpperCase();
		if (!helpMode)
		{
			inputHost.speakText(text, true);
			inputHost.showMessage(text);
		}
		if (!helpMode && (sayTypedWords && containsChar(text.charAt(0), " \n.,?!")))
			AppContext.instance.speech.speak(inputHost.getText());
		else if (helpMode || sayTypedChars)
			AppContext.instance.speech.speak(text);
		else if (Character.isDigit(text.charAt(0)))
			AppContext.instance.tones.playDefault(24, true);
		else if (Character.isUpperCase(text.charAt(0)))
			AppContext.instance.tones.playDefault(25, true);
		else AppContext.instance.tones.playDefault(8, true);
	}

	/**
	 * Translates dotsMask to text.
	 */
	public synchronized void translateCell()
	{
		TranslationResult result;
		String unconsumed;

		// braille patterns start at U+2800
		cellBuffer.append((char) (dotsMask + 10240));
		if (cellView != null) cellView.setText("" + (char) (dotsMask + 10240));
		// The whole buffer is translated again on every cell so multi-cell contractions can
		// resolve, and only the output beyond consumed is sent on.
		result = louis.f(currentTable, cellBuffer);
		// When no new input was taken, nothing is emitted and the cell stays in the buffer for the
		// next attempt.
		if (result.getInputLength() <= consumed)
		{
			// entered character did not produce output
			AppContext.instance.tones.playDefault(23, true);
			return;
		}
		unconsumed = result.getText().substring(consumed);
		outputText(unconsumed);
		consumed = result.getEndPosition();
	}

	/**
	 * For the left triangle, swaps points 0 and 2 if the single touch is
	 * nearest to point 2.
	 *
	 * @param touchType type from touch interceptor
	 * @return false if the touch is not valid
	 */
	public boolean calibrateLeftPoint(int touchType)
	{
		TouchPoint point = null;

		if (touchType != 4096) return false;
		for (int i = 0; i < touchStates.length; ++i)
		{
			if (touchStates[i].flags != 0)
			{
				if (point != null) return false;
				point = touchStates[i];
			}
		}
		int closest = nearestPointIndex(0, 3, point);
		// The touched end must not be the middle point. Swapping makes index 0 the end the user
		// touched.
		if (closest == 1)
			return false;
		else if (closest == 2)
		{
			Point swap = (calibrationPoints[0]);
			calibrationPoints[0] = calibrationPoints[2];
			calibrationPoints[2] = swap;
		}
		AppContext.instance.vibrator.vibrate(200);
		return true;
	}

	/**
	 * For the right triangle, swaps points 3 and 5 if the single touch is
	 * nearest to point 5, then maps the dots and saves the calibration.
	 *
	 * @param touchType type from touch interceptor
	 * @return false if the touch is not valid or saving failed
	 */
	public boolean calibrateRightPoint(int touchType)
	{
		TouchPoint point = null;

		if (touchType != 4096) return false;
		for (int i = 0; i < touchStates.length; ++i)
		{
			if (touchStates[i].flags != 0)
			{
				if (point != null) return false;
				point = touchStates[i];
			}
		}
		int closest = nearestPointIndex(3, 6, point);
		// Same rule as the left side, for indices 3-5.
		if (closest == 4)
			return false;
		else if (closest == 5)
		{
			Point swap = (calibrationPoints[3]);
			calibrationPoints[3] = calibrationPoints[5];
			calibrationPoints[5] = swap;
		}
		// The dot mapping is computed before saving because it needs the final order of both
		// triangles.
		computeDotMapping();
		AppContext.instance.vibrator.vibrate(new long[]{100, 100, 100, 100, 100, 100}, -1);
		if (!saveCalibration(calibrationPoints, placement)) return false;
		rotateView(false);
		return true;
	}

	/**
	 * Clears the cell buffer; the flag is passed on to the host.
	 */
	public void resetBuffer(boolean flushBuffer)
	{
		inputHost.setAutoScroll(flushBuffer);
		// Clearing the cells and the consumed count makes the next cell start a new translation.
		cellBuffer.setLength(0);
		consumed = 0;
	}

	/**
	 * Maps the touch bit flags to the upper and lower dots of both sides.
	 */
	public void computeDotMapping()
	{
		switch (orientation)
		{
		case 0:
			// Horizontal layout: the left side's point 0 and the right side's point 3 are compared
			// to decide which flag means upper on each side.
			if (calibrationPoints[0].y < calibrationPoints[3].y)
			{
				upperLeftDot = 64;
				upperRightDot = 512;
				lowerLeftDot = 512;
				lowerRightDot = 64;
			}
			else
			{
				upperLeftDot = 512;
				upperRightDot = 64;
				lowerLeftDot = 64;
				lowerRightDot = 512;
			}
			return;
		case 1:
			// Vertical layout: each triangle is judged by its own ends.
			if (calibrationPoints[0].y > calibrationPoints[2].y)
			{
				upperLeftDot = 1;
				lowerLeftDot = 8;
			}
			else
			{
				upperLeftDot = 8;
				lowerLeftDot = 1;
			}
			if (calibrationPoints[3].y < calibrationPoints[5].y)
			{
				upperRightDot = 1;
				lowerRightDot = 8;
			}
			else
			{
				upperRightDot = 8;
				lowerRightDot = 1;
			}
			return;
		}
	}

	/**
	 * Rotates the view for the calibration and starts it in a new thread,
	 * after a delay if requested.
	 */
	public void startCalibrationFlow(final boolean saveView)
	{
		rotateView(true);
		// The Handler is bound to the calling thread. The worker thread only waits and posts, so
		// the step itself runs on the caller's thread.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run()
			{
				scheduleCalibration(saveView, handler);
			}
		}).start();
	}

	/**
	 * Optionally waits a second, then posts advanceCalibration to the handler.
	 */
	private void scheduleCalibration(boolean flip, Handler handler)
	{
		// moveCell passes true for a one-second pause. The recalibrate chord passes false.
		if (flip)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (Exception e)
			{
			}
		}
		handler.post(new Runnable() {
			public void run()
			{
				advanceCalibration();
			}
		});
	}

	/**
	 * Runs the calibration from the current step.
	 */
	private void advanceCalibration()
	{
		runCalibrationStep(0);
	}

	/**
	 * Returns the calibration point assigned to the placement.
	 *
	 * @return null if this does not exist and must be calibrated
	 */
	public static Point[] loadCalibration(int placement)
	{
		JSONArray json = null;
		JSONArray arr;
		Point[] points;

		try
		{
			json = new JSONArray((AppContext.instance.settings.getString("S_10181", null)));
		}
		catch (Exception e)
		{
		}
		// The setting holds a JSON array indexed by placement, each entry holding 12 ints: x0, y0
		// through x5, y5. Missing, unparsable or short data returns null and forces calibration.
		if (json == null || json.length() <= placement) return null;
		arr = json.optJSONArray(placement);
		if (arr != null && arr.length() == 12)
		{
			points = new Point[6];
			for (int j = 0; j < points.length; ++j)
				points[j] = new Point(arr.optInt(j * 2), arr.optInt(j * 2 + 1));
			return points;
		}
		else
			return null;
	}

	/**
	 * Saves the points for the placement to permanent storage.
	 *
	 * @return false, if encountered an error; in this case the coordinates should be
	 * re-captured
	 */
	public static boolean saveCalibration(Point[] points, int placement)
	{
		JSONArray json;
		JSONArray arr = null;

		try
		{
			// Stored data that cannot be parsed is replaced by a new array, and the other
			// placements' entries are kept when it parses.
			json = new JSONArray((AppContext.instance.settings.getString("S_10181", null)));
		}
		catch (Exception e)
		{
			json = new JSONArray();
		}
		if (points != null) arr = new JSONArray();
		if (points != null)
		{
			for (int j = 0; j < points.length; ++j)
			{
				try
				{
					arr.put(points[j].x);
					arr.put(points[j].y);
				}
				catch (Exception e)
				{
					return false;
				}
			}
		}
		try
		{
			// Putting at a placement beyond the end pads the gap with nulls, which loadCalibration
			// reads as uncalibrated.
			json.put(placement, arr);
			SettingsStore settings = AppContext.instance.settings;
			settings.beginEdit();
			settings.setString("S_10181", json.toString());
			settings.commit();
			return true;
		}
		catch (Exception e)
		{
			AppContext.instance.tones.queueSilence(AppContext.instance.tones.noteFrequency(0), 500);
		}
		return false;
	}

	public static void checkTableChange()
	{
		String note = null;
		AppContext app = AppContext.instance;
		String name = app.settings.getString("S_10182", getTablePath());

		// A stored table no longer listed is removed so the locale default applies again. Either
		// or both removals produce a single message.
		if (indexOfContaining(tableNames, name) == -1)
		{
			note = getLocalizedString("msg_brailletablechange");
			app.settings.removeKey("S_10182");
			app.settings.commit();
		}
		name = app.settings.getString("S_10186", getTablePath());
		if (indexOfContaining(tableNames, name) == -1)
		{
			note = getLocalizedString("msg_brailletablechange");
			app.settings.removeKey("S_10186");
			app.settings.commit();
		}
		if (note == null) return;
		MessageInfo mi = new MessageInfo("Nimbus", "nimbus.example", "nimbus.example", "", note,
										 "", 0, System.currentTimeMillis(), 0L);
		MessageStore.getInstance(app.context).insertMessage(mi, true);
	}

	@Override
	public String getLabel()
	{
		return cellIndex > 0 ? inputHost
				.translate("item_tutorial_typing").substring(2) : "";
	}

	@Override
	public boolean isActive()
	{
		return cellIndex > 0;
	}

	@Override
	public void onCellChanged(int cellPlacement)
	{
		this.placement = cellPlacement;
		// The step is reset before loading so a calibration in progress for the old placement does
		// not carry over.
		calibrationStep = 0;
		// load the calibration of the placement
		calibrationPoints = loadCalibration(cellPlacement);
		if (calibrationPoints != null)
		{
			if ((orientation = detectOrientation(calibrationPoints)) < 0)
				calibrationPoints = null;
			else
				computeDotMapping();
			if (calibrationPoints != null) calibrationStep = 0;
		}
		// This announces the keyboard again and starts calibration if the new placement has no
		// points.
		moveCell(0);
		helpMode = false;
	}

	@Override
	public void skipToNextLetter()
	{

	}

	@Override
	public String getTitle()
	{
		return AppContext.instance.context
				.getString(R.string.title_braillekeyboard);
	}

	/**
	 * Runs the command mapped to dotsMask.
	 *
	 * @return false if the chord is not recognized
	 */
	public boolean dispatchChord()
	{
		if (!chordCommands.containsKey(dotsMask))
		{
			AppContext.instance.speech.speak(getLocalizedString("msg_unused"));
			inputHost.highlightRange(dotsMask, 0);
			return false;
		}
		// Help mode intercepts every command but 14, so help mode can still be switched off.
		if (speakHelp(chordCommands.get(dotsMask))) return true; // only speak the help
		inputHost.highlightRange(dotsMask, chordCommands.get(dotsMask));
		switch (chordCommands.get(dotsMask))
		{
		case 1:
			inputHost.getNavigator().moveByChar(true);
			break;
		case 2:
			inputHost.getNavigator().moveByChar(false);
			break;
		case 3:
			inputHost.getNavigator().moveByWord(true);
			break;
		case 4:
			inputHost.getNavigator().moveByWord(false);
			break;
		case 5:
			inputHost.getNavigator().moveByLine(true);
			break;
		case 6:
			inputHost.getNavigator().moveByLine(false);
			break;
		case 7:
			inputHost.getNavigator().moveToEnd();
			break;
		case 8:
			inputHost.getNavigator().moveToStart();
			break;
		case 9:
			// A zero mask appends U+2800, a blank cell, so the translator sees a word break.
			dotsMask = 0;
			translateCell();
			break;
		case 10:
			dotsMask = 0;
			translateCell();
			resetBuffer(true);
			// The buffer is reset before the newline so the newline starts a fresh translation
			// context.
			outputText("\n");
			break;
		case 11:
			// recalibrate
			calibrationPoints = null;
			startCalibrationFlow(false);
			break;
		case 12:
			switchTable();
			break;
		case 13:
			resetBuffer(false);
			break;
		case 14:
			helpMode = !helpMode;
			AppContext.instance.speech.speak(getLocalizedString(
					helpMode ? "msg_braillehelpon" : "msg_braillehelpoff"));
			break;
		case 15:
			readingMode = !readingMode;
			AppContext.instance.speech.speak(
					getLocalizedString(
							readingMode ? "msg_braillereadingmodeon" : "msg_braillereadingmodeoff"));
			break;
		case 16:
			inputHost.pauseReading();
			inputHost.getNavigator().moveByChar(false);
			inputHost.readCurrent();
			break;
		case 17:
			inputHost.pauseReading();
			inputHost.getNavigator().moveByChar(true);
			inputHost.readCurrent();
			break;
		case 18:
			inputHost.pauseReading();
			inputHost.getNavigator().moveByWord(false);
			inputHost.readCurrent();
			break;
		case 19:
			inputHost.pauseReading();
			inputHost.getNavigator().moveByWord(true);
			inputHost.readCurrent();
			break;
		case 20:
			inputHost.pauseReading();
			inputHost.getNavigator().moveByLine(false);
			inputHost.readCurrent();
			break;
		case 21:
			inputHost.pauseReading();
			inputHost.getNavigator().moveByLine(true);
			inputHost.readCurrent();
			break;
		case 22:
			inputHost.pauseReading();
			inputHost.getNavigator().moveToEnd();
			inputHost.readCurrent();
			break;
		case 23:
			inputHost.pauseReading();
			inputHost.getNavigator().moveToStart();
			inputHost.readCurrent();
			break;
		case 24:
			inputHost.hideMessage();
			break;
		case 25:
			inputHost.repeatLast();
			break;
		case 26:
			if (!inputHost.isActive())
				AppContext.instance.speech.speak(inputHost.translate("msg_not_available"));
			break;
		case 27:
			if (!inputHost.isPaused())
				AppContext.instance.speech.speak(inputHost.translate("msg_not_available"));
			break;
		case 28:
			if (!inputHost.hasText())
				AppContext.instance.speech.speak(inputHost.translate("msg_not_available"));
			break;
		case 29:
			if (!inputHost.isScrolling())
				AppContext.instance.speech.speak(inputHost.translate("msg_not_available"));
			break;
		case 500:
			inputHost.hideMessage();
			break;
		case 501:
			inputHost.onStartReading();
			break;
		case 510:
			inputHost.stopReading();
			break;
		case 511:
			if (!inputHost.readAll())
				AppContext.instance.speech.speak(getLocalizedString("msg_disabled"));
			break;
		case 513:
			if (!inputHost.readCurrent())
				AppContext.instance.speech.speak(getLocalizedString("msg_disabled"));
			break;
		case 527:
			inputHost.pauseReading();
			break;
		case 10012:
			sayTypedChars = !sayTypedChars;
			AppContext.instance.speech.speak(
					getLocalizedString("item_settingsspeech_sayTypedChars").split("`")[1] + " " + (
							!sayTypedChars ? getLocalizedString("msg_off")
										   : getLocalizedString("msg_on")));
			break;
		case 10013:
			sayTypedWords = !sayTypedWords;
			AppContext.instance.speech.speak(
					getLocalizedString("item_settingsspeech_sayTypedWords").split("`")[1] + " " + (
							!sayTypedWords ? getLocalizedString("msg_off")
										   : getLocalizedString("msg_on")));
			break;
		default:
			return false;
		}
		// Every handled command clears the translation context, so a contraction never spans a
		// command. The default branch returns before this and keeps it.
		cellBuffer.setLength(0);
		consumed = 0;
		return true;
	}

	@Override
	public String[] getMenuItems()
	{
		return null;
	}

	public boolean isHelpMode()
	{
		return helpMode;
	}

	/**
	 * Speaks the help text for a command while help mode is on. The help
	 * strings are loaded on first use.
	 *
	 * @return true if help mode handled the command
	 */
	public boolean speakHelp(int command)
	{
		// Command 14 is left out so the chord that leaves help mode still runs.
		if (helpMode && command != 14)
		{
			// The array is cached, so the rewrite of the first eight entries runs only once.
			if (helpStrings == null)
			{
				String deletePrefix;

				helpStrings = AppContext.instance.context.getResources()
						.getStringArray(R.array.braillehelpstr);
				deletePrefix = (getLocalizedString("item_universal_delete").split("`")[1]) + " ";
				// the first eight entries get ids 16-23 and the delete prefix
				for (int i = 0; i < 8; ++i) helpStrings[i] = (16 + i) + "`" + deletePrefix + helpStrings[i].split("`")[1];
			}
			int index;
			if ((index = indexOfIdPrefix(helpStrings, command)) >= 0)
				AppContext.instance.speech.speak(
						helpStrings[index].substring(helpStrings[index].indexOf("`") + 1));
			else
				AppContext.instance.speech.speak(getLocalizedString("msg_unused"));
			return true;
		}
		return false;
	}

	public void initChordMap()
	{
		chordCommands.clear();
		// chord mask -> command id
		chordCommands.put(128, 1);
		chordCommands.put(64, 2);
		// The flagged mask 64 and the plain dot mask 1 run the same command, so both input styles
		// reach it.
		chordCommands.put(1, 2);
		chordCommands.put(512, 3);
		chordCommands.put(256, 4);
		chordCommands.put(2, 4);
		chordCommands.put(2048, 5);
		chordCommands.put(1024, 6);
		chordCommands.put(4, 6);
		// 1088 is 1024 + 64, which is bits 10 and 6: upper touches nearest regions 2 and 0.
		chordCommands.put(1088, 7);
		chordCommands.put(5, 7);
		chordCommands.put(2176, 8);
		chordCommands.put(4096, 9);
		chordCommands.put(8192, 13);
		chordCommands.put(8, 1);
		chordCommands.put(16384, 10);
		chordCommands.put(16, 3);
		chordCommands.put(65536, 527);
		chordCommands.put(131072, 513);
		chordCommands.put(32, 5);
		chordCommands.put(4160, 511);
		chordCommands.put(66880, 510);
		chordCommands.put(66560, 510);
		chordCommands.put(69632, 500);
		chordCommands.put(40, 8);
		chordCommands.put(139264, 501);
		chordCommands.put(70720, 11);
		chordCommands.put(21760, 12);
		chordCommands.put(16448, 10012);
		chordCommands.put(65792, 10013);
		chordCommands.put(16704, 14);
		chordCommands.put(17728, 15);
		chordCommands.put(96, 16);
		chordCommands.put(160, 17);
		chordCommands.put(288, 18);
		chordCommands.put(544, 19);
		chordCommands.put(1056, 20);
		chordCommands.put(2080, 21);
		chordCommands.put(1120, 22);
		chordCommands.put(2208, 23);
		chordCommands.put(5184, 24);
		chordCommands.put(4352, 25);
		chordCommands.put(8196, 26);
		chordCommands.put(32772, 27);
		chordCommands.put(16388, 29);
		chordCommands.put(131076, 28);
	}

}
