/*
 * Builds one colour palette and one icon table for the theme variant stored in the app settings,
 * then uses them to style buttons and to resolve icons. The constructor picks a variant, lets a
 * palette setter fill the public hex strings and an icon loader fill iconResourceMap, copies a few
 * strings into derived fields, and finally parses the palette into buttonColorMap. styleButton
 * reads buttonColorMap and the palette; getIconResourceId and getIconDrawable read
 * iconResourceMap. Colours stay as strings until Color.parseColor runs, so a palette must be set
 * before initButtonColors.
 */
package app.core2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

import sk.rentario.corvus.R;

/*
    --------------------------------------------------------------------------
    Theme resources
    --------------------------------------------------------------------------
*/
public class ThemeResources implements ToneSequences
{
	/*
	    --------------------------------------------------------------------------
        Public properties
        --------------------------------------------------------------------------
	*/
	public String
		screenBackground,
		titleBackground,
		alertBackground,
		highlightColor,
		successColor,
		accentColor,
		listTextColor,
		headerTextColor,
		iconTintColor,
		borderColor,
		primaryTextColor,
		pressedColor,
		normalBackground,
		activeBackground,
		infoBackground,
		successBackground,
		dangerBackground,
		focusBackground,
		defaultText,
		strokeColor,
		cautionColor,
		warningTextColor,
		selectedTextColor,
		dividerColor,
		linkColor,
		errorColor,
		subtitleColor,
		hintColor,
		disabledColor,
		shadowColor,
		normalText,
		activeText,
		infoText,
		successText,
		dangerText,
		focusText;

	/**
	 * Colours of the labels and of their values in the information dialogs (licence, about the
	 * phone). They follow the chosen variant: set with the palette in the constructor.
	 */
	public String
		labelColor,
		valueColor;

	/**
	 * Colour of an on/off state in the settings rows, and the body text and body title colours
	 * passed to dialogs. Set with the palette in the constructor.
	 */
	public String
		stateColor,
		bodyText,
		bodyBackground;

	/**
	 * Maps a button's exact text to a two-element array, index 0 the background colour and index 1
	 * the text colour, both already parsed to ARGB ints. It is filled only by initButtonColors, so
	 * it reflects the palette at the time that method last ran. The capacity of 100 gives a table
	 * of 128 slots that resizes only past 96 entries, while initButtonColors puts 37.
	 */
	public Map< String, int[] >
		buttonColorMap =
        new HashMap< String, int[] >( 100 );

	/**
	 * Maps an integer icon key to a drawable resource id for the current variant. A capacity of
	 * 150 gives a 256-slot table that resizes only past 192 entries; each loader below makes at
	 * most 181 puts, so filling it never triggers a resize. Its contents are replaced whole each
	 * time a loader runs, since every loader clears it first.
	 */
	public Map< Integer, Integer >
		iconResourceMap =
        new HashMap<Integer, Integer >( 150 );

	/*
	    --------------------------------------------------------------------------
        Context used for resources
        --------------------------------------------------------------------------
	*/
	public Context
    	context          =     null;

	/*
        ---------------------------------------------------------------------------
        Constructor
        ---------------------------------------------------------------------------
     */
    public ThemeResources( Context context )
    {
    	// The context is kept for the object's whole life, because styleButton needs its display
    	// metrics and getIconDrawable needs its resources. Both would fail on a null context, so
    	// callers must pass a live one.
    	this.context             =     context;

    	// Selected theme, 1 when the setting is missing
    	int selectedTheme        =     AppContext.instance.settings.getInt(
    								"S_10106",
    								1
    						    );

		// Each case pairs one palette setter with one icon loader, so colours and icons always
		// come from the same variant. The values map as 1 to variant 1, 2 to setDefaultColors with
		// variant 2 icons, 3 to variant 3, and anything else to variant 4.
		switch( selectedTheme )
		{
			// Value 1 is also what a missing setting yields, so a fresh install lands here.
			case 1:
			{
            	// The palette must be set before the icon loader and before the derived colours
            	// below, since those copy fields this call assigns.
            	setVariant1Colors();
				loadIconsVariant1();

				break;
			}

			// Case 2 is the only one that calls setDefaultColors; despite that method's name,
			// values the switch does not know go to the default branch further down, not here.
			case 2:
			{
				// setDefaultColors fills the variant 2 palette, a white screen with black normal
				// buttons.
				setDefaultColors();
				loadIconsVariant2();

				break;
			}

			// Variant 3 uses the drawables whose names end in _04, not _03; the default branch
			// uses the _03 set.
			case 3:
			{
    			setVariant3Colors();
				loadIconsVariant3();

				break;
			}

			// Any stored value other than 1, 2 or 3 reaches this branch, for example 0, a negative
			// number or 7, so the object always leaves the switch with a full palette and icon
			// table.
			default:
			{
    			// Variant 4 shares most colours with variant 3; it differs in the dark screen
    			// background and in a few text and divider colours.
    			setVariant4Colors();
				loadIconsVariant4();

				break;
			}
		}

		// These copies are taken once, after the switch, so they hold the chosen variant's values.
		// With variant 1, labelColor becomes "#ffe900"; with variant 2 it becomes "#440099".
		// Calling a palette setter later does not update them.
		labelColor               =     selectedTextColor;
		// With variant 1, valueColor becomes "#ffffff"; with variant 3 it becomes "#000000",
		// matching that variant's white screen.
		valueColor               =     linkColor;
		// stateColor follows accentColor, for example "#e10098" in variant 1 and "#ffba31" in
		// variants 3 and 4.
		stateColor               =     accentColor;
		// bodyText follows listTextColor, which is "#ffffff" in variants 1 and 4, "#000000" in
		// variant 2 and "#b3b3b3" in variant 3.
		bodyText                 =     listTextColor;
		// bodyBackground copies defaultText, which is "#ffffff" in variants 1, 3 and 4 and
		// "#000000" in variant 2.
		bodyBackground           =     defaultText;

		// This must stay last: initButtonColors parses the palette strings, and before the switch
		// they are still null, which Color.parseColor cannot handle.
		initButtonColors();
    }

	/*
        ---------------------------------------------------------------------------
        Applies the theme style to a standard Android Button
        ---------------------------------------------------------------------------
     */
    public void applyButtonStyle( Button button )
    {
		// The stroke colour comes from primaryTextColor, not from the borderColor field. In
		// variant 1 that string is "#000000", so the border is opaque black 0xFF000000; in variant
		// 2 it is "#ffffff", so the border is opaque white.
		styleButton(
			button,
			Color.parseColor( primaryTextColor )
		);
    }

    /*
        ---------------------------------------------------------------------------
        Styles Android Button
        ---------------------------------------------------------------------------
     */
    public void styleButton(
    	Button targetButton,
		int borderColor
	)
    {
    	// The colour choice keys on the button's whole text, so only a button whose text is
    	// exactly one of the map's codes gets that code's colours; a label with extra characters
    	// falls through to the fallback entry in getButtonColors.
    	String
			code              =     targetButton.getText().toString();

    	// Holds the background at index 0 and the text colour at index 1 for every branch below.
    	int[]
    		colors;

    	// An activated button ignores buttonColorMap entirely and gets one of two fixed pairs;
    	// only a non-activated button goes through getButtonColors. So the same code can look
    	// different depending on the activated state.
    	if( targetButton.isActivated() )
    	{
    		// The literal is on the left of equals, and getText().toString() always yields a
    		// string, so the comparison cannot throw here. A non-activated button with this same
    		// text gets the focusBackground and focusText pair from the map instead.
    		if( "\uf0c9".equals( code ) )
    		{
    			// With variant 1 this gives background 0xFFFFE900 and text 0xFF000000; with
    			// variant 2 it gives 0xFF2E245F and 0xFFFFE900.
    			colors        =     new int[] {
        							Color.parseColor( activeBackground ),
        							Color.parseColor( activeText )
        						};
    		}
    		else
    		{
    			// Every other activated button gets the normal pair; in variant 1 that is
    			// background 0xFFFFFFFF with text 0xFF000000, and in variant 2 background
    			// 0xFF000000 with text 0xFFFFFFFF.
    			colors        =     new int[] {
        							Color.parseColor( normalBackground ),
        							Color.parseColor( normalText )
        						};
    		}
    	}
    	else colors           =     getButtonColors( code );

    	// Within this method the parameter named borderColor hides the String field of the same
    	// name, so the stroke below uses the int passed in, not the palette string.
    	targetButton.setTextColor(
    		colors[ 1 ]
    	);

    	// A new drawable is built on each call, so each button gets its own background object and
    	// restyling one button leaves every other button's background unchanged.
    	GradientDrawable
    		drawable          =     new GradientDrawable();

    	drawable.setShape(
    		GradientDrawable.RECTANGLE
    	);

    	// The stroke is 3 dp turned into pixels with the screen's density and rounded. At density
    	// 2.0 it is 6 px; at density 1.5 it is 4.5, which Math.round turns into 5 px.
    	drawable.setStroke(
    		Math.round(
    			TypedValue.applyDimension(
    				TypedValue.COMPLEX_UNIT_DIP,
    				(float) 3.0,
    				context.getResources().getDisplayMetrics()
    			)
    		),
    		borderColor
    	);

    	// Index 0 of the chosen pair fills the rectangle inside the stroke.
    	drawable.setColor(
    		colors[ 0 ]
    	);

    	// The new drawable replaces whatever background the button had, including any drawable set
    	// by an earlier call.
    	targetButton.setBackground(
    		drawable
    	);
    }

    /*
        ---------------------------------------------------------------------------
        Gets array of predefined colors for specified icon
        ---------------------------------------------------------------------------
     */
    public int[] getButtonColors( String code )
    {
    	// Resolves a text code to its background and text pair, falling back to one fixed entry
    	// when the code is unknown.
    	int[]
    		colors;

		// containsKey is checked first so that an unknown code takes the fallback rather than
		// returning null from get.
		if(
			buttonColorMap
			.containsKey(
				code
			)
		)
		{
			// The stored array itself is returned, not a copy, so writing into it would change the
			// colours for every later button with this code.
			colors            =     buttonColorMap.get(
	        				        code
	        				    );
		}
        else
        {
        	colors            =     buttonColorMap.get(
                                    "\uf063"
                                );
        }

		// After initButtonColors has run the fallback key is always present, so the result is
		// non-null; before that, or after the map is cleared, it would be null and styleButton
		// would fail at colors[1].
		return colors;
    }

