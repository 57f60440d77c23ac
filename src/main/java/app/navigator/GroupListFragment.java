/*
 * Shows the groups of the current default space as a list and lets the user pick the default group
 * or create, rename and delete groups. reloadSpaces fills the inherited cursor from the groups
 * table, and updateItem reads the row the cursor points at to show it and speak it. Every edit
 * goes through PointStore or the shared database, then reloads the cursor and selects a row again.
 * The mode from the "cmd" argument changes the flow: in mode 1 the screen asks for a new group
 * name at once, makes that group the default and closes.
 */
package app.navigator;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;

import app.core2.AppContext;

import sk.rentario.corvus.R;

public class GroupListFragment extends SpaceListFragment {
    /**
     * Id of the space whose groups are listed; it is set from the default space before the
     * inherited argument handling runs.
     */
    public long spaceId=0;
    /**
     * Value of the "cmd" argument: 1 opens straight into group creation, and 2 changes the menu
     * offered for a non-empty list.
     */
    public int mode=0;

    @Override
    public boolean canHandleIntent(Intent i){
        i.putExtra("title", translate("title_navigatorgroups"));
        return super.canHandleIntent(i);
    }
    @Override
    public void updateItem(int pos, boolean statusOnly) {
        // Returns early when moveAndShow reports false, so the cursor columns are only read after
        // it succeeds.
        if (!moveAndShow(pos, statusOnly)) return;
        displayText = cursor.getString(cursor.getColumnIndex("name"));
        currentItem=cursor.getInt(cursor.getColumnIndex("id"));
        String name=currentText=displayText;
        bodyView.setText(Html.fromHtml(name));
        if (!statusOnly) {
            AppContext ctx = AppContext.instance;
            // Speech runs only when statusOnly is false; the default group is announced with a
            // prefix before its name and count text.
            ctx.speech.speak(((currentItem== PointStore.getDefaultGroupId()) ? translate("msg_default") + " " : "") + currentText + buildCountText());
        }
    }
    @Override
    public void selectItem(int pos) {
        // Choosing a row makes its group the default and closes the screen with RESULT_OK.
        PointStore.setDefaultGroup(cursor.getLong(cursor.getColumnIndex("id")));
        setResultHost(Activity.RESULT_OK, new Intent());
        finishActivity();
    }

    @Override
    public void onKeyActionS1() {
        int[] commands;
        // An empty or missing cursor gets its own command set; a filled list gets one only in mode
        // 2, and otherwise null is passed.
        if ((cursor==null) || (cursor.getCount()==0)){
            commands=new int[] {513, 3, 7};
        }else{
            if (mode==2)
                commands=new int[] {513, 1};
            else commands= null;
        }
        startIntList(translate("title_menu"), R.array.navigator_groupscontextstr, commands, 0, 103);
    }

    @Override
    public void onArgumentsLoaded(Bundle bundle) {
        spaceId= PointStore.getDefaultSpaceId();
        mode=bundle.getInt("cmd", 0);

        super.onArgumentsLoaded(bundle);
        if (mode==1){
            // In mode 1 the screen starts by asking for a new name, and the entered text comes
            // back into createSpace.
            createSpace(null);
        }
    }


    @Override
    public void createSpace(String newname) {
        // Runs in two steps: null opens the text input, and the entered name arrives in a second
        // call.
        if (newname==null){
            showTextInput(translate("title_newgroup"), "", 1, 53);
            return;
        }

        // Names are compared ignoring case within this space, so "Home" blocks "home"; in mode 1
        // the screen closes instead of staying open.
        if (PointStore.countRows(database, "groups", "name=? collate nocase and spaceid="+spaceId, new String[]{newname})>0){
            showNotice(1, "", translate("msg_objecctexists"));
            if (mode==1) finishActivity();
            return;
        }

        long newid = PointStore.insertGroup(newname, spaceId);
        // insert returns -1 on failure, so only a positive id goes on.
        if (newid>0){
            reloadSpaces();
            if(mode==1) {
                PointStore.setDefaultGroup(newid);
                setResultHost(Activity.RESULT_OK, new Intent());
                finishActivity();
            }else {
                // Outside mode 1, the new group is selected in the reloaded list and spoken.
                selectSpaceById(newid);
                updateItem(0, false);
            }
        }
    }

    @Override
    public void deleteSpace(boolean showDetail) {
        long id=cursor.getLong(cursor.getColumnIndex("id"));
        if (showDetail){
            // Counts the points mapped into the group so the confirmation text can show it.
            int subItems=PointStore.countRows(database, "points,pointmappings", "points.id=pointmappings.pointid and pointmappings.groupid=?", new String[]{""+id});
            showDialog(2, translate("title_deletegroup"), String.format(translate("msg_reallydeletegroup"), cursor.getString(cursor.getColumnIndex("name")), subItems), 107, translate("title_deletespace"), R.array.okcancelstr, null, false);
            return;
        }

        if (!PointStore.deleteGroup(id)){
            showNotice(1, "", translate("msg_error_deleting_object"));
            return;
        }
        reloadSpaces();
        updateItem(0, false);
        // Clears the stored default once the group it named is gone; reloadSpaces has already run
        // by then, and getDefaultGroupId returns -1 for a missing group.
        if (PointStore.getDefaultGroupId()==id) PointStore.setDefaultGroup(-1);
    }

    @Override
    public void renameSpace(String newname) {
        if (newname==null) {
            super.renameSpace(newname);
            return;
        }
        // Another group of the space with the same name, ignoring case, blocks the rename.
        if (PointStore.countRows(database, "groups", "name=? collate nocase and spaceid=? and id<>?", new String[]{newname, ""+spaceId, ""+cursor.getLong(cursor.getColumnIndex("id"))})>0){
            showNotice(1, "", translate("msg_objecctexists"));
            return;
        }
        ContentValues vals=new ContentValues();
        vals.put("name", newname);
        SQLiteDatabase db=database;
        db.update("groups", vals, "id=?", new String[]{ ""+cursor.getInt(cursor.getColumnIndex("id"))});
        // The id comes from the old cursor, read before reloadSpaces closes and replaces it.
        long id=cursor.getLong(cursor.getColumnIndex("id"));

        reloadSpaces();

        selectSpaceById(id);
        updateItem(0, false);
    }

    @Override
    public void reloadSpaces() {
        Cursor cr=database.rawQuery("select * from groups where spaceid=? order by name collate nocase", new String[]{""+spaceId});
        // The previous cursor is closed before the field takes the new one.
        if (cursor!=null) cursor.close();
        cursor=cr;
        if(cr==null) return;
        cr.moveToFirst();
        // Moves the selection to the default group after the cursor starts at the first row.
        selectSpaceById(PointStore.getDefaultGroupId());
    }
}
