/*
 * Turns a connection search result, passed as JSON under "inputdata", into a spoken list with one
 * block of items per leg of the connection. onArgumentsLoaded parses the JSON and calls
 * parseTrains, which runs parseTrain for each leg. parseTrain builds item texts, each prefixed
 * with its position and a backtick, and fills routeTexts, routeIndices and trainTimes, whose keys
 * refer to those positions. updateItem and selectItem read this shared state to render items, say
 * where a leg is now, and open notices or nested lists. Prefixes of 5000 and above mark the
 * next-stop item of the leg with index prefix minus 5000.
 */
package app.transit.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.core.KioskActivity;
import app.core.ListScreen;

/**
 * Triedáci metódy prezetnujúce výsledok vyhľadávania spojenia.
 * 
 */
public class ConnectionResultFragment extends ListScreen {
  /**
   * JSON objekt s výsledkami sa dohľadávania spojenia
   */
  public JSONObject resultJson;
  /**
   * Indikácia offline módu
   */
  public boolean offlineMode;
  /**
   * Podrobné texty (zastávky, kódy) k položke zoznamu.
   */
  public HashMap<Integer,String[]> routeTexts = new HashMap<Integer,String[]>();
  /**
   * Počiatočná pozícia v podrobnom zozname k položke zoznamu.
   */
  public HashMap<Integer,Integer> routeIndices = new HashMap<Integer,Integer>();
  /**
   * Časy príchodu na zastávky pre každý spoj (v ms).
   * Predposledná položka je meškanie v minútach (-1: neznáme),
   * posledná je kľúč do routeTexts so zastávkami spoja.
   */
  public ArrayList<long[]> trainTimes = null;	
  
  @Override
  public boolean canHandleIntent(Intent intent) { 	
    // Without a host activity nothing is shown; otherwise the intent gets a one-item placeholder
    // list and search mode 1 before the base class handles it.
    if (activity == null) return false;
    intent.putExtra("title", translate("title_transportation_connection"));
    intent.putExtra("stringarray", new String[]{"0`..."});
    intent.putExtra("searchmode", 1);
    return super.canHandleIntent(intent);  	
  } 
  
  /**
   * Vytvoření smysluplných řetězců z datového modelu v sekci 'displayText':
   *
   * @param position int
   * @param silentMode boolean 
   */
  @Override
  public void updateItem(final int position, boolean silentMode) {
    if (moveAndShow(position, silentMode) == false) return;
    String modifier = "";
    if (!silentMode && hasCodes && isDisabled(currentItem)) modifier = translate("msg_not_available");	
    String a = "", b = "";
    // Next-stop items get the leg's current stop from describeTrain, appended to the spoken text
    // and shown on the second line.
    if (currentItem >= 5000) {
      a = describeTrain(currentItem - 5000);
      currentText += " " + a;
    } else {
      // Other items are split into a label and a highlighted value at the first colon. q[1] and
      // q[2] are rejoined so a time keeps its colon: "Bratislava:10:15" shows "Bratislava:" above
      // "10:15". Text after a third colon is dropped.
      if (displayText.contains(":")) {
        String[] q = displayText.split(":");
        displayText = q[0] + ":";
        a = (q.length > 1 ? q[1] : "") + (q.length > 2 ? (":" + q[2]) : "");
        b = KioskActivity.colors.titleBackground;
      }
    }
    // The colour attribute is added only for split items, so next-stop descriptions use the
    // default colour.
    if (!b.equals("")) b = "Color='" + b + "'";	  
    bodyView.setText(Html.fromHtml(displayText + "<br/><font " + b + ">" + a + "</font>"));
    if (!silentMode) AppContext.instance.speech.speak(modifier + currentText + buildCountText());
  }
  
