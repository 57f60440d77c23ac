/*
 * Holds one medicine entry (its name, form, amount, ingestion choice and schedule) and turns it
 * into display text and database rows. load and save map the record to the elements table, packing
 * the schedule into a JSON column under short keys. The first save also calls scheduleEvents,
 * which builds a cron expression from the hours, minutes and days and inserts amount rows into the
 * events table. The describe methods look up labels in resource string arrays whose entries have
 * the form id`label: they find the entry by id and take the text after the backtick.
 */
package app.medicine;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.PrefsStore;
import app.cron.CronJob;

import sk.rentario.corvus.R;

public class MedicineElement
{
	public String[] formNames 				= null;
	public String[] ingestionNames 			= null;
	public String[] ingestionForDaysNames 	= null;
	public String[] weekdayNames 			= null;
	public String[] takeSinceNames	 		= null;

	//element
	public long id 			= -1;
	public String name 		= "";
	public String description = "";
	/**
	 * On the first save this is also the number of events scheduleEvents creates.
	 */
	public int amount 		= 20;
	public int form 		= 1;

	//schedule
	public int scheduleType = 1;
	/**
	 * Day values for the schedule; for types 2 and 3 only the first entry is used, as the
	 * every-x-days interval.
	 */
	public int dayList[] 	= null;

	//ingestion
	public int ingestion 	= 1;
	/**
	 * Hours of day for each dose; every dose uses the single minutes value below.
	 */
	public int[] times 		= null;
	public int takeSince 	= 0;
	public int minutes 		= 0;

	/**
	 * Start of the schedule in epoch milliseconds, shown as a date when takeSince is 2.
	 */
	public long sinceMillis	= 0l;


	/**
	 * Needs AppContext.instance set, since the label arrays come from its context's resources.
	 */
	public MedicineElement()
	{
		Resources resources = AppContext.instance.context.getResources();

		formNames 				= resources.getStringArray(R.array.medicineformsstr);
		ingestionNames 			= resources.getStringArray(R.array.medicineingestionsstr);
		ingestionForDaysNames	= resources.getStringArray(R.array.medicineingestionsfordaysstr);
		weekdayNames 			= resources.getStringArray(R.array.weekdaysstr);
		takeSinceNames 			= resources.getStringArray(R.array.medicine_takesincestr);
	}


	public static boolean isTimedIngestion(int ingestionidentifier){
		return ingestionidentifier == 10 || ingestionidentifier == 8 ||
			   ingestionidentifier == 9;
	}


	/**
	 * Null input gives null and empty input gives an empty array; a single element that is not an
	 * int makes the whole result null, e.g. [8, "x"] yields null.
	 */
	public int[] parseIntArray(JSONArray source){
		if(source == null)return null;
		if(source.length() == 0)return new int[]{};
		int destination[] = new int[source.length()];

		for(int i=0; i < destination.length; i++)
		{
			try{
				destination[i] = source.getInt(i);
			}catch(Exception e){return null;}
		}

		return destination;
	}


	public boolean isValid()
	{
		if(name == null || name.length() == 0) return false;

		switch(scheduleType)
		{
			case 6:
			case 7:
			case 3: //fixme: prerobit toto ?!!
			if(dayList == null || dayList.length == 0) return false;
		}

		// scheduleEvents returns false without hours, so an entry without them could never produce
		// events.
		if(times == null || times.length == 0) return false;
		if(sinceMillis < 0) return false;

		return true;
	}


	public String describeSchedule()
	{
		StringBuilder result = new StringBuilder();
		int index;

		switch(scheduleType){
			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:

				// Types 1, 2 and 4 to 7 show the type label, followed by the day list in
				// parentheses when one exists; type 6 prints weekday names, the others day
				// numbers.
				index = AppUtils.indexOfIdPrefix(ingestionForDaysNames, scheduleType);
				result.append(ingestionForDaysNames[index].split("`")[1]);
				if(dayList == null)break;

				result.append(" (");
				for(int i=0; i<dayList.length; i++)
				{
					if(result.length() > 2)result.append(" ");
					//type 6 lists weekdays, the others list day numbers
					result.append(scheduleType == 6 ?
						weekdayNames[AppUtils.indexOfIdPrefix(weekdayNames, dayList[i])].split("`")[1] :
						dayList[i] + ".");
				}
				result.append(")");
				break;

			case 3:
				index = AppUtils.indexOfIdPrefix(ingestionForDaysNames, scheduleType);
				result.append(ingestionForDaysNames[index].split("`")[1]);
				if(dayList == null || dayList.length <= 0)break;
				// For type 3 the first day entry fills the localized every-x-days pattern.
				result.append(String.format(" (" + AppUtils.getLocalizedString("msg_everyxthday") + ")", dayList[0]));
				break;
		}

		return result.toString();
	}


