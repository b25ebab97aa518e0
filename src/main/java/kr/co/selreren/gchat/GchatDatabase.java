package kr.co.selreren.gchat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.selreren.app.AppLog;

/**
 * 로컬 데이터베이스 매니저
 */
public class GchatDatabase {

	private static final String DATABASE_NAME = "ytd_v10";
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static GchatDatabase instance = null;
	
	private Context context;
	private DbHelper helper;
	public SQLiteDatabase writableDb;
	public SQLiteDatabase readableDb;
	
	String messageTable = "gchat_msg";
	String userTable = "gchat_user";

	String createMessageTableSql = "CREATE TABLE "+messageTable+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, room_id INTEGER "
			+ ", msg_id INTEGER "
			+ ", msg_type TEXT "
			+ ", msg_uid TEXT "
			+ ", msg TEXT "
			+ ", msg_state INTEGER "
			+ ", msg_date DATETIME "
			+ ", msg_idx INTEGER "
			+ ");";
	String createUserTableSql = "CREATE TABLE "+userTable+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, mb_id TEXT , mb_nick TEXT "
			+ ", mb_gender TEXT "
			+ ", mb_photo TEXT "
			+ ", regdate DATETIME "
			+ ");";

	
	/**
	 * Constructor
	 */
	private GchatDatabase(Context context){
		this.context = context;
		helper = new DbHelper(this.context);
		// Both handles come from the same helper and are opened once, here, so the database is
		// created or upgraded as soon as the instance exists.
		writableDb = helper.getWritableDatabase();
		readableDb = helper.getReadableDatabase();
	}
	