    /*
        ---------------------------------------------------------------------------
        Gets icon drawable resource based on key
        ---------------------------------------------------------------------------
     */
    public Drawable getIconDrawable( int key )
    {
		// Resolves the key through getIconResourceId, so an unknown key still returns a drawable,
		// the one stored under 5048, taken from this context's resources.
		return
			context.getResources()
					.getDrawable(
						getIconResourceId( key )
		    		);
    }

    /*
        ---------------------------------------------------------------------------
        Gets resource identifier for icon
        ---------------------------------------------------------------------------
     */
	public int getIconResourceId( int key )
	{
		// An unknown key falls back to entry 5048, which every loader maps to the same drawable.
		// The Integer from the map is unboxed into the int result, so an empty map, before any
		// loader runs, would make this throw instead of returning 0.
		return
			iconResourceMap.containsKey(
				key
			)
			?
			iconResourceMap.get(
				key
			)
			:
			iconResourceMap.get(
				5048
			);
	}

    /*
        ---------------------------------------------------------------------------
        Sets variant 2 colors
        ---------------------------------------------------------------------------
     */
	public void setDefaultColors()
	{
		// Fills the variant 2 palette, which the constructor selects only for setting value 2.
		// Colours are written either as #AARRGGBB or #RRGGBB; Color.parseColor treats the
		// six-digit form as fully opaque, so "#000000" and "#ff000000" both parse to 0xFF000000.
		screenBackground          =     "#ffffffff";
        titleBackground           =     "#ffffffff";
        alertBackground           =     "#ffff0000";
        highlightColor            =     "#ffffe900";
        successColor              =     "#ff89e589";
        // Hex digits may be upper or lower case; this "#E10098" parses to 0xFFE10098 exactly as
        // "#e10098" would.
        accentColor               =     "#E10098";
		listTextColor             =     "#000000";
        headerTextColor           =     "#ffffff";
        iconTintColor             =     "#ff2e245f";
        borderColor               =     "#ff000000";
        // applyButtonStyle uses this as the button stroke, so in this variant every such button
        // gets a white border.
        primaryTextColor          =     "#ffffff";
        pressedColor              =     "#ffffffff";
        // Background for activated buttons other than the one special code; black here, which
        // pairs with the white normalText below.
        normalBackground          =     "#ff000000";
        // Background for the activated special-code button and for every map entry built from
        // activeBackground, the default group of buttons.
        activeBackground          =     "#ff2e245f";
        // The info, success, danger and focus backgrounds are all black in this variant, so those
        // button groups differ here only in their text colours further down.
        infoBackground            =     "#ff000000";
        successBackground         =     "#ff000000";
        dangerBackground          =     "#ff000000";
        focusBackground           =     "#ff000000";
        defaultText               =     "#000000";
        strokeColor               =     "#000000";
        cautionColor              =     "#000000";
        warningTextColor          =     "#000000";
        // The constructor copies this into labelColor, so dialog labels show "#440099" in this
        // variant.
        selectedTextColor         =     "#440099";
        dividerColor              =     "#000000";
        // The constructor copies this into valueColor, so dialog values show "#e10098" in this
        // variant.
        linkColor                 =     "#e10098";
        errorColor                =     "#ff0000";
        subtitleColor             =     "#000000";
        hintColor                 =     "#440099";
        disabledColor             =     "#ffe900";
        shadowColor               =     "#e10098";
        // Text colour paired with normalBackground for activated buttons.
        normalText                =     "#ffffff";
        // Text colour paired with activeBackground, giving yellow text on a dark purple background
        // here.
        activeText                =     "#ffe900";
        infoText                  =     "#cce7ff";
        successText               =     "#89e589";
        dangerText                =     "#e10098";
        // Text colour for the single map entry built from focusBackground.
        focusText                 =     "#ffffff";
	}

