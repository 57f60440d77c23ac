/*
 * Serves as the music player's start menu, turning a chosen list item into an activity launch.
 * Item 0 opens the recent-bookmarks file in BookmarksManagerActivity, and item 1 resumes the last
 * played file at its saved offset. Item 2 opens the file manager filtered to audio, bookmark and
 * playlist files, and 517 opens the main menu. playLastFile doubles as a check: onResume calls it
 * in test mode to disable item 1 when the stored file is gone.
 */
package sk.rentario.corvus.audioplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.MenuActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.filemanager.FileManagerActivity;

public class MusicPlayerMainActivity extends ListActivity
{
    protected void openRecentBookmarks(){
        // The recent bookmarks live at a fixed path under the app data directory; when that file
        // is absent a message is shown and the manager is not started.
        File file=new File(AppContext.settings2.dataDirectory+"/musicplayer/recent.amark");
        if(!file.exists() || !file.isFile()){
            showMessage(
                    4,
                    "",
                    getStringResource("msg_nobookmarks"),
                    -1
            );
            return;
        }
        Intent intent=new Intent(this,BookmarksManagerActivity.class);
        intent.putExtra("bookmarksfile",file.getAbsolutePath());
        startActivity(intent);
    }

    protected void openFileBrowser(){
        // Starts from the directory saved in preference S_10070 and falls back to the external
        // storage root when none is saved or it is no longer a directory.
        File file=null;
        String path=
                AppContext.settings2.preferences.getString("S_10070",null);
        if(path!=null)
            file=new File(path);
        if(file==null || !file.exists() || !file.isDirectory()){
            path=Environment.getExternalStorageDirectory().
                    getAbsolutePath();
        }
        // The replace splices the extra extensions into the group, giving
        // ^(?i).*\.(aac|amr|flac|mid|mp3|ogg|wav|mp4|amark|m3u|m3u8)$; the (?i) flag lets
        // "Song.MP3" match as well as "song.mp3".
        Intent intent=new Intent(this,FileManagerActivity.class);
        // audio files plus bookmark and playlist files
        intent.putExtra("regex", "^(?i).*\\.(aac|amr|flac|mid|mp3|ogg|wav|mp4)$".replace(")$", "|amark|m3u|m3u8)$"));
        // The same directory is passed as both the start path and the root.
        intent.putExtra("path",path);
        intent.putExtra("root", path);
        startActivity(intent);
    }

    @Override
    protected void returnResult(int id){
        switch(id){
            case 0:
                openRecentBookmarks();
                break;
            case 1:
                playLastFile(false);
                break;
            case 2:
                openFileBrowser();
                break;
            case 517:
                Intent intent=new Intent(this,MenuActivity.class);
                intent.putExtra("title",getStringResource("title_menu"));
                intent.putExtra("strings",new int[]{R.array.mainmenustr});
                intent.putExtra("position",0);
                intent.putExtra("cmd",157);
                intent.putExtra("setvisible",false);
                startActivity(intent);
                break;
        }
    }

    /**
     * With test true it only reports whether the stored last file, preference S_10067, still
     * exists as a regular file. Otherwise it also launches playback at the offset from S_10066,
     * which defaults to 0.
     */
    protected boolean playLastFile(boolean test){
        String path=AppContext.settings2.preferences.getString("S_10067",null);
        if(path==null)
            return false;
        File file=new File(path);
        if(!file.exists()||!file.isFile())
            return false;
        if(test)
            return true;
        int position
                =AppContext.settings2.preferences.getInt("S_10066",0);
        Intent intent=new Intent(this,PlaybackActivity.class);
        intent.putExtra("filetoplay",path);
        intent.putExtra("playbackposition",position);
        startActivity(intent);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode,resultCode,data);
        if(resultCode==Activity.RESULT_OK){
            switch(requestCode){
                case 75:
                    Bundle extras=data.getExtras();

                    // A returned path is played from the beginning; a missing path does nothing.
                    String path
                            =extras.getString("path",null);
                    if(path!=null){
                        Intent intent=new Intent(this,PlaybackActivity.class);
                        intent.putExtra("filetoplay",path);
                        intent.putExtra("playbackposition",0);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume()
    {
        // Recomputed on each resume before the base refresh, so item 1 becomes usable again once a
        // last file exists.
        if(playLastFile(true))
            disabledItems=new int[]{};
        else
            disabledItems=new int[]{1};
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle bundle){
        permissions=new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        Intent intent=getIntent();
        intent.putExtra("title",
                getStringResource("title_musicplayer"));
        intent.putExtra("position",0);
        intent.putExtra("strings",
                new int[]{R.array.musicplayerstr});
        setIntent(intent);
        super.onCreate(bundle);
        // Permissions are checked once the base setup has run.
        ensurePermissions();
    }
}
