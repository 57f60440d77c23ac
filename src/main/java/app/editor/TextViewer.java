/*
 * Paged read-aloud viewer for a text file too large to hold in the editor at once. canHandleIntent
 * opens the file stream, and loadFile indexes it on a worker thread: indexFile splits the lines
 * into pages of about chunkSize characters and records lines that start with the heading mark from
 * viewer.cfg. Then, on the handler, the ".bmark" bookmark is restored or the current page is
 * shown. showPage decodes the file again from its start and places one page in the edit text. The
 * volume and swipe handlers switch pages or jump between headings once the caret can move no
 * further. Bookmarks holding page, caret, charset and size mode are saved on finish, on a charset
 * change and every 4000 spoken characters.
 */
package app.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.SortedMap;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.ToneGenerator2;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class TextViewer extends EditorActivity {

    /**
     * Counted in decoded characters, with one extra per line break; applyBookmarkOptions raises it
     * to 60k when sizeMode is 0.
     */
    public int chunkSize = 1024*20; //20kB
    public String directory, fileName;
    public String charsetName="UTF-8";
    public FileInputStream fileStream=null;
    /**
     * Element 0 is the page start, counted as line lengths plus one per line; entry 0 is {0, 0}
     * after indexing, and the shown code reads only element 0.
     */
    public ArrayList<long[]> pageOffsets = new ArrayList<>(); //page start offsets
    /**
     * -1 while loading or before a successful index; the page-turning handlers do nothing then.
     */
    public int currentPage = -1;
    /**
     * Filled in file order, so forward and backward heading searches can stop at the first match.
     */
    public ArrayList<long[]> headingOffsets = new ArrayList<>(); //pageIndex, offset at page
    /**
     * Character total from indexFile, or -1 after indexing failed; percentage jumps and the spoken
     * position need it.
     */
    public long fileLength=-1;
    /**
     * Characters spoken since the last bookmark save.
     */
    public int readCounter = 0;

    //options
    public int sizeMode = 0;
    /* 0 - 60kB pages, otherwise 20kB
    */

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResultHost(requestCode, resultCode, data);
        // Every result handled below needs RESULT_OK, so cancelled dialogs change nothing.
        if( resultCode != Activity.RESULT_OK) return;

        // Menu position 12 opens the settings list (68), 514 closes the viewer, and 13 asks for a
        // percentage.
        if(requestCode == 13 && data.getExtras().getInt("position") == 12) { //text viewer menu
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("title", translate("title_viewersettings")); // Nastavenia prezerača
            int[] res = {R.array.textviewersettingsstr};
            intent.putExtra( "strings", res );
            intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
            startActivityForResultHost(intent, 68); //open viewer settings
        }
        else if(requestCode == 13 && data.getExtras().getInt("position") == 514) { //text viewer menu
            finishActivity();
        } else if(requestCode == 13 && data.getExtras().getInt("position") == 13) {
            jumpToPercent(-1);
        }

        if(requestCode == 68) { //viewer settings
            openSettings(data.getExtras().getInt("position", -1));
        }

        // 69 stores the mark next to this file, 70 stores it in the library folder of the data
        // directory.
        if(requestCode == 69 || requestCode == 70) { //user heading mark
            String mark = data.getExtras().getString("text");
            File file;
            if(requestCode == 69)
                file = new File(directory, "viewer.cfg");
            else
                file = new File(AppContext.instance.dataDir + "/library", "viewer.cfg");

            // Deleting the file lets readConfigLine fall back to a parent folder's mark, or to
            // none.
            if(mark.equals("")) { //empty mark -> remove config file
                file.delete();
            }
            else {
                try {
                    RandomAccessFile raf = new RandomAccessFile(file, "rw");
                    // Truncating first means a shorter mark leaves no tail of the old one.
                    raf.setLength(0);
                    raf.writeBytes(mark);
                    raf.close();
                } catch (Exception e) {
                    showNoticeCode(4, "", e.toString(), -1); //System error
                }
            }
            readConfigLine();
        }
        // The bookmark is saved first with the new charset, so the reload restores the same page
        // and caret; page offsets depend on decoding, so the file is indexed again.
        if(requestCode == 71) { //char set selection
            charsetName = data.getExtras().getString("value");
            saveBookmark();
            loadFile();
        }

        if(requestCode == 108) { //jump to percentage text input
            // Text that cannot be parsed leaves -1 and gets the invalid-input notice, as does
            // anything above 100.
            double percentage = -1;
            try {
                percentage = Double.valueOf(data.getExtras().getString("text"));
            }
            catch(Exception e) {}
            if(percentage < 0 || percentage > 100)
                showNotice(1, "", translate("msg_wronginput2")); //Neplatný vstup
            else
                jumpToPercent(percentage);
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent)
    {
        if(activity == null) return false;
        if(!super.canHandleIntent(intent)) return false;
        Bundle extras = intent.getExtras();
        if(extras == null) return false;

        directory  = extras.getString("filepath", null);

        fileName = extras.getString("filename", null);
        if(fileName == null || directory == null) return false;

        try  {
            File file = new File(directory, fileName);
            fileStream = new FileInputStream( file );
            // An empty file is treated like one that cannot be opened: the stream is closed, a
            // notice is shown and the intent is refused.
            if(fileStream.getChannel().size() == 0) throw new Exception();
        }
        catch (Exception e ) {
            try { if(fileStream != null) fileStream.close(); } catch (IOException ignored) { }
            showNoticeCode(1, "", translate("msg_emptyfile"), -1);
            return false;
        }

        // Returns before indexing ends; pages appear later through the handler.
        loadFile();
        
        return true;
    }

    @Override
    public void onVolumeLongPress()
    {
        // In state 0 a long press starts reading aloud instead of the default action.
        if(state != 0) {
            super.onVolumeLongPress();
        }
        else startReading();
    }

    @Override
    public void onSpecialPress()
    {
        if(state != 0) {
            super.onSpecialPress();
            return;
        }

        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("title", translate("title_menu")); //Plážová ponuka
        intent.putExtra("position", 0);

        // Only the entry for the detected type 1, 2 or 3 gets a resource id; the other two slots
        // are 0. The choice returns under request code 13.
        matchType = detectMatchType();
        int[] res = {
                matchType == 1 ? R.string.item_universal_openInInternetBrowser:0, //Otvor adresu v internetovom prehliadači
                matchType == 2 ? R.string.item_editorContextMenu_sendMail:0, //Poslať e-mail
                matchType == 3 ? R.string.item_actionsOnNumber_call:0, //Zavolať
                R.array.viewcontextstr,
                R.array.textviewercontextstr,
        };
        intent.putExtra("strings", res );

        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost(intent, 13);
    }

    @Override
    public void onVolumeUpPress()
    {
        if(state != 0) {
            super.onVolumeUpPress();
            return;
        }

        // The default handler moves the caret; only when it did not move (end of page) does this
        // go to the next page, never past the last one.
        int lastOffset = editText.getSelectionStart();
        super.onVolumeUpPress();
        if(currentPage == -1 || lastOffset != editText.getSelectionStart()) return;
        if(currentPage == pageOffsets.size() - 1) return;
        currentPage++;
        showPage(currentPage);
        inputController.speakCurrentLine();
    }


    @Override
    public void onVolumeDownPress()
    {
        if(state != 0) {
            super.onVolumeDownPress();
            return;
        }
        // Looks for the first heading after the caret on this page, or on any later page. Example:
        // caret 500 on page 2 with headings {2,300}, {2,900}, {3,10} picks {2,900}.
        if(currentPage != -1 && headingOffsets.size() != 0 && state == 0 ) { //hladaj nadpis
            //current: pageIndex, selection start
            //next: pageindex, offset on page
            int i;
            long next[] = null;
            for(i = 0; i < headingOffsets.size(); i++) {
                next = headingOffsets.get(i);
                if(currentPage == next[0] && editText.getSelectionStart() < next[1]) break;
                else if(currentPage < next[0]) break;
            }
            // No heading lies ahead, so the default handler moves within the page.
            if(i >= headingOffsets.size()) { //taky nadpis nemame
                super.onVolumeDownPress();
            }
            else {
                if(currentPage != next[0]) {
                    showPage((int) next[0]);
                }
                editText.setSelection((int) next[1]);
                inputController.speakCurrentLine();
            }
        }
        else {
            // With no headings, the last page is shown first so the default move reaches the true
            // end of the file.
            if(state == 0 && currentPage != -1 && pageOffsets.size() > 0 && currentPage < pageOffsets.size() - 1)
                showPage(pageOffsets.size() - 1);
            super.onVolumeDownPress();
        }
    }

    @Override
    public void setSpeakingState(boolean state, int reason)
    {
        super.setSpeakingState(state, reason);
        // Continuous reading: when speech stops with a reason other than 0 and pages remain, the
        // next page is shown from its start and reading resumes.
        if(currentPage == -1 || currentPage == pageOffsets.size() - 1) return;
        if(state || (!state && reason == 0)) return;
        currentPage++;
        showPage(currentPage);
        editText.setSelection(0);
        startReading();
    }

    @Override
    public void speakNextChunk()
    {
        int pos = speechPosition;
        super.speakNextChunk();
        // Adds the characters this chunk advanced; passing 4000 saves a bookmark and resets the
        // count.
        readCounter += speechPosition - pos;
        if(readCounter > 4000) { //save bookmark every 4000
            readCounter = 0;
            saveBookmark();
        }
    }

    public long indexFile() throws IOException
    {
        long total = 0;

        // A local copy that hides the field; the caller stores the returned total instead.
        long fileLength = fileStream.getChannel().size();
        // Progress tones mark twelfths of the byte size, compared with the character offset.
        // Example: a 120000-byte file raises the pitch about every 10000 characters; a file under
        // 12 bytes gives step 0, so every line queues a tone.
        long progressStep = fileLength/12;
        long progressUpto = 0, lastOffset = 0;
        int pageChunkSize = 0, progress = 0;		
        String line;
        fileStream.getChannel().position(0);
        BoundedLineReader reader = new BoundedLineReader(new InputStreamReader(fileStream, getCharset()), 1000*1000*5, 1000);

        pageOffsets.clear();
        pageOffsets.add(new long[]{0, 0});
        headingOffsets.clear();
        // Read once before the loop; null turns heading detection off.
        String heading = readConfigLine();

        ToneGenerator2 generator = AppContext.instance.tones;
        generator.queueSilence(generator.noteFrequency(0), 100);

        while( (line = reader.readLine()) != null ) {
            total += line.length()+1;
            // A page break goes before a line that would push the page past chunkSize, and that
            // line starts the new page. Example: chunkSize 20480, page at 20000, a 600-character
            // line gives 20601, so a new page starts with size 601.
            if(pageChunkSize <= chunkSize && pageChunkSize+line.length()+1 > chunkSize) { //add page boundary
                pageOffsets.add(new long[]{lastOffset, pageOffsets.get(pageOffsets.size() - 1)[1] + pageChunkSize});
                pageChunkSize = line.length()+1;
            }
            else
                pageChunkSize += line.length()+1;
            // The offset within the page is the page size before this line, because pageChunkSize
            // already includes it.
            if(heading != null && line.startsWith(heading))
                headingOffsets.add(new long[]{pageOffsets.size()-1, pageChunkSize - (line.length()+1)});
            lastOffset += line.length()+1;
            if(lastOffset >= progressUpto) {
                generator.queueSilence(generator.noteFrequency(progress), 100);
                progress++;
                progressUpto += progressStep;
            }
        }
        // A page index of 0 marks the index as ready for navigation.
        currentPage = 0;

        return total;
    }

    public void applyBookmarkOptions(String options[])
    {
        //check additional options
        if(options.length > 3) {
            try {
                sizeMode = Integer.valueOf(options[3]);
            }
            catch(Exception e) {
                sizeMode = 1;
            }
        }
        // Any other mode keeps the 20k default set on the field.
        if(sizeMode == 0) { //sizeMode by size in kB
            chunkSize = 1024*60;
        }
    }

    @Override
    public void finishActivity()
    {
        // Saved before the stream closes, while currentPage and the caret are still valid.
        saveBookmark();
        try { if(fileStream != null) fileStream.close(); } catch (IOException ignored) { }
        super.finishActivity();
    }

    public Charset getCharset()
    {
        try {
            // Unknown or unsupported names fall back to the platform default instead of failing.
            return Charset.forName(charsetName);
        }
        catch(Exception e) { //no such charset
            return Charset.defaultCharset();
        }
    }

    public void openSettings(int position)
    {
        // Position 0 edits the mark beside this file, position 1 the one in the library folder.
        if(position == 0 || position == 1) { //user heading mark, put to viewer.cfg or library/viewer.cfg
            String current = "";
            File file;
            if(position == 0)
                file = new File(directory, "viewer.cfg");
            else
                file = new File(AppContext.instance.dataDir + "/library", "viewer.cfg");

            // The current mark is prefilled only from a regular file under 20 bytes, the same
            // limit readConfigLine uses.
            if(file.exists() && file.isFile() && file.length() < 20) {
                try {
                    RandomAccessFile raf = new RandomAccessFile(file, "r");
                    current = raf.readLine();
                    raf.close();
                }
                catch(Exception e) {
                }
            }
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("title", R.string.title_headingmark); //"Značka nadpisu v tomto dokumente"
            intent.putExtra("text", current);
            intent.putExtra("kbdindex", 1);
            intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
            startActivityForResultHost(intent, position == 0 ? 69 : 70);
            return;
        }
        // Each entry is written as index, backtick, name, and the active charset is preselected.
        if(position == 2) { //Kódovanie
            SortedMap<String, Charset> charsets = Charset.availableCharsets();
            String array[] = new String[charsets.size()];
            int i = 0, current = 0;
            for(String name : charsets.keySet()) {
                array[i] = i + "`" + name;
                if(name.equals(charsetName)) current = i;
                i++;
            }
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("title", translate("title_charsets")); // Výber kódovania znakov
            intent.putExtra("stringarray", array);
            intent.putExtra("position", current);
            intent.putExtra("searchmode", 1);
            intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
            startActivityForResultHost(intent, 71);
            return;
        }
    }

    @Override
    public void onVolumeUpShort() {
        if(state != 0) {
            super.onVolumeUpShort();
            return;
        }

        // Mirrors onVolumeUpPress: if the caret stayed at the page start, the previous page opens
        // with the caret near its end.
        int lastOffset = editText.getSelectionStart();
        super.onVolumeUpShort();
        if(currentPage == -1 || lastOffset != editText.getSelectionStart()) return;
        if(currentPage == 0) return;
        currentPage--;
        showPage(currentPage);
        editText.setSelection(editText.length()-1);
        inputController.speakCurrentLine();
    }

    public void loadFile()
    {
        // A placeholder text and page -1 keep navigation off until the background index finishes;
        // onPendingAction announces that state.
        editText.setText(R.string.msg_loadingbook);
        currentPage = -1;

        onPendingAction(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                indexInBackground();
            }
        }).start();
    }

    @Override
    public void onSwipeUpAction()
    {
        if(state != 0) {
            super.onSwipeUpAction();
            return;
        }
        if(currentPage != -1 && headingOffsets.size() != 0 && state == 0 ) { //hladaj nadpis
            //current: pageIndex, selection start
            //next: pageindex, offset on page
            int i;
            long next[] = null;
            // Scans backwards for the nearest heading before the caret, on this page or an earlier
            // one.
            for(i = headingOffsets.size() - 1; i >= 0; i--) {
                next = headingOffsets.get(i);
                if(currentPage == next[0] && editText.getSelectionStart() > next[1]) break;
                else if(currentPage > next[0]) break;
            }
            if(i < 0) { //taky nadpis nemame
                super.onSwipeUpAction();
            }
            else {
                if(currentPage != next[0]) {
                    showPage((int) next[0]);
                }
                editText.setSelection((int) next[1]);
                inputController.speakCurrentLine();
            }
        }
        else {
            // With no headings, page 0 is shown first so the default move reaches the start of the
            // file.
            if(state == 0 && pageOffsets.size() > 0 && currentPage > 0)
                showPage(0);
            super.onSwipeUpAction();
        }
    }

    public void jumpToPercent(double percentage)
    {
        // A negative value asks for a number instead; the answer returns under request code 108.
        if(percentage < 0) {
            showNumberInput(translate("title_jumptopercentage"), 0, 0, 108);
            return;
        }
        if(fileLength < 0 || currentPage == -1) return;

        // Example: fileLength 200000 at 25% gives offset 50000; the loop stops one past the last
        // page starting at or before it, so page-- selects that page and the caret goes to 50000
        // minus its start.
        long offset = (long) (((double) fileLength / 100)*percentage);
        int nextOffset, page;
        //last page starting at or before the offset
        for(page = 0; page < pageOffsets.size() && (pageOffsets.get(page)[0] <= offset); page++);
        page--;
        nextOffset = (int) (offset - pageOffsets.get(page)[0]);

        showPage(page);
        editText.setSelection(nextOffset);
        inputController.speakCurrentLine();
    }

    public String[] readBookmark()
    {
        File bookmarkFile = new File(directory, fileName + ".bmark");
        // Only a regular file of at most 50 bytes with 3 or 4 comma-separated fields counts as a
        // bookmark.
        if(bookmarkFile.exists() && !bookmarkFile.isDirectory() && bookmarkFile.length() <= 50) {
            try {
                FileReader r = new FileReader(bookmarkFile);
                char buffer[] = new char[(int) bookmarkFile.length()];
                r.read(buffer);
                r.close();
                String sdata = new String(buffer);
                String s[] = sdata.split(",");
                if(s.length >= 3 && s.length <= 4) return s;
            }
            catch(Exception e) {
            }
        }
        return null;
    }

    public boolean restoreBookmark(String data[])
    {
        if(data == null) return false;
        try {
            int pageNum, offsetNum;
            pageNum = Integer.valueOf(data[0]);
            offsetNum = Integer.valueOf(data[1]);
            String chs = data[2];
            // A page beyond the current index, for example after the page size changed, is
            // rejected so the caller shows the current page instead.
            if(pageNum >= pageOffsets.size())
                return false;
            else {
                charsetName = chs;
                getCharset(); //test
                currentPage = pageNum;
                showPage(currentPage);
                // The caret is restored only if it fits within the page text.
                if(offsetNum < editText.length()) editText.setSelection(offsetNum);
            }
        }
        catch(Exception e) {
            return false;
        }
        return true;
    }

    //find file specific config line in all parents (for heading mark for example)
    public String readConfigLine()
    {
        File file = null;
        String path = directory;
        // Climbs one folder at a time from the file's folder while the path is longer than the
        // data directory, and the first viewer.cfg under 20 bytes wins. Example:
        // dataDir/library/a/b checks b, then a, then library.
        while(!(path.length() <= AppContext.instance.dataDir.getPath().length())) {
            file = new File(path, "viewer.cfg");
            if(file.exists() && file.isFile() && file.length() < 20) {break;}
            path = path.substring(0, path.lastIndexOf("/"));
            file = null;
        }
        if(file == null) return null;
        String mark = "";
        try {
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            mark = raf.readLine();
            raf.close();
        }
        catch(Exception e) {
            // A read error, or an empty file where readLine gives null, yields null and so no
            // headings.
            mark = null;
        }
        return mark;
    }


    public void showPage(int page)
    {
        // Out-of-range pages, -1 included, are ignored.
        if(page < 0 || page >= pageOffsets.size()) return;
        AppContext.instance.tones.queueSilence(1000, 100);
        try {
            // The stream is rewound and decoded from the start on every call, so later pages take
            // longer to show.
            fileStream.getChannel().position(0);
            BoundedLineReader reader = new BoundedLineReader(new InputStreamReader(fileStream, getCharset()), 1000*1000*5, 1000);
            long offset = 0, toRead;
            String line;
            StringBuilder builder;

            //skip to page
            if(pageOffsets.get(page)[0] > 0) while ((line = reader.readLine()) != null) {
                offset += line.length()+1;
                if(offset >= pageOffsets.get(page)[0]) break;
            }

            // The last page reads to the end; others stop once the text reaches the gap to the
            // next page start.
            if(page == pageOffsets.size() - 1) { //up to end of file
                toRead = -1;
            }
            else {
                toRead = pageOffsets.get(page+1)[0] - pageOffsets.get(page)[0];
            }
            builder = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
                if(toRead != -1 && builder.length() >= toRead) break;
            }

            editText.setText(builder);
            selectionIndex = -1;

            // Updated only after the page text is set; on an error the previous page number stays.
            currentPage = page;
        } catch (Exception e)
        {
            showNoticeCode(1, "", e.toString(), -1); //Chyba pri otvorení súboru
        }
    }

    @Override
    public void onPendingAction(boolean noDelay)
    {
        AppContext c = AppContext.instance;
        // Setting bits: 4 plays a tone when ready, 1 adds the title, 64 the role, 16 the keyboard
        // label; the default 511 enables all four.
        int liveHints = c.settings.getInt("S_10103", 511), tempLiveHints;
        if(ready && (liveHints & 4) > 0)
            c.tones.playDefault(20, true);

        int len = editText.length();

        tempLiveHints = liveHints;
        String final_ = (((tempLiveHints & 1) > 0) ? titleView.getText()+" " : "")
                + (((tempLiveHints & 64) > 0) ? translate("role_edit")+", " : "")
                + (AppUtils.getShadeMessage()+", ")
                + (((tempLiveHints & 16) > 0) ? keyboard.getLabel()+", " : "")
                + (minLength > 0 ? (translate("msg_canotbeempty")+", ") : "")
                + (headingOffsets.size() > 0 ? "nadpisy:" + headingOffsets.size() : "")
        ;
        // Short text is spoken whole; longer pages get the position as a percentage plus the
        // length. Example: page start 40000, caret 1000 and fileLength 100000 give 41.
        if(len > 500) {
            if(fileLength > 0 && currentPage > -1 && pageOffsets.size() > currentPage) {
                final_ += String.format(translate("msg_textinfo"), (int) ((pageOffsets.get(currentPage)[0] + editText.getSelectionStart())/(fileLength/100)), fileLength);
            }
        }
        else
            final_ += editText.getText();

        c.speech.speak(final_);
    }


    public void indexInBackground()
    {
        // Runs on the worker thread; the bookmark is read first so its size mode sets chunkSize
        // before indexing, and with no bookmark the mode is 1, which keeps 20k pages.
        final String saved[] = readBookmark();

        if(saved != null) applyBookmarkOptions(saved);
        else {
            sizeMode = 1;
        }

        try {
            fileLength = indexFile();
        } catch (Exception e) {
            fileLength = -1;
            // A long low tone marks a failed index.
            AppContext.instance.tones.queueSilence(AppContext.instance.tones.noteFrequency(0), 1000);
        }

        // Page display and speech are posted to the handler rather than run on the worker thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(!restoreBookmark(saved)) { //NOT restored, we have to showPage ...
                    showPage(currentPage);
                }
                onPendingAction(false);
            }
        });
    }

    public void saveBookmark()
    {
        // Nothing is saved while indexing, so a loading view never overwrites a bookmark.
        if(currentPage == -1) return;
        File bookmarkFile = new File(directory, fileName + ".bmark");
        try {
            FileWriter w = new FileWriter(bookmarkFile);
            // Written as page, caret, charset, with the size mode added only when above 0; a
            // missing fourth field reads back as mode 0.
            w.write(currentPage + "," + editText.getSelectionStart() + "," + charsetName + (sizeMode > 0 ? ("," + sizeMode) : ""));
            w.close();
        }
        catch(Exception e) { }
    }

}
