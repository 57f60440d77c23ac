/*
 * Turns a cell-based character picker into text input. Each layout entry points to a pair in
 * letters: the even item is the cell's spoken label and the odd item is the string of characters
 * the user steps through. moveCharacter sets charIndex and currentChar and raises multitapActive;
 * commitSelection or cancelInput clears them, and moveCell changes cellIndex, hiding the keyboard
 * view when the layout entry is -1. Physical keys, raw touch and touch gestures all end in these
 * same methods, and updateKeyLabels redraws the three focus buttons after each change. Scrolling
 * and closing are handed to the host, which must be an EditorActivity.
 */
package app.editor;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Locale;

import app.core.KioskActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import sk.rentario.corvus.R;

/**
 * Vkladavac znakov formou volbovej klavesnice.
 */
public class ChoosingKeyboard extends MultitapKeyboard {

    /**
     * Vytvori novu instanciu
     * @param inputHost host
     * @param hostLayout layout
     */
    public ChoosingKeyboard(ReaderHost inputHost, int[] hostLayout) {
        super(inputHost, hostLayout);
        // -1 marks that no character of the current cell is selected yet; moveCharacter and
        // updateKeyLabels both branch on it.
        charIndex = -1;
    }

    /**
     * presun vpravo
     */
    public void moveRight() {
        // Steps to the next character of the current cell, wrapping from the last back to the
        // first.
        moveCharacter(1);
    }

    /**
     * opakovane doleva
     */
    public void resetAndMoveLeft() {
        // Clearing the index first makes moveLeft start again from the last character of the cell
        // instead of stepping from the current one.
        charIndex = -1;
        moveLeft();
    }

    /**
     * skrolovanie vlavo
     */
    public void scrollLeft() {
        ((EditorActivity) inputHost).onSwipeLeft();
    }

    /**
     * skrolovanie nahor
     */
    public void scrollUp() {
        ((EditorActivity) inputHost).onSwipeLeftCtrl();
    }

    /**
     * skrolovanie vpravo
     */
    public void scrollRight() {
        ((EditorActivity) inputHost).onSwipeRight();
    }

    /**
     * skrolovanie nadol
     */
    public void scrollDown() {
        ((EditorActivity) inputHost).onSwipeRightCtrl();
    }

    /**
     * zrusenie vstupu
     */
    public void cancelInput() {
        // Drops the pending character without showing or speaking it; with multitapActive false,
        // the horizontal keys and matching gestures scroll again instead of committing.
        inputHost.setAutoScroll(false);
        charIndex = -1;
        multitapActive = false;
        currentChar = null;
    }

    /**
     * presun dolava
     */
    public void moveLeft() {
        moveCharacter(-1);
    }

    /**
     * opakovane vpravo
     */
    public void resetAndMoveRight() {
        // Clearing the index first makes moveRight start again from the first character of the
        // cell.
        charIndex = -1;
        moveRight();
    }

    /**
     * popisky klaves
     */
    public void updateKeyLabels() {
        // The odd entry of the pair holds the cell's characters; the previous and next buttons
        // each show three neighbours, wrapping around the ends of the string.
        String activeCell = letters[layout[cellIndex] * 2 + 1];
        String prevText = null;
        String nextText = null;
        // The first three branches cover a previous window that would run past the start, and the
        // last three a next window that would run past the end; the rest fall to the plain
        // substrings below. With charIndex 0 to 2 the next window always comes from the plain
        // substring, so the string needs at least charIndex + 4 characters.
        if (charIndex < 1) {
            prevText = activeCell.substring(activeCell.length() - 3);
        } else if (charIndex == 1) {
            prevText = activeCell.substring(activeCell.length() - 2) + activeCell.charAt(0);
        } else if (charIndex == 2) {
            prevText = activeCell.charAt(activeCell.length() - 1) + activeCell.substring(0, 2);
        } else if (charIndex == activeCell.length() - 1) {
            nextText = activeCell.substring(0, 3);
        } else if (charIndex == activeCell.length() - 2) {
            nextText = activeCell.charAt(activeCell.length() - 1) + activeCell.substring(0, 2);
        } else if (charIndex == activeCell.length() - 3) {
            nextText = activeCell.substring(activeCell.length() - 2) + activeCell.charAt(0);
        }
        // Worked through for "abcdefgh": charIndex -1 gives previous "fgh" and next substring(0,
        // 3) "abc"; 1 gives "gha" and "cde"; 6 gives "def" and "hab".
        if (nextText == null) {
            nextText = activeCell.substring(charIndex + 1, charIndex + 4);
        }
        if (prevText == null) {
            prevText = activeCell.substring(charIndex - 3, charIndex);
        }
        String prevBtnLabel = "\u2026 " + prevText;
        String nextBtnLabel = nextText + " \u2026";
        String currentBtnLabel = "";
        // With no selection (-1) the centre button is blank.
        if (charIndex >= 0) {
            currentBtnLabel = activeCell.substring(charIndex, charIndex + 1);
        }
        // chcell11 shows the previous window, chcell33 the next window and chcell22 the selected
        // character, which styleCells draws in the large font.
        Button prev = (Button) inputHost.getChildView(R.id.chcell11);
        prev.setText(prevBtnLabel);
        Button next = (Button) inputHost.getChildView(R.id.chcell33);
        next.setText(nextBtnLabel);
        Button current = (Button) inputHost.getChildView(R.id.chcell22);
        current.setText(currentBtnLabel);
    }

