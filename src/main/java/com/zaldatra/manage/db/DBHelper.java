/*
 * Keeps the app's local SQLite cache in four tables: server location per login, saved user
 * profiles, per-store data blobs and daily suggestions. Every data method takes the class-wide
 * lock, opens the database, runs its statements and closes the database before releasing the lock,
 * so none of these methods works on a connection another of them has just closed. Writes follow
 * one pattern: update the rows matching the logical key, and insert only when no row changed.
 * Profiles and suggestions are stored as Gson JSON of the whole bean and rebuilt from that JSON on
 * read.
 */
package com.zaldatra.manage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.zaldatra.manage.bean.DailySuggestBean;
import com.zaldatra.manage.bean.DataInfoBean;
import com.zaldatra.manage.bean.ServerLocationInfoBean;
import com.zaldatra.manage.bean.UserInfoBean;
import com.zaldatra.manage.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * sqlite 操作类
 *
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old number on existing installs;
     * fresh installs go straight to onCreate.
     */
    private final static int VERSION = 3;
    private static final String DBNAME = "dataInfo.db";

    /**
     * Static, so it serialises access across every DBHelper instance in the process, not just
     * within one object.
     */
    private static final Object lockObj = new Object();

    public DBHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createBizServerInfoTable);
        db.execSQL(createUserInfoTable);
        db.execSQL(createDataInfoTable);
        db.execSQL(createDailySuggestTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 lacked loginId and the suggestion table, and its server rows are deleted.
        // Version 2 only lacked the suggestion table. An install at version 1 takes only the first
        // branch, which already creates that table.
        if(oldVersion == 1){
            db.execSQL("ALTER TABLE " + BIZ_SERVER_INFO_TB + " ADD loginId TEXT");
            db.execSQL("delete from " +  BIZ_SERVER_INFO_TB);
            db.execSQL(createDailySuggestTable);
        }else if(oldVersion == 2){
            db.execSQL(createDailySuggestTable);
        }
    }

    /**
     * "if not exists" makes each create statement harmless when the table is already there.
     */
    private static final String CREATE_TB_HEAD = "create table if not exists ";

    private static final String BIZ_SERVER_INFO_TB = "bizserverinfo";
    private static String createBizServerInfoTable = CREATE_TB_HEAD + BIZ_SERVER_INFO_TB + "(bizid int PRIMARY KEY,email TEXT,server TEXT,loginId TEXT)";
    public ServerLocationInfoBean getBizServerInfo(String bid){
        synchronized (lockObj){
            SQLiteDatabase db = getReadableDatabase();
            // Selecting all columns relies on the order bizid, email, server, loginId. That order
            // holds both for new tables and for version-1 tables, where ALTER appended loginId
            // last. The argument is matched against loginId, not bizid, and the method returns
            // null when nothing matches.
            Cursor c = db.query(BIZ_SERVER_INFO_TB, null, "loginId=?", new String[]{ bid }, null, null, null);
            ServerLocationInfoBean bs = null;
            if(c != null && c.moveToFirst()){
                bs = new ServerLocationInfoBean();
                int i = 0;
                bs.setBizid(c.getInt(i++));
                bs.setEmail(c.getString(i++));
                bs.setServer(c.getString(i++));
                bs.setLoginId(c.getString(i++));
            }
            if(c != null){
                c.close();
            }
            db.close();
            return bs;
        }
    }

    public void insertOrUpdateServerInfo(ServerLocationInfoBean bs){
        synchronized (lockObj){
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("bizid", bs.getBizid());
            cv.put("email", StringUtils.isEmpty(bs.getEmail()) ? "" : bs.getEmail());
            cv.put("server", bs.getServer());
            String[] param = new String[]{bs.getLoginId()};
            // loginId is added only for the insert, because the update already matches on it.
            // bizid is the primary key, so an insert whose bizid already belongs to another
            // loginId is refused by SQLite, and insert returns -1.
            if(db.update(BIZ_SERVER_INFO_TB, cv, "loginId=?", param) <= 0){
                cv.put("loginId", bs.getLoginId());
                db.insert(BIZ_SERVER_INFO_TB, null, cv);
            }
            db.close();
        }
    }

    private static final String USER_INFO_TB = "userInfo";
    private static String createUserInfoTable = CREATE_TB_HEAD + USER_INFO_TB + "(uid INTEGER PRIMARY KEY,username TEXT,password TEXT,data TEXT,updateTime long)";

    public void insertUserInfo(UserInfoBean userInfo){
        synchronized (lockObj){
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("username", userInfo.getLoginName());
            cv.put("password", userInfo.getPassword());
            // The whole bean becomes JSON, nested beans included; username and password are also
            // kept in their own columns.
            cv.put("data", new Gson().toJson(userInfo));
            // The write time orders the rows, so the profile saved most recently is the one
            // getLastUserInfo returns.
            cv.put("updateTime", System.currentTimeMillis());
            String[] param = new String[]{String.valueOf(userInfo.getId())};
            // uid comes from getId, so saving the same user again replaces that row instead of
            // adding a second one.
            if(db.update(USER_INFO_TB, cv, "uid=?", param) <= 0){
                cv.put("uid", userInfo.getId());
                db.insert(USER_INFO_TB, null, cv);
            }
            db.close();
        }
    }

    public List<UserInfoBean> getAllUserInfo(){
        synchronized (lockObj){
            List<UserInfoBean> infos = new ArrayList<UserInfoBean>();
            SQLiteDatabase db = getReadableDatabase();
            // Newest first by updateTime; an empty table gives an empty list.
            Cursor c = db.query(USER_INFO_TB, new String[]{"data"}, null, null, null, null, "updateTime desc");
            Gson gson = new Gson();
            while(c.moveToNext()){
                infos.add(gson.fromJson(c.getString(0), UserInfoBean.class));
            }
            c.close();
            db.close();
            return infos;
        }
    }

    public UserInfoBean getLastUserInfo(){
        synchronized (lockObj){
            UserInfoBean info = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query(USER_INFO_TB, new String[]{"data"}, null, null, null, null, "updateTime desc");
            if(c.moveToFirst()){
                info = new Gson().fromJson(c.getString(0), UserInfoBean.class);
            }
            c.close();
            db.close();
            return info;
        }
    }

    public UserInfoBean getUserInfo(int uid){
        synchronized (lockObj){
            UserInfoBean user = null;
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query(USER_INFO_TB, new String[]{"data"}, "uid=?", new String[]{String.valueOf(uid)}, null, null, null);
            Gson g = new Gson();
            if(c.moveToFirst()) {
                user = g.fromJson(c.getString(0), UserInfoBean.class);
            }
            c.close();
            db.close();
            return user;
        }
    }

    private static final String DATA_INFO_TB = "dataInfo";
    /**
     * The table has no key constraint; it keeps one row per sid and dataType only because the
     * writers update before they insert.
     */
    private static String createDataInfoTable = CREATE_TB_HEAD + DATA_INFO_TB +
            "(sid INTEGER,dataType TEXT,data TEXT,updateTime long)";

    public void insertDataInfo(DataInfoBean dataInfo){
        synchronized (lockObj){
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("data", dataInfo.getData());
            cv.put("updateTime", System.currentTimeMillis());
            String[] param = new String[]{String.valueOf(dataInfo.getSid()), dataInfo.getDataType()};
            if (db.update(DATA_INFO_TB, cv, "sid=? and dataType=?", param) <= 0) {
                cv.put("sid", dataInfo.getSid());
                cv.put("dataType", dataInfo.getDataType());
                db.insert(DATA_INFO_TB, null, cv);
            }
            db.close();
        }
    }

    public void insertDataInfoAll(List<DataInfoBean> dataList){
        synchronized (lockObj) {
            SQLiteDatabase db = getWritableDatabase();
            // One transaction covers the whole batch, and all rows share one timestamp. Marking
            // the transaction successful before endTransaction makes it commit; an empty list
            // commits nothing.
            db.beginTransaction();
            long nowTime = System.currentTimeMillis();
            for(DataInfoBean data : dataList){
                ContentValues cv = new ContentValues();
                cv.put("data", data.getData());
                cv.put("updateTime", nowTime);
                String[] param = new String[]{String.valueOf(data.getSid()), data.getDataType()};
                if (db.update(DATA_INFO_TB, cv, "sid=? and dataType=?", param) <= 0) {
                    cv.put("sid", data.getSid());
                    cv.put("dataType", data.getDataType());
                    db.insert(DATA_INFO_TB, null, cv);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }

    public DataInfoBean getDataInfo(int sid , String dataType){
        synchronized (lockObj){
            DataInfoBean dataInfo = null;
            SQLiteDatabase db = getReadableDatabase();
            // Columns are named explicitly, so index 0 is data and index 1 is updateTime.
            Cursor c = db.query(DATA_INFO_TB, new String[]{"data", "updateTime"}, "sid=? and dataType=?",
                    new String[]{String.valueOf(sid), dataType}, null, null, null);
            if(c!= null && c.moveToFirst()) {
                int i = 0;
                dataInfo = new DataInfoBean(sid, dataType);
                dataInfo.setSid(sid);
                dataInfo.setDataType(dataType);
                dataInfo.setData(c.getString(i++));
                dataInfo.setUpdateTime(c.getLong(i++));
            }
            if(c != null){
                c.close();
            }
            db.close();
            return dataInfo;
        }
    }

    private static final String DAILY_SUGGEST_INFO_TB = "dailySuggestInfo";
    /**
     * readCnt and date sit in their own columns beside the JSON in info, so SQL can filter and
     * sort on them.
     */
    private static String createDailySuggestTable = CREATE_TB_HEAD + DAILY_SUGGEST_INFO_TB +
            "(bizid INTEGER,sid INTEGER,readCnt INTEGER,date long,info TEXT)";

    public void insertDailySuggest(DailySuggestBean dailySuggest){
        synchronized (lockObj) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("bizid", dailySuggest.getBusinessId());
            cv.put("sid", dailySuggest.getStoreId());
            cv.put("date", dailySuggest.getDate());
            cv.put("readCnt",dailySuggest.getReadCnt());
            cv.put("info", new Gson().toJson(dailySuggest));
            String[] param = new String[]{String.valueOf(dailySuggest.getBusinessId()),
                    String.valueOf(dailySuggest.getStoreId()), String.valueOf(dailySuggest.getDate())};
            // The key is business, store and date. Business 3, store 7 and one date have at most
            // one row, and saving that suggestion again overwrites its JSON and read count.
            if(db.update(DAILY_SUGGEST_INFO_TB, cv, "bizid=? and sid=? and date = ?", param) <= 0){
                db.insert(DAILY_SUGGEST_INFO_TB, null, cv);
            }
            db.close();
        }
    }

    public DailySuggestBean getDailySuggest(int bizId, int sid, long date){
        synchronized (lockObj){
            DailySuggestBean dailySuggest = null;
            Gson g = new Gson();
            String[] param = new String[]{String.valueOf(bizId), String.valueOf(sid), String.valueOf(date)};
            SQLiteDatabase db = getReadableDatabase();
            Cursor c = db.query(DAILY_SUGGEST_INFO_TB, null, "bizid=? and sid=? and date=?",
                    param, null, null, null);
            if(c!= null && c.moveToFirst()) {
                // The column is looked up by name because the query selected every column.
                String jsonStr =  c.getString(c.getColumnIndex("info"));
                dailySuggest = g.fromJson(jsonStr, DailySuggestBean.class);
            }
            if(c != null){
                c.close();
            }
            db.close();
            return dailySuggest;
        }
    }

    public int getNotReadDailySuggestCnt(int bizId, int sid){
        synchronized (lockObj){
            int cnt = 0;
            String[] param = new String[]{String.valueOf(bizId), String.valueOf(sid)};
            SQLiteDatabase db = getReadableDatabase();
            // count(*) returns exactly one row, giving 0 when nothing matches. "Unread" means a
            // read count of zero or below.
            Cursor c = db.rawQuery("select count(*) from " + DAILY_SUGGEST_INFO_TB + " where bizid=? and sid=? and readCnt <=0 ",
                    param);
            if(c!= null && c.moveToFirst()) {
                cnt =  c.getInt(0);
                c.close();
            }
            db.close();
            return cnt;
        }
    }

    public List<DailySuggestBean> getDailySugggestList(int bizId, int sid, int limit, int offset){
        synchronized (lockObj){
            List<DailySuggestBean> dataInfoList = new ArrayList<DailySuggestBean>();
            Gson g = new Gson();
            String[] param = new String[]{String.valueOf(bizId), String.valueOf(sid)};
            SQLiteDatabase db = getReadableDatabase();
            // Limit and offset ride on the order-by string. With limit 10 and offset 20, the query
            // returns the 21st to 30th rows, newest date first.
            Cursor c = db.query(DAILY_SUGGEST_INFO_TB, null, "bizid=? and sid=?",
                    param, null, null, "date desc limit " + limit+" offset " + offset);
            if(c!= null) {
                while (c.moveToNext()){
                    String jsonStr =  c.getString(c.getColumnIndex("info"));
                    DailySuggestBean dataInfo = g.fromJson(jsonStr, DailySuggestBean.class);
                    dataInfoList.add(dataInfo);
                }
                c.close();
            }
            db.close();
            return dataInfoList;
        }
    }
}
