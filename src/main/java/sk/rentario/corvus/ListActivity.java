/*
 * Shows one list item at a time in a full-screen window, speaks it, and returns the chosen item to
 * the caller. onCreate styles the views from the palette, then initFromIntent loads items from
 * extras, calls the readExtras hook for subclasses and can schedule an automatic selection.
 * updateView calls moveCursor, which clamps the cursor and parses the backtick-delimited item into
 * an id, spoken text and displayed text, then renders and speaks it. A non-null selectedSet,
 * created from "multiselecteditems", enables multi-select, where items are toggled and the result
 * carries every selected id. While loading is true, navigation shows a wait message and
 * returnResult ignores input.
 */
package sk.rentario.corvus;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.TreeSet;

import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;

public class ListActivity extends BasicActivity implements Runnable
{
	/**
	 * Raw item strings in one of three forms: "text", "id`text" or "id`spoken text`displayed
	 * text". When null or empty, moveCursor refuses to move.
	 */
	public String[] items = null;
	protected int position = 0;
	/**
	 * When true, onCenterClick returns the numeric id before the first backtick instead of the
	 * cursor index.
	 */
	protected boolean hasDelimitedItems = false;
	protected TextView titleView, messageView;
	protected ImageView iconView, iconView2, checkView;
	protected View borderTop, borderBottom;
	protected String displayText;
	public String itemText;
	/**
	 * Id of the item under the cursor, equal to the index for plain items. It is -1 until the
	 * first moveCursor call.
	 */
	public int selectedItem;
	protected int[] disabledItems;
	/**
	 * Compared with selectedItem to add the "default" note. initFromIntent uses -1 when the extra
	 * is absent.
	 */
	protected int defaultItem = -100;
	protected int autoCloseDelay = 0;
	public boolean loading = false;
	/**
	 * Ids of checked items, or cursor indexes while selectedItem is still -1. It is null in
	 * single-select mode.
	 */
	protected TreeSet selectedSet = null;
	
	/**
	 * Finishes the activity when extras are missing, the title is empty, there is no item source,
	 * or the position is negative. One resource id loads that string array directly, and several
	 * go through Utils.resolveStrings. The delimited flag is also set when the first item contains
	 * a backtick and cleared for an empty list.
	 */
	protected void initFromIntent()
	{
		int[] stringArray;
		String[] stringArray2;
		Bundle extras = getIntent().getExtras();
		if (extras == null)
		{
			finish();
			return;
		}
		String title = extras.getString("title", "");
		int pos = extras.getInt("position", 0);
		defaultItem = extras.getInt("defaultitem", -1);
		stringArray = extras.getIntArray("strings");
		if (stringArray == null)
		{
			stringArray2 = extras.getStringArray("stringarray");
			items = stringArray2;
		}
		else
		{
			hasDelimitedItems = true;
		}
		if (title.equals("") || (stringArray == null && items == null) || pos < 0)
		{
			finish();
			return;
		}
		disabledItems = extras.getIntArray("disableditems");
		Resources res = getResources();
		if (items == null)
		{
			if (stringArray.length == 1)
			{
				items = res.getStringArray(stringArray[0]);
			}
			else
			{
				items = Utils.resolveStrings(stringArray);
			}
		}
		if (items.length == 0)
		{
			hasDelimitedItems = false;
		}
		else if (items[0].contains("`"))
		{
			hasDelimitedItems = true;
		}
		this.position = pos;
		titleView.setText(title);
		// readExtras runs after the title and position are set but before the first updateView, so
		// a subclass can start work or close the screen first.
		readExtras(extras);
		if (visibleOnStart)
		{
			updateView(0);
		}
		// A positive delay in ms posts this object, and its run() calls onCenterClick, picking
		// whatever item is current at that moment.
		autoCloseDelay = extras.getInt("autocloseafter", 0);
		if (autoCloseDelay > 0)
		{
			new Handler().postDelayed(this, autoCloseDelay);
		}
	}
	