    /**
     * Potvrdenie vyberu
     */
    public void commitSelection() {
        // Selection state is cleared first so that moveCell and updateKeyLabels below see no
        // selected character.
        multitapActive = false;
        charIndex = -1;
        // A space, newline or listed punctuation mark with S_10013 on (the default) reads the
        // host's whole text. Otherwise, with S_10012 off (the default) a tone plays, and only with
        // it on is the single character spoken. currentChar must be non-null here; this holds for
        // calls made while multitapActive is true, because moveCharacter sets both.
        if (AppUtils.containsChar(currentChar.charAt(0), " \n.,?!")
                && AppContext.instance.settings.getBoolean("S_10013", true)) {
            AppContext.instance.speech.speak(inputHost.getText());
        } else if (!AppContext.instance.settings.getBoolean("S_10012", false)) {
            AppContext.instance.tones.playDefault(8, true);
        } else {
            AppContext.instance.speech.speak(currentChar);
        }
        // After the commit the cursor may move: a cell whose layout value is 1 steps back one
        // cell, and a value of 0 steps forward only while autoSpace is set; moveCell then clears
        // autoSpace.
        if (layout[cellIndex] == 1)
        {
            moveCell(-1);
        } else if (autoSpace && layout[cellIndex] == 0)
        {
            moveCell(1);
        }
        // Shows the committed character before currentChar is cleared, so flush has nothing left
        // to show afterwards.
        inputHost.showMessage(currentChar);
        currentChar = null;
        // A cell marked -1 has no character string, so labels are only redrawn for cells that have
        // one.
        if (layout[cellIndex] >= 0) {
            updateKeyLabels();
        }
    }

    /**
     * spracuje klik na fyzicku klavesnicu
     * @param event udalost
     * @return true ak spracovana
     */
    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // With the picker hidden, every key goes to the superclass handling.
        if (keyboardView.getVisibility() == View.GONE) {
            return super.onKeyEvent(event);
        }

        // Each handled key returns true for both its down and up events but acts on only one of
        // them, so a press fires its action once.
        int action = event.getAction();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DEL: /* cancel */
                if (action == KeyEvent.ACTION_DOWN) {
                    cancelInput();
                }
                return true;

            case KeyEvent.KEYCODE_SOFT_LEFT:
            case KeyEvent.KEYCODE_MENU:
                if (action == KeyEvent.ACTION_DOWN) {
                    inputHost.onStartReading();
                }
                return true;

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE: /* resume */
                if (action == KeyEvent.ACTION_DOWN) {
                    inputHost.resumeReading();
                }
                return true;
            // The vertical keys step through the cell's characters: up to the previous one, down
            // to the next.
            case KeyEvent.KEYCODE_DPAD_UP: /* move upper */
                if (action == KeyEvent.ACTION_DOWN) {
                    moveLeft();
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_DOWN: /* move down */
                if (action == KeyEvent.ACTION_DOWN) {
                    moveRight();
                }
                return true;
            // The horizontal keys commit the pending character if there is one; otherwise they ask
            // the host to scroll.
            case KeyEvent.KEYCODE_DPAD_RIGHT: /* move right */
                if (action == KeyEvent.ACTION_DOWN) {
                    if (multitapActive) {
                        commitSelection();
                    } else {
                        scrollRight();
                    }
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT: /* move left */
                if (action == KeyEvent.ACTION_DOWN) {
                    if (multitapActive) {
                        commitSelection();
                    } else {
                        scrollLeft();
                    }
                }
                return true;

            // Closing acts on the release, unlike the other keys, so the matching down event is
            // consumed without effect.
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (action == KeyEvent.ACTION_UP) {
                    closeChoosing();
                }
                return true;
            default:
                return super.onKeyEvent(event);
        }
    }

