/*
 * Summarises one day of an hourly forecast when the object is built. The constructor walks hour
 * indices hourStart to hourEnd of the shared ForecastData arrays. It keeps temperature, wind and
 * humidity extremes, rain sums and the highest precipitation probability, and sorts each hour's
 * pictocode into a numbered class through addCount. The class tallies are then sorted, and the
 * class with the most hours whose isDaylight value is positive becomes mainPictogram, with ties
 * broken by total hours. addCount reads the data field, so data is assigned before the loop
 * starts.
 */
package app.weather;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class DayForecast {
    // Časový rozsah hodín v dni (vrátane začiatočnej aj koncovej hodiny)
    public int hourStart;
    public int hourEnd;
    /**
     * Date of the day as text. WeatherDaysFragment compares it with "yyyy-MM-dd" strings and
     * parses it after appending " 00:00".
     */
    public String dateText;
    public ForecastData data;

    public double minTemp;
    public double maxTemp;
    public double minWindSpeed;
    public double maxWindSpeed;
    public double rainTotal;     // Celkový úhrn zrážok
    public double humidRain;     // Zrážky pri vlhkosti > 70
    public int maxHumidity;
    public int precipitationProbability; // Najvyššia pravdepodobnosť zrážok v dni (%)
    public int mainPictogram;    // Dominantný piktogram
    public double weightedDays;  // Vážený počet hodín s kladným príznakom rainFlag
    public Object[] sortedCounts; // Triedy piktogramov zoradené podľa výskytu

    public DayForecast (int hourStart, int hourEnd, String dateText, ForecastData data) {
        this.hourStart = hourStart;
        this.hourEnd = hourEnd;
        this.dateText = dateText;
        this.data = data;
        // These starting values let the first hour read replace them. If no hour gets as far as
        // the temperature read, minTemp stays 1000 and maxTemp stays -1000.
        minTemp = 1000;
        maxTemp = -1000;
        minWindSpeed = 1000;
        maxWindSpeed = 0;
        rainTotal = 0;
        humidRain = 0;
        weightedDays = 0;
        maxHumidity = 0;

        // [piktogram][počet hodín, počet hodín s kladným príznakom rainFlag]
        HashMap<Integer,int[]> pictogramTable = new HashMap<>();

        // Each hour has its own try block, so a failing read skips only the rest of that hour. The
        // opt reads of rain, humidity and probability come first, so they are kept even when a
        // later getDouble or getInt throws on a temperature, wind or pictocode value.
        for (int hour = hourStart; hour <= hourEnd; hour++) {
            try {
                double hourRain = data.precipitation.optDouble(hour);
                int humidity = data.relativeHumidity.optInt(hour);
                rainTotal += hourRain;
                // Only rain in hours above 70 percent humidity counts here: 0.4 at 80 adds 0.4,
                // but the same rain at exactly 70 adds nothing.
                if ((hourRain > 0) && humidity > 70) humidRain += hourRain;
                if (humidity > maxHumidity) maxHumidity = humidity;
                int probability = data.precipitationProbability.optInt(hour);
                if (probability > precipitationProbability) precipitationProbability = probability;

                double temperature = data.temperature.getDouble(hour);
                if (temperature < minTemp) minTemp = temperature;
                if (temperature > maxTemp) maxTemp = temperature;

                double windSpeed = data.windSpeed.getDouble(hour);
                if (windSpeed < minWindSpeed) minWindSpeed = windSpeed;
                if (windSpeed > maxWindSpeed) maxWindSpeed = windSpeed;

                // Pictocodes map to classes 1 to 17, and codes outside 1 to 35 add nothing. Codes
                // 23 to 26, 29, 30, 33 and 34 add the hour to two classes. weightedDays grows by
                // 1.0 for codes 1 to 6 and 13 to 15, and by 0.5 for codes 7 to 12, but only when
                // isDaylight is positive. For example, three such hours of code 2 plus two of code
                // 8 give 4.0.
                switch (data.pictocode.getInt(hour)) {
                    case   1: addCount(1, hour, 1, pictogramTable);
                        if (data.isDaylight.getInt(hour) > 0) weightedDays += 1.0d;
                        break;
                    case   2:
                    case   3:
                    case   4:
                    case   5:
                    case   6: addCount(2, hour, 1, pictogramTable);
                        if (data.isDaylight.getInt(hour) > 0) weightedDays += 1.0d;
                        break;
                    case   7:
                    case   8:
                    case   9:
                    case  10:
                    case  11:
                    case  12: addCount(3, hour, 1, pictogramTable);
                        if (data.isDaylight.getInt(hour) > 0) weightedDays += 0.5d;
                        break;
                    case  13: addCount(1, hour, 1, pictogramTable);
                        if (data.isDaylight.getInt(hour) > 0) weightedDays += 1.0d;
                        break;
                    case  14:
                    case  15: addCount(2, hour, 1, pictogramTable);
                        if (data.isDaylight.getInt(hour) > 0) weightedDays += 1.0d;
                        break;
                    case  16:
                    case  17:
                    case  18: addCount(5, hour, 1, pictogramTable); break;
                    case  19:
                    case  20:
                    case  21: addCount(3, hour, 1, pictogramTable); break;
                    case  22: addCount(4, hour, 1, pictogramTable); break;
                    case  23:
                    case  25: addCount(6, hour, 1, pictogramTable);
                              addCount(14, hour, 1, pictogramTable);
                        break;
                    case  24:
                    case  26:
                    case  29: addCount(9, hour, 1, pictogramTable);
                              addCount(15, hour, 1, pictogramTable);
                        break;
                    case  27:
                    case  28: addCount(8, hour, 1, pictogramTable);
                        break;
                    case  30: addCount(6, hour, 1, pictogramTable);
                              addCount(8, hour, 1, pictogramTable);
                        break;
                    case  31: addCount(7, hour, 1, pictogramTable);
                        break;
                    case  32: addCount(10, hour, 1, pictogramTable);
                        break;
                    case  33: addCount(12, hour, 1, pictogramTable);
                              addCount(16, hour, 1, pictogramTable);
                        break;
                    case  34: addCount(13, hour, 1, pictogramTable);
                              addCount(17, hour, 1, pictogramTable);
                        break;
                    case  35: addCount(11, hour, 1, pictogramTable);
                        break;
                }
            } catch (Exception e) {
            }
        }

        // Zoraď do poľa [piktogram, počet, počet hodín s príznakom] podľa tretieho a potom druhého údaja
        sortedCounts = new Object[pictogramTable.size()];
        int i = 0;
        for (Integer key: pictogramTable.keySet()) {
            // Each entry is a triple of class, total hours and hours with positive isDaylight.
            sortedCounts[i] = new int[] {key, pictogramTable.get(key)[0], pictogramTable.get(key)[1]};
            i++;
        }
        // Entries are sorted ascending by the third value, then by the second, so the last entry
        // wins. Class 2 with 5 hours, 3 flagged, sorts before class 3 with 8 hours, 3 flagged.
        // Entries tied on both values keep HashMap iteration order, because the sort is stable.
        Arrays.sort(sortedCounts, (Object o1, Object o2) -> {
            int diff;
            diff = ((int[])o1)[2] - ((int[])o2)[2];
            if (diff != 0) return diff;
            return ((int[])o1)[1] - ((int[])o2)[1];
        });
        // With no tallied class, mainPictogram keeps its default 0, which WeatherDaysFragment
        // checks before indexing iconsDay.
        if (sortedCounts.length > 0) mainPictogram = ((int[])sortedCounts[sortedCounts.length - 1])[0];
    }

    /**
     * Stores a new array for the class holding total plus count, and flagged total plus count when
     * isDaylight at that hour is positive. A class seen for the first time starts from count
     * alone.
     */
    public void addCount (int pictogramClass, int hour, int count, HashMap<Integer,int[]> pictogramTable) {
        // [počet, počet hodín s príznakom]
        if (pictogramTable.containsKey(pictogramClass)) {
            pictogramTable.put(pictogramClass, new int[] {
                pictogramTable.get(pictogramClass)[0] + count,
                pictogramTable.get(pictogramClass)[1] + ((data.isDaylight.optInt(hour) > 0) ? count : 0)
            });
        } else {
            pictogramTable.put(pictogramClass, new int[] {count, (data.isDaylight.optInt(hour) > 0) ? count : 0});
        }
    }

}
