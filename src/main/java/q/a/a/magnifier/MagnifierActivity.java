/*
 * Recognizes the dominant colour at the centre of a camera preview frame and speaks its name. The
 * camera is opened in onPauseHost through openCamera, and the preview starts once the surface
 * callback fires. A long power-button hold arms one-shot preview callbacks, and the twentieth
 * frame is analysed. That frame is converted to ARGB, its central square is binned by HSL into the
 * same 2400 buckets that loadColorNames fills from colors.csv, and the fullest bucket's name and
 * average RGB are reported. The camera and cameraParams state is shared by the flash, torch and
 * orientation helpers, so they are meaningful only while the camera is open.
 */
package q.a.a.magnifier;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;

public class MagnifierActivity extends ListDialogActivity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    public SurfaceView previewView   = null;

    public SurfaceHolder surfaceHolder = null;
    public Camera         camera         = null;

    public int            cameraId       = -1;

    public Camera.Parameters cameraParams   = null;
    /**
     * Stays null when the chosen bucket has no name in the table; updateItem then speaks the
     * no-colour message instead.
     */
    public String            lastColorName  = null;
    public boolean           flashOn        = false;
    /**
     * Guards against a second hold starting a new capture while the frames of the current one are
     * still arriving.
     */
    public boolean           measuring      = false;
    /**
     * Read only when openCamera runs, so toggling it affects the next opened camera, not the
     * current one.
     */
    public boolean           frontCamera    = false;

    /**
     * One row per bucket: [pixel count, sum of red, sum of green, sum of blue]; after analysis the
     * three sums are replaced by averages.
     */
    public int[][]           colorHistogram = new int[2400][4];
    public String[]          colorNames     = new String[2400];

    /**
     * Counts one-shot callbacks in the current measurement; the frame on which it reaches 20 is
     * the one analysed.
     */
    public int               frameCount     = 0;


    @Override public boolean canHandleIntent(Intent intent)
    {
        if (activity == null) return false;
        pendingPermissions = new String[]{ Manifest.permission.CAMERA };
        intent.putExtra("strings",new int[]{ R.array.nostrings });
        intent.putExtra("title",translate("title_colorrecognizer"));
        // The extras must be in the intent before the base class processes it, so they are added
        // first.
        if (super.canHandleIntent(intent)==false) return false;

        activity.setContentView(R.layout.activitymagnifier);
        previewView = (SurfaceView)getChildView(R.id.MagnifierPreview);
        overlayView = getChildView(R.id.ScreenShade);

        // zakladny napovedny text
        helpText = translate("msg_help_magnifier")+translate("msg_help_basicactivity");

        // Returns false while the camera permission is still missing, even though the layout is
        // already set.
        if (ensurePermissions()==false) return false;
        return true;
    }

    @Override public void updateItem(int pos,boolean empty)
    {
        if (empty==false)
        {   // info o rozpoznanej farbe
            AppContext.instance.speech.speak(lastColorName!=null ? lastColorName:translate("msg_nocolor"));
        }
    }

    @Override public void selectItem(int pos)
    {   // prepnutie blesku
        toggleFlash();
        // Cached so that surfaceCreated can reapply the same torch state after the preview
        // restarts.
        flashOn = isFlashOn();
    }

    @Override public void closePendingLaunch()
    {   // zastavenie preview a uvolnenie kamery
        super.closePendingLaunch();
        if (camera!=null)
        {
            // An interrupted measurement would otherwise leave the white overlay covering the
            // screen.
            if (measuring){ measuring = false; setOverlayVisible(false); }
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override public void onPauseHost()
    {   // inicializacia
        super.onPauseHost();
        // On an invalid license the camera is never opened, so no preview or measurement can
        // start.
        if (AppContext.instance.license.validateLicense()==false){ showNoticeCode(4,"",translate("msg_license_expired"),-1); return; }
        openCamera();
    }

    public void openCamera()
    {   // camera & preview handler
        try
        {   // ziskaj handler kamery
            // The front camera is searched for only when more than one camera exists; the loop
            // stops at the first front-facing one that opens.
            if (frontCamera==true && Camera.getNumberOfCameras()>1)
            {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                for (int n=0;n<Camera.getNumberOfCameras();n++)
                {
                    Camera.getCameraInfo(n,cameraInfo);
                    if (cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_FRONT) camera = Camera.open(n);
                    if (camera!=null){ cameraId = n; break; }
                }
            }
            // Also the fallback when no front camera was found, which is why frontCamera is reset
            // to false.
            if (camera==null)
            {
                camera = Camera.open();
                frontCamera = false;
                // Used as the index passed to Camera.getCameraInfo in setCameraOrientation.
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
            if (camera==null) throw new Exception();
        } catch (Exception e) { showNotice(1,"",(e.getMessage()!=null ? e.getMessage():"")+translate("msg_cameralocked")); finishActivity(); return; }
        // vypni autowhitebalance ak je podporovany
        cameraParams = camera.getParameters();
        // The lock is only stored in cameraParams here; it reaches the camera when setTorch later
        // calls setParameters.
        if (frontCamera==false && cameraParams.isAutoWhiteBalanceLockSupported()) cameraParams.setAutoWhiteBalanceLock(true);
        // vytvor handler pre preview
        surfaceHolder = previewView.getHolder();
        // The preview starts asynchronously in surfaceCreated, not in this method.
        surfaceHolder.addCallback(this);
    }

    @Override public void onKeyActionS1()
    {   // zmen kameru
        frontCamera = !frontCamera;
        String res  = frontCamera ? "predna":"zadna";
        showNotice(4,"",res);
    }

    @Override public void onArgumentsLoaded(Bundle args)
    {
        // A missing or malformed colour table ends the activity, because no result could be named.
        if (loadColorNames()==false) finishActivity();
    }

    /**
     * Maps hue 0-360 and saturation and lightness 0-100 into 24 x 10 x 10 = 2400 buckets; the
     * decrement keeps 360 and 100 inside the top bucket.
     */
    public int bucketIndex(int hue,int sat,int lum)
    {   // kladne hodnoty posun o jedna nadol
                      sat = sat > 0 ? sat-1:sat;
                      lum = lum > 0 ? lum-1:lum;
                      hue = hue > 0 ? hue-1:hue;
        // h = 0-23, s,v = 0-9
        int    h = hue/15;
        int    s = sat/10;
        int    v = lum/10;

        return  h*10*10+
                s*10   +
                v;
    }

    /**
     * Reads the cached cameraParams, which setTorch keeps in step with the camera.
     */
    public boolean isFlashOn()
    {
        if (frontCamera==true || camera==null) return false;
        return !cameraParams.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF);
    }

    public boolean loadColorNames()
    {   // nacitaj tabulku farieb do pola
        try (InputStream is = activity.getAssets().open("colors.csv");
             BufferedReader br = new BufferedReader(new InputStreamReader(is)))
        {
            String line;
            while ((line = br.readLine())!=null)
            {   // preskoc nazvy stlpcov
                // Header rows are recognised by these markers and skipped; any other row that
                // fails to parse aborts the whole load through the catch.
                if (line.contains("L;") || line.startsWith("Od;")) continue;
                // zoznam hodnot oddelenych bodkociarkou
                String[] color = line.split(";");
                // Columns 0, 2 and 4 hold saturation, lightness and hue, and are passed to
                // bucketIndex in its hue, sat, lum order.
                int sat = Integer.valueOf(color[0]);
                int lum = Integer.valueOf(color[2]);
                int hue = Integer.valueOf(color[4]);
                int index = bucketIndex(hue,sat,lum);
                // nazov farby
                String name = color[6]+(color.length==8 ? ", "+color[7]:"");
                // When several rows fall into one bucket, the later row overwrites the earlier
                // name.
                colorNames[index] = name;
            }
        }
        catch (Exception e)
        {   // vypis chybu
            showNotice(1,"",e.getMessage());
            return false;
        }
        return true;
    }

    public void clearHistogram()
    {   // vynuluj histogram farieb
        for (int i=0;i<2400;i++)
        {
            colorHistogram[i][0] = 0;
            colorHistogram[i][1] = 0;
            colorHistogram[i][2] = 0;
            colorHistogram[i][3] = 0;
        }
    }

    /**
     * Combines the sensor mount angle with the display rotation. For example, a back camera at 90
     * with rotation 0 gives 90, and a front camera at 270 with rotation 0 gives 270, then 90 after
     * mirroring.
     */
    public void setCameraOrientation()
    {   // korekcia orientacie kamery
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(cameraId,info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation)
        {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        // Front images are mirrored, so the sum is inverted rather than the rotation being
        // subtracted.
        if (info.facing==Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            result = (info.orientation+degrees)%360;
            result = (360-result)%360;
        }
        else
        {
            result = (info.orientation-degrees+360)%360;
        }
        camera.setDisplayOrientation(result);
    }

    @Override public void onPowerHoldEnd(boolean shortPress)
    {
        if (measuring || shortPress || camera==null) return;
        measuring = true;
        AppContext.instance.tones.queueSilence(440.0,5000);
        frameCount = 0;
        // The front camera has no torch, so a white full-screen overlay lights the subject
        // instead.
        if (frontCamera==true) setOverlayVisible(true);
        // A one-shot callback fires once; onPreviewFrame re-arms it until enough frames have
        // passed.
        camera.setOneShotPreviewCallback(this);
    }

    /**
     * Ignored for the front camera or when no camera is open; the change takes effect through
     * setParameters on the cached cameraParams.
     */
    public void setTorch(boolean on){ if (frontCamera!=true && camera!=null){ cameraParams.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH:Camera.Parameters.FLASH_MODE_OFF); camera.setParameters(cameraParams); }}
    public void setOverlayVisible(boolean visible)
    {
        if (visible)
        {
            overlayView.setBackgroundColor(0xFFFFFFFF);
            overlayView.setVisibility(View.VISIBLE);
        }
        else
        {
            overlayView.setBackgroundColor(0xFF000000);
            overlayView.setVisibility(View.INVISIBLE);
            // Hiding the overlay also hands the window brightness back to the system setting.
            WindowManager.LayoutParams a = activity.getWindow().getAttributes();
            a.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            activity.getWindow().setAttributes(a);
        }
    }

    public void toggleFlash()
    {   // zapni ak je vypnute a naopak
        if (frontCamera==true || camera==null) return;
        // The spoken state and tone are chosen after setTorch, so isFlashOn reports the new mode.
        setTorch(!isFlashOn());
        AppContext c = AppContext.instance;
        c.speech.speak(translate("msg_flash")+" "+translate(isFlashOn() ? "msg_on":"msg_off"));
        c.tones.playDefault(isFlashOn() ? 10:11,true);
    }

    /**
     * Expects a Y plane of width*height bytes followed by interleaved chroma at half resolution, V
     * byte first; rgb must hold width*height entries.
     */
    public static void yuvToArgb(int[] rgb,byte[] yuv,int width,int height)
    {   // prevod YUV snimky z kamery na ARGB
        final int frameSize = width*height;
        for (int j=0,yp=0;j<height;j++)
        {
            for (int i=0;i<width;i++,yp++)
            {
                int y = 0xff&yuv[yp];
                // Each 2x2 pixel block shares one V/U pair. Example: pixel (5,3) of 640x480 reads
                // at 307200 + 1*640 + 4.
                int uvp = frameSize+(j>>1)*width+(i&~1);
                int v = 0xff&yuv[uvp];
                int u = 0xff&yuv[uvp+1];
                // Luma below 16 is clamped so that the scaled term never goes negative.
                if (y<16) y = 16;
                float y1164 = (y-16)*1.164f;
                v -= 128;
                u -= 128;
                int r = (int)(1.596f*v+y1164);
                int g = (int)(y1164-v*0.813f-0.391f*u);
                int b = (int)(y1164+u*2.018f);
                if (r<0) r = 0;
                else
                if (r>255) r = 255;
                if (g<0) g = 0;
                else
                if (g>255) g = 255;
                if (b<0) b = 0;
                else
                if (b>255) b = 255;
                // Packs the pixel as opaque ARGB with red in bits 16-23 and blue in the low byte.
                int p = b|(0xFF000000|(r<<16)|(g<<8));
                rgb[yp] = p;
            }
        }
    }

    @Override public void onPreviewFrame(byte[] data,Camera camera)
    {   // vyber stvorec zo stredu obrazka
        // The early frames are skipped to let the exposure settle, and the front-camera overlay
        // light take effect, before sampling.
        if (++frameCount<20){ camera.setOneShotPreviewCallback(this); return; }
        setOverlayVisible(false);
        int    pw  = cameraParams.getPreviewSize().width;
        int    ph  = cameraParams.getPreviewSize().height;
        int[]  rgb = new int[pw*ph];
        // ycbcr na rgb
        yuvToArgb(rgb,data,pw,ph);
        // zisti velkost stvorca 25% z minima rozmerov
        int  sz = (pw < ph ? pw:ph) / 4;
        // pri prednej kamere zacni od laveho okraja
        int  sx0 = frontCamera ? 0:pw/2-sz / 2;
        // Example: at 640x480 the square is 120 pixels and starts at x=260, y=180, or at x=0 for
        // the front camera.
        int  sy0 = ph/2-sz / 2;
        int  i,x,y;
        float[]  hsv = new float[3];
        // Must run before each measurement, because the previous one left averages in the sum
        // columns.
        clearHistogram();
        // spocitaj histogram
        for (y=sy0;y<sy0+sz;y++)
        {
            for (x=sx0;x<sx0+sz;x++)
            {   // preved pixel na HSV
                i             = y*pw+x;
                int r         = (rgb[i]>>16)&0xFF;
                int g         = (rgb[i]>>8)&0xFF;
                int b         = rgb[i]&0xFF;
                androidx.core.graphics.ColorUtils.RGBToHSL(r,g,b,hsv);
                // index do histogramu
                int idx = bucketIndex((int)hsv[0],(int)(hsv[1]*100.0),(int)(hsv[2]*100.0));
                // RGBToHSL fills hue in degrees and saturation and lightness as 0-1 fractions,
                // hence the scaling by 100 for bucketIndex.
                colorHistogram[idx][0]++;
                colorHistogram[idx][1] += r;
                colorHistogram[idx][2] += g;
                colorHistogram[idx][3] += b;

            }
        }
        // ziskaj pocetne farby
        for (i=0,x=0;i<colorHistogram.length;i++)
        {   // zisti index najcastejsej farby v histograme
            // Uses the strict greater-than, so among equal counts the lowest index wins; the count
            // column is never divided, so this stays valid alongside the averaging.
            if (colorHistogram[i][0]>colorHistogram[x][0]) x = i;
            // vypocitaj priemerne rgb pre tuto farbu
            if (colorHistogram[i][0]!=0)
            {
                // Integer division keeps each average in 0-255, as Color.rgb requires.
                colorHistogram[i][1] = colorHistogram[i][1] / colorHistogram[i][0];
                colorHistogram[i][2] = colorHistogram[i][2] / colorHistogram[i][0];
                colorHistogram[i][3] = colorHistogram[i][3] / colorHistogram[i][0];
            }
        }
        // ziskaj nazov farby
        lastColorName = colorNames[x];
        // kopiuj rgb hodnoty do schranky
        EditorActivity.copyToClipboard(activity,"r="+colorHistogram[x][1]+",g="+colorHistogram[x][2]+",b="+colorHistogram[x][3]);
        // nastav farbu ako pozadie
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // Only the stroke is set, so the measured colour shows as a 30-pixel frame around the
        // preview.
        gd.setStroke(30,Color.rgb(colorHistogram[x][1],colorHistogram[x][2],colorHistogram[x][3]));
        previewView.setBackground(gd);
        // vypis vysledok zvukom a hlasovo
        updateItem(0,false);
        AppContext.instance.tones.playDefault(6,true);
        // Cleared only after the result is reported, so a hold is ignored until this point.
        measuring = false;
    }


    /**
     * Nothing is needed here, because orientation is set once when the surface is created.
     */
    @Override public void surfaceChanged(SurfaceHolder holder,int format,int width,int height)
    {

    }

    @Override public void surfaceCreated(SurfaceHolder holder)
    {   // spusti preview
        try
        {
            // The display must be attached before startPreview, and the torch is applied only
            // after the preview has started.
            camera.setPreviewDisplay(surfaceHolder);
            setCameraOrientation();
            camera.startPreview();
            setTorch(flashOn);
            onPendingAction(false);
        } catch (Exception e) { showNotice(1,"",translate("msg_cameralocked")); }
    }

    /**
     * The camera is stopped and released in closePendingLaunch, not here.
     */
    @Override public void surfaceDestroyed(SurfaceHolder holder)
    {

    }

    @Override public void onPendingAction(boolean onResume)
    {
        AppContext ac = AppContext.instance;
        // Each bit of the setting enables one announcement: 4 (while ready) a tone, 0x20 the
        // window-role prefix, and 1 the title; the default 511 sets all three.
        int mask = ac.settings.getInt("S_10103",511);
        if (ready==true && (mask&4)>0) ac.tones.playDefault(20,true);
        ac.speech.speak(((mask&0x20)>0 ? translate("role_window")+": ":"") + ((mask&1)>0 ? translate("title_colorrecognizer")+", ":""));
    }
}
