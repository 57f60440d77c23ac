/*
 * Presents the points of a PointStore one at a time as a spoken list. Each point is announced by
 * name and, when a reference position and heading are known, by its distance in metres and its
 * direction relative to that heading. canHandleIntent binds the store, onArgumentsLoaded reads the
 * reference position and heading, and updateItem moves and announces the cursor. Menu actions and
 * volume keys open prompts whose answers return through onActivityResultHost by request code.
 * Adding a point is a three-step chain: name (11), then latitude (12), then longitude (13).
 * editIndex and editPoint track it until commitEdit or a cancelled result ends it.
 */
package app.navigator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class PointsListFragment extends ListDialogActivity {
  /**
   * Store the list reads from. It is bound in canHandleIntent, and onArgumentsLoaded finishes the
   * activity when it is still null.
   */
  public PointStore pointList = null;
  /**
   * Heading read from the arguments. The value -1, its default there, makes updateItem use
   * navState.azimuth instead, which it does only while compassStatus is 2.
   */
  public double lastDirection = 0;
  /**
   * Latitude and longitude that distance and direction are measured from. onArgumentsLoaded
   * discards arrays shorter than two entries.
   */
  public double[] referencePoint = null;
  public NavigatorActivity navState = null;
  public GeoPoint currentPoint = null;
  public boolean chooserMode = false;
  /**
   * Position of a point added through menu action 1 whose input chain is still open. -1 means no
   * point is pending.
   */
  public int editIndex = -1;
  public GeoPoint editPoint = null;

  @Override
  public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
    // Any cancelled result, whatever its request code, removes a pending new point. Backing out of
    // the name, latitude or longitude prompt therefore leaves no half-entered point in the store.
    if (resultCode != Activity.RESULT_OK) {
      if (editIndex >= 0) {
        pointList.removePoint(editIndex);
        editIndex = -1;
      }
      return;
    }
    switch (requestCode) {
      case 513:
        deleteSelected(false);
        break;
      case 523:
        searchPoint(data.getExtras().getString("text", ""), 1);
        break;
      case 521:
        renamePoint(itemIndex, data.getExtras().getString("text", ""));
        break;
      // Second step of the add chain: the name is stored and the latitude prompt opens with
      // request code 12, filled with the point's current latitude.
      case 11:
        editPoint.name = data.getExtras().getString("text", "");
        //start latitude input
        startInputActivity(translate("title_latitude"), "" + editPoint.latitude, ToneSequences.beepPattern, 1, -1, InputType.TYPE_CLASS_NUMBER, 1, 12);
        break;
      case 12:
        // Text that does not parse as a number leaves the latitude as it was, and the chain still
        // moves on to longitude.
        try {
          editPoint.latitude = Double.valueOf(data.getExtras().getString("text", "0.0"));
        } catch (Exception e) {
        }
        //start longitude input
        startInputActivity(translate("title_longitude"), "" + editPoint.longitude, ToneSequences.beepPattern, 1, -1, InputType.TYPE_CLASS_NUMBER, 1, 13);
        break;
      case 13:
        try {
          editPoint.longitude = Double.valueOf(data.getExtras().getString("text", "0.0"));
        } catch (Exception e) {
        }
        // Last step: the finished point is written back at editIndex and the cursor moves to it.
        commitEdit(true);
        break;
      default:
        super.onActivityResultHost(requestCode, resultCode, data);
        break;
    }
  }

  @Override
  public boolean canHandleIntent(Intent intent) {
    navState = NavigatorActivity.getInstance();
    // Without the navigator instance no store can be bound, so the intent is refused.
    if (activity == null || navState == null) {
      return false;
    }
    if (intent.hasExtra("chooser")) {
      chooserMode = intent.getBooleanExtra("chooser", false);
    }

    if (!intent.hasExtra("title")) {
      intent.putExtra("title", " ");
    }
    Bundle extras = intent.getExtras();
    // The values 1, 2 and 3 bind the navigator's route, track and places. Any other value takes a
    // serialized PointStore from the stringarray extra.
    switch (extras.getInt("bindtogroupinstance", 0)) {
      case 1:
        pointList = navState.getRoute();
        break;
      case 2:
        pointList = navState.getTrack();
        break;
      case 3:
        pointList = navState.getPlaces();
        break;
      default:
        pointList = (PointStore) intent.getSerializableExtra("stringarray");
        break;
    }
    // The base list gets empty string and selection arrays, because updateItem draws items from
    // pointList rather than from these extras.
    intent.putExtra("stringarray", new String[0]);
    intent.putExtra("multiselecteditems", new int[0]);
    if (!chooserMode) {
      ready = true;
    }
    return super.canHandleIntent(intent);
  }

  @Override
  public void updateItem(int direction, boolean silent) {
    // While loading, or with nothing to show, both borders are shown. The wait or empty message is
    // displayed and, unless silent, spoken.
    if (loading || pointList == null || pointList.size() == 0) {
      borderTopView.setVisibility(View.VISIBLE);
      borderBottomView.setVisibility(View.VISIBLE);
      bodyView.setText(translate(loading ? "msg_wait" : "msg_empty_list"));
      if (iconView != null) {
        iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(5046));
      }
      if (!silent) {
        AppContext.instance.speech.speak(bodyView.getText().toString());
      }
      return;
    }
    // The cursor moves by direction and is clamped to the list. With 5 points at index 4,
    // direction 1 gives 5, clamped back to 4, so the bottom border stays visible and the edge tone
    // plays.
    itemIndex = itemIndex + direction;
    if (itemIndex < 0) {
      itemIndex = 0;
    }
    if (itemIndex >= pointList.size()) {
      itemIndex = pointList.size() - 1;
    }
    borderTopView.setVisibility((itemIndex != 0) ? View.INVISIBLE : View.VISIBLE);
    borderBottomView.setVisibility((itemIndex != pointList.size() - 1) ? View.INVISIBLE : View.VISIBLE);
    if (!silent && (borderTopView.isShown() || borderBottomView.isShown())) {
      AppContext.instance.tones.playDefault(2, true);
    }
    currentPoint = pointList.getPoint(itemIndex);
    currentText = displayText = currentPoint.name;
    String strRange = "";
    String strDirection = "";
    // distance and direction from the reference point
    if (referencePoint != null && navState != null && (navState.compassStatus == 2 || lastDirection >= 0)) {
      strRange = GeoPoint.distanceMeters(referencePoint, new double[]{currentPoint.latitude, currentPoint.longitude}) + " M. ";
      double bearing = GeoPoint.bearingBetween(referencePoint, new double[]{currentPoint.latitude, currentPoint.longitude});
      // A non-negative lastDirection takes priority over the live azimuth as the heading the
      // bearing is made relative to.
      double relativeDirection = GeoPoint.relativeBearing(!(lastDirection >= 0) ? navState.azimuth : lastDirection, bearing);
      strDirection = strRange + "smer " + GeoPoint.directionText(relativeDirection);
      if (AppContext.instance.settings.getBoolean("S_10141", false)) {
        GeoPoint.drawCompassArrow(relativeDirection, NavigatorActivity.getInstance().audioPlayer);
      }
    }
    if (selectedItems != null) {
      // Selection is keyed by the point's id cast to int, not by list position, so a selected
      // point stays selected when positions shift.
      checkedView.setVisibility(selectedItems.contains((int) currentPoint.id) ? View.VISIBLE : View.GONE);
    }
    bodyView.setText(displayText + " " + strDirection);
    if (!silent) {
      String pfx;
      if (selectedItems != null && selectedItems.contains((int) currentPoint.id)) {
        pfx = translate("msg_selected");
      } else {
        pfx = "";
      }
      AppContext.instance.speech.speak(pfx + currentText + " " + strDirection + " " + buildCountText());
    }
  }

  @Override
  public void selectItem(int index) {
    // Selecting an item has effect only in chooser mode.
    if (!chooserMode) {
      return;
    }
    super.selectItem(index);
  }

  // position suffix, spoken when enabled by setting S_10103
  @Override
  public String buildCountText() {
    if (pointList == null || pointList.size() == 0) {
      return "";
    }
    // Bit value 2 of setting S_10103 turns the suffix on, and the default 511 has it set. For the
    // third of seven points the text is ". 3", the translated msg_of word, then "7".
    if ((AppContext.instance.settings.getInt("S_10103", 511) & 2) == 0) {
      return "";
    }
    return String.format(". %d " + translate("msg_of") + " %d", new Object[]{itemIndex + 1, pointList.size()});
  }

  @Override
  public boolean handleMenuAction(int action) {
    switch (action) {
      case 1:
        double lat, lon;
        // The new point starts at the current GPS position only when gpsStatus is 2. Otherwise it
        // starts at 0, 0.
        if (navState != null && navState.gpsStatus == 2) {
          double[] xy = navState.currentPoint;
          lat = xy[0];
          lon = xy[1];
        } else {
          lat = 0;
          lon = 0;
        }
        // The point is created with an empty name and the current time. An id of zero or less
        // after addPoint drops the edit.
        editPoint = new GeoPoint("", "", lat, lon, System.currentTimeMillis(), 0);
        pointList.addPoint(editPoint);
        if (editPoint.id <= 0) {
          editPoint = null;
        } else {
          //find editindex pointer
          editIndex = pointList.indexOfPoint(editPoint.id);
          if (editIndex >= 0) {
            //start waypoint name input
            showTextInput(translate("title_enter_description"), editPoint.name, InputType.TYPE_CLASS_TEXT, 11);
          }
        }
        break;
      // Action 522 calls deletePoint, which passes the current point to the track's
      // addPointToCurrentGroup.
      case 522:
        deletePoint(itemIndex);
        break;
      case 521:
        renamePoint(itemIndex, null);
        break;
      case 516:
        showPointInfo();
        break;
      case 513:
        deleteSelected(true);
        break;
      case 523:
        searchPoint(null, 1);
        break;
      default:
        return super.handleMenuAction(action);
    }
    return true;
  }

  //overriden to customize available menu items
  @Override
  public void onKeyActionS1() {
    //pointList chooser does not have a menu
    if (chooserMode) {
      return;
    }
    int[] allowed = null;
    PointStore track;
    try {
      track = NavigatorActivity.getInstance().getTrack();
    } catch (Exception ex) {
      track = null;
    }

    // An empty list passes a fixed set of action ids. A non-empty list passes null unless the
    // track check below narrows it.
    if (pointList.size() == 0)
      allowed = new int[]{522, 513, 521, 508, 507, 509};
    else {
      // item 522 is listed when the track already contains the current point
      if (track != null && track.containsPoint(currentPoint.id)) {
        allowed = new int[]{522};
      }
    }
    // The chosen action returns under request code 103, which onActivityResultHost hands to the
    // base class.
    startIntList(translate("title_menu"), R.array.navigation_pointslistcontextstr, allowed, 0, 103);
  }

  @Override
  public void onArgumentsLoaded(Bundle args) {
    if (pointList == null) {
      finishActivity();
      return;
    }
    referencePoint = args.getDoubleArray("referencepoint");
    // A reference needs both latitude and longitude, so a shorter array turns off distance and
    // direction.
    if (referencePoint != null && referencePoint.length < 2) {
      referencePoint = null;
    }
    lastDirection = args.getDouble("lastdirection", -1);
    // navState is fetched again here so that updateItem works with the current navigator instance.
    navState = NavigatorActivity.getInstance();
  }

  @Override
  public void deselectRange(int rangeType) {
    if (selectedItems == null || pointList == null || pointList.size() == 0) {
      return;
    }
    int fromIndex, toIndex, oldIndex;
    // Range 1 covers the items before the cursor, excluding the cursor's own item. Range 2 covers
    // the cursor's item through the end. Range 3 clears every selection.
    switch (rangeType) {
      case 1:
        fromIndex = 0;
        toIndex = itemIndex;
        break;
      case 2:
        fromIndex = itemIndex;
        toIndex = pointList.size();
        break;
      case 3:
        selectedItems.clear();
        updateItem(0, false);
        return;
      default:
        return;
    }
    oldIndex = itemIndex;
    itemIndex = fromIndex;
    // The loop walks itemIndex with silent updateItem calls. It must break at the last item,
    // because updateItem clamps there and itemIndex would never reach toIndex. Example: with 4
    // points and the cursor at 2, range 1 removes the ids at positions 0 and 1.
    for (; itemIndex < toIndex; ) {
      GeoPoint point = pointList.getPoint(itemIndex);
      selectedItems.remove((int) point.id);
      if (itemIndex != pointList.size() - 1) {
        updateItem(1, true);
      } else {
        break;
      }
    }
    // After the silent walk the cursor is restored and the item is announced once.
    itemIndex = oldIndex;
    updateItem(0, false);
  }

  @Override
  public void onVolumeUpPress() {
    if (state == 1) {
      searchPoint(null, 1);
    } else {
      super.onVolumeUpPress();
    }
  }

  @Override
  public void selectRange(int rangeType) {
    if (selectedItems == null || pointList == null || pointList.size() == 0) {
      return;
    }
    int fromIndex, toIndex, oldIndex;
    switch (rangeType) {
      case 1:
        fromIndex = 0;
        toIndex = itemIndex;
        break;
      case 2:
        fromIndex = itemIndex;
        toIndex = pointList.size();
        break;
      // Range 3 replaces the selection with every point instead of adding to it.
      case 3:
        selectedItems.clear();
        fromIndex = 0;
        toIndex = pointList.size();
        break;
      default:
        return;
    }
    oldIndex = itemIndex;
    itemIndex = fromIndex;
    // Same walk as in deselectRange; the break at the last item keeps the clamped updateItem from
    // looping forever.
    for (; itemIndex < toIndex; ) {
      GeoPoint point = pointList.getPoint(itemIndex);
      selectedItems.add((int) point.id);
      if (itemIndex == pointList.size() - 1) {
        break;
      }
      updateItem(1, true);
    }

    itemIndex = oldIndex;
    updateItem(0, false);
  }

  @Override
  public void toggleSelection() {
    // currentPoint is the item updateItem last showed, so toggling acts on the point just
    // announced.
    if (selectedItems == null || pointList.size() == 0) {
      return;
    }
    Integer itemId = (int) currentPoint.id;
    if (selectedItems.contains(itemId)) {
      selectedItems.remove(itemId);
    } else {
      selectedItems.add(itemId);
    }
    updateItem(0, false);
  }

  /**
   * Adds the point at index to the current group of the navigator's track. Nothing happens when
   * the point or the track is missing, including when fetching the track throws.
   */
  public void deletePoint(int index) {
    GeoPoint point = pointList.getPoint(index);
    if (point == null) {
      return;
    }
    PointStore track;
    try {
      track = NavigatorActivity.getInstance().getTrack();
    } catch (Exception ex) {
      track = null;
    }
    if (track == null) {
      return;
    }
    track.addPointToCurrentGroup(point);
  }

  public void searchPoint(String str, int direction) {
    if (pointList.size() == 0 || "".equals(str)) {
      return;
    }

    // A null string opens a text editor whose answer returns as request 523 and re-enters here
    // with the text. direction only sets the kbdindex extra.
    if (str == null) {
      //prompt user for string
      Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
      intent.putExtra("text", "");
      intent.putExtra("title", translate("title_find_contacts"));
      intent.putExtra("kbdindex", direction);
      intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
      startActivityForResultHost(intent, 523);
      return;
    }
    // The search starts at the cursor's own item and runs forward with a case-sensitive substring
    // match, without wrapping. With the cursor at 3, a match only at index 1 is reported as not
    // found.
    int searchIndex = itemIndex;
    for (; searchIndex < pointList.size(); ) {
      GeoPoint point = pointList.getPoint(searchIndex);
      if (point.name.contains(str))
        break;
      searchIndex++;
    }
    if (searchIndex >= pointList.size()) {
      showNoticeCode(4, "", translate("msg_textnotfound"), -1);
    } else {
      itemIndex = searchIndex;
      updateItem(0, false);
    }
  }


  /**
   * With true, editPoint is written at editIndex and the cursor moves to it. With false, the
   * pending point is removed after its id is looked up again. Both cases end the edit by resetting
   * editIndex and editPoint.
   */
  public void commitEdit(boolean commitMode) {
    if (commitMode) {
      pointList.updatePoint(editIndex, editPoint);
      itemIndex = editIndex;
      updateItem(0, false);
    } else {
      pointList.removePoint(pointList.indexOfPoint(editPoint.id));
    }
    editIndex = -1;
    editPoint = null;
  }

  public void deleteSelected(boolean prompt) {
    if (pointList.size() == 0) {
      return;
    }
    // With prompt set, only the ok/cancel list is shown. Its OK result returns as request 513 and
    // calls back with prompt false to delete.
    if (selectedItems.size() == 0) //delete current item
    {
      if (prompt) {
        showIntList(translate("title_deleteitem"), R.array.okcancelstr, 513);
        return;
      } else if (!pointList.removePoint(itemIndex)) {
        return;
      }
    } else //delete selected items
    {
      if (prompt) {
        showIntList(translate("title_deleteitems") + " (" + String.valueOf((selectedItems.size())) + ")", R.array.okcancelstr, 513);
        return;
      } else {
        // Ids are copied to an array before removal, and each position is looked up again, because
        // every removal shifts the positions of later points.
        Integer[] array = selectedItems.toArray(new Integer[selectedItems.size()]);
        int pos;
        for (Integer itemId : array) {
          pos = pointList.indexOfPoint(itemId);
          if (pos >= 0) {
            pointList.removePoint(pos);
          }
        }
        selectedItems.clear();
      }
    }
    //re-position (in case we have deleted last item)
    if (itemIndex >= pointList.size()) {
      itemIndex = 0;
    }
    // The store-wide orphan cleanup runs after removal and before the list is refreshed.
    PointStore.deleteOrphanPoints();
    updateItem(0, false);
  }

  public void renamePoint(int index, String str) {
    if (pointList.size() == 0) {
      return;
    }
    // null opens the rename prompt with the current name (request 521), whose answer calls back
    // with the text. An empty answer leaves the name unchanged.
    if (str == null) {
      GeoPoint point = pointList.getPoint(index);
      if (point == null) {
        return;
      }
      showTextInput(translate("title_rename"), point.name, InputType.TYPE_CLASS_TEXT, 521);
      return;
    }
    if ("".equals(str)) {
      return;
    }
    if (!pointList.renamePoint(index, str)) {
      showNoticeCode(1, "", translate("msg_error"), -1);
    }
  }

  public void showPointInfo() {
    if (currentPoint == null) {
      return;
    }
    StringBuilder message = new StringBuilder();
    // Each line is a coloured label and value ended by <br/>, giving name, latitude and longitude,
    // shown as notice code 12.
    message.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_title"))).append(" ").append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, currentPoint.name)).append("<br/>");
    message.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("title_latitude"))).append(" ").append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, "" + currentPoint.latitude)).append("<br/>");
    message.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("title_longitude"))).append(" ").append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, "" + currentPoint.longitude)).append("<br/>");
    showNoticeCode(12, "", message.toString(), -1);
  }

  // drops a new point whose input was not finished
  @Override
  public void finishActivity() {
    // The pending point is removed through commitEdit(false) before the base class closes.
    if (editIndex >= 0) {
      commitEdit(false);
    }
    super.finishActivity();
  }

  @Override
  public void onVolumeUpShort() {
    // While state is 1, volume-up opens the search prompt. This handler passes -1 as kbdindex and
    // onVolumeUpPress passes 1.
    if (state == 1) {
      searchPoint(null, -1);
    } else {
      super.onVolumeUpShort();
    }
  }
}
