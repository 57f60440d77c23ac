/*
 * Holds one scheduled job: either a single moment in epoch milliseconds, or a five-field cron
 * expression parsed into sorted sets of allowed minutes, hours, days of month, months and
 * weekdays. parseExpression or setOneTime fills these, and computeNext then finds the first
 * matching moment after a given time and stores it in the next* fields. getNextTime and getField
 * turn those fields back into a time while valid is true. The Calendar is shared by computeNext,
 * nextDayOfMonth, getField and getNextTime, and each sets it before reading, so one instance must
 * not be used by two threads at once.
 */
package app.cron;

import android.content.Context;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import app.core2.AppUtils;

import sk.rentario.corvus.R;

public class CronJob
{
	public String name = null;
	public String arguments = null;
	/**
	 * A value of -1 marks a recurring job; any other value makes isOneTime true and the cron sets
	 * are ignored.
	 */
	public long oneTimeMillis = -1;
	public TreeSet<Integer> minutes = new TreeSet<>();
	public TreeSet<Integer> hours = new TreeSet<>();
	public TreeSet<Integer> daysOfMonth = new TreeSet<>();
	public TreeSet<Integer> months = new TreeSet<>();
	/**
	 * Holds Calendar.DAY_OF_WEEK numbers, so 1 is Sunday and 7 is Saturday.
	 */
	public TreeSet<Integer> daysOfWeek = new TreeSet<>();
	/**
	 * Set only by computeNext; while false, getNextTime returns 0 and getField returns -1.
	 */
	public boolean valid = false;
	public Calendar calendar = Calendar.getInstance();
	public boolean exact = false;
	/**
	 * The result of computeNext, with nextMonth counted from 1 rather than from Calendar's 0.
	 */
	public int nextHour, nextMinute, nextDayOfMonth, nextMonth, nextYear;

	public CronJob(String id, String name, String arguments)
	{
		// This only affects week-based fields; DAY_OF_WEEK numbering stays Sunday = 1.
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		this.name = name;
		this.arguments = arguments;
	}
	
	/**
	 * Takes a comma-separated list of weekday codes with Sunday as 1, and returns "---" for null
	 * input or when any code cannot be looked up.
	 */
	public static String describeDays(Context c, String daysIni)
	{
		String days = "---";
		if(daysIni == null)
		{
			return days;
		}
		daysIni = daysIni.trim();
		// some text via resources
		if(daysIni.equals("*") || daysIni.equals("1,2,3,4,5,6,7"))
		{
			// Resource strings here hold several backtick-separated parts, and the second part is
			// the one shown.
			days = AppUtils.getLocalizedString("value_medicines_ingestion_daysDaily").split("`")[1];
		}
		else if(daysIni.equals("1,7"))
		{
			days = AppUtils.getLocalizedString("value_medicines_ingestion_daysWeekend").split("`")[1];
		}
		else if(daysIni.equals("2,3,4,5,6"))
		{
			days = AppUtils.getLocalizedString("value_medicines_ingestion_daysWorking").split("`")[1];
		}
		else
		{
			// When Sunday is present it starts the text, and the loop below adds the other days in
			// front of it, so Sunday ends up last.
			if(daysIni.startsWith("1"))
			{
				days = AppUtils.getLocalizedString("item_sunday").split("`")[1];
			}
			else
			{
				days = "";
			}
			// A lone "1" needs nothing but the Sunday name.
			if(days.length() > 0 && daysIni.length() < 3)
			{
				return days;
			}	
			String[] daysIniArray = daysIni.split(",");
			String[] daysStringArray = c.getResources().getStringArray(R.array.weekdaysstr);
			boolean sunday = true;
			if(days.length() > 0)
			{
				sunday = false;
			}
			// Walks backwards and prepends each name, so the output keeps the input order. When
			// Sunday was handled, the bound stops before index 0, which is its "1". Otherwise it
			// goes down to index 0. For "1,3,5", code 5 is added first, then code 3, giving the
			// names for 3 and 5 followed by Sunday.
			for(int i = daysIniArray.length - 1; i > (0 + ((sunday) ? -1 : 0)); i--)
			{
				try
				{
					days = daysStringArray[AppUtils.indexOfIdPrefix(daysStringArray, 
					Integer.valueOf(daysIniArray[i]))].split("`")[1] + 
					((days.length() > 0) ? ", " : "") + days;
				}
				catch(Exception ex)
				{
					return "---";
				}
			}
		}
		return days;
	}
	
