/*
 * Stores navigation points in one SQLite file reached through a single static connection. Spaces
 * hold groups, each space also owns a favorites group whose spaceid is 0, and points join groups
 * through the pointmappings table. Static methods open the database lazily, create and delete
 * groups and spaces, and keep the default space and group ids in app settings. An instance holds
 * the points of one loaded group in memory. While groupId is -1, edits stay in that list;
 * otherwise adds, renames, updates and removals are also written to the database.
 */
package app.navigator;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core2.AppContext;
import app.settings.SettingsStore;

public class PointStore implements Serializable {
    /**
     * In-memory points of the loaded group, in load or sort order; the positions taken by
     * getPoint, removePoint and the update methods index this list.
     */
    public ArrayList<GeoPoint> points = new ArrayList<>(100);
    /**
     * -1 means no group is loaded, which is the condition isGroupSelected tests.
     */
    public long groupId = -1L;
    public String groupName = "";
    /**
     * Connection shared by every instance and static helper; it is null until openDatabase
     * succeeds and again after closeDatabase.
     */
    public static SQLiteDatabase database;

    /**
     * Stores the default group id under the key getDefaultGroupId reads; -1 clears the choice.
     */
    public synchronized static void setDefaultGroup(long g){
        AppContext ctx=AppContext.instance;
        SettingsStore store=ctx.settings;
        store.beginEdit();
        store.setLong("S_10132", g);
        store.commit();
    }
    /**
     * Stores the default space id under the key getDefaultSpaceId reads.
     */
    public synchronized static void setDefaultSpace(long g){
        AppContext ctx=AppContext.instance;
        SettingsStore store=ctx.settings;
        store.beginEdit();
        store.setLong("S_10131", g);
        store.commit();
    }

    /**
     * Returns the new row id, or -1 when the insert fails; the database must already be open,
     * because nothing opens it here.
     */
    public synchronized static long insertGroup(String text, long spaceId){
        ContentValues vals=new ContentValues();
        vals.put("name", text);
        vals.put("spaceid", spaceId);
        return database.insert("groups", null, vals);
    }
    public synchronized static boolean addPointToGroup(long groupid, long pointid){
        if(database==null) openDatabase();
        if(database==null) return false;
        ContentValues newvals=new ContentValues();
        newvals.put("groupid", groupid);
        newvals.put("pointid", pointid);
        // insert returns -1 on failure, so any positive row id means the mapping was written.
        if(database.insert("pointmappings", null, newvals)>0) return true;
        return false;
    }
    /**
     * The favorites group is inserted first so its id can go into the space row; text "Home" makes
     * group "favorites-Home" with spaceid 0, then space "Home" pointing at it. Returns the space
     * id, or -1.
     */
    public synchronized static long createSpace(String text){
        ContentValues vals=new ContentValues();
        vals.put("name", "favorites-"+text);
        vals.put("spaceid", 0);
        long groupid=database.insert("groups", null, vals);
        if (groupid<1) return -1;
        vals.clear();

        vals.put("name", text);
        vals.put("favoritesid", groupid);
        return database.insert("spaces", null, vals);
    }
    public synchronized static void closeDatabase(){
        // Does nothing when already closed; setting the field to null lets openDatabase reopen
        // later.
        if(database==null) return;
        database.close();
        database=null;
    }