	protected String buildCounterSuffix()
	{
	    // The counter appears only when bit 0x02 of S_10103 is set, and the default of 255 sets
	    // it. Example: cursor index 2 of 5 items gives ". 3 " + msg_of text + " 5".
	    return items != null && items.length != 0 ? (AppContext.Settings2.Preferences.getInt("S_10103", 255) & 0x02) != 0 ? String.format(". %d " + getStringResource("msg_of") + " %d", position + 1, items.length) : "" : "";
	}
	
	/**
	 * Toggles by id, falling back to the cursor index when no item has been shown yet, then
	 * redraws. It does nothing in single-select mode.
	 */
	protected void toggleCurrentItem()
	{
		int i;
		if (selectedSet != null)
		{
			if (selectedItem == -1)
			{
				i = position;
			}
			else
			{
				i = selectedItem;
			}
			if (selectedSet.contains(i))
			{
				selectedSet.remove(i);
			}
			else
			{
				selectedSet.add(i);
			}
			updateView(0);
		}
	}
	
	/**
	 * Example: key 19 is first looked up as 20019. If that is absent, the base remapping gets the
	 * original 19.
	 */
	@Override
	protected int remapKeyCode(int keyCode)
	{
		// List-specific remappings are stored with an offset of 20000
		keyCode += 20000;
		return AppContext.Settings2.keyRemap.containsKey(Integer.valueOf(keyCode)) ? AppContext.Settings2.keyRemap.get(Integer.valueOf(keyCode)) : super.remapKeyCode(keyCode - 20000);
	}

	protected void readExtras(Bundle extras) {}

	@Override
	protected void onMenuKey()
	{
		if (mode != 0)
		{
			super.onMenuKey();
		}
		else
		{
			toggleCurrentItem();
		}
	}

