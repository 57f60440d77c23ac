/*
 * Turns recognized speech text into app actions, using a JSON command definition chosen by the
 * device language. getInstance keeps one shared instance and runs init. init loads the definition
 * (a downloaded copy in the data directory first, the bundled asset otherwise), builds the root
 * matcher and the matchers for codes 5003 and 120, and creates the result listener. start3 stores
 * the context and the active command set and starts listening. recognize then picks the best
 * candidate, and executeCommand dispatches on its numeric code, optionally matching the rest of
 * the phrase as a parameter. Feedback text is left in the shared reply field and read through
 * getError.
 */
package app.speech;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.MainMenuActivity;
import app.alarm.AlarmListActivity;
import app.alarm2.CountdownListFragment;
import app.contacts.ContactsListActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.library.BookListActivity;
import app.library.LibrariesScreen;
import app.macro.MacroListActivity;
import app.settings.SettingsStore;
import app.transit.search.ConnectionSearch;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class VoiceCommands implements ToneSequences {

    /**
     * Shared instance built by getInstance; it is replaced when getInstance is called with reset
     * true.
     */
    public static VoiceCommands instance = null;

    public String language = null;
    public JSONObject commands = null;

    /**
     * Matcher used when the active command set id is 0.
     */
    public CommandMatcher rootSet = null;
    /**
     * Matchers keyed by command code; they are used to match parameters and to serve non-root
     * command sets.
     */
    public HashMap<Integer, CommandMatcher> handlers = null;

    public boolean ready = false;

    /**
     * Command set passed to findBestMatch by recognize; 0 selects rootSet.
     */
    public int activeId = 0;

    public VoiceResultHandler recognitionListener = null;
    public Context context;

    /**
     * Feedback text for the last command; it is set by setError, the timer and alarm methods and
     * launchActivity, and read through getError.
     */
    public String reply = null;

    /**
     * Codes listed here skip parameter lookup in executeCommand, because they parse their own
     * remaining text or take none.
     */
    public HashSet<Integer> skippedCodes;

    public Random random = new Random();

    /**
     * context stays null until start3 supplies one, so commands that start activities need start3
     * to have run first.
     */
    public VoiceCommands(){
        context = null;
        handlers = new HashMap<Integer, CommandMatcher>();

        // commands whose remaining text is not matched as a parameter
        skippedCodes = new HashSet<Integer>();
        skippedCodes.add(239);
        skippedCodes.add(236);  // find connection
        skippedCodes.add(1);    // web search
        skippedCodes.add(2);    // YouTube search
        skippedCodes.add(243);  // find in full text
        skippedCodes.add(112);  // set alarm
        skippedCodes.add(106);  // find activity
        skippedCodes.add(3);    // clear alarm
        skippedCodes.add(247);  // timer delay
        // Adds codes 60 through 99 inclusive, 40 codes; executeCommand's default branch answers
        // these with a reply only.
        for (int i=60; i<100; i++){
            skippedCodes.add(i);
        }
    }

    /**
     * Returns null when the application context is not yet available. A failed init still returns
     * the instance, so callers check isReady.
     */
    public static VoiceCommands getInstance(boolean reset) {
        if (AppContext.instance.context == null) return null;
        if (reset){
            instance = null;
        }
        if (instance != null) return instance;
        instance = new VoiceCommands();
        instance.init();


        return instance;
    }


    /**
     * Saves a downloaded definition only if it parses and has both "v" and "categories". It then
     * stamps the update time and reloads. Any failure is swallowed, and the current definition
     * stays in use.
     */
    public void storeCommands(String json) {
        try {
            JSONObject opts = new JSONObject(json);
            if (opts.has("v") && opts.has("categories")) {
                File file = new File(AppContext.instance.dataDir, "voicecommands_" + language + ".json");
                PrintWriter pw = new PrintWriter(file);
                pw.print(json);
                pw.close();

                SettingsStore settings = AppContext.instance.settings;
                settings.beginEdit();
                // This timestamp is what checkUpdates compares against to limit automatic
                // downloads.
                settings.setLong("S_10167", System.currentTimeMillis());
                settings.commit();
                // init is posted to the main looper because this method is reached from the
                // download thread started by checkUpdates.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        init();
                    }
                });
            }
        } catch (Exception e) {
            // do nothing
        }
    }


    /**
     * Adds a phrase to an already loaded handler; returns false when no handler for that code has
     * been loaded by loadHandler.
     */
    public boolean handleCommand(int intent, String cmd, String cmdText){
        CommandMatcher h = handlers.get(intent);
        if (h == null) return false;

        h.addCommand(cmd, cmdText);
        return true;
    }


    /**
     * Starts a background download of a newer definition. It needs a network connection and a
     * known language.
     */
    public void checkUpdates(boolean off){
        if (!AppUtils.isNetworkConnected() || language == null) return;

        // 86,400,000 ms is 24 hours. Unless off is true, a check is skipped within a day of the
        // last stored download.
        if (!off && System.currentTimeMillis() - AppContext.instance.settings.getLong("S_10167", 0) < 86400000) return;

        Thread t = new Thread(new Runnable(){
            public void run(){
                runDownload();
            }
        });
        t.start();
    }


    /**
     * Picks a random message from the "errs" array of command "#id", or from the top-level
     * definition when id is 0 or less, and formats it with arg. For example, errs ["Unknown: %s"]
     * with arg "xyz" gives "Unknown: xyz". reply stays null if the command or its messages are
     * missing.
     */
    public void setError(int id, String arg){
        reply = null;
        JSONObject cmd;
        if (id > 0) {
            cmd = commands.optJSONObject("#" + id);
        } else {
            cmd = commands;
        }
        if (cmd == null) return;

        JSONArray errs = cmd.optJSONArray("errs");

        if (errs == null || errs.length() == 0) return;

        String err = errs.optString(random.nextInt(errs.length()));
        reply = err;

        if (err == null) return;

        reply = String.format(err, arg);
    }


    private void runDownload(){
        downloadCommands();
    }

    /**
     * Synchronized so that two update threads on the same instance do not download and store at
     * once. It sends the language and the current version, which is -1 when not ready.
     */
    public synchronized void downloadCommands(){
        try {
            Uri.Builder uri = new Uri.Builder().scheme("https").authority("api.updater.example")
                    .appendPath("updater").appendPath("voiceCommands");
            uri.appendQueryParameter("language", language);
            uri.appendQueryParameter("version", "" + getVersion());

            URL url = new URL(uri.build().toString());
            String json = AppUtils.fetchUrl(url);
            // A null response, "latest" or "none" means there is nothing new to store.
            if (json == null || "latest".equals(json) || "none".equals(json)) return;
            storeCommands(json);
        }catch (Exception e ) {

        }
    }

    /**
     * Returns the greatest candidate under Candidate's ordering, or null when nothing matched.
     */
    public Candidate findBestMatch(int intent, String cmdtext){
        TreeSet<Candidate> candidates = findCandidates(intent, cmdtext);
        if(candidates == null || candidates.size() == 0) return null;
        Candidate bestMatch = candidates.last();
        return bestMatch;
    }

    /**
     * Intent 0 selects the root matcher; any other intent uses a handler loaded under that code.
     * Returns null, never an empty set, when the matcher is missing, fails to match, or yields no
     * candidates.
     */
    public TreeSet<Candidate> findCandidates(int intent, String cmdtext) {
        CommandMatcher intentMatcher = null;
        if (intent == 0) {
            intentMatcher = rootSet;
        } else if (handlers.containsKey(intent)) {
            intentMatcher = handlers.get(intent);
        }
        if (intentMatcher != null && intentMatcher.match(cmdtext)) {
            TreeSet<Candidate> candidates = intentMatcher.getCandidates();
            if (candidates.size() == 0) return null;
            return candidates;
        }
        return null;
    }

    /**
     * Returns -1 when not ready, otherwise the definition's "v", which is 0 when that key is
     * absent.
     */
    public int getVersion(){
        if (!isReady()) return -1;
        return commands.optInt("v");
    }


    public String getError(){
        return reply;
    }


    /**
     * Load commands definition for specific language
     * @param language language code
     * @return loaded commands, or null if they could not be read
     */
    public JSONObject loadCommands(String language){
        // A file in the data directory takes precedence over the bundled asset with the same name.
        File datafile = null;
        InputStream is = null;
        AppContext ctx = AppContext.instance;
        String cmdFile = ctx.deviceProfile.getVoicePrefix() + language + ".json";

        datafile = new File(ctx.dataDir, cmdFile);
        try {
            if (datafile.exists() && datafile.isFile()){
                is = new FileInputStream(datafile);
            } else datafile = null;
            if (datafile == null) {
                ctx = AppContext.instance;
                is = ctx.context.getAssets().open(ctx.deviceProfile.getVoicePrefix() + language + ".json");
                datafile = null;
            }

            StringBuilder builder = new StringBuilder();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            String read;
            // Lines are joined without separators; the JSON still parses because JSON strings
            // cannot hold raw line breaks.
            while ((read = br.readLine()) != null) {
                builder.append(read);
            }
            br.close();
            String json = builder.toString();
            JSONObject commands = new JSONObject(json);
            return commands;
        } catch (Exception e){
            if (is != null) is = null;
            if (datafile != null) datafile = null;
        }
        return null;
    }


    /**
     * Returns commands
     * @return loaded commands definition
     */
    public JSONObject getCommands(){
        return commands;
    }




    /**
     * Execute command from recognized phrase
     * @param intent active command set
     * @param cmd matched command
     * @param text recognized text
     */
    public boolean executeCommand(int intent, Candidate cmd, String text){
        // The candidate's matched value is the command code as text. A non-numeric value leaves
        // icmd at 0, which is reported with the generic error.
        String scmd = (String)(cmd.match.a());
        int icmd = 0;
        try {
            icmd = Integer.valueOf(scmd);
        }catch (Exception e){
            // do nothing
        }
        if (icmd <= 0) {
            setError(0, text);
            return false;
        }
        int param = -1;
        String saparam = null;

        // Parameter lookup runs only when at least two characters follow the separator after the
        // match. For example, "open maps" with end 4 and length 9 gives 4 < 7, so "maps" is looked
        // up.
        boolean check = cmd.end < text.length() - 2;
        if (skippedCodes.contains(icmd)){
            // do not check parameters
            check = false;
        }


        if (check) {
            // stop timer (248) looks up its parameter among the timers of 246
            Candidate acmd = findBestMatch(icmd == 248 ? 246 : icmd, text.substring(cmd.end + 1));
            if (acmd != null) {
                try {
                    // saparam keeps any matched value; param is set only when that value is
                    // numeric and otherwise stays -1.
                    String value = (String) acmd.match.a();
                    saparam = value;
                    try {
                        int iparam = Integer.valueOf(value);
                        param = iparam;
                    }catch (Exception e){}
                } catch (Exception e) {
                }
            }
        }

        switch (icmd){
            case 1: // web search
                cmd:{
                    // Needs at least two characters of query after the separator; text.length() -
                    // end must be 3 or more.
                    if (text.length() - cmd.end < 3) {
                        setError(icmd, "");
                        return false;
                    }
                    Intent speechIntent = new Intent(Intent.ACTION_WEB_SEARCH);
                    speechIntent.putExtra(SearchManager.QUERY, text.substring(cmd.end + 1));

                    if (icmd == 2){
                        // special case for youtube queries
                        speechIntent.setPackage("com.google.android.youtube");
                    }
                    try {
                        context.startActivity(speechIntent);
                    }catch (Exception e){
                        reply = AppUtils.getLocalizedString("msg_unknownerror");
                        return false;
                    }
                    return true;
                }
            case 2: // YouTube search
                cmd:{
                    if (text.length() - cmd.end < 3) {
                        setError(icmd, "");
                        return false;
                    }
                    // Uses a plain search intent, restricted to the YouTube app package, with the
                    // spoken remainder as the query.
                    Intent speechIntent = new Intent(Intent.ACTION_SEARCH);
                    speechIntent.putExtra(SearchManager.QUERY, text.substring(cmd.end + 1));

                    if (icmd == 2){
                        // special case for youtube queries
                        speechIntent.setPackage("com.google.android.youtube");
                    }
                    try {
                        context.startActivity(speechIntent);
                    }catch (Exception e){
                        reply = AppUtils.getLocalizedString("msg_unknownerror");
                        return false;
                    }
                    return true;
                }

            case 3: // Clear alarm
                // The confirmation text comes from the "errs" messages of "#3" through setError.
                AlarmListActivity.setAlarmTime(context, null, false);
                setError(icmd, "");
                return false;

            case 106: // find activity
                cmd:{
                    if (text.length() - cmd.end < 3) {
                        setError(106, "");
                        return false;
                    }

                    // The remaining text is matched against handler 109, which recognize fills
                    // from the contact names.
                    TreeSet<Candidate> acmds = findCandidates(109, text.substring(cmd.end + 1).trim());
                    if (showActivityList(acmds)) return true;
                    setError(icmd, text.substring(cmd.end + 1));
                    return false;
                }
            case 112: // set alarm
                cmd:{
                    if (text.length() - cmd.end < 3) {
                        setError(112, "");
                        return false;
                    }

                    // setAlarm leaves its result in reply, and the method returns false whether or
                    // not the alarm was set.
                    setAlarm(text.substring(cmd.end + 1).trim());
                }
                return false;
            case 228: // Execute defined macro
                cmd:{
                    // Needs a positive numeric macro id matched by the 228 handler.
                    if (param < 1) {
                        setError(228, "");
                        return false;
                    }

                    Intent macntn = new Intent(context, UIUniversalActivity.class);
                    macntn.putExtra("uiclassname", MacroListActivity.class.getCanonicalName());
                    macntn.putExtra("runmacro", (long) param);
                    context.startActivity(macntn);
                }
                return true;

            case 236: // find connection
                cmd:{
                    // At least five characters must follow the matched command before a from/to
                    // pair is tried.
                    if (text.length() - cmd.end < 6) {
                        setError(236, "");
                        return false;
                    }

                    // Splits at the first comma after the command, or failing that the first
                    // hyphen. For "find Vienna-Brno" with end 4, iadd is 11, giving from "Vienna"
                    // and to "Brno".
                    int iadd = text.indexOf(",", cmd.end + 1);
                    if (iadd < 1) iadd = text.indexOf("-", cmd.end + 1);
                    if (iadd < 1){
                        setError(236, "");
                        return false;
                    }

                    Intent conn = new Intent(context, UIUniversalActivity.class);
                    conn.putExtra("uiclassname", ConnectionSearch.class.getCanonicalName());
                    conn.putExtra("from", text.substring(cmd.end + 1, iadd));
                    conn.putExtra("to", text.substring(iadd + 1));
                    context.startActivity(conn);
                    return true;
                }
            case 243: // find in full text
                cmd:{
                    if (text.length() - cmd.end < 3) {
                        setError(243, "");
                        return false;
                    }

                    Intent fulltext = new Intent(context, UIUniversalActivity.class);
                    fulltext.putExtra("uiclassname", BookListActivity.class.getCanonicalName());
                    // The full-text search is limited to the libraries that are currently active.
                    fulltext.putExtra("libraryid", LibrariesScreen.getActiveLibraryIds(context));
                    fulltext.putExtra("fulltext", text.substring(cmd.end + 1));
                    context.startActivity(fulltext);
                    return true;
                }
            case 247: // timer delay
                if (text.length() - cmd.end < 3) {
                    setError(247, "");
                    return false;
                }

                // Timer 0 is configured and started; the outcome is left in reply.
                setTimer(text.substring(cmd.end + 1).trim());
                return false;
            case 248: // stop timer
                cmd:{
                    // With no parameter, timer 0 is stopped. A parameter that is non-numeric or
                    // not a valid timer index is reported as an error.
                    if (saparam == null) {
                        param = 0;
                    }else{
                        if (param < 0 || !CountdownListFragment.isValidIndex(param)){
                            setError(248, "");
                            return false;
                        }
                    }
                    // If the timer is not running, or stopping it fails, the reply says the timer
                    // is already stopped.
                    if (CountdownListFragment.isRunning(param)){
                        if (CountdownListFragment.stopTimer(param)){
                            reply = String.format(AppUtils.getLocalizedString("msg_timersuccessfullystopped"), CountdownListFragment.getTimerName(param));
                            break cmd;
                        }
                    }
                    reply = String.format(AppUtils.getLocalizedString("msg_timerallreadystopped"), CountdownListFragment.getTimerName(param));
                }
                return false;
            case 246: // timer start
                cmd:{
                    // Without a valid timer index, the menu for timer start opens so that the user
                    // can choose one.
                    if (param < 0 || !CountdownListFragment.isValidIndex(param)){
                        showMenu(icmd);
                        return true;
                    }
                    // A timer that is running, or that fails to start, produces the "running"
                    // message; otherwise the reply gives its name and remaining time.
                    if (CountdownListFragment.isRunning(param) || !CountdownListFragment.startTimer(context, param)){
                        reply = String.format(AppUtils.getLocalizedString("msg_timerrunning"), CountdownListFragment.getTimerName(param));
                    }else{
                        reply = String.format(AppUtils.getLocalizedString("msg_timerokandrunning"), CountdownListFragment.getTimerName(param), CountdownListFragment.formatDuration(CountdownListFragment.getRemainingSeconds(param)));
                    }
                }
                return false;
            case 120: // start activity (universal)
                cmd:{
                    // The matched value is a "package:class" string. A non-null reply after
                    // launchActivity signals that the start failed.
                    if (saparam != null){
                        launchActivity(saparam);
                        if (reply != null) return false;
                    }else{
                        showMenu(icmd);
                    }
                    return true;
                }
            case 5003: // open menu item or launch application
                // A numeric parameter opens the menu at that code, and a text parameter launches
                // an app. With neither, the unmatched remainder (two or more characters) is put
                // into the error message.
                if (param > 0){
                    showMenu(param);
                }else if (saparam != null){
                    launchActivity(saparam);
                    if (reply != null) return false;
                }else{
                    String sarg = "";
                    if (text.length() > cmd.end + 2){
                        sarg = text.substring(cmd.end + 1);
                    }
                    setError(icmd, sarg);
                    return false;
                }
                return true;
            default:
                // codes 60-99 only produce a reply
                if (icmd >= 60 && icmd < 100){
                    setError(icmd, "");
                    return false;
                }
                // Any other code opens the main menu with that code passed as "cmd".
                showMenu(icmd);
                return true;
        }
    }


    /**
     * Initialize commands and recognition
     * @return true if voice commands are initialized
     */
    public boolean init(){


        // Cleared first, so recognize, getVersion and start3 refuse to run while a reload is in
        // progress or after it fails.
        ready = false;
        // The shared platform recognizer is made on first use, where the device offers recognition.
        if (AppContext.instance.speechRecognizer == null && android.speech.SpeechRecognizer.isRecognitionAvailable(AppContext.instance.context))
            AppContext.instance.speechRecognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(AppContext.instance.context);
        if (AppContext.instance.speechRecognizer == null) return false;

        // obtain current language
        language = Locale.getDefault().getLanguage();
        if (language == null) return false;

        JSONObject commands_new = loadCommands(language);
        if (commands_new == null) return false;

        // The old definition is replaced only after the new one has loaded.
        commands = commands_new;

        rootSet = new CommandMatcher();
        if (!rootSet.loadCommands(commands)) return false;

        // Only these two handlers are built here; recognize refreshes the macro list and the
        // contact index while handlers 228 and 109 are absent.
        if (!loadHandler(5003)) return false;
        if (!loadHandler(120)) return false;

        // The listener is kept across reloads, so a recognizer that is already registered keeps
        // its listener.
        if (recognitionListener == null) recognitionListener = new VoiceResultHandler(this);

        ready = true;
        return true;

    }



    public boolean isReady(){
        return ready;
    }


    /**
     * Rewrites the text with the "#112" aliases. It reads leading integer tokens, stopping at the
     * first token that is not a number. The first token is the hour, and the later ones are summed
     * into the minutes. For example, "7 30" gives 7:30, "7 20 5" gives 7:25, and "24 0" gives
     * 0:00. A lone "7" leaves the minutes at -1 and reports an error.
     */
    public void setAlarm(String cmdtext){
        JSONArray aliases = null;
        try {
            aliases = commands.optJSONObject("#112").optJSONArray("aliases");
        }catch (Exception e){
            // do nothing
        }
        String qtext = cmdtext;
        if (aliases != null && aliases.length() > 0){
            qtext = CommandMatcher.applyRules(aliases, cmdtext);
        }
        // Splitting on single spaces means doubled spaces yield empty tokens, and parsing stops at
        // the first of them.
        String[] qtoks = qtext.split(" ");
        int aparams[] = {-1, -1};
        int icparam = 0;
        for (int i=0; i<qtoks.length; i++) {

            int iparam = -1;
            try {
                iparam = Integer.valueOf(qtoks[i]);
            } catch (Exception e) {
                break;
            }
            if (icparam == 0){
                aparams[icparam] = iparam;
                icparam++;
                continue;
            }
            if (aparams[icparam] < 0){
                aparams[icparam] = iparam;
            }else{
                aparams[icparam] += iparam;
            }
        }
        if (aparams[0] == 24) aparams[0] = 0;
        if (aparams[0] < 0 || aparams[0] > 23 || aparams[1] < 0 || aparams[1] > 59){
            setError(112, cmdtext + " a " + qtext);
            return;
        }
        // Minutes under 10 are zero-padded, so hour 7 and minute 5 give "7:05".
        reply = String.format(AppUtils.getLocalizedString("msg_alarm_set_to"), aparams[0] + ":" + (aparams[1] < 10 ? "0" : "") + aparams[1]);
        AlarmListActivity.setAlarmTime(context, aparams, true);
    }


    /**
     * Walks the candidates from best to worst and gathers ids not prefixed with "!", comma-joined.
     * The first "!" id discards those gathered so far and becomes the only entry. For example, ids
     * "12", "15", "!40" give "40", and "12", "15" alone give "12,15". The result opens the
     * contacts list.
     */
    public boolean showActivityList(TreeSet<Candidate> acmds) {
        if (acmds == null) return false;
        Iterator<Candidate> iti = acmds.descendingIterator();
        StringBuilder sb = new StringBuilder();
        boolean cparent = false;
        while (iti.hasNext()) {
            Candidate acmd = iti.next();
            String actid = (String) acmd.match.a();
            boolean cchild = actid.startsWith("!");
            if (cparent && !cchild) continue;
            if (!cparent && cchild) sb = new StringBuilder();
            sb.append((sb.length() > 0 ? "," : "") + actid.replace("!", ""));
            if (cchild) break;
            cparent = cchild;
        }
        if (sb.length() == 0){
            return false;
        }
        Intent intent = new Intent(context, UIUniversalActivity.class);
        intent.putExtra("uiclassname", ContactsListActivity.class.getCanonicalName());
        intent.putExtra("idstoshow", sb.toString());
        context.startActivity(intent);
        return true;
    }


    /**
     * Process commands from text
     * @param cmdtext recognized text
     * @return true if command was executed
     */
    public boolean recognize(String cmdtext){
        // Requires a loaded definition and voice support enabled in the device profile.
        if (!ready) return false;

        if (!AppContext.instance.deviceProfile.isVoiceEnabled()) return false;

        if (!handlers.containsKey(228)){
            // fill macro commands
            MacroListActivity.refreshMacroList();
        }
        if (!handlers.containsKey(109)){
            // fill contact commands
            ContactsListActivity.indexContactNames();
        }

        Candidate cmd = findBestMatch(activeId, cmdtext);
        if (cmd == null) {
            // When nothing matched and the definition contains "#106", the whole phrase is tried
            // as a name from handler 109 before the generic error is reported.
            if (cmdtext != null && cmdtext.length() > 2 && commands.has("#106")) {
                // not understand command - try to read activity list
                TreeSet<Candidate> acmds = findCandidates(109, cmdtext);
                if (showActivityList(acmds)) return true;
            }
            setError(0, cmdtext);
            return false;
        }

        return executeCommand(activeId, cmd, cmdtext);
    }

    /**
     * Uses timer 0 only. The text is rewritten with the "#247" aliases and parsed by
     * parseDuration. A result of 10 or less is rejected, and a running timer is left alone.
     */
    public void setTimer(String cmdtext){
        JSONArray aliases = null;
        try {
            aliases = commands.optJSONObject("#247").optJSONArray("aliases");
        }catch (Exception e){
            // do nothing
        }

        if (aliases != null && aliases.length() > 0){
            cmdtext = CommandMatcher.applyRules(aliases, cmdtext);
        }
        long duration = CountdownListFragment.parseDuration(cmdtext);
        if (duration <= 10) {
            setError(247, "");
            return;
        }
        if (CountdownListFragment.isRunning(0)){
            reply = String.format(AppUtils.getLocalizedString("msg_timerrunning"), "");
            return;
        }

        // The timer starts only if its duration was stored; either failure gives the generic error
        // reply.
        if (CountdownListFragment.setTimerDuration(0, duration) && CountdownListFragment.startTimer(context, 0)){
            reply = String.format(AppUtils.getLocalizedString("msg_timerokandrunning"), CountdownListFragment.getTimerName(0), CountdownListFragment.formatDuration(duration));
        }else{
            reply = AppUtils.getLocalizedString("msg_error");
        }
    }


    /**
     * Counts as busy when no listener exists yet, so callers do not start recognition before init.
     */
    public boolean isBusy() {
        return recognitionListener == null ? true : recognitionListener.isListening();
    }


    /**
     * Each supported code gets its own matcher type, which is filled from the definition's "#code"
     * object. The handler is registered only when loading succeeds, so a failed load leaves any
     * previous handler for that code in place.
     */
    public boolean loadHandler(int code){
        CommandMatcher h = null;
        switch (code){
            // resource handlers
            case 109:
                h = new DiacriticMatcher();
                break;
            case 120:
                h = new SimpleMatcher();
                break;

            case 246:
                h = new AcceptAllMatcher();
                break;

            case 228:
                h = new PrefixMatcher();
                break;

            case 5003:
                h = new ResourceMatcher();
                break;
        }
        JSONObject jh = commands.optJSONObject("#" + code);
        if (!h.loadCommands(jh)) return false;
        handlers.put(code, h);
        return true;
    }


    /**
     * classname has the form "package:activity", for example "org.sample:org.sample.Main". Without
     * a colon after the first character, nothing happens and reply stays null.
     */
    public void launchActivity(String classname){
        reply = null;
        int ic = classname.indexOf(":");
        if (ic <= 0) return;

        Intent intent = new Intent();
        intent.setClassName(classname.substring(0, ic), classname.substring(ic + 1));
        intent.setAction(Intent.ACTION_MAIN);
        // FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            reply = AppUtils.getLocalizedString("msg_unknownerror");
        }
    }


    /**
     * Launch main menu and pass it the command to run
     * @param position command code, 0 for none
     */
    public void showMenu(int position){
        // A position of 0 adds no "cmd" extra, so the menu opens without running any command.
        Intent menu = new Intent(context, UIUniversalActivity.class);
        menu.putExtra("title", "ahoj");
        menu.putExtra("strings", new int[]{R.array.mainmenustr});
        menu.putExtra("position", 0);
        if (position != 0){
            menu.putExtra("cmd", position);
        }
        menu.putExtra("setvisible", false);
        menu.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
        context.startActivity(menu);
    }


    /**
     * The context is stored before the readiness check, so it is kept even when the call returns
     * false. Starting requires init to have created the shared recognizer and the listener.
     */
    public boolean start3(int commandSetId, Context context){
        this.context = context;
        if (!ready) return false;
        if (this.context == null) return false;
        activeId = commandSetId;
        AppContext.instance.speechRecognizer.setRecognitionListener(recognitionListener);
        recognitionListener.startListening();

        return true;
    }


    /**
     * Returns false when not initialized, since the listener may not exist yet.
     */
    public boolean stop(){
        if (!ready) return false;
        recognitionListener.stopListening();
        return true;
    }


}
