/*
 * Parses an hourly weather forecast in JSON into parallel per-hour arrays and groups those hours
 * into days. It then renders a day or a single hour as plain text, as colored HTML-like text, or
 * as an Android spannable that uses an icon font. loadJson must run first: it loads the shared
 * icon typeface, fills ForecastData from the "data_1h" object, reads the UTC offset from metadata,
 * and calls buildDayGroups so that days holds inclusive hour ranges. The builders then read either
 * one DayForecast or every array at a single hour index. They take label and value colors from
 * KioskActivity.colors and localized strings from AppUtils.
 */
package app.weather;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import app.navigator.GeoPoint;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.CustomTypefaceSpan;
import app.core.KioskActivity;

/**
 * Instances are mutable and reusable: each loadJson call overwrites rootJson, the arrays in data,
 * timeOffset and days.
 */
public class HourlyForecast {

  /**
   * Static, so the typeface loaded by the first loadJson call is shared by every instance. The
   * spannable builders pass it to CustomTypefaceSpan, so they need loadJson to have run at least
   * once.
   */
  public static Typeface iconTypeface;
  /**
   * Set to null at the start of loadJson and again on any parse failure, so a non-null value means
   * the last load succeeded. buildMetadataText dereferences it without a null check.
   */
  public JSONObject rootJson = null;
  /**
   * Every builder reads these arrays with the same hour index, so entry i of each array describes
   * the hour named by time entry i.
   */
  public ForecastData data = new ForecastData();
  /**
   * Rebuilt by buildDayGroups; each entry covers an inclusive range of hour indices in data.
   */
  public ArrayList<DayForecast> days = new ArrayList<>();
  /**
   * Hours added to the parsed model update time in buildMetadataText. The value stays 1 until a
   * successful load reads metadata.utc_timeoffset.
   */
  public int timeOffset = 1;

  /**
   * Splits the flat hourly arrays into days by the date part of each time entry, which is the text
   * before the first space. A group is added when a different date appears or the hours end, and
   * its endIndex is the hour just before that change, so ranges are inclusive. Always returns true.
   */
  public boolean buildDayGroups() {
    days.clear();
    String day = null;
    int startIndex = 0;
    for(int i=0; i < data.time.length(); ++i) {
      // Only the text before the first space is compared, so an entry "D 13:00" is grouped under
      // "D". A missing entry gives an empty date and therefore starts its own group.
      String d = data.time.optString(i, "").split(" ")[0];
      if(day == null || !day.equals(d)) {
        if(day != null) {
          // The previous group ends at i-1. For example, 24 entries with one date followed by a
          // new date give a first group of 0..23, and the next group starts at 24.
          DayForecast fc = new DayForecast(startIndex, i-1, day, data);
          days.add(fc);
          day = null;
        }
        // Because day was just cleared, this branch always opens the new group at i. The very
        // first iteration also lands here, since day starts as null.
        if(day == null) {
          day = d;
          startIndex = i;
        }
      }
    }
    // Closes the final group at the last index. An empty time array never sets day, so days stays
    // empty.
    if(day != null) {
      days.add(new DayForecast(startIndex, data.time.length()-1, day, data));
    }
    return true;
  }

  public ForecastData getData() {
    return data;
  }

  /**
   * An index at or past getDayCount gives null. A negative index goes straight to ArrayList.get,
   * which throws.
   */
  public DayForecast getDay(int i) {
    if(i < days.size())
      return days.get(i);
    return null;
  }

  public int getDayCount() {
    return days.size();
  }