    /**
     * Counts matches by running a full select and reading the cursor size; tblName and wcause are
     * pasted into the SQL, and only arguments are bound. Returns 0 when no cursor comes back.
     */
    public static int countRows(SQLiteDatabase db, String tblName, String wcause, String[] arguments){
        Cursor cr=db.rawQuery("select * from "+tblName+" where "+wcause, arguments);
        int rv=0;
        if(cr!=null) rv=cr.getCount();
        if(cr!=null) cr.close();

        return rv;
    }
    public synchronized static void deleteOrphanPoints(){
        if (database == null) return;
        // Removes points that no mapping refers to.
        database.delete("points", "id not in (select pointid from pointmappings)", null);
    }
    public synchronized static boolean deleteGroup(long gid){
        if(database==null) return false;

        // Mappings go before the group row and orphan cleanup runs last, so points left in no
        // group are deleted and points still in other groups stay. Returns true whenever the
        // database is open, even if no rows matched.
        database.delete("pointmappings", "groupid=?", new String[]{""+gid});
        database.delete("groups", "id=?", new String[]{""+gid});
        deleteOrphanPoints();
        return true;
    }
    public synchronized static boolean removePointFromGroup(long groupid, long pointid) {
        if (database == null) {
            openDatabase();
        }
        if (database == null) return false;
        long rv=database.delete("pointmappings", "groupid=? AND pointid=?", new String[]{groupid+"", pointid+""});
        return rv>0;
    }
    public synchronized static boolean deleteSpace(long id){
        if (database == null) return false;
        // The favorites group has spaceid 0, so it is found through favoritesid and not by the
        // spaceid query below.
        Cursor cr = database.rawQuery("select favoritesid from spaces where id=?", new String[]{"" + id});
        if (cr == null) return false;
        if (cr.getCount() == 0) {
            cr.close();
            return false;
        }
        cr.moveToFirst();
        long favid = cr.getLong(cr.getColumnIndex("favoritesid"));
        cr.close();

        String wstr = "";
        String[] groups = new String[1];

        Cursor groupCursor = database.rawQuery("select id from groups where spaceid=?", new String[]{"" + id});
        if (groupCursor != null) {
            groupCursor.moveToFirst();
            // One slot more than the group count, with the last slot kept for the favorites id.
            groups = new String[groupCursor.getCount() + 1];
        }
        while (groupCursor != null && !groupCursor.isAfterLast()) {
            // The cursor position is used as the array index, and each id adds one placeholder.
            groups[groupCursor.getPosition()] = "" + groupCursor.getLong(groupCursor.getColumnIndex("id"));
            wstr += ((wstr.length() == 0) ? "" : ",") + "?";
            groupCursor.moveToNext();
        }

        // Example: groups 4 and 7 with favorites 3 give {"4","7","3"} and "?,?,?"; with no groups
        // the array is {"3"} and the placeholder is "?".
        groups[groups.length - 1] = "" + favid;
        wstr += ((wstr.length() == 0) ? "?" : ",?");
        if (groupCursor != null) groupCursor.close();
        // Mappings, then groups, then orphan points, then the space row; only the space row
        // deletion decides the result.
        database.delete("pointmappings", "groupid in (" + wstr + ")", groups);
        database.delete("groups", "id in (" + wstr + ")", groups);
        deleteOrphanPoints();

        return (database.delete("spaces", "id=?", new String[]{""+id})>0);
    }