	/**
	 * Works like an odometer: each field picks the next allowed value, and "again" carries into
	 * the next larger field when a field wraps to its first value. Whenever a larger field moves
	 * forward, the smaller fields are reset to their first values. A result exactly at from's
	 * minute is skipped because the minute search is strictly higher. Example: minutes {0,30},
	 * hours {8}, every day, from 8:45 on the 10th gives minute 0 with carry, then hour 8 with
	 * carry, then day higher(10) = 11, so the result is 8:00 on the 11th.
	 */
	public boolean computeNext(long from)
	{
		valid = false;
		if(isOneTime())
		{
			valid = (oneTimeMillis > from);
			return valid;
		}
		calendar.setTimeInMillis(from);
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int monthday = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH)+1;
		int year = calendar.get(Calendar.YEAR);
		boolean again = false;
		//minute
		Integer higherMinute = minutes.higher(minute);
		if(higherMinute != null)
		{
			nextMinute = higherMinute;
		}
		else
		{
			nextMinute = minutes.first();
			again = true;
		}
		// hour
		// if we have found next minute on the next round, we want to allow us spilling
		// over to the next hour, otherwise no
		Integer higherHour = (again) ? hours.higher(hour) : hours.ceiling(hour);
		if(higherHour != null)
		{
			nextHour = higherHour;
			if(nextHour > hour)
			{
				nextMinute = minutes.first();
			}
			again = false;
		}
		else
		{
			nextMinute = minutes.first();
			nextHour = hours.first();
			again = true;
		}
		// day
		nextDayOfMonth = -1;
		// With fewer than seven weekdays allowed, a day must match both sets, so nextDayOfMonth
		// checks each candidate's weekday. With all seven, only daysOfMonth matters.
		if(daysOfWeek.size() < 7)
		{
			nextDayOfMonth = nextDayOfMonth(from, again);
			if(nextDayOfMonth == -1)
			{
				// we have no more days for the current month, still not relevant
				// lets advance to the next month
				calendar.setTimeInMillis(from);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.add(Calendar.MONTH, 1);
				// Searches from the 1st of the next month, inclusive.
				nextDayOfMonth = nextDayOfMonth(calendar.getTimeInMillis(), false);
				// we've set a lot of stuff, so the again has to be switched
				nextMinute = minutes.first();
				nextHour = hours.first();
				again = true;
			}
			else if(again || nextDayOfMonth != monthday)
			{
				// we've moved to another day, so the again has to be switched
				nextMinute = minutes.first();
				nextHour = hours.first();
				again = false;
			}
		}
		else
		{
			Integer higherDay = (again) ? daysOfMonth.higher(monthday) : daysOfMonth.ceiling(monthday);
			if(higherDay == null)
			{
				// we're near the end of month, get the lower day of next month
				nextMinute = minutes.first();
				nextHour = hours.first();
				nextDayOfMonth = daysOfMonth.first();
				again = true;
			}
			else
			{
				nextDayOfMonth = higherDay;
				if(nextDayOfMonth > monthday)
				{
					nextMinute = minutes.first();
					nextHour = hours.first();
				}
				again = false;
			}
		}
		// month
		Integer higherMonth = (again) ? months.higher(month) : months.ceiling(month);
		again = false;
		if(higherMonth != null)
		{
			nextMonth = higherMonth;
			if(nextMonth > month)
			{
				nextMinute = minutes.first();
				nextHour = hours.first();
				if(daysOfWeek.size() < 7)
				{
					// A new month has different weekdays, so the day must be searched again from
					// its 1st.
					calendar.setTimeInMillis(from);
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					calendar.set(Calendar.MONTH, nextMonth - 1);
					nextDayOfMonth = nextDayOfMonth(calendar.getTimeInMillis(), false);
				}
				else
				{
					nextDayOfMonth = daysOfMonth.first();
				}
			}
		}
		else
		{
			nextMinute = minutes.first();
			nextHour = hours.first();
			nextMonth = months.first();
			if(daysOfWeek.size() < 7)
			{
				// The search moves to the 1st of the first allowed month of the following year.
				calendar.setTimeInMillis(from);
				calendar.add(Calendar.YEAR, 1);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.MONTH, nextMonth - 1);
				nextDayOfMonth = nextDayOfMonth(calendar.getTimeInMillis(), false);
			}
			else
			{
				nextDayOfMonth = daysOfMonth.first();
			}
			again = true;
		}
		// year
		nextYear = year;
		if(again)
		{
			nextYear += 1;
		}
		// make sure this date is really real
		if(nextDayOfMonth > 28)
		{
			calendar.set(Calendar.HOUR_OF_DAY, nextHour);
			calendar.set(Calendar.MINUTE, nextMinute);
			calendar.set(Calendar.YEAR, nextYear);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.MONTH, nextMonth - 1);
			int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			if(max < nextDayOfMonth)
			{
				// it's invalid. Go to the next month
				// set the HOUR & MIN to zero, so if we jump to the middle of the month
				// the HOUR & MIN from this jump do not go along
				calendar.add(Calendar.MONTH, 1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				// For example, day 31 in a 30-day month restarts the search from the 1st of the
				// following month.
				return computeNext(calendar.getTimeInMillis());
			}
		}
		valid = true;
		return valid;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getArguments()
	{
		return arguments;
	}
	
	public int getField(int field)
	{
		if(!valid)
		{
			return -1;
		}
		if(isOneTime())
		{
			calendar.setTimeInMillis(oneTimeMillis);
		}
		else
		{
			// Seconds and milliseconds are zeroed so the result falls exactly on the minute.
			calendar.set(nextYear, nextMonth - 1, nextDayOfMonth, nextHour, nextMinute, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}
		return calendar.get(field);
	}
	
	public long getNextTime()
	{
		if(!valid)
		{
			return 0;
		}
		if(isOneTime())
		{
			return oneTimeMillis;
		}
		calendar.set(nextYear, nextMonth - 1, nextDayOfMonth, nextHour, nextMinute, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	public boolean isValid()
	{
		return valid;
	}
	
	public boolean isExact()
	{
		return exact;
	}
	
	public boolean isOneTime()
	{
		return (oneTimeMillis > -1);
	}
	
	/**
	 * Returns the smallest allowed day of the month containing from that is on or after, or
	 * strictly after when onlyHigher is set, from's day and falls on an allowed weekday. Returns
	 * -1 if there is none. It moves the shared calendar as it tests each day.
	 */
	public int nextDayOfMonth(long from, boolean onlyHigher)
	{
		calendar.setTimeInMillis(from);
		int monthday = calendar.get(Calendar.DAY_OF_MONTH); 
		Iterator<Integer> it = daysOfMonth.iterator();
		while(it.hasNext())
		{
			int day = it.next();
			if((onlyHigher && day > monthday) || (!onlyHigher && day >= monthday))
			{
				// test the day of week
				calendar.set(Calendar.DAY_OF_MONTH, day);
				if(daysOfWeek.contains(calendar.get(Calendar.DAY_OF_WEEK)))
				{
					return day;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Adds each value the field allows to dst. Returns false for null or empty input, a value
	 * outside min..max, any other syntax, or "*" mixed with other parts. Parts added before a
	 * failing part stay in dst. A reversed range such as "5-2" adds 2 through 5.
	 */
	public boolean parseField(String expr, Set<Integer> dst, int min, int max)
	{
		if(expr == null || expr.length() == 0)
		{
			return false;
		}
		String[] splitted = expr.split(",");
		for(int i = 0; i < splitted.length; i++)
		{
			int v1 = 0, v2 = 0;
			if(splitted[i].equals("*"))
			{
				// asterisk can't be combined with other expressions in the same field
				if(splitted.length > 1)
				{
					return false;
				}
				v1 = min;
				v2 = max;
			}
			else if(splitted[i].matches("^[0-9][0-9]*$"))
			{
				v1 = Integer.valueOf(splitted[i]);
				if(v1 < min || v1 > max)
				{
					return false;
				}
				v2 = v1;
			}
			else if(splitted[i].matches("^[0-9][0-9]*-[0-9][0-9]*$"))
			{
				String[] a = splitted[i].split("-");
				v1 = Integer.valueOf(a[0]);
				v2 = Integer.valueOf(a[1]);
				// switcheroo
				if(v1 > v2)
				{
					int tmp = v1;
					v1 = v2;
					v2 = tmp;
				}
				if(v1 < min || v1 > max || v2 < min || v2 > max)
				{
					return false;
				}	
			}
			else
			{
				return false;
			}
			for(int j = v1; j <= v2; j++)
			{
				dst.add(j);
			}
		}
		return true;
	}
	
	public void reset()
	{
		oneTimeMillis = -1;
		minutes.clear();
		hours.clear();
		daysOfMonth.clear();
		months.clear();
		daysOfWeek.clear();
		valid = false;
	}
	
	public void setExact(boolean exact)
	{
		this.exact = exact;
	}
	
	public boolean setOneTime(long time)
	{
		// Clearing the cron sets and then storing a time other than -1 turns the job into a
		// one-time job.
		reset();	
		oneTimeMillis = time;
		return true;
	}
	
	/**
	 * Fields are minute, hour, day of month, month and weekday, separated by single spaces. A
	 * wrong field count returns false before reset, so the previous schedule is kept. A failing
	 * field stops the parse and leaves the sets partly filled.
	 */
	public boolean parseExpression(String expr)
	{
		String[] splitted = expr.split(" ");
		if(splitted.length != 5)
		{
			return false;
		}
		reset();
		boolean ok = parseField(splitted[0], minutes, 0, 59) && 
		parseField(splitted[1], hours, 0, 23) &&
		parseField(splitted[2], daysOfMonth, 1, 31) &&
		parseField(splitted[3], months, 1, 12) && 
		parseField(splitted[4], daysOfWeek, 1, 7);
		return ok;
	}
}