    /**
     * nastavi lokalizaciu
     * @param currentLocale (for example "en")
     */
    @Override
    public void setLocale(String currentLocale) {
        // Loads the letters array through a context configured for the requested locale, so the
        // cell labels and strings follow that language.
        if (currentLocale != null) {
            try {
                // Copying the current configuration keeps every other setting and changes only the
                // locale.
                Configuration conf = new Configuration(AppContext.instance.context.getResources().getConfiguration());
                conf.setLocale(new Locale(currentLocale));
                letters = AppContext.instance.context.createConfigurationContext(conf).getResources().getStringArray(R.array.letters2);
            } catch (Exception e) {
                // ignore
            }
        }
        // Any failure above leaves letters as it was; if it is still null, for example when no
        // locale was given on first use, the default resources are used.
        if (letters == null) {
            letters = AppContext.instance.context.getResources().getStringArray(R.array.letters2);
        }
    }

    /**
     * spracujeudalosti touchscreenu
     * @param event udalost
     * @return true ak spracovana
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while hidden leaves the touch to other handlers.
        if (keyboardView.getVisibility() == View.GONE) {
            return false;
        }
        // When the device profile has active mappings, handleTouchSelection consumes every touch
        // event, so the gesture handling below is never reached.
        if (handleTouchSelection(event, 3)) {
            return true;
        }
        // The helper returns a gesture code, and codes listed together trigger the same action.
        // The first four groups commit a pending character or else scroll; the rest move within
        // the cell, restart from an end, close or cancel.
        switch (AppContext.instance.touchHelper.onTouchEvent(event)) {
            case 1:
                if (multitapActive) {
                    commitSelection();
                } else {
                    scrollLeft();
                }
                break;
            case 2:
            case 4097:
                if (multitapActive) {
                    commitSelection();
                } else {
                    scrollUp();
                }
                break;
            case 8:
                if (multitapActive) {
                    commitSelection();
                } else {
                    scrollRight();
                }
                break;
            case 16:
            case 4104:
                if (multitapActive) {
                    commitSelection();
                } else {
                    scrollDown();
                }
                break;
            case 64:
                moveLeft();
                break;
            case 512:
                moveRight();
                break;
            case 128:
            case 4160:
                resetAndMoveRight();
                break;
            case 1024:
            case 4608:
                resetAndMoveLeft();
                break;
            case 32768:
                closeChoosing();
                break;
            case 8192:
            case 65536:
                cancelInput();
                break;
            default:
                break;
        }
        // Every touch is reported as consumed while the picker is shown, whether or not it was
        // recognised.
        return true;
    }

    /**
     * popis bunky
     * @return label
     */
    @Override
    public String getLabel() {
        // Even entries hold the cell labels; a cell marked -1 has an empty label.
        return layout[cellIndex] >= 0 ? letters[layout[cellIndex] * 2] : "";
    }

    /**
     * zobrazi posledne pouzity znak (ak je zobrazovanie odlozene)
     */
    @Override
    public void flush() {
        // Re-displays a character that has been selected but not yet committed or cancelled.
        if (currentChar != null) {
            inputHost.showMessage(currentChar);
        }
    }

    /**
     * pole poloziek menu
     * @return array of items
     */
    @Override
    public String[] getMenuItems() {
        // The list is built once and then returned from menuItems.
        if (menuItems != null) {
            return menuItems;
        }
        // Each item is the layout position, a backtick and the label, e.g. "2`" followed by
        // letters[layout[2] * 2]; positions marked -1 show the translated msg_kbd_off text
        // instead.
        menuItems = new String[layout.length];
        for (int i = 0; i < layout.length; i++) {
            if (layout[i] == -1) {
                menuItems[i] = i + "`" + inputHost.translate("msg_kbd_off");
            } else {
                menuItems[i] = i + "`" + letters[layout[i] * 2];
            }
        }
        return menuItems;
    }

