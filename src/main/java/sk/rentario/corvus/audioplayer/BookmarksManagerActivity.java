/*
 * Shows the bookmarks stored in one text file one entry at a time, and lets the user step through
 * them, delete the current one, or start playback at its saved position. readExtras takes the file
 * path from the "bookmarksfile" extra and parses it with loadBookmarks. updateView moves the
 * inherited position by a delta, clamps it and shows the entry. Deleting goes through a
 * confirmation list opened by handleCommand(0) and finished in onActivityResult, after which
 * saveBookmarks rewrites the whole file. Both methods use the same "directory/filename;position"
 * line format, so a saved file reads back as the same list.
 */
package sk.rentario.corvus.audioplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.LinkedList;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;

public class BookmarksManagerActivity extends ListActivity
{
    /**
     * Path from the launching intent; deletions are written back to this same file.
     */
    protected String bookmarksFilePath=null;
    /**
     * Bookmark objects in file order. It is null until readExtras loads a file, and updateView,
     * buildCounterSuffix, returnResult and handleCommand test for null before use.
     */
    protected LinkedList bookmarks=null;

    // Each line has the form "directory/filename;position"; a malformed line yields null.
    public static LinkedList loadBookmarks(File file){
        // An existing file with no lines gives an empty list, not null; only a bad line or an I/O
        // or number error gives null.
        LinkedList list=null;
        list=new LinkedList();

        BufferedReader file_buffered_reader=null;
        try{
            file_buffered_reader=
                    new BufferedReader(new InputStreamReader(new FileInputStream(file)));

            int n;
            while(true){
                String line
                    =file_buffered_reader.readLine();

                if(line==null)
                    break;

                // split drops trailing empty strings, so an empty line or one ending in ";" gives
                // a single token and fails the length check, and a line with a second ";" gives
                // three tokens.
                String tokens[]=line.split(";");
                if(tokens==null){
                    file_buffered_reader.close();
                    return null;
                }
                if(tokens.length!=2){
                    file_buffered_reader.close();
                    return null;
                }

                // A non-numeric position throws NumberFormatException, which the catch below turns
                // into a null result.
                int position=Integer.valueOf(tokens[1]);

                // Splits at the last slash: "/sdcard/Music/a.mp3;1234" gives n=13, directory
                // "/sdcard/Music", name "a.mp3" and position 1234. A path with no slash (n=-1) or
                // whose only slash is the leading one (n=0) is rejected.
                n=tokens[0].lastIndexOf("/");
                if(n<1){
                    file_buffered_reader.close();
                    return null;
                }

                String path=tokens[0].substring(0,n);
                String name=tokens[0].substring(n+1);

                list.add(new Bookmark(path,name,position));
            }
            file_buffered_reader.close();
            return list;
        }catch(Exception ex){
            try{ if(file_buffered_reader!=null) file_buffered_reader.close(); }catch(Exception e){}
        }
        return null;
    }

    /**
     * Overwrites the file with one line per bookmark in the format loadBookmarks reads back;
     * returns false if opening, writing or closing throws.
     */
    public static boolean saveBookmarks(File file,LinkedList bookmarks){
        FileWriter recent_writer=null;
        try{
            recent_writer=
                    new FileWriter(file);

            for(Object o:bookmarks){
                Bookmark bookmark=(Bookmark)o;
                recent_writer.write(
                        bookmark.directory+
                        "/"+
                        bookmark.fileName+
                        ";"+
                        bookmark.position+
                        "\n"
                );
            }
            recent_writer.close();
            return true;
        }catch(Exception ex){
            try{ if(recent_writer!=null) recent_writer.close(); }catch(Exception e){}
        }
        return false;
    }

    @Override
    protected void onDeletePressed(){
        handleCommand(0);
    }

    /**
     * Removes the bookmark at the current position, then re-clamps and redraws before rewriting
     * the file.
     */
    protected void deleteCurrentBookmark(){
        bookmarks.remove(position);
        // Setting position to size rather than size-1 works because updateView(0) clamps it. With
        // three bookmarks at position 2, removal leaves size 2, position becomes 2 and updateView
        // lowers it to 1. If the list is now empty, updateView shows the empty-list message
        // instead.
        if(position>=bookmarks.size())
            position=bookmarks.size();
        updateView(0);

        saveBookmarks(new File(bookmarksFilePath),bookmarks);
    }

    @Override
    protected String buildCounterSuffix(){
        if(bookmarks==null)
            return "";

        if(bookmarks.size()==0)
            return "";

        // Bit 2 of preference S_10103 turns the counter on; the default 255 has it set, so the
        // counter shows unless the stored value clears that bit.
        if((AppContext.settings2.preferences.getInt("S_10103",255)&2)==0)
            return "";

        // Counts from one: position 0 of 3 bookmarks gives ". 1 " plus the msg_of text plus " 3".
        return String.format(". %d "+getStringResource("msg_of")+" %d",position+1,bookmarks.size());
    }

