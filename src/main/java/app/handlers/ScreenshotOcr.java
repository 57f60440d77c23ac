/*
 * Runs on-device text recognition over screenshots taken through the accessibility service, either
 * on the whole screen or on the screen bounds of one node. startScreenshot and startNodeOcr set
 * mode and ask for a screenshot. The screenshot callback creates the recognizer if needed, then
 * either crops to cropBounds or processes the whole bitmap. The recognizer's onSuccess(Text) then
 * acts on mode. Whole-screen results open a word menu, and deliverResult taps the chosen word's
 * box. Crop results are spoken, saved as a label or opened in an editor overlay. The screenshot is
 * kept and reused for crops while the focused node's hash stays the same.
 */
package app.handlers;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.os.Build;
import android.view.Display;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.TreeMap;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.editor.EditorActivity;
import app.ocr.OcrMenu;

import sk.rentario.corvus.R;
import sk.rentario.corvus.screenreader.MyAccessibilityService;

public class ScreenshotOcr implements AccessibilityService.TakeScreenshotCallback, OnSuccessListener<Text>, OnFailureListener, OverlayHost {

    public static ScreenshotOcr instance=null;
    public MyAccessibilityService service=null;
    public TextRecognizer recognizer=null;
    /**
     * 0 is idle and is set on any failure, 1 is a whole-screen word menu, 2 is a crop result, and
     * 4 is a crop result spoken with an "ocr: " prefix.
     */
    public int mode=0;
    public Bitmap screenshot=null;
    /**
     * Maps the menu-text offset just before each word to that word's bounding box: -1 for the
     * first word, otherwise the index of its separating space; deliverResult relies on the keys
     * being sorted.
     */
    public TreeMap<Integer,Rect> wordBounds=new TreeMap<>();
    /**
     * Hash of the focused node the cached screenshot belongs to, or -1 when there is none.
     */
    public int lastNodeHash =-1;
    public Rect cropBounds=new Rect();
    /**
     * When non-null, a crop result is saved as a label under this key instead of being opened in
     * the editor.
     */
    public String pendingText =null;

    /**
     * Drops the shared instance when it was built for a service that is not equal to the given
     * one, so callbacks reach the current service.
     */
    public static ScreenshotOcr getInstance(MyAccessibilityService service) {
        if (instance!=null && !service.equals(instance.service))
            instance=null;
        if (instance==null)
            instance=new ScreenshotOcr(service);
        return instance;
    }

    public ScreenshotOcr(MyAccessibilityService service) {
        this.service=service;
    }

    @Override
    public void onFailure(Exception e) {
        // A recognition failure only returns to idle; nothing is spoken.
        mode=0;
    }

    /**
     * Returns false when OCR is unavailable; otherwise the result arrives later on the service's
     * main executor.
     */
    public boolean startScreenshot() {
        if (!isAvailable()) return false;
        mode=1;
        service.takeScreenshot(Display.DEFAULT_DISPLAY, service.getMainExecutor(), this);
        return true;
    }

    /**
     * withLog selects mode 4. The cached screenshot is discarded when there is no focused node or
     * its hash changed. Focusing the same node again with another target reuses the bitmap and
     * only recognizes a new crop.
     */
    public boolean startNodeOcr(AccessibilityNodeInfo focused, AccessibilityNodeInfo target, String button, boolean withLog) {
        if (target==null || !isAvailable()) return false;
        mode=(withLog ? 4 : 2);
        if (focused==null) {
            screenshot=null;
            lastNodeHash =-1;
        }
        else if (focused.hashCode()!= lastNodeHash) {
            lastNodeHash =focused.hashCode();
            screenshot=null;
        }
        // Bounds are stored before any capture so the screenshot callback crops the right area.
        target.getBoundsInScreen(cropBounds);
        pendingText=button;
        if (screenshot==null)
            service.takeScreenshot(Display.DEFAULT_DISPLAY, service.getMainExecutor(), this);
        else recognizeCrop();
        return true;
    }

    public void recognizeCrop() {
        if (screenshot==null) return;
        try {
            // createBitmap throws when the bounds fall outside the screenshot or are empty, for
            // example a node partly off screen with a negative left edge; the catch then speaks
            // the error message.
            Bitmap crop=Bitmap.createBitmap(screenshot, cropBounds.left,cropBounds.top, cropBounds.width(), cropBounds.height());
            recognizer.process(InputImage.fromBitmap(crop,0))
                    .addOnSuccessListener(this).addOnFailureListener(this);
        }
        catch (Exception ex) {
            AppContext.instance.speech.speak(service.getString(R.string.msg_error));
        }
    }

