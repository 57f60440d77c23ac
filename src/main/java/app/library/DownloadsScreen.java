/*
 * Shows the system download manager's queued, paused, running and failed downloads as a spoken,
 * scrollable list of title-and-status entries. loadArguments gets the DownloadManager service and
 * fills the cursor through loadDownloads; the screen closes with a notice when nothing matches.
 * updateItem re-queries the shown entry's status, renders it and, while the download is not
 * finished, starts refreshTimer. The timer calls updateItem again, which forms a polling loop. The
 * options menu returns through onActivityResultHost to handleMenuAction, whose only local action
 * clears failed downloads and reloads the cursor.
 */
package app.library;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.CountDownTimer;
import android.text.Html;

import app.core.CursorListScreen;
import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class DownloadsScreen extends CursorListScreen
{
public DownloadManager downloadManager=null;
/**
 * Only onFinish matters: five seconds after a start it redraws the current entry, and that redraw
 * may restart the timer, so status is polled every five seconds until it reaches a final state or
 * focus is lost.
 */
public CountDownTimer refreshTimer=new CountDownTimer(5000,1000){
  @Override
  public void onTick(long tick){}
  @Override
  public void onFinish()
  {
    updateItem(0,false);
  }
};

/**
 * Status of the entry last shown, taken from the list cursor and then replaced by a fresh per-id
 * query when the download was still in progress.
 */
public int status;

@Override
public void onActivityResultHost(int request,int result,Intent data)
  {
    super.onActivityResultHost(request,result,data);
    // Only RESULT_OK (-1) results are acted on; request 103 is the options menu opened by
    // onKeyActionS1, and its chosen position is passed on as the menu action.
    if(result!=-1)
      return;
    switch(request)
    {
      case 103:
        handleMenuAction(data.getExtras().getInt("position"));
        break;
    }
  }

@Override
public boolean canHandleIntent(Intent intent)
  {
    if(activity==null)
    	return false;
    // The flag is set before the base class handles the intent, and only when a host activity
    // exists.
    ready=true;
    return(super.canHandleIntent(intent));
  }

@Override
public void updateItem(int i,boolean init)
  {
    if(cursor==null||cursor.getCount()==0)
    	return;
    if(!moveAndShow(i,init))
      return;
    String s="";
    displayText="";
    // Title and description fall back to empty strings so the HTML body and the spoken text never
    // contain "null".
    long id=cursor.getLong(cursor.getColumnIndex("_id"));
    String t=cursor.getString(cursor.getColumnIndex("title"));
    if(t==null)
      t="";
    String desc=cursor.getString(cursor.getColumnIndex("description"));
    if(desc==null)
      desc="";
    displayText=t;
    currentText=t;
    status=cursor.getInt(cursor.getColumnIndex("status"));
    String cols="Color='"+KioskActivity.colors.highlightColor+"'";
    Cursor cursorS=null;
    // Update status for entries in queued, etc states
    if(status==DownloadManager.STATUS_RUNNING||status==DownloadManager.STATUS_PAUSED||status==DownloadManager.STATUS_PENDING)
    {
      cursorS=downloadManager.query(new DownloadManager.Query().setFilterById(id));
      if(cursorS!=null)
        cursorS.moveToFirst();
      if(cursorS!=null&&cursorS.getCount()>0)
      {
        status=cursorS.getInt(cursorS.getColumnIndex("status"));
      }
      else
      {
        if(cursorS!=null)
	  cursorS.close();
	cursorS=null;
      }
    }
    switch(status)
    {
      case DownloadManager.STATUS_SUCCESSFUL:
        s=translate("msg_downloadsuccessfull");
        break;
      case DownloadManager.STATUS_FAILED:
        s=translate("msg_downloadfailed");
	// Failure reason and sizes are read from the fresh query when one exists, otherwise from the
	// snapshot row; reason 1006 appends the not-enough-space message.
	int f=cursorS!=null?cursorS.getInt(cursorS.getColumnIndex("reason")):cursor.getInt(cursor.getColumnIndex("reason"));
	switch(f)
	{
	  case 1006:s+=" "+translate("msg_downloadnotenoughspace");
	}
        break;
      case DownloadManager.STATUS_RUNNING:
        s=translate("msg_downloading");
	// Calculate percentage
	int total=cursorS!=null?cursorS.getInt(cursorS.getColumnIndex("total_size")):cursor.getInt(cursor.getColumnIndex("total_size"));
	if(total>0)
	{
	  int downloaded=cursorS!=null?cursorS.getInt(cursorS.getColumnIndex("bytes_so_far")):cursor.getInt(cursor.getColumnIndex("bytes_so_far"));
	  // Integer percent: 2500 of 5000 bytes gives 2500*100/5000 = 50%.
	  s+=" "+(int)(downloaded*100L/total)+"%";
	}
        break;
      case DownloadManager.STATUS_PAUSED:
        s=translate("msg_downloadpaused");
        break;
      case DownloadManager.STATUS_PENDING:
        s=translate("msg_downloadpending");
        break;
    }
    if(cursorS!=null)
      cursorS.close();
    // The timer is cancelled first so that only one countdown runs at a time; it is restarted only
    // for non-final statuses and only while the screen has focus.
    refreshTimer.cancel();
    if(status!=DownloadManager.STATUS_FAILED&&status!=DownloadManager.STATUS_SUCCESSFUL)
    {
      if(hasFocus())
        refreshTimer.start();
    }
    bodyView.setText(Html.fromHtml(t+"<br/><font "+cols+">"+s+"</font>"));
    // Speech runs on user-driven and timer-driven redraws but not on the initial draw, so a
    // running download is re-announced on every five-second refresh.
    if(!init)
      AppContext.instance.speech.speak(s+" "+currentText+" "+desc+buildCountText());
  }

@Override
public boolean handleMenuAction(int action)
  {
    switch(action)
    {
      case 0x0: // Clear all failed downloads
        // Walks every row of the list cursor and removes each failed download from the download
        // manager. The cursor is then replaced by loadDownloads, which finishes the screen if no
        // rows remain, before the current entry is redrawn.
        cursor.moveToFirst();
	while(!cursor.isAfterLast())
	{
	  int s=cursor.getInt(cursor.getColumnIndex("status"));
	  if(s==DownloadManager.STATUS_FAILED)
	    downloadManager.remove(cursor.getLong(cursor.getColumnIndex("_id")));
          cursor.moveToNext();
	}
        loadDownloads();
	updateItem(0,false);
        return(true);
      default:
        return(super.handleMenuAction(action));
    }
  }

@Override
public boolean loadArguments(Intent intent)
  {
    titleView.setText(translate("title_listofdownloads"));
    downloadManager=(DownloadManager)getSystemService2("download");
    loadDownloads();
    return true;
  }

@Override
public void onKeyActionS1()
  {   
    Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
    intent.putExtra("strings",new int[]{R.array.downloadslistcontextstr});
    intent.putExtra("title",translate("title_menu"));
    intent.putExtra("uiclassname",ListDialogActivity.class.getCanonicalName());
    startActivityForResultHost(intent,103);
  }

public void loadDownloads()
  {
    // Successful downloads are excluded from the list, so a successful status appears only when
    // the per-id re-query in updateItem finds that a listed download has completed.
    DownloadManager.Query q=new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PAUSED|DownloadManager.STATUS_PENDING|DownloadManager.STATUS_RUNNING|DownloadManager.STATUS_FAILED);
    if(cursor!=null)
      cursor.close();
    cursor=downloadManager.query(q);
    if(cursor==null||cursor.getCount()==0)
    {
      showNotice(4,"",translate("msg_nodownloads"));
      finishActivity();
    }
  }

}