    /**
     * Returns -1 when the database cannot open, no value is stored, or the stored group row no
     * longer exists.
     */
    public synchronized static long getDefaultGroupId() {
        if (database == null) {
            openDatabase();
        }
        if (database == null) {
            return -1;
        }
        AppContext ctx = AppContext.instance;
        SettingsStore store = ctx.settings;
        long id = store.getLong("S_10132", -1);
        if(id==-1) return -1;
        if (countRows(database, "groups", "id=?", new String[]{"" + id}) == 0) return -1;
        return id;
    }
    /**
     * Falls back to 1, the space openDatabase seeds, for a closed database, a missing setting or a
     * deleted space; a stored 1 skips the row check.
     */
    public synchronized static long getDefaultSpaceId() {
        if (database == null) {
            openDatabase();
        }
        if (database == null) {
            return 1;
        }
        AppContext ctx = AppContext.instance;
        SettingsStore store = ctx.settings;
        long id = store.getLong("S_10131", 1);
        if(id==1) return 1;
        if (countRows(database, "spaces", "id=?", new String[]{"" + id}) == 0) return 1;
        return id;
    }
    /**
     * Follows the default space to its favoritesid and checks that this group row still exists;
     * any missing link gives -1.
     */
    public synchronized static long getFavoritesGroupId() {
        if (database == null) {
            openDatabase();
        }
        if (database == null) {
            return -1;
        }
        long id=getDefaultSpaceId();
        if (id<=0) return -1;
        Cursor cr=database.rawQuery("select * from spaces where id=?", new String[]{""+id});
        if (cr==null || cr.getCount()==0){
            if (cr!=null) cr.close();
            return -1;
        }
        cr .moveToFirst();
        long gid=cr.getLong(cr.getColumnIndex("favoritesid"));
        cr.close();

        if (gid<=0) return -1;

        cr=database.rawQuery("select * from groups where id=?", new String[]{""+gid});
        if(cr==null || cr.getCount()==0){
            gid=-1;
        }
        if(cr!=null) cr.close();
        return gid;
    }
    public synchronized static SQLiteDatabase openDatabase(){
        // Returns the open connection if there is one; otherwise it opens or creates
        // pointstorage.db under dataDir/navigator, and returns null if opening throws.
        if (database != null) return database;

        AppContext appContext = AppContext.instance;
        File pfile = new File(appContext.dataDir + "/navigator");

        if (!pfile.exists()) pfile.mkdirs();
        try {
            database = SQLiteDatabase.openOrCreateDatabase(pfile.getAbsolutePath() + "/pointstorage.db", null);
        }catch(Exception e){
            database=null;
            return null;
        }

        database.execSQL("CREATE TABLE IF NOT EXISTS spaces(id INTEGER PRIMARY KEY,name TEXT,favoritesid INTEGER);");/* favoritesid is the id of the space's favorites group*/
        database.execSQL("CREATE TABLE IF NOT EXISTS groups(id INTEGER PRIMARY KEY,name TEXT,spaceid INTEGER);");/* spaceid = 0 => favorites group in a space*/
        database.execSQL("CREATE TABLE IF NOT EXISTS points(id INTEGER PRIMARY KEY,name TEXT,latitude REAL,longitude REAL,type TEXT,timestamp integer default 0);");
        database.execSQL("CREATE TABLE IF NOT EXISTS pointmappings(id INTEGER PRIMARY KEY,groupid INTEGER,pointid INTEGER);");
        // When space 1 is missing, seeds a "favorites-default" group and space 1 "default";
        // replace writes id 1 explicitly, so the fallbacks to 1 find a real row.
        Cursor cr=database.rawQuery("select * from spaces where id=1", null);
        if(cr==null || cr.getCount()==0){
            ContentValues vals=new ContentValues();
            vals.put("name", "favorites-default");
            vals.put("spaceid", 0);
            long groupid=database.insert("groups", null, vals);
            vals.clear();

            vals.put("id", 1);
            vals.put("name", "default");
            vals.put("favoritesid", groupid);
            database.replace("spaces", null, vals);
        }
        if(cr!=null) cr.close();

        return database;
    }

    /**
     * Returns to the no-group state without touching the database.
     */
    public synchronized void clear() {
        groupId=-1;
        groupName="";
        points.clear();
    }

    public synchronized int size() {
        return points.size();
    }