	/*
        ---------------------------------------------------------------------------
        Loads icons for variant 2
        ---------------------------------------------------------------------------
     */
	public void loadIconsVariant2()
	{
		// Clearing first means no entry from a previously loaded variant survives, so after this
		// call every key resolves to a variant 2 drawable or to nothing.
		iconResourceMap.clear();

		// Most keys map to the drawables whose names end in _02. Keys are not contiguous: they sit
		// between 100 and 290, at 523, between 5000 and 5082, and at 10042.
		iconResourceMap.put( 106,R.drawable.menu_phone_02					);
		iconResourceMap.put( 109,R.drawable.menu_contacts_02					);
		iconResourceMap.put( 111,R.drawable.menu_register_02					);
		iconResourceMap.put( 110,R.drawable.menu_messages_02					);
		iconResourceMap.put( 163,R.drawable.apps_email_02					);
		iconResourceMap.put( 113,R.drawable.menu_profiles_02					);
		iconResourceMap.put( 116,R.drawable.menu_apps_02						);
		iconResourceMap.put( 114,R.drawable.menu_settings_02					);
		iconResourceMap.put( 143,R.drawable.menu_help_02						);
		iconResourceMap.put( 224,R.drawable.menu_system_02					);
		iconResourceMap.put( 221,R.drawable.menu_phonestate02				);
		iconResourceMap.put( 125,R.drawable.register_outgoing_02				);
		iconResourceMap.put( 126,R.drawable.register_missed_02				);
		iconResourceMap.put( 127,R.drawable.register_incoming_02				);
		iconResourceMap.put( 128,R.drawable.register_other_02				);
		iconResourceMap.put( 121,R.drawable.messages_new_02					);
		iconResourceMap.put( 122,R.drawable.messages_inbox_02				);
		iconResourceMap.put( 123,R.drawable.messages_sent_02					);
		iconResourceMap.put( 124,R.drawable.messages_error_02				);
		iconResourceMap.put( 134,R.drawable.profiles_normal_02				);
		iconResourceMap.put( 133,R.drawable.profiles_quiet_02				);
		iconResourceMap.put( 132,R.drawable.profiles_vibration_02			);
		iconResourceMap.put( 150,R.drawable.apps_notes_02					);
		iconResourceMap.put( 154,R.drawable.apps_library_02					);
		iconResourceMap.put( 181,R.drawable.apps_downloadbooks_02			);
		iconResourceMap.put( 175,R.drawable.apps_tagger_02					);
		iconResourceMap.put( 112,R.drawable.apps_time_02						);
		iconResourceMap.put( 115,R.drawable.apps_filemanager_02				);
		iconResourceMap.put( 118,R.drawable.apps_game15_02					);
		iconResourceMap.put( 161,R.drawable.apps_gameballs_02				);
		iconResourceMap.put( 180,R.drawable.apps_zsd_02						);
		iconResourceMap.put( 164,R.drawable.apps_sport_02					);
		iconResourceMap.put( 149,R.drawable.apps_lightdetector_02			);
		iconResourceMap.put( 151,R.drawable.apps_torch_02					);
		iconResourceMap.put( 158,R.drawable.apps_calculator_02				);
		iconResourceMap.put( 159,R.drawable.apps_soundrecorder_02			);
		iconResourceMap.put( 156,R.drawable.apps_audioplayer_02				);
		iconResourceMap.put( 120,R.drawable.menu_nativeapps_02				);
		iconResourceMap.put( 191,R.drawable.apps_rssreader_02				);
		iconResourceMap.put( 192,R.drawable.apps_magnifier_02				);
		iconResourceMap.put( 195,R.drawable.apps_hangman_02					);
		iconResourceMap.put( 205,R.drawable.apps_thingsfinder_02				);
		iconResourceMap.put( 210,R.drawable.apps_skn_02						);
		iconResourceMap.put( 211,R.drawable.main_notifications_02			);
		iconResourceMap.put( 219,R.drawable.apps_notepad_02					);
		iconResourceMap.put( 213,R.drawable.apps_colortest_02				);
		iconResourceMap.put( 215,R.drawable.apps_gamegestures_02			);
		iconResourceMap.put( 217,R.drawable.apps_medicineman_02				);
		iconResourceMap.put( 220,R.drawable.apps_navigator_02				);
		iconResourceMap.put( 231,R.drawable.apps_banknotes_02				);
		iconResourceMap.put( 228,R.drawable.apps_macros_02					);
		iconResourceMap.put( 232,R.drawable.apps_weather_02					);
		iconResourceMap.put( 237,R.drawable.apps_radio_02					);
		iconResourceMap.put( 236,R.drawable.apps_timetables_02				);
		iconResourceMap.put( 256,R.drawable.apps_ocr02						);
		iconResourceMap.put( 269,R.drawable.apps_mycorvus_02				);
		iconResourceMap.put( 266,R.drawable.apps_remotehelp_02				);
		iconResourceMap.put( 274,R.drawable.apps_accounting_02				);
		iconResourceMap.put( 280,R.drawable.apps_translator_02				);
		iconResourceMap.put( 100,R.drawable.settings_environment_02			);
		iconResourceMap.put( 102,R.drawable.settings_speech_02				);
		iconResourceMap.put( 103,R.drawable.settings_volume_02				);
		iconResourceMap.put( 108,R.drawable.settings_tones_02				);
		iconResourceMap.put( 101,R.drawable.settings_display_02				);
		iconResourceMap.put( 117,R.drawable.settings_duringcall_02			);
		iconResourceMap.put( 119,R.drawable.settings_screenreader_02			);
		iconResourceMap.put( 139,R.drawable.settings_networks_02				);
		iconResourceMap.put( 199,R.drawable.settings_gestures_02				);
		iconResourceMap.put( 155,R.drawable.settings_keyboards_02			);
		iconResourceMap.put( 165,R.drawable.settings_android_02				);
		iconResourceMap.put( 212,R.drawable.settings_notifications_02		);
		iconResourceMap.put( 263,R.drawable.settings_modules_02				);
		iconResourceMap.put( 285,R.drawable.settings_importexport_02			);
		iconResourceMap.put( 183,R.drawable.help_gestures_02					);
		iconResourceMap.put( 135,R.drawable.help_aboutphone_02				);
		iconResourceMap.put( 136,R.drawable.help_aboutapp_02					);
		iconResourceMap.put( 179,R.drawable.help_verifysettings_02			);
		iconResourceMap.put( 197,R.drawable.help_thanks_02					);
		iconResourceMap.put( 137,R.drawable.help_license_02					);
		iconResourceMap.put( 138,R.drawable.help_updates_02					);
		iconResourceMap.put( 214,R.drawable.help_trainer_02					);
		iconResourceMap.put( 244,R.drawable.help_voicecommands_02			);
		iconResourceMap.put( 267,R.drawable.help_userregistration_02			);
		iconResourceMap.put( 251,R.drawable.time_setalarm_02					);
		iconResourceMap.put( 249,R.drawable.time_stopwatch_02				);
		iconResourceMap.put( 246,R.drawable.time_countdown_02				);
		iconResourceMap.put( 250,R.drawable.time_announcer_02				);
		iconResourceMap.put( 131,R.drawable.time_calendar_02					);
		iconResourceMap.put( 193,R.drawable.main_location_02					);
		// The keys from 5000 upward follow the same rule as the lower ones; a key missing here
		// resolves to the 5048 entry through getIconResourceId.
		iconResourceMap.put( 5000,R.drawable.contacts_contact_02				);
		iconResourceMap.put( 5001,R.drawable.smsbox_unread_02				);
		iconResourceMap.put( 5002,R.drawable.smsbox_read_02					);
		iconResourceMap.put( 5003,R.drawable.main_menu_02					);
		iconResourceMap.put( 5004,R.drawable.main_battery_02					);
		iconResourceMap.put( 5005,R.drawable.main_signal_02					);
		iconResourceMap.put( 5006,R.drawable.main_time_02					);
		iconResourceMap.put( 5007,R.drawable.filemanager_directory_02		);
		iconResourceMap.put( 5008,R.drawable.filemanager_file_02				);
		iconResourceMap.put( 5009,R.drawable.filemanager_back_02				);
		iconResourceMap.put( 5010,R.drawable.alarm_snooze_02				);
		iconResourceMap.put( 5011,R.drawable.alarm_tomorrow_02				);
		iconResourceMap.put( 5012,R.drawable.alarm_discard_02				);
		iconResourceMap.put( 5013,R.drawable.profiles_vibration_02			);
		iconResourceMap.put( 5014,R.drawable.profiles_quiet_02				);
		iconResourceMap.put( 5015,R.drawable.profiles_normal_02				);
		iconResourceMap.put( 5016,R.drawable.incomingcall_ringing_02			);
		iconResourceMap.put( 5017,R.drawable.incomingcall_ringing2_02		);
		iconResourceMap.put( 5018,R.drawable.duringcall_aloud_02				);
		iconResourceMap.put( 5050,R.drawable.duringcall_hangup_02			);
		iconResourceMap.put( 5019,R.drawable.email_unread_02				);
		iconResourceMap.put( 5020,R.drawable.email_read_02					);
		iconResourceMap.put( 5021,R.drawable.email_cachemore_02				);
		iconResourceMap.put( 5022,R.drawable.email_wait_02					);
		iconResourceMap.put( 5023,R.drawable.zsd_fails_02					);
		iconResourceMap.put( 5024,R.drawable.zsd_outages_02					);
		iconResourceMap.put( 5025,R.drawable.zsd_juicers_02					);
		iconResourceMap.put( 5026,R.drawable.zsd_reportfail_02				);
		iconResourceMap.put( 5027,R.drawable.zsd_failsphone_02				);
		iconResourceMap.put( 5028,R.drawable.zsd_customersphone_02			);
		iconResourceMap.put( 5029,R.drawable.zsd_web_02						);
		iconResourceMap.put( 5030,R.drawable.zsd_splash_02					);
		iconResourceMap.put( 5031,R.drawable.hangman00_02					);
		iconResourceMap.put( 5032,R.drawable.hangman01_02					);
		iconResourceMap.put( 5033,R.drawable.hangman02_02					);
		iconResourceMap.put( 5034,R.drawable.hangman03_02					);
		iconResourceMap.put( 5035,R.drawable.hangman04_02					);
		iconResourceMap.put( 5036,R.drawable.hangman05_02					);
		iconResourceMap.put( 5037,R.drawable.hangman06_02					);
		iconResourceMap.put( 5038,R.drawable.hangman07_02					);
		iconResourceMap.put( 5039,R.drawable.hangman08_02					);
		iconResourceMap.put( 5040,R.drawable.hangman09_02					);
		iconResourceMap.put( 5041,R.drawable.hangman10_02					);
		// A few entries, from here through the end of the table, use drawables without a variant
		// suffix, so they look the same in every variant.
		iconResourceMap.put( 5042,R.drawable.thanks_nadacny_fond_telekom_01 );
		iconResourceMap.put( 5043,R.drawable.thanks_nadacia_pontis_01		);
		iconResourceMap.put( 5051,R.drawable.thanks_slspfoundation01		);
		iconResourceMap.put( 5064,R.drawable.thanks_bauschfoundation01		);
		iconResourceMap.put( 5044,R.drawable.thanks_mondelez_sr_production_01 );
		iconResourceMap.put( 5045,R.drawable.thanks_cukru_production_01		);
		iconResourceMap.put( 5046,R.drawable.aemptylist_02					);
		iconResourceMap.put( 5047,R.drawable.achecked_02						);
		// This is the fallback target of getIconResourceId; every loader maps 5048 to the same
		// drawable, so the fallback icon does not change with the variant.
		iconResourceMap.put( 5048,R.drawable.aicon							);
		iconResourceMap.put( 5049,R.drawable.nativeapps_logo_02				);
		iconResourceMap.put( 5052,R.drawable.skn_messages_02					);
		iconResourceMap.put( 5053,R.drawable.skn_find_books_02				);
		iconResourceMap.put( 5054,R.drawable.skn_find_magazines_02			);
		iconResourceMap.put( 5055,R.drawable.skn_downloaded_02				);
		iconResourceMap.put( 5056,R.drawable.skn_callto_02					);
		iconResourceMap.put( 5058,R.drawable.skn_web_02						);
		// Another entry with no variant suffix, identical in all four loaders.
		iconResourceMap.put( 5059,R.drawable.skn_rgb							);
		iconResourceMap.put( 5060,R.drawable.notification_corvus_02			);
		iconResourceMap.put( 5061,R.drawable.notification_skn_02				);
		iconResourceMap.put( 5062,R.drawable.multiselect_background_02		);
		iconResourceMap.put( 5063,R.drawable.multiselect_checkmark_02		);
		iconResourceMap.put(  222,R.drawable.system_restart_02				);
		iconResourceMap.put(  223,R.drawable.system_shutdown_02				);
		iconResourceMap.put( 5065,R.drawable.thanks_selrarex01				);
		iconResourceMap.put( 5066,R.drawable.thanks_meteoblue01				);
		iconResourceMap.put( 5067,R.drawable.thanks_pharminfo01				);
		iconResourceMap.put( 5068,R.drawable.weather_meteoblue_splash		);
		iconResourceMap.put( 5069,R.drawable.banknotes_selrarex_splash		);
		iconResourceMap.put( 5070,R.drawable.weather_info_02					);
		iconResourceMap.put( 5071,R.drawable.thanks_sknic01					);
		iconResourceMap.put( 5072,R.drawable.thanks_google01					);
		iconResourceMap.put( 5074,R.drawable.duringcall_microphone_02		);
		iconResourceMap.put(  523,R.drawable.duringcall_keyboard_02			);
		// The highest key in the table; like every key it is stored boxed as an Integer.
		iconResourceMap.put(10042,R.drawable.duringcall_bluetooth_02			);
		iconResourceMap.put( 5075,R.drawable.duringcall_active_02			);
		iconResourceMap.put( 5076,R.drawable.duringcall_finished_02			);
		iconResourceMap.put( 5077,R.drawable.nativeapps_all_02				);
		iconResourceMap.put( 5078,R.drawable.duringcall_held_02				);
		iconResourceMap.put( 5073,R.drawable.main_activecalls_02				);
		iconResourceMap.put( 5079,R.drawable.aon_02							);
		iconResourceMap.put( 5080,R.drawable.aoff_02							);
		iconResourceMap.put( 5081,R.drawable.main_activemccall_02			);
		iconResourceMap.put( 5082,R.drawable.main_remotehelp_02				);
		iconResourceMap.put(  286,R.drawable.apr_applestore_02				);
		iconResourceMap.put(  287,R.drawable.apr_hapticdisplay_02			);
		iconResourceMap.put(  288,R.drawable.apr_higiene_02					);
		iconResourceMap.put(  289,R.drawable.apr_iphone_02					);
		// The last put; since the constructor calls this loader right after setDefaultColors, the
		// table is complete before initButtonColors runs.
		iconResourceMap.put(  290,R.drawable.apr_trashdetector_02			);
	}

	/*
        ---------------------------------------------------------------------------
        Sets variant 1 colors
        ---------------------------------------------------------------------------
     */
	public void setVariant1Colors()
	{
    	// Fills the variant 1 palette, used for setting value 1 and when the setting is missing.
    	// The screen is black and activated buttons use a white or yellow background with black
    	// text.
    	screenBackground          =     "#ff000000";
        titleBackground           =     "#ff2e245f";
        alertBackground           =     "#ff990000";
        highlightColor            =     "#ffffe900";
        successColor              =     "#ff2a662d";
        accentColor               =     "#e10098";
		// The constructor copies this white into bodyText.
		listTextColor             =     "#ffffff";
        headerTextColor           =     "#000000";
        iconTintColor             =     "#ffffe900";
        // Only the borderColor field takes this value; styleButton strokes with its parameter, and
        // applyButtonStyle passes primaryTextColor instead, which is black in this variant.
        borderColor               =     "#ffe10098";
        primaryTextColor          =     "#000000";
        pressedColor              =     "#ff000000";
        // Background for activated buttons other than the special code.
        normalBackground          =     "#ffffffff";
        // Background for the activated special-code button and for the large activeBackground
        // group in buttonColorMap, including the fallback entry.
        activeBackground          =     "#ffffe900";
        infoBackground            =     "#ff19197f";
        successBackground         =     "#ff47b247";
        // Background for the danger group in buttonColorMap, paired with the white dangerText
        // below.
        dangerBackground          =     "#ffe10098";
        focusBackground           =     "#ffffffff";
        defaultText               =     "#ffffff";
        strokeColor               =     "#ffffff";
        cautionColor              =     "#000000";
        warningTextColor          =     "#ffffff";
        // The constructor copies this into labelColor.
        selectedTextColor         =     "#ffe900";
        dividerColor              =     "#33d9ff";
        linkColor                 =     "#ffffff";
        errorColor                =     "#ef1818";
        subtitleColor             =     "#ffffff";
        hintColor                 =     "#33d9ff";
        disabledColor             =     "#000000";
        shadowColor               =     "#ffffff";
        // Both normalText and activeText are black here, so every activated button shows black
        // text whichever branch styleButton takes.
        normalText                =     "#000000";
        activeText                =     "#000000";
        infoText                  =     "#ffffff";
        successText               =     "#ffffff";
        dangerText                =     "#ffffff";
        focusText                 =     "#000000";
	}

