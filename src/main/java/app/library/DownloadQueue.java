/*
 * Coordinates book downloads as one shared instance. enqueue puts sources on a queue that a single
 * background worker drains. Each source's fetchItems result either requeues it, reports a status
 * on the main thread, or starts its files through Android's DownloadManager. Completion broadcasts
 * rename finished files by dropping their last character and unzip the ones recorded in
 * pendingPaths. The final done message appears only when activeCount is zero and DownloadManager
 * has nothing pending, running or paused.
 */
package app.library;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.files.ZipExtractTask;
import app.notifications.MessageInfo;
import app.notifications.MessageStore;

import sk.rentario.corvus.UIUniversalActivity;

public class DownloadQueue
{
	public static DownloadQueue instance=null;
	/**
	 * True while a worker thread is draining the queue; the compareAndSet in enqueue keeps a
	 * second worker from starting.
	 */
	public AtomicBoolean running=new AtomicBoolean(false);
	/**
	 * Handler() binds to the looper of the creating thread, so getInstance must first run on a
	 * thread that has a looper, normally the main one.
	 */
	public Handler mainHandler=new Handler();
	public DownloadManager downloadManager=null;
	/**
	 * Maps the DownloadManager IDs of wifi-only downloads to their saved paths, which still carry
	 * the extra trailing character. Entries are removed when the file is unzipped.
	 */
	public Map<Long,String> pendingPaths=new HashMap<>();
	public MessageStore bookStore=null;
	public int activeCount=0;
	public BroadcastReceiver completionReceiver=new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context,Intent intent)
		{
			onDownloadComplete(intent);
		}
	};

	public ConcurrentLinkedQueue<BookSource> queue=new ConcurrentLinkedQueue<>();

	public DownloadQueue()
	{
		downloadManager=(DownloadManager) AppContext.instance.context.getSystemService(Context.DOWNLOAD_SERVICE);
		// From API 33 a receiver for other apps' broadcasts (DownloadManager's) must say it is exported.
		if(android.os.Build.VERSION.SDK_INT>=33)
			AppContext.instance.context.registerReceiver(completionReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),Context.RECEIVER_EXPORTED);
		else
			AppContext.instance.context.registerReceiver(completionReceiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		try
		{
			bookStore=MessageStore.getInstance(AppContext.instance.context);
		} catch (Exception e)
		{
		}
	}

	public static synchronized DownloadQueue getInstance()
	{
		if(instance==null)
			instance=new DownloadQueue();
		return instance;
	}

	/**
	 * The source is queued before the flag check, so a worker that is already running picks it up.
	 */
	public synchronized void enqueue(BookSource source)
	{
		queue.offer(source);
		if(!running.compareAndSet(false,true))
			return;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				processQueue();
			}
		}).start();
	}

	public void processQueue()
	{
		while(!queue.isEmpty())
		{
			BookSource source=queue.poll();
			if(source==null)
				continue;

			int result=source.fetchItems();
			// bit 2 means the source has to be asked again later
			if((result&2)==2)
				queue.offer(source);
			showStatus(source,result);
		}
		// The queue is checked again after the flag is cleared. An enqueue that ran between the
		// last isEmpty and set(false) saw the flag still true and started no worker, so this call
		// keeps draining instead.
		running.set(false);
		if((!queue.isEmpty())&&(running.compareAndSet(false,true)))
			processQueue();
	}

	/**
	 * Does nothing when the source builds no requests. Request i is paired with items.get(i) for
	 * the saved path, so both lists must line up. Without a callback a start message names the
	 * file and the request count; with one, the stored message is updated instead.
	 */
	public void startDownload(BookSource source)
	{
		String msg=source.getFileName();
		DownloadManager.Request[] requests=source.buildRequests();
		if(requests==null)
			return;
		AppContext.instance.context.sendBroadcast(new Intent("sk.rentario.corvus.killdrbdlg"));
		MessageInfo info=source.getCallback();
		if(info==null)
			AppUtils.showMessageWithCloseAction(4,"",String.format(AppUtils.getLocalizedString("msg_startingdownload"),msg,requests.length),
					"sk.rentario.corvus.killdrbdlg");
		for(int i=0;i< requests.length;i++)
		{
			long id=downloadManager.enqueue(requests[i]);
			if(source.isWifiOnly())
				pendingPaths.put(id,source.getSaveDir()+"/"+source.items.get(i).value);
		}
		if(info!=null)
			bookStore.updateMessage(info.getEndTime(),AppUtils.getLocalizedString("msg_readytodownload"),null,"file://"+source.getSaveDir()+"/",
					null,null);
	}

	/**
	 * A decrease is ignored only when the count is already zero. Reaching zero runs
	 * onDownloadComplete with no intent, which skips the rename and goes straight to the done
	 * check.
	 */
	public synchronized void adjustActiveCount(int delta)
	{
		if((delta<0)&&(activeCount==0))
			return;
		activeCount+=delta;
		if(activeCount==0)
			onDownloadComplete(null);
	}

	public void onDownloadComplete(Intent intent)
	{
		if(intent!=null)
		{
			// A missing ID extra defaults to 0. Unzipping needs both a successful rename and a
			// recorded path.
			Long downloadID=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,0);
			if((renameIfComplete(downloadID))&&(pendingPaths.containsKey((downloadID))))
				unzipDownload(downloadID);
		}
		// downloads that are still pending, running or paused
		DownloadManager.Query query=new DownloadManager.Query().setFilterByStatus(
				DownloadManager.STATUS_PENDING|DownloadManager.STATUS_RUNNING|DownloadManager.STATUS_PAUSED);
		Cursor cursor=downloadManager.query(query);
		if((activeCount==0)&&((cursor==null)||(cursor.getCount()==0)))
		{
			AppContext.instance.context.sendBroadcast(new Intent("sk.rentario.corvus.killdrbdlg"));
			AppUtils.showDialog(4,"",AppUtils.getLocalizedString("msg_downloadcompleted"));
		}
		else
			AppContext.instance.tones.queueSilence(1400.0,300);
		if(cursor!=null)
			cursor.close();
	}

	/**
	 * True only when the download row exists, has STATUS_SUCCESSFUL and its file was renamed.
	 */
	public boolean renameIfComplete(long id)
	{
		Cursor cursor=downloadManager.query(new DownloadManager.Query().setFilterById(id));
		boolean result=true;
		if((cursor!=null)&&(cursor.getCount()>0))
		{
			cursor.moveToFirst();
			int status=cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			if((status==DownloadManager.STATUS_SUCCESSFUL)&&
					 (renameDownloadFile(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)))))
					result=true;
				else
				result=false;
		}
		else
			result=false;
		if(cursor!=null)
			cursor.close();
		return result;
	}

	/**
	 * A status of exactly 2 only means the source was requeued, so nothing is shown. Statuses 32,
	 * 8 and 4 must match exactly, bit 16 is tested by mask, and 1 starts the download. For
	 * example, 18 (16 plus 2) is requeued and still shows the preparing message, while 6 matches
	 * no case and only rewrites the stored message, if there is one.
	 */
	public void showStatus(BookSource source,int status)
	{
		if(status==2)
			return;
		final MessageInfo message=source.getCallback();
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(status==32)
				{
					if(message!=null)
						message.setSubject(AppUtils.getLocalizedString("msg_nocreditserror"));
					else
						AppUtils.showDialog(1,"",AppUtils.getLocalizedString("msg_nocreditserror"));
				}
				else if(status==8)
				{
					if(message!=null)
						message.setSubject(AppUtils.getLocalizedString("msg_wronglogindata"));
					else
						AppUtils.showDialog(1,"",AppUtils.getLocalizedString("msg_wronglogindata"));
				}
				else if(status==4)
				{
					if(message!=null)
						message.setSubject(AppUtils.getLocalizedString("msg_netconnectionerror"));
					else
						AppUtils.showDialog(1,"",AppUtils.getLocalizedString("msg_netconnectionerror"));
				}
				else if((status&16)==16)
				{
					if(message==null)
						AppUtils.showMessageWithCloseAction(4,"",String.format(AppUtils.getLocalizedString("msg_preparingbookfordownload"),source.getFileName()),
								"sk.rentario.corvus.killdrbdlg");
					else
						message.setSubject(String.format(AppUtils.getLocalizedString("msg_preparingbookfordownload"),source.getFileName()));
				}
				else if(status==1)
				{
					startDownload(source);
					return;
				}
				if(message==null)
					return;
				bookStore.updateMessage(message.getEndTime(),message.getSubject(),null,null,null,null);
			}
		});
	}

	public void unzipDownload(long id)
	{
		String path=pendingPaths.get(id);
		pendingPaths.remove(id);
		Intent intent=new Intent(AppContext.instance.context,UIUniversalActivity.class);
		// the stored name carries one extra trailing character
		intent.putExtra("zipfile",path.substring(0,path.length()-1));
		intent.putExtra("autostart",(path.endsWith("k"))?2 : 1);
		intent.putExtra("deleteafterunzip",true);
		intent.putExtra("uiclassname",ZipExtractTask.class.getCanonicalName());
		AppContext.instance.context.startActivity(intent);
	}

	public boolean renameDownloadFile(String uri)
	{
		String path=Uri.decode(uri).toString().replace("file://","");
		File from=new File(path);
		if((from.exists())&&(!from.isDirectory()))
		{
			File to=new File(path.substring(0,path.length()-1));
			return from.renameTo(to);
		}
		return false;
	}

}
