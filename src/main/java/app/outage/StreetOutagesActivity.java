/*
 * Lists the streets affected by one outage record and shows details for a chosen street.
 * onArgumentsLoaded reads mode, outid, from, to, city and note from the bundle, as
 * OutageListActivity.selectItem puts them there. It builds the service path and query from mode
 * and ZsdMainMenu.prefs, and closes at once without an outid. Otherwise loadRunnable runs
 * fetchOutages on a worker thread to fill items with street names. selectItem makes a second
 * request for the current street and shows the houses and the stored fields in a notice, with
 * results returned through handler.
 */
package app.outage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.net.URL;

import org.json.JSONArray;

import app.core.ListDialogActivity;
import app.core2.AppUtils;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class StreetOutagesActivity extends ListDialogActivity
{
	public Uri.Builder urlBuilder = new Uri.Builder().scheme("https").authority("api.service.example").path("/zsd/");
	/**
	 * Copied from the bundle in onArgumentsLoaded; fromTime and toTime arrive as already formatted
	 * text.
	 */
	public String outageId = "";
	public String fromTime = "";
	public String toTime = "";
	public String city = ""; 
	public String note = ""; 
	public String mode = ""; 
	public Handler handler = new Handler();
	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResultHost(requestCode, resultCode, data);

		// Cancelled or failed editors leave the selection unchanged.
		if(resultCode != Activity.RESULT_OK) return;
		
		switch(requestCode)
		{
		case 54:
			selectItemByText(data.getExtras().getString("text"));
			break;
		}
	}

	@Override
	public boolean canHandleIntent(Intent intent)
	{
		if(activity == null) return false;
		this.ready = true;

		intent.putExtra("strings", new int[]{R.array.zsdmainstr});
		intent.putExtra("title", this.translate("title_streetslist"));
		
		return super.canHandleIntent(intent);
	}

	@Override
	public void selectItem(int itemIndex)
	{
		// One detail request at a time: further selections are ignored until the worker clears
		// loading.
		if(this.loading) return;
		this.loading = true;
		this.updateItem(0, false);
		
		final StreetOutagesActivity self = this;
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				StringBuilder details = new StringBuilder();
				
				try
				{
					// build().buildUpon() makes a new builder, so the street parameter never
					// sticks to urlBuilder, while the outid parameter added by fetchOutages is
					// carried along.
					URL url = new URL(self.urlBuilder.build().buildUpon().appendQueryParameter("street", self.currentText).build().toString());
					JSONArray array = new JSONArray(AppUtils.fetchUrl(url));
					
					// Only the array's first element is used as the house list; a missing element
					// gives "".
					String houses = array.optString(0, "");
					
					details.append(AppUtils.formatColoredText(colors.labelColor, self.translate("msg_zsd_from")) + " ");
					details.append(AppUtils.formatColoredText(colors.valueColor, self.fromTime));
					details.append("<br/>");
					
					details.append(AppUtils.formatColoredText(colors.labelColor, self.translate("msg_zsd_to")) + " ");
					details.append(AppUtils.formatColoredText(colors.valueColor, self.toTime));
					details.append("<br/>");
					
					details.append(AppUtils.formatColoredText(colors.labelColor, self.translate("msg_zsdcity")) + " ");
					details.append(AppUtils.formatColoredText(colors.valueColor, self.city));
					details.append("<br/>");
					
					details.append(AppUtils.formatColoredText(colors.labelColor, self.translate("msg_zsdstreet")) + " ");
					details.append(AppUtils.formatColoredText(colors.valueColor, self.currentText));
					details.append("<br/>");

                    details.append(AppUtils.formatColoredText(colors.labelColor, self.translate("msg_zsdhouses")) + " ");
                    details.append(AppUtils.formatColoredText(colors.valueColor, houses));
                    details.append("<br/>");
					
					// The note row appears only when a note was passed in.
					if(!"".equals(self.note))
					{
						details.append(AppUtils.formatColoredText(colors.labelColor, self.translate("msg_zsdnote")) + " ");
						details.append(AppUtils.formatColoredText(colors.valueColor, self.note));
						details.append("<br/>");
					}
				}
				catch(Exception e)
				{
				}
				
				// Cleared on the worker thread before the redraw is posted, so the next selection
				// is accepted.
				self.loading = false;
				
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						self.updateItem(0, false);
						// A non-empty details buffer is shown as notice type 12 with the details
						// title. An empty one, left when the request or parse fails before the
						// first append, is shown as type 1 with the network error.
						self.showNotice(details.length() != 0 ? 12 : 1, details.length() != 0 ? self.translate("title_zsdfaildetails") : "", details.length() != 0 ? details.toString() : self.translate("msg_netconnectionerror"));
					}
				});
				
				return;
			}
		}).start();
		
		return;
	}

	@Override
	public boolean handleMenuAction(int menuIndex)
	{
		if(menuIndex != 0) return super.handleMenuAction(menuIndex);
		
		Intent intent = new Intent(this.getContextHost(), UIUniversalActivity.class);
		intent.putExtra("title", this.translate("title_find_contacts"));
		// The editor starts empty, and request code 54 routes its text to selectItemByText.
		intent.putExtra("text", "");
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
		// Here mode comes from the bundle; a missing value means "fails", and anything else picks
		// the "outages" path.
		this.mode = bundle.getString("mode", "fails");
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
				if(!"".equals(value)) urlBuilder.appendQueryParameter("ext_ui" + (Integer.parseInt(number) + 1), value.toUpperCase());
			}
		}

		this.items = new String[]{"0`" + this.translate("msg_wait")};
		this.itemIndex = 0;
		this.updateItem(0, false);
		this.loading = true;
		this.updateItem(0, false);

		this.outageId = bundle.getString("outid", "");
		this.fromTime = bundle.getString("from", "");
		this.toTime = bundle.getString("to", "");
		this.city = bundle.getString("city", "");
		this.note = bundle.getString("note", "");
		
		// Without an outid nothing is fetched, and the screen closes right after the placeholder
		// is shown.
		if("".equals(this.outageId))
		{
			this.finishActivity();
			return;
		}
		
		new Thread(loadRunnable).start();
	}
	
	public Runnable loadRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				StreetOutagesActivity.this.fetchOutages();
				
				StreetOutagesActivity.this.loading = false;
				
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						StreetOutagesActivity.this.updateItem(0, false);
					}
				});
			}
			catch (Exception e)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						StreetOutagesActivity.this.showNoticeCode(1, "", StreetOutagesActivity.this.translate("msg_netconnectionerror"), -1);
						StreetOutagesActivity.this.finishActivity();
					}
				});
			}
		}
	};
	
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
	
	public void selectItemByText(String text)
	{
		if("".equals(text)) return;
		text = text.toUpperCase();
		
		// items are stored as "index`text", so the prefix includes the index
		for(int i = itemIndex; i < items.length; i++)
		{
			// Forward-only with no wrap, matched against "index`text". For example, typed "ma" at
			// itemIndex 0 matches "2`Main" through the test "2`MA".
			if(!items[i].toUpperCase().startsWith(i + "`" + text)) continue;
			itemIndex = i;
			updateItem(0, false);
			break;
		}
	}
	
	public void fetchOutages() throws Exception
	{
		// Appends outid to the shared urlBuilder itself, so every later street request in
		// selectItem also carries it.
		URL url = new URL(this.urlBuilder.appendQueryParameter("outid", this.outageId).build().toString());
		JSONArray array = new JSONArray(AppUtils.fetchUrl(url));
		
		if(array.length() == 0)
		{
			// An empty street list counts as a failure: loadRunnable shows the network error
			// notice and closes the screen.
			throw new Exception();
		}
		
		// filled before it is shown: the screen may read the list while this thread loads it
		String[] items = new String[array.length()];
		
		for(int i = 0; i < array.length(); i++)
		{
			// Each street becomes "i`name", so index 0 of the array gives an entry starting with
			// "0`".
			items[i] = i + "`" + array.optString(i);
		}
		this.items = items;
		
		this.loading = false;
	}
}
