/*
 * Turns a document or image file into plain text with an extractor chosen by file extension, shows
 * progress in a one-row list dialog and may open the text in a viewer. onArgumentsLoaded calls
 * startExtractor, and the extractor reports back through postExtractStatus, which moves the work
 * onto the UI thread. A password prompt (request 107), or an OCR offer after empty output (request
 * 108), comes back through onActivityResultHost, which retries startExtractor with the new
 * inputText or ocrMode.
 */
package app.extract;

import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import app.core.ListDialogActivity;
import app.core2.AppUtils;
import app.core2.ToneSequences;
import app.editor.TextViewer;
import app.ocr.OcrMenu;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class TextExtractActivity extends ListDialogActivity
{
	public String inputPath=null;
	public String outputPath=null;
	public boolean doNotOpen=true;
	public BaseExtractor extractor=null;
	public boolean usingTempOutput=false;
	public String inputText=null;
	public boolean ocrMode=false;

	/**
	 * Case-insensitive suffix test: "Scan.PNG" and "notes.xhtml" pass, while "notes.txt" fails.
	 * The ocr branch accepts only suffixes that the second pattern accepts as well.
	 */
	public static boolean isSupportedFormat(String inputPath,boolean ocr)
	{
		if(inputPath==null)
			return false;
		if(ocr && inputPath.matches("^(?i).*\\.(pdf|jpg|png)$"))
			return true;
		return inputPath.matches("^(?i).*\\.(rtf|pdf|x?html?|docx?|pptx?|epub|jpg|png)$");
	}

	public void postExtractStatus(final int status)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				handleExtractStatus(status);
			}
		});
	}

	// -1 means finished, a non-negative value is progress in percent, other values ask for a password
	private void handleExtractStatus(int status)
	{
		// updateItem below runs for every status, so the row is refreshed after finishing or
		// prompting too; for example, status 42 sets it to "0`42 %".
		if(status==-1)
			finishExtraction();
		else if(status>=0)
			items[0]="0`"+status+" %";
		else
			requestPassword();
		updateItem(0,false);
	}

	/**
	 * resultCode -1 is Android's RESULT_OK, and any other result closes the screen. For request
	 * 108, position 500 switches OCR on and any other position closes the screen. A retry that
	 * fails ends in the failure notice.
	 */
	@Override
	public void onActivityResultHost(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResultHost(requestCode,resultCode,data);
		if(resultCode==-1)
		{
			// 107: password typed in, 108: answer to the OCR offer
			switch(requestCode)
			{
				case 107:
					Bundle extras=data.getExtras();
					inputText=extras.getString("text","");
					if(startExtractor())
						return;
					break;
				case 108:
					extras=data.getExtras();
					if(extras.getInt("position",0)==500)
					{
						ocrMode=true;
						if(startExtractor())
							return;
						break;
					}
					finishActivity();
					return;
				default:
					return;
			}
		}
		else
		{
			finishActivity();
			return;
		}
		showNotice(1,"",translate("msg_operationfailed"));
		finishActivity();
	}

	@Override
	public boolean canHandleIntent(Intent i)
	{
		if(activity==null)
			return false;
		i.putExtra("title",translate("title_savingtext"));
		String[] items={"0`"+translate("msg_loading"),};
		i.putExtra("stringarray",items);
		return super.canHandleIntent(i);
	}

	@Override
	public void onArgumentsLoaded(Bundle b)
	{
		doNotOpen=b.getBoolean("donotopen",false);
		inputPath=b.getString("filename",null);
		outputPath=b.getString("outputfilename",null);
		if(inputPath==null)
		{
			finishActivity();
			return;
		}
		ocrMode=b.getBoolean("ocr",false);
		// Without a given output path the text goes to a reused cache file, which changes both the
		// viewer title and the result code in finishExtraction.
		if(outputPath==null)
			outputPath=createTempOutput();
		if(!startExtractor())
		{
			if(ocrMode && !OcrMenu.hasInternetBypass() && !AppUtils.isNetworkConnected())
				showNotice(1,"",translate("msg_needinternetforfirstrun"));
			else
				showNotice(1,"",translate("msg_operationfailed"));
			finishActivity();
		}
	}

	/**
	 * Fails when the input is not an existing regular file, no suffix matches, OCR has neither
	 * network nor bypass, or extract returns false. If no suffix matches, the extractor field
	 * keeps its earlier value, which is null on a first call. inputText is the text typed at the
	 * 107 prompt, or null, and it is passed to setEncoding.
	 */
	public boolean startExtractor()
	{
		File file=new File(inputPath);
		if((!file.exists())||(!file.isFile()))
			return false;
		String inputLower=inputPath.toLowerCase();
		if(inputLower.endsWith(".pdf"))
			extractor=(ocrMode?new OcrPdfExtractor(getContextHost(),inputPath):new PdfExtractor(getContextHost(),inputPath));
		else
			if((inputLower.endsWith(".doc"))||(inputLower.endsWith(".docx"))||(inputLower.endsWith(".ppt"))||
					(inputLower.endsWith(".pptx")))
				extractor=new DocExtractor(getContextHost(),inputPath);
		else
				if(inputLower.endsWith(".rtf"))
				extractor=new DocConverterExtractor(getContextHost(),inputPath);
			else
				if(inputLower.endsWith(".epub"))
				extractor=new EpubExtractor(getContextHost(),inputPath);
			else
					if((inputLower.endsWith(".html"))||(inputLower.endsWith(".htm"))||(inputLower.endsWith(".xhtml"))||
							(inputLower.endsWith(".xhtm")))
				extractor=new TextFileExtractor(getContextHost(),inputPath);
			else
						if((inputLower.endsWith(".jpg"))||(inputLower.endsWith(".png")))
			{
				extractor=new UriTextExtractor(getContextHost(),inputPath);
				ocrMode=true;
			}

		if(extractor!=null)
		{
			if((ocrMode)&&(!OcrMenu.hasInternetBypass())&&
					(!AppUtils.isNetworkConnected()))
				return false;
			extractor.setListener(this);
			extractor.setEncoding(inputText);
		}
		if((extractor==null)||(!extractor.extract(outputPath)))
			return false;
		return true;
	}

	/**
	 * A null extractor or a failing cancel is swallowed, so closing always goes ahead.
	 */
	@Override
	public void finishActivity()
	{
		try { extractor.cancel(); }
		catch (Exception e) { }
		super.finishActivity();
	}

	/**
	 * Empty output offers OCR through request 108; if OCR already ran, it reports that no text was
	 * found and closes. RESULT_OK is set only when the caller named the output file.
	 */
	public void finishExtraction()
	{
		if(extractor.getLength()==0)
		{
			if(!ocrMode)
				showDialog(4,translate("title_extractorocr"),translate("msg_notext"),108,
						translate("title_extractorocr"),R.array.okcancelstr,new int[] { },false);
			else
			{
				showNotice(4,"",translate("msg_textnotfound"));
				finishActivity();
			}
			return;
		}
		if(!doNotOpen)
		{
			File file=new File(outputPath);
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("filename",file.getName());
			intent.putExtra("filepath",file.getParent());
			// The temp file is always tmp.txt, so the input file's name serves as the title
			// instead.
			intent.putExtra("title",((usingTempOutput)?new File(inputPath).getName() : file.getName()));
			intent.putExtra("allowedkeyboards",ToneSequences.singlePattern);
			intent.putExtra("uiclassname",TextViewer.class.getCanonicalName());
			startActivityHost(intent);
		}
		if(!usingTempOutput)
			setResultHost(-1,new Intent());
		finishActivity();
	}

	/**
	 * Prompts only when the extractor reports failure, prefilling the previous attempt. Otherwise
	 * the status counts as an error and the screen closes.
	 */
	public void requestPassword()
	{
		if((extractor!=null)&&(extractor.isFailed()))
			showTextInput(translate("title_wifipassword"),(inputText!=null)?inputText : "",1,107);
		else
		{
			showNotice(1,"",translate("msg_operationfailed"));
			finishActivity();
		}
	}

	public String createTempOutput()
	{
		String tmppath=getContextHost().getCacheDir().getAbsolutePath();
		// The same cache path is reused on every run, so a leftover tmp.txt.bmark is deleted
		// first.
		File bmark=new File(tmppath,"tmp.txt.bmark");
		try
		{
			if(bmark.exists())
				bmark.delete();
		} catch (Exception e) { }
		usingTempOutput=true;
		return tmppath+"/tmp.txt";
	}
}