    /**
     * vrati nazov klavesnice
     * @return nazov klavesnice
     */
    @Override
    public String getTitle() {
        return AppContext.instance.context.getString(R.string.title_choosing_keyboard);
    }

    /**
     * posun kurzora o poziciu dopredu alebo dozadu
     * @param position index bunmky
     */
    @Override
    public void moveCell(int position) {
        // Wraps around the layout: with 5 cells, index 4 plus 1 becomes 0, and 0 minus 1 becomes
        // 4. The wrap resets to an end rather than taking a remainder, so it suits a step of one.
        cellIndex += position;
        if (cellIndex < 0) // cyklus
        {
            cellIndex = layout.length - 1;
        }
        if (cellIndex > layout.length - 1) {
            cellIndex = 0;
        }
        // A new cell starts with no character selected, and autoSpace is cleared on every cell
        // change.
        charIndex = -1;

        autoSpace = false;
        // A -1 entry hides the picker, so onKeyEvent and onTouchEvent take their hidden-view
        // paths; any other entry speaks the cell label and redraws the labels.
        if (layout[cellIndex] == -1) {
            keyboardView.setVisibility(View.GONE);
            AppContext.instance.speech.speak(inputHost.translate("msg_kbd_off"));
        } else {
            AppContext.instance.speech.speak(letters[layout[cellIndex] * 2]);
            keyboardView.setVisibility(View.VISIBLE);
            updateKeyLabels();
        }
    }

    /**
     * nastavi cely layout alebo bunku
     * @param inputHost host
     * @param childId id bunky alebo -1
     */
    @Override
    public void styleCells(ReaderHost inputHost, int childId) {
        // A positive id restyles only that button, giving chcell13 and chcell31 focus colours as
        // the full styling below does; otherwise the whole picker is styled and shown in place of
        // the twelve-button layout.
        if (childId > 0) {
            Button button = (Button) inputHost.getChildView(childId);
            if (childId == R.id.chcell13 || childId == R.id.chcell31) {
                button.setBackgroundColor(Color.parseColor(KioskActivity.colors.focusBackground));
                button.setTextColor(Color.parseColor(KioskActivity.colors.focusText));
            } else {
                button.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
                button.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
            }
            return;
        }
        ((LinearLayout) inputHost.getChildView(R.id.keyboardChoosing)).setVisibility(View.VISIBLE);
        ((LinearLayout) inputHost.getChildView(R.id.keyboard12Buttons)).setVisibility(View.GONE);

        // The corner buttons chcell11 and chcell33 show the previous and next windows in the
        // normal colours.
        Button b = (Button) inputHost.getChildView(R.id.chcell11);
        b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
        b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[0][4]);

