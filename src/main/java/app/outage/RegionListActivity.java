/*
 * Fetches a JSON object from a web service and lists its keys as "index`key" entries; selecting
 * one opens JuicerList with that region. onArgumentsLoaded shows a wait placeholder, sets loading
 * and starts loadRunnable on a worker thread. That thread runs fetchRegions and posts the redraw
 * or an error notice through handler. A prefix typed into the menu's editor returns under request
 * code 51 and moves the selection to the first matching entry.
 */
package app.outage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

import app.core.ListDialogActivity;
import app.core2.AppUtils;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class RegionListActivity extends ListDialogActivity
{
	public Uri.Builder urlBuilder = new Uri.Builder().scheme("https").authority("api.service.example").path("/zsd/juicers/index.php");
	public Handler handler = new Handler();
	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResultHost(requestCode, resultCode, data);

		if(resultCode != Activity.RESULT_OK) return;
		
		switch(requestCode)
		{
		case 51:
			this.selectRegionByPrefix(data.getExtras().getString("text"));
			break;
		}
	}

	@Override
	public boolean canHandleIntent(Intent intent)
	{
		if(activity == null) return false;
		this.ready = true;

		intent.putExtra("strings", new int[]{R.array.zsdmainstr});
		intent.putExtra("title", this.translate("title_zsd_choose_region"));
		
		return super.canHandleIntent(intent);
	}

	@Override
	public void selectItem(int itemIndex)
	{
		if(this.loading == true) return;
		// An empty list never opens anything. The placeholder is covered by the loading check
		// above.
		if((this.items == null) || (this.items.length < 1)) return;
		Intent intent = new Intent(this.getContextHost(), UIUniversalActivity.class);
		// The region sent is currentText rather than items[itemIndex], so it depends on the last
		// display update.
		intent.putExtra("region", this.currentText);
		intent.putExtra("uiclassname", JuicerList.class.getCanonicalName());
		this.startActivityHost(intent);
	}
	
	@Override
	public boolean handleMenuAction(int menuIndex)
	{
		if(menuIndex != 0) return super.handleMenuAction(menuIndex);
		
		Intent intent = new Intent(this.getContextHost(), UIUniversalActivity.class);
		intent.putExtra("title", this.translate("title_find_contacts"));
		// Unlike the city filter, this editor starts empty every time.
		intent.putExtra("text", "");
		intent.putExtra("kbdindex", 1);
		intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
		this.startActivityForResultHost(intent, 51);
		return true;
	}
	
	@Override
	public void onKeyActionS1()
	{
		Intent intent = new Intent(this.getContextHost(), UIUniversalActivity.class);
		intent.putExtra("title", this.translate("title_zsd_choose_region"));
		intent.putExtra("position", 0);
		intent.putExtra("strings", new int[]{R.array.zsdjuicerregionscontextstr});
		intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		this.startActivityForResultHost(intent, 103);
	}

	@Override
	public void onArgumentsLoaded(Bundle bundle)
	{
		this.items = new String[]{"0`" + this.translate("msg_wait")};
		this.itemIndex = 0;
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
				RegionListActivity.this.fetchRegions();
				
				// Cleared only after fetchRegions has replaced items, so the posted redraw shows
				// the real list.
				RegionListActivity.this.loading = false;
				
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						RegionListActivity.this.updateItem(0, false);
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
						RegionListActivity.this.showNoticeCode(1, "", RegionListActivity.this.translate("msg_netconnectionerror"), -1);
						RegionListActivity.this.finishActivity();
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
	
	public void selectRegionByPrefix(String prefix)
	{
		// Empty text leaves the position unchanged.
		if("".equals(prefix)) return;
		prefix = prefix.toUpperCase();
		
		// items are stored as "index`text", so the prefix includes the index
		for(int i = itemIndex; i < items.length; i++)
		{
			// The search runs forward from the current entry and does not wrap. With entry
			// "3`North" and typed "no", the test "3`NO" matches "3`NORTH", but only when itemIndex
			// is 3 or less.
			if(!items[i].toUpperCase().startsWith(i + "`" + prefix)) continue;
			itemIndex = i;
			updateItem(0, false);
			break;
		}
	}
	
	public void fetchRegions() throws Exception
	{
		this.loading = true;
		URL url = new URL(this.urlBuilder.build().toString());
		JSONObject items = new JSONObject(AppUtils.fetchUrl(url));
		
		// One slot per key, so the loop below fills the array exactly.
		String[] regions = new String[items.length()];
		Iterator<String> iterator = items.keys();
		int i = 0;
		
		while(iterator.hasNext())
		{
			// i++ yields the old value, so entries are numbered from 0: keys a and b give "0`a"
			// and "1`b".
			regions[i] = i++ + "`" + (String)iterator.next();
		}
		
		this.items = regions;
		this.itemIndex = 0;
	}
}