	/**
	 * Returns the chosen id as position, the message text as value and the cursor index as
	 * listposition. An empty multi-select set first gets the chosen id added, so at least one id
	 * is returned. Because a TreeSet iterates in ascending order, the array is sorted.
	 */
	protected void returnResult(int result)
	{
		if (!loading && !isItemDisabled(result))
		{
			Intent returnIntent = new Intent();
			returnIntent.putExtra("position", result);
			returnIntent.putExtra("value", String.valueOf(messageView.getText()));
			returnIntent.putExtra("listposition", position);
			if (selectedSet != null)
			{
				if (selectedSet.size() == 0)
				{
					selectedSet.add(result);
				}
				int[] selected = null;
				selected = new int[selectedSet.size()];
				Integer[] selectedArray = null;
				selectedArray = (Integer[]) selectedSet.toArray(new Integer[selectedSet.size()]);
				for (int i = 0; i < selectedArray.length; i++)
				{
					selected[i] = selectedArray[i].intValue();
				}
				returnIntent.putExtra("multiselecteditems", selected);
			}
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}

	/**
	 * The direction is a cursor delta, and nothing is drawn or spoken when moveCursor returns
	 * false. A disabled delimited item is wrapped in a font tag with the palette's unavailable
	 * color before Html.fromHtml.
	 */
	public void updateView(int direction)
	{
		if (moveCursor(direction))
		{
			if (hasDelimitedItems && isItemDisabled(selectedItem))
			{
				displayText = "<font color='" + palette.unavailableColor + "'>" + displayText + "</font>";
			}
			messageView.setText(Html.fromHtml(displayText));
			if (selectedSet != null)
			{
				if (selectedSet.contains(selectedItem == -1 ? position : selectedItem))
				{
					checkView.setVisibility(View.VISIBLE);
				}
				else
				{
					checkView.setVisibility(View.GONE);
				}
			}
			else if (iconView != null)
			{
				iconView.setImageDrawable(palette.iconFor(selectedItem));
			}
			// A one-character item is spelled as a letter, while longer text is expanded only when
			// spellSaysStrings is set.
			if (itemText != null && itemText.length() == 1)
			{
				itemText = AppContext.Settings2.Speech.spellLetter(itemText);
			}
			else if (itemText != null && spellSaysStrings)
			{
				itemText = (AppContext.Settings2.Speech.expandText(itemText, true));
			}
		    // Spoken order: the selected note, the not-available note, the item text, the default
		    // note, then the counter.
		    AppContext.Settings2.Speech.speak((selectedSet != null && selectedSet.contains(selectedItem == -1 ? position : selectedItem) ? getStringResource("msg_selected") : "") + (hasDelimitedItems && isItemDisabled(selectedItem) ? getStringResource("msg_not_available") : "") +
		                    itemText + (hasDelimitedItems && selectedItem == defaultItem ? getStringResource("msg_default") : "") + buildCounterSuffix());
		}
	}

	/**
	 * Linear scan of disabledItems for the id. A null or empty array means nothing is disabled.
	 */
	protected boolean isItemDisabled(int selectedItem)
	{
		boolean itemDisabled = false;
		if (disabledItems != null && disabledItems.length != 0)
		{
			for (int i = 0; i < disabledItems.length; i++)
			{
				if (disabledItems[i] == selectedItem)
				{
					return true;
				}
			}
		}
		return itemDisabled;
	}

	@Override
	protected void onDismissRequested(boolean overrideFlags)
	{
		if (titleView != null && messageView != null)
		{
			String role = "role_window";
			int ttsFlags = AppContext.Settings2.Preferences.getInt("S_10103", 255);
			// Bits of S_10103: 0x04 vibrates in blocked mode, 0x20 speaks the role, 0x01 the
			// title, 0x80 the item role and 0x02 the counter.
			if (blocked && ((ttsFlags & 0x4) > 0))
			{
				AppContext.Settings2.Feedback.vibrate(20, true);
			}
			if (selectedSet != null)
			{
				role = "role_multiselectlist";
			}
			AppContext.Settings2.Speech.speak(((ttsFlags & 0x20) > 0 ? getStringResource(role) + ": " : "") + ((ttsFlags & 0x01) > 0 ? titleView.getText() + " " : "") + Utils.getStatusText() + " " +
					((ttsFlags & 0x80) > 0 ? getStringResource("role_item") + ": " : "") + (hasDelimitedItems && items != null && items.length != 0 &&  (isItemDisabled(Integer.parseInt(items[position].split("`")[0])))? getStringResource("msg_not_available") : "") +
					messageView.getText() + (hasDelimitedItems && selectedItem == defaultItem ? getStringResource("msg_default") : "") + ((ttsFlags & 0x02) > 0 ? buildCounterSuffix() : ""));
		}
	}

	/**
	 * The argument is a delta added to the current index, not a target. Home and end pass ±100000,
	 * which clamps to the first or last item; for example 3 items at index 1 plus 100000 gives
	 * index 2. While loading, or with no items, both borders show, the wait or empty text is
	 * spoken, and false is returned.
	 */
	protected boolean moveCursor(int position)
	{
		boolean canMove = true;
		if (loading || items == null || items.length == 0)
		{
			borderTop.setVisibility(View.VISIBLE);
			borderBottom.setVisibility(View.VISIBLE);
			if (loading)
			{
				messageView.setText(getStringResource("msg_wait"));
			}
			else
			{
				messageView.setText(getStringResource("msg_empty_list"));
			}
			if (iconView != null)
			{
				iconView.setImageDrawable(palette.iconFor(5046));
			}
			AppContext.Settings2.Speech.speak(messageView.getText().toString());
			canMove = false;
		}
		else
		{
			this.position += position;
			if (this.position < 0)
			{
				this.position = 0;
			}
			if (this.position >= items.length)
			{
				this.position = items.length - 1;
			}
			if (this.position == 0)
			{
				borderTop.setVisibility(View.VISIBLE);
			}
			else
			{
				borderTop.setVisibility(View.INVISIBLE);
			}
			if (this.position == items.length - 1)
			{
				borderBottom.setVisibility(View.VISIBLE);
			}
			else
			{
				borderBottom.setVisibility(View.INVISIBLE);
			}
			// Items are "text", "id`text" or "id`spoken text`displayed text"
			String[] message = items[this.position].split("`");
			// Plain items use their index as the id, and delimited items replace it with the
			// parsed leading integer.
			selectedItem = this.position;
			if (message.length == 1)
			{
				displayText = message[0];
				itemText = displayText;
			}
			else if (message.length == 2)
			{
				selectedItem = Integer.parseInt(message[0]);
				displayText = message[1];
				itemText = displayText;
			}
			else
			{
				selectedItem = Integer.parseInt(message[0]);
				itemText = message[1];
				displayText = message[2];
			}
			// A short vibration marks reaching either end of the list, because only the end border
			// is made visible.
			if (borderTop.isShown() || borderBottom.isShown())
			{
				AppContext.Settings2.Feedback.vibrate(2, true);
			}
		}
		return canMove;
	}

	@Override
	protected void onUpKey()
	{
		if (mode != 0)
		{
			super.onUpKey();
		}
		else
		{
			// updateView(1) moves to the next item. The key handler routes DPAD_DOWN here.
			updateView(1);
		}
	}

	/**
	 * Commands come from the selection menu opened with request 103: 507 toggles the current item,
	 * 508 selects all and 509 clears all.
	 */
	protected void handleCommand(int command)
	{
		switch (command)
		{
			case 507:
			{
				toggleCurrentItem();
				break;
			}
			case 508:
			{
				selectAll(true);
				break;
			}
			case 509:
			{
				selectAll(false);
				break;
			}
		}
	}
	
	@Override
	protected void onDownKey()
	{
		if (mode != 0)
		{
			super.onDownKey();
		}
		else
		{
			updateView(-1);
		}
	}

	@Override
	protected void onMoveHome()
	{
		if (mode != 0)
		{
			super.onMoveHome();
		}
		else
		{
			updateView(-100000);
		}
	}

	/**
	 * The set is cleared first. For true, the cursor walks from index 0, toggling each item into
	 * the now empty set, and is then restored. Because moveCursor clamps at the last index, the
	 * while condition stays true and the break is what ends the loop. Every step speaks through
	 * updateView.
	 */
	protected void selectAll(boolean value)
	{
		int pos2;
		if (selectedSet != null && items != null && items.length != 0)
		{
			selectedSet.clear();
			if (value)
			{
				pos2 = position;
				position = 0;
				updateView(0);
				while (position < items.length)
				{
					toggleCurrentItem();
					if (position == items.length - 1)
					{
						break;
					}
					updateView(1);
				}
				position = pos2;
			}
			updateView(0);
		}
	}

	@Override
	protected void onMoveEnd()
	{
		if (mode != 0)
		{
			super.onMoveEnd();
		}
		else
		{
			updateView(100000);
		}
	}

	@Override
	protected void onCenterClick()
	{
		if (mode != 0)
		{
			super.onCenterClick();
		}
		else
		{
			// A delimited item returns its leading id, and any other item returns its index.
			int pos = position;
			if (hasDelimitedItems)
			{
				pos = Integer.parseInt(items[position].split("`")[0]);
			}
			returnResult(pos);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 103:
				{
					// The position chosen in the selection menu is used directly as the command
					// number.
					handleCommand(data.getExtras().getInt("position"));
					break;
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		int[] selectedItems = null;
		// The base setup runs first. All views are found and styled before initFromIntent, which
		// writes to titleView and messageView.
		super.onCreate(savedInstanceState);
		if (AppContext.Settings2.LicenseChecker.isEducational())
		{
			showStaticMessage(4, "", getStringResource("msg_educationallicense"));
		}
		Bundle extras = getIntent().getExtras();
		setContentView(R.layout.activity_list);
		findViewById(R.id.activityRoot).setBackgroundColor(Color.parseColor(palette.rootColor));
		findViewById(R.id.titleSeparator).setBackgroundColor(Color.parseColor(palette.separatorColor));
		AppContext.Settings2.ViewStyler.applyStyle(this, findViewById(R.id.LinearLayoutListItemRoot));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		titleView = (TextView) findViewById(R.id.MenuTitle);
		messageView = (TextView) findViewById(R.id.MenuText);
		borderTop = findViewById(R.id.MenuBorderTop);
		borderTop.setBackgroundColor(Color.parseColor(palette.borderColor));
		borderBottom = findViewById(R.id.MenuBorderBottom);
		borderBottom.setBackgroundColor(Color.parseColor(palette.borderColor));
		if (extras != null)
		{
			selectedItems = extras.getIntArray("multiselecteditems");
		}
		// Three layouts: large icons for iconsmode, small icons with a check mark for
		// multi-select, or no icons.
		if (extras != null && extras.getBoolean("iconsmode", false))
		{
			iconView = (ImageView) findViewById(R.id.MenuIcon);
			iconView2 = (ImageView) findViewById(R.id.MenuIcon2);
			checkView = (ImageView) findViewById(R.id.checked);
			checkView.setImageDrawable(palette.iconFor(5047));
			findViewById(R.id.SmallIconsFrame).setVisibility(View.GONE);
		}
		else if (selectedItems != null)
		{
			findViewById(R.id.IconsFrame).setVisibility(View.GONE);
			iconView = (ImageView) findViewById(R.id.SmallMenuIcon);
			iconView2 = (ImageView) findViewById(R.id.SmallMenuIcon2);
			checkView = (ImageView) findViewById(R.id.Smallchecked);
			iconView.setImageDrawable(palette.iconFor(5062));
			checkView.setImageDrawable(palette.iconFor(5063));
			messageView.setGravity(Gravity.CENTER);
		}
		else
		{
			checkView = iconView2 = iconView = null;
			findViewById(R.id.IconsFrame).setVisibility(View.GONE);
			findViewById(R.id.SmallIconsFrame).setVisibility(View.GONE);
			messageView.setGravity(Gravity.CENTER);
		}
		// Preselected ids from the caller seed the set, and multi-select turns on blocked mode.
		if (selectedItems != null)
		{
			selectedSet = new TreeSet();
			for (int i = 0; i < selectedItems.length; i++)
			{
				selectedSet.add(selectedItems[i]);
			}
			blocked = true;
		}
		shadeView = findViewById(R.id.ListShade);
		// The context button is shown in blocked mode when S_10063 is on, and in locked mode
		// whenever blocked is set.
		if (blocked && AppContext.Settings2.Preferences.getBoolean("S_10063", false))
		{
			contextButton = (Button) findViewById(R.id.listContextMenu);
		}
		if (isLockedMode())
		{
			if (contextButton == null && blocked)
			{
				contextButton = (Button) findViewById(R.id.listContextMenu);
			}
			LinearLayout buttonsHolder = (LinearLayout) findViewById(R.id.buttonsHolder);
			buttonsHolder.setVisibility(View.VISIBLE);
			buttonsHolder.setBackgroundColor(Color.parseColor(palette.buttonsColor));
			button1 = (Button) findViewById(R.id.cursorButton1);
			button2 = (Button) findViewById(R.id.cursorButton2);
			button3 = (Button) findViewById(R.id.cursorButton3);
			button4 = (Button) findViewById(R.id.cursorButton4);
			button1.setTypeface(typeface);
			button2.setTypeface(typeface);
			button3.setTypeface(typeface);
			button4.setTypeface(typeface);
			findViewById(R.id.buttonsSeparator).setBackgroundColor(Color.parseColor(palette.separatorColor));
			// Empty button labels get default glyphs drawn with the activity's typeface.
			if (button1Text.length() == 0)
			{
				button1Text = "\uf112";
			}
			if (button2Text.length() == 0)
			{
				button2Text = "\uf062";
			}
			if (button3Text.length() == 0)
			{
				button3Text = "\uf063";
			}
			if (button4Text.length() == 0)
			{
				button4Text = "\uf00f";
			}
		}
		if (titleBackground.equals(""))
		{
			titleBackground = palette.defaultTitleColor;
		}
		titleView.setBackgroundColor(Color.parseColor(titleBackground));
		if (contextButton != null)
		{
			contextButton.setTypeface(typeface);
			contextButton.setText(Html.fromHtml("<b>\uf0c9</b>"));
			contextButton.setVisibility(View.VISIBLE);
			contextButton.setActivated(false);
			palette.styleButton(contextButton, Color.parseColor(titleBackground));
		}
		if (titleForeground.equals(""))
		{
			titleView.setTextColor(Color.parseColor(palette.titleTextColor));
		}
		else
		{
			titleView.setTextColor(Color.parseColor(titleForeground));
		}
		if (!"".equals(bodyBackground))
		{
			messageView.setBackgroundColor(Color.parseColor(bodyBackground));
		}
		if (bodyForeground.equals(""))
		{
			messageView.setTextColor(Color.parseColor(palette.bodyTextColor));
		}
		else
		{
			messageView.setTextColor(Color.parseColor(bodyForeground));
		}
		// Any item state is cleared so initFromIntent starts from nothing.
		selectedItem = -1;
		items = null;
		displayText = null;
		itemText = null;
		helpText = getStringResource("msg_help_listactivity") + helpText;
		initFromIntent();
		messageView.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The base class sees the key first. The list actions then run on every ACTION_DOWN,
		// whatever the base returned.
		boolean handled = super.onKeyDown(keyCode, event);
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_LEFT:
                {
					onLeftKey();
					break;
                }
				// DPAD_UP goes to onDownKey, which moves back one item, and DPAD_DOWN goes to
				// onUpKey, which moves forward.
				case KeyEvent.KEYCODE_DPAD_UP:
                {
					onDownKey();
					break;
                }
				case KeyEvent.KEYCODE_DPAD_DOWN:
                {
					onUpKey();
					break;
                }
				case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
					onMenuKey();
					break;
                }
				case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                {
                	// Shift with center or enter opens help instead of selecting.
                	if (event.isShiftPressed())
                	{
                		onHelpRequested();
                	}
                	else
                	{
                		onCenterClick();
                	}
					break;
                }
				case KeyEvent.KEYCODE_ESCAPE:
                {
					onHoldSecondary();
					break;
                }
			}
		}
		return handled;
	}
    
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
    	// A long press of HOME is always reported as handled.
    	return keyCode == KeyEvent.KEYCODE_HOME || super.onKeyLongPress(keyCode, event);
    }
    
	@Override
	protected void onResume()
	{
		super.onResume();
		if (visibleOnStart)
		{
			// font_scheme selects a row of fontSizes, where column 0 is for the title and column 1
			// for the body. The context button always uses row 0.
			int fontScheme = AppContext.Settings2.Preferences.getInt("font_scheme", 0);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.Settings2.fontSizes[fontScheme][0]);
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.Settings2.fontSizes[fontScheme][1]);
			if (contextButton != null)
			{
				contextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.Settings2.fontSizes[0][0]);
			}
			if (button1 != null)
			{
				updateButtonLabels();
			}
			// Redraws and speaks the current item, then speaks the whole window description, and
			// posts BasicKeyboard after 2000 ms.
			updateView(0);
			onDismissRequested(false);
			new Handler().postDelayed(new BasicKeyboard(this), 2000);
		}
	}

	@Override
	public void run()
	{
		// Invoked by the auto-close Handler from initFromIntent.
		onCenterClick();
	}
	
	@Override
	protected boolean onContextButton()
	{
		onHelpRequested();
		return true;
	}
	
	@Override
	protected boolean onButton1()
	{
		onLeftKey();
		return true;
	}
	
	@Override
	protected boolean onButton2()
	{
		// Button 2 moves back one item, mirroring the DPAD_UP routing.
		onDownKey();
		return true;
	}
	
	@Override
	protected boolean onButton3()
	{
		// Button 3 moves forward one item.
		onUpKey();
		return true;
	}

	@Override
	protected boolean onButton4()
	{
		onCenterClick();
		return true;
	}

	@Override
	protected void onDefaultHelp()
	{
		// The selection menu opens only in blocked multi-select mode with a non-empty list. Its
		// answer returns through request code 103.
		if (blocked && selectedSet != null && items != null && items.length != 0)
		{
			openResourceList(getStringResource("title_menu"), R.array.selectionitemsstr, 103);
		}
	}
}
