package app.ocr;

import android.os.CountDownTimer;
import android.text.Html;

import androidx.camera.view.PreviewView;

import com.google.common.util.concurrent.ListenableFuture;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import app.core.ListDialogActivity;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import sk.rentario.corvus.R;

/**
 * Drives OCR through two counters. scanState goes 0 idle, 1 claimed, 2 waiting for a frame, 3
 * recognizing. focusState goes 0 needs focus, 1 focus request pending, 2 focused. A frame is
 * recognized only when scanState is 2 and focusState is 2.
 */
public class OcrFragment extends ListDialogActivity implements ImageAnalysis.Analyzer, OnSuccessListener<Text>, OnFailureListener
{

	public PreviewView previewView;
	public ListenableFuture<ProcessCameraProvider> cameraFuture;
	public Camera camera = null;
	public TextRecognizer textScanner = null;
	public AtomicInteger scanState = new AtomicInteger(0);
	public ImageProxy imageProxy = null;
	public boolean torchOn = false;
	public int mode = 1;
	public boolean continuousScan = false;
	public HashSet<Integer> pendingRotations = new HashSet<Integer>();
	public String lastText = null;
	/**
	 * Starts at 1, not 0, so the timer sends no focus request until a scan command resets it to 0.
	 */
	public AtomicInteger focusState = new AtomicInteger(1);
	public FocusMeteringAction focusAction = null;
	public boolean skipNextResult = false;
	
	/**
	 * Ticks every 100 ms for 3,600,000 ms (one hour), so up to about 36,000 focus attempts. Each
	 * tick only acts while focusState is 0.
	 */
	public CountDownTimer autoFocusTimer = new CountDownTimer(60 * 60 * 1000, 100)
	{
		@Override
		 public void onTick(long millisUntilFinished)
		{		
			triggerAutoFocus();
		}
		
		@Override
		public void onFinish()
		{			
			// Nothing to do here.
		}

	}; //End of OCR auto-focus timer
	
////////////////////////////////////////////////////////
	private void onFocusResult(ListenableFuture<FocusMeteringResult> future)
	{
		// Any exception counts as a lost focus. Resetting to 0 lets the next timer tick try again.
		try
		{
			FocusMeteringResult result = future.get();
			if (result.isFocusSuccessful())
			{
				app.core2.AppContext.instance.tones.queueSilence(0, 100);
				focusState.set(2); // Focus is good
			}
			else
			{
				focusState.set(0); // Focus taken off.
			}
		}
		catch (Exception x)
		{
			focusState.set(0); // Focus taken off.
		}
	}

////////////////////////////////////////////////////////
	private void onCameraReady()
	{
		try
		{
			bindCamera(cameraFuture.get());
		}
		catch (Exception x)
		{
			app.core2.AppUtils.showDialog(0, "", "camera " + x.toString());
			finishActivity();
		}

	} // End of camera ready listener
	
//////////////////////////////////////////////////////////////////////////////
// Validates the intent arguments and fills the item arrays
	@Override
	public boolean canHandleIntent(android.content.Intent intent) 
	{
		// The intent must carry extras. Mode 1 adds a scan item. Any other mode lists only the
		// flash item and starts continuous scanning.
		mode = intent.getExtras().getInt("mlmode", 1);
		intent.putExtra("iconsmode", true);
		intent.putExtra("title", translate("title_ocr"));
		intent.putExtra("stringarray", (mode == 1) ? new String[]
		{ 
			getString2(R.string.item_magnifierSettings_flash),
			getString2(R.string.item_tagger_scan)
		}
		: new String[]
		{ 
			getString2(R.string.item_magnifierSettings_flash),
		});

		boolean retval = super.canHandleIntent(intent);
		if (mode == 1)
			helpText = getString2(R.string.msg_helpdococr) + helpText;
		return retval;
	}
	
	@Override
	public void onResumeHost()
	{
		// Releases the scanner and stops focus polling. bindCamera creates a new scanner only when
		// this field is null.
		if (textScanner != null)
			textScanner.close();
		textScanner = null;
		autoFocusTimer.cancel();
		super.onResumeHost();
	}