  /**
   * Zobrazenie podrobností k vybranej položke (zastávky, kódy, poloha spoja).
   * 
   * @param position int
   */
  @Override
  public void selectItem(final int position) {	
    String[] strings = null;
    // A position with stored details, either a leg's stop list or a train's code descriptions,
    // uses them directly.
    if (routeTexts.containsKey(position)) { // voľba trasy, tras, cesty atp.
      strings = routeTexts.get(position);	  
    } else {  
      // A next-stop item finds its stop list through the key in the last slot of the leg's
      // trainTimes entry. A missing leg, a null trainTimes or a missing list ends the selection
      // silently.
      if (position >= 5000) { // nasledujúca zastávka spoja
        try {
          long[] t = trainTimes.get(position - 5000);
          strings = routeTexts.get((int)t[t.length-1]);	
          if (strings == null) return;
        } catch (Exception e) { return; }	
      } else strings = new String[]{currentText};	  
    }	
    // A single string is shown as a notice, so an item without details repeats its own text.
    // Longer arrays open a nested list titled with the current text.
    if (strings.length == 1) showNotice(4, "", strings[0]);
    else {
      Intent intent = new Intent(getContextHost(), sk.rentario.corvus.UIUniversalActivity.class);
      intent.putExtra("uiclassname", ListScreen.class.getCanonicalName());
      intent.putExtra("title", currentText);
      intent.putExtra("stringarray", strings);
      intent.putExtra("searchmode", 1);
      // The nested list starts at the next stop not yet reached, or at the boarding stop for the
      // route item. findNextTrainIndex gives -1 once every stop is past.
      if (position >= 5000) intent.putExtra("position", findNextTrainIndex(position - 5000));
      else if (routeIndices.containsKey(position)) intent.putExtra("position", routeIndices.get(position));
      startActivityHost(intent);
    }
    
  }  
  
  @Override
  public void onArgumentsLoaded(Bundle bundle) {
    String data = bundle.getString("inputdata", null);
    // Invalid or missing JSON leaves resultJson null, and the screen closes before any parsing.
    try { resultJson = new JSONObject(data); } catch (Exception e) {}
    if (resultJson == null) {
      finishActivity();
      return;
    }
    // parseTrain reads offlineMode to leave out delay and next-stop items, so it must be set
    // before parseTrains.
    offlineMode = bundle.getBoolean("offlinemode", false);
    parseTrains();
  }

  /**
   * Nájsť index nasledujúcej zastávky spoja podľa systémového času
   * so započítaním meškania.
   * 
   * @param trainTimeArrayIndex int
   * @return int
   */
  
  public int findNextTrainIndex(int trainTimeArrayIndex) {
    long t[] = trainTimes.get(trainTimeArrayIndex);
    Calendar now = Calendar.getInstance();
    // Subtracting a known positive delay from now equals comparing delayed stop times with now.
    // With a 5-minute delay at 10:00, a stop scheduled for 9:58 still counts as next. An unknown
    // (-1) or zero delay leaves now unchanged.
    if (t[t.length - 2] > 0) now.add(Calendar.MINUTE, (int)t[t.length - 2] * -1);
    // Only the stop slots are scanned, because the last two hold the delay and the routeTexts key.
    for (int i = 0; i < t.length - 2; i++) {
      if (t[i] > now.getTimeInMillis()) return i;
    }
    return -1;
  }
  
  /**
   * Opísanie (výber-) textu aktuálne miesta spoja.
   * 
   * @param trainTimeArrayIndex int
   * @return String
   */

  public String describeTrain(int trainTimeArrayIndex) {
    long t[] = trainTimes.get(trainTimeArrayIndex);	
    int index = findNextTrainIndex(trainTimeArrayIndex);	
    try {
      // An index of -1 or a missing stop list throws, is caught, and gives an empty description.
      String key = routeTexts.get((int)t[t.length - 1])[index];	    
      // Detail entries look like "3`Name\n...", so the stop name is the text between the first
      // backtick and the first newline.
      key = key.substring(key.indexOf("`") + 1, key.indexOf("\n")); // názov zastávky
      // Only an unknown delay (-1) adds the "probably" prefix.
      return (t[t.length-2] < 0 ? (translate("msg_probably") + " ") : "") + key;
    } catch (Exception e) {}		
    return "";
  }  
  
  /**
   * Analýza spojov z výsledku vyhľadávania.
   * 
   */