        b = (Button) inputHost.getChildView(R.id.chcell12);
        b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
        b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[0][4]);
        b.setTypeface(KioskActivity.typeface);
        // chcell12, chcell21, chcell23 and chcell32 show bold glyphs from the icon typeface set on
        // them.
        b.setText(Html.fromHtml("<b>\uf062</b>"));

        b = (Button) inputHost.getChildView(R.id.chcell13);
        b.setBackgroundColor(Color.parseColor(KioskActivity.colors.focusBackground));
        b.setTextColor(Color.parseColor(KioskActivity.colors.focusText));
        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[0][4]);

        b = (Button) inputHost.getChildView(R.id.chcell21);
        b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
        b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[0][4]);
        b.setTypeface(KioskActivity.typeface);
        b.setText(Html.fromHtml("<b>\uf060</b>"));

        // The centre button shows the selected character at four times the base font size.
        b = (Button) inputHost.getChildView(R.id.chcell22);
        b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
        b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[0][4] * 4);

        b = (Button) inputHost.getChildView(R.id.chcell23);
        b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
        b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[0][4]);
        b.setTypeface(KioskActivity.typeface);
        b.setText(Html.fromHtml("<b>\uf061</b>"));

        b = (Button) inputHost.getChildView(R.id.chcell31);
        b.setBackgroundColor(Color.parseColor(KioskActivity.colors.focusBackground));
        b.setTextColor(Color.parseColor(KioskActivity.colors.focusText));
        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[0][4]);

        b = (Button) inputHost.getChildView(R.id.chcell32);
        b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
        b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[0][4]);
        b.setTypeface(KioskActivity.typeface);
        b.setText(Html.fromHtml("<b>\uf063</b>"));

        b = (Button) inputHost.getChildView(R.id.chcell33);
        b.setBackgroundColor(Color.parseColor(KioskActivity.colors.normalBackground));
        b.setTextColor(Color.parseColor(KioskActivity.colors.normalText));
        b.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppContext.instance.fontSizes[0][4]);

        // Every horizontal and vertical divider view takes the divider colour.
        inputHost.getChildView(R.id.kchHorizontalLine1).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
        inputHost.getChildView(R.id.kchHorizontalLine2).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
        inputHost.getChildView(R.id.kchHorizontalLine3).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
        inputHost.getChildView(R.id.kchHorizontalLine4).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));

        inputHost.getChildView(R.id.kchVerticalLine11).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
        inputHost.getChildView(R.id.kchVerticalLine12).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
        inputHost.getChildView(R.id.kchVerticalLine13).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
        inputHost.getChildView(R.id.kchVerticalLine14).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));

        inputHost.getChildView(R.id.kchVerticalLine21).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
        inputHost.getChildView(R.id.kchVerticalLine22).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
        inputHost.getChildView(R.id.kchVerticalLine23).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
        inputHost.getChildView(R.id.kchVerticalLine24).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));

        inputHost.getChildView(R.id.kchVerticalLine31).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
        inputHost.getChildView(R.id.kchVerticalLine32).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
        inputHost.getChildView(R.id.kchVerticalLine33).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
        inputHost.getChildView(R.id.kchVerticalLine34).setBackgroundColor(Color.parseColor(KioskActivity.colors.dividerColor));
    }

    /**
     * posun kurzora o poziciu dopredu alebo dozadu
     * @param position index znaku
     */
    public void moveCharacter(int position) {
        // From no selection, a forward step starts at the first character and a backward step at
        // the last; for "abcdefgh", position 1 gives 0 and -1 gives 7.
        if (charIndex == -1) {
            charIndex = position == 1 ? 0 : letters[layout[cellIndex] * 2 + 1].length() - 1;
        } else {
            // Steps wrap around the string: in "abcdefgh", a step of 1 from 7 gives 8, which
            // resets to 0, and a step of -1 from 0 resets to 7.
            charIndex += position;
            if (charIndex >= letters[layout[cellIndex] * 2 + 1].length()) {
                charIndex = 0;
            } else if (charIndex < 0) {
                charIndex = letters[layout[cellIndex] * 2 + 1].length() - 1;
            }
        }
        currentChar = letters[layout[cellIndex] * 2 + 1].substring(charIndex, charIndex + 1);
        // Auto-scroll is turned on only when a selection was already active before this step,
        // since the flag is raised just below.
        if (multitapActive) {
            inputHost.setAutoScroll(true);
        }
        inputHost.speak(currentChar);
        // Raising the flag makes the horizontal keys and matching gestures commit this character
        // instead of scrolling.
        multitapActive = true;
        updateKeyLabels();
    }

    /**
     * spracuje dotyk
     * @param event udalost
     * @param shift posun
     * @return true ak udalost pouzita
     */
    public boolean handleTouchSelection(MotionEvent event, int shift) {
        AppContext app = AppContext.instance;
        // Without active mappings, the touch is left for gesture recognition in onTouchEvent.
        if (!app.deviceProfile.hasActiveMappings()) {
            return false;
        }
        // Only a first or additional finger going down is mapped; the action index picks the
        // finger that caused the event.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            int index = event.getActionIndex();
            float x = event.getX(index);
            float y = event.getY(index);
            // findButtonAt maps the touch point, with the given shift, to a key code; 0 means
            // there is no button there, and the touch is still consumed.
            int keyCode = app.deviceProfile.findButtonAt(x, y, shift);
            if (keyCode == 0) {
                return true;
            }
            // Sending both down and up runs the keys that act on press as well as the centre key,
            // which acts on release.
            onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
        return true;
    }

    /**
     * zatvara vyber
     */
    public void closeChoosing() {
        // Clearing the flag before handing off to the host makes later horizontal keys scroll
        // rather than commit.
        multitapActive = false;
        ((EditorActivity) inputHost).onVolumeLongPress();
    }
}
