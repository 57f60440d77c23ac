package sk.rentario.corvus.zsd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.editor.EditorActivity;

//============================================================================================================================
public class ZSDFailsListActivity extends ListActivity
//============================================================================================================================
{

	// inicializacne premenne
	protected Uri.Builder urlBuilder = new Uri.Builder().scheme("https").authority("api.corvuskit.com").path("/zsd/");
	
	// datove polia
	protected JSONArray entries = null;
	/**
	 * Stays null until the first filter is applied. It then keeps the full downloaded list, so
	 * clearing the filter can restore it.
	 */
	protected JSONArray allEntries = null;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper.
	 * Runnables posted to it run on the UI thread even when posted from the loader thread.
	 */
	protected Handler handler = new Handler();
	
	// rezim zoznamu a text filtra
	protected String mode6 = "";
	/**
	 * Remembered so the search editor opens with the last filter text already filled in.
	 */
	protected String filterText = "";
	
	//------------------------------------------------------------------------------------------------------------------------
	@Override 
	// reaguje na kontextoveho menu na dlhe stlacenie navratoveho kbrd tlacidla
	protected void onEscapePressed() { handleCommand(0); }
	//------------------------------------------------------------------------------------------------------------------------
	
	//------------------------------------------------------------------------------------------------------------------------
	// nacitava data na pozadi
	protected Runnable loader = new KillMessageReceiver(ZSDFailsListActivity.this);
	//------------------------------------------------------------------------------------------------------------------------
	
	//------------------------------------------------------------------------------------------------------------------------
	// nacita zoznam z API servera
	//------------------------------------------------------------------------------------------------------------------------
	protected void getDeviceCode() throws IOException, JSONException
	//------------------------------------------------------------------------------------------------------------------------
	{
		
		// nacita zaznamy cez poziadavku na API server
		entries = new JSONArray(Utils.downloadString(new URL(urlBuilder.build().toString())));
		
		// ak je zoznam vysledkov prazdny, posle spracovanie do hlavneho vlakna
		if (entries == null || entries.length() == 0) handler.post(new InputHandler(ZSDFailsListActivity.this));
		
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	@Override
	// vrati pozicnu informaciu
	//------------------------------------------------------------------------------------------------------------------------
	protected String buildCounterSuffix()
	//------------------------------------------------------------------------------------------------------------------------
	{
		// vrati prazdny retazec, ak zoznam nie je nastaveny, alebo je prazdny
		if (entries == null || entries.length() == 0) return "";
		
		// testuje, ci sa zobrazuje v hlaske ci zobrazuje aj aktualnu pozicia
		return (AppContext.Settings2.Preferences.getInt("S_10103", 255) & 2) == 0 ?
			
			// nepridava nic
			"" :
			
			// v opacnom pripade vytvori pozicnu informaciu
			String.format(". %d " + getStringResource("msg_of") + " %d", position + 1, entries.length());
		
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	@Override
	// nastavi URL adresu a spusti nacitavanie dat
	//------------------------------------------------------------------------------------------------------------------------
	protected void readExtras(Bundle extras)
	//------------------------------------------------------------------------------------------------------------------------
	{
		
		// nastavi parameter url na entitiu podla rezimu
		urlBuilder.appendPath(mode6.equals("fails") ? "fails" : "outages");
		
		// prida do URL adresy dodatocne query parametre do adresy
		if (ZSDMainActivity.prefs != null)
		{
			
			// prida prve dodatocne UI parameter
			String parameter = ZSDMainActivity.prefs.getString("S_0", "");
			// Each extra parameter is added only when its stored value is non-empty, and it is
			// sent in upper case. The path segment above is "fails" only when mode6 is exactly
			// "fails"; any other mode asks for "outages".
			if (!"".equals(parameter)) urlBuilder.appendQueryParameter("ext_ui1", parameter.toUpperCase());
			
			// prida druhe dodatocne UI parameter
			parameter = ZSDMainActivity.prefs.getString("S_1", "");
			if (!"".equals(parameter)) urlBuilder.appendQueryParameter("ext_ui2", parameter.toUpperCase());
			
			// prida tretie dodatocne UI parameter
			parameter = ZSDMainActivity.prefs.getString("S_2", "");
			if (!"".equals(parameter)) urlBuilder.appendQueryParameter("ext_ui3", parameter.toUpperCase());
			
		}
		
		// nastavi polozky na zoznam o jednej polozke so spravou
		items = new String[] {"0`" + getStringResource("msg_wait")};
		// The list holds one placeholder item in the "index`text" form used by the list, showing
		// the wait message until the data arrives.
		position = 0;
		updateView(0);
		
		// spusti nacitavanie dat v novom vlakne
		loading = true;
		// loading must be set before updateView so that updateView takes the base-class path. At
		// this point entries has not been filled yet.
		updateView(0);
		new Thread(loader).start();
		
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	@Override
	// zobrazi detail vybraneho zaznamu
	//------------------------------------------------------------------------------------------------------------------------
	protected void returnResult(int action)
	//------------------------------------------------------------------------------------------------------------------------
	{
		
		// ak zoznam je prazdny, tak nic nevratu
		if (entries == null || entries.length() == 0) return;
		
		// spusti aktivitu s detailmi
		try
		{
			
			// pripravi zlozky objekt
			JSONObject entry = entries.getJSONObject(position);
			// position indexes the current entries array. After filtering, that is the filtered
			// list, not allEntries.
			Intent intent = new Intent(this, ZSDFailInfoActivity.class);
			
			// nastavi parametre vypadku a spusti aktivitu s detailmi
			intent.putExtra("outid", entry.optString("outid", ""));
			// Missing fields become empty strings. Malformed dates and times format to "", so
			// "from" and "to" can end up as a single space.
			intent.putExtra("city", entry.optString("obec", ""));
			intent.putExtra("from", formatDate(entry.optString("sdate", "")) + " " + formatTime(entry.optString("stime", "")));
			intent.putExtra("to", formatDate(entry.optString("edate", "")) + " " + formatTime(entry.optString("etime", "")));
			// The detail screen receives the same mode this list was opened with.
			intent.putExtra("mode", mode6);
			intent.putExtra("note", entry.optString("poznamka", ""));
			startActivity(intent);
			
		}
		catch (Exception ex) {}
		
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	@Override
	// pohne polozkou v zozname - nastavi top a bottom priznak pre to, aby sa lepsie zniesli dojmy z ohranicenia
	//------------------------------------------------------------------------------------------------------------------------
	protected void updateView(int delta)
	//------------------------------------------------------------------------------------------------------------------------
	{
		
		// pocas nacitavania alebo bez dat vola standardnu funkciu
		if (loading || entries == null) { super.updateView(delta); return; }
		
		// nastavuje poziciu, testuje prekrocenie hranic a nastavuje preto, aby stale bola v danych hraniciach
		position += delta;	
		// Clamps position into the list. On an empty array it ends at -1, the lookup below throws,
		// and the method returns without updating the text.
		if (position < 0) position = 0;
		if (position >= entries.length()) position = entries.length() - 1;
		
		// pri vrchnej hrane zobrazuje top, pri spodnej hrane zobrazuje bottom
		if (position == 0) borderTop.setVisibility(View.VISIBLE); else borderTop.setVisibility(View.INVISIBLE);	
		// With a single entry both borders show at once. Any visible border triggers the edge
		// feedback below.
		if (position == entries.length() - 1) borderBottom.setVisibility(View.VISIBLE); else borderBottom.setVisibility(View.INVISIBLE);
		
		// na hraniciach da spatnu vazbu
		if (borderTop.isShown() || borderBottom.isShown()) AppContext.Settings2.Feedback.play(2, true);
		
		// nastavuje retazce na prazdne
		displayText = "";
		// Both texts are rebuilt from scratch for every move.
		itemText = "";
		
		// zostavi zobrazovany a hovoreny text z aktualneho zaznamu
		try
		{
			
			JSONObject entry = entries.getJSONObject(position);
			
			// nastavuje zobrazovany a hovoreny text na obec a vyznacuje ho barvou
			itemText = entry.optString("obec", "");
			// The displayed text shows only the city and the start date. The spoken itemText also
			// collects the start time, the end date and time, and the note.
			displayText = Utils.colorize(palette.labelColor, itemText) + "<br/>";
			
			// prida pripadny zaciatok vypadku
			String date = formatDate(entry.optString("sdate", ""));
			if (!"".equals(date))
			{
				
				// nastavuje zobrazovany text a vyznacuje ho barvou
				displayText += Utils.colorize(palette.valueColor, date);
				itemText += " " + date;
				
			}
			
			// prida pripadny cas zaciatku vypadku
			String time = formatTime(entry.optString("stime", ""));
			if (!"".equals(time)) itemText += " " + time;
			
			date = formatDate(entry.optString("edate", ""));
			// The end date is announced after the msg_zsd_to word, and only when it is well
			// formed.
			if (!"".equals(date)) itemText += " " + getStringResource("msg_zsd_to") + " " + date;
			
			time = formatTime(entry.optString("etime", ""));
			if (!"".equals(time)) itemText += " " + time;
			
			// prida poznamku
			itemText += " " + entry.optString("poznamka", "");
			
		}
		catch (Exception ex) { return; }
		
		// nastaevuje zobrazovany text a zariadenie pre citanie reci
		messageView.setText(Html.fromHtml(displayText));
		// Only the spoken text gets the position suffix; the displayed text never does.
		AppContext.Settings2.MessageBox.speak(itemText + buildCounterSuffix());
		
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	// formatuje datum z tvaru RRRRMMDD
	//------------------------------------------------------------------------------------------------------------------------
	protected String formatDate(String date)
	//------------------------------------------------------------------------------------------------------------------------
	{
		// Takes only an exact 8-character "YYYYMMDD" and turns it into "DD.MM.YYYY". Any other
		// length gives "". The characters are not checked to be digits.
		return date.length() == 8 ? date.substring(6, 8) + "." + date.substring(4, 6) + "." + date.substring(0, 4) : "";
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	// formatuje cas z tvaru HHMMSS
	//------------------------------------------------------------------------------------------------------------------------
	protected String formatTime(String time)
	//------------------------------------------------------------------------------------------------------------------------
	{
		// Takes only an exact 6-character "HHMMSS" and turns it into "HH:MM", dropping the
		// seconds. Any other length gives "".
		return time.length() == 6 ? time.substring(0, 2) + ":" + time.substring(2, 4) : "";
	}

	//------------------------------------------------------------------------------------------------------------------------
	@Override
	// oznami obsah okna
	//------------------------------------------------------------------------------------------------------------------------
	protected void onDismissRequested(boolean escape)
	//------------------------------------------------------------------------------------------------------------------------
	{
		
		// pokial okno nie je pripravene, nic neoznamuje
		if (titleView == null || messageView == null) return;
		
		// precita nastavenia; podla nich pripadne da spatnu vazbu
		int flags = AppContext.Settings2.Preferences.getInt("S_10103", 255);
		// S_10103 defaults to 255, so all bits count as set until the setting is stored. Bit 4
		// plays feedback only while blocked. Bit 0x20 adds the window role, bit 1 the title, bit
		// 0x80 the item role, and bit 2 the position suffix.
		if (blocked && (flags & 4) > 0) AppContext.Settings2.Feedback.play(20, true);
		
		// oznami urceny text
		AppContext.Settings2.MessageBox.speak(
			
			// vlozi casti textu podla nastaveni
			((flags & 0x20) > 0 ? getStringResource("role_window") + ": " : "") +
			((flags & 1) > 0 ? titleView.getText() + " " : "") + 
			Utils.getRoleText() + " " +
			((flags & 0x80) > 0 ? getStringResource("role_item") + ": " : "") + 
					
			// vlozi text aktualnej polozky
			(messageView.getText()) + 
			((flags & 2) > 0 ? buildCounterSuffix() : ""));
		
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	@Override
	// spusti kontextove menu
	//------------------------------------------------------------------------------------------------------------------------
	protected void onUpKey() { if (mode == 1) handleCommand(0); else super.onUpKey(); }
	//------------------------------------------------------------------------------------------------------------------------
	
	// obsluha tlacidiel kontextoveho menu
	@Override
	protected void handleCommand(int item)
	{
		
		// Only command 0 is handled: it opens the search editor.
		switch (item)
		{
		
			// zobrazi textovy editor
			case 0:
				Intent intent = new Intent(this, EditorActivity.class);
				intent.putExtra("title", getStringResource("title_find_contacts"));
				// The editor starts with the current filter text. Its result comes back under
				// request code 54.
				intent.putExtra("text", filterText);
				intent.putExtra("kbdindex", 1);
				startActivityForResult(intent, 54);
				break;
			
		}
		
	}
	
	// filtruje zoznam
	protected void applyFilter(String text)
	{
		
		// pri prvom filtrovani si zapamata vsetky zaznamy
		if (entries == null) return;
		if (allEntries == null) allEntries = entries;
		// filterText is stored before matching. A search that finds nothing is still remembered
		// and offered in the editor next time.
		filterText = text;

		// testuje, ci bol filter zadany
		if (!"".equals(text))
		{
		
			// vytvori zoznam novych prvkov a vyplni ho prvkami spomedzi vsetkych zaznamov
			String itemUpper = text.toUpperCase();
			List<JSONObject> newEntries = new LinkedList<JSONObject>();
			// Matching is a case-insensitive substring test on "obec" over the full list, not on
			// the current filtered one. Any element that cannot be read as an object ends
			// filtering with the list unchanged.
			for (int i = 0; i < allEntries.length(); i ++)
			try
			{
				
				JSONObject entry = allEntries.getJSONObject(i);
				if (entry.optString("obec", "").toUpperCase().contains(itemUpper)) newEntries.add(entry);
				
			}
			catch (Exception ex) { return; }
		
			// v pripade prazdneho zoznamu informuje pouzivatela o tom, ze vyhladavanie nebolo uspesne
			if (newEntries.size() == 0) { showStaticMessage(4, "", getStringResource("msg_textnotfound")); return; }
			
			// vo vsetkych ostatnych pripadoch
			entries = new JSONArray(newEntries);
			// Reached only when at least one entry matched. When nothing matches, a message is
			// shown and the previous list stays.
			position = 0;
			updateView(0);
			
		} else {
			
			// v opacnom pripade obnovi vsetky zaznamy
			entries = allEntries;
			// An empty filter restores the full list. If nothing had been loaded before the first
			// filter, allEntries is null and entries stays null.
			position = 0;
			updateView(0);
			
		}
		
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	@Override
	// v zakladnom rezime zobrazi detail polozky, inak vykona povodny obsah kliku
	//------------------------------------------------------------------------------------------------------------------------
	protected void onCenterClick()
	//------------------------------------------------------------------------------------------------------------------------
	{
		// In mode 0 the centre click opens the detail of the current entry instead of the base
		// action.
		if (mode != 0) super.onCenterClick(); else returnResult(0);
	}
		
	//------------------------------------------------------------------------------------------------------------------------
	@Override
	// vracia rezultat, ktory vygeneroval textovy editor
	//------------------------------------------------------------------------------------------------------------------------
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	//------------------------------------------------------------------------------------------------------------------------
	{
		
		// vola rodicovsku triedu
		super.onActivityResult(requestCode, resultCode, data);
	 
		// vracia navratovu hodnotu, po kontrole resultCode
		if (resultCode == RESULT_OK) switch(requestCode)
		{
		
			// filtruje zoznam podla obce
			case 54:
				// Request 54 is the search editor opened by handleCommand(0). The returned "text"
				// becomes the new filter.
				applyFilter(data.getExtras().getString("text"));
				break;
				
			}
		
		}
	
	//------------------------------------------------------------------------------------------------------------------------
	@Override
	// vytvorenie aktivity
	//------------------------------------------------------------------------------------------------------------------------
	protected void onCreate(Bundle savedInstanceState)
	//------------------------------------------------------------------------------------------------------------------------
	{
		
		// zablokuje aktivitu
		blocked = true;
		
		// nastavuje zoznam stringov, rezim a titulok podla rezimu
		Intent intent = getIntent();
		intent.putExtra("strings", new int[] { R.array.zsdmainstr });
		// The mode defaults to "fails" when the extra is absent. It is read here, before
		// super.onCreate, and readExtras later uses it to choose the URL path.
		mode6 = intent.getExtras().getString("mode", "fails");
		intent.putExtra("title", mode6.equals("fails") ? getStringResource("title_failslist") : getStringResource("title_outageslist"));
		setIntent(intent);
		
		// samotne vytvorenie aktivity
		super.onCreate(savedInstanceState);
		
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	@Override
	// vytvori kontextove menu pre aktualnu polozku
	//------------------------------------------------------------------------------------------------------------------------
	protected void onDefaultHelp()
	//------------------------------------------------------------------------------------------------------------------------
	{

		// zobrazi kontextove menu pre polozku
		Intent intent = new Intent(this, ListActivity.class);
		intent.putExtra("title", titleView.getText());
		intent.putExtra("position", 0);
		// Opens the context menu list at its first item, under request code 103.
		intent.putExtra("strings", new int[] { R.array.zsdjuicerregionscontextstr });
		startActivityForResult(intent, 103);

	}
	
	//------------------------------------------------------------------------------------------------------------------------
		
}
//============================================================================================================================