    public void sort(GeoPointComparator comp){
        if (points.size()<=1) return;

        // The list is sorted through an array copy and written back slot by slot, so its size
        // stays the same.
        GeoPoint[] pointlist=points.toArray(new GeoPoint[points.size()]);
        Arrays.sort(pointlist, comp);
        for (int i=0;i<pointlist.length ;i++ ){
            points.set(i, pointlist[i]);
        }
    }
    public synchronized void sortByDistance(double[] currentLocation){
        GeoPointComparator comp=new GeoPointComparator();
        // The current location becomes the comparator's origin.
        comp.setOrigin(currentLocation);
        sort(comp);
    }
    public synchronized void sortByTime(boolean ascending){
        GeoPointComparator comp=new GeoPointComparator();
        // Puts the comparator into time mode with the requested direction.
        comp.setSortByTime(true);
        comp.setOrder(ascending);
        sort(comp);
    }
    public synchronized boolean updatePoint(int pos, GeoPoint newpoint){
        if(pos<0 || points.size()==0 || pos>=points.size()) return false;
        GeoPoint op=points.get(pos);
        if(op==null) return false;

        // The in-memory point changes first, so it keeps the new values even when the database
        // part below returns false.
        op.name=newpoint.name;
        op.latitude=newpoint.latitude;
        op.longitude=newpoint.longitude;

        // With no group loaded, the change lives only in memory.
        if(!isGroupSelected()) return true;
        if(database==null) return false;

        ContentValues vals=new ContentValues();
        vals.put("name", newpoint.name);
        vals.put("latitude", newpoint.latitude);
        vals.put("longitude", newpoint.longitude);

        return (database.update("points", vals, "id=?", new String[]{""+op.id})>0);
    }
    public synchronized boolean addPoint(GeoPoint p){
        // newid stays 0 when no group is open, so points kept only in memory carry id 0.
        long newid=0;
        if (database == null) openDatabase();
        if (groupId != -1) { /**Group is open, add point as a child*/
            if (database == null) return false;
            ContentValues vals=new ContentValues();
            vals.put("name", p.name);
            vals.put("latitude", p.latitude);
            vals.put("longitude", p.longitude);
            vals.put("type", p.label);
            vals.put("timestamp", p.timestamp);

            /**First create the point and then it's mapping.*/
            if ((newid=database.insert("points", null, vals))==-1) return false;
            vals.clear();
            vals.put("groupid", groupId);
            vals.put("pointid", newid);
            // Links the new row to the loaded group.
            database.insert("pointmappings", null, vals);
        }
        p.id=newid;
        points.add(p);
        return true;
    }
    public synchronized boolean addPlaces(JSONObject response) {
        // Expects an "items" array; a missing array returns false, and an empty one returns true.
        JSONArray arr=response.optJSONArray("items");
        if (arr==null) return false;
        if (arr.length()==0) return true;

        // All places from one response share this timestamp.
        long ts=System.currentTimeMillis();

        for (int i=0;i<arr.length(); i++){
            try {
                JSONObject jo=arr.getJSONObject(i);
                if (jo==null) continue;

                String vic=jo.optString("vicinity", "");
                if (vic==null) vic="";
                // The vicinity is joined after "#": name "Cafe" with vicinity "Main St" becomes
                // "Cafe#Main St"; an empty vicinity leaves the name unchanged.
                if (vic.length()>0) vic="#"+vic;
                String name = jo.getString("name")+vic;
                GeoPoint p=new GeoPoint(name, jo.optString("type", ""), jo.getDouble("lat"), jo.getDouble("lon"), ts, 0);
                addPoint(p);
            }catch (Exception e){
                // A malformed item ends the loop with false; points added before it stay in the
                // list.
                return false;
            }
        }
        return true;
    }
    public synchronized boolean addRoute(JSONObject response){
        JSONArray routes=response.optJSONArray("routes");
        if (routes==null || routes.length()==0) return false;
        // Only the first route is used, read as an array of step objects.
        JSONArray steps=routes.optJSONArray(0);
        if (steps==null || steps.length()==0) return false;

        GeoPoint lastp=null;
        for (int i=0;i<steps.length();i++){
            JSONObject step=steps.optJSONObject(i);
            if (step==null) continue;

            // A step's start is added only when it differs from the previous end, so steps that
            // share a point don't repeat it; missing coordinates read as 0.0.
            if (lastp==null || lastp.latitude!=step.optDouble("slat", 0.0) || lastp.longitude!=step.optDouble("slon", 0.0)){
                // Names follow the list size: on an empty list the first step gives "p0" and "p1",
                // and a next step starting at p1 adds only "p2".
                lastp=new GeoPoint("p"+points.size(), "", step.optDouble("slat", 0.0), step.optDouble("slon", 0.0), System.currentTimeMillis(), 0);
                addPoint(lastp);
            }

            lastp=new GeoPoint("p"+points.size(), "", step.optDouble("elat", 0.0), step.optDouble("elon", 0.0), System.currentTimeMillis(), 0);
            addPoint(lastp);
        }

        return true;
    }
    public synchronized boolean removePoint(int pointPos) {
        if(pointPos<0 || pointPos>=points.size()) return false;
        GeoPoint p=points.get(pointPos);
        if (isGroupSelected()) {
            // With a group loaded, the mapping is removed first; if that fails the list stays
            // unchanged. The point row itself is not deleted here.
            if (!removePointFromGroup(groupId, p.id)) return false;
        }
        points.remove(pointPos);
        return true;
    }
    /**
     * Linear search by id; returns -1 when the id is absent.
     */
    public int indexOfPoint(long id){
        for (int i=0;i<points.size();i++){
            if(id==points.get(i).id) return i;
        }
        return -1;
    }
    public String getName() {
        return groupName;
    }
    public synchronized GeoPoint getPoint(int location) {
        // Returns null for a position past the end.
        if (location>=points.size()) return null;
        return points.get(location);
    }
    public synchronized boolean isGroupSelected() {
        return (groupId!=-1);
    }

