package app.profile;

import android.net.Uri;
import android.util.Patterns;

import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import org.json.JSONObject;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.corvus.social.MyCorvusActivity;
import app.mqtt.MqttManager;
import app.call.CallManager;
import app.notifications.MessageInfo;
import app.notifications.MessageStore;
import app.settings.SettingsStore;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;

// profile manager, steers the user's 'profile' a JSON object
// and all direct operations on the contact list
public class ProfileManager implements IMqttMessageListener
{
	public JSONObject profile = null;				// parsed profile - all data
	public JSONObject permissions = null;	// part of profile (permissions/displaynames association)
	public ChangeListener listener = null;	// profile change callback

	public static ProfileManager instance;			// static fields
	public ProfileManager()
	{
		// on start, load profile from app settings
		String spref = AppContext.instance.settings.getString("S_10206",
				null);
		if(spref != null)
		{
			try {
				profile = new JSONObject(spref);
				// also cache the permissions object
				permissions = profile.optJSONObject(Integer.toString(3));
			} catch (Exception e) {}
		}
		// check validity of the profile
		if(!isProfileValid(profile))
		{
			resetProfile();
		}
	}
	
	// validate if profile object is good - (not corrupt) / usable
	public static boolean isProfileValid(JSONObject testing)
	{
		if(testing == null)
			return false;
		try {
			// 'permissions' object must be non null
			if(testing.optJSONObject(Integer.toString(3)) == null)
			{
				return false;
			}
			// password is mandatory
			String password = testing.optString(Integer.toString(4), null);
			if(password == null || password.length() < 20)
			{
				return false;
			}
			// user id must be a valid e-mail address
			final String userid = testing.optString(Integer.toString(2), "");
			if(!Patterns.EMAIL_ADDRESS.matcher(userid).matches())
			{
				return false;
			}
			// everything is good to go
			return true;
		}
		catch (Exception x)
		{
		}
		return false;
	}
	
	// accessed from all objects, creates the profile only if necessary
	public static ProfileManager getInstance()
	{
		if(instance != null)
			return instance;
		return instance = new ProfileManager();
	}

	// describes permissions
	public static String describePermissions(int allow)
	{
		String[] items = {AppUtils.getLocalizedString("item_myCorvusPermission_calling")};
		StringBuilder sb = new StringBuilder(50);
		for(int i = 0; i < items.length; i++)
		{
			final String[] parts = items[i].split("`");
			int index = 0;
			try { index = Integer.valueOf(parts[0]);}
			catch (Exception e) {}
			// 0 will never be displayed
			if(index == 0 || (index & allow) == 0)
				continue;

			// do the separator
			if(sb.length() > 0)
			{
				sb.append(", ");
			}
			sb.append(parts[1]);
		}
		return sb.toString();
	}
	
	// check if name is filled in profile
	public static boolean hasDisplayName(JSONObject testing)
	{
		if(isProfileValid(testing) == false)
			return false;
		return (testing.optString(Integer.toString(1), "").length() >= 1 ||
				testing.optString(Integer.toString(5), "").length() >= 1 ||
				testing.optString(Integer.toString(6), "").length() >= 1);
	}
	
	// sends profile to Mqtt
	public boolean uploadProfile()
	{
		final String path = "users/" + getProfileField("2") + "/profile";
		final String body = profile.toString();
		return MqttManager.getInstance().publishRetained(path,
				body, true);
	}