  /**
   * Describes the forecast location from metadata: the passed title (or the metadata name when
   * title is null), model update time, height, latitude, longitude and timezone abbreviation. With
   * html, labels and values are colored through AppUtils.formatColoredText and each line ends in
   * <br/>; otherwise the parts are joined with ", ". Returns an empty string when metadata is
   * absent.
   */
  public String buildMetadataText(String title, boolean html) {
    String s = "";
    JSONObject md = rootJson.optJSONObject("metadata");
    if(md == null) return s;
    if(html) {
      s += AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_title") + " ");
      s += AppUtils.formatColoredText(KioskActivity.colors.valueColor, title != null ? title : md.optString("name",""));
      s += "<br/>";
    } else {
      s += AppUtils.getLocalizedString("msg_title");
      s += title != null ? title : md.optString("name","");
    }
    try {
      // The update time is parsed as "yyyy-MM-dd HH:mm" and shifted by timeOffset hours; for
      // example, 14:30 with an offset of 2 prints 16:30, and the date rolls over past midnight. A
      // parse failure skips only this segment, and the rest of the text is still built.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      Calendar cal = Calendar.getInstance();
      cal.setTime(sdf.parse(md.optString("modelrun_updatetime_utc")));
      cal.add(Calendar.HOUR_OF_DAY, timeOffset);
      // Prints hour:minute, then day.month.year, with the calendar fields zero-padded.
      String dateStr = String.format("%1$tH:%1$tM, %1$td.%1$tm.%1$tY", cal);
      s += html ? AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_modelupdate") + ": ") : AppUtils.getLocalizedString("msg_modelupdate");
      s += html ? AppUtils.formatColoredText(KioskActivity.colors.valueColor, dateStr) + "<br/>" : dateStr + ", ";
    } catch (Exception ex) {
    }
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("title_height") + " ") : AppUtils.getLocalizedString("title_height");
    // HTML mode prints the height through optInt, while plain mode uses optDouble with a default
    // of 0, so plain output carries a decimal part, for example 500.0.
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.valueColor, "" + md.optInt("height")) + AppUtils.getLocalizedString("msg_abovesealevel") + "<br/>" : md.optDouble("height", 0) + AppUtils.getLocalizedString("msg_abovesealevel") + ", ";
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("title_latitude") + " ") : AppUtils.getLocalizedString("title_latitude");
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.valueColor, "" + md.optDouble("latitude")) + "°<br/>" : md.optDouble("latitude", 0) + "°, ";
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("title_longitude") + " ") : AppUtils.getLocalizedString("title_longitude");
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.valueColor, "" + md.optDouble("longitude")) + "°<br/>" : md.optDouble("longitude", 0) + "°, ";
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_timezone") + ": ") : AppUtils.getLocalizedString("msg_timezone") + ": ";
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.valueColor, "" + md.optString("timezone_abbrevation")) + "<br/>" : md.optString("timezone_abbrevation", "") + ", ";
    return s;
  }

  /**
   * Searches only the hours of the given day, in time order, for the first time string that ends
   * with hour. Returns -1 when the day index is out of range or nothing matches. A shorter suffix
   * can match several hours, and the earliest one wins.
   */
  public int findHourIndex(int dayIndex, String hour) {
    if(0 <= dayIndex && dayIndex < days.size()) {
      DayForecast day = days.get(dayIndex);
      for(int i=day.hourStart; i <= day.hourEnd; ++i) {
        if(data.time.optString(i, "").endsWith(hour))
          return i;
      }
    }
    return -1;
  }

  /**
   * Builds a plain-text day summary from the DayForecast fields: sky text, precipitation, its
   * probability, the temperature range, the wind range and sunny hours. Returns an empty string
   * for an index at or past the day count.
   */
  public String buildDaySummary(int dayIndex) {
    String s = "";
    if(dayIndex >= days.size()) return s;
    DayForecast day = days.get(dayIndex);
    // The localized key is a fixed prefix followed by the day's main pictogram number.
    s += AppUtils.getLocalizedString("msg_meteo_pictoDay" + day.mainPictogram) + ", ";
    // precipitation
    s += AppUtils.getLocalizedString("msg_precipitation") + ": ";
    // The low-to-high form is used only when rainTotal exceeds humidRain by more than 2. humidRain
    // 1.2 and rainTotal 4.0 differ by 2.8 and print 1, the localized "to", then 4; with 1.2 and
    // 3.0 only 1 is printed.
    boolean haveRange = (day.rainTotal - day.humidRain) > 2;
    if(haveRange) {
      s += (int)Math.round(day.humidRain) + " " + AppUtils.getLocalizedString("msg_todatetime") + " " + (int)Math.round(day.rainTotal);
    } else {
      s+=(int)Math.round(day.humidRain);
    }
    s += "MM, ";
    // probability of precipitation
    s += AppUtils.getLocalizedString("msg_precipitationprobability") + ": " + day.precipitationProbability + "%, ";
    // temperature
    s += AppUtils.getLocalizedString("msg_temperature") + ": " + (int)Math.round(day.minTemp) + " " + AppUtils.getLocalizedString("msg_todatetime") + String.format(" " + AppUtils.getLocalizedString("msg_xdegrees"), (int)Math.round(day.maxTemp)) + ", ";
    // wind
    s += AppUtils.getLocalizedString("msg_wind") + ": " + (int)Math.round(day.minWindSpeed) + " " + AppUtils.getLocalizedString("msg_todatetime") + " " + (int)Math.round(day.maxWindSpeed) + " KM/H, ";
    // sunny hours
    s += AppUtils.getLocalizedString("msg_sunnyhours") + ": " + (int)day.weightedDays + " " + AppUtils.getLocalizedString("msg_hours");
    return s;
  }

  /**
   * Describes one hour as a series of labels and values. HTML mode colors each part and separates
   * entries with two <br/>; plain mode separates them with ", ". removeTime drops the leading
   * time, and an out-of-range index yields an empty string. The time comes from the text after the
   * first space of the time entry, so every entry needs one.
   */
  public String buildHourText(int hourIndex, boolean removeTime, boolean html) {
    String s = "";
    if (hourIndex < 0 || hourIndex >= data.time.length()) return s;
    // time
    if (!removeTime) {
      s += html ? AppUtils.formatColoredText(KioskActivity.colors.labelColor, data.time.optString(hourIndex, "").split(" ")[1] + " " + AppUtils.getLocalizedString("msg_abbreviatedhour") + ":<br/><br/>") : data.time.optString(hourIndex, "").split(" ")[1] + ": ";
    }
    // The sky text key is the prefix plus the hour's pictocode; a missing code reads as 0.
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.valueColor, AppUtils.getLocalizedString("msg_meteo_pictoSky" + data.pictocode.optInt(hourIndex))) + "<br/><br/>" : AppUtils.getLocalizedString("msg_meteo_pictoSky" + data.pictocode.optInt(hourIndex)) + ", ";
    // temperature
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_temperature") + ": ") : "";
    // Plain mode prints no temperature label and fills the localized degree format with the
    // rounded value, so 18.6 becomes 19.
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.valueColor, (int) Math.round(data.temperature.optDouble(hourIndex, 0)) + " °C") + "<br/><br/>" : String.format(AppUtils.getLocalizedString("msg_xdegrees"), (int) Math.round(data.temperature.optDouble(hourIndex, 0)));
    // apparent temperature
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_felttemperature") + ": ") : AppUtils.getLocalizedString("msg_felttemperature") + ": ";
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.valueColor, (int) Math.round(data.feltTemperature.optDouble(hourIndex, 0)) + " °C") + "<br/><br/>" : String.format(AppUtils.getLocalizedString("msg_xdegrees"), (int) Math.round(data.feltTemperature.optDouble(hourIndex, 0)));
    // precipitation
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_precipitation") + ": ") : AppUtils.getLocalizedString("msg_precipitation") + ": ";
    // optDouble without a default yields NaN for a missing value, and Math.round turns NaN into 0.
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.valueColor, (int) Math.round(data.precipitation.optDouble(hourIndex)) + " mm") + "<br/><br/>" : (int) Math.round(data.precipitation.optDouble(hourIndex)) + "MM, ";
    // probability of precipitation
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_precipitationprobability") + ": ") : AppUtils.getLocalizedString("msg_precipitationprobability") + ": ";
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.valueColor, data.precipitationProbability.optInt(hourIndex) + " %") + "<br/><br/>" : data.precipitationProbability.optInt(hourIndex) + "percent, ";
    // wind
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_wind") + ": ") : AppUtils.getLocalizedString("msg_wind") + ": ";
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.valueColor, (int) Math.round(data.windSpeed.optDouble(hourIndex)) + " km/h") + "<br/><br/>" : (int) Math.round(data.windSpeed.optDouble(hourIndex)) + " KM/H, ";
    // wind direction
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_fromdirection") + ": ") : AppUtils.getLocalizedString("msg_fromdirection") + ": ";
    // GeoPoint maps the direction in degrees to a compass string resource, which is shown with the
    // raw degrees in parentheses.
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.valueColor, AppContext.instance.context.getString(GeoPoint.compassDirectionRes(data.windDirection.optInt(hourIndex))) + " (" + data.windDirection.optInt(hourIndex) + "°)") + "<br/><br/>" : AppContext.instance.context.getString(GeoPoint.compassDirectionRes(data.windDirection.optInt(hourIndex))) + " (" + data.windDirection.optInt(hourIndex) + "°), ";
    // uv index
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_uvindex") + ": ") : AppUtils.getLocalizedString("msg_uvindex") + ": ";
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.valueColor, data.uvIndex.optInt(hourIndex) + "") + "<br/><br/>" : data.uvIndex.optInt(hourIndex) + ", ";
    // relative humidity
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_humidity") + ": ") : AppUtils.getLocalizedString("msg_humidity") + ": ";
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.valueColor, data.relativeHumidity.optInt(hourIndex) + " %") + "<br/><br/>" : data.relativeHumidity.optInt(hourIndex) + "percent, ";
    // sea level pressure
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.labelColor, AppUtils.getLocalizedString("msg_pressure") + ": ") : AppUtils.getLocalizedString("msg_pressure") + ": ";
    s += html ? AppUtils.formatColoredText(KioskActivity.colors.valueColor, data.seaLevelPressure.optInt(hourIndex) + " hPa") + "<br/><br/>" : data.seaLevelPressure.optInt(hourIndex) + "HPA, ";
    return s;
  }

  /**
   * Builds a styled day card: a label line, then min/max temperature and sun hours, then
   * precipitation and its probability, then the wind range from min to max. Each glyph from
   * iconTypeface is drawn in the label color at 0.8 size, and each value is drawn in the value
   * color. Returns null for a day index at or past the count.
   */
  public SpannableStringBuilder buildDaySpannable(int dayIndex, String label) {
    if (dayIndex >= days.size()) return null;
    DayForecast day = days.get(dayIndex);
    SpannableStringBuilder sb = new SpannableStringBuilder();
    sb.append(label + "\n");
    // Spans are exclusive at both ends, so text appended later does not extend them. That is why
    // start is read again before each append, so each span covers exactly the newly added text.
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.labelColor)), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    int start = sb.length();
    sb.append("\ue010");
    sb.setSpan(new CustomTypefaceSpan(iconTypeface), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.labelColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // temperature
    start = sb.length();
    sb.append(String.valueOf((int)Math.round(day.minTemp)) + "/" + String.valueOf((int)Math.round(day.maxTemp)) + "  ");
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.valueColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // sun duration
    start = sb.length();
    sb.append("\ue01f" + " ");
    sb.setSpan(new CustomTypefaceSpan(iconTypeface), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.labelColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    start = sb.length();
    sb.append(String.valueOf((int)day.weightedDays) + "\n");
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.valueColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // precip amount
    start = sb.length();
    sb.append("\ue016" + " ");
    sb.setSpan(new CustomTypefaceSpan(iconTypeface), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.labelColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    start = sb.length();
    // This threshold is 2 or more, and the single value shown is rainTotal. humidRain 0.4 and
    // rainTotal 2.4 give "0 - 2", while 1.0 and 2.5 give just "3".
    boolean haveRange = (day.rainTotal - day.humidRain) >= 2;
    sb.append((haveRange ? String.valueOf((int)Math.round(day.humidRain)) + " - " : "") + String.valueOf((int)Math.round(day.rainTotal)) + "  ");
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.valueColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // prob of precip
    start = sb.length();
    sb.append("\ue019" + " ");
    sb.setSpan(new CustomTypefaceSpan(iconTypeface), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.labelColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    start = sb.length();
    sb.append(String.valueOf(day.precipitationProbability) + "\n");
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.valueColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // wind
    start = sb.length();
    sb.append("\ue013" + " ");
    sb.setSpan(new CustomTypefaceSpan(iconTypeface), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.labelColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    start = sb.length();
    sb.append(String.valueOf((int)Math.round(day.minWindSpeed)) + " - " + String.valueOf((int)Math.round(day.maxWindSpeed)));
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.valueColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return sb;
  }

  /**
   * Returns null when hourIndex is negative or not below the array length. Layout is the time line,
   * then temperature and felt temperature, then precipitation and its probability, then wind
   * direction and speed.
   */
  public SpannableStringBuilder buildHourSpannable(int hourIndex) {
    if (hourIndex < 0 || hourIndex >= data.time.length()) return null;
    SpannableStringBuilder sb = new SpannableStringBuilder();
    // check wind direction
    int dir = 0;
    // Maps degrees to one of eight 45-degree sectors, rounding up when the integer remainder is 23
    // or more. 200 gives sector 4 with a remainder of 20. 350 gives 7 with a remainder of 35,
    // rounds to 8, and wraps to 0, so sector 0 covers both ends of the circle.
    int wd = data.windDirection.optInt(hourIndex) / 45;
    if (data.windDirection.optInt(hourIndex) % 45 > 22.5)
      ++wd;
    dir = wd <= 7 ? wd : 0;
    // time
    sb.append(data.time.optString(hourIndex, "").split(" ")[1] + " " + AppUtils.getLocalizedString("msg_abbreviatedhour") + ":\n");
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.labelColor)), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // temperature
    int start = sb.length();
    sb.append("\ue010");
    sb.setSpan(new CustomTypefaceSpan(iconTypeface), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.labelColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    start = sb.length();
    // A missing temperature gives NaN, which Math.round turns into 0.
    sb.append(String.valueOf((int) Math.round(data.temperature.optDouble(hourIndex))) + "  ");
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.valueColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // felt temperature
    start = sb.length();
    sb.append("\ue011" + " ");
    sb.setSpan(new CustomTypefaceSpan(iconTypeface), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.labelColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    start = sb.length();
    sb.append(String.valueOf((int) Math.round(data.feltTemperature.optDouble(hourIndex))) + "\n");
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.valueColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // precip
    start = sb.length();
    sb.append("\ue016" + " ");
    sb.setSpan(new CustomTypefaceSpan(iconTypeface), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.labelColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    start = sb.length();
    sb.append(String.valueOf((int) Math.round(data.precipitation.optDouble(hourIndex))) + "  ");
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.valueColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // prob of precipitation
    start = sb.length();
    sb.append("\ue019" + " ");
    sb.setSpan(new CustomTypefaceSpan(iconTypeface), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.labelColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    start = sb.length();
    sb.append(String.valueOf(data.precipitationProbability.optInt(hourIndex)) + "\n");
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.valueColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    // wind direction
    start = sb.length();
    // A dir outside 0..7 appends no glyph and leaves only the space; only a direction of -45 or
    // below produces that.
    switch (dir) {
      case 0: sb.append("\ue000"); break;
      case 1: sb.append("\ue002"); break;
      case 2: sb.append("\ue004"); break;
      case 3: sb.append("\ue006"); break;
      case 4: sb.append("\ue008"); break;
      case 5: sb.append("\ue00a"); break;
      case 6: sb.append("\ue00c"); break;
      case 7: sb.append("\ue00e"); break;
    }
    sb.append(" ");
    sb.setSpan(new CustomTypefaceSpan(iconTypeface), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.labelColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    sb.setSpan(new RelativeSizeSpan(0.8f), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    start = sb.length();
    sb.append(String.valueOf((int) Math.round(data.windSpeed.optDouble(hourIndex))) + "\n");
    sb.setSpan(new ForegroundColorSpan(Color.parseColor(KioskActivity.colors.valueColor)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return sb;
  }

  public int getTimeOffset() {
    return timeOffset;
  }

  /**
   * Parses jsonText and fills data from the "data_1h" object. Returns false, with rootJson null,
   * when the text is not JSON, an array is missing, data.isValid rejects the arrays, or
   * metadata.utc_timeoffset is absent. Arrays assigned before the failing step stay in data, and
   * days keeps its previous groups. On success it rebuilds days and returns true.
   */
  public boolean loadJson(String jsonText) {
    // The font is read from assets only when the static field is still empty, so later loads reuse
    // it.
    if(iconTypeface == null) {
      iconTypeface = Typeface.createFromAsset(AppContext.instance.context.getAssets(), "meteoblue_pictofont.ttf");
    }
    rootJson = null;
    try {
      rootJson = new JSONObject(jsonText);
      JSONObject hold = rootJson.getJSONObject("data_1h");
      data.time = hold.getJSONArray("time");
      data.precipitation = hold.getJSONArray("precipitation");
      data.snowFraction = hold.getJSONArray("snowfraction");
      data.rainSpot = hold.getJSONArray("rainspot");
      data.temperature = hold.getJSONArray("temperature");
      data.feltTemperature = hold.getJSONArray("felttemperature");
      data.pictocode = hold.getJSONArray("pictocode");
      data.windSpeed = hold.getJSONArray("windspeed");
      data.windDirection = hold.getJSONArray("winddirection");
      data.relativeHumidity = hold.getJSONArray("relativehumidity");
      data.seaLevelPressure = hold.getJSONArray("sealevelpressure");
      data.precipitationProbability = hold.getJSONArray("precipitation_probability");
      data.convectivePrecipitation = hold.getJSONArray("convective_precipitation");
      data.isDaylight = hold.getJSONArray("isdaylight");
      data.uvIndex = hold.getJSONArray("uvindex");
      // A failed validity check is raised as an exception so that it takes the same failure path
      // as a missing key.
      if(!data.isValid()) throw new Exception();
      timeOffset = rootJson.getJSONObject("metadata").getInt("utc_timeoffset");
    } catch (Exception ex) {
      rootJson = null;
      return false;
    }
    // Day groups depend on data.time, so they are rebuilt only after every array and the offset
    // have been read.
    return buildDayGroups();
  }
}
