/*
 * Lets the user pick a start point, a destination and a name for a walking route, then downloads
 * directions from a web service and stores them as a new point group. Items 1 and 3 each open a
 * chooser of sources: the current GPS position, a stored route point, or a geocoded address. The
 * answer returns through onActivityResultHost with request code 1 or 3, and the chosen source
 * leads to request 110 for a route point, or to 107 and then 108 for an address. Item 2 edits the
 * route name and item 523 saves. Geocoding and the directions download run on background threads
 * while loading is set.
 */
package app.navigator;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.text.Html;

import java.net.URL;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.location.LocationTracker;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class RouteFinderFragment extends ListDialogActivity
{
	public String queryText = "";
	/**
	 * Latitude then longitude of the start point; it stays null until a source is chosen, which
	 * keeps item 523 disabled.
	 */
	public double[] originLatLng = null;
	public double[] destLatLng = null;
	public String originName = "";
	public String destName = "";
	
	public Geocoder geocoder = null;
	/**
	 * Matches from the last geocoder lookup; cleared when a new address search starts so
	 * geocodeQuery fetches again instead of reusing them.
	 */
	public List<Address> addressResults = null;
	
	/**
	 * Route points offered as chooser source 1, taken from the navigator's current track when the
	 * screen is opened.
	 */
	public PointStore places = null;
	
	
	@Override
	public void onActivityResultHost(int order, int resultcode, Intent data)
	{
		// Cancelled dialogs change nothing and skip the redraw below.
		if (resultcode != Activity.RESULT_OK)
			return;
		
		switch (order)
		{
			// Request codes 1 and 3 carry the row picked in the source chooser, and the code
			// itself tells handleSourceChoice whether the origin or the destination is being set.
			case 1: //item picked
			case 3:
				handleSourceChoice(data.getExtras().getInt("position"), order);
				break;
			case 2:
				queryText = data.getExtras().getString("text", "");
				break;
			case 107: //geocode query
				geocodeQuery(data.getExtras().getString("text", ""));
				break;
			case 108: //pick found address
				pickAddress(data.getExtras().getInt("listposition"));
				break;
			case 110: //pick route point
				int index = data.getExtras().getInt("listposition", 0);
				GeoPoint point = places.getPoint(index);
				// The point list was opened from the chooser, so the current item still tells
				// whether it was for the origin (1) or the destination (3).
				if (currentItem == 1)
				{
					originLatLng = new double[] {point.latitude, point.longitude};
					originName = point.name;
				}
				else if (currentItem == 3)
				{
					destLatLng = new double[] {point.latitude, point.longitude};
					destName = point.name;
				}
				break;
			default:
				super.onActivityResultHost(order, resultcode, data);
		}
		// Redraws the current item so the new origin, destination or name is shown and spoken.
		updateItem(0, false);
	}
	
	@Override
	public boolean canHandleIntent(Intent intent)
	{
		intent.putExtra("title", translate("title_findroute"));
		intent.putExtra("strings", new int[] {R.array.navigator_findroutestr});
		geocoder = new Geocoder(getContextHost());
		places = NavigatorActivity.getInstance().getTrack();
		return super.canHandleIntent(intent);
	}
	
	@Override
	public void updateItem(int pos, boolean silent)
	{
		if (!moveAndShow(pos, silent))
			return;
		
		// info becomes the item's second line: the chosen place name, the route name, or a blank
		// for the save item so that it is not reported as undefined.
		String info = "", color = "";
		switch (currentItem)
		{
		case 1: //from
			if (originLatLng != null)
				info = originName;
			color = KioskActivity.colors.titleBackground; 
			break;
		case 2: //query
			info = queryText;
			color = KioskActivity.colors.titleBackground;
			break;
		case 3: //to
			if (destLatLng != null)
				info = destName;
			color = KioskActivity.colors.titleBackground;
			break;
		case 523:
			info = " ";
		}
		if (info.length() == 0)
			info = translate("msg_undefined");
		if (!color.equals(""))
			color = "Color='" + color + "'";
		
		// A disabled item is drawn in the body background colour, and its speech gets a
		// not-available prefix when hasCodes is set.
		if (isDisabled(currentItem))
			bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.bodyBackground + "'>" + displayText + "<br/>" + info + "</font>"));
		else
			bodyView.setText(Html.fromHtml(displayText + "<br/><font " + color + ">" + info + "</font>"));
		
		if (!silent)
			AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + currentText + info + buildCountText());
	}
	
	@Override
	public void selectItem(int pos)
	{
		if (isDisabled(pos))
			return;
		
		switch (pos)
		{
		case 1: //pick origin
		case 3: //pick destination
			// availableSources gives the chooser rows to disable, and the item position doubles as
			// the request code, so the answer returns to case 1 or 3.
			startIntList(currentText, R.array.navigator_addresschooserstr, availableSources(), 0, pos);
			break;
		case 2: //query
			showTextInput(currentText, queryText, 1, pos);
			break;
		case 523: //fetch the route and save it as a group
			saveRouteAsGroup();
			break;
		}
	}
	
	
	@Override
	public boolean isDisabled(int pos)
	{
		// Only the save item can be disabled: it needs both ends set and not at the same
		// coordinates, so an origin and destination both at {48.1, 17.1} keep it disabled.
		if (pos != 523)
			return false;
		return (originLatLng == null || destLatLng == null || originLatLng[0] == destLatLng[0] && originLatLng[1] == destLatLng[1]);
	}
	
	
	/**
	 * Runs twice per search: first with the typed text, which starts a background lookup of up to
	 * 10 matches, then from the UI thread with null once addressResults is filled, which lists the
	 * formatted matches under request 108.
	 */
	public void geocodeQuery(final String query)
	{
		if (addressResults != null)
		{
			//results are already there, let the user choose one
			String[] names = new String[addressResults.size()];
			for (int i = 0; i < addressResults.size(); i++)
				names[i] = LocationTracker.formatAddress(addressResults.get(i));
			showStringArray(translate("title_choose"), names, 108);
			return;
		}
		loading = true;
		updateItem(0, false);
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Lookup failures are swallowed; addressResults then stays null and the
					// not-found notice follows.
					addressResults = geocoder.getFromLocationName(query, 10);
				}
				catch (Exception e)
				{}
				loading = false;
				if (addressResults == null || addressResults.size() == 0)
				{
					showNotice(1, "", translate("msg_textnotfound"));
					return;
				}
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						geocodeQuery(null);
					}
				});
			}
		}).start();
	}
	
	/**
	 * Returns the chooser rows to disable, or null when all are usable. Row 0 needs gpsStatus 2,
	 * row 2 needs a network connection and a geocoder, and row 1 needs a non-empty track. With no
	 * network and an empty track the result holds 1 and 2, in whatever order the set yields them.
	 */
	public int[] availableSources()
	{
		HashSet<Integer> unavailable = new HashSet<Integer>(); //items to be removed from choice
		if (NavigatorActivity.getInstance().gpsStatus != 2)
			unavailable.add(0);
		if (!AppUtils.isNetworkConnected() || !Geocoder.isPresent())
			unavailable.add(2);
		if (places == null || places.size() == 0)
			unavailable.add(1);
		
		if (unavailable.size() == 0)
			return null;
		return AppUtils.toIntArray(unavailable);
	}
	
	/**
	 * index is the chooser row and resultCode the request code; 1 means origin and any other value
	 * means destination.
	 */
	public void handleSourceChoice(int index, int resultCode)
	{
		GeoPoint point = null;
		switch (index)
		{
		case 0: //gps location
			try
			{
				point = NavigatorActivity.getInstance().getAddress();
			}
			catch (Exception e)
			{} // this should never happen as the gps status was checked earlier
			// Without a position nothing is set and the item keeps its previous value.
			if (point == null) return;
			
			if (resultCode == 1)
			{
				originLatLng = new double[] {point.latitude, point.longitude};
				originName = point.name;
			}
			else
			{
				destLatLng = new double[] {point.latitude, point.longitude};
				destName = point.name;
			}
			break;
		case 1: //route points
			//let the user pick one of the route points
			
			Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
			// Opens the point list as a chooser, and its pick comes back as request 110.
			intent.putExtra("uiclassname", PointsListFragment.class.getCanonicalName());
			intent.putExtra("chooser", true);
			intent.putExtra("bindtogroupinstance", 2);
			startActivityForResultHost(intent, 110);
			break;
		case 2: //geocode query
			// Clearing old matches forces geocodeQuery to run a fresh lookup for the new text.
			addressResults = null;
			showTextInput(translate("title_findaddress"), "", 3, 107);
			break;
		}
	}
	
	/**
	 * Runs on a worker thread and returns null on success or a translated message to show. It
	 * authenticates with a stored license longer than 10 characters, otherwise with a device field
	 * of at least 14 characters, and otherwise returns the credit message before any network use.
	 */
	public String fetchDirections()
	{
		Uri.Builder ub = new Uri.Builder().scheme("https").authority("api.navkit.example").path("/gps/googleDirections");
		String imei, license;
		AppContext app = AppContext.instance;
		if ((license = app.settings.getString("S_10105", null)) != null && license.length() > 10) //query googleDirections using license
			ub.appendQueryParameter("license", license);
		else if ((imei = app.license.getDeviceField(4)) != null && imei.length() >= 14)
			ub.appendQueryParameter("imei", imei);
		else return translate("msg_notenoughcredit");
		
		// Coordinates are sent as "lat,lng", e.g. 48.14,17.1.
		ub.appendQueryParameter("origin", originLatLng[0] + "," + originLatLng[1]);
		ub.appendQueryParameter("destination", destLatLng[0] + "," + destLatLng[1]);
		ub.appendQueryParameter("language", "sk");
		ub.appendQueryParameter("type", "walking");
		
		JSONObject result;
		try
		{
			String resultStr = AppUtils.fetchUrl(new URL(ub.build().toString()));
			// A plain DENIED body means there is not enough credit; it is checked before JSON
			// parsing, which would fail on it.
			if ("DENIED".equals(resultStr))
				return translate("msg_notenoughcredit");
			result = new JSONObject(resultStr);
		}
		catch (Exception e)
		{
			return translate("msg_netconnectionerror");
		}
		
		if (!result.has("status"))
			return translate("msg_netconnectionerror");
		if (!"OK".equals(result.optString("status")))
			return translate("msg_servererror");

		
		// A group named after queryText is created in the default space and made the default group
		// before the route is written into it; a non-positive id stops with ERROR.
		long group = PointStore.insertGroup(queryText, PointStore.getDefaultSpaceId());
		if (group <= 0)
			return "ERROR";
		
		PointStore.setDefaultGroup(group);
		PointStore store = new PointStore();
		store.loadGroup(group);
		store.addRoute(result);
		
		return null;
	}
	
	/**
	 * position indexes addressResults in the order geocodeQuery listed them; an index past the end
	 * is ignored.
	 */
	public void pickAddress(int position)
	{
		if (position >= addressResults.size())
			return;
		
		Address address = addressResults.get(position);
		
		//set double[] coordinates, String names
		if (currentItem == 1)
		{
			originLatLng = new double[] {address.getLatitude(), address.getLongitude()};
			originName = LocationTracker.formatAddress(address);
		}
		else if (currentItem == 3)
		{
			destLatLng = new double[] {address.getLatitude(), address.getLongitude()};
			destName = LocationTracker.formatAddress(address);
		}
		
		updateItem(0, false);
	}
	
	public void saveRouteAsGroup()
	{
		// Without a name the group is called after both ends, e.g. "Station ... Museum".
		if ("".equals(queryText)) //no name set
			queryText = originName + " ... " + destName;
		// Group names must be unique within the default space ignoring case, so a match stops here
		// before any download.
		if (PointStore.countRows(PointStore.openDatabase(), "groups", "name=? collate nocase and spaceid=" + PointStore.getDefaultSpaceId(), new String[] {queryText}) > 0)
		{
			showNotice(1, "", translate("msg_groupexists"));
			return;
		}
		loading = true;
		updateItem(0, false);
		new Thread(new Runnable()
		{
			public void run()
			{
				final String error = fetchDirections();
				// On success the screen returns OK to its caller; on failure the error is shown
				// and the screen closes as well.
				if (error == null)
				{
					Intent intent = new Intent();
					setResultHost(Activity.RESULT_OK, intent);
					finishActivity();
					return;
				}
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						showNotice(1, "", error);
						finishActivity();
					}
				});
			}
		}).start();
	}
	
}