	////////////////////////////////////////////////////////////////
	@Override
	public void updateItem(int index, boolean part)
	{
		if (!moveAndShow(index, part)) return;

		String status = " ";
		String color = "";

		if (currentItem == 10109)
		{
			status = translate(torchOn ? "msg_on" : "msg_off");
			color = app.core.KioskActivity.colors.valueColor;
		}

		if (status.length() == 0)
			status = translate("msg_undefined");

		if (!color.equals(""))
			color = "Color='" + color + "'";

		if (isDisabled(currentItem))
		{
			bodyView.setText(Html.fromHtml("<font color='" + app.core.KioskActivity.colors.disabledColor +"'>" + displayText + "<br/>" + status + "</font>"));
		}
		else
			bodyView.setText(Html.fromHtml(displayText + "<br/>" + "<font " + color + ">" + status + "</font>"));

		if (!part) app.core2.AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + currentText + status + buildCountText());
	}
	
	//////////////////////////////////////////////////////////
	@Override
	public void selectItem(int commandId)
	{
		switch (commandId)
		{
		case 0:
			// Only an idle engine (0) can be claimed, so a second command during a scan is
			// ignored.
			if (transitionState(1))
			{
				if (continuousScan && textScanner != null)
				{
					// Queues all four rotations so the same frame is read at each angle. analyze
					// removes the frame's own angle before the first pass.
					pendingRotations.add(0);
					pendingRotations.add(90);
					pendingRotations.add(180);
					pendingRotations.add(270);
					lastText = null;
				}
				
				// Forces a fresh focus before the next frame is accepted.
				focusState.set(0);
				scanState.set(2);
			}
			break;

		case 10109:
			torchOn = !torchOn;
			setTorch(torchOn);
			updateItem(0, false);
			break;
		default:
			break;
		} // End of switch on command id
	}

	////////////////////////////////////////////////////////////////
	@Override
	public void onPauseHost()
	{
		super.onPauseHost();
		// Bound before: bind again, which makes the scanner and restarts the timer onResumeHost stopped.
		if (camera != null) onCameraReady();
		if (camera != null && torchOn) setTorch(torchOn);
		setKeepScreenOn(true);
	}
	
	////////////////////////////////////////////////////////////////
	@Override
	public void onArgumentsLoaded(android.os.Bundle savedState)
	{
		// Check if we have an internet connection or have been here before.
		if (!(OcrMenu.hasInternetBypass() || app.core2.AppUtils.isNetworkConnected()))
		{
			showNotice(1, "", translate("msg_needinternetforfirstrun"));
			finishActivity();
			return;
		}
		
		// Layout the preview view.
		android.widget.FrameLayout iconsFrame = ((android.widget.FrameLayout)getChildView(R.id.IconsFrame));
		previewView = ((PreviewView)getChildView(R.id.cameraPreview));
		iconsFrame.setVisibility(android.view.View.GONE);
		previewView.setVisibility(android.view.View.VISIBLE);
		
		// Setup the camera.
		cameraFuture = ProcessCameraProvider.getInstance(getContextHost());
		cameraFuture.addListener(() ->
		{
			onCameraReady();
		}
		, ContextCompat.getMainExecutor(getContextHost()));
		
		// If we are in continuous mode as determined by the mode, trigger the scan as soon as this is done.
		if (mode != 1)
			continuousScan = true;
		// Continuous mode starts its first scan right away, without a user command.
		if (continuousScan) selectItem(0);
	}
	
	@Override
	public void onFailure(Exception e)
	{
		// Frees the frame and returns both counters to 0 so a new scan can be claimed.
		imageProxy.close();
		focusState.set(0);
		scanState.set(0);
		app.core2.AppContext.instance.tones.queueSilence(1000, 1000);
		if (continuousScan)
			selectItem(0);
	}
	
////////////////////////////////////////////////////////////////
	public void bindCamera(ProcessCameraProvider cameraProvider)
	{
		// Build a preview use case.
		Preview preview = new Preview.Builder().build();

		// Build an analysis use case.
		ImageAnalysis.Builder builder1 = new ImageAnalysis.Builder();
		builder1.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST);
		builder1.setTargetRotation(((android.view.WindowManager)getContextHost().getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation());
		ImageAnalysis analysis = builder1.build();
		analysis.setAnalyzer(ContextCompat.getMainExecutor(getContextHost()), this);
		
		CameraSelector.Builder builder2 = new CameraSelector.Builder();
		builder2.requireLensFacing(CameraSelector.LENS_FACING_BACK);
		CameraSelector capture = builder2.build();
		
		// Set up the layout.
		preview.setSurfaceProvider(previewView.getSurfaceProvider());
		
		// Bind the camera.
		cameraProvider.unbindAll();
		camera = cameraProvider.bindToLifecycle(getContextHost(), capture, preview, analysis);
		
		// Create a new ML Scanner.
		if ((mode != 3) && (textScanner == null))
			textScanner = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
		
		// Start the auto-focus timer.
		autoFocusTimer.start();

	} // End of bindCamera

