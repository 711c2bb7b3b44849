/*
 * Opens the SQLite file through OrmLite, creates the six model tables on a fresh install, and
 * migrates older files when the stored version is below DATABASE_VERSION. onUpgrade either wipes
 * and rebuilds files at version 26 or below, or runs the upgradeToNN steps in rising order from
 * the stored version. Each DAO getter creates its DAO on first call and caches it in a field, so
 * callers such as DBUserAdapter reuse one instance per table for as long as the helper lives.
 */
package com.garderio.voiceping.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.helper.LogUtils;
import com.garderio.voiceping.model.Channel;
import com.garderio.voiceping.model.FavoriteModel;
import com.garderio.voiceping.model.RecentUserModel;
import com.garderio.voiceping.model.RecordModel;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.model.UserChannel;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // If we have a brand new db, set db_version to current value.
    // Otherwise, if we are update db, we increase db_version and handle
    // change in onUpgrade method.

    private final static int DATABASE_VERSION = 33;
    /**
     * Name of the database file; the version stored in it is compared with DATABASE_VERSION to
     * decide whether onUpgrade runs.
     */
    private final static String DATABASE_NAME = "voiceping.sqlite";

    // record dao
    private Dao<RecordModel, String> recordModelDao = null;

    // user dao
    private Dao<User, Integer> userDao = null;

    // channel dao
    private Dao<Channel, Integer> channelDao = null;

    // user channel
    private Dao<UserChannel, Integer> userChannelsDao = null;

    // favorite dao
    private Dao<FavoriteModel, String> favoriteDao = null;

    // recent user dao
    private Dao<RecentUserModel, String> recentUsersDao = null;

    public DatabaseHelper(Context context) {
        // Passes DATABASE_VERSION to the open helper; raising it makes onUpgrade run with the old
        // number, so each increase needs a matching step there.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // All six tables are created inside one try block, so an SQLException on one table skips
        // those after it; the error is reported and not rethrown.
        try {

            // create tables
            TableUtils.createTable(connectionSource, RecordModel.class);
            TableUtils.createTable(connectionSource, User.class);
            TableUtils.createTable(connectionSource, Channel.class);
            TableUtils.createTable(connectionSource, UserChannel.class);
            TableUtils.createTable(connectionSource, FavoriteModel.class);
            TableUtils.createTable(connectionSource, RecentUserModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
            Utils.notifyException(e, "DatabaseHelper onCreate SQLException: " + e.toString()
                    + " with message: " + e.getMessage());
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int olVersion,int newVersion) {
    	// The steps are plain ifs with no else, and only the first branch returns, so every step
    	// at or above the stored version runs in turn. Example: a file at version 29 runs
    	// upgradeTo30, upgradeTo31, upgradeTo32 and upgradeTo33, ending at 33.
    	VPLog.getInstance().logDefault("UpgrageDB", "DatabaseHelper onUpgrade: " + olVersion + " to " + newVersion);

        // Versions 26 and older are not migrated: Utils.clearAllData is called, and all six tables
        // are dropped with ignoreErrors true so a missing table does not abort the drops.
        if (olVersion<=26) {
	    	try {
	    	    Utils.clearAllData(VoiceOverApplication.getInstance());
	            TableUtils.dropTable(connectionSource, RecordModel.class, true);
	            TableUtils.dropTable(connectionSource, User.class, true);
	            TableUtils.dropTable(connectionSource, Channel.class, true);
	            TableUtils.dropTable(connectionSource, UserChannel.class, true);
                TableUtils.dropTable(connectionSource, FavoriteModel.class, true);
                TableUtils.dropTable(connectionSource, RecentUserModel.class, true);


            } catch (SQLException e) {
	        	e.printStackTrace();
	            Utils.notifyException(e, "DatabaseHelper onUpgrade " + olVersion + " to " + newVersion + " SQLException: " + e.toString()
	                    + " with message: " + e.getMessage());

	        }

	    	// onCreate runs even if a drop failed, and the early return keeps the stepped ALTER
	    	// TABLE migrations below from running against the tables onCreate just built.
	    	this.onCreate(database, connectionSource);
            return;
        }

        if (olVersion<=27) {
            upgradeTo28(database);
        }

        if (olVersion<=28) {
            upgradeTo29(database);
        }

        if (olVersion<=29) {
            upgradeTo30(database);
        }

        if (olVersion<=30) {
            upgradeTo31(database);
        }

        if (olVersion<=31) {
            upgradeTo32(database);
        }

        if (olVersion<=32) {
            upgradeTo33(database);
        }

    }

    /**
     * Created lazily and cached; when getDao throws, the field stays null, null is returned, and
     * the next call tries again.
     */
    public Dao<RecordModel, String> getRecordDao() {

        if (recordModelDao == null) {
            try {
                recordModelDao = getDao(RecordModel.class);

            } catch (SQLException e) {
                e.printStackTrace();
                Utils.notifyException(e, "DatabaseHelper getRecordDao SQLException: " + e.toString()
                        + " with message: " + e.getMessage());
            }
        }

        return recordModelDao;
    }

    /**
     * Same lazy caching; DBUserAdapter takes this DAO once in its constructor.
     */
    public Dao<User, Integer> getUserDao() {

        if (userDao == null) {
            try {
                userDao = getDao(User.class);

            } catch (SQLException e) {
                e.printStackTrace();
                Utils.notifyException(e, "DatabaseHelper getUserDao SQLException: " + e.toString()
                        + " with message: " + e.getMessage());
            }
        }

        return userDao;
    }

    public Dao<Channel, Integer> getChannelDao() {

        if (channelDao == null) {
            try {
                channelDao = getDao(Channel.class);

            } catch (SQLException e) {
                e.printStackTrace();
                Utils.notifyException(e, "DatabaseHelper getChannelDao SQLException: " + e.toString()
                        + " with message: " + e.getMessage());
            }
        }

        return channelDao;
    }

    /**
     * Same lazy caching; DBUserAdapter uses this DAO to remove a user's channel links before
     * deleting the user row.
     */
    public Dao<UserChannel, Integer> getUserChannelsDao() {

        if (userChannelsDao == null) {
            try {
                userChannelsDao = getDao(UserChannel.class);

            } catch (SQLException e) {
                e.printStackTrace();
                Utils.notifyException(e, "DatabaseHelper getUserChannelsDao SQLException: " + e.toString()
                        + " with message: " + e.getMessage());
            }
        }

        return userChannelsDao;
    }

    public Dao<FavoriteModel, String> getFavoriteDao() {

        if (favoriteDao == null) {
            try {
                favoriteDao = getDao(FavoriteModel.class);

            } catch (SQLException e) {
                e.printStackTrace();
                Utils.notifyException(e, "DatabaseHelper getFavoriteDao SQLException: " + e.toString()
                        + " with message: " + e.getMessage());
            }
        }
        return favoriteDao;
    }

    /**
     * Same pattern, but a failure is also written through LogUtils before being reported.
     */
    public Dao<RecentUserModel, String> getRecentUsersDao() {

        if (recentUsersDao == null) {
            try {
                recentUsersDao = getDao(RecentUserModel.class);

            }catch (SQLException e) {
                e.printStackTrace();
                LogUtils.LOGE("SQLEx", "DatabaseHelper getRecentUsersDao ex: "+ e.toString() + " : " + e.getMessage());
                Utils.notifyException(e, "DatabaseHelper getRecentUsersDao SQLException: " + e.toString()
                        + " with message: " + e.getMessage());

            }
        }
        return recentUsersDao;
    }

    /**
     * Adds a nullable _grid_id TEXT column to both the user and channel tables. Table names come
     * from extractTableName, so they match the names OrmLite uses for those classes. Any exception
     * is logged and swallowed, so a failed step does not stop the remaining steps.
     */
    private void upgradeTo33(SQLiteDatabase database) {

        try {
            String table_name1 = DatabaseTableConfig.extractTableName(getConnectionSource().getDatabaseType(), User.class);
            String sqlString1 = "ALTER TABLE '" + table_name1 + "' ADD COLUMN _grid_id TEXT;";

            String table_name2 = DatabaseTableConfig.extractTableName(getConnectionSource().getDatabaseType(), Channel.class);
            String sqlString2 = "ALTER TABLE '" + table_name2 + "' ADD COLUMN _grid_id TEXT;";

            LogUtils.LOGI("UpgradeDB", "Grid: 32 (or less) to 33 SQL:");
            LogUtils.LOGI("UpgradeDB", "Grid: SQL 1: " + sqlString1);
            LogUtils.LOGI("UpgradeDB", "Grid: SQL 2: " + sqlString2);

            database.execSQL(sqlString1);
            database.execSQL(sqlString2);

        } catch (Exception e) {

            VPLog.getInstance().logDefault("UpgradeDB", "AW_Database upgrade exception from 30 to 31. Exception:" + e.getMessage());
        }
    }

    /**
     * Adds _avatar_bg_color with DEFAULT 0, so rows that existed before the upgrade read 0 rather
     * than NULL.
     */
    private void upgradeTo32(SQLiteDatabase database) {

        try {
            String table_name = DatabaseTableConfig.extractTableName(getConnectionSource().getDatabaseType(), User.class);
            String sqlString = "ALTER TABLE '" + table_name + "' ADD COLUMN _avatar_bg_color INTEGER DEFAULT 0;";
            LogUtils.LOGI("UpgradeDB", "31 to 32 SQL: " + sqlString);

            database.execSQL(sqlString);

        } catch (Exception e) {

            VPLog.getInstance().logDefault("UpgradeDB", "AW_Database upgrade exception from 30 to 31. Exception:" + e.getMessage());
        }
    }

    /**
     * Adds _isHidden to the record table with DEFAULT 0, so existing records read as 0.
     */
    private void upgradeTo31(SQLiteDatabase database) {

        try {
            String table_name = DatabaseTableConfig.extractTableName(getConnectionSource().getDatabaseType(), RecordModel.class);
            String sqlString = "ALTER TABLE '" + table_name + "' ADD COLUMN _isHidden INTEGER DEFAULT 0;";
            LogUtils.LOGI("UpgradeDB", "30 to 31 SQL: " + sqlString);

            database.execSQL(sqlString);

        } catch (Exception e) {

            VPLog.getInstance().logDefault("UpgradeDB", "AW_Database upgrade exception from 30 to 31. Exception:" + e.getMessage());
        }
    }


    /**
     * Adds _imageDownloadState with no default, so rows from before the upgrade hold NULL in it;
     * failures are printed, logged and reported but not rethrown.
     */
    private void upgradeTo30(SQLiteDatabase database) {
        try {
            String table_name = DatabaseTableConfig.extractTableName(getConnectionSource().getDatabaseType(), RecordModel.class);
            String sqlString = "ALTER TABLE '" + table_name + "' ADD COLUMN _imageDownloadState INTEGER;";
            LogUtils.LOGI("UpgradeDB", "29 to 30 SQL: " + sqlString);

            database.execSQL(sqlString);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.LOGI("UpgradeDB", "DatabaseHelper onUpgrade 29 to 30 ex: " + e.toString() + " : " + e.getMessage());
            Utils.notifyException(e, "DatabaseHelper onUpgrade 29 to 30 SQLException: " + e.toString() + " with message: " + e.getMessage());

        }
    }

    /**
     * Creates the RecentUserModel table, which onCreate also creates on fresh installs; only
     * SQLException is caught here.
     */
    private void upgradeTo29(SQLiteDatabase database) {

        try {
            TableUtils.createTable(getConnectionSource(), RecentUserModel.class);

        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.LOGI("UpgradeDB", "DatabaseHelper onUpgrade 28 to 29 ex: " + e.toString() + " : " + e.getMessage());
            Utils.notifyException(e, "DatabaseHelper onUpgrade 28 to 29 SQLException: " + e.toString() + " with message: " + e.getMessage());

        }
    }

    /**
     * Adds _lastUpdateTimestamp declared as LONG; under SQLite's type-affinity rules that name
     * gets NUMERIC affinity, which still stores whole numbers as integers. Rows from before the
     * upgrade hold NULL.
     */
    private void upgradeTo28(SQLiteDatabase database) {

        try {
            String table_name = DatabaseTableConfig.extractTableName(getConnectionSource().getDatabaseType(), RecordModel.class);
            String sqlString = "ALTER TABLE '" + table_name + "' ADD COLUMN _lastUpdateTimestamp LONG;";
            LogUtils.LOGI("UpgradeDB", "27 to 28 SQL: " + sqlString);

            database.execSQL(sqlString);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.LOGI("UpgradeDB", "DatabaseHelper onUpgrade 27 to 28 ex: " + e.toString() + " : " + e.getMessage());
            Utils.notifyException(e, "DatabaseHelper onUpgrade 27 to 28 SQLException: " + e.toString() + " with message: " + e.getMessage());

        }
    }
}
