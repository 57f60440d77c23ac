/*
 * Shows outage or failure records from a web service one at a time, as colored HTML on screen and
 * as spoken text. canHandleIntent reads mode, defaulting to "fails", and mode picks the title.
 * onArgumentsLoaded later turns the same mode into the URL path, adds up to three query parameters
 * from ZsdMainMenu.prefs, shows a wait placeholder and starts loadRunnable on a worker thread.
 * fetchOutages fills outages on that thread, and the redraw or the error notice is posted back
 * through handler. The menu's city filter returns under request code 54, and selectItem passes the
 * current record's fields to StreetOutagesActivity.
 */
package app.outage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;

import java.net.URL;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class OutageListActivity extends ListDialogActivity
{
	/**
	 * Built up in place: onArgumentsLoaded appends a path segment and query parameters to this
	 * same builder, so each call adds to what earlier calls left.
	 */
	public Uri.Builder urlBuilder = new Uri.Builder().scheme("https").authority("api.service.example").path("/zsd/");
	/**
	 * The records currently shown and counted; after filterByCity it holds only the matching
	 * subset.
	 */
	public JSONArray outages = null;
	/**
	 * Full result list, captured from outages on the first filterByCity call. Every later filter,
	 * including an empty one, starts from all records rather than from the last subset.
	 */
	public JSONArray allOutages = null;
	/**
	 * Worker threads post redraws and notices through this handler so they run on the thread that
	 * created the activity.
	 */
	public Handler handler = new Handler();
	public String mode = "";
	/**
	 * Last filter text; the editor opens with it, so a new search starts from the previous one.
	 */
	public String cityFilter = "";

	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResultHost(requestCode, resultCode, data);

		if(resultCode != Activity.RESULT_OK) return;
		
		switch(requestCode)
		{
		case 54:
			this.filterByCity(data.getExtras().getString("text"));		
			break;
		}
	}

	@Override
	public boolean canHandleIntent(Intent intent)
	{
		if(activity == null) return false;
		this.ready = true;

		// A missing "mode" extra means "fails". Any other value selects the outages title here and
		// the "outages" path in onArgumentsLoaded.
		mode = intent.getExtras().getString("mode", "fails");
		
		intent.putExtra("strings", new int[]{R.array.zsdmainstr});
		intent.putExtra("title", this.translate(mode.equals("fails") ? "title_failslist" : "title_outageslist"));

		return super.canHandleIntent(intent);
	}

    @Override
    public void updateItem(int changeIndex, boolean spoken)
    {
        // While loading, or before any data exists, the base class draws its own items list, which
        // holds the wait placeholder.
        if((this.loading == true) || (this.outages == null))
        {
            super.updateItem(changeIndex, spoken);
            return;
        }

        // Moves by changeIndex, then clamps to the list. For example, with 3 records at index 2 a
        // step of +1 gives 3, which is clamped back to 2 and shows the bottom border.
        this.itemIndex += changeIndex;
        if(this.itemIndex < 0) this.itemIndex = 0;
        if(this.itemIndex >= this.outages.length()) this.itemIndex = this.outages.length() - 1;
        borderTopView.setVisibility(itemIndex == 0 ? View.VISIBLE : View.INVISIBLE);
        borderBottomView.setVisibility(itemIndex == outages.length() - 1 ? View.VISIBLE : View.INVISIBLE);
        // Only calls with spoken false play the end tone. With 3 records, any such call landing on
        // index 0 or 2 plays it.
        if((spoken == false) && (borderTopView.isShown() || borderBottomView.isShown())) AppContext.instance.tones.playDefault(2, true);

        displayText = "";
        currentText = "";
        String date, time;
        try
        {
            // An empty array leaves itemIndex at -1 after clamping, so this lookup throws and the
            // catch returns before the views change.
            JSONObject outage = outages.getJSONObject(itemIndex);
            currentText = outage.optString("obec", "");

            // Only the obec value and the start date go on screen. Times, the end date and
            // poznamka are added to the spoken text alone.
            displayText = AppUtils.formatColoredText(colors.labelColor, currentText) + "<br/>";

            date = formatDate(outage.optString("sdate", ""));
            if("".equals(date) == false)
            {
                displayText += AppUtils.formatColoredText(colors.valueColor, date);
                currentText += " " + date;
            }
            time = formatTime(outage.optString("stime", ""));
            if("".equals(time) == false)
            {
                currentText += " " + time;
            }

            date = formatDate(outage.optString("edate", ""));
            if("".equals(date) == false)
            {
                currentText += " " + translate("msg_zsd_to") + " " + date;
            }
            time = formatTime(outage.optString("etime", ""));
            if("".equals(time) == false)
            {
                currentText += " " + time;
            }

            currentText += " " + outage.optString("poznamka", "");
        }
        catch(Exception e)
        {
            return;
        }

        bodyView.setText(Html.fromHtml(displayText));
        if(spoken == false) AppContext.instance.speech.speak(currentText + this.buildCountText());
    }
	
	@Override
	public void selectItem(int itemIndex)
	{
		if(this.outages == null) return;
		if(this.outages.length() == 0) return;
		
		JSONObject outage; 
		
		try
		{
			outage = outages.getJSONObject(this.itemIndex);
		}
		catch(Exception e)
		{
			return;
		}
		
		Intent intent = new Intent(this.getContextHost(), UIUniversalActivity.class);
		intent.putExtra("outid", outage.optString("outid", ""));
		intent.putExtra("city", outage.optString("obec", ""));
		// from and to are each a formatted date, a space and a formatted time; if both source
		// values are malformed, the extra is a single space.
		intent.putExtra("from", this.formatDate(outage.optString("sdate", "")) + " " + this.formatTime(outage.optString("stime", "")));
		intent.putExtra("to", this.formatDate(outage.optString("edate", "")) + " " + this.formatTime(outage.optString("etime", "")));
		intent.putExtra("mode", mode);
		intent.putExtra("note", outage.optString("poznamka", ""));
		intent.putExtra("uiclassname", StreetOutagesActivity.class.getCanonicalName());
		this.startActivityHost(intent);
	}

    @Override
    public String buildCountText()
    {
        if((outages == null) || (outages.length() == 0)) return "";
        // S_10103 defaults to 511, which has every bit from 0x0001 to 0x0100 set, and bit 0x0002
        // enables the position suffix. For index 0 of 5 records the result is ". 1", then the
        // translated msg_of, then "5".
        int flags = AppContext.instance.settings.getInt("S_10103", 511);
        return ((flags & 0x0002) > 0) ? String.format(". %d " + this.translate("msg_of") + " %d", (itemIndex + 1),  outages.length()) : "";
    }
	
	@Override
	public boolean handleMenuAction(int menuIndex)
	{
		if(menuIndex != 0) return super.handleMenuAction(menuIndex);
		
		Intent intent = new Intent(this.getContextHost(), UIUniversalActivity.class);
		intent.putExtra("title", this.translate("title_find_contacts"));
		intent.putExtra("text", this.cityFilter);
		intent.putExtra("kbdindex", 1);
		intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
		this.startActivityForResultHost(intent, 54);
		return true;
	}
	
	@Override
	public void onKeyActionS1()
	{
		Intent intent = new Intent(this.getContextHost(), UIUniversalActivity.class);
		intent.putExtra("title", this.titleView.getText());
		intent.putExtra("position", 0);
		intent.putExtra("strings", new int[]{R.array.zsdjuicerregionscontextstr});
		intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		this.startActivityForResultHost(intent, 103);
	}

	@Override
	public void onArgumentsLoaded(Bundle bundle)
	{
		// Relies on canHandleIntent having set mode first; left at "" it would choose "outages".
		urlBuilder.appendPath(this.mode.equals("fails") ? "fails" : "outages");

		if(ZsdMainMenu.prefs != null)
		{
			String[] keys = {"0", "1", "2"};
			String key;
			String value;
			
			for(String number : keys)
			{
				key = "S_" + number;
				value = ZsdMainMenu.prefs.getString(key, "");
				// Keys S_0, S_1 and S_2 map to ext_ui1, ext_ui2 and ext_ui3, upper-cased. For
				// example S_1 = "ab" adds ext_ui2=AB, and empty values are left out.
				if(!"".equals(value)) urlBuilder.appendQueryParameter("ext_ui" + (Integer.parseInt(number) + 1), value.toUpperCase());
			}
		}

		this.items = new String[]{"0`" + this.translate("msg_wait")};
		this.itemIndex = 0;
		this.updateItem(0, false);
		this.loading = true;
		this.updateItem(0, false);
		
		new Thread(loadRunnable).start();
	}
	
	public Runnable loadRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				OutageListActivity.this.fetchOutages();
				
				// loading is cleared on the worker thread, then the redraw is posted, so
				// updateItem runs on the handler's thread and now takes the record branch.
				OutageListActivity.this.loading = false;
				
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						OutageListActivity.this.updateItem(0, false);
					}
				});
			}
			catch (Exception e)
			{
				// Any failure, including an unparsable response or a bad URL, shows the network
				// error notice and closes the screen.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						OutageListActivity.this.showNoticeCode(1, "", OutageListActivity.this.translate("msg_netconnectionerror"), -1);
						OutageListActivity.this.finishActivity();
					}
				});
			}
		}
	};
	
	@Override
	public void onVolumeLongPress()
	{
		if(this.state != 0)
		{
			super.onVolumeLongPress();
		}
		else
		{
			// selectItem ignores its argument and opens the record at itemIndex.
			this.selectItem(0);
		}
	}
	
	@Override
	public void onVolumeUpPress()
	{
		if(this.state == 1)
		{
			this.handleMenuAction(0);
		}
		else
		{
			super.onVolumeUpPress();
		}
	}
	
	@Override
	public void onMenuKeyPress()
	{
		this.handleMenuAction(0);
	}
	
	public void filterByCity(String text)
	{
		if(allOutages == null) allOutages = outages;
		
		cityFilter = text;
		if("".equals(text))
		{
			this.outages = allOutages;
			this.itemIndex = 0;
			this.updateItem(0, false);
			return;
		}
		
		// Matching is a case-insensitive substring test on obec against allOutages. Filtering
		// "nit" keeps every record whose upper-cased obec contains "NIT", whatever filter came
		// before.
		text = text.toUpperCase();
		LinkedList<JSONObject> list = new LinkedList<JSONObject>();
		JSONObject outage;
		try
		{
			for(int i = 0; i < allOutages.length(); i++)
			{
				outage = allOutages.getJSONObject(i);
				if(outage.optString("obec", "").toUpperCase().contains(text))
				{
					list.add(outage);
				}
			}
		}
		catch(Exception e)
		{
			return;
		}
		
		// With no matches, only the notice is shown; the previous list and position stay as they
		// were.
		if(list.size() == 0)
		{
			this.showNotice(4, "", this.translate("msg_textnotfound"));
		}
		else
		{
			this.outages = new JSONArray(list);
			this.itemIndex = 0;
			this.updateItem(0, false);
		}
	}
	
	// converts yyyyMMdd to dd.MM.yyyy
	public String formatDate(String data)
	{
		// Any value not exactly 8 characters long gives "". For example, "12345678" becomes
		// "78.56.1234".
		return (data.length() != 8) ? "" : data.substring(6, 8) + "." + data.substring(4, 6) + "." + data.substring(0, 4);
	}
	
	// converts HHmmss to HH:mm
	public String formatTime(String data)
	{
		// Needs exactly 6 characters and drops the last two; "123456" becomes "12:34".
		return (data.length() != 6) ? "" : data.substring(0, 2) + ":" + data.substring(2, 4);
	}
	
	public void fetchOutages() throws Exception
	{
		URL url = new URL(this.urlBuilder.build().toString());
		this.outages = new JSONArray(AppUtils.fetchUrl(url));
		
		if((this.outages == null) || (this.outages.length() == 0))
		{
			// An empty result shows the mode-specific notice and finishes the screen, but
			// loadRunnable still posts its redraw afterwards.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					OutageListActivity self = OutageListActivity.this;
					self.showNotice(4, "", self.translate(self.mode.equals("fails") ? "msg_zsdnofails" : "msg_zsdnooutages"));
					self.finishActivity();
				}
			});
		}
	}

    @Override
    public void onPendingAction(boolean growl)
    {
        if(titleView == null) return;
        if(bodyView == null) return;
        AppContext ctx = AppContext.instance;
        int flags = ctx.settings.getInt("S_10103", 511);
        // Each announcement part has its own bit in S_10103: 0x0020 for the window role, 0x0001
        // for the title, 0x0080 for the item role and 0x0002 for the count. Bit 0x0004 adds a tone
        // once ready is set. The shade message and the body are always spoken.
        if((ready == true) && ((flags & 0x0004) > 0)) ctx.tones.playDefault(20, true);
        ctx.speech.speak(((flags & 0x0020) > 0 ? this.translate("role_window") + ": " : "") + ((flags & 0x0001) > 0 ? titleView.getText() + " " : "") + AppUtils.getShadeMessage() + " " + ((flags & 0x0080) > 0 ? this.translate("role_item") + ": " : "") + bodyView.getText() + ((flags & 0x0002) > 0 ? this.buildCountText() : ""));
    }
}
