package app.weather;

import org.json.JSONArray;

/**
 * The hourly arrays of one meteoblue forecast (data_1h). They are parallel: one index selects the
 * same hour in each.
 */
public class ForecastData {
    public JSONArray time;
    public JSONArray precipitation;
    public JSONArray snowFraction;
    public JSONArray rainSpot;
    public JSONArray temperature;
    public JSONArray feltTemperature;
    public JSONArray pictocode;
    public JSONArray windSpeed;
    public JSONArray windDirection;
    public JSONArray relativeHumidity;
    public JSONArray seaLevelPressure;
    public JSONArray precipitationProbability;
    public JSONArray convectivePrecipitation;
    public JSONArray isDaylight;
    public JSONArray uvIndex;

    /** All arrays are present and hold the same number of hours. */
    public boolean isValid() {
        JSONArray[] all = {time, precipitation, snowFraction, rainSpot, temperature, feltTemperature, pictocode, windSpeed,
                windDirection, relativeHumidity, seaLevelPressure, precipitationProbability, convectivePrecipitation, isDaylight, uvIndex};
        for (JSONArray a : all) if (a == null || a.length() != time.length()) return false;
        return true;
    }
}
