package sk.rentario.corvus.zsd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.editor.EditorActivity;
import sk.rentario.corvus.mailclient.MailAccountsListActivity;
import sk.rentario.corvus.mailclient.MailSendMailActivity;
import sk.rentario.corvus.phone.PhoneActivity;

//============================================================================================================================
public class ZSDJuicersListActivity extends ListActivity
//============================================================================================================================
{

	// inicializacne premenne
	protected Uri.Builder urlBuilder = new Uri.Builder().scheme("https").authority("api.corvuskit.com").path("/zsd/juicers/index.php");
	
	// datove polia
	protected String region = "";
	/**
	 * Holds the full downloaded array. Each list item's prefix is the index into this array, not
	 * the visible row, so filtered rows still point at the right company.
	 */
	protected JSONArray juicers = null;
	/**
	 * Stays null until a load returns at least one company. Each entry has the form
	 * "index`label`matchText".
	 */
	protected String[] filters = null;
	/**
	 * Index 0 is the msg_zsdnofilter entry and means no job filter.
	 */
	protected int filterIndex = 0;
	/**
	 * null means no search. Otherwise the text is kept in upper case so it can be compared with
	 * upper-cased fields.
	 */
	protected String searchText = null;
	
	protected Handler handler = new Handler();
	
	/**
	 * -1 means no mail account has been chosen yet. It is reset after each send, so every email
	 * asks for an account again.
	 */
	protected int accountId = -1;
	
	//------------------------------------------------------------------------------------------------------------------------
	@Override // reaguje na kontextoveho menu na dlhe stlacenie navratoveho kbrd tlacidla
	protected void onEscapePressed() { handleCommand(5); }
	//------------------------------------------------------------------------------------------------------------------------
	
	//------------------------------------------------------------------------------------------------------------------------
	// nacitava data na pozadi
	protected Runnable loader = new BasicKeyboard(ZSDJuicersListActivity.this);
	//------------------------------------------------------------------------------------------------------------------------
	
	//------------------------------------------------------------------------------------------------------------------------
	// nacita zoznam firiem regionu z API servera
	//------------------------------------------------------------------------------------------------------------------------
	protected void getDeviceCode() throws IOException, JSONException
	//------------------------------------------------------------------------------------------------------------------------
	{
		
		// upravuje vztahovy retazec - ak je prazdne vyhladavanie, tak zrusi filter
		if ("".equals(searchText)) searchText = null;
			
		// nacita firmy cez poziadavku na API server
		juicers = new JSONArray(Utils.downloadString(new URL(urlBuilder.build().buildUpon().appendQueryParameter("region", region).build().toString())));
			
		// pripravi zoznam firiem a filtrov
		List<String> juicersList = new ArrayList<String>();
		List<String> filtersList = new ArrayList<String>();
		// The "no filter" label goes first so that filterIndex 0 lines up with no filtering.
		filtersList.add(getStringResource("msg_zsdnofilter"));
			
		// v cykle prejde vsetky firmy
		for (int i = 0; i < juicers.length(); i ++)
		{
				
			// A company is listed when its "vykonavane_cinnosti" contains the third part of the
			// chosen filter, compared case-insensitively. It must also contain searchText in one
			// of five fields. Job names are split on ";" and deduplicated by exact text, but only
			// while filters is still null, so filter options come from the first load that
			// produced results.
			JSONObject juicer = juicers.getJSONObject(i);
	
			// testuje, ci firma vyhovuje filtru cinnosti
			if ((filterIndex == 0 || (filterIndex > 0 &&
				juicer.optString("vykonavane_cinnosti", "").toUpperCase().contains(filters[filterIndex].split("`", -1)[2].toUpperCase()))) &&
					
				// a hladanemu textu
				(searchText == null ||  
				 	
				 // hlada v obchodnom mene
				 (juicer.optString("obchodne_meno", "").toUpperCase().contains(searchText) ||
				 	
				 // hlada v sidle
				 juicer.optString("sidlo", "").toUpperCase().contains(searchText) ||
				 	
				 // hlada v kontaktnej osobe
				 juicer.optString("kontaktna_osoba", "").toUpperCase().contains(searchText) ||
					 
				 // hlada v oblasti posobenia
				 juicer.optString("oblast_posobenia", "").toUpperCase().contains(searchText) ||
				 	
				 // hlada vo vykonavanych cinnostiach
				 juicer.optString("vykonavane_cinnosti", "").toUpperCase().contains(searchText)))) juicersList.add(i + "`" + juicer.optString("obchodne_meno", ""));
				
			// pri prvom nacitani zostavi zoznam cinnosti pre filter
			if (filters == null)
			{
					
				// cinnosti rozdeli do zoznamu
				String[] juicerJobs = juicer.optString("vykonavane_cinnosti", "").split(";");
					
				// podla tejto pripravy novy zoznam filtrov
				for (int j = 0; j < juicerJobs.length; j ++) if (!filtersList.contains(juicerJobs[j])) filtersList.add(juicerJobs[j]);
					
			}
				
		}
	
		// testuje, ci zoznam je prazdny a v tom pripade vypise vhodnu hlasku
		if (juicersList.size() == 0)
		{
			
			// nastavi prazdnu poziciu
			items = new String[] {"-1`" + getStringResource("msg_zsdnoresults")};
			// The "-1`" prefix marks the no-results row. filters is not built in this case, so job
			// names are collected again on the next load.
			position = 0;
			
		} else {
			
			// nastavi polozky na zoznam a prvu polozku ako vybratu
			items = (String[])juicersList.toArray(new String[juicersList.size()]);
			position = 0;
			
			// vytvori zoznam filtrov
			if (filters == null)
			{
				
				filters = new String[filtersList.size()];
				for (int j = 0; j < filtersList.size(); j ++)
				{
					
					// The third part drops everything from the first "(" to the last ")". For
					// example, "A (x) B (y)" becomes "j`A (x) B (y)`A ", with the trailing space
					// kept, and that text is what the job filter matches.
					filters[j] = j + "`" + filtersList.get(j) + "`" + filtersList.get(j).replaceAll("\\(.*\\)", "");
					
				}
				
			}
		
		}
					
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	// zobrazi detail vybranej firmy
	//------------------------------------------------------------------------------------------------------------------------
	protected void showDetails()
	//------------------------------------------------------------------------------------------------------------------------
	{
		
		// pokial sa nepodari ziskat prvok, tak nevstupuje
		JSONObject juicer = null;
		// Any failed lookup, including selectedItem -1, shows nothing.
		try { juicer = juicers.getJSONObject(selectedItem); } catch (Exception ex) { return; }

		// pripravi jednotlive zlozky textu
		String nameLabel = Utils.colorize(palette.labelColor, getStringResource("msg_zsdname")) + " ";
		// optString falls back to msg_undefined only when a key is missing. An empty value is
		// shown empty.
		String nameText = Utils.colorize(palette.valueColor, juicer.optString("obchodne_meno", getStringResource("msg_undefined")));
		String addressLabel = Utils.colorize(palette.labelColor, getStringResource("msg_zsdaddress")) + " ";
		String addressText = Utils.colorize(palette.valueColor, juicer.optString("sidlo", getStringResource("msg_undefined")));
		String contactNameLabel = Utils.colorize(palette.labelColor, getStringResource("msg_zsdcontact")) + " ";
		String contactNameText = Utils.colorize(palette.valueColor, juicer.optString("kontaktna_osoba", getStringResource("msg_undefined")));
		String mobilePhoneLabel = Utils.colorize(palette.labelColor, getStringResource("msg_zsdphone")) + " ";
		String mobilePhoneText = Utils.colorize(palette.valueColor, juicer.optString("mobilny_telefon", getStringResource("msg_undefined")));
		String emailLabel = Utils.colorize(palette.labelColor, getStringResource("msg_zsdemail")) + " ";
		String emailText = Utils.colorize(palette.valueColor, juicer.optString("email_spolocnosti", getStringResource("msg_undefined")));
		String webLabel = Utils.colorize(palette.labelColor, getStringResource("msg_zsdweb")) + " ";
		String webText = Utils.colorize(palette.valueColor, juicer.optString("webova_stranka", getStringResource("msg_undefined")));
		String regionsLabel = Utils.colorize(palette.labelColor, getStringResource("msg_zsdregions")) + " ";
		String regionsText = Utils.colorize(palette.valueColor, juicer.optString("oblast_posobenia", getStringResource("msg_undefined")));
		String jobsLabel = Utils.colorize(palette.labelColor, getStringResource("msg_zsdprovidedjobs")) + " ";
		String jobsText = Utils.colorize(palette.valueColor, juicer.optString("vykonavane_cinnosti", getStringResource("msg_undefined")));
		
		// zobrazi vypis s detailmi
		showStaticMessage(12, getStringResource("title_juicerinfo"),
			
			nameLabel + nameText + "<br/>" +
			addressLabel + addressText + "<br/>" +
			contactNameLabel + contactNameText + "<br/>" +
			mobilePhoneLabel + mobilePhoneText + "<br/>" +
			emailLabel + emailText + "<br/>" +
			webLabel + webText + "<br/>" +
			regionsLabel + regionsText + "<br/>" +
			jobsLabel + jobsText + "<br/>");
		
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	// vypne vsetky akcie, ktore sa nepouziju
	//------------------------------------------------------------------------------------------------------------------------
	protected int[] getDisabledItems()
	//------------------------------------------------------------------------------------------------------------------------
	{
		
		// podmienene vypne volanie, email a web
		if (selectedItem != -1)
		{
			
			// vytvori hashovaci set
			Set<Integer> disabledItems = new HashSet<Integer>();
			
			// pokusi sa ziskat firmu podla indexu
			JSONObject juicer;
			// If the company cannot be read, items 0 to 3 are all disabled.
			try { juicer = juicers.getJSONObject(selectedItem); } catch (Exception ex) { return new int [] { 0, 1, 2, 3 }; }
			
			// pre kazdy z mozneho typu
			if ("".equals(juicer.optString("mobilny_telefon", ""))) disabledItems.add(1);
			// The disabled indexes match the handleCommand cases: 1 is call, 2 is email, 3 is web.
			// Details (0) stays enabled whenever the company is found.
			if ("".equals(juicer.optString("email_spolocnosti", ""))) disabledItems.add(2);
			if ("".equals(juicer.optString("webova_stranka", ""))) disabledItems.add(3);
			
			// konstruuje zoznam disabled poloziek
			int[] result = new int[disabledItems.size()];
			int i = 0;
			// HashSet order is arbitrary; only membership matters to the menu.
			for (Integer item: disabledItems) { result[i] = item; i ++; }

			// vypise vysledne pole
			return result;
			
		}
		
		// vypise zakazane vsetky mozne polozky
		return new int [] { 0, 1, 2, 3 };
		
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	@Override
	// prebera z extras region a spusti nacitavanie dat
	//------------------------------------------------------------------------------------------------------------------------
	protected void readExtras(Bundle extras)
	//------------------------------------------------------------------------------------------------------------------------
	{
		
		// precita region z extras a ak je prazdny tak ukonci aktivitu
		defaultItem = - 100;
		region = extras.getString("region", "");
		// A region is required. Without one the activity finishes before any download starts.
		if ("".equals(region)) { finish(); return; }

		// nastavi stav nacitavania
		loading = true;
		updateView(0);
		
		// spusti nacitavanie dat v novom vlakne
		new Thread(loader).start();
		
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	@Override
	// zobrazi detail vybranej firmy
	//------------------------------------------------------------------------------------------------------------------------
	protected void returnResult(int action)
	//------------------------------------------------------------------------------------------------------------------------
	{

		// ak zoznam je prazdny, tak nic nevratu
		if (selectedItem != -1 && juicers != null && juicers.length() != 0) handleCommand(0);
		
	}
	
	//------------------------------------------------------------------------------------------------------------------------
	@Override
	// spusti kontextove menu
	//------------------------------------------------------------------------------------------------------------------------
	protected void onUpKey() { if (mode == 1) handleCommand(5); else super.onUpKey(); }
	//------------------------------------------------------------------------------------------------------------------------
	
	// obsluha tlacidiel kontextoveho menu
	@Override
	protected void handleCommand(int item)
	{
		
		// pokusi sa ziskat firmu podla vybrateho indexu
		JSONObject juicer = null;
		// The company commands 0 to 3 need a readable company at selectedItem. If that lookup
		// fails, they do nothing.
		try { juicer = juicers.getJSONObject(selectedItem); } catch (Exception ex) { if (item <= 3) return; }
		
		Intent intent;
		
		// testuje polozku kontextoveho menu
		switch (item)
		{
			
			// vypise detail firmy
			case 0:
				showDetails();
				break;
					
			// spusti aktivitu volania danej firmy
			case 1:
				// A call is started only when a mobile number is present.
				String phoneNumber = juicer.optString("mobilny_telefon", "");
				if (!"".equals(phoneNumber))
				{
					intent = new Intent(this, PhoneActivity.class);
					intent.putExtra("text", phoneNumber);
					startActivity(intent);
				}
				break;
				
			// spusti aktivitu poslania emailu danej firme
			case 2:
				if (!"".equals(juicer.optString("email_spolocnosti", "")))
				{
					
					// ak bol index konta neplatny
					if (accountId == -1)
					{
						
						// vybere konto, cim sa ulozi ID konta do premennej
						intent = new Intent(this, MailAccountsListActivity.class);
						intent.putExtra("performcommand", 0);
						startActivityForResult(intent, 102);
						
					} else {
					
						// spusti aktivitu posielania emailu
						intent = new Intent(this, MailSendMailActivity.class);
						intent.putExtra("accountid", accountId);
						intent.putExtra("to", juicer.optString("email_spolocnosti", ""));
						
						// nastavi neplatny ID konta, aby sa pri dalsom emaile konto znova vyberalo
						accountId = -1;
						startActivity(intent);
						
					}
					
				}
				break;
				
			// spusti www stranku firmy
			case 3:
				
				// z adresy vyvinie retazec a podla toho ho nastavi dotazovani
				String url = juicer.optString("webova_stranka", "");
				if (!"".equals(url))
				{
					
					// ak url neobsahuje kodovu radu pre internet, pridane ju na zaciatok
					if (!url.toUpperCase().startsWith("HTTP")) url = "http://" + url;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				
				}
				break;
				
			// zobrazi filter vykonavanych cinnosti
			case 4:
				
				// spusti zoznam
				intent = new Intent(this, ListActivity.class);
				intent.putExtra("position", filterIndex);
				// filters can still be null here if no load has returned results yet.
				intent.putExtra("stringarray", filters);
				intent.putExtra("title", getStringResource("title_zsdjobfilter"));
				startActivityForResult(intent, 51);
				break;
			
			// zobrazi editor vyhladavania
			case 5:
				intent = new Intent(this, EditorActivity.class);
				intent.putExtra("title", getStringResource("title_find_contacts"));
				// searchText may be null, and it is already upper case.
				intent.putExtra("text", searchText);
				intent.putExtra("kbdindex", 1);
				startActivityForResult(intent, 54);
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
			
			// zmena filtra cinnosti
			case 51:
				
				// nastavi filter a zobrazi stav nacitavania
				filterIndex = data.getExtras().getInt("listposition");
				// A new filter triggers a full download again. filters is already set, so its
				// options stay the same.
				loading = true;
				updateView(0);
				
				// spusti stahovanie dat
				new Thread(loader).start();
				break;
			
			// filtruje zoznam podla hladaneho textu
			case 54:
				
				// vytiahne retazec hladaneho textu
				searchText = data.getExtras().getString("text");
				// An empty search becomes null, meaning no search. Upper-casing keeps it
				// comparable with the upper-cased fields in getDeviceCode.
				if ("".equals(searchText)) searchText = null;
				if (searchText != null) searchText = searchText.toUpperCase();
				
				// nastavi stav nacitavania
				loading = true;
				updateView(0);
				
				// spusti stahovanie dat
				new Thread(loader).start();
				break;
				
			// obdrzi vybrane konto a spusti posielanie emailu
			case 102:
				// Takes the account ID from the part of "result" before the first backtick. If
				// parsing fails, accountId is left as it was and no email is started.
				try { accountId = Integer.valueOf(data.getExtras().getString("result", "").split("`")[0]); handleCommand(2); } catch (Exception ex) {}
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
		intent.putExtra("title", getStringResource("title_zsd_juicerslist"));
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

		// zisti, ci list je prazdny a v tom pripade rovno skonci
		if (juicers == null || juicers.length() == 0) return;

		// zobrazi kontextove menu pre polozku
		Intent intent = new Intent(this, ListActivity.class);
		intent.putExtra("title", getStringResource("title_zsd_choose_region"));
		intent.putExtra("position", 0);
		intent.putExtra("strings", new int[] { R.array.zsdjuicerslistcontextstr });
		// Disabled items are worked out from the company selected when the menu opens.
		intent.putExtra("disableditems", getDisabledItems());
		startActivityForResult(intent, 103);

	}
	
	//------------------------------------------------------------------------------------------------------------------------
		
}
//============================================================================================================================