	public String describeIngestion()
	{
		StringBuilder result = new StringBuilder();
		int index;

		switch(ingestion)
		{
			case 0:
			case 4:
			case 5:
			case 6:
			case 7:
			case 10:

				// Ingestions 0, 4 to 7 and 10 add each hour with the shared minutes, e.g. hour 8
				// with minutes 5 prints 08:05. Ids 1 to 3, 8, 9, 11 and 12 show only the label,
				// and any other id gives an empty string.
				index = AppUtils.indexOfIdPrefix(ingestionNames, ingestion);
				String astring = ingestionNames[index].split("`")[1];

				result.append(astring);
				if(times == null) break;

				result.append(" (");
				for(int i = 0; i < times.length; i++)
					result.append(String.format((result.length() > 2 ? " " : "") + "%1$02d:%2$02d", times[i], minutes));
				result.append(")");
				break;

			case 1:
			case 2:
			case 3:
			case 8:
			case 9:
			case 11:
			case 12:
				index = AppUtils.indexOfIdPrefix(ingestionNames, ingestion);
				result.append(ingestionNames[index].split("`")[1]);
				break;
		}

		return result.toString();
	}


	public String describeTakeSince()
	{
		StringBuilder result = new StringBuilder();
		int index;

		// Mode 2 shows the stored start time as day.month.year hours:minutes; other modes show
		// their label.
		if(takeSince == 2)
		{
			Calendar cl = Calendar.getInstance();
			cl.setTimeInMillis(sinceMillis);
			result.append(String.format(AppUtils.getLocalizedString("msg_since") + " %1$td.%1$tm.%1$tY %1$tH:%1$tM", cl));
		}
		else
		{
			index = AppUtils.indexOfIdPrefix(takeSinceNames, takeSince);
			result.append(takeSinceNames[index].split("`")[1]);
		}

		return result.toString();
	}


	public boolean load(SQLiteDatabase db, long id)
	{
		// If no row matches, load returns false with the record untouched.
		Cursor cursor = db.rawQuery("select * from elements where id=?", new String[]{"" + id});
		if(cursor.getCount() == 0)
		{
			cursor.close();
			return false;
		}

		cursor.moveToFirst();
		name 			= cursor.getString(cursor.getColumnIndex("name"));
		description 	= cursor.getString(cursor.getColumnIndex("description"));
		form 			= cursor.getInt(cursor.getColumnIndex("form"));
		amount 			= cursor.getInt(cursor.getColumnIndex("amount"));
		ingestion 		= cursor.getInt(cursor.getColumnIndex("ingestion"));

		//schedule
		try{
			// iD, iS, iST and iM are required, so a missing key throws and load returns false with
			// the fields read so far already changed; iDL and iHL are optional and come back null
			// when absent.
			JSONObject ingestionparameters = new JSONObject(cursor.getString(cursor.getColumnIndex("ingestionparameters")));
			scheduleType 	= ingestionparameters.getInt("iD");
			dayList			= parseIntArray(ingestionparameters.optJSONArray("iDL"));
			times  			= parseIntArray(ingestionparameters.optJSONArray("iHL"));
			takeSince 		= ingestionparameters.getInt("iS");
			sinceMillis 	= ingestionparameters.getLong("iST");
			minutes 	= ingestionparameters.getInt("iM");
		}catch(Exception e){cursor.close();return false;}

		// id is set only after every column parsed, and the result still depends on isValid, so a
		// row without hours loads but returns false.
		this.id = id;
		cursor.close();
		return isValid();
	}


	public boolean save(SQLiteDatabase db)
	{
		if(description == null) description = "";

		//obj values
		ContentValues values = new ContentValues();
		long time = System.currentTimeMillis();
		// An id below 1 means the record was never stored; only then is created set.
		if(id < 1) values.put("created", time);
		values.put("changed", time);

		values.put("name", name);
		values.put("description", description);
		values.put("form", form);
		// Updates store the amount negated, e.g. 20 is written as -20; inserts store it as is.
		values.put("amount", id < 1 ? amount : -(amount));
		values.put("ingestion", ingestion);

		try{
			JSONObject ingestionparameters = new JSONObject();
			ingestionparameters.put("iD", scheduleType);
			// Empty arrays are left out, which load reads back as null.
			if(dayList != null && dayList.length > 0)ingestionparameters.put("iDL", new JSONArray(dayList));
			if(times != null && times.length > 0)ingestionparameters.put("iHL", new JSONArray(times));
			ingestionparameters.put("iS", takeSince);
			ingestionparameters.put("iST", sinceMillis);
			ingestionparameters.put("iM", minutes);

			values.put("ingestionparameters", ingestionparameters.toString());
		}catch(Exception e){return false;}

		//insert into database
		if(id < 1)
		{
			// A new row's id is kept, and then amount events are scheduled from sinceMillis;
			// updates leave the events table alone.
			id = db.insert("elements", null, values);
			if(id == -1) return false;
			return scheduleEvents(db, sinceMillis, amount);
		}
		else
			return (db.update("elements", values, "id=?", new String[]{"" + id}) >= 1);
	}


