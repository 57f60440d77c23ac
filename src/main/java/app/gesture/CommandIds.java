/*
 * Maps each command id to its display-name string resource and marks which command ids count as
 * dynamic functions. A command id is its index in nameResIds plus 1000, so 1000 is the first entry
 * and names the undefined command. GestureMapper uses these arrays to name commands and to filter
 * its action list. In that mapper, 1000 is also the fallback id for lookups that find nothing.
 */
package app.gesture;

import java.util.Arrays;
import java.util.TreeSet;

import sk.rentario.corvus.R;

/**
 * Every implementer inherits these constants unqualified. For example,
 * GestureMapper.getCommandName turns id 1024 into index 24, which is R.string.msg_nextheading.
 * Adding a command means appending to nameResIds, because inserting in the middle would shift
 * every later id.
 */
public interface CommandIds {

	// The array index plus 1000 is the command id
	int[] nameResIds =
	{
		R.string.msg_undefined, R.string.msg_nextobject, R.string.msg_prevobject, R.string.msg_enter,
		R.string.msg_back, R.string.msg_home, R.string.msg_recents, R.string.msg_notifications,
		R.string.msg_quicksettings, R.string.msg_scrollup, R.string.msg_scrolldown,
		R.string.msg_skipbeforelargeobject, R.string.msg_skipafterlargeobject, R.string.msg_opencontextmenu,
		R.string.msg_openactionsmenu, R.string.msg_nextbutton, R.string.msg_prevbutton, R.string.msg_nextcheckbox,
		R.string.msg_prevcheckbox, R.string.msg_nextedit, R.string.msg_prevedit, R.string.msg_nextslider,
		R.string.msg_prevslider, R.string.msg_startsayall, R.string.msg_nextheading, R.string.msg_prevheading,
		R.string.msg_nexth1, R.string.msg_prevh1, R.string.msg_nexth2, R.string.msg_prevh2, R.string.msg_nexth3,
		R.string.msg_prevh3, R.string.msg_nexth4, R.string.msg_prevh4, R.string.msg_nexth5, R.string.msg_prevh5,
		R.string.msg_nexth6, R.string.msg_prevh6, R.string.msg_nextlink, R.string.msg_prevlink,
		R.string.msg_nexttable, R.string.msg_prevtable, R.string.msg_nextlist, R.string.msg_prevlist,
		R.string.msg_nextformfield, R.string.msg_prevformfield, R.string.msg_nextspecificobject,
		R.string.msg_prevspecificobject, R.string.msg_nextiteminlistofspecificobjects,
		R.string.msg_previteminlistofspecificobjects, R.string.msg_showobjectinedit,
		R.string.msg_increasespeechvolume, R.string.msg_decreasespeechvolume, R.string.msg_increasemediavolume,
		R.string.msg_decreasemediavolume, R.string.msg_increasebothvolumes, R.string.msg_decreasebothvolumes,
		R.string.msg_increaseselectedvolume, R.string.msg_decreaseselectedvolume, R.string.msg_changevolumemode,
		R.string.msg_toggleshading, R.string.msg_mediafastforward, R.string.msg_medianext, R.string.msg_mediapause,
		R.string.msg_mediaplay, R.string.msg_mediaplaypause, R.string.msg_mediaprevious, R.string.msg_mediarecord,
		R.string.msg_mediarewind, R.string.msg_mediastop, R.string.msg_headsethook, R.string.msg_setslidermode,
		R.string.msg_stopspeech, R.string.msg_stopspeechorchangevolumemode, R.string.msg_specificobjectcharacters,
		R.string.msg_specificobjectwords, R.string.msg_specificobjectlines, R.string.msg_specificobjectparagraphs,
		R.string.msg_specificobjectpages, R.string.msg_specificobjectheadings, R.string.msg_specificobjectlinks,
		R.string.msg_specificobjectformfields, R.string.msg_specificobjecttables, R.string.msg_specificobjectlists,
		R.string.msg_specificobjectbuttons, R.string.msg_specificobjectedits, R.string.msg_specificobjectcheckboxes,
		R.string.msg_specificobjectsliders, R.string.msg_specificobjecth1, R.string.msg_specificobjecth2,
		R.string.msg_specificobjecth3, R.string.msg_specificobjecth4, R.string.msg_specificobjecth5,
		R.string.msg_specificobjecth6, R.string.msg_resettts, R.string.msg_mediaskipbackward,
		R.string.msg_mediaskipforward, R.string.msg_mediastepbackward, R.string.msg_mediastepforward,
		R.string.msg_runcustomaction, R.string.msg_findtextonscreen, R.string.msg_findnextonscreen,
		R.string.msg_findpreviousonscreen, R.string.msg_nextclickable, R.string.msg_prevclickable,
		R.string.msg_showobjectinfo, R.string.msg_passkeythrough, R.string.msg_translate,
		R.string.msg_listofallfunctions, R.string.msg_screenreadersettingsforactiveapp, R.string.msg_scrollleft,
		R.string.msg_scrollright, R.string.msg_lastspokenphrases, R.string.msg_clicksChainMenu,
		R.string.msg_showcorvusmainscreen, R.string.msg_screenocr, R.string.msg_objectocr,
		R.string.msg_objectocrsayonly, R.string.msg_ocrmenu, R.string.msg_objectocrandlabel,
		R.string.msg_togglebraillelayermanually
	};

	// Commands left out of the action list unless dynamic functions are included
	Integer[] commandIds = {
		1024, 1025, 1026, 1027, 1028, 1029, 1030, 1031, 1032, 1033, 1034,
		1035, 1036, 1037, 1038, 1039, 1040, 1041, 1042, 1043, 1044, 1045,
		1079, 1080, 1081, 1082, 1083,
		1088, 1089, 1090, 1091, 1092, 1093 };

	/**
	 * A sorted set built once from commandIds, so getActionList can test membership with
	 * contains(i + 1000). The ids 1024–1045 here are the heading, link, table, list and form-field
	 * navigation commands, the same ids the default web map binds.
	 */
	TreeSet<Integer> commandIdSet = new TreeSet<>(Arrays.asList(commandIds));
}
