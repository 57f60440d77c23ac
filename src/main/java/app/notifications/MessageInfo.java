/*
 * Holds one message's fields and, when its body begins with ":::", the JSON object parsed from the
 * rest of that body. The localized getters take the object stored under the requested language,
 * falling back to "en", and read body, command or subject from it, using the plain fields as
 * defaults. parseJson has to run after each change to rawJson, which the constructor and
 * setRawJson both do.
 */
package app.notifications;

import org.json.JSONObject;

public class MessageInfo
{
    public String id = null;
    public String title = null;
    public String url = null;
    public String subject = null;
    public String rawJson = null;
    public String command = null;
    public int type = 0;
    public long startTime = 0;
    public long endTime = 0;

    /**
     * null when the body lacks the ":::" marker or fails to parse.
     */
    public JSONObject payload = null;

    public MessageInfo (String id_, String tt, String url_, String sb, String body, String cmd, int tp, long st, long et)
    {
        id = id_;
        title = tt;
        url = url_;
        subject = sb;
        rawJson = body;
        parseJson ();
        command = cmd;
        type = tp;	
        startTime = st;	
        endTime = et;	
    }

    public long getStartTime () { return startTime; }
    public String getUrl () { return url; }
    public int getType () { return type; }
    public long getEndTime ()  { return endTime; }
    public String getRawJson () { return rawJson; }
    public String getCommand () { return command; }
    public String getSubject () { return subject; }
    public String getTitle () { return title; }
    public String getId () { return id; }
    
    public String getLocalizedBody (String lang)
    {
        if (payload == null)
        {
            // Without a parsed payload the body is plain text and is returned unchanged.
            return rawJson;
        }

        JSONObject localizedPayload = findLocalized (lang, "en");
        if (localizedPayload == null)
        {
            // With a payload but neither language present, the result is empty rather than the raw
            // JSON.
            return "";
        }

        return localizedPayload.optString ("body", "");
    }

    public String getLocalizedCommand (String lang)
    {
        if (payload == null)
        {
            return command;
        }

        JSONObject localizedPayload = findLocalized (lang, "en");
        if (localizedPayload == null)
        {
            return command;
        }

        return localizedPayload.optString ("command", command);
    }

    public String getLocalizedSubject (String lang)
    {
        if (payload == null)
        {
            return subject;
        }

        JSONObject localizedPayload = findLocalized (lang, "en");
        if (localizedPayload == null)
        {
            return subject;
        }

        return localizedPayload.optString ("subject", subject);
    }

    public JSONObject findLocalized (String lang, String fallback)
    {
        if (payload == null)
        {
            return null;
        }

        // optJSONObject gives null for a missing key or a non-object value. For example, lang "fr"
        // with only "de" and "en" objects returns the "en" object.
        JSONObject localized = payload.optJSONObject (lang);
        if (localized == null)
        {
            localized = payload.optJSONObject (fallback);
        }

        return localized;
    }

    // a body starting with ":::" carries per-language JSON
    public void parseJson ()
    {
        payload = null;
        if (rawJson != null && rawJson.startsWith (":::"))
        {
            try
            {
                // substring(3) drops the marker, so ":::{"en":{"body":"Hi"}}" parses to an object
                // holding "en".
                payload = new JSONObject (rawJson.substring (3));
            }
            catch (Exception ex)
            {
                // Malformed JSON leaves payload null, so the getters fall back to the plain
                // fields.
                payload = null;
            }
        }
    }

    public void setRawJson (String raw)
    {
        rawJson = raw;
        parseJson ();
    }

    public void setSubject (String sb) { subject = sb; }
}