	// remote permission operations request
	public boolean sendPermissionRequest(android.net.Uri.Builder urib) throws Exception
	{
		HttpURLConnection urlConnection = (HttpURLConnection) new URL("https://api.service.example/profile/permissions/").openConnection();
		urlConnection.setReadTimeout(10000 /* milliseconds */);
		urlConnection.setConnectTimeout(15000 /* milliseconds */);
		urlConnection.setRequestMethod("POST");
		urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		String result = AppUtils.postForm(urlConnection, urib.build().getEncodedQuery());

		// check for results
		if(result != null && "UNKNOWN".equals(result))
		{
			// unknown user has been sent
			AppUtils.showDialog(4, "", AppUtils.getLocalizedString("msg_usernotregistered"));
			return false;
		}
		if(result != null && "OK".equals(result))
		{
			return true;
		}
		// network is down or unstable
		AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_netconnectionerror"));
		return false;
	}
	// updates a permission level on whoever
	public boolean updatePermission(String id, int permission)
	{
		// set on the inner array
		JSONObject origin = getContact(id);
		if(origin == null)
			return false;
		try {
			origin.put(Integer.toString(3), permission);
			permissions.put(id, origin);
			// re-set the root
			profile.put(Integer.toString(3), permissions);
			return true;
		}
		catch (Exception x)
		{
		}
		return false;
	}
	
	
	// set listener
	public void setListener(ChangeListener listener)
	{
		this.listener = listener;
	}
	
	// try to merge the remote profile into the local one
	public synchronized boolean mergeRemoteProfile(String profilestr)
	{
		// can't proceed
		if(profilestr == null)
			return true;
		
		// assume no source change
		if(profilestr.equals(profile.toString()))
			return true;
		
		try {
			JSONObject testing = new JSONObject(profilestr);
			
			// we are checking credentials
			if(!getProfileField("2").equals(testing.optString(Integer.toString(2), "empty")))
				return false; // not the same E-Mail address
			if(!getProfileField("4").equals(testing.optString(Integer.toString(4), "empty")))
			{
				// same e-mail address but the password differs
				return false;
			}
			// use data, set the 3 field only
			permissions = testing.optJSONObject(Integer.toString(3));
			saveProfile(testing, true);
			// request appstate changed
			if(listener != null)
				listener.onChanged();
			return true;
		}
		catch (Exception x)
		{
			
		}
		return false;
	}
	
	// unsubscribe from profile
	public void unsubscribeProfile()
	{
		// no profile loaded yet
		if(profile == null)
			return;
		
		final String pwd = profile.optString(Integer.toString(4), null);
		final String email = profile.optString(Integer.toString(2), null);
		if(email == null || pwd == null || pwd.length() < 20)
			return;
		
		// separate check unsubscription and checking, check as custom topic
		if(pwd.startsWith("_"))
		{
			// custom subscription is plain
			final String token = pwd.substring(1);
			MqttManager.getInstance().unsubscribeAsync("assist/" + token + "/id");
		}
		else
		{
			// get the clear path
			MqttManager.getInstance().unsubscribeAsync("users/" + email + "/profile");
		}
	}
	
	@Override
	public void messageArrived(String topic, MqttMessage message)
	{
		onVerificationResponse(topic, message);
	}

	public void onVerificationResponse(String topic, MqttMessage message)
	{
		String password = null;
		String email = null;
		String assistid = null;
		try {
			assistid = new String(message.getPayload());
			password = profile.optString(Integer.toString(4), null);
			email = profile.optString(Integer.toString(2), null);
		}
		catch (Exception x)
		{
		}
		
		// check we have all data
		if(email == null || password == null || assistid == null)
			return;
		
		// check if the password was redone
		if(password.startsWith("_"))
		{
			try {
				if(assistid.length() != 20)
					return;
				// empty the result
				unsubscribeProfile();
				// disconnect from mqtt
				MqttManager.getInstance().disconnect();
				// store the result password to profile
				profile.put("4", assistid);
				saveProfile(profile, false);
				AppUtils.showDialog(4, "", AppUtils.getLocalizedString("msg_verifymailsuccess"));

				// fetch remote profile
				fetchRemoteProfile();
				// connect
				MqttManager.getInstance().connect();
			}
			catch (Exception x)
			{
			}
			return;
		}
		
		// not in account check ?
		mergeRemoteProfile(assistid);
	}
	
