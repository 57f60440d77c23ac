/*
 * Shows a list one item at a time, reads each item aloud, and returns the chosen item to the
 * caller. It also supports multi-selection, text search and closing itself after a set delay.
 * canHandleIntent builds and colours the views from the intent extras, then calls loadArguments,
 * which fills items. After that, every move goes through updateItem, which calls moveAndShow to
 * clamp itemIndex and parse the current entry into currentItem, currentText and displayText, then
 * draws and speaks it. Keys, gestures, remote buttons and volume presses move through the list
 * when state is 0, search when state is 1 and search is enabled, and otherwise fall through to the
 * superclass. selectItem ends the flow, either by broadcasting the result or by setting it and
 * finishing.
 */
package app.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Collator;
import java.util.Arrays;
import java.util.TreeSet;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.editor.EditorActivity;
import app.remote.control.RemoteInputController;
import app.remote.control.RemoteInputListener;
import app.speech.VoiceCommands;
import app.tabs.TabBarController;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;
import sk.rentario.corvus.screenreader.MyAccessibilityService;

public class ListScreen extends KioskActivity implements RemoteInputListener,Runnable {
    /**
     * Icon views stay null for a single-select list in the default layout without icons mode, so
     * each use is null-checked.
     */
    public ImageView iconView,checkedView;
    public ImageView secondIconView;
    public TextView titleView, bodyView;
    public View borderTopView, borderBottomView;
    /**
     * Entries are either plain text, "code`text", or "code`spoken`display". moveAndShow tells
     * these forms apart by counting backtick fields.
     */
    public String[] items=null;
    /**
     * itemIndex is the position in items. currentItem is the parsed code, or the position for
     * plain entries. It is -1 until the first entry is parsed, which is why callers fall back to
     * itemIndex while it is -1.
     */
    public int itemIndex=0,currentItem;
    public String currentText,displayText;
    public boolean hasCodes=false;
    public int[] disabledItems;
    /**
     * loadArguments replaces this with the "defaultitem" extra, or -1 when that extra is absent.
     * An item whose code equals it gets the default suffix in speech.
     */
    public int defaultItem=-100;
    public int autoCloseDelay=0;
    public boolean loading=false;
    /**
     * Stays null for single-select lists, and every selection method returns early in that case.
     * The TreeSet keeps codes unique and ascending for the result array.
     */
    public TreeSet<Integer> selectedItems=null;
    public boolean allowEmpty=false;
    public boolean disableBack=false;
    public String resultAction=null;
    /**
     * The bits are read as follows: 1 enables search in state 1, 2 pre-fills the search dialog
     * with the last text, and 4 allows searching an empty list.
     */
    public int searchMode=0;
    public String searchText="";
    public int searchDirection=1;
    public int requestId=-1; //identifikacny kod volania
    private Handler autoCloseHandler;
    @Override
    public boolean canHandleIntent(Intent intent) {
        // On receipt, the receiver only calls finishActivity, which does nothing while disableBack
        // is set.
        killReceiver=new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent){
                finishActivity();
            }
        };
        if(!super.canHandleIntent(intent))
            return false;
        AppContext app=AppContext.instance;
        if(app.license.tryEducationalExtension())
            showNotice(4,"",translate("msg_educationallicense"));
        Bundle extras=intent.getExtras();
        int customLayout=0;
        if(extras!=null) {
            searchMode=extras.getInt("searchmode",0);
            customLayout = extras.getInt("customlayout", 0);
        }
        // A layout is set only when an activity is attached. A non-zero "customlayout" extra
        // replaces the default list layout.
        if(activity!=null)
            activity.setContentView(customLayout ==0 ? R.layout.activity_list : customLayout);
        getChildView(R.id.activityRoot).setBackgroundColor(Color.parseColor(colors.screenBackground));
        getChildView(R.id.titleSeparator).setBackgroundColor(Color.parseColor(colors.dividerColor));
        if(activity!=null) {
            app.deviceProfile.adjustView(activity, getChildView(R.id.LinearLayoutListItemRoot));
            activity.getWindow().setLayout(-1, -1);
        }
        titleView=(TextView) getChildView(R.id.MenuTitle);
        bodyView=(TextView) getChildView(R.id.MenuText);
        borderTopView=getChildView(R.id.MenuBorderTop);
        borderTopView.setBackgroundColor(Color.parseColor(colors.borderColor));
        borderBottomView=getChildView(R.id.MenuBorderBottom);
        borderBottomView.setBackgroundColor(Color.parseColor(colors.borderColor));
        int[] multiType=null;
        if(extras!=null)
            multiType=extras.getIntArray("multiselecteditems");
        resultAction=extras!=null ? extras.getString("resultaction",null) : null;
        // Icon and checkmark views are wired only for the default layout. A custom layout leaves
        // them as they were.
        if(customLayout==0) {
            if (extras!=null && extras.getBoolean("iconsmode", false)) {
                iconView = (ImageView) getChildView(R.id.MenuIcon);
                secondIconView = (ImageView) getChildView(R.id.MenuIcon2);
                checkedView = (ImageView) getChildView(R.id.checked);
                checkedView.setImageDrawable(colors.getIconDrawable(5047));
                getChildView(R.id.SmallIconsFrame).setVisibility(View.GONE);
            } else {
                // Multi-select without icons mode uses the small icon frame for the checkmark.
                if(multiType!=null) {
                    getChildView(R.id.IconsFrame).setVisibility(View.GONE);
                    iconView = (ImageView) getChildView(R.id.SmallMenuIcon);
                    secondIconView = (ImageView) getChildView(R.id.SmallMenuIcon2);
                    checkedView = (ImageView) getChildView(R.id.Smallchecked);
                    iconView.setImageDrawable(colors.getIconDrawable(5062));
                    checkedView.setImageDrawable(colors.getIconDrawable(5063));
                }
                else {
                    iconView = secondIconView = checkedView = null;
                    getChildView(R.id.IconsFrame).setVisibility(View.GONE);
                    getChildView(R.id.SmallIconsFrame).setVisibility(View.GONE);
                }
                bodyView.setGravity(Gravity.CENTER);
            }
        }
        // Preselected codes from the extras seed the selection. ready is set here only for
        // multi-select lists, and it gates the context-menu button and onKeyActionS1.
        if(multiType!=null) {
            selectedItems=new TreeSet<>();
            for(int i=0;i<multiType.length;i++)
                selectedItems.add(multiType[i]);
            ready=true;
            // extras is non-null at this point, because multiType could only come from it.
            allowEmpty=extras.getBoolean("allowempty",false);
        }
        overlayView = getChildView(R.id.ListShade);
        if(ready && app.settings.getBoolean("S_10063",false))
            gestureHandler.firstButton=(Button) getChildView(R.id.listContextMenu);
        if (TabBarController.isTabBarEnabled()) {
            if(gestureHandler.firstButton==null && ready)
                gestureHandler.firstButton=(Button) getChildView(R.id.listContextMenu);
            LinearLayout lo = (LinearLayout) getChildView(R.id.buttonsHolder);
            lo.setVisibility(View.VISIBLE);
            lo.setBackgroundColor(Color.parseColor(colors.screenBackground));
            gestureHandler.secondButton=(Button) getChildView(R.id.cursorButton1);
            gestureHandler.thirdButton=(Button) getChildView(R.id.cursorButton2);
            gestureHandler.fourthButton=(Button) getChildView(R.id.cursorButton3);
            gestureHandler.fifthButton=(Button) getChildView(R.id.cursorButton4);
            gestureHandler.secondButton.setTypeface(KioskActivity.typeface);
            gestureHandler.thirdButton.setTypeface(KioskActivity.typeface);
            gestureHandler.fourthButton.setTypeface(KioskActivity.typeface);
            gestureHandler.fifthButton.setTypeface(KioskActivity.typeface);
            getChildView(R.id.buttonsSeparator).setBackgroundColor(Color.parseColor(colors.dividerColor));
            // Defaults fill only empty labels, so labels set earlier are kept.
            if(gestureHandler.secondLabel.length()==0)
                gestureHandler.secondLabel="\uf112";
            if(gestureHandler.thirdLabel.length()==0)
                gestureHandler.thirdLabel="\uf062";
            if(gestureHandler.fourthLabel.length()==0)
                gestureHandler.fourthLabel="\uf063";
            if(gestureHandler.fifthLabel.length()==0)
                gestureHandler.fifthLabel="\uf00f";
        }
        // An empty title background falls back to the accent colour. The title and body
        // foregrounds follow the same pattern below.
        if(titleBackground.equals(""))
            titleBackground=colors.accentColor;
        titleView.setBackgroundColor(Color.parseColor(titleBackground));
        if(gestureHandler.firstButton!=null) {
            gestureHandler.firstButton.setTypeface(KioskActivity.typeface);
            gestureHandler.firstButton.setText(Html.fromHtml("<b>\uf0c9</b>"));
            gestureHandler.firstButton.setVisibility(View.VISIBLE);
            gestureHandler.firstButton.setActivated(false);
            colors.styleButton(gestureHandler.firstButton,Color.parseColor(titleBackground));
        }
        titleView.setTextColor(Color.parseColor(titleForeground.equals("") ? colors.headerTextColor : titleForeground));
        if(!"".equals(bodyBackground))
            bodyView.setBackgroundColor(Color.parseColor(bodyBackground));
        bodyView.setTextColor(Color.parseColor(bodyForeground.equals("") ? colors.listTextColor : bodyForeground));
        // Clears state from any earlier intent so that loadArguments and the first moveAndShow
        // start fresh.
        items = null;
        displayText=null;
        currentText=null;
        currentItem=-1;
        helpText=translate("msg_help_listactivity")+helpText;
        // loadArguments has already called finishActivity when it returns false.
        if (!loadArguments(intent))
            return false;
        bodyView.requestFocus();
        return true;
    }
    @Override
    public boolean onFirstButton() {
        onSpecialPress();
        return true;
    }
    /**
     * move is added to itemIndex and clamped, so ±100000 jumps to the last or first item and 0
     * redraws in place. nosound suppresses both speech and the edge tone.
     */
    public void updateItem(int move,boolean nosound) {
        // When loading or empty, moveAndShow has already shown and spoken the status message, so
        // nothing else is drawn.
        if(!moveAndShow(move,nosound))
            return;
        // Disabled entries are wrapped in the highlight colour before the HTML is rendered.
        if (hasCodes&&isDisabled(currentItem))
            displayText="<font color='"+colors.highlightColor+"'>"+displayText+"</font>";
        bodyView.setText(Html.fromHtml(displayText));
        if(selectedItems!=null) {
            // The checkmark follows membership of the current code in the selection.
            if(selectedItems.contains(this.currentItem==-1 ? itemIndex : currentItem))
                checkedView.setVisibility(View.VISIBLE);
            else
                checkedView.setVisibility(View.GONE);
        }
        else if(iconView !=null)
            iconView.setImageDrawable(colors.getIconDrawable(currentItem));
        // A single character is replaced by its spoken symbol name. Longer text has its symbols
        // expanded only when spellSayStrings is set.
        if(currentText!=null&&currentText.length()==1)
            currentText=AppContext.instance.speech.translateSymbol(currentText);
        else if(currentText!=null&&spellSayStrings)
            currentText=AppContext.instance.speech.expandSymbolsSpaced(currentText,true);
        // Speech order is: selected prefix, not-available notice, text, default suffix, then the
        // position count.
        if(!nosound)
            AppContext.instance.speech.speak((selectedItems!=null&&selectedItems.contains(this.currentItem==-1 ? itemIndex : currentItem) ? translate("msg_selected") : "")+(hasCodes&&isDisabled(currentItem)?translate("msg_not_available"):"")+currentText+(hasCodes&&currentItem==defaultItem ? translate("msg_default") : "")+buildCountText());
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass sees every key first and its result is always returned. The mapping below
        // only adds list navigation on ACTION_DOWN.
        boolean result=super.onKeyDown(keyCode,event);
        if(event.getAction()!=KeyEvent.ACTION_DOWN)
            return result;
        switch(keyCode){
            case KeyEvent.KEYCODE_DPAD_LEFT:
                onSwipeLeft();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                onVolumeUpShort();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                onSwipeRight();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                onVolumeUpPress();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Shift+Enter opens the menu action, while plain Enter or D-pad centre selects the
                // current item.
                if(event.isShiftPressed())
                    onSpecialPress();
                else
                    onVolumeLongPress();
                break;
            case KeyEvent.KEYCODE_ESCAPE:
                onSwipeLeft();
                break;
        }
        return result;
    }
    /**
     * The match is a case-insensitive substring test. For example, "12`Apple" matches "app". With
     * codes, the first test looks only from the first backtick on, so the code digits alone do not
     * match there.
     */
    public boolean matchesItem(Object item,String s) {
        if(hasCodes&&((String)item).substring(((String)item).indexOf("`")).toLowerCase().contains(s.toLowerCase()))
            return true;
        if(((String)item).toLowerCase().contains(s.toLowerCase()))
            return true;
        return false;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // HOME is consumed so the superclass never handles it.
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    /**
     * selectedItem is a code or a position, whichever onVolumeLongPress derived. Loading or
     * disabled entries are ignored, and a pending auto-close is cancelled so it cannot fire a
     * second selection.
     */
    public void selectItem(int selectedItem) {
        if(loading||isDisabled(selectedItem))
            return;
        if(autoCloseHandler!=null)
            autoCloseHandler.removeCallbacks(this);
        Intent intent=new Intent();
        intent.putExtra("position",selectedItem);
        // "value" is the rendered body text, while "listposition" is the array index, which
        // differs from "position" when entries carry codes.
        intent.putExtra("value",String.valueOf(bodyView.getText()));
        intent.putExtra("listposition", itemIndex);
        if(selectedItems!=null) {
            // An empty selection is not returned unless allowEmpty is set; in that case the item
            // being confirmed becomes the only selection.
            if(selectedItems.size()==0&&!allowEmpty)
                selectedItems.add(selectedItem);
            int[] multiType=new int[selectedItems.size()];
            Integer[] boxed= selectedItems.toArray(new Integer[selectedItems.size()]);
            for(int i=0;i<boxed.length;i++)
                multiType[i]=boxed[i].intValue();
            intent.putExtra("multiselecteditems",multiType);
        }
        // With a result action the list broadcasts the result and stays open for more picks.
        // Otherwise it sets the result and finishes, although finishing is refused while
        // disableBack is set.
        if(activity!=null&&resultAction!=null) {
            intent.setAction(resultAction);
            activity.sendBroadcast(intent);
        }
        else {
            setResultHost(Activity.RESULT_OK, intent);
            finishActivity();
        }
    }
    /**
     * The search starts one step from the current item and never re-checks it. An empty string
     * returns true without moving.
     */
    public boolean searchItems(String s,int direction) {
        if(s.length()==0)
            return true;
        int idx=itemIndex;
        // For example, with itemIndex 3 and direction -1, it checks 2, 1 and 0, then reaches -1
        // and returns false with itemIndex unchanged. A forward search that finds nothing stops at
        // items.length.
        do {
            idx += direction;
            if(idx<0)
                return false;
        }while (idx<items.length&&!matchesItem(items[idx],s));
        if(idx<0||idx>=items.length)
            return false;
        itemIndex=idx;
        updateItem(0,false);
        return true;
    }
    public boolean isItemsEmpty() {
        if(items==null)
            return true;
        if(items.length==0)
            return true;
        return false;
    }
    /**
     * Builds the position suffix only when bit 2 of S_10103 is set. For example, index 2 in a
     * 10-item list produces the numbers 3 and 10.
     */
    public String buildCountText() {
        if(isItemsEmpty())
            return "";
        int value=AppContext.instance.settings.getInt("S_10103", 511);
        if((value & 2) ==0)
            return "";
        return String.format(". %d "+translate("msg_of")+" %d",itemIndex+1,items.length);

    }
    @Override
    public void onPauseHost() {
        // Any exception from the passthrough update, including a null service instance, is
        // swallowed so the rest still runs.
        try {
            MyAccessibilityService.getServiceInstance().updatePassthroughBounds(getChildView(R.id.activityRoot));
        }catch (Exception e) {}
        super.onPauseHost();
        // Everything below runs only when the window is visible. In that case this method resizes
        // the text, redraws silently, announces the screen unless silentStartup is set, and
        // registers for remote input.
        if (!windowVisible)
            return;
        AppContext app=AppContext.instance;
        int fsIndex = app.settings.getInt("font_scheme", 0);
        // Column 0 of the font scheme sizes the title and column 1 the body. The menu button
        // always uses scheme 0.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,app.fontSizes[fsIndex][0]);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,app.fontSizes[fsIndex][1]);
        if(gestureHandler.firstButton!=null)
            gestureHandler.firstButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,app.fontSizes[0][0]);
        if(gestureHandler.secondButton!=null)
            resetGestures();
        updateItem(0,true);
        if(!silentStartup)
            onPendingAction(false);
        // Marquee scrolling of long titles is turned on two seconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleView.setSelected(true);
                titleView.setMarqueeRepeatLimit(-1);
            }
        }, 2000);
        if(RemoteInputController.getInstance().isConnected())
            RemoteInputController.getInstance().setInputListener(this);
    }
    /**
     * 507 toggles the current item. 508 and 509 open an option list whose request code is the
     * action itself, so the chosen option comes back through onActivityResultHost to selectRange
     * or deselectRange.
     */
    public boolean handleMenuAction(int action) {
        String title;
        int id;
        switch(action) {
            case 507:
                toggleSelection();
                break;
            case 508:
            case 509:
                // The translated entry is "code`label", and only the label is used as the title.
                title=translate(action==508 ? "item_universal_selectAll" : "item_universal_unselectAll").split("`")[1];
                id=action==508 ? 508 : 509;
                showIntList(title, R.array.selectunselectalloptionsstr, id);
                break;
            default:
                return false;
        }
        return true;
    }
    /**
     * This method needs extras, a non-empty title, either "strings" (resource array ids) or
     * "stringarray", and a non-negative position. Otherwise it finishes the screen and returns
     * false.
     */
    public boolean loadArguments(Intent intent) {
        Bundle arguments=intent.getExtras();
        if (arguments==null) {
            finishActivity();
            return false;
        }
        String title=arguments.getString("title","");
        int selection=arguments.getInt("position",0);
        defaultItem=arguments.getInt("defaultitem",-1);
        int[] strings=arguments.getIntArray("strings");
        // The plain string array is read only when no resource ids were given.
        if(strings==null)
            items=arguments.getStringArray("stringarray");
        else
            hasCodes=true;
        if((title.equals(""))||(strings==null&&items==null)||(selection<0)) {
            finishActivity();
            return false;
        }
        disabledItems=arguments.getIntArray("disableditems");
        Resources res=getResources2();
        if(items==null) {
            // A single id loads one resource array, while several ids are merged by
            // AppUtils.getStringArrays.
            if(strings.length==1)
                items=res.getStringArray(strings[0]);
            else
                items=AppUtils.getStringArrays(strings);
        }
        // hasCodes is finally decided by whether the first entry contains a backtick, which
        // overrides the earlier guess from "strings". An empty list never has codes.
        if(items.length==0)
            hasCodes=false;
        else if(items[0].contains("`"))
            hasCodes=true;
        // "position" is an array index, not a code.
        itemIndex=selection;
        titleView.setText(title);
        // Subclass hook. It runs after items and title are set but before the first draw.
        onArgumentsLoaded(arguments);
        // When the window is not yet visible, the first draw happens later in onPauseHost.
        if(windowVisible)
            updateItem(0,true);
        // A positive "autocloseafter" delay, in milliseconds, schedules run(), which confirms
        // whatever item is current at that moment.
        if((autoCloseDelay=arguments.getInt("autocloseafter",0))>0)
            (autoCloseHandler=new Handler()).postDelayed(this,autoCloseDelay);
        disableBack=arguments.getBoolean("disableback",false);
        return true;
    }
    public void onArgumentsLoaded(Bundle arguments) {

    }
    @Override
    public boolean onSecondButton() {
        onSwipeLeft();
        return true;
    }
    /**
     * This is a linear scan. The argument is compared as given, so it must be a code when hasCodes
     * is set and a position otherwise.
     */
    public boolean isDisabled(int position) {
        if(disabledItems==null||disabledItems.length==0)
            return false;
        for(int i=0;i< disabledItems.length;i++) {
            if(disabledItems[i]==position)
                return true;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!hasFocus)
            return;
        // Remote input is re-attached whenever focus returns, because another screen may have
        // taken the listener.
        if(RemoteInputController.getInstance().isConnected())
            RemoteInputController.getInstance().setInputListener(this);
    }

    @Override
    public boolean onFourthButton() {
        onVolumeUpPress();
        return true;
    }
    @Override
    public void onKeyActionS1() {
        // The selection menu is offered only for ready multi-select lists that have items. Its
        // result returns as request 103.
        if(!ready||selectedItems==null||isItemsEmpty())
            return;
        showIntList(translate("title_menu"), R.array.selectionitemsstr, 103);
    }
    @Override
    public boolean onThirdButton() {
        onVolumeUpShort();
        return true;
    }

    @Override
    public boolean onTextCommit(String text, int caretPos, boolean lastKey) {
        return false;
    }
    @Override
    public void onVolumeLongPress() {
        if(state!=0)
            super.onVolumeLongPress();
        else
            selectItem(hasCodes ? Integer.parseInt(items[itemIndex].split("`")[0]) : itemIndex);
    }

    @Override
    public void onSwipeRight() {
        if(state!=0)
            super.onSwipeRight();
        else
            toggleSelection();
    }

    @Override
    public boolean onFifthButton() {
        onVolumeLongPress();
        return true;
    }
    /**
     * Direction 1 clears from the first item up to, but not including, the current one. Direction
     * 2 clears from the current item to the end, and direction 3 clears everything.
     */
    public void deselectRange(int direction) {
        int startPos=0;
        int endPos=0;
        if(selectedItems==null||isItemsEmpty())
            return;
        int oldPosition=itemIndex;
        switch(direction) {
            case 1:startPos=0;endPos=itemIndex;break;
            case 2:startPos=itemIndex;endPos=items.length;break;
            case 3:selectedItems.clear();updateItem(0,false);return;
            default:return;
        }
        itemIndex=startPos;
        updateItem(0,true);
        // Silent steps let moveAndShow parse each entry's code. For example, with itemIndex 4 and
        // direction 1, codes at positions 0 through 3 are removed. The loop breaks at the last
        // item because a further step would clamp there forever.
        while (itemIndex<endPos) {
            selectedItems.remove(currentItem==-1 ? itemIndex : currentItem);
            if(itemIndex==items.length-1)
                break;
            updateItem(1,true);
        }
        // The original position is restored and spoken once at the end.
        itemIndex=oldPosition;
        updateItem(0,false);
    }
    public void selectRange(int direction) {
        int startPos=0;
        int endPos=0;
        if(selectedItems==null||isItemsEmpty())
            return;
        int oldPosition=itemIndex;
        switch(direction) {
            case 1:startPos=0;endPos=itemIndex;break;
            case 2:startPos=itemIndex;endPos=items.length;break;
            // Direction 3 replaces the selection with every item rather than adding to it.
            case 3:selectedItems.clear();startPos=0;endPos=items.length;break;
            default:return;
        }
        itemIndex=startPos;
        updateItem(0,true);
        while (itemIndex<endPos) {
            selectedItems.add(currentItem==-1 ? itemIndex : currentItem);
            if(itemIndex==items.length-1)
                break;
            updateItem(1,true);
        }
        itemIndex=oldPosition;
        updateItem(0,false);
    }
    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        if(resultCode!=Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case 103:
                // The chosen entry's "position" value is handled as a menu action code.
                int position=data.getExtras().getInt("position");
                handleMenuAction(position);
                break;
            case 111:
                searchText=data.getExtras().getString("text","");
                if(!searchItems(searchText,searchDirection))
                    showNotice(Toast.LENGTH_LONG,"",translate("msg_textnotfound")+" "+searchDirection);
                break;
            case 508:
                selectRange(data.getExtras().getInt("position",0));
                break;
            case 509:
                deselectRange(data.getExtras().getInt("position",0));
                break;
        }
    }
    @Override
    public void onVolumeUpPress() {
        // In state 1 with search enabled, this press opens a forward search. In state 0 it moves
        // to the next item.
        if(state==1&&(searchMode&1)>0) {
            searchDirection=1;
            startSearch(1);
        }
        else if(state!=0)
            super.onVolumeUpPress();
        else
            updateItem(1,false);
    }
    @Override
    public void onSwipeUpAction() {
        // In state 1 this searches backward, reusing the last text when there is one. In state 0
        // it jumps to the first item, since -100000 clamps to 0.
        if(state==1&&(searchMode&1)>0) {
            searchDirection=-1;
            if(searchText.length()==0)
                startSearch(-1);
            else {
                if (!searchItems(searchText, -1))
                    showNotice(Toast.LENGTH_LONG, "", translate("msg_textnotfound"));
            }
        }
        else if(state!=0)
            super.onSwipeUpAction();
        else
            updateItem(-100000,false);
    }
    /**
     * The search action of state 1: searches forward from the current item when the list allows
     * searching.
     */
    public void onSearchModeAction() {
        if((searchMode&1)==0)
            return;
        searchDirection=1;
        startSearch(1);
    }
    public void startSearch(int direction) {
        // An empty list is searchable only with bit 4, and no dialog is opened while the
        // accessibility service is active.
        if(isItemsEmpty()&&(searchMode&4)==0)
            return;
        if(MyAccessibilityService.getServiceInstance()!=null&&MyAccessibilityService.getServiceInstance().isServiceActive())
            return;
        runInBackground(() -> openSearchDialog(direction));
    }
    private void openSearchDialog(int direction) {
        Intent intent=new Intent(getContextHost(), UIUniversalActivity.class);
        // The dialog is pre-filled with the last search text only when bit 2 is set. "kbdindex"
        // passes the direction, and the text returns as request 111.
        intent.putExtra("text",(searchMode&2)>0 ? searchText : "");
        intent.putExtra("title",translate("title_find_contacts"));
        intent.putExtra("kbdindex",direction);
        intent.putExtra("uiclassname",EditorActivity.class.getCanonicalName());
        startActivityForResultHost(intent,111);
    }

    @Override
    public void onVolumeDownPress() {
        // Repeats the last search forward, or opens the dialog if no text has been entered yet. In
        // state 0 it jumps to the last item.
        if(state==1&&(searchMode&1)>0) {
            searchDirection=1;
            if(searchText.length()==0)
                startSearch(1);
            else {
                if (!searchItems(searchText, 1))
                    showNotice(Toast.LENGTH_LONG, "", translate("msg_textnotfound"));
            }
        }
        else
        if(state!=0)
            super.onVolumeDownPress();
        else
            updateItem(100000,false);
    }
    /**
     * Posts the update to the UI thread, so it can be called from other threads.
     */
    public void updateItemLater(int mode,boolean nosound) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateItem(mode,nosound);
            }
        });
    }
    public void sortItems() {
        final Collator collator= Collator.getInstance();
        // Sorts with the locale's collator on the second backtick field. Every entry therefore
        // needs a backtick, or the split index throws.
        Arrays.sort(items, (o1, o2) -> collator.compare(o1.split("`")[1],o2.split("`")[1]));

    }
    @Override
    public void run() {
        onVolumeLongPress();
    }

    public void toggleSelection() {
        if(selectedItems==null)
            return;
        int pos=currentItem==-1 ? itemIndex : currentItem;
        if(selectedItems.contains(pos))
            selectedItems.remove(pos);
        else
            selectedItems.add(pos);
        updateItem(0,false);
    }
    /**
     * Returns false when nothing can be shown. Otherwise it clamps the move, marks the first and
     * last items with visible borders, and parses the entry. For example, with 10 items at index
     * 8, a move of 5 gives 13, which is clamped to 9.
     */
    public boolean moveAndShow(int value,boolean nosound) {
        if (loading||isItemsEmpty()) {
            borderTopView.setVisibility(View.VISIBLE);
            borderBottomView.setVisibility(View.VISIBLE);
            bodyView.setText(translate(loading ? "msg_wait" : "msg_empty_list"));
            if(iconView !=null)
                iconView.setImageDrawable(colors.getIconDrawable(5046));
            if(!nosound)
                AppContext.instance.speech.speak(bodyView.getText().toString());
            return false;
        }
        itemIndex+=value;
        if (itemIndex<0)
            itemIndex=0;
        if (itemIndex>=items.length)
            itemIndex=items.length-1;
        if (itemIndex==0)
            borderTopView.setVisibility(View.VISIBLE);
        else
            borderTopView.setVisibility(View.INVISIBLE);
        if (itemIndex==items.length-1)
            borderBottomView.setVisibility(View.VISIBLE);
        else
            borderBottomView.setVisibility(View.INVISIBLE);
        String[] fields = items[itemIndex].split("`");
        currentItem=itemIndex;
        if(fields.length==1) {
            currentText = fields[0];
            displayText=currentText;
        }
       else if(fields.length!=2) {
           currentItem=Integer.parseInt(fields[0]);
           currentText = fields[1];
           displayText = fields[2];

       }
        else {
            currentItem=Integer.parseInt(fields[0]);
            currentText = fields[1];
            displayText=currentText;
        }
        // An edge tone plays whenever the first or last item is shown, which covers both for a
        // one-item list.
        if(!nosound&&(borderTopView.isShown()||borderBottomView.isShown()))
            AppContext.instance.tones.playDefault(2, true);
        return true;
    }
    @Override
    public void handlePowerHold(boolean connected) {
        if(!connected) {
            super.handlePowerHold(connected);
            return;
        }
        // Voice commands start only for a non-negative requestId and a ready recogniser.
        // Disconnected holds go to the superclass.
        if(requestId<0||!VoiceCommands.getInstance(false).isReady())
            return;
        VoiceCommands.getInstance(false).start3(requestId,activity);
    }

    @Override
    public void onKeyActionJ2() {
        super.onKeyActionJ2();
        VoiceCommands.getInstance(false).stop();
    }

    @Override
    public void onLongPressAction() {
        super.onLongPressAction();
    }

    @Override
    public void finishActivity() {
        // While disableBack is set, every finish is refused with a tone instead, including those
        // from selectItem, loadArguments and the kill receiver.
        if(disableBack) {
            if(AppContext.instance.tones!=null)
                AppContext.instance.tones.playDefault(1, true);
            return;
        }
        super.finishActivity();
    }

    @Override
    public void onKeyActionQ2() {
        if(state==1)
            onSearchModeAction();
        else
            super.onKeyActionQ2();
    }

    @Override
    public void onVolumeUpShort() {
        // In state 1 this opens a backward search. In state 0 it moves to the previous item.
        if(state==1&&(searchMode&1)>0) {
            searchDirection=-1;
            startSearch(-1);
        }
        else if(state!=0)
            super.onVolumeUpShort();
        else
            updateItem(-1,false);
    }

    // looks up an application-wide override for the given code (offset by 20000)
    @Override
    public int mapKeyCode(int code) {
        // For example, code 5 is looked up as 20005. Without an override the superclass mapping
        // applies.
        int key=code+20000;
        AppContext app=AppContext.instance;
        if(app.keyMappings.containsKey(key))
            return app.keyMappings.get(key).intValue();
        return super.mapKeyCode(code);
    }

    /**
     * Re-speaks the current item without moving.
     */
    public void onRepeatAction() {
        updateItem(0,false);
    }
    @Override
    public void onPendingAction(boolean disableSound) {
        if(titleView == null||bodyView==null)
            return;
        final AppContext app=AppContext.instance;
        // Bits of S_10103 decide the parts of the announcement: 4 plays a tone when ready, 32 adds
        // the role, 1 the title, 128 the item label, and 2 the count.
        int propValue=app.settings.getInt("S_10103", 511);
        if(ready&&(propValue&4)>0)
            app.tones.playDefault(20, true);
        String role=selectedItems==null ? "role_window" : "role_multiselectlist";
        // The disabled check parses the code from the current entry directly, so it works even
        // before currentItem is set.
        app.speech.speak(((propValue& 32)>0 ? translate(role)+": " : "")
                +((propValue& 1)>0 ? titleView.getText()+" " : "")
                + AppUtils.getShadeMessage()+" "
                +((propValue& 128)>0 ? translate("role_item")+": " : "")
                +(hasCodes&&items!=null&&items.length!=0&&isDisabled(Integer.parseInt(items[itemIndex].split("`")[0])) ? translate("msg_not_available") : "")
                + bodyView.getText()
                +(hasCodes&&currentItem==defaultItem ? translate("msg_default") : "")
                +((propValue& 2)>0&&!loading ? buildCountText() : ""));
    }

}