	/*
        ---------------------------------------------------------------------------
        Loads icons for variant 1
        ---------------------------------------------------------------------------
     */
	public void loadIconsVariant1()
	{
		// Clears first so no drawable from an earlier variant stays in the table.
		iconResourceMap.clear();

		// Variant 1 maps most keys to the drawables whose names end in _01, using the same key set
		// as the other loaders.
		iconResourceMap.put( 106,R.drawable.menu_phone_01					);
		iconResourceMap.put( 109,R.drawable.menu_contacts_01					);
		iconResourceMap.put( 111,R.drawable.menu_register_01					);
		iconResourceMap.put( 110,R.drawable.menu_messages_01					);
		iconResourceMap.put( 163,R.drawable.apps_email_01					);
		iconResourceMap.put( 113,R.drawable.menu_profiles_01					);
		iconResourceMap.put( 116,R.drawable.menu_apps_01						);
		iconResourceMap.put( 114,R.drawable.menu_settings_01					);
		iconResourceMap.put( 143,R.drawable.menu_help_01						);
		iconResourceMap.put( 224,R.drawable.menu_system_01					);
		iconResourceMap.put( 221,R.drawable.menu_phonestate01				);
		iconResourceMap.put( 125,R.drawable.register_outgoing_01				);
		iconResourceMap.put( 126,R.drawable.register_missed_01				);
		iconResourceMap.put( 127,R.drawable.register_incoming_01				);
		iconResourceMap.put( 128,R.drawable.register_other_01				);
		iconResourceMap.put( 121,R.drawable.messages_new_01					);
		iconResourceMap.put( 122,R.drawable.messages_inbox_01				);
		iconResourceMap.put( 123,R.drawable.messages_sent_01					);
		iconResourceMap.put( 124,R.drawable.messages_error_01				);
		iconResourceMap.put( 134,R.drawable.profiles_normal_01				);
		iconResourceMap.put( 133,R.drawable.profiles_quiet_01				);
		iconResourceMap.put( 132,R.drawable.profiles_vibration_01			);
		iconResourceMap.put( 150,R.drawable.apps_notes_01					);
		iconResourceMap.put( 154,R.drawable.apps_library_01					);
		iconResourceMap.put( 181,R.drawable.apps_downloadbooks_01			);
		iconResourceMap.put( 175,R.drawable.apps_tagger_01					);
		iconResourceMap.put( 112,R.drawable.apps_time_01						);
		iconResourceMap.put( 115,R.drawable.apps_filemanager_01				);
		iconResourceMap.put( 118,R.drawable.apps_game15_01					);
		iconResourceMap.put( 161,R.drawable.apps_gameballs_01				);
		iconResourceMap.put( 180,R.drawable.apps_zsd_01						);
		iconResourceMap.put( 164,R.drawable.apps_sport_01					);
		iconResourceMap.put( 149,R.drawable.apps_lightdetector_01			);
		iconResourceMap.put( 151,R.drawable.apps_torch_01					);
		iconResourceMap.put( 158,R.drawable.apps_calculator_01				);
		iconResourceMap.put( 159,R.drawable.apps_soundrecorder_01			);
		iconResourceMap.put( 156,R.drawable.apps_audioplayer_01				);
		iconResourceMap.put( 120,R.drawable.menu_nativeapps_01				);
		iconResourceMap.put( 191,R.drawable.apps_rssreader_01				);
		iconResourceMap.put( 192,R.drawable.apps_magnifier_01				);
		iconResourceMap.put( 195,R.drawable.apps_hangman_01					);
		iconResourceMap.put( 205,R.drawable.apps_thingsfinder_01				);
		iconResourceMap.put( 210,R.drawable.apps_skn_01						);
		iconResourceMap.put( 211,R.drawable.main_notifications_01			);
		iconResourceMap.put( 219,R.drawable.apps_notepad_01					);
		iconResourceMap.put( 213,R.drawable.apps_colortest_01				);
		iconResourceMap.put( 215,R.drawable.apps_gamegestures_01			);
		iconResourceMap.put( 217,R.drawable.apps_medicineman_01				);
		iconResourceMap.put( 220,R.drawable.apps_navigator_01				);
		iconResourceMap.put( 231,R.drawable.apps_banknotes_01				);
		iconResourceMap.put( 228,R.drawable.apps_macros_01					);
		iconResourceMap.put( 232,R.drawable.apps_weather_01					);
		iconResourceMap.put( 237,R.drawable.apps_radio_01					);
		iconResourceMap.put( 236,R.drawable.apps_timetables_01				);
		iconResourceMap.put( 244,R.drawable.help_voicecommands_01			);
		iconResourceMap.put( 256,R.drawable.apps_ocr01						);
		iconResourceMap.put( 269,R.drawable.apps_mycorvus_01				);
		iconResourceMap.put( 266,R.drawable.apps_remotehelp_01				);
		iconResourceMap.put( 274,R.drawable.apps_accounting_01				);
		iconResourceMap.put( 280,R.drawable.apps_translator_01				);
		iconResourceMap.put( 100,R.drawable.settings_environment_01			);
		iconResourceMap.put( 102,R.drawable.settings_speech_01				);
		iconResourceMap.put( 103,R.drawable.settings_volume_01				);
		iconResourceMap.put( 108,R.drawable.settings_tones_01				);
		iconResourceMap.put( 101,R.drawable.settings_display_01				);
		iconResourceMap.put( 117,R.drawable.settings_duringcall_01			);
		iconResourceMap.put( 119,R.drawable.settings_screenreader_01			);
		iconResourceMap.put( 139,R.drawable.settings_networks_01				);
		iconResourceMap.put( 199,R.drawable.settings_gestures_01				);
		iconResourceMap.put( 155,R.drawable.settings_keyboards_01			);
		iconResourceMap.put( 165,R.drawable.settings_android_01				);
		iconResourceMap.put( 212,R.drawable.settings_notifications_01		);
		iconResourceMap.put( 263,R.drawable.settings_modules_01				);
		iconResourceMap.put( 285,R.drawable.settings_importexport_01			);
		iconResourceMap.put( 183,R.drawable.help_gestures_01					);
		iconResourceMap.put( 135,R.drawable.help_aboutphone_01				);
		iconResourceMap.put( 136,R.drawable.help_aboutapp_01					);
		iconResourceMap.put( 179,R.drawable.help_verifysettings_01			);
		iconResourceMap.put( 197,R.drawable.help_thanks_01					);
		iconResourceMap.put( 137,R.drawable.help_license_01					);
		iconResourceMap.put( 138,R.drawable.help_updates_01					);
		iconResourceMap.put( 214,R.drawable.help_trainer_01					);
		// Key 244 was already put above with the same drawable, and a later put on an existing key
		// replaces its value, so the table ends up the same.
		iconResourceMap.put( 244,R.drawable.help_voicecommands_01			);
		iconResourceMap.put( 267,R.drawable.help_userregistration_01			);
		iconResourceMap.put( 251,R.drawable.time_setalarm_01					);
		iconResourceMap.put( 249,R.drawable.time_stopwatch_01				);
		iconResourceMap.put( 246,R.drawable.time_countdown_01				);
		iconResourceMap.put( 250,R.drawable.time_announcer_01				);
		iconResourceMap.put( 131,R.drawable.time_calendar_01					);
		iconResourceMap.put( 193,R.drawable.main_location_01					);
		iconResourceMap.put( 5000,R.drawable.contacts_contact_01				);
		iconResourceMap.put( 5001,R.drawable.smsbox_unread_01				);
		iconResourceMap.put( 5002,R.drawable.smsbox_read_01					);
		iconResourceMap.put( 5003,R.drawable.main_menu_01					);
		iconResourceMap.put( 5004,R.drawable.main_battery_01					);
		iconResourceMap.put( 5005,R.drawable.main_signal_01					);
		iconResourceMap.put( 5006,R.drawable.main_time_01					);
		iconResourceMap.put( 5007,R.drawable.filemanager_directory_01		);
		iconResourceMap.put( 5008,R.drawable.filemanager_file_01				);
		iconResourceMap.put( 5009,R.drawable.filemanager_back_01				);
		iconResourceMap.put( 5010,R.drawable.alarm_snooze_01				);
		iconResourceMap.put( 5011,R.drawable.alarm_tomorrow_01				);
		iconResourceMap.put( 5012,R.drawable.alarm_discard_01				);
		iconResourceMap.put( 5013,R.drawable.profiles_vibration_01			);
		iconResourceMap.put( 5014,R.drawable.profiles_quiet_01				);
		iconResourceMap.put( 5015,R.drawable.profiles_normal_01				);
		iconResourceMap.put( 5016,R.drawable.incomingcall_ringing_01			);
		iconResourceMap.put( 5017,R.drawable.incomingcall_ringing2_01		);
		iconResourceMap.put( 5018,R.drawable.duringcall_aloud_01				);
		iconResourceMap.put( 5050,R.drawable.duringcall_hangup_01			);
		iconResourceMap.put( 5019,R.drawable.email_unread_01				);
		iconResourceMap.put( 5020,R.drawable.email_read_01					);
		iconResourceMap.put( 5021,R.drawable.email_cachemore_01				);
		iconResourceMap.put( 5022,R.drawable.email_wait_01					);
		iconResourceMap.put( 5023,R.drawable.zsd_fails_01					);
		iconResourceMap.put( 5024,R.drawable.zsd_outages_01					);
		iconResourceMap.put( 5025,R.drawable.zsd_juicers_01					);
		iconResourceMap.put( 5026,R.drawable.zsd_reportfail_01				);
		iconResourceMap.put( 5027,R.drawable.zsd_failsphone_01				);
		iconResourceMap.put( 5028,R.drawable.zsd_customersphone_01			);
		iconResourceMap.put( 5029,R.drawable.zsd_web_01						);
		iconResourceMap.put( 5030,R.drawable.zsd_splash_01					);
		iconResourceMap.put( 5031,R.drawable.hangman00_01					);
		iconResourceMap.put( 5032,R.drawable.hangman01_01					);
		iconResourceMap.put( 5033,R.drawable.hangman02_01					);
		iconResourceMap.put( 5034,R.drawable.hangman03_01					);
		iconResourceMap.put( 5035,R.drawable.hangman04_01					);
		iconResourceMap.put( 5036,R.drawable.hangman05_01					);
		iconResourceMap.put( 5037,R.drawable.hangman06_01					);
		iconResourceMap.put( 5038,R.drawable.hangman07_01					);
		iconResourceMap.put( 5039,R.drawable.hangman08_01					);
		iconResourceMap.put( 5040,R.drawable.hangman09_01					);
		iconResourceMap.put( 5041,R.drawable.hangman10_01					);
		iconResourceMap.put( 5042,R.drawable.thanks_nadacny_fond_telekom_01 );
		iconResourceMap.put( 5043,R.drawable.thanks_nadacia_pontis_01		);
		iconResourceMap.put( 5051,R.drawable.thanks_slspfoundation01		);
		iconResourceMap.put( 5064,R.drawable.thanks_bauschfoundation01		);
		iconResourceMap.put( 5044,R.drawable.thanks_mondelez_sr_production_01 );
		iconResourceMap.put( 5045,R.drawable.thanks_cukru_production_01		);
		iconResourceMap.put( 5046,R.drawable.aemptylist_01					);
		iconResourceMap.put( 5047,R.drawable.achecked_01						);
		// Same fallback drawable as in every other loader, so getIconResourceId's fallback is the
		// same across variants.
		iconResourceMap.put( 5048,R.drawable.aicon							);
		iconResourceMap.put( 5049,R.drawable.nativeapps_logo_01				);
		iconResourceMap.put( 5052,R.drawable.skn_messages_01					);
		iconResourceMap.put( 5053,R.drawable.skn_find_books_01				);
		iconResourceMap.put( 5054,R.drawable.skn_find_magazines_01			);
		iconResourceMap.put( 5055,R.drawable.skn_downloaded_01				);
		iconResourceMap.put( 5056,R.drawable.skn_callto_01					);
		iconResourceMap.put( 5058,R.drawable.skn_web_01						);
		iconResourceMap.put( 5059,R.drawable.skn_rgb							);
		iconResourceMap.put( 5060,R.drawable.notification_corvus_01			);
		iconResourceMap.put( 5061,R.drawable.notification_skn_01				);
		iconResourceMap.put( 5062,R.drawable.multiselect_background_01		);
		iconResourceMap.put( 5063,R.drawable.multiselect_checkmark_01		);
		iconResourceMap.put(  222,R.drawable.system_restart_01				);
		iconResourceMap.put(  223,R.drawable.system_shutdown_01				);
		iconResourceMap.put( 5065,R.drawable.thanks_selrarex01				);
		iconResourceMap.put( 5066,R.drawable.thanks_meteoblue01				);
		iconResourceMap.put( 5067,R.drawable.thanks_pharminfo01				);
		iconResourceMap.put( 5068,R.drawable.weather_meteoblue_splash		);
		iconResourceMap.put( 5069,R.drawable.banknotes_selrarex_splash		);
		iconResourceMap.put( 5070,R.drawable.weather_info_01					);
		iconResourceMap.put( 5071,R.drawable.thanks_sknic01					);
		iconResourceMap.put( 5072,R.drawable.thanks_google01					);
		iconResourceMap.put( 5074,R.drawable.duringcall_microphone_01		);
		iconResourceMap.put(  523,R.drawable.duringcall_keyboard_01			);
		iconResourceMap.put(10042,R.drawable.duringcall_bluetooth_01			);
		iconResourceMap.put( 5075,R.drawable.duringcall_active_01			);
		iconResourceMap.put( 5076,R.drawable.duringcall_finished_01			);
		iconResourceMap.put( 5077,R.drawable.nativeapps_all_01				);
		iconResourceMap.put( 5078,R.drawable.duringcall_held_01				);
		iconResourceMap.put( 5073,R.drawable.main_activecalls_01				);
		iconResourceMap.put( 5079,R.drawable.aon_01							);
		iconResourceMap.put( 5080,R.drawable.aoff_01							);
		iconResourceMap.put( 5081,R.drawable.main_activemccall_01			);
		iconResourceMap.put( 5082,R.drawable.main_remotehelp_01				);
		iconResourceMap.put(  286,R.drawable.apr_applestore_01				);
		iconResourceMap.put(  287,R.drawable.apr_hapticdisplay_01			);
		iconResourceMap.put(  288,R.drawable.apr_higiene_01					);
		iconResourceMap.put(  289,R.drawable.apr_iphone_01					);
		// The last put for variant 1; the constructor runs this before initButtonColors.
		iconResourceMap.put(  290,R.drawable.apr_trashdetector_01			);
	}