//////////////////////////////////////////////////////////////////////////////
// Called by timer to trigger auto focus.
	public void triggerAutoFocus()
	{
		// compareAndSet keeps a single focus request in flight. A pending request (1) or a held
		// focus (2) blocks new ones.
		if (hasFocus() && !app.core2.AppContext.instance.speech.isSpeaking() && (camera != null) && focusState.compareAndSet(0, 1))
		{
			if (focusAction == null)
			{
				// The metering point is the centre of a 1x1 normalized space. It is built once and
				// reused.
				MeteringPoint point = new SurfaceOrientedMeteringPointFactory(1, 1).createPoint(0.5f, 0.5f);
				FocusMeteringAction.Builder builder = new FocusMeteringAction.Builder(point, FocusMeteringAction.FLAG_AF | FocusMeteringAction.FLAG_AE | FocusMeteringAction.FLAG_AWB);
				builder.setAutoCancelDuration(2, TimeUnit.SECONDS);
				focusAction = builder.build();
			}
			
			ListenableFuture<FocusMeteringResult> future = camera.getCameraControl().startFocusAndMetering(focusAction);
			future.addListener(() ->
			{
				onFocusResult(future);
			}, ContextCompat.getMainExecutor(getContextHost()));
		}
		
	} // End of triggerAutoFocus

	/////////////////////////////////////////////////////////////
	// Sets the scan engine state to the given next state.
	// Return true if the transition was successful, false otherwise.
	public boolean transitionState(int nextState)
	{
		boolean retval = false;

		// A busy message channel in continuous mode blocks only the 2-to-3 step, so a frame is not
		// read while speech is pending.
		if (nextState == 1)
			retval = scanState.compareAndSet(0, 1);

		else if (nextState == 2)
			retval = scanState.compareAndSet(1, 2);

		else if (continuousScan && app.core2.AppContext.instance.speech.isSpeaking())
			return retval;

		else if (nextState == 3)
			retval = scanState.compareAndSet(2, 3);

		return retval;
	}

	///////////////////////////////////////////////////////////
	// Enter scan mode.
	@Override
	public void handlePowerHold(boolean singleHit)
	{
		super.handlePowerHold(singleHit);
		if (!singleHit) return; // We are only doing single hit here.
		// Makes the next guidance check pass, so text is reported even when it touches the frame
		// edge.
		skipNextResult = true;
		app.core2.AppContext.instance.vibrator.vibrate(13);
		selectItem(0); // Trigger the activation or deactivation scan.

	} // End of handlePowerHold

	///////////////////////////////////////////////////////////
	// Performs any power hold finish actions.
	@Override
	public void onPowerHoldEnd(boolean singleHit)
	{
		// A long hold triggers its scan on release, not on press.
		if (!singleHit)
			selectItem(0); // This is a scan mode
	} // End of onPowerHoldEnd
	
	//////////////////////////////////////////////////////////
	// This is the callback when text is available.
	@Override
	public void onSuccess(Text result)
	{
		String text = result.getText();
		if (continuousScan)
		{
			// Keeps the longest text seen across the rotations of the current frame.
			if ((lastText == null) || ((text != null) && (text.length() > lastText.length())))
				lastText = text;

			// Consensus
			if ((lastText != null) && (lastText == text) && (lastText.length() > 0))
			{
				app.core2.AppContext.instance.speech.speak(lastText);
				OcrHistory.addHistoryItem(lastText);
			}

			// Check to see if we have any more to do.
			if (pendingRotations.size() > 0)
			{
				// Do the next scan.
				int rotation = pendingRotations.iterator().next();
				// The same frame stays open until every queued rotation has been recognized. The
				// early return keeps it from being closed.
				pendingRotations.remove(rotation);
				InputImage image = InputImage.fromMediaImage(imageProxy.getImage(), rotation);
				textScanner.process(image).addOnSuccessListener(this).addOnFailureListener(this);
				return; // Return here to avoid closing the thing.
			}

		}
		
		// Single scan mode, we want to show text, either as a status or a guide.
		else
		{
			if (shouldShowGuidance(result))
			{
				if ((text != null) && (text.length() > 0))
				{
					showNotice(0, "", result.getText());
					OcrHistory.addHistoryItem(result.getText());
				}
				else
					app.core2.AppContext.instance.speech.speak(translate("msg_textnotfound"));
			}
		}

		// Single scan or we are done with continuous.

		// Shut it down
		imageProxy.close();
		// The frame is closed before the state returns to idle, so the next analyze never sees a closed
		// proxy stored here.
		scanState.set(0);

		// Take the restart now if needed.
		if (continuousScan)
			selectItem(0);

	} // End of onSuccess
	