    public boolean isAvailable() {
        //takeScreenshot je dostupne az od Android 11
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.R) return false;
        // Besides the platform level, a network connection or the OcrMenu bypass is required.
        return OcrMenu.hasInternetBypass() || AppUtils.isNetworkConnected();
    }

    @Override
    public void deliverResult(int type, int letter, Intent value) {
        if (letter!=Activity.RESULT_OK) return;
        //navrat z menu najdenych slov
        if (type==107) {
            // floorKey picks the last word starting at or before the cursor. For the menu "Hello
            // world", the keys are -1 and 5; cursor 8 gives 5 and taps "world", and cursor 3 gives
            // -1 and taps "Hello". The default -5 yields null, so nothing is tapped.
            Integer pos=wordBounds.floorKey(value.getIntExtra("cursorposition",-5));
            if (pos!=null && pos>=-1 && wordBounds.containsKey(pos)) {
                service.tapAt(wordBounds.get(pos));
            }
        }
    }

    /**
     * Volane po uspesnom zistenie textu na obrazku.
     * @param res - vysledne rozpoznane bloky
     */
    @Override
    public void onSuccess(Text res) {
        // Results arriving in mode 0 are ignored.
        switch (mode) {
            case 1 :
                showWordMenu(res);
                break;
            case 2:
            case 4:
                showOcrResult(res);
                break;
        }
    }

    public void showOcrResult(Text res) {
        String str=res.getText();
        // In mode 4, an empty result only queues silence; other modes announce that nothing was
        // found.
        if (str==null || str.length()==0) {
            if (mode==4)
                AppContext.instance.tones.queueSilence(200.0,300);
            else AppContext.instance.speech.speak(service.getString(R.string.msg_noresults));
            return;
        }
        if (mode==4) {
            AppContext.instance.speech.speak("ocr: " + str);
            return;
        }
        if (pendingText!=null) {
            service.saveAsLabel(pendingText,str);
        }
        else {
            Intent screenData = new Intent();
            screenData.putExtra("text", str);
            screenData.putExtra("title", AppUtils.getLocalizedString("title_edit_context"));
            screenData.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
            // Request type 0 means deliverResult ignores whatever this overlay returns, because it
            // only acts on 107.
            service.activeDialog= OverlayWindow.createOverlay(this, screenData, 0, true);
        }
    }

    @Override
    public Context getCallersContext() {
        return service;
    }

    /**
     * Vypise najdene slova
     */
    public void showWordMenu(Text res) {
        if (res==null) return;
        if (res.getTextBlocks().size()==0) {
            mode=0;
            AppContext.instance.speech.speak(service.getString(R.string.msg_noresults));
            return;
        }
        StringBuilder sb=new StringBuilder(4096);
        wordBounds.clear();
        for (int b=0; b<res.getTextBlocks().size(); b++) {
            Text.TextBlock block=res.getTextBlocks().get(b);
            if (block==null) continue;
            for (int l=0; l<block.getLines().size(); l++) {
                Text.Line line=block.getLines().get(l);
                if (line==null) continue;
                for (int w=0; w<line.getElements().size(); w++) {
                    Text.Element word=line.getElements().get(w);
                    if (word==null) continue;
                    // The key is taken after the separator is appended, so it points at the space,
                    // or -1 for the very first word.
                    sb.append(sb.length() > 0 ? " " : "");
                    wordBounds.put(sb.length()-1,word.getBoundingBox());
                    sb.append(word.getText());
                }
                sb.append("\n");
            }
        }
        Intent screenData = new Intent();
        screenData.putExtra("text", sb.toString());
        screenData.putExtra("title", AppUtils.getLocalizedString("title_menu"));
        screenData.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
        // Request type 107 routes the user's cursor position back to deliverResult.
        service.activeDialog= OverlayWindow.createOverlay(this, screenData, 107, true);
    }

    @Override
    public void onFailure(int reason) {
        mode=0;
    }

    @Override
    public void onSuccess(AccessibilityService.ScreenshotResult screenshotResult) {
        HardwareBuffer buffer=screenshotResult.getHardwareBuffer();
        screenshot=Bitmap.wrapHardwareBuffer(buffer, screenshotResult.getColorSpace());
        buffer.close();
        // The recognizer is created on the first screenshot, which always comes before
        // recognizeCrop can reuse a cached bitmap.
        if (recognizer==null)
            recognizer=TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        if (mode==2 || mode==4)
            recognizeCrop();
        else recognizer.process(InputImage.fromBitmap(screenshot, 0))
            .addOnSuccessListener(this).addOnFailureListener(this);
    }

}