	/**
	 * Only the first caller's Context is used; Contexts passed on later calls are ignored.
	 */
	public static GchatDatabase getInstance(Context c){
		if (instance == null){
			instance = new GchatDatabase(c);
		}
		return instance;
	}

	
	/**
	 * onCreate runs only when the database file does not exist yet; onUpgrade runs when
	 * DATABASE_VERSION is raised above the stored version.
	 */
	private class DbHelper extends SQLiteOpenHelper {
		
		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createMessageTableSql);
			db.execSQL(createUserTableSql);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops both tables and recreates them empty, so all stored messages and
			// users are lost.
			db.execSQL("DROP TABLE IF EXISTS " + messageTable);
			db.execSQL("DROP TABLE IF EXISTS " + userTable);
			onCreate(db);
		}
	}
	
	/**
	 * 채팅 메시지 쿼리
	 */
	public Cursor getMessagesByRoom(String roomId){
		// The LEFT JOIN keeps messages whose sender has no user row; the user columns are then
		// null. Messages in state 3 are left out, and the rest are sorted oldest first.
		Cursor c = readableDb.query(
				messageTable + " as t1 LEFT JOIN "+userTable+" as t2 ON t1.msg_uid = t2.mb_id ",  // The table to query
				null,       // The columns to return
				"t1.room_id = ? and t1.msg_state!=3",        // The columns for the WHERE clause
			    new String[] {String.valueOf(roomId)},    // The values for the WHERE clause
			    null,
			    null,
			    "t1.msg_date asc"
			);
		return c;
	}
	
	/**
	 * 메시지 저장 추가
	 */
	public long insertMessage(ContentValues values){
		AppLog.log(values);
    	// Null values write nothing and return 0. AUTOINCREMENT ids start at 1, so 0 only ever
    	// means "no input".
    	return values == null ? 0 : writableDb.insert(messageTable, null, values);
    }
	
	/**
	 * 메시지 업데이트
	 */
	public int updateMessage(String id, ContentValues values){
	    // Matches on the server msg_id, not the local _id. Every row with that msg_id is changed,
	    // and the number of changed rows is returned.
	    return writableDb.update(messageTable, values, "msg_id=?",
	        new String[] {id});
	}
	
	/**
	 * 최신 메시지
	 */
	public Cursor getLatestMessage(){
		// Only type 'M' messages in states 1 to 3 count. The highest msg_id wins, ties go to the
		// newest local row, and at most one row is returned.
		Cursor c = readableDb.query(
			messageTable,  // The table to query
			null,                               // The columns to return
			"msg_state in(1,2,3) and msg_type ='M'",                                // The columns for the WHERE clause
		    null,                            // The values for the WHERE clause
		    null,                                     // don't group the rows
		    null,                                     // don't filter by row groups
		    "msg_id desc, _id desc",  // The sort order
			"1"
		);
		return c;
	}
	
	/**
	 * 각 룸별로 안읽은 메시지 총 갯수
	 */
	public Cursor getUnreadCountsByRoom(){
		// Returns one row per room that has unread messages; rooms with none are absent rather
		// than 0.
		String columns[] = {"room_id", "count(_id) as cnt"}; 
		Cursor c = readableDb.query(
			messageTable,  // The table to query
			columns,                               // The columns to return
			"msg_state =1 and msg_type ='M' and msg_uid !='0'",                                // The columns for the WHERE clause
		    null,                            // The values for the WHERE clause
		    "room_id",                                     // group the rows by room
		    null,                                     // don't filter by row groups
		    null,  // The sort order
			null
		);
		return c;
	}
	
	/**
	 * 해당 방 안읽은 메시지 갯수
	 */
	public Cursor getUnreadCount(String roomId){
		String columns[] = {"count(_id) as cnt"}; 
		// Without GROUP BY the count always comes back as a single row, 0 when nothing matches, so
		// the order and limit have no effect.
		Cursor c = readableDb.query(
			messageTable,  // The table to query
			columns,                               // The columns to return
			"msg_state =1 and msg_type ='M' and msg_uid !='0' and room_id = ?",                                // The columns for the WHERE clause
		    new String[] {String.valueOf(roomId)},                            // The values for the WHERE clause
		    null,                                     // don't group the rows
		    null,                                     // don't filter by row groups
		    "msg_id desc, _id desc",  // The sort order
			"1"
		);
		return c;
	}
	
	
	/**
	 * 각 대화별 최신메시지 조회
	 */
	public Cursor getLatestMessageByRoom(String roomId){
		// Any type or state counts here, unlike getLatestMessage.
		Cursor c = readableDb.query(
			messageTable,  // The table to query
			null,                               // The columns to return
			"room_id = ?",                                // The columns for the WHERE clause
		    new String[] {String.valueOf(roomId)},                            // The values for the WHERE clause
		    null,                                     // don't group the rows
		    null,                                     // don't filter by row groups
		    "msg_id desc",  // The sort order
			"1"
		);
		return c;
	}
	
	/**
	 * 대화내 메시지 삭제
	 */
	public int deleteMessagesByRoom(String roomId){
		// Define 'where' part of query.
	    String selection = "room_id = ?";
	    // Specify arguments in placeholder order.
	    String[] selectionArgs = { String.valueOf(roomId) };
	    // Issue SQL statement.
	    int rowsDeleted = writableDb.delete(messageTable, selection, selectionArgs);

	    return rowsDeleted;
	}
	
	/**
	 * 대화방 메시지 읽음으로 업데이트
	 */
	public int markMessagesAsRead(String roomId){
		ContentValues values = new ContentValues();
	    // State 2 means read. The filter matches the unread queries, so after this call the room's
	    // unread count is 0.
	    values.put("msg_state", 2);

	    // Which rows to update, based on the room
	    String selection = "room_id=? and msg_state=1 and msg_type ='M' and msg_uid !='0'";
	    String[] selectionArgs = { roomId };

	    int count = writableDb.update(
	    		messageTable,
	    		values,
	    		selection,
	        selectionArgs);
		return count;
	}
	
    /**
     * 유저정보 저장
     */
    public long upsertUser(String userId, ContentValues values){
        if (values == null){
            return 0;
        }
        // mb_id and regdate are written only on insert, into the caller's values object; an update
        // keeps the original regdate.
        if (!userExists(userId)){
            values.put("mb_id", userId);
            values.put("regdate", currentTimestamp());
            return writableDb.insert(userTable, null, values);
        }
        else {
            return updateUser(userId, values);
        }
    }

    /**
     * 유저정보 업데이트
     */
    public long updateUser(String userId, ContentValues values){
        // Returns the number of rows changed, 0 when the user is not stored.
        long nResult = writableDb.update(userTable, values, "mb_id=?",
            new String[] {userId});
        return nResult;
    }

    /**
     * 유저iD 존재여부
     */
    public boolean userExists(String userId){
        boolean result = false;
        String sql = "SELECT * FROM " + userTable + " WHERE mb_id =? ";
        Cursor c = readableDb.rawQuery(sql, new String[] {userId});
        // True as soon as one matching row exists.
        result = c.moveToFirst();
        c.close();
        return result;
    }

    /**
     * 현재 시간
     */
    private String currentTimestamp(){
        // Local time zone, 24-hour clock, always 19 characters.
        SimpleDateFormat datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return datetime.format(new Date());
    }
	
}
