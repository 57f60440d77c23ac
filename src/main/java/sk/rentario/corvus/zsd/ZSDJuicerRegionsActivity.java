package sk.rentario.corvus.zsd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.editor.EditorActivity;

//============================================================================================================================
public class ZSDJuicerRegionsActivity extends ListActivity
//============================================================================================================================
{

	// inicializacne premenne
	protected Uri.Builder urlBuilder = new Uri.Builder().scheme("https").authority("api.corvuskit.com").path("/zsd/juicers/index.php");
		
	// datove polia
	protected Handler handler = new Handler();
		
	//------------------------------------------------------------------------------------------------------------------------
	// nacitava data na pozadi
	protected Runnable loader = new SpeechRecognizerHelper(ZSDJuicerRegionsActivity.this);
	//------------------------------------------------------------------------------------------------------------------------
	
	//------------------------------------------------------------------------------------------------------------------------
	@Override // reaguje na kontextoveho menu na dlhe stlacenie navratoveho kbrd tlacidla
	protected void onEscapePressed() { handleCommand(0); }
	//------------------------------------------------------------------------------------------------------------------------
	
	//------------------------------------------------------------------------------------------------------------------------
	// nacita zoznam regionov z API servera
	//------------------------------------------------------------------------------------------------------------------------
	protected void getDeviceCode() throws IOException, JSONException
	//------------------------------------------------------------------------------------------------------------------------
	{
		
		// nacita regiony cez poziadavku na API server
		loading = true;
		// The response is a JSON object. Only its keys, the region names, are used; the values are
		// ignored.
		JSONObject regions = new JSONObject(Utils.downloadString(new URL(urlBuilder.build().toString())));
		
		// nastavuje polozky podla nazvov regionov
		String[] list = new String[regions.length()];
		Iterator<String> i = regions.keys();
		int j = 0;
		// Each item gets the "index`name" form. The index is just the order in which the keys were
		// iterated.
		while (i.hasNext()) { list[j] = j + "`" + i.next(); j ++; }
		items = list;
		position = 0;
		
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	@Override
	// nastavi cakaciu spravu a spusti nacitavanie dat
	//------------------------------------------------------------------------------------------------------------------------
	protected void readExtras(Bundle extras)
	//------------------------------------------------------------------------------------------------------------------------
	{
		
		// nastavi polozky na zoznam o jednej polozke so spravou
		items = new String[] {"0`" + getStringResource("msg_wait")};
		// The placeholder is a single item. returnResult refuses to act while loading or with
		// no items, so the wait row cannot be opened.
		position = 0;
		loading = true;
		updateView(0);
		
		// spusti nacitavanie dat v novom vlakne
		new Thread(loader).start();
		
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	@Override
	// otvori zoznam pre vybrany region
	//------------------------------------------------------------------------------------------------------------------------
	protected void returnResult(int action)
	//------------------------------------------------------------------------------------------------------------------------
	{
		
		// ak zoznam je prazdny, tak nic nevratu
		if (loading || items == null || items.length < 1) return;
	
		// spusti zoznam pre vybrany region
		Intent intent = new Intent(this, ZSDJuicersListActivity.class);
		// Passes the current itemText as the region. ZSDJuicersListActivity finishes at once if
		// the region is empty.
		intent.putExtra("region", itemText);
		startActivity(intent);
		
	}
	
	// vyberie polozku zoznamu
	protected void selectRegion(String text)
	{
		
		// pokial nie je retazec prazdny
		if ("".equals(text)) return;

		// spusti cyklus od danej pozicie hladania
		String textUpper = text.toUpperCase();
		// The search starts at the current position, so matches before it are never found. The
		// "i`" prefix makes it a case-insensitive prefix match on the name: for example, "na" at
		// row 3 is compared as "3`NA". If nothing matches, the selection stays where it was.
		for (int i = position; i < items.length; i ++) if (items[i].toUpperCase().startsWith(i + "`" + textUpper))
		{
			
			// polozku nastavi ako vybranu
			position = i;
			updateView(0);
			
			// a skonci
			return;
			
		}
		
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
		
		switch (item)
		{
		
			// zobrazi textovy editor
			case 0:
				Intent intent = new Intent(this, EditorActivity.class);
				intent.putExtra("title", getStringResource("title_find_contacts"));
				intent.putExtra("text", "");
				intent.putExtra("kbdindex", 1);
				// Request 51 brings back the editor text, which is used to jump to a region. The
				// editor always starts empty here.
				startActivityForResult(intent, 51);
				break;
			
		}
		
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
		
			// vyberie prvu vyhovujucu polozku v zozname
			case 51:
				// The first item at or after the current position whose name starts with the
				// returned text becomes selected.
				selectRegion(data.getExtras().getString("text"));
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
		
		// samotne vytvorenie aktivity
		Intent intent = getIntent();
		intent.putExtra("strings", new int[] { R.array.zsdmainstr });
		intent.putExtra("title", getStringResource("title_zsd_choose_region"));
		setIntent(intent);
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
		intent.putExtra("title", getStringResource("title_zsd_choose_region"));
		intent.putExtra("position", 0);
		// Uses the same context menu strings as the fails list, under request code 103.
		intent.putExtra("strings", new int[] { R.array.zsdjuicerregionscontextstr });
		startActivityForResult(intent, 103);

	}
	
	//------------------------------------------------------------------------------------------------------------------------
		
}
//============================================================================================================================