    public synchronized boolean loadGroup(long groupid){
        return loadGroupNear(groupid, null, 0);
    }
    public synchronized boolean loadGroupNear(long groupid, double[] center, double distanceMax){
        if (database==null) openDatabase();
        if (database==null) return false;

        // groupid 0 skips the name lookup and keeps groupName as it was; any other id must exist,
        // or false is returned.
        if (groupid!=0) {
            Cursor cr=database.rawQuery("select * from groups where id=?", new String[]{""+groupid});
            if(cr==null || cr.getCount()==0){
                if(cr!=null) cr.close();
                return false;
            }
            cr.moveToFirst();
            groupName=cr.getString(cr.getColumnIndex("name"));
            cr.close();
        }
        groupId = groupid;
        // Matching points are appended to the list, which is not cleared here.
        Cursor cr=database.rawQuery("select points.* from points,pointmappings where points.id=pointmappings.pointid AND pointmappings.groupid=?", new String[]{""+groupId});
        if (cr==null){
            return false;
        }
        cr.moveToFirst();
        while (!cr.isAfterLast()){
            GeoPoint p=new GeoPoint(cr.getString(cr.getColumnIndex("name")), cr.getString(cr.getColumnIndex("type")), cr.getDouble(cr.getColumnIndex("latitude")), cr.getDouble(cr.getColumnIndex("longitude")), cr.getLong(cr.getColumnIndex("timestamp")), cr.getLong(cr.getColumnIndex("id")));
            // The cursor moves on before the distance check, so continue still advances the loop.
            cr.moveToNext();
            if (center!=null) {
                double[] p2 = new double[] { p.latitude, p.longitude };
                // With a center, points farther than distanceMax metres are skipped; loadGroup
                // passes null and so takes every point.
                double distance=GeoPoint.distanceMeters(center, p2);
                if (distance>distanceMax){
                    continue;
                }
            }
            points.add(p);
        }
        cr.close();
        return true;
    }
    /**
     * Maps an existing point into the loaded group by its id; with no group loaded, the point is
     * only added to the list.
     */
    public boolean addPointToCurrentGroup(GeoPoint p) {
        if(isGroupSelected()){
            if (!addPointToGroup(groupId, p.id)) return false;
        }
        points.add(p);
        return true;
    }
    public boolean containsPoint(long id) {
        if (points.size() == 0) return false;

        // Compares ids and skips null entries.
        for (int i = 0; i < points.size(); i++) {
            GeoPoint p = points.get(i);
            if (p != null && p.id == id) {
                return true;
            }
        }
        return false;
    }
    public synchronized boolean renamePoint(int pos, String newname){
        // Works like updatePoint: the list entry is renamed first, and the database is written
        // only while a group is loaded.
        if (pos<0 || points.size()==0 || pos>=points.size()) return false;
        GeoPoint p=points.get(pos);
        if (p==null) return false;
        p.name=newname;
        if (!isGroupSelected()) return true;

        if (database==null) return false;
        ContentValues vals=new ContentValues();
        vals.put("name", newname);
        return (database.update("points", vals, "id=?", new String[]{""+p.id})>0);
    }
}