	/*
        ---------------------------------------------------------------------------
        Sets up button colors for icon codes
        ---------------------------------------------------------------------------
     */
	public void initButtonColors()
	{
		// Rebuilds every pair from the current palette strings, so it must run after a palette
		// setter. Calling a setter later has no effect on buttons until this method runs again,
		// because the map holds parsed ints, not the strings.
		buttonColorMap.clear();

		// Each entry gets its own new array, so changing one array would not affect the others.
		// Any palette string that Color.parseColor rejects makes this method throw before the
		// remaining entries are stored.
		buttonColorMap.put( "\uf060", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf177", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf061", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf178", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf062", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf176", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		// This is the entry getButtonColors returns for any unknown code, so removing it would
		// make unknown codes come back as null.
		buttonColorMap.put( "\uf063", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf175", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf0b3", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf020", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf0b4", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf01f", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		// Success-group entries use successBackground and successText; in variant 1 that is
		// 0xFF47B247 with white text.
		buttonColorMap.put( "\uf00f", new int[] { Color.parseColor( successBackground ), Color.parseColor( successText ) } );
		// Danger-group entries; in variant 3 that is background 0xFF860000 with white text.
		buttonColorMap.put( "\uf112", new int[] { Color.parseColor( dangerBackground  ), Color.parseColor( dangerText  ) } );
		buttonColorMap.put( "\uf0e2", new int[] { Color.parseColor( dangerBackground  ), Color.parseColor( dangerText  ) } );
		buttonColorMap.put( "\uf03f", new int[] { Color.parseColor( dangerBackground  ), Color.parseColor( dangerText  ) } );
		buttonColorMap.put( "\uf095", new int[] { Color.parseColor( successBackground ), Color.parseColor( successText ) } );
		buttonColorMap.put( "\uf09f", new int[] { Color.parseColor( dangerBackground  ), Color.parseColor( dangerText  ) } );
		buttonColorMap.put( "\uf0b5", new int[] { Color.parseColor( successBackground ), Color.parseColor( successText ) } );
		buttonColorMap.put( "\uf130", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf11c", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf11f", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf04b", new int[] { Color.parseColor( successBackground ), Color.parseColor( successText ) } );
		buttonColorMap.put( "\uf050", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf049", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf04e", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf04a", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf051", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		buttonColorMap.put( "\uf048", new int[] { Color.parseColor( activeBackground  ), Color.parseColor( activeText  ) } );
		// Info-group entries; in variant 2 that is black with text 0xFFCCE7FF.
		buttonColorMap.put( "\uf04c", new int[] { Color.parseColor( infoBackground    ), Color.parseColor( infoText    ) } );
		buttonColorMap.put( "\uf04d", new int[] { Color.parseColor( infoBackground    ), Color.parseColor( infoText    ) } );
		buttonColorMap.put( "\uf111", new int[] { Color.parseColor( dangerBackground  ), Color.parseColor( dangerText  ) } );
		buttonColorMap.put( "\uf064", new int[] { Color.parseColor( successBackground ), Color.parseColor( successText ) } );
		buttonColorMap.put( "\uf01e", new int[] { Color.parseColor( successBackground ), Color.parseColor( successText ) } );
		buttonColorMap.put( "\uf030", new int[] { Color.parseColor( infoBackground    ), Color.parseColor( infoText    ) } );
		// Used only when this code's button is not activated; an activated button with this text
		// takes the activeBackground and activeText pair in styleButton instead.
		buttonColorMap.put( "\uf0c9", new int[] { Color.parseColor( focusBackground   ), Color.parseColor( focusText   ) } );
		// The last entry; the map ends with 37 keys, well under its 96-entry resize threshold.
		buttonColorMap.put( "\uf002", new int[] { Color.parseColor( infoBackground    ), Color.parseColor( infoText    ) } );
	}

	/*
        ---------------------------------------------------------------------------
        Sets variant 3 colors
        ---------------------------------------------------------------------------
     */
	public void setVariant3Colors()
	{
		// Fills the variant 3 palette, with a white screen. It differs from variant 4 only in
		// screenBackground, listTextColor, selectedTextColor, dividerColor, linkColor,
		// subtitleColor and hintColor.
		screenBackground          =     "#ffffffff";
        titleBackground           =     "#ff570057";
        alertBackground           =     "#ff860000";
        highlightColor            =     "#ffffba31";
        successColor              =     "#ff0a580a";
        accentColor               =     "#ffba31";
		// The constructor copies this grey into bodyText, making variant 3 the only one whose body
		// text is not pure black or white.
		listTextColor             =     "#b3b3b3";
        headerTextColor           =     "#000000";
        iconTintColor             =     "#ffffba31";
        borderColor               =     "#ff860000";
        primaryTextColor          =     "#000000";
        pressedColor              =     "#ff000000";
        normalBackground          =     "#ffffffff";
        // Background for the activated special-code button and for the activeBackground group, the
        // same orange as variant 4.
        activeBackground          =     "#ffffba31";
        infoBackground            =     "#ff16166a";
        successBackground         =     "#ff0a580a";
        dangerBackground          =     "#ff860000";
        focusBackground           =     "#ffffffff";
        defaultText               =     "#ffffff";
        strokeColor               =     "#ffffff";
        cautionColor              =     "#000000";
        warningTextColor          =     "#ffffff";
        // The constructor copies this into labelColor, giving dark purple labels on the white
        // screen.
        selectedTextColor         =     "#570057";
        dividerColor              =     "#000000";
        // The constructor copies this into valueColor, so values show in black.
        linkColor                 =     "#000000";
        errorColor                =     "#ff0000";
        subtitleColor             =     "#000000";
        hintColor                 =     "#16166a";
        disabledColor             =     "#000000";
        shadowColor               =     "#ffffff";
        // normalText and activeText are both black, so activated buttons show black text in either
        // branch of styleButton.
        normalText                =     "#000000";
        activeText                =     "#000000";
        infoText                  =     "#ffffff";
        successText               =     "#ffffff";
        dangerText                =     "#ffffff";
        focusText                 =     "#000000";
	}

	/*
        ---------------------------------------------------------------------------
        Loads icons for variant 3
        ---------------------------------------------------------------------------
     */
	public void loadIconsVariant3()
	{
		// Clears first so no drawable from an earlier variant stays in the table.
		iconResourceMap.clear();

		// Variant 3 maps most keys to the drawables whose names end in _04, while variant 4 uses
		// the _03 set.
		iconResourceMap.put( 106,R.drawable.menu_phone_04					);
		iconResourceMap.put( 109,R.drawable.menu_contacts_04					);
		iconResourceMap.put( 111,R.drawable.menu_register_04					);
		iconResourceMap.put( 110,R.drawable.menu_messages_04					);
		iconResourceMap.put( 163,R.drawable.apps_email_04					);
		iconResourceMap.put( 113,R.drawable.menu_profiles_04					);
		iconResourceMap.put( 116,R.drawable.menu_apps_04						);
		iconResourceMap.put( 114,R.drawable.menu_settings_04					);
		iconResourceMap.put( 143,R.drawable.menu_help_04						);
		iconResourceMap.put( 224,R.drawable.menu_system_04					);
		iconResourceMap.put( 221,R.drawable.menu_phonestate04				);
		iconResourceMap.put( 125,R.drawable.register_outgoing_04				);
		iconResourceMap.put( 126,R.drawable.register_missed_04				);
		iconResourceMap.put( 127,R.drawable.register_incoming_04				);
		iconResourceMap.put( 128,R.drawable.register_other_04				);
		iconResourceMap.put( 121,R.drawable.messages_new_04					);
		iconResourceMap.put( 122,R.drawable.messages_inbox_04				);
		iconResourceMap.put( 123,R.drawable.messages_sent_04					);
		iconResourceMap.put( 124,R.drawable.messages_error_04				);
		iconResourceMap.put( 134,R.drawable.profiles_normal_04				);
		iconResourceMap.put( 133,R.drawable.profiles_quiet_04				);
		iconResourceMap.put( 132,R.drawable.profiles_vibration_04			);
		iconResourceMap.put( 150,R.drawable.apps_notes_04					);
		iconResourceMap.put( 154,R.drawable.apps_library_04					);
		iconResourceMap.put( 181,R.drawable.apps_downloadbooks_04			);
		iconResourceMap.put( 175,R.drawable.apps_tagger_04					);
		iconResourceMap.put( 112,R.drawable.apps_time_04						);
		iconResourceMap.put( 115,R.drawable.apps_filemanager_04				);
		iconResourceMap.put( 118,R.drawable.apps_game15_04					);
		iconResourceMap.put( 161,R.drawable.apps_gameballs_04				);
		iconResourceMap.put( 180,R.drawable.apps_zsd_04						);
		iconResourceMap.put( 164,R.drawable.apps_sport_04					);
		iconResourceMap.put( 149,R.drawable.apps_lightdetector_04			);
		iconResourceMap.put( 151,R.drawable.apps_torch_04					);
		iconResourceMap.put( 158,R.drawable.apps_calculator_04				);
		iconResourceMap.put( 159,R.drawable.apps_soundrecorder_04			);
		iconResourceMap.put( 156,R.drawable.apps_audioplayer_04				);
		iconResourceMap.put( 120,R.drawable.menu_nativeapps_04				);
		iconResourceMap.put( 191,R.drawable.apps_rssreader_04				);
		iconResourceMap.put( 192,R.drawable.apps_magnifier_04				);
		iconResourceMap.put( 195,R.drawable.apps_hangman_04					);
		iconResourceMap.put( 205,R.drawable.apps_thingsfinder_04				);
		iconResourceMap.put( 210,R.drawable.apps_skn_04						);
		iconResourceMap.put( 211,R.drawable.main_notifications_04			);
		iconResourceMap.put( 219,R.drawable.apps_notepad_04					);
		iconResourceMap.put( 213,R.drawable.apps_colortest_04				);
		iconResourceMap.put( 215,R.drawable.apps_gamegestures_04			);
		iconResourceMap.put( 217,R.drawable.apps_medicineman_04				);
		iconResourceMap.put( 220,R.drawable.apps_navigator_04				);
		iconResourceMap.put( 231,R.drawable.apps_banknotes_04				);
		iconResourceMap.put( 228,R.drawable.apps_macros_04					);
		iconResourceMap.put( 232,R.drawable.apps_weather_04					);
		iconResourceMap.put( 237,R.drawable.apps_radio_04					);
		iconResourceMap.put( 236,R.drawable.apps_timetables_04				);
		iconResourceMap.put( 256,R.drawable.apps_ocr04						);
		iconResourceMap.put( 269,R.drawable.apps_mycorvus_04				);
		iconResourceMap.put( 266,R.drawable.apps_remotehelp_04				);
		iconResourceMap.put( 274,R.drawable.apps_accounting_04				);
		iconResourceMap.put( 280,R.drawable.apps_translator_04				);
		iconResourceMap.put( 100,R.drawable.settings_environment_04			);
		iconResourceMap.put( 102,R.drawable.settings_speech_04				);
		iconResourceMap.put( 103,R.drawable.settings_volume_04				);
		iconResourceMap.put( 108,R.drawable.settings_tones_04				);
		iconResourceMap.put( 101,R.drawable.settings_display_04				);
		iconResourceMap.put( 117,R.drawable.settings_duringcall_04			);
		iconResourceMap.put( 119,R.drawable.settings_screenreader_04			);
		iconResourceMap.put( 139,R.drawable.settings_networks_04				);
		iconResourceMap.put( 199,R.drawable.settings_gestures_04				);
		iconResourceMap.put( 155,R.drawable.settings_keyboards_04			);
		iconResourceMap.put( 165,R.drawable.settings_android_04				);
		iconResourceMap.put( 212,R.drawable.settings_notifications_04		);
		iconResourceMap.put( 263,R.drawable.settings_modules_04				);
		iconResourceMap.put( 285,R.drawable.settings_importexport_04			);
		iconResourceMap.put( 183,R.drawable.help_gestures_04					);
		iconResourceMap.put( 135,R.drawable.help_aboutphone_04				);
		iconResourceMap.put( 136,R.drawable.help_aboutapp_04					);
		iconResourceMap.put( 179,R.drawable.help_verifysettings_04			);
		iconResourceMap.put( 197,R.drawable.help_thanks_04					);
		iconResourceMap.put( 137,R.drawable.help_license_04					);
		iconResourceMap.put( 138,R.drawable.help_updates_04					);
		iconResourceMap.put( 214,R.drawable.help_trainer_04					);
		iconResourceMap.put( 244,R.drawable.help_voicecommands_04			);
		iconResourceMap.put( 267,R.drawable.help_userregistration_04			);
		iconResourceMap.put( 251,R.drawable.time_setalarm_04					);
		iconResourceMap.put( 249,R.drawable.time_stopwatch_04				);
		iconResourceMap.put( 246,R.drawable.time_countdown_04				);
		iconResourceMap.put( 250,R.drawable.time_announcer_04				);
		iconResourceMap.put( 131,R.drawable.time_calendar_04					);
		iconResourceMap.put( 193,R.drawable.main_location_04					);
		iconResourceMap.put( 5000,R.drawable.contacts_contact_04				);
		iconResourceMap.put( 5001,R.drawable.smsbox_unread_04				);
		iconResourceMap.put( 5002,R.drawable.smsbox_read_04					);
		iconResourceMap.put( 5003,R.drawable.main_menu_04					);
		iconResourceMap.put( 5004,R.drawable.main_battery_04					);
		iconResourceMap.put( 5005,R.drawable.main_signal_04					);
		iconResourceMap.put( 5006,R.drawable.main_time_04					);
		iconResourceMap.put( 5007,R.drawable.filemanager_directory_04		);
		iconResourceMap.put( 5008,R.drawable.filemanager_file_04				);
		iconResourceMap.put( 5009,R.drawable.filemanager_back_04				);
		iconResourceMap.put( 5010,R.drawable.alarm_snooze_04				);
		iconResourceMap.put( 5011,R.drawable.alarm_tomorrow_04				);
		iconResourceMap.put( 5012,R.drawable.alarm_discard_04				);
		iconResourceMap.put( 5013,R.drawable.profiles_vibration_04			);
		iconResourceMap.put( 5014,R.drawable.profiles_quiet_04				);
		iconResourceMap.put( 5015,R.drawable.profiles_normal_04				);
		iconResourceMap.put( 5016,R.drawable.incomingcall_ringing_04			);
		iconResourceMap.put( 5017,R.drawable.incomingcall_ringing2_04		);
		iconResourceMap.put( 5018,R.drawable.duringcall_aloud_04				);
		iconResourceMap.put( 5050,R.drawable.duringcall_hangup_04			);
		iconResourceMap.put( 5019,R.drawable.email_unread_04				);
		iconResourceMap.put( 5020,R.drawable.email_read_04					);
		iconResourceMap.put( 5021,R.drawable.email_cachemore_04				);
		iconResourceMap.put( 5022,R.drawable.email_wait_04					);
		iconResourceMap.put( 5023,R.drawable.zsd_fails_04					);
		iconResourceMap.put( 5024,R.drawable.zsd_outages_04					);
		iconResourceMap.put( 5025,R.drawable.zsd_juicers_04					);
		iconResourceMap.put( 5026,R.drawable.zsd_reportfail_04				);
		iconResourceMap.put( 5027,R.drawable.zsd_failsphone_04				);
		iconResourceMap.put( 5028,R.drawable.zsd_customersphone_04			);
		iconResourceMap.put( 5029,R.drawable.zsd_web_04						);
		iconResourceMap.put( 5030,R.drawable.zsd_splash_04					);
		iconResourceMap.put( 5031,R.drawable.hangman00_04					);
		iconResourceMap.put( 5032,R.drawable.hangman01_04					);
		iconResourceMap.put( 5033,R.drawable.hangman02_04					);
		iconResourceMap.put( 5034,R.drawable.hangman03_04					);
		iconResourceMap.put( 5035,R.drawable.hangman04_04					);
		iconResourceMap.put( 5036,R.drawable.hangman05_04					);
		iconResourceMap.put( 5037,R.drawable.hangman06_04					);
		iconResourceMap.put( 5038,R.drawable.hangman07_04					);
		iconResourceMap.put( 5039,R.drawable.hangman08_04					);
		iconResourceMap.put( 5040,R.drawable.hangman09_04					);
		iconResourceMap.put( 5041,R.drawable.hangman10_04					);
		// Entries without a variant suffix repeat the same drawables as the other loaders.
		iconResourceMap.put( 5042,R.drawable.thanks_nadacny_fond_telekom_01 );
		iconResourceMap.put( 5043,R.drawable.thanks_nadacia_pontis_01		);
		iconResourceMap.put( 5051,R.drawable.thanks_slspfoundation01		);
		iconResourceMap.put( 5064,R.drawable.thanks_bauschfoundation01		);
		iconResourceMap.put( 5044,R.drawable.thanks_mondelez_sr_production_01 );
		iconResourceMap.put( 5045,R.drawable.thanks_cukru_production_01		);
		iconResourceMap.put( 5046,R.drawable.aemptylist_04					);
		iconResourceMap.put( 5047,R.drawable.achecked_04						);
		// Same fallback drawable as in every loader, so an unknown key looks the same whatever
		// variant is active.
		iconResourceMap.put( 5048,R.drawable.aicon							);
		iconResourceMap.put( 5049,R.drawable.nativeapps_logo_04				);
		iconResourceMap.put( 5052,R.drawable.skn_messages_04					);
		iconResourceMap.put( 5053,R.drawable.skn_find_books_04				);
		iconResourceMap.put( 5054,R.drawable.skn_find_magazines_04			);
		iconResourceMap.put( 5055,R.drawable.skn_downloaded_04				);
		iconResourceMap.put( 5056,R.drawable.skn_callto_04					);
		iconResourceMap.put( 5058,R.drawable.skn_web_04						);
		iconResourceMap.put( 5059,R.drawable.skn_rgb							);
		iconResourceMap.put( 5060,R.drawable.notification_corvus_04			);
		iconResourceMap.put( 5061,R.drawable.notification_skn_04				);
		iconResourceMap.put( 5062,R.drawable.multiselect_background_04		);
		iconResourceMap.put( 5063,R.drawable.multiselect_checkmark_04		);
		iconResourceMap.put(  222,R.drawable.system_restart_04				);
		iconResourceMap.put(  223,R.drawable.system_shutdown_04				);
		iconResourceMap.put( 5065,R.drawable.thanks_selrarex01				);
		iconResourceMap.put( 5066,R.drawable.thanks_meteoblue01				);
		iconResourceMap.put( 5067,R.drawable.thanks_pharminfo01				);
		iconResourceMap.put( 5068,R.drawable.weather_meteoblue_splash		);
		iconResourceMap.put( 5069,R.drawable.banknotes_selrarex_splash		);
		iconResourceMap.put( 5070,R.drawable.weather_info_04					);
		iconResourceMap.put( 5071,R.drawable.thanks_sknic01					);
		iconResourceMap.put( 5072,R.drawable.thanks_google01					);
		iconResourceMap.put( 5074,R.drawable.duringcall_microphone_04		);
		iconResourceMap.put(  523,R.drawable.duringcall_keyboard_04			);
		iconResourceMap.put(10042,R.drawable.duringcall_bluetooth_04			);
		iconResourceMap.put( 5075,R.drawable.duringcall_active_04			);
		iconResourceMap.put( 5076,R.drawable.duringcall_finished_04			);
		iconResourceMap.put( 5077,R.drawable.nativeapps_all_04				);
		iconResourceMap.put( 5078,R.drawable.duringcall_held_04				);
		iconResourceMap.put( 5073,R.drawable.main_activecalls_04				);
		iconResourceMap.put( 5079,R.drawable.aon_04							);
		iconResourceMap.put( 5080,R.drawable.aoff_04							);
		iconResourceMap.put( 5081,R.drawable.main_activemccall_04			);
		iconResourceMap.put( 5082,R.drawable.main_remotehelp_04				);
		iconResourceMap.put(  286,R.drawable.apr_applestore_04				);
		iconResourceMap.put(  287,R.drawable.apr_hapticdisplay_04			);
		iconResourceMap.put(  288,R.drawable.apr_higiene_04					);
		iconResourceMap.put(  289,R.drawable.apr_iphone_04					);
		// The last put for variant 3.
		iconResourceMap.put(  290,R.drawable.apr_trashdetector_04			);
	}

	/*
        ---------------------------------------------------------------------------
        Sets variant 4 colors
        ---------------------------------------------------------------------------
     */
	public void setVariant4Colors()
	{
		// Fills the variant 4 palette, reached by every setting value other than 1, 2 and 3. The
		// screen is black and the button colours match variant 3.
		screenBackground          =     "#ff000000";
        titleBackground           =     "#ff570057";
        alertBackground           =     "#ff860000";
        highlightColor            =     "#ffffba31";
        successColor              =     "#ff0a580a";
        accentColor               =     "#ffba31";
		// The constructor copies this white into bodyText.
		listTextColor             =     "#ffffff";
        headerTextColor           =     "#000000";
        iconTintColor             =     "#ffffba31";
        borderColor               =     "#ff860000";
        primaryTextColor          =     "#000000";
        pressedColor              =     "#ff000000";
        normalBackground          =     "#ffffffff";
        activeBackground          =     "#ffffba31";
        infoBackground            =     "#ff16166a";
        successBackground         =     "#ff0a580a";
        dangerBackground          =     "#ff860000";
        focusBackground           =     "#ffffffff";
        defaultText               =     "#ffffff";
        strokeColor               =     "#ffffff";
        cautionColor              =     "#000000";
        warningTextColor          =     "#ffffff";
        // The constructor copies this into labelColor, so labels share the orange of
        // activeBackground.
        selectedTextColor         =     "#ffba31";
        dividerColor              =     "#7cc2f8";
        // The constructor copies this into valueColor, so values show white on the black screen.
        linkColor                 =     "#ffffff";
        errorColor                =     "#ff0000";
        subtitleColor             =     "#ffffff";
        // hintColor matches dividerColor in this variant.
        hintColor                 =     "#7cc2f8";
        disabledColor             =     "#000000";
        shadowColor               =     "#ffffff";
        normalText                =     "#000000";
        activeText                =     "#000000";
        infoText                  =     "#ffffff";
        successText               =     "#ffffff";
        dangerText                =     "#ffffff";
        focusText                 =     "#000000";
	}

	/*
        ---------------------------------------------------------------------------
        Loads icons for variant 4
        ---------------------------------------------------------------------------
     */
	public void loadIconsVariant4()
	{
		// Clears first so no drawable from an earlier variant stays in the table.
		iconResourceMap.clear();

		// Variant 4 maps most keys to the drawables whose names end in _03.
		iconResourceMap.put( 106,R.drawable.menu_phone_03					);
		iconResourceMap.put( 109,R.drawable.menu_contacts_03					);
		iconResourceMap.put( 111,R.drawable.menu_register_03					);
		iconResourceMap.put( 110,R.drawable.menu_messages_03					);
		iconResourceMap.put( 163,R.drawable.apps_email_03					);
		iconResourceMap.put( 113,R.drawable.menu_profiles_03					);
		iconResourceMap.put( 116,R.drawable.menu_apps_03						);
		iconResourceMap.put( 114,R.drawable.menu_settings_03					);
		iconResourceMap.put( 143,R.drawable.menu_help_03						);
		iconResourceMap.put( 224,R.drawable.menu_system_03					);
		iconResourceMap.put( 221,R.drawable.menu_phonestate03				);
		iconResourceMap.put( 125,R.drawable.register_outgoing_03				);
		iconResourceMap.put( 126,R.drawable.register_missed_03				);
		iconResourceMap.put( 127,R.drawable.register_incoming_03				);
		iconResourceMap.put( 128,R.drawable.register_other_03				);
		iconResourceMap.put( 121,R.drawable.messages_new_03					);
		iconResourceMap.put( 122,R.drawable.messages_inbox_03				);
		iconResourceMap.put( 123,R.drawable.messages_sent_03					);
		iconResourceMap.put( 124,R.drawable.messages_error_03				);
		iconResourceMap.put( 134,R.drawable.profiles_normal_03				);
		iconResourceMap.put( 133,R.drawable.profiles_quiet_03				);
		iconResourceMap.put( 132,R.drawable.profiles_vibration_03			);
		iconResourceMap.put( 150,R.drawable.apps_notes_03					);
		iconResourceMap.put( 154,R.drawable.apps_library_03					);
		iconResourceMap.put( 181,R.drawable.apps_downloadbooks_03			);
		iconResourceMap.put( 175,R.drawable.apps_tagger_03					);
		iconResourceMap.put( 112,R.drawable.apps_time_03						);
		iconResourceMap.put( 115,R.drawable.apps_filemanager_03				);
		iconResourceMap.put( 118,R.drawable.apps_game15_03					);
		iconResourceMap.put( 161,R.drawable.apps_gameballs_03				);
		iconResourceMap.put( 180,R.drawable.apps_zsd_03						);
		iconResourceMap.put( 164,R.drawable.apps_sport_03					);
		iconResourceMap.put( 149,R.drawable.apps_lightdetector_03			);
		iconResourceMap.put( 151,R.drawable.apps_torch_03					);
		iconResourceMap.put( 158,R.drawable.apps_calculator_03				);
		iconResourceMap.put( 159,R.drawable.apps_soundrecorder_03			);
		iconResourceMap.put( 156,R.drawable.apps_audioplayer_03				);
		iconResourceMap.put( 120,R.drawable.menu_nativeapps_03				);
		iconResourceMap.put( 191,R.drawable.apps_rssreader_03				);
		iconResourceMap.put( 192,R.drawable.apps_magnifier_03				);
		iconResourceMap.put( 195,R.drawable.apps_hangman_03					);
		iconResourceMap.put( 205,R.drawable.apps_thingsfinder_03				);
		iconResourceMap.put( 210,R.drawable.apps_skn_03						);
		iconResourceMap.put( 211,R.drawable.main_notifications_03			);
		iconResourceMap.put( 219,R.drawable.apps_notepad_03					);
		iconResourceMap.put( 213,R.drawable.apps_colortest_03				);
		iconResourceMap.put( 215,R.drawable.apps_gamegestures_03			);
		iconResourceMap.put( 217,R.drawable.apps_medicineman_03				);
		iconResourceMap.put( 220,R.drawable.apps_navigator_03				);
		iconResourceMap.put( 231,R.drawable.apps_banknotes_03				);
		iconResourceMap.put( 228,R.drawable.apps_macros_03					);
		iconResourceMap.put( 232,R.drawable.apps_weather_03					);
		iconResourceMap.put( 237,R.drawable.apps_radio_03					);
		iconResourceMap.put( 236,R.drawable.apps_timetables_03				);
		iconResourceMap.put( 256,R.drawable.apps_ocr03						);
		iconResourceMap.put( 269,R.drawable.apps_mycorvus_03				);
		iconResourceMap.put( 266,R.drawable.apps_remotehelp_03				);
		iconResourceMap.put( 274,R.drawable.apps_accounting_03				);
		iconResourceMap.put( 280,R.drawable.apps_translator_03				);
		iconResourceMap.put( 100,R.drawable.settings_environment_03			);
		iconResourceMap.put( 102,R.drawable.settings_speech_03				);
		iconResourceMap.put( 103,R.drawable.settings_volume_03				);
		iconResourceMap.put( 108,R.drawable.settings_tones_03				);
		iconResourceMap.put( 101,R.drawable.settings_display_03				);
		iconResourceMap.put( 117,R.drawable.settings_duringcall_03			);
		iconResourceMap.put( 119,R.drawable.settings_screenreader_03			);
		iconResourceMap.put( 139,R.drawable.settings_networks_03				);
		iconResourceMap.put( 199,R.drawable.settings_gestures_03				);
		iconResourceMap.put( 155,R.drawable.settings_keyboards_03			);
		iconResourceMap.put( 165,R.drawable.settings_android_03				);
		iconResourceMap.put( 212,R.drawable.settings_notifications_03		);
		iconResourceMap.put( 263,R.drawable.settings_modules_03				);
		iconResourceMap.put( 285,R.drawable.settings_importexport_03			);
		iconResourceMap.put( 183,R.drawable.help_gestures_03					);
		iconResourceMap.put( 135,R.drawable.help_aboutphone_03				);
		iconResourceMap.put( 136,R.drawable.help_aboutapp_03					);
		iconResourceMap.put( 179,R.drawable.help_verifysettings_03			);
		iconResourceMap.put( 197,R.drawable.help_thanks_03					);
		iconResourceMap.put( 137,R.drawable.help_license_03					);
		iconResourceMap.put( 138,R.drawable.help_updates_03					);
		iconResourceMap.put( 214,R.drawable.help_trainer_03					);
		iconResourceMap.put( 244,R.drawable.help_voicecommands_03			);
		iconResourceMap.put( 267,R.drawable.help_userregistration_03			);
		iconResourceMap.put( 251,R.drawable.time_setalarm_03					);
		iconResourceMap.put( 249,R.drawable.time_stopwatch_03				);
		iconResourceMap.put( 246,R.drawable.time_countdown_03				);
		iconResourceMap.put( 250,R.drawable.time_announcer_03				);
		iconResourceMap.put( 131,R.drawable.time_calendar_03					);
		iconResourceMap.put( 193,R.drawable.main_location_03					);
		iconResourceMap.put( 5000,R.drawable.contacts_contact_03				);
		iconResourceMap.put( 5001,R.drawable.smsbox_unread_03				);
		iconResourceMap.put( 5002,R.drawable.smsbox_read_03					);
		iconResourceMap.put( 5003,R.drawable.main_menu_03					);
		iconResourceMap.put( 5004,R.drawable.main_battery_03					);
		iconResourceMap.put( 5005,R.drawable.main_signal_03					);
		iconResourceMap.put( 5006,R.drawable.main_time_03					);
		iconResourceMap.put( 5007,R.drawable.filemanager_directory_03		);
		iconResourceMap.put( 5008,R.drawable.filemanager_file_03				);
		iconResourceMap.put( 5009,R.drawable.filemanager_back_03				);
		iconResourceMap.put( 5010,R.drawable.alarm_snooze_03				);
		iconResourceMap.put( 5011,R.drawable.alarm_tomorrow_03				);
		iconResourceMap.put( 5012,R.drawable.alarm_discard_03				);
		iconResourceMap.put( 5013,R.drawable.profiles_vibration_03			);
		iconResourceMap.put( 5014,R.drawable.profiles_quiet_03				);
		iconResourceMap.put( 5015,R.drawable.profiles_normal_03				);
		iconResourceMap.put( 5016,R.drawable.incomingcall_ringing_03			);
		iconResourceMap.put( 5017,R.drawable.incomingcall_ringing2_03		);
		iconResourceMap.put( 5018,R.drawable.duringcall_aloud_03				);
		iconResourceMap.put( 5050,R.drawable.duringcall_hangup_03			);
		iconResourceMap.put( 5019,R.drawable.email_unread_03				);
		iconResourceMap.put( 5020,R.drawable.email_read_03					);
		iconResourceMap.put( 5021,R.drawable.email_cachemore_03				);
		iconResourceMap.put( 5022,R.drawable.email_wait_03					);
		iconResourceMap.put( 5023,R.drawable.zsd_fails_03					);
		iconResourceMap.put( 5024,R.drawable.zsd_outages_03					);
		iconResourceMap.put( 5025,R.drawable.zsd_juicers_03					);
		iconResourceMap.put( 5026,R.drawable.zsd_reportfail_03				);
		iconResourceMap.put( 5027,R.drawable.zsd_failsphone_03				);
		iconResourceMap.put( 5028,R.drawable.zsd_customersphone_03			);
		iconResourceMap.put( 5029,R.drawable.zsd_web_03						);
		iconResourceMap.put( 5030,R.drawable.zsd_splash_03					);
		iconResourceMap.put( 5031,R.drawable.hangman00_03					);
		iconResourceMap.put( 5032,R.drawable.hangman01_03					);
		iconResourceMap.put( 5033,R.drawable.hangman02_03					);
		iconResourceMap.put( 5034,R.drawable.hangman03_03					);
		iconResourceMap.put( 5035,R.drawable.hangman04_03					);
		iconResourceMap.put( 5036,R.drawable.hangman05_03					);
		iconResourceMap.put( 5037,R.drawable.hangman06_03					);
		iconResourceMap.put( 5038,R.drawable.hangman07_03					);
		iconResourceMap.put( 5039,R.drawable.hangman08_03					);
		iconResourceMap.put( 5040,R.drawable.hangman09_03					);
		iconResourceMap.put( 5041,R.drawable.hangman10_03					);
		iconResourceMap.put( 5042,R.drawable.thanks_nadacny_fond_telekom_01 );
		iconResourceMap.put( 5043,R.drawable.thanks_nadacia_pontis_01		);
		iconResourceMap.put( 5051,R.drawable.thanks_slspfoundation01		);
		iconResourceMap.put( 5064,R.drawable.thanks_bauschfoundation01		);
		iconResourceMap.put( 5044,R.drawable.thanks_mondelez_sr_production_01 );
		iconResourceMap.put( 5045,R.drawable.thanks_cukru_production_01		);
		iconResourceMap.put( 5046,R.drawable.aemptylist_03					);
		iconResourceMap.put( 5047,R.drawable.achecked_03						);
		// Same fallback drawable as in every loader.
		iconResourceMap.put( 5048,R.drawable.aicon							);
		iconResourceMap.put( 5049,R.drawable.nativeapps_logo_03				);
		iconResourceMap.put( 5052,R.drawable.skn_messages_03					);
		iconResourceMap.put( 5053,R.drawable.skn_find_books_03				);
		iconResourceMap.put( 5054,R.drawable.skn_find_magazines_03			);
		iconResourceMap.put( 5055,R.drawable.skn_downloaded_03				);
		iconResourceMap.put( 5056,R.drawable.skn_callto_03					);
		iconResourceMap.put( 5058,R.drawable.skn_web_03						);
		iconResourceMap.put( 5059,R.drawable.skn_rgb							);
		iconResourceMap.put( 5060,R.drawable.notification_corvus_03			);
		iconResourceMap.put( 5061,R.drawable.notification_skn_03				);
		iconResourceMap.put( 5062,R.drawable.multiselect_background_03		);
		iconResourceMap.put( 5063,R.drawable.multiselect_checkmark_03		);
		iconResourceMap.put(  222,R.drawable.system_restart_03				);
		iconResourceMap.put(  223,R.drawable.system_shutdown_03				);
		iconResourceMap.put( 5065,R.drawable.thanks_selrarex01				);
		iconResourceMap.put( 5066,R.drawable.thanks_meteoblue01				);
		iconResourceMap.put( 5067,R.drawable.thanks_pharminfo01				);
		iconResourceMap.put( 5068,R.drawable.weather_meteoblue_splash		);
		iconResourceMap.put( 5069,R.drawable.banknotes_selrarex_splash		);
		iconResourceMap.put( 5070,R.drawable.weather_info_03					);
		iconResourceMap.put( 5071,R.drawable.thanks_sknic01					);
		iconResourceMap.put( 5072,R.drawable.thanks_google01					);
		iconResourceMap.put( 5074,R.drawable.duringcall_microphone_03		);
		iconResourceMap.put(  523,R.drawable.duringcall_keyboard_03			);
		iconResourceMap.put(10042,R.drawable.duringcall_bluetooth_03			);
		iconResourceMap.put( 5075,R.drawable.duringcall_active_03			);
		iconResourceMap.put( 5076,R.drawable.duringcall_finished_03			);
		iconResourceMap.put( 5077,R.drawable.nativeapps_all_03				);
		iconResourceMap.put( 5078,R.drawable.duringcall_held_03				);
		iconResourceMap.put( 5073,R.drawable.main_activecalls_03				);
		iconResourceMap.put( 5079,R.drawable.aon_03							);
		iconResourceMap.put( 5080,R.drawable.aoff_03							);
		iconResourceMap.put( 5081,R.drawable.main_activemccall_03			);
		iconResourceMap.put( 5082,R.drawable.main_remotehelp_03				);
		iconResourceMap.put(  286,R.drawable.apr_applestore_03				);
		iconResourceMap.put(  287,R.drawable.apr_hapticdisplay_03			);
		iconResourceMap.put(  288,R.drawable.apr_higiene_03					);
		iconResourceMap.put(  289,R.drawable.apr_iphone_03					);
		// The last put for variant 4; after it the table holds the same key set as the other
		// loaders, so getIconResourceId resolves the same keys whatever variant is chosen.
		iconResourceMap.put(  290,R.drawable.apr_trashdetector_03			);
	}
}
