/*
 * Keeps an ordered list of attachment file paths and shows one at a time, speaking its file name
 * and size as the user steps through it. The list starts from the "attachments" argument array.
 * Entries are added through a file-browser chooser whose result comes back under request code 91,
 * and the current entry is removed by menu action 1 or a shortcut key. Closing through the
 * overridden finishActivity returns the whole list to the caller in the "r_attachments" extra.
 */
package app.mail.compose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import app.core.ListScreen;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.files.FileBrowserActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class AttachmentsActivity extends ListScreen {
    /**
     * Ordered paths; itemIndex points into this list, and this whole list is what finishActivity
     * returns.
     */
    public ArrayList<String> attachments = new ArrayList<String>();

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHost(requestCode, resultCode, data);
        // Cancelled results are ignored, so the data intent is only read once a result is
        // confirmed.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 91 is the code used when opening the file browser in handleMenuAction; the path is
        // appended at the end and the cursor stays put, with updateItem(0, false) re-clamping and
        // speaking the current entry.
        if (requestCode == 91) {
            attachments.add(data.getExtras().getString("path"));
            updateItem(0, false);
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null) {
            return false;
        }
        this.ready = true;
        intent.putExtra("position", 0);
        intent.putExtra("title", translate("title_attachments"));
        intent.putExtra("strings", new int[]{R.array.nostrings});
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int itemIndex, boolean silent) {
        String title;
        File file;
        String fileSize;
        // With no entries both borders mark the ends and the empty message is shown; itemIndex is
        // left untouched.
        if (attachments.size() == 0) {
            borderTopView.setVisibility(View.VISIBLE);
            borderBottomView.setVisibility(View.VISIBLE);
            bodyView.setText(translate("msg_empty_list"));
            if (!silent) {
                AppContext.instance.speech.speak(bodyView.getText().toString());
            }
            return;
        }
        // The argument is a relative step, clamped to [0, size-1]; for example with 3 entries at
        // index 2 a step of +1 gives 3, clamped back to 2, so the bottom border stays shown and
        // the edge tone plays.
        this.itemIndex += itemIndex;
        if (this.itemIndex < 0) {
            this.itemIndex = 0;
        }
        if (this.itemIndex >= attachments.size()) {
            this.itemIndex = attachments.size() - 1;
        }
        if (this.itemIndex == 0) {
            borderTopView.setVisibility(View.VISIBLE);
        } else {
            borderTopView.setVisibility(View.INVISIBLE);
        }
        if (this.itemIndex == attachments.size() - 1) {
            borderBottomView.setVisibility(View.VISIBLE);
        } else {
            borderBottomView.setVisibility(View.INVISIBLE);
        }
        // The tone plays whenever the current entry is first or last, including a step of 0.
        if (!silent && (borderTopView.isShown() || borderBottomView.isShown())) {
            AppContext.instance.tones.playDefault(2, true);
        }
        title = this.attachments.get(this.itemIndex);
        file = new File(title);
        // Only the part after the last slash is shown, and the size line is added only when the
        // file still exists on disk.
        title = title.substring(title.lastIndexOf("/") + 1);
        fileSize = "";
        if (file.exists()) {
            fileSize = "\n" + AppUtils.formatFileSize(file.length(), false);
        }
        bodyView.setText(title.substring(title.lastIndexOf("/") + 1) + fileSize);
        if (!silent) {
            AppContext.instance.speech.speak(bodyView.getText().toString());
        }
    }

    @Override
    public void selectItem(int itemIndex) {
    }

    @Override
    public boolean handleMenuAction(int item) {
        Intent intent;
        switch (item) {
            // Opens the file browser in chooser mode at the external storage root; its result is
            // handled in onActivityResultHost under code 91.
            case 0:
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("chooser", true);
                intent.putExtra("title", translate("title_choosefile"));
                intent.putExtra("path", Environment.getExternalStorageDirectory().getAbsolutePath());
                intent.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
                startActivityForResultHost(intent, 91);
                break;
            case 1:
                // Guards the empty list, where itemIndex 0 is not below size 0.
                if (itemIndex >= attachments.size()) {
                    break;
                }
                attachments.remove(itemIndex);
                // Pulls the cursor back after removal; removing index 2 of 3 leaves index 1, and
                // removing the only entry gives -1, then 0.
                if (itemIndex >= attachments.size()) {
                    itemIndex = attachments.size() - 1;
                }
                if (itemIndex < 0) {
                    itemIndex = 0;
                }
                updateItem(0, false);
                break;
            default:
                return super.handleMenuAction(item);
        }
        return true;
    }

    @Override
    public void onKeyActionU1() {
        handleMenuAction(1);
    }

    @Override
    public void onArgumentsLoaded(Bundle arguments) {
        String[] attachments;
        attachments = arguments.getStringArray("attachments");
        // Without an array the screen closes through the base method, so the overridden
        // finishActivity sets no result.
        if (attachments == null) {
            super.finishActivity();
            return;
        }
        for (int i = 0; i < attachments.length; i++) {
            this.attachments.add(attachments[i]);
        }
    }

    @Override
    public void onSpecialPress() {
        // Only state 0 opens the context menu here; in that menu item 1 is disabled while the list
        // is empty.
        if (state != 0) {
            super.onSpecialPress();
            return;
        }
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("position", 0);
        intent.putExtra("strings", new int[]{R.array.attachmentscontextstr});
        intent.putExtra("title", translate("title_attachments"));
        if (attachments.size() == 0) {
            intent.putExtra("disableditems", new int[]{1});
        }
        intent.putExtra("uiclassname", ListScreen.class.getCanonicalName());
        startActivityForResultHost(intent, 103);
    }

    @Override
    public void finishActivity() {
        // Every close through this method reports RESULT_OK with the current list, even when it is
        // empty or unchanged.
        Intent intent = new Intent();
        intent.putExtra("r_attachments", attachments.toArray(new String[attachments.size()]));
        setResultHost(Activity.RESULT_OK, intent);
        super.finishActivity();
    }

    @Override
    public void onKeyActionQ2() {
        // In state 1 this key removes the current entry, the same as menu action 1.
        if (state == 1) {
            handleMenuAction(1);
        } else {
            super.onKeyActionQ2();
        }
    }
}