    @Override
    protected void readExtras(Bundle extras){
        // Nothing is loaded unless ensurePermissions returns true, in which case bookmarks stays
        // null.
        if(ensurePermissions()){
            bookmarksFilePath=extras.getString("bookmarksfile",null);
            if(bookmarksFilePath==null){
                finish();
                return;
            }
            if(bookmarksFilePath.length()==0){
                finish();
                return;
            }
            File file=new File(bookmarksFilePath);
            if(file==null){
                finish();
                return;
            }
            // The activity closes silently when the path is missing, empty or not a regular file;
            // only a parse failure shows an error first.
            if(!file.exists() || !file.isFile()){
                finish();
                return;
            }
            bookmarks=loadBookmarks(file);
            if(bookmarks==null){
                showMessage(
                        1,
                        "",
                        getStringResource("msg_errorinfile"),
                        -1
                );
                finish();
                return;
            }
            // Starts on the first bookmark.
            position=0;
        }
    }

    @Override
    protected void returnResult(int item){
        if(bookmarks==null)
            return;
        if(bookmarks.size()==0)
            return;
        Bookmark bookmark=(Bookmark)bookmarks.get(position);
        if(bookmark==null)
            return;
        String file_path=bookmark.directory+"/"+bookmark.fileName;
        File file=new File(file_path);
        // A bookmark whose file no longer exists stays in the list; the user gets a not-found
        // message and the manager stays open.
        if(!file.exists() || !file.isFile()){
            showMessage(
                    1,
                    "",
                    getStringResource("msg_filenotfound"),
                    -1
            );
            return;
        }
        Intent intent=new Intent(this,PlaybackActivity.class);
        intent.putExtra("filetoplay",file_path);
        intent.putExtra("playbackposition",bookmark.position);
        startActivity(intent);
        // Finishing removes the bookmark list from the back stack once playback starts.
        finish();
    }

    @Override
    protected void updateView(int change){
        if(bookmarks==null){
            borderTop.setVisibility(View.VISIBLE);
            borderBottom.setVisibility(View.VISIBLE);
            messageView.setText(getStringResource("msg_empty_list"));
            AppContext.settings2.messageBox.show(messageView.getText().toString() );
            return;
        }
        if(bookmarks.size()==0){
            borderTop.setVisibility(View.VISIBLE);
            borderBottom.setVisibility(View.VISIBLE);
            messageView.setText(getStringResource("msg_empty_list"));
            AppContext.settings2.messageBox.show(messageView.getText().toString() );
            return;
        }
        // Clamping means a step past either end stays on the first or last bookmark.
        position+=change;
        if(position<0)
            position=0;
        if(position>=bookmarks.size())
            position=bookmarks.size()-1;

        if(position==0)
            borderTop.setVisibility(View.VISIBLE);
        else
            borderTop.setVisibility(View.INVISIBLE);

        if(position==bookmarks.size()-1)
            borderBottom.setVisibility(View.VISIBLE);
        else
            borderBottom.setVisibility(View.INVISIBLE);

        // Feedback plays whenever the shown bookmark is the first or the last, including a
        // one-item list where both borders are visible.
        if(borderTop.isShown()||borderBottom.isShown())
            AppContext.settings2.feedback.play(2, true);

        Bookmark bookmark=(Bookmark)bookmarks.get(position);

        // The screen shows the name and time on two lines, while the message box gets them on one
        // line with the counter appended.
        messageView.setText(Html.fromHtml(
                bookmark.fileName + "<br/>"
                + Utils.formatTime(bookmark.position)
        ));

        AppContext.settings2.messageBox.show(
                bookmark.fileName
                +" "+Utils.formatTime(bookmark.position)
                +buildCounterSuffix()
        );
    }

    @Override
    protected void handleCommand(int command){
        switch(command){
            case 0:
                if(bookmarks==null)
                    return;
                if(bookmarks.size()==0)
                    return;
                // Asks for confirmation with an OK/Cancel list; its answer comes back in
                // onActivityResult under request code 44.
                openResourceList(
                        getStringResource("title_deleteitem"),
                        R.array.okcancelstr,
                        44
                );
                break;
        }
    }

    @Override
    protected void onHelpRequested(){
        // Only mode 0 replaces the base help with this activity's own context list.
        if(mode!=0){
            super.onHelpRequested();
            return;
        }
        Intent intent=new Intent(this,ListActivity.class);
        intent.putExtra("strings",new int[]{R.array.bookmarksmanagercontextstr});
        intent.putExtra("title",getStringResource("title_bookmarks"));
        startActivityForResult(intent,103);
    }

    @Override
    protected void onTouchLower(){
        // In mode 1 a lower touch starts the delete confirmation instead of the base behavior.
        if(mode==1){
            handleCommand(0);
            return;
        }
        super.onTouchLower();
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        if(resultCode==Activity.RESULT_OK){
            switch(requestCode){
                case 44:
                    Bundle extras=data.getExtras();
                    int n=extras.getInt("position");
                    // Only the returned position 500 deletes; any other choice or a cancelled
                    // result leaves the list unchanged.
                    if(n==500)
                        deleteCurrentBookmark();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle){
        // The title, start position and string array are placed on this activity's own intent
        // before super.onCreate runs, so they are present when the base class starts.
        handle_text=true;
        permissions=new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        Intent intent=getIntent();
        intent.putExtra("title",
                getStringResource("title_bookmarks"));
        intent.putExtra("position",0);
        intent.putExtra("strings",
                new int[]{R.array.nostrings});
        setIntent(intent);
        super.onCreate(bundle);
    }
}