	// save address book contact
	public boolean saveContact(String id, String displayNickname, String firstname, String lastname)
	{
		JSONObject origin = getContact(id);
		if(origin == null)
		{
			try {
				origin = new JSONObject();
			}
			catch (Exception x)
			{
				return false;
			}
		}
		
		// set the fields
		try {
			origin.put(Integer.toString(1), displayNickname);
			origin.put(Integer.toString(5), firstname);
			origin.put(Integer.toString(6), lastname);

			permissions.put(id, origin);
			profile.put(Integer.toString(3), permissions);
			if(listener != null)
				listener.onChanged();
			return true;
		}
		catch (Exception x)
		{
		}
		return false;
	}
	
	// launches a request/permission grant for somebody else in the addressbook
	public boolean requestPermission(String id, int allowedFurther, String requestAction)
	{
		if(isVerified() == false)
			return false;
		try {
			JSONObject petition = new JSONObject();
			petition.put("5", getProfileField("5"));
			petition.put("6", getProfileField("6"));
			petition.put("1", getProfileField("1"));
			petition.put("2", getProfileField("2"));
			petition.put("3", allowedFurther);
			Uri.Builder urib = new Uri.Builder()
				.appendQueryParameter("id", getProfileField("2"))
				.appendQueryParameter("password", getProfileField("4"))
				.appendQueryParameter("friend", id)
				.appendQueryParameter("request", requestAction + petition.toString());
			
			if("pg".equals(requestAction))
			{
				urib.appendQueryParameter("grant", "true");
			}
			// execute request
			return sendPermissionRequest(urib);
		}
		catch (Exception x)
		{
			// network is down or unstable
			AppUtils.showDialog(1, "", AppUtils.getLocalizedString("msg_netconnectionerror"));
		}
		return false;
	}
	
	// resets profile to default values
	public void resetProfile()
	{
		try {
			profile = new JSONObject();
			profile.put("1", "");
			profile.put("5", "");
			profile.put("6", "");
			profile.put("2", "");
			permissions = new JSONObject();
			profile.put("3", permissions);
			profile.put("4", ""); // this is the assistid
		}
		catch (Exception x)
		{
		}
	}
	
	public boolean hasPermission(String id, int checkedPermission)
	{
		JSONObject origin = getContact(id);
		if(origin == null)
			return false;
		// simple check ;)
		return (origin.optInt(Integer.toString(3), 0) & checkedPermission) == checkedPermission;
	}
	