	public boolean scheduleEvents(SQLiteDatabase db, long from, int quantity)
	{
		String cronMinutes 	= "" + minutes;
		String cronHours 	= "";

		if(times == null || times.length == 0) return false;

		int breakfastOffset = 0;
		int lunchOffset 	= 0;
		int dinnerOffset 	= 0;

		PrefsStore config = MedicineScreen.openConfig(false);
		// Weekend offsets apply only when S_4 is on. Each is the weekend hour minus the weekday
		// hour, e.g. S_1 of 8 and S_6 of 10 give a breakfast offset of 2 hours. With config null
		// they stay 0, which keeps the loop from reading config.
		if(config != null && config.getBoolean("S_4", false))
		{
			breakfastOffset = config.getInt("S_6", 8) - config.getInt("S_1", 8);
			lunchOffset 	= config.getInt("S_7", 13) - config.getInt("S_2", 13);
			dinnerOffset	= config.getInt("S_8", 19) - config.getInt("S_3", 19);
		}

		// Hours join into a comma list, e.g. times {8, 20} with minutes 0 give 0 8,20.
		for(int i=0; i < times.length; i++) cronHours += (cronHours.length() == 0 ? "" : ",") + times[i];

		String expression 	= cronMinutes + " " + cronHours;
		String cronDays 	= "";
		long everyXDays 	= 0;

		// The remaining three fields depend on the type, e.g. type 4 with days {1, 3} gives 0 8,20
		// * * 1,3, and type 7 puts the days in the first of the three. Types 2 and 3 match daily
		// and thin the days out in the loop below.
		switch(scheduleType)
		{
			case 1:
				expression += " * * *";
				break;

			case 2:
			case 3:
				if(dayList == null || dayList.length == 0) return false;
				everyXDays = dayList[0];
				expression += " * * *";
				break;

			case 4:
			case 5:
			case 6:
			case 7:
				if(dayList == null || dayList.length == 0) return false;

				for(int i=0; i < dayList.length; i++)
				{
					cronDays += (cronDays.length() == 0) ? "" :  ",";
					cronDays += dayList[i];
				}

				//type 7 fills the month day field, the others the weekday field
				if(scheduleType == 7) expression += " " + cronDays + " * *";
				else expression += " * * " + cronDays;
				break;
		}

		CronJob cron = new CronJob("tmp", "tmp", null);
		cron.parseExpression(expression);

		// Midnight of the start day opens the first every-x-days window.
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(from);
		cl.set(Calendar.HOUR_OF_DAY, 0);
		cl.set(Calendar.MINUTE, 0);
		cl.set(Calendar.SECOND, 0);

		long dayStamp 	= cl.getTimeInMillis();

		ContentValues values = new ContentValues();

		// A quantity of zero or less inserts nothing and returns true.
		while(quantity > 0)
		{
			// Each search starts from the previous event, so events come out in time order.
			cron.computeNext(from);
			long eventTime = cron.getNextTime();
			from = eventTime;

			//the cron expression has no every-x-days field: once the day is over, jump ahead by x days
			if(everyXDays > 0 && eventTime >= dayStamp + 86400000)
			{
				// E.g. with x = 2 and a start on Monday at midnight, a Tuesday match falls past
				// the window, so the window moves to Wednesday midnight and the search restarts
				// just before it.
				dayStamp += 24L * everyXDays * 3600000L;
				from = dayStamp - 1;
				continue;
			}

			long offset = 0;
			if(breakfastOffset != 0 || lunchOffset != 0 || dinnerOffset != 0)
			{
				// Only these ingestion ids are shifted, and only when the event falls on Saturday
				// or Sunday at one of the configured weekday hours.
				if(ingestion == 1 || ingestion == 2 || ingestion == 3
					|| ingestion == 8 || ingestion == 9 || ingestion == 11 || ingestion == 12)
				{
					int day = cron.getField(Calendar.DAY_OF_WEEK);
					if(day == Calendar.SATURDAY || day == Calendar.SUNDAY)
					{
						int hours = cron.getField(Calendar.HOUR_OF_DAY);
						if(hours == config.getInt("S_1", 8)) offset = breakfastOffset*3600000;
						else if(hours == config.getInt("S_2", 13)) offset = lunchOffset*3600000;
						else if(hours == config.getInt("S_3", 19)) offset = dinnerOffset*3600000;
					}
				}
			}
			values.clear();
			values.put("element", id);
			values.put("time", offset + eventTime); //weekend meal times are shifted by the configured offsets
			values.put("realized", 0);
			values.put("value", "");
			// A failed insert stops at once, and rows already inserted stay.
			if(db.insert("events", null, values) == -1) return false;
			quantity -= 1;
		}

		return true;
	}


	public String describeForm()
	{
		try{
			// Any failure of the lookup or split falls back to the first form's label.
			int index = AppUtils.indexOfIdPrefix(formNames, form);
			return formNames[index].split("`")[1];
		}catch(Exception e){return formNames[0].split("`")[1];}
	}


}