  public void parseTrains() {
    ArrayList<String> strings = new ArrayList<String>(20);
    boolean failed = false;
    JSONArray trains = resultJson.optJSONArray("trains");
    if (trains != null) 
      for (int i = 0; i < trains.length(); i++) {
        // trainTimes is created on the first leg, so it stays null when the result has no legs.
        if (trainTimes == null) trainTimes = new ArrayList<long[]>(trains.length());
        failed = !parseTrain(trains.optJSONObject(i), strings, i);
        // The first failing leg stops parsing and closes the screen, and items are not replaced.
        if (failed) break;
      }   
    if (failed) finishActivity();
    else {
      // All legs append to one list, so the positions stored as keys are unique across legs.
      items = new String[strings.size()];
      items = strings.toArray(items);
    }
  }
  
  /**
   * Spojenie textov a popisov kódov do viacriadkového reťazca.
   * 
   * @param jarray JSONArray
   * @return String
   */
  
  public String joinDescriptions(JSONArray jarray) {
    if (jarray == null || jarray.length() == 0) return "";
    // Each code becomes a "text desc" line ending in a newline, ready to precede a stop entry's
    // time line.
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < jarray.length(); i++) {
      JSONObject child = jarray.optJSONObject(i);		
      if (child == null) continue;
      b.append(child.optString("text", "") + " " + child.optString("desc", "") + "\n");		  
    }
    return b.toString();
  }
  
  /**
   * Pridanie kódov ako samostatných položiek zoznamu.
   * 
   * @param j JSONArray
   * @param all ArrayList
   */
  
  public void addStopList(JSONArray j, ArrayList<String> all) {
    if (j == null || j.length() == 0) return;	
    for (int i = 0; i < j.length(); i++) {
      JSONObject stop = j.optJSONObject(i);		
      if (stop == null) continue;
      all.add(all.size() + "`" + stop.optString("text", "") + " " + stop.optString("desc", ""));
    }  	
  }
  
  /**
   * Výber položky cesty žrelezníc / autobusovej linky.
   * Do trainTimes sa vygeneruje pole časov
   * zastávok.
   * 
   * @param train JSONObject
   * @param strings ArrayList
   * @param connectionIndex int
   * @return boolean
   */

  public boolean parseTrain(JSONObject train, ArrayList<String> strings, int connectionIndex) {
    // A missing train, trainData, route or info object rejects the leg.
    if (train == null) return false;
    JSONObject trainData = train.optJSONObject("trainData");
    if (trainData == null) return false;
    JSONArray route = trainData.optJSONArray("route");
    if (route == null) return false;
    JSONArray commentArray = null;
    // Missing remarks only skip the carrier lines: the resulting null-pointer exception is caught
    // and commentArray stays null.
    try {
      JSONObject remarks = trainData.optJSONObject("remarks");	
      commentArray = remarks.optJSONArray("remarks");
    } catch (Exception e) {}	  
    JSONObject info = trainData.optJSONObject("info");
    if (info == null) return false;
    // from and to pick the boarding and alighting stops in the full route, defaulting to its first
    // and last stop.
    int from = train.optInt("from", 0);
    int to = train.optInt("to", route.length() - 1);
    JSONObject startStop = route.optJSONObject(from);
    JSONObject finishStop = route.optJSONObject(to);
    if (startStop == null || finishStop == null) return false;
    JSONArray startStopCodes = startStop.optJSONArray("fixedCodes");
    JSONArray finishStopCodes = finishStop.optJSONArray("fixedCodes");
    startStop = startStop.optJSONObject("station");
    finishStop = finishStop.optJSONObject("station");
    if (startStop == null || finishStop == null) return false;
    String dateTime1 =  train.optString("dateTime1", null);
    if (dateTime1 == null) return false;
    Calendar day = Calendar.getInstance();
    String[] splittedDateTime = dateTime1.split(" ");
    // dateTime1 must be a date and a time separated by one space, with the date as three
    // dot-separated numbers (day, month, year).
    if (splittedDateTime.length != 2) return false;
    String[] dmy = splittedDateTime[0].split("\\.");
    if (dmy.length != 3) return false;
    try {
      // Calendar months are 0-based, hence the -1. Non-numeric parts reject the leg. day becomes
      // midnight of that date, the base for computeStopTimes.
      day.set(Integer.valueOf(dmy[2]), Integer.valueOf(dmy[1]) - 1, Integer.valueOf(dmy[0])); 		
      day.set(Calendar.HOUR_OF_DAY, 0);
      day.set(Calendar.MINUTE, 0);
      day.set(Calendar.SECOND, 0);
      day.set(Calendar.MILLISECOND, 0);
    } catch (Exception e) { return false; }
    // Each prefix is the list size before adding, which equals the item's own position.
    strings.add(strings.size() + "`" + dateTime1.split(" ")[0]);
    strings.add(strings.size() + "`" + startStop.optString("name", "-") + ":" + dateTime1.split(" ")[1]);
    addStopList(startStopCodes, strings); // kódy počiatočnej zastávky
    strings.add(strings.size() + "`" + info.optString("typeName", "-") + ":" + 
        info.optString("num1", "---") + " " + info.optString("num2", ""));
    // The train's code descriptions are keyed by the position of the train item just added, so
    // selecting that item lists them.
    if (!storeFixedCodes(info, strings.size() - 1)) return false;
    // There is one slot per route stop, then the delay in minutes (-1 if absent), then the route
    // item's position.
    long[] trainTime = new long[route.length() + 2];
    trainTime[trainTime.length - 2] = train.optInt("delay", -1);
    if (trainTime[trainTime.length - 2] != -1 && !offlineMode) strings.add(strings.size() + "`" + translate("msg_hasdelay") + ":" + trainTime[trainTime.length - 2] + " min.");
    // uloženie do trainTimeArray pre neskorší prepočet
    trainTimes.add(trainTime);
    String dateTime2 =  train.optString("dateTime2", null);
    if (dateTime2 == null || dateTime2.split(" ").length < 2) return false;
    strings.add(strings.size() + "`" + finishStop.optString("name", "-") + ":" + dateTime2.split(" ")[1]);
    addStopList(finishStopCodes, strings); // kódy cieľovej zastávky	
    strings.add(strings.size() + "`" + translate("msg_routeanddetails"));
    // The route item's position is the routeTexts key of the stop list and the last trainTimes
    // slot. routeIndices maps it to from, so the list opens at the boarding stop.
    trainTime[trainTime.length - 1] = strings.size() - 1;
    // počiatočná pozícia v zozname zastávok
    routeIndices.put(strings.size() - 1, from);
    // computeStopTimes fills the last trainTimes entry, so it must run after that entry is added.
    if (!computeStopTimes(route, strings.size() - 1, day, from)) return false;
    // The next-stop item is numbered 5000 plus the leg's trainTimes index rather than by position,
    // and it is left out offline.
    if (!offlineMode) strings.add((trainTimes.size() + 5000 - 1) + "`" + translate("msg_nextstop") + ":");
    if (commentArray != null && commentArray.length() > 0) {
      for (int i = 0; i < commentArray.length(); i++) {
        JSONObject comment = commentArray.optJSONObject(i);
        if (comment == null) continue;
        if (comment.optInt("type") == 2)
          strings.add(strings.size() + "`" + translate("msg_carrier") + ":" + comment.optString("text"));
      }		
    }
    return true;
  }
  
  /**
   * Výpočet časov príchodu na zastávky
   * a vytvorenie textov trasy.
   * 
   * @param route JSONArray
   * @param callback int
   * @param day Calendar
   * @param start int
   * @return boolean
   */
  
  public boolean computeStopTimes(JSONArray route, 
		  int callback, Calendar day, int start) {
    // prechádza zastávky...
    ArrayList<String> times = new ArrayList<String>(route.length() + 10);
    JSONObject routeStop;
    routeStop = route.optJSONObject(start);
    if (routeStop == null) return false;
    String prevTime = routeStop.optString("arrTime", routeStop.optString("depTime", ""));
    String currTime;
    if (prevTime == null) return false;
    // "H:MM" is padded to "HH:MM" so that string comparison follows clock order.
    if (prevTime.length() < 5) prevTime = "0" + prevTime;
    for (int i = start - 1; i >= 0; i--) // predchádzajúce stanice - prechod cez polnoc
    {
      routeStop = route.optJSONObject(i);
      if (routeStop == null) return false;
      currTime = routeStop.optString("arrTime", routeStop.optString("depTime", ""));
      if (currTime == null) return false;
      if (currTime.length() < 5) currTime = "0" + currTime;
      // Walking back from the boarding stop, a later clock time on an earlier stop means midnight
      // was crossed. With boarding at 00:30 and the previous stop at 23:50, day moves back one
      // day.
      if (currTime.compareTo(prevTime) > 0) day.add(Calendar.DATE, -1);	
      prevTime = currTime;
    }
    // nastavenie hodín a minút z času prvej stanice
    try {
      // After the loop, prevTime is the first stop's time, so day holds that stop's date and clock
      // time.
      String[] preparsedTime = prevTime.split(":");
      day.set(Calendar.HOUR_OF_DAY, Integer.valueOf(preparsedTime[0])); 		
      day.set(Calendar.MINUTE, Integer.valueOf(preparsedTime[1]));
    } catch (Exception e) { return false; }
    long[] trainTime = trainTimes.get(trainTimes.size() - 1);
    Calendar tmp = Calendar.getInstance();
    tmp.setTimeInMillis(day.getTimeInMillis());
    for (int i = 0; i < route.length(); i++) {
      routeStop = route.optJSONObject(i);
      // Stops without a station object add no detail entry and leave their time slot at 0.
      if (routeStop == null) continue;
      JSONObject station = routeStop.optJSONObject("station");
      if (station == null) continue;
      // Each entry reads "index`name\n", then code lines, the departure (or arrival) time and the
      // distance.
      String stopText = times.size() + "`" + station.optString("name", "") + "\n";
      stopText += joinDescriptions(routeStop.optJSONArray("fixedCodes"));
      stopText += routeStop.optString("depTime", routeStop.optString("arrTime", "")) + "\n";
      stopText += routeStop.optInt("dist", 0) + " km";
      times.add(stopText);
      String arrTime = routeStop.optString("arrTime", routeStop.optString("depTime", ""));
      String parsedTime[] = arrTime.split(":");
      if (parsedTime.length != 2) return false;
      try {
        tmp.set(Calendar.HOUR_OF_DAY, Integer.valueOf(parsedTime[0])); 		
        tmp.set(Calendar.MINUTE, Integer.valueOf(parsedTime[1]));
        // A time earlier than the previous stop's time rolls over to the next day: 23:50 followed
        // by 00:10 stores 00:10 one day later.
        if (tmp.getTimeInMillis() < day.getTimeInMillis()) tmp.add(Calendar.DATE, 1);
        trainTime[i] = tmp.getTimeInMillis();
        day.setTimeInMillis(tmp.getTimeInMillis());
        AppUtils.logDebug("vlakbus", String.format("%1$tH:%1$tM %1$td.%1$tm.%1$tY", day));
      } catch (Exception e) { return false; }
    }
    // With no entries nothing is stored, so the route item falls back to a notice with its own
    // text.
    if (times.size() == 0) return true;
    String timesStringArray[] = new String[times.size()];
    timesStringArray = times.toArray(timesStringArray);
    routeTexts.put(callback, timesStringArray);
    return true;
  }

  /**
   * Uloženie popisov kódov spoja do routeTexts.
   * 
   * @param info JSONObject
   * @param value int
   * @return boolean
   */

  public boolean storeFixedCodes(JSONObject info, int value) { // pre info z daného prepravce
    JSONArray j = info.optJSONArray("fixedCodes");
    // Having no codes is not an error; this method never returns false.
    if (j == null || j.length() == 0) return true;
    ArrayList<String> all = new ArrayList<String>();
    for (int i = 0; i < j.length(); i++) {
      JSONObject child = j.optJSONObject(i);		
      if (child == null) continue;
      String key = child.optString("desc", null);
      if (key == null) continue;
      all.add(key);	  
    }
    if (all.size() == 0) return true;
    String[] s = new String[all.size()];
    s = all.toArray(s);
    routeTexts.put(value, s);
    return true;	
  } 
}