//////////////////////////////////////////////////////////////////////////////
// Turns the camera torch on or off.
	public void setTorch(boolean whether)
	{
		if (camera == null) return;
		camera.getCameraControl().enableTorch(whether);

	} // End of setTorch

	////////////////////////////////////////////////////////////////
	public boolean shouldShowGuidance(Text result)
	{
		if (skipNextResult)
		{
			skipNextResult = false;
			return true;
		}

		if (result == null)
			return true;

		java.util.List<Text.TextBlock> blocks = result.getTextBlocks();
		if ((blocks == null) || (blocks.size() == 0))
		{
			return true;
		}

		// Sentinel minimums, larger than any expected coordinate, so the first block sets the real
		// box.
		int ii = 100000;
		int ij = 100000;
		int ix = 0;
		int iy = 0;
		for (Text.TextBlock block : blocks)
		{
			if (block.getBoundingBox().left < ii)
				ii = block.getBoundingBox().left;

			if (block.getBoundingBox().top < ij)
				ij = block.getBoundingBox().top;

			if (block.getBoundingBox().right > ix)
				ix = block.getBoundingBox().right;

			if (block.getBoundingBox().bottom > iy)
				iy = block.getBoundingBox().bottom;

		} // End of for

		int horz = 20;
		int edge = 20;

		int iWidth = imageProxy.getWidth();
		int iHeight = imageProxy.getHeight();

		// Flag bits: 1 is near left, 2 near right, 4 near top, 8 near bottom, each within 20 px.
		int flags = 0;
		if (ii < horz)
			flags += 1;

		if (ij < edge)
			flags += 4;

		if (iWidth - ix < horz)
			flags += 2;

		if (iHeight - iy < edge)
			flags += 8;

		// Text touching both opposite edges becomes 16, meaning move away. For example, in a
		// 640-wide frame, left 10 and right 630 give flags 3, then 16.
		if (((flags & 3) == 3) || ((flags & 12) == 12))
			flags = 16;

		StringBuilder prompt = new StringBuilder(100);
		prompt.append(translate("msg_movephone") + " ");
		int len = prompt.length();
		if (flags == 16)
			prompt.append(translate("msg_toup"));

		else
		{

			if ((flags & 4) > 0)
				prompt.append(translate("msg_forward"));

			else if ((flags & 8) > 0)
				prompt.append(translate("msg_backward"));

			// The joining word is added only when a vertical direction was already appended.
			String opener = (len < prompt.length()) ? translate("msg_a") : "";
			if ((flags & 1) > 0)
				prompt.append(opener + translate("msg_toleft"));

			else if ((flags & 2) > 0)
				prompt.append(opener + translate("msg_toright"));
		}

		if (len < prompt.length())
			app.core2.AppContext.instance.speech.speak(prompt.toString());

		// True only when the text box clears every margin.
		return (flags == 0);
	}

	//////////////////////////////////////////////////////////
	// This gets called when the imageAnalysis service has an image ready.
	@Override
	public void analyze(ImageProxy imageProxy)
	{
		// If we have autofocus and scan command, go with it!
		if ((focusState.get() == 2) && transitionState(3))
		{
			this.imageProxy = imageProxy;
			InputImage image = InputImage.fromMediaImage(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees());
			// This frame's own rotation is read here, so it is dropped from the continuous queue.
			pendingRotations.remove(imageProxy.getImageInfo().getRotationDegrees());

			if (textScanner != null)
				textScanner.process(image).addOnSuccessListener(this).addOnFailureListener(this);
		}

		else
			imageProxy.close();

	} // End of analyze

}
