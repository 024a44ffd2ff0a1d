/*
 * Builds and migrates the schema of one SQLite file that holds messages, their threads, buddies,
 * attachments, wall posts, reminders, notification messages, search history and several app
 * tables. Each table's layout is a String array of alternating column names and SQL type clauses,
 * which a small per-table create method hands to CommonUtils.createTable. SQLiteOpenHelper calls
 * onCreate for a new file and onUpgrade when the stored version is below DATABASE_VERSION, while
 * recreate wipes and rebuilds on demand. onCreate, recreate and the incremental upgrade steps all
 * synchronize on the shared LOCK. A column added to an array must also get an upgrade step, so new
 * and upgraded files end with the same columns.
 */
package com.xiaomi.channel.providers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;

/**
 * Constructing an instance does not open the file; SQLiteOpenHelper opens it on the first
 * getWritableDatabase or getReadableDatabase call, and that is when onCreate or onUpgrade runs.
 */
public class SmsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Table names are joined into SQL strings without quoting throughout this class, so each must
     * stay a plain identifier with no spaces or quotes.
     */
    public static final String DB_NAME                = "sms.db";
    public static final String SMS_TABLE              = "sms";
    public static final String THREAD_TABLE           = "thread";
    public static final String THREAD_BUMP_TABLE      = "thread_bump";
    public static final String BUDDY_TABLE            = "buddy";
    public static final String WALL_TABLE             = "wall";
    public static final String ATTACHMENT_TABLE       = "attachment";
    public static final String SYSMSG_TABLE           = "sysmsg";
    public static final String SINA_SMS_TABLE         = "sina_sms";
    public static final String SINA_THREAD_TABLE      = "sina_thread";
    public static final String OPEN_APPLICATION_TABLE  = "openApplication";
    public static final String OPEN_APPLICATION2_TABLE = "openApplication2";
    public static final String OPEN_APP_LIST_TABLE     = "openAppList";
	public static final String REMIND_TABLE     		= "remind";
	public static final String NOTIFICATION_MSG_TABLE	= "notificationMsg";
	public static final String SEARCH_HISTORY_TABLE	= "searchHistory";

    /**
     * Type clauses shared by the column arrays. The ALTER statements in onUpgrade spell their
     * clauses out literally, so changing a default here affects only tables created from the
     * arrays, not columns added to older files.
     */
    private static final String INTEGER_DEFAULT_ZERO = "INTEGER DEFAULT 0";
    private static final String LONG_DEFAULT_ZERO = "LONG DEFAULT 0";
    /**
     * Upgrades from this version or older recreate all tables.
     */
    private static final int BASE_VERSION = 10;
    /**
     * Evaluates to 53. A file stored at 52 therefore runs only the final index step on open, and a
     * new step for version n needs this value raised above n or it will never run.
     */
    private static int DATABASE_VERSION = BASE_VERSION+43;

    /**
     * Held by recreate, onCreate and the incremental upgrade steps. Java monitors are reentrant,
     * so recreate calling onCreate while already holding it does not block.
     */
    public static final Object LOCK            = new Object();

    /**
     * Even indexes are column names and each odd index is the type clause for the name before it,
     * so the length must stay even. The two sms indexes name multi_sender_id, sender_id and
     * sent_time, so those columns must keep their names.
     */
    private static final String SMS_COLUMNS[] = {
        "body",                                 "TEXT",
        "is_inbound",                           INTEGER_DEFAULT_ZERO,
        "is_read",                              INTEGER_DEFAULT_ZERO,
        "outbound_status",                      INTEGER_DEFAULT_ZERO,
        "received_time",                        INTEGER_DEFAULT_ZERO,
        "sender_id",                            INTEGER_DEFAULT_ZERO,
        "sent_time",                            INTEGER_DEFAULT_ZERO,
        "sender_sms_id",                        "TEXT",
        "delivered_to_server",                  INTEGER_DEFAULT_ZERO,
        "multi_sender_id",                      INTEGER_DEFAULT_ZERO,
        "type",                                 "INTEGER DEFAULT 1",
        "sender_device_id",                     "TEXT",
        "application_mes_id",                   "INTEGER",
        "remind_mes_id",                        INTEGER_DEFAULT_ZERO
    };


    /**
     * Every column from photo_path onward reaches older files through an ALTER in onUpgrade, for
     * example recommend at step 51 and relation_source at step 45. The first eleven columns have
     * no such step.
     */
    private static final String BUDDY_COLUMNS[] = {
        "phone_num",                            "TEXT",
        "phone_num_md5",                          "TEXT",
        "PHONE_ID",                             "TEXT",
        "ACCOUNT_NAME",                         "TEXT",
        "PRESENCE_STATUS",                      "TEXT",
        "RICH_STATUS",                          "TEXT",
        "display_name",                         "TEXT",
        "Email",                                "TEXT",
        "Email_md5",                            "TEXT",
        "type",                                 INTEGER_DEFAULT_ZERO,
        "flags",                                INTEGER_DEFAULT_ZERO,
        "photo_path",                           "TEXT",
        "more_photo_path", 						"TEXT",
        "photo_url",                            "TEXT",
        "more_photo_url",                       "TEXT",
        "comments",                             "TEXT",
        "sex",                                  "TEXT",
        "location",                             "TEXT",
        "birthday",                             "TEXT",
        "school",                               "TEXT",
        "company",                              "TEXT",
        "bio",                                  "TEXT",
        "signature",                            "TEXT",
        "voice_signature",                      "TEXT",
        "is_voice_signature_read",              INTEGER_DEFAULT_ZERO,
        "last_update",                          INTEGER_DEFAULT_ZERO,
        "bind_values",                          "TEXT",
        "detail_friend_relation",               "TEXT",
        "reason_msg",                           "TEXT",
        "verified_type",                        INTEGER_DEFAULT_ZERO,
        "relation_ts",                          LONG_DEFAULT_ZERO,
        "relation_source",                      "TEXT",
        "recommend",                            "TEXT"
    };

    /**
     * Older thread tables are never altered in place: step 40 drops the table and rebuilds it from
     * this array, so files at 40 or below receive every column listed here.
     */
    private static final String THREAD_COLUMNS[] = {
        "sms_id",                               INTEGER_DEFAULT_ZERO,
        "buddy_id",                             INTEGER_DEFAULT_ZERO,
        "sms_body",                             "TEXT",
        "sms_time",                             INTEGER_DEFAULT_ZERO,
        "unread_count",                         INTEGER_DEFAULT_ZERO,
        "sms_outbound_status",                  INTEGER_DEFAULT_ZERO,
        "sms_is_inbound",                       INTEGER_DEFAULT_ZERO,
        "sms_type",                             "INTEGER DEFAULT 1",
        "sms_body_line2",                       "TEXT",
        "reminder_id",			                INTEGER_DEFAULT_ZERO,
    };

    /**
     * Same columns as THREAD_COLUMNS, but a separate array, so either table can change without the
     * other. Older files get thread_bump only from step 47, built from this array.
     */
    private static final String THREAD_BUMP_COLUMNS[] = {
        "sms_id",                               INTEGER_DEFAULT_ZERO,
        "buddy_id",                             INTEGER_DEFAULT_ZERO,
        "sms_body",                             "TEXT",
        "sms_time",                             INTEGER_DEFAULT_ZERO,
        "unread_count",                         INTEGER_DEFAULT_ZERO,
        "sms_outbound_status",                  INTEGER_DEFAULT_ZERO,
        "sms_is_inbound",                       INTEGER_DEFAULT_ZERO,
        "sms_type",                             "INTEGER DEFAULT 1",
        "sms_body_line2",                       "TEXT",
        "reminder_id",			                INTEGER_DEFAULT_ZERO,
    };

    /**
     * A file at version 11 receives this whole table from the step for 11. That is why each later
     * ALTER on attachment also tests oldVersion != 11: adding a column that already exists raises
     * an SQLException and aborts the upgrade.
     */
    private static final String ATTACHMENT_COLUMNS[] = {
        "attachment_id",                        INTEGER_DEFAULT_ZERO,
        "mime_type",                            "TEXT",
        "resource_id",                          "TEXT",
        "filename",                             "TEXT",
        "local_path",                           "TEXT",
        "file_size",                            "INTEGER",
        "status",                               "INTEGER",
        "audio_len",                            "INTEGER",
        "ext_id",                               INTEGER_DEFAULT_ZERO,
        "extension",                            "TEXT"
    };

    /**
     * Follows the same rule as the attachment table. Version 11 gets the table whole, and every
     * later wall ALTER in onUpgrade must exclude 11.
     */
    private static final String WALL_COLUMNS[] = {
        "act_id",                                "TEXT",
        "content",                               "TEXT",
        "post_time",                             INTEGER_DEFAULT_ZERO,
        "poster_id",                             INTEGER_DEFAULT_ZERO,
        "ori_act_id",                            "TEXT",
        "status",                                INTEGER_DEFAULT_ZERO,
        "fwd_count",                             INTEGER_DEFAULT_ZERO,
        "rpl_count",                             INTEGER_DEFAULT_ZERO,
        "ori_content",                           "TEXT",
        "ori_account",                           "TEXT",
        "ori_nick",                              "TEXT",
        "ori_ava",                               "TEXT",
        "att_id",                                INTEGER_DEFAULT_ZERO,
        "loc",                                   "TEXT",
        "metadata",                              "TEXT",
        "r_metadata",                            "TEXT",
        "appmetadata",                           "TEXT",
        "like_count",                            INTEGER_DEFAULT_ZERO,
        "where_from",                            "TEXT",
        "like_avatar_url",                       "TEXT",
        "newer_reply",                           "TEXT",
        "latest_reply",                          "TEXT",
        "like_status",							 INTEGER_DEFAULT_ZERO,
    };

    /**
     * Step 30 drops this table and rebuilds it from the array. Files at 30 or below therefore get
     * these exact columns without any ALTER and lose the rows they held.
     */
    private static final String OPEN_APPLICATION_COLUMNS[] = {
        "app_id",                               "TEXT",
        "app_name",                             "TEXT",
        "data",                                 "TEXT",
        "display",                              "TEXT",
        "payload",                              "TEXT",
        "transfer",                             "TEXT"
    };

    /**
     * A file at exactly 49 has this table dropped and rebuilt; files below 49 get it created at
     * the same step.
     */
    private static final String OPEN_APPLICATION2_COLUMNS[] = {
        "app_id",                               "TEXT",
        "app_name",                             "TEXT",
        "text",                                 "TEXT",
        "title",                                "TEXT",
        "action_link",                          "TEXT",
        "action_data",                          "TEXT",
        "action_title",							"TEXT",
        "transfer",								"TEXT"
    };

    /**
     * Used only by upgrade step 32. Steps 34 and 43 then add sort_order, app_version, download_url
     * and package_type, so a file upgraded from 32 ends with the same 23 columns that
     * OPEN_APP_LIST_EXTENDED_COLUMNS gives new files.
     */
    private static final String OPEN_APP_LIST_COLUMNS[] = {
        "app_id",                               "TEXT",
        "appName",                              "TEXT",
        "appDesc",                              "TEXT",
        "webAppUrl",                            "TEXT",
        "icon",                                 "TEXT",
        "requireInput",                         "TEXT",
        "platform",                             "TEXT",
        "status",                               "TEXT",
        "version",                              "TEXT",
        "creatorID",                            "TEXT",
        "size",                                 "TEXT",
        "developerUrl",                         "TEXT",
        "catID",                                "TEXT",
        "price",                                "TEXT",
        "developer",                            "TEXT",
        "company",                              "TEXT",
        "createTime",                           "TEXT",
        "context",                              "TEXT",
        "locale",                               "TEXT"
    };

    /**
     * Used by onCreate. Both openAppList arrays target the same table name, so for a given file
     * only one of them should be used to create it.
     */
    private static final String OPEN_APP_LIST_EXTENDED_COLUMNS[] = {
        "app_id",                               "TEXT",
        "appName",                              "TEXT",
        "appDesc",                              "TEXT",
        "webAppUrl",                            "TEXT",
        "icon",                                 "TEXT",
        "requireInput",                         "TEXT",
        "platform",                             "TEXT",
        "status",                               "TEXT",
        "version",                              "TEXT",
        "creatorID",                            "TEXT",
        "size",                                 "TEXT",
        "developerUrl",                         "TEXT",
        "catID",                                "TEXT",
        "price",                                "TEXT",
        "developer",                            "TEXT",
        "company",                              "TEXT",
        "createTime",                           "TEXT",
        "context",                              "TEXT",
        "locale",                               "TEXT",
        "sort_order",                           "TEXT",
        "app_version",                          "TEXT",
        "download_url",                         "TEXT",
        "package_type",                         "TEXT",
    };

	/**
	 * Created at step 36 and never altered afterwards, so any column added here needs a new
	 * upgrade step of its own.
	 */
	private static final String REMIND_COLUMNS[] = {
        "remind_time", 							INTEGER_DEFAULT_ZERO,
        "remind_text",							"TEXT",
        "attachment_id",						INTEGER_DEFAULT_ZERO,
        "buddy_id",				                INTEGER_DEFAULT_ZERO,
        "remind_status",						INTEGER_DEFAULT_ZERO,
        "is_accepted",							INTEGER_DEFAULT_ZERO,
        "repeat_mode",							INTEGER_DEFAULT_ZERO,
        "from_or_to",							"TEXT"
    };
    
    /**
     * Created at step 46. The id column is declared here as an ordinary INTEGER DEFAULT 0 with no
     * uniqueness constraint.
     */
    private static final String NOTIFICATION_MSG_COLUMNS[] = {
		"id",							INTEGER_DEFAULT_ZERO,
        "msg_type",						INTEGER_DEFAULT_ZERO,
        "status",						INTEGER_DEFAULT_ZERO,
        "create_time", 					INTEGER_DEFAULT_ZERO,
        "resource",						"TEXT",
        "msg_data",						"TEXT"
    };

    /**
     * Holds one text column per row; older files get the table at step 48.
     */
    private static final String SEARCH_HISTORY_COLUMNS[] = {
        "search_text",							"TEXT"
    };
    
    /**
     * Unlike the other arrays this is an instance field, so createSinaSmsTable and
     * createSinaThreadTable are instance methods. That is why recreate builds a helper object and
     * calls onCreate on it rather than using a static path.
     */
    private String SINA_SMS_COLUMNS[] = {
    		"body",                                 "TEXT",
            "is_inbound",                           INTEGER_DEFAULT_ZERO,
            "sender_id",                            "TEXT",
            "sent_time",                            INTEGER_DEFAULT_ZERO,
            "sina_sid",                             "TEXT",
            "send_failed"	,						INTEGER_DEFAULT_ZERO,
            "sms_type",                             INTEGER_DEFAULT_ZERO, 
            "unread"	,							INTEGER_DEFAULT_ZERO,
            "att_id",								"TEXT"
        };

    /**
     * Also an instance field. Step 50 creates this table together with the sina sms table.
     */
    private String SINA_THREAD_COLUMNS[] = {
        "sms_id",                               "TEXT",
        "sina_uid",                             "TEXT",
        "sms_body",                             "TEXT",
        "sms_time",                             INTEGER_DEFAULT_ZERO,
        "unread_count",                         INTEGER_DEFAULT_ZERO,
        "sms_type",                             INTEGER_DEFAULT_ZERO,
        "sender_icon",							"TEXT",
        "sender_nick",							"TEXT"

    };

    /**
     * Passes a null CursorFactory so the default cursors are used. The version passed here is what
     * SQLiteOpenHelper compares with the stored version to choose between onCreate and onUpgrade.
     */
    public SmsDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    /**
     * Empties every table and rebuilds the current schema. getWritableDatabase may itself run
     * onCreate or onUpgrade first, so the file is at the current version before it is wiped. The
     * database is closed in finally even when dropping fails. An SQLException from dropAllTables
     * reaches the caller, while onCreate logs its own failures and returns normally.
     */
    public static void recreate(Context context) {
        synchronized (LOCK) {
            SmsDatabaseHelper helper = new SmsDatabaseHelper(context);
            SQLiteDatabase database = helper.getWritableDatabase();
            try {
                // Dropping first is what discards the data; onCreate only adds tables and indexes.
                dropAllTables(database);
                helper.onCreate(database);
            }
            finally {
                database.close();
            }
        }
    }

    /**
     * Instance method only because SINA_THREAD_COLUMNS is an instance field.
     */
    private void createSinaThreadTable(SQLiteDatabase db) {
    	CommonUtils.createTable(db, SINA_THREAD_TABLE, SINA_THREAD_COLUMNS);
    }

    private void createSinaSmsTable(SQLiteDatabase db) {
    	CommonUtils.createTable(db, SINA_SMS_TABLE, SINA_SMS_COLUMNS);
    }
    
    /**
     * Drops fifteen tables in one transaction, so on an SQLException none are dropped; the error
     * is logged and rethrown. IF EXISTS lets this run on a file that lacks some tables, such as
     * one older than the steps that added them. sysmsg appears only here, and nothing in this
     * class creates it again.
     */
    private static void dropAllTables(SQLiteDatabase db) {
        try {
            db.beginTransaction();

            // Dropping sms also drops its two indexes, which lets onCreate create them again.
            db.execSQL("DROP TABLE IF EXISTS " + SMS_TABLE + "");
            db.execSQL("DROP TABLE IF EXISTS " + THREAD_TABLE + "");
            db.execSQL("DROP TABLE IF EXISTS " + BUDDY_TABLE + "");
            db.execSQL("DROP TABLE IF EXISTS " + ATTACHMENT_TABLE + "");
            db.execSQL("DROP TABLE IF EXISTS " + WALL_TABLE + "");
            db.execSQL("DROP TABLE IF EXISTS " + SYSMSG_TABLE + "");
            db.execSQL("DROP TABLE IF EXISTS " + OPEN_APPLICATION_TABLE + "");
            db.execSQL("DROP TABLE IF EXISTS " + OPEN_APPLICATION2_TABLE + "");
            db.execSQL("DROP TABLE IF EXISTS " + OPEN_APP_LIST_TABLE + "");
            db.execSQL("DROP TABLE IF EXISTS " + REMIND_TABLE + "");
            db.execSQL("DROP TABLE IF EXISTS " + NOTIFICATION_MSG_TABLE + "");
            db.execSQL("DROP TABLE IF EXISTS " + THREAD_BUMP_TABLE + "");
            db.execSQL("DROP TABLE IF EXISTS " + SINA_SMS_TABLE + "");
            db.execSQL("DROP TABLE IF EXISTS " + SINA_THREAD_TABLE + "");
            db.execSQL("DROP TABLE IF EXISTS " + SEARCH_HISTORY_TABLE + "");
            
            // Reached only when every DROP succeeded; without this call endTransaction rolls all
            // of them back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            MyLog.a("couldn't drop table in metadata database", e);
            // Rethrown so that recreate and the version-10 upgrade path stop instead of building
            // tables on top of a half-dropped file.
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each create method pairs one table name with its column array; building the SQL from the
     * pairs is left to CommonUtils.createTable.
     */
    private static void createSmsTable(SQLiteDatabase db) {
        CommonUtils.createTable(db, SMS_TABLE, SMS_COLUMNS);
    }

    private static void createBuddyTable(SQLiteDatabase db) {
        CommonUtils.createTable(db, BUDDY_TABLE, BUDDY_COLUMNS);
    }

    private static void createThreadTable(SQLiteDatabase db) {
        CommonUtils.createTable(db, THREAD_TABLE, THREAD_COLUMNS);
    }

    private static void createThreadBumpTable(SQLiteDatabase db) {
        CommonUtils.createTable(db, THREAD_BUMP_TABLE, THREAD_BUMP_COLUMNS);
    }

    private static void createAttachmentTable(SQLiteDatabase db) {
        CommonUtils.createTable(db, ATTACHMENT_TABLE, ATTACHMENT_COLUMNS);
    }

    private static void createWallTable(SQLiteDatabase db) {
        CommonUtils.createTable(db, WALL_TABLE, WALL_COLUMNS);
    }

    private static void createOpenApplicationTable(SQLiteDatabase db) {
        CommonUtils.createTable(db, OPEN_APPLICATION_TABLE, OPEN_APPLICATION_COLUMNS);
    }

    private static void createOpenApplication2Table(SQLiteDatabase db) {
        CommonUtils.createTable(db, OPEN_APPLICATION2_TABLE, OPEN_APPLICATION2_COLUMNS);
    }

    /**
     * onCreate uses this extended layout, while upgrades call createOpenAppListTable and then add
     * the extra columns step by step. Both target the same table, so calling both on one file
     * would try to create openAppList twice.
     */
    private static void createOpenAppListExtendedTable(SQLiteDatabase db) {
        CommonUtils.createTable(db, OPEN_APP_LIST_TABLE, OPEN_APP_LIST_EXTENDED_COLUMNS);
    }

    private static void createOpenAppListTable(SQLiteDatabase db) {
        CommonUtils.createTable(db, OPEN_APP_LIST_TABLE, OPEN_APP_LIST_COLUMNS);
    }

    private static void createRemindTable(SQLiteDatabase db) {
        CommonUtils.createTable(db, REMIND_TABLE, REMIND_COLUMNS);
    }

    private static void createNotificationMsgTable(SQLiteDatabase db) {
        CommonUtils.createTable(db, NOTIFICATION_MSG_TABLE, NOTIFICATION_MSG_COLUMNS);
    }

    private static void createSearchHistoryTable(SQLiteDatabase db) {
        CommonUtils.createTable(db, SEARCH_HISTORY_TABLE, SEARCH_HISTORY_COLUMNS);
    }


    /**
     * Creates fourteen tables and the two sms indexes in one transaction. When SQLiteOpenHelper
     * calls this it has already begun a transaction, so this one nests inside it. An SQLException
     * is logged and not rethrown; setTransactionSuccessful is then skipped, so endTransaction
     * rolls back every table made so far.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (LOCK) {
            try {
                db.beginTransaction();

                createSmsTable(db);
                createThreadTable(db);
                createThreadBumpTable(db);
                createBuddyTable(db);
                createAttachmentTable(db);
                createWallTable(db);
                createOpenApplicationTable(db);
                createOpenApplication2Table(db);
                createOpenAppListExtendedTable(db);
                createRemindTable(db);
                createNotificationMsgTable(db);
                createSinaSmsTable(db);
                createSinaThreadTable(db);
                createSearchHistoryTable(db);
                
                // Both indexes lead with multi_sender_id and end with sent_time, and the first
                // also includes sender_id. They suit queries that filter on those leading columns
                // and order or range on sent_time. Upgrade step 52 runs the same two statements,
                // so edit both places together.
                db.execSQL("CREATE INDEX IF NOT EXISTS sms_single_index ON sms(multi_sender_id, sender_id, sent_time)");
                db.execSQL("CREATE INDEX IF NOT EXISTS sms_group_index ON sms(multi_sender_id, sent_time)");
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                MyLog.a(e);
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * The empty body replaces the default, which throws on a downgrade. An older build can
     * therefore open a newer file, and the schema is left exactly as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each step is guarded by "oldVersion <= n", so a file that is several versions behind runs
     * every later step in order. For example, a file at 47 runs the steps for 47, 48, 50, 49, 51
     * and 52. New steps go at the end with the next version number. An SQLException is logged and
     * rethrown, so the stored version is not raised.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Files this old are rebuilt rather than migrated. The return keeps the incremental
            // steps from running on the fresh tables. dropAllTables runs outside LOCK here;
            // onCreate takes the lock itself.
            if (oldVersion <= 10) {
                dropAllTables(db);
                onCreate(db);
                return;
            }

            synchronized (LOCK) {
                // Only version 11 lacks the attachment and wall tables, so they are created here
                // with today's columns. Every later attachment or wall step tests oldVersion != 11
                // for this reason.
                if (oldVersion == 11) {
                    db.execSQL("ALTER table " + SMS_TABLE
                            + " ADD COLUMN type INTEGER DEFAULT 1");
                    createAttachmentTable(db);
                    createWallTable(db);
                }
                // After the early return this runs only for 11 and 12. Step 40 later rebuilds the
                // thread table from THREAD_COLUMNS, which also lists sms_type.
                if (oldVersion <= 12) {
                    db.execSQL("ALTER table " + THREAD_TABLE
                            + " ADD COLUMN sms_type INTEGER DEFAULT 1");
                }
                // Attachment already exists at 12 and 13, and at 11 it was just created with
                // status, hence the explicit pair of versions. Rows present during the upgrade get
                // status 2, while a table made from ATTACHMENT_COLUMNS declares status with no
                // default.
                if (oldVersion == 12 || oldVersion == 13) {
                    db.execSQL("ALTER table " + ATTACHMENT_TABLE
                            + " ADD COLUMN status INTEGER DEFAULT 2");
                }
                if (oldVersion <= 14) {
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN photo_path TEXT");
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN sex TEXT");
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN location TEXT");
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN birthday TEXT");
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN school TEXT");
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN company TEXT");
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN bio TEXT");
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN last_update INTEGER DEFAULT 0");
                }
                if (oldVersion <= 15) {
                    // At 11 the wall table was just created with status, so adding it again would
                    // fail as a duplicate column.
                    if (oldVersion != 11) {
                        db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN status INTEGER DEFAULT 0");
                    }
                }
                if (oldVersion <= 17) {
                    db.execSQL("ALTER table " + SMS_TABLE + " ADD COLUMN sender_device_id TEXT");
                }
                if (oldVersion <= 18) {
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN bind_values TEXT");
                }
                if (oldVersion <= 19) {
                    if (oldVersion != 11) {
                        db.execSQL("ALTER table " + ATTACHMENT_TABLE + " ADD COLUMN audio_len INTEGER");
                    }
                }
                if (oldVersion <= 20 && oldVersion != 11) {
                    db.execSQL("ALTER table " + ATTACHMENT_TABLE + " ADD COLUMN ext_id INTEGER DEFAULT 0");
                    // Backfills ext_id with each existing row's _id; without this every old row
                    // would keep the default 0 from the ALTER.
                    db.execSQL("UPDATE " + ATTACHMENT_TABLE + " set ext_id=_id");
                }
                if (oldVersion <= 21 && oldVersion != 11) {
                    db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN fwd_count INTEGER DEFAULT 0");
                    db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN rpl_count INTEGER DEFAULT 0");
                    db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN att_id INTEGER DEFAULT 0");
                    db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN ori_act_id TEXT");
                    db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN ori_content TEXT");
                    db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN ori_nick TEXT");
                    db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN ori_ava TEXT");
                    db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN ori_account TEXT");
                    db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN loc TEXT");
                }
                if (oldVersion <= 22) {
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN voice_signature TEXT");
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN is_voice_signature_read INTEGER DEFAULT 0");
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN more_photo_path TEXT");
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN photo_url TEXT");
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN more_photo_url TEXT");
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN comments TEXT");
                }
                if (oldVersion <= 23) {
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN signature TEXT");
                }
                if (oldVersion <= 24) {
                    // Sets last_update to 0 on every buddy row. The quoted '0' is stored as
                    // integer 0 because the column has INTEGER affinity.
                    db.execSQL("UPDATE " + BUDDY_TABLE + " SET last_update='0'");
                }
                if (oldVersion <= 25) {
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN detail_friend_relation TEXT");
                }

                if (oldVersion <= 26 && oldVersion != 11) {
                    db.execSQL("ALTER table " + ATTACHMENT_TABLE + " ADD COLUMN extension TEXT");
                }

                // Files at 28 or below create openApplication here, and step 30 below then drops
                // and creates it again, so the final table always comes from step 30.
                if (oldVersion <= 28) {
                    createOpenApplicationTable(db);
                    db.execSQL("ALTER table " + SMS_TABLE + " ADD COLUMN application_mes_id LONG");
                }

				if (oldVersion <= 30) {
                    // For 29 and 30 this discards the existing table and its rows; for 28 and
                    // below it discards the table made just above.
                    db.execSQL("DROP TABLE IF EXISTS " + OPEN_APPLICATION_TABLE + "");
                	createOpenApplicationTable(db);
                }

                if (oldVersion <= 31 && oldVersion != 11) {
                	db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN metadata TEXT");
                	db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN r_metadata TEXT");
                }

                if (oldVersion <= 32) {
                	// Creates openAppList with the base columns. For example, a file at 32 then
                	// runs step 34 (sort_order) and step 43 (three more columns), ending with 19 +
                	// 4 = 23 columns, as onCreate would give.
                	createOpenAppListTable(db);
                }

                if (oldVersion <= 33 && oldVersion != 11) {
                	db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN appmetadata TEXT");
                }

                if (oldVersion <= 34) {
                	db.execSQL("ALTER table " + OPEN_APP_LIST_TABLE + " ADD COLUMN sort_order TEXT");
                }

                if (oldVersion <= 35) {
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN reason_msg TEXT");
                }

                if (oldVersion <= 36) {
                    createRemindTable(db);
                    db.execSQL("ALTER table " + SMS_TABLE + " ADD COLUMN remind_mes_id INTEGER DEFAULT 0");
                }

                if (oldVersion <= 38) {
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN verified_type INTEGER DEFAULT 0");
                }

                //40,recreate the table
                if (oldVersion <= 40) {
                    // Discards every thread row for files at 40 or below; the rebuilt table has
                    // all of THREAD_COLUMNS, including sms_type added earlier at step 12.
                    db.execSQL("DROP TABLE IF EXISTS " + THREAD_TABLE + "");
                    createThreadTable(db);
                }

                if (oldVersion <= 41 && oldVersion != 11) {
                    db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN like_count INTEGER DEFAULT 0");
                    db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN where_from TEXT");
                    db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN like_avatar_url TEXT");
                    db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN newer_reply TEXT");
                    db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN latest_reply TEXT");
                }

                if (oldVersion <= 42) {
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN relation_ts LONG DEFAULT 0");
                }

                if (oldVersion <= 43) {
                    // Together with sort_order from step 34, these bring a table made at step 32
                    // to the full layout of OPEN_APP_LIST_EXTENDED_COLUMNS.
                    db.execSQL("ALTER table " + OPEN_APP_LIST_TABLE + " ADD COLUMN app_version TEXT");
                    db.execSQL("ALTER table " + OPEN_APP_LIST_TABLE + " ADD COLUMN download_url TEXT");
                    db.execSQL("ALTER table " + OPEN_APP_LIST_TABLE + " ADD COLUMN package_type TEXT");
                }

                // Skips 11 because the wall table created there already has like_status.
                if (oldVersion <= 44 && oldVersion != 11) {
                	db.execSQL("ALTER table " + WALL_TABLE + " ADD COLUMN like_status INTEGER DEFAULT 0");
                }

                if (oldVersion <= 45) {
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN relation_source TEXT");
                }

                if(oldVersion <= 46) {
                	// Files at 46 or below have no notificationMsg table yet; it is built from
                	// NOTIFICATION_MSG_COLUMNS.
                	createNotificationMsgTable(db);
                }

                if(oldVersion <= 47) {
                	createThreadBumpTable(db);
                }
                if(oldVersion <= 48) {
                	createSearchHistoryTable(db);
                }
                // Runs for 50 and below. The sina tables share nothing with openApplication2, so
                // running this ahead of the 49 steps gives the same result as the other order.
                if(oldVersion <= 50) {
	                createSinaSmsTable(db);
	                createSinaThreadTable(db);
                }

                if (oldVersion == 49) {
                    // At exactly 49 the table already exists, so it is dropped, rows included, and
                    // the next step rebuilds it from OPEN_APPLICATION2_COLUMNS.
                    db.execSQL("DROP TABLE IF EXISTS " + OPEN_APPLICATION2_TABLE + "");
                }
                
                if(oldVersion <= 49) {
                	createOpenApplication2Table(db);
                }

                if(oldVersion <= 51) {
                    // Runs for every file at 51 or below; new files get recommend from
                    // BUDDY_COLUMNS.
                    db.execSQL("ALTER table " + BUDDY_TABLE + " ADD COLUMN recommend TEXT");
                }

                if (oldVersion <= 52) {
                    // IF NOT EXISTS keeps these harmless where onCreate already made the indexes,
                    // for example on a file rebuilt through the version-10 path.
                    db.execSQL("CREATE INDEX IF NOT EXISTS sms_single_index ON sms(multi_sender_id, sender_id, sent_time)");
                    db.execSQL("CREATE INDEX IF NOT EXISTS sms_group_index ON sms(multi_sender_id, sent_time)");
                }
            }

        } catch (SQLException e) {
            MyLog.a(e);
            // SQLiteOpenHelper runs onUpgrade inside its own transaction, so rethrowing rolls back
            // every step already applied here, and the next open retries from the same oldVersion.
            throw e;
        }
    }
}
