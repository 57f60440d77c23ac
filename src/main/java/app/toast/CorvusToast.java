package app.toast;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.KioskActivity;
import app.core2.AppContext;

import sk.rentario.corvus.R;

//////////////////////////////////////////////////////////////////////////
public class CorvusToast extends LinearLayout
{
	public WindowManager windowManager = null;
	public LayoutInflater inflater = null;
	public Context context = null;
	public CountDownTimer hideTimer = null;
	public boolean showing = false;
	/**
	 * A value of 0 means no auto-dismiss timer is started.
	 */
	public long duration = 0;
	public String text = "";
	public boolean persistent = false;
	public int backgroundColor = 0;
	public int textColor = 0;
	public TextView textView = null;
	public ImageView iconView = null;
	public int iconRes = 0;
	public boolean html = false;

//////////////////////////////////////////////////////////////////////////////
// Constructor
// Parameters:
// context : The context to which the toast should be attached as a view.
// text : The text to display.
// duration : Length of time to stay visible in milliseconds. 0 if to be dismissed manually
	public CorvusToast(Context context, String text, long duration)
	{
		super(context);
		this.context = context;
		if (text != null)
			this.text = text;
		this.duration = duration;

		// Base colors on the theme default.
		textColor = android.graphics.Color.parseColor(KioskActivity.colors.defaultText);
		backgroundColor = android.graphics.Color.parseColor(KioskActivity.colors.screenBackground);

	} // End of Constructor

//////////////////////////////////////////////////////////////////////////////
// SystemToast implementation
	synchronized public void dismiss()
	{
		// Guards removeView against a view that is not attached. It also makes repeated calls
		// harmless.
		if (!showing) return;
		showing = false;
		windowManager.removeView(this);
		if (hideTimer != null)
			hideTimer.cancel();
		hideTimer = null;
		
	} // End of dismiss

//////////////////////////////////////////////////////////////////////////////
	synchronized public boolean setPersistent(boolean whether)
	{
		// Window flags and colors are applied only in show, so changes are refused while visible.
		boolean retval = true;
		if (showing)
			retval = false;

		else
			persistent = whether;
		return retval;
	}
	
//////////////////////////////////////////////////////////////////////////////
// Bit 8 selects HTML text, the low three bits select the color scheme.
	synchronized public boolean setStyle(int globalCode)
	{
		if (showing) return false;
		// html is set before the color check, so an unknown scheme still changes it. For example,
		// 10 gives HTML with status colors, and 11 returns false with HTML on.
		html = (globalCode & 8) == 8;
		boolean retval = true;
		int code = globalCode & 7;
		switch(code)
		{
		case 1:
			backgroundColor = android.graphics.Color.parseColor(KioskActivity.colors.normalBackground);
			textColor = android.graphics.Color.parseColor(KioskActivity.colors.normalText);
			break;
		case 2:
			backgroundColor = android.graphics.Color.parseColor(KioskActivity.colors.infoBackground);
			textColor = android.graphics.Color.parseColor(KioskActivity.colors.infoText);
			break;
		case 4:
			backgroundColor = android.graphics.Color.parseColor(KioskActivity.colors.dangerBackground);
			textColor = android.graphics.Color.parseColor(KioskActivity.colors.dangerText);
			break;
		default:
			retval = false;
			break;
		}
		return retval;
		
	} // End of setStyle

//////////////////////////////////////////////////////////////////////////////
// Shows the toast.
	synchronized public boolean show()
	{
		// Removes this same view first, so addView never receives an already attached view. This
		// also cancels the old timer.
		dismiss(); // Dismiss any existing toast.

		// Set up the managers.
		if (windowManager == null)
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (inflater == null)
			inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		
		if ((windowManager == null) || (inflater == null)) return false;
	
		// Layout parameters for a generic window suitable for any Android system.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams( );
		// API 22 and later use the accessibility overlay type. Older versions fall back to the
		// system error type.
		params.type = Build.VERSION.SDK_INT >= 22 ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.format = PixelFormat.TRANSLUCENT;
		params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// A non-persistent toast lets touches pass through to the screen below.
		if (!persistent)
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		params.flags &= ~(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Inflate our content view.
		removeAllViews();
		inflater.inflate(R.layout.corvus_toast, this);
		
		// Setup the background.
		android.graphics.drawable.GradientDrawable border = new android.graphics.drawable.GradientDrawable();
		border.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
		// 60 dp border in black with alpha 0x96 (150 of 255).
		border.setStroke((int)Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics())), 0x96000000);
		border.setColor(backgroundColor);
		setBackground(border);

		// Setup the icon and the text views.
		iconView = (ImageView)findViewById(R.id.CorvusToastIcon);
		if (iconRes != 0)
		{
			iconView.setImageDrawable(getResources().getDrawable(iconRes));
			iconView.setBackgroundColor(backgroundColor);
		}
		else
			iconView.setVisibility(View.GONE);

		textView = (TextView)findViewById(R.id.CorvusToastText);

		// Add the view to the window manager.
		windowManager.addView(this, params);
		
		setAlpha(1.0f);
		
		textView.setBackgroundColor(backgroundColor);
		textView.setTextColor(textColor);

		// Get the font size.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[AppContext.instance.settings.getInt("font_scheme",0)][1]);

		// Check if we need to parse the HTML.
		if (html)
			textView.setText(Html.fromHtml(text));

		else
			textView.setText(text);

		// Trigger auto-dismiss if we are given a duration.
		if (duration > 0)
			setTimer(duration);
			
		// Post the request and return true for success.
		showing = true;
		// showing is set only after addView succeeds. If addView throws, dismiss never removes an
		// unattached view.
		return true;
		
	} // End of show

//////////////////////////////////////////////////////////////////////////////
	synchronized public boolean getActive() { return showing; }
	
//////////////////////////////////////////////////////////////////////////////
// Sets the text into the toast.
// If this is currently showing, updates the text on the screen as well.
	synchronized public void setText(String text)
	{
		// Null text is ignored. Text is stored even while hidden, so the next show uses it.
		if (text == null) return;
		this.text = text;
		if (!showing) return;
		if (html)
			textView.setText(Html.fromHtml(text));
		
		else
			textView.setText(text);
		
	} // End of setText
	
//////////////////////////////////////////////////////////////////////////////
	public void setTimer(long milliseconds)
	{
		// The tick interval equals the total, so only onFinish matters. It dismisses after the
		// given milliseconds.
		hideTimer = new CountDownTimer(milliseconds, milliseconds)
		{
			//////////////////////////////////////////////////////////////////
			public void onTick(long millisUntilFInished) { }
			
			///////////////////////////////////////////////////////////////
			public void onFinish()
			{
				CorvusToast.this.dismiss();
			}
			
		}; // End of timer.
		hideTimer.start();
		
	} // End of setTimer

} // End of CorvusToast