	// check if profile is verified
	public boolean isVerified()
	{
		// check the normal initialized values
		if(profile == null)
			return false;
		String password = profile.optString(Integer.toString(4), null);
		if(password == null || password.startsWith("_") || password.length() != 20)
			return false;
		String email = profile.optString(Integer.toString(2), null);
		if(email == null || email.length() == 0)
			return false;
		
		// check if we are using the valid E-Mail
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	// remove contact
	public boolean removeContact(String id)
	{
		if(!permissions.has(id))
			return false;
		
		// remove, store
		permissions.remove(id);
		try {
			profile.put("3", permissions);
			if(listener != null)
				listener.onChanged();
		}
		catch (Exception x)
		{
		}
		return true;
	}
	
	// show permission request
	public boolean showPermissionRequest(String removetopic, String payload)
	{
		// clear retained message in mqtt
		MqttManager.getInstance().publishRetained(removetopic, "", true);
		
		JSONObject request = null;
		// jsonify data
		try {
			request = new JSONObject(payload.substring(2));
		}
		catch (Exception x)
		{
		}
		
		// only a parsed request that asks for some permission
		if(request != null && request.length() >= 2 && request.optInt("3", 0) != 0)
		{
			// create sender label
			StringBuilder label = new StringBuilder(50);
			label.append(request.optString("6", ""));
			if(label.length() > 0)
				label.append(" ");
			label.append(request.optString("5", ""));
			// append nickname, this may be empty
			if(request.optString("1", "").length() > 0)
			{
				label.append(label.length() > 0 ? " (" + request.optString("1", "") + ")": request.optString("1", ""));
			}

			// compose arguments
			final Object[] args = new Object[] {
					label.toString(),
					describePermissions(request.optInt("3", 0))
					};
			
			// format message
			final String message = String.format(AppUtils.getLocalizedString("msg_asktograntpermissions"),
					args);

			// create message
			MessageInfo permitte = new MessageInfo(AppUtils.getLocalizedString("title_mycorvus").replace(":", ""),
					MyCorvusActivity.domains[0], MyCorvusActivity.domains[0],
					AppUtils.getLocalizedString("title_askformycorvuspermissions"),
					message,
					"pr://" + request.toString(), 0, System.currentTimeMillis(), 0);
			// insert into store
			MessageStore.getInstance(AppContext.instance.context).insertMessage(permitte, true);
			
			// ok if the message was parsed
			return true;
		}
		// just fail here
		return false;
	}
	
	// get permissions per connection
	public JSONObject getPermissions()
	{
		return permissions;
	}
	
	// get field of other person in contact list
	public String getContactField(String id, String field)
	{
		JSONObject person = getContact(id);
		if(person == null)
			return null;
		return person.optString(field, "");
	}
	
	// get contact as requested
	public JSONObject getContact(String id)
	{
		return permissions.optJSONObject(id);
	}
	
	// get contact name
	public String getContactName(String id)
	{
		JSONObject person = getContact(id);
		if(person == null)
			return "";
		return formatName(person);
	}
	
	// style name out of JSON
	public String formatName(JSONObject person)
	{
		final String nickname = person.optString("1", "");
		if(nickname != null && nickname.length() > 0)
		{
			return nickname;
		}
		
		StringBuilder sb = new StringBuilder(50);
		String val = person.optString("6", "");
		if(val != null)
			sb.append(val);
		if(sb.length() > 0)
			sb.append(" ");
		val = person.optString("5");
		if(val != null && val.length() > 0)
		{
			sb.append(val);
		}

		return sb.toString();
	}
	
	// get permission level in contact list
	// -1 : if contact is not in contact list
	public int getPermissionLevel(String id)
	{
		if(!permissions.has(id))
			return -1;
		JSONObject origin = permissions.optJSONObject(id);
		return origin != null ? origin.optInt("3", 0) : -1;
	}
	
	//get contact field from profile
	public String getProfileField(String indx)
	{
		if(profile == null)
			return null;
		return profile.optString(indx, null);
	}
	
	// get profile, a copy if modifiable is set, else the profile itself
	public JSONObject getProfileCopy(boolean modifiable)
	{
		if(!modifiable)
			return profile;
		// simple clone by string creation
		try {
			return new JSONObject(profile.toString());
		}
		catch (Exception x)
		{
			return null;
		}
	}
	
	// get display name
	public String getDisplayName()
	{
		String val = getProfileField("1");
		if(val != null && val.length() > 0)
		{
			return val;
		}
		
		StringBuilder sb = new StringBuilder(50);
		val = getProfileField("6");
		if(val != null)
			sb.append(val);
		if(sb.length() > 0)
			sb.append(" ");
		val = getProfileField("5");
		if(val != null && val.length() > 0)
		{
			sb.append(val);
		}

		return sb.toString();
	}
	
	// handle incoming permission setting
	public boolean handleIncomingRequest(String contact, String action)
	{
		JSONObject theContact = null;
		try {
			theContact = new JSONObject(contact);
		}
		catch (Exception x)
		{
			return false;
		}

		// reject contacts without a name
		if(theContact == null || formatName(theContact).length() == 0)
			return false;

		// check if we have a proper data set
		final String addfromemail = theContact.optString("2", null);
		if(addfromemail == null || addfromemail.length() < 5)
			return false;
		
		int permissionLevel = -1;
		try {
			permissionLevel = theContact.optInt("3", 0);
		}
		catch (Exception e)
		{
		}
		if(permissionLevel < 0 || permissionLevel > 1)
		{
			// invalid permission level
			return false;
		}

		// add contact if permissions are on
		if(permissionLevel > 0)
		{
			// clean add contact only permissions are granted
			saveContact(addfromemail,
					theContact.optString("1", ""), 
					theContact.optString("5", ""), 
					theContact.optString("6", ""));
		}
		// other operations will update overall permission level
		updatePermission(addfromemail, permissionLevel);
		saveProfile(profile, true);
		uploadProfile();

		// if this was an unsolicited permission grant (pr)
		if("pr".equals(action))
		{
			// request own permission
			requestPermission(addfromemail, permissionLevel, "pg");				
		}
		else
		// this was an permission grant confirmation (pg)
		if("pg".equals(action))
		{
			String message = null;
			
			if(permissionLevel == 0)
			{
				final Object[] args = new Object[] {getContactName(addfromemail) };
				message = String.format(AppUtils.getLocalizedString("msg_userdroppedyoufromhislist"),
						args);
			}
			else
			{
				final Object[] args = new Object[] {getContactName(addfromemail),
						ProfileManager.describePermissions(permissionLevel) };
				
				message = String.format(AppUtils.getLocalizedString("msg_permissionsgranted"),
						args);
			}
			
			MessageInfo permitte = new MessageInfo(AppUtils.getLocalizedString("title_mycorvus").replace(":", ""),
					MyCorvusActivity.domains[0], MyCorvusActivity.domains[0],
					permissionLevel != 0 ? AppUtils.getLocalizedString("title_askformycorvuspermissions") : "",
					message,
					"", 0, System.currentTimeMillis(), 0);
			// insert into store
			MessageStore.getInstance(AppContext.instance.context).insertMessage(permitte, true);
			
		}

		// profile was updated
		return true;
	}
	
	// this 'removes' request operations from client database, this will be cleared completely
	// by server in further operations
	public void dismissRequest(String removetopic, String payload)
	{
		// clear retained message in mqtt
		MqttManager.getInstance().publishRetained(removetopic, "", true);
		// remove from local database
		try {
			MessageStore.getInstance(AppContext.instance.context).receiveMessage(
					payload.substring(2), MyCorvusActivity.domains[0]);
		}
		catch (Exception x)
		{
		}
	}
	
	// fetch profile from Mqtt
	public void fetchRemoteProfile()
	{
		if(profile == null)
			return;
		
		final String pwd = profile.optString(Integer.toString(4), null);
		final String email = profile.optString(Integer.toString(2), null);
		if(email == null || pwd == null || pwd.length() < 20)
			return;
		// separate check unsubscription and checking, check as custom topic
		if(pwd.startsWith("_"))
		{
			// custom subscription is plain
			final String token = pwd.substring(1);
			MqttManager.getInstance().subscribeAsync("assist/" + token + "/id", 0, this);
		}
		else
		{
			// get the clear path
			MqttManager.getInstance().subscribeAsync("users/" + email + "/profile", 
				0, this);
		}
	}
	
	// clears profile
	public void clearProfile()
	{
		// first unsubscribe
		unsubscribeProfile();
		// set profile to 'default'
		resetProfile();
		// clear the settings key - just this key
		SettingsStore store = AppContext.instance.settings;
		store.beginEdit();
		store.removeKey("S_10206");
		store.commit();
	}

	// attempt to save profile
	public boolean saveProfile(JSONObject toSave, boolean quiet)
	{
		try {
			SettingsStore settings = AppContext.instance.settings;
			settings.beginEdit();
			settings.setString("S_10206", toSave.toString());
			settings.commit();
			// replace with profile copy
			profile = toSave;
			
			// do not connect if this was just temporary save
			if(quiet)
				return true;
			// subscribe calls and fetch the remote profile
			CallManager.getInstance().subscribe();
			fetchRemoteProfile();
			return true;
		}
		catch (Exception x)
		{
		}
		return false;
	}
}
