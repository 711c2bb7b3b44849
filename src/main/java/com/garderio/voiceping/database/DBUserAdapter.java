/*
 * Reads and writes User rows, and the UserChannel rows tied to them, through two OrmLite DAOs
 * taken from one DatabaseHelper when the adapter is built. Single-row saves use createOrUpdate,
 * but most first load the stored row with getUserbyId and carry over local fields (favorite,
 * showContact, status) that fresh data would otherwise overwrite. The list variants wrap those
 * single saves in one SQLite transaction on the helper's writable database. Queries split users by
 * _showcontact, by _grid_id and by the sign of user_id. Errors are caught inside each method, so
 * callers get a null, empty or zero result rather than an exception.
 */
package com.garderio.voiceping.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VPLog;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.User;
import com.garderio.voiceping.model.UserChannel;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DBUserAdapter {

    /**
     * Helper obtained from DatabaseManager; both DAOs come from it, and the batch methods begin
     * their transactions on its writable database.
     */
    private DatabaseHelper db;
    Dao<User, Integer> userDao;
    Dao<UserChannel, Integer> userChannelDao;

    public DBUserAdapter(Context context) {
        // The DAOs are fetched once here and reused by every method; the helper returns null for a
        // DAO it failed to create, so a failure at this point leaves that field null.
        DatabaseManager sd = new DatabaseManager();
        db = sd.getHelper(context);
        userDao = db.getUserDao();
        userChannelDao = db.getUserChannelsDao();
    }

    /**
     * Insert single user info into DB
     *
     * @param model
     *            user information
     */
    public User insertRecord(User model) {
        // Returns the same model object on success, with favorite possibly replaced, or null if
        // the write failed.
        User lmodel = model;
        try {
            // insert record should keep the the favorite status of the original user
            // and don't update with new of value false.
            User originalUser = getUserbyId(model.getId());
            // getUserbyId can hand back the in-memory signed-in user when no row exists yet, so
            // the favorite may come from that object. Example: stored favorite true, incoming
            // favorite false, and the row keeps true.
            if (originalUser != null) {
                model.setFavorite(originalUser.isFavorite());
            }

            userDao.createOrUpdate(model);
            userDao.getConnectionSource().close();
        } catch (SQLException e) {
            Utils.notifyException(e, "DBUserAdapter insertRecord SQLException: " + e.toString()
                    + " with message: " + e.getMessage());
            lmodel = null;
        } catch (IOException e) {
            Utils.notifyException(e, "DBUserAdapter insertRecord SQLException: " + e.toString()
                    + " with message: " + e.getMessage());
            lmodel = null;
        }
        return lmodel;
    }

    /**
     * Insert single user info into DB to update local user favorite status.
     * 新しい favorite status で単一ユーザーに上書きします。
     * @param model
     *            user information
     */
    public User insertRecordWithNewFavoriteValue(User model) {
        // Unlike insertRecord, nothing is read first: the model's own favorite value overwrites
        // the stored one, which is how a favorite change reaches the database.
        User lmodel = model;
        try {
            userDao.createOrUpdate(model);
            userDao.getConnectionSource().close();
        } catch (SQLException e) {
            Utils.notifyException(e, "DBUserAdapter insertRecordWithNewFavoriteValue SQLException: " + e.toString()
                    + " with message: " + e.getMessage());
            lmodel = null;
        } catch (IOException e) {
            e.printStackTrace();
            lmodel = null;
        }
        return lmodel;
    }

    /**
     * Insert list of user with user's favorite status
     *
     * @param userList
     *            List of user information
     */
    public void insertListRecordWithNewFavoriteValue(final List<User> userList) {

        // Both exception types are caught inside insertRecordWithNewFavoriteValue, so a row that
        // fails is skipped and the transaction is still marked successful; only a runtime
        // exception escaping the loop rolls back every row.
        SQLiteDatabase sdb = db.getWritableDatabase();
        sdb.beginTransaction();
        try {
            for (User user : userList) {
                insertRecordWithNewFavoriteValue(user);
            }
            sdb.setTransactionSuccessful();

        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached; otherwise it
            // rolls back.
            sdb.endTransaction();
        }

    }

    /*
     * Start Contact related
     */

    /**
     * Save all newly fetched user into our db in a single transaction.
     *
     * @param contactUserList
     */
    public void insertRecords(final List<User> contactUserList) {
        // Same transaction pattern as insertListRecordWithNewFavoriteValue, but each row goes
        // through insertRecord, so stored favorite flags survive the bulk save.
        SQLiteDatabase sdb = db.getWritableDatabase();
        sdb.beginTransaction();
        try {
            for (User user : contactUserList) {
                insertRecord(user);
            }
            sdb.setTransactionSuccessful();
        } finally {
            sdb.endTransaction();
        }
    }

    /**
     * Marks each user as a contact when Utils.isTheSameCompany matches them with the signed-in
     * user from UserDataHelper, then saves via insertRecord; there is no surrounding transaction,
     * so each row is written on its own.
     */
    public void insertRecordsWithCompanyFlag(final List<User> contactUserList) {
        for (User user : contactUserList) {
            user.setShowContact(Utils.isTheSameCompany(UserDataHelper.getUser(), user));
            insertRecord(user);
        }
    }

    /**
     * Get single user info, by iven the user id
     *
     * @param id
     *            user's ID
     * @return User class
     */
    public User getUserbyId(int id) {
        User user = null;
        try {
            // A null from the table is not final: if the signed-in user from UserDataHelper has
            // this id, that in-memory object is returned, so the current user resolves even before
            // being stored. Any other missing id, or an SQLException, yields null.
            user = userDao.queryForId(id);
            if (user == null && UserDataHelper.getUser() != null) {
                if (id == UserDataHelper.getUserId()) {
                    user = UserDataHelper.getUser();
                }
            }
        } catch (SQLException e) {
            Utils.notifyException(e, "DBUserAdapter getUserbyId SQLException: " + e.toString()
                    + " with message: " + e.getMessage());
        }
        return user;
    }

    /**
     * Get single user info, by iven the username
     *
     * @param username
     *            username
     * @return User class
     */
    public User getUserbyUsername(String username) {
        User user = null;
        try {
            // Exact match on _username; the first returned row is used, and null comes back when
            // none match or the query throws.
            HashMap<String, Object> o = new HashMap<String, Object>();
            o.put("_username", username);
            List<User> result = userDao.queryForFieldValues(o);
            if (result != null && !result.isEmpty()) {
                user = result.get(0);
            }
        } catch (Exception e) {
            Utils.notifyException(e,
                    "DBUserAdapter getUserbyUsername Exception: " + e.toString() + " with message: "
                            + e.getMessage());
        }
        return user;
    }

    /**
     * Grid：返回具有给定 grid id 的用户
     *
     * @param grid_id
     *            grid id
     * @return User or null
     */
    public User getUserByGridId(String grid_id) {
        User user = null;
        try {
            // Same exact-match lookup on _grid_id; with several matches only the first returned
            // row is used.
            HashMap<String, Object> o = new HashMap<String, Object>();
            o.put("_grid_id", grid_id);
            List<User> result = userDao.queryForFieldValues(o);
            if (result != null && !result.isEmpty()) {
                user = result.get(0);
            }
        } catch (Exception e) {
            Utils.notifyException(e,
                    "DBUserAdapter getUserByGridId Exception: " + e.toString() + " with message: "
                            + e.getMessage());
        }
        return user;
    }

    /**
     * Load all user from local database
     *
     * @return List of user information
     */
    public List<User> getAllUser() {
        List<User> users = null;
        try {
            // Sorted with Utils.getUserComparator only when there are two or more rows; returns
            // null, not an empty list, when the query or sort throws.
            users = userDao.queryForAll();
            if (users != null) {
                if (users.size() > 1) {
                    Collections.sort(users, Utils.getUserComparator());
                }
            }
        } catch (SQLException e) {
            Utils.notifyException(e, "DBUserAdapter getAllUser SQLException: " + e.toString()
                    + " with message: " + e.getMessage());
        } catch (NullPointerException e) {
            Utils.notifyException(e,
                    "DBUserAdapter getAllUser NullPointerException: " + e.toString()
                            + " with message: " + e.getMessage());
        }
        return users;
    }

    /**
     * 返回 grid_id != null 的用户
     * @return
     */
    public List<User> getUsersWithGridId() {
        // Rows whose _grid_id is not NULL; a failed query yields an empty list rather than null.
        QueryBuilder<User, Integer> queryBuilder = userDao.queryBuilder();
        List<User> userList = null;
        try {
            queryBuilder.where().isNotNull("_grid_id");
            PreparedQuery<User> preparedQuery = queryBuilder.prepare();
            userList =  userDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            userList = new ArrayList<>();
        }

        return userList;
    }

    /**
     * 返回模糊搜索 `displayName` 的用户
     * @param displayName
     * @return
     */
    public List<User> getUsersByDisplayName(String displayName) {
        QueryBuilder<User, Integer> queryBuilder = userDao.queryBuilder();
        Where<User, Integer> where = queryBuilder.where();
        List<User> userList = null;
        // Wrapping in % on both sides makes this a substring match on _fullname, e.g. "ann"
        // matches "Joanna"; any % or _ inside displayName also acts as a LIKE wildcard. Results
        // are not sorted here.
        try {
            where.like("_fullname", "%" + displayName + "%");
            PreparedQuery<User> preparedQuery = queryBuilder.prepare();
            userList =  userDao.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
            userList = new ArrayList<>();
        }
        return userList;
    }

    /**
     * Get user whose ShowContact = true (from database)
     *
     * @return
     */
    public List<User> getContactUser() {
        List<User> users = null;
        try {
            // user.getShowContact == true means its from the same company
            users = userDao.queryForEq("_showcontact", true);
            // Same sorting and null-on-failure rules as getAllUser, limited to rows with
            // _showcontact true.
            if (users != null) {
                if (users.size() > 1) {
                    Collections.sort(users, Utils.getUserComparator());
                }
            }
        } catch (SQLException e) {
            Utils.notifyException(e, "DBUserAdapter getContactUser SQLException: " + e.toString()
                    + " with message: " + e.getMessage());
        } catch (NullPointerException e) {
            Utils.notifyException(e,
                    "DBUserAdapter getContactUser NullPointerException: " + e.toString()
                            + " with message: " + e.getMessage());
        }
        return users;
    }

    /**
     * Get user whose ShowContact = false (from database), which are usually user from other company
     * or grid. 返回 showContact 为 false 的用户
     * @return
     */
    public List<User> getNonContactUser() {
        List<User> users = null;
        try {
            // user.getShowContact == false means its from other company
            users = userDao.queryForEq("_showcontact", false);
            // Mirror of getContactUser for _showcontact false.
            if (users != null) {
                if (users.size() > 1) {
                    Collections.sort(users, Utils.getUserComparator());
                }
            }
        } catch (SQLException e) {
            Utils.notifyException(e,
                    "DBUserAdapter getNonContactUser SQLException: " + e.toString()
                            + " with message: " + e.getMessage());
        } catch (NullPointerException e) {
            Utils.notifyException(e,
                    "DBUserAdapter getNonContactUser NullPointerException: " + e.toString()
                            + " with message: " + e.getMessage());
        }
        return users;
    }

    /*
     * End Contact related
     */

    public int update(User user) {
        // Returns the number of rows updated: 0 when no stored row has this user's id or when the
        // update throws.
        int i = 0;
        try {
            i = userDao.update(user);

        } catch (SQLException e) {
            Utils.notifyException(e, "DBUserAdapter update SQLException: " + e.toString()
                    + " with message: " + e.getMessage());
        }
        return i;
    }

    /**
     * Deletes rows with a positive user_id whose _favorite is false; favorites and rows with
     * user_id 0 or below are kept. Matching rows are loaded first and then deleted as a list.
     */
    public void deleteNonGridNonFavorite() {

        try {
            QueryBuilder<User, Integer> queryBuilder = userDao.queryBuilder();
            queryBuilder.where().gt("user_id", 0).and().eq("_favorite", false);
            PreparedQuery<User> preparedQuery = queryBuilder.prepare();
            List<User> nonGridNonfavorite = userDao.query(preparedQuery);
            userDao.delete(nonGridNonfavorite);
        }
        catch(SQLException e) {
            VPLog.getInstance().logDefault("DBUserAdapter", "deleteNonGrid Exception: " + e.toString()
                    + " with message: " + e.getMessage());
        }

    }

    /**
     * Removes every favorite row regardless of the sign of user_id; UserChannel rows pointing at
     * them are left as they are.
     */
    public void deleteFavorite() {

        try {
            QueryBuilder<User, Integer> queryBuilder = userDao.queryBuilder();
            queryBuilder.where().eq("_favorite", true);
            PreparedQuery<User> preparedQuery = queryBuilder.prepare();
            List<User> favorite = userDao.query(preparedQuery);
            userDao.delete(favorite);
        }
        catch(SQLException e) {
            VPLog.getInstance().logDefault("DBUserAdapter", "deleteNonGrid Exception: " + e.toString()
                    + " with message: " + e.getMessage());
        }

    }

    /**
     * A negative user_id selects the rows to remove; ids of zero or above are kept.
     */
    public void deleteAllGrid() {

        try {
            QueryBuilder<User, Integer> queryBuilder = userDao.queryBuilder();
            queryBuilder.where().lt("user_id", 0);
            PreparedQuery<User> preparedQuery = queryBuilder.prepare();
            List<User> gridUsers = userDao.query(preparedQuery);
            userDao.delete(gridUsers);
        }
        catch(SQLException e) {
            VPLog.getInstance().logDefault("DBUserAdapter", "deleteGrid Exception: " + e.toString()
                    + " with message: " + e.getMessage());
        }

    }

    /**
     * Delete all users from database.
     */
    public void deleteAll() {
        // Loads every row and deletes them as a list; linked UserChannel rows stay in their table.
        try {
            List<User> users = userDao.queryForAll();
            userDao.delete(users);
        } catch (SQLException e) {
            Utils.notifyException(e,
                    "DBUserAdapter deleteAll Exception: " + e.toString() + " with message: "
                            + e.getMessage());
        }
    }

    /**
     * UserChannel rows whose user_id column refers to this user are removed first, then the user
     * row, so no channel link is left pointing at a deleted user.
     */
    public void deleteUser(User user) {

        try {
            List<UserChannel> userChannels = userChannelDao.queryForEq("user_id", user);
            userChannelDao.delete(userChannels);
            userDao.delete(user);
        } catch (SQLException e) {
            Utils.notifyException(e,
                    "DBUserAdapter deleteUser Exception: " + e.toString() + " with message: "
                            + e.getMessage());
        }

    }

    /**
     * Delete the user from local database, which is NOT from same company, i.e
     * {@link Utils#isTheSameCompany(User, User)}
     *
     * @param user
     *            user information
     */
    public void deleteNonCompanyUser(User user) {
        try {
            // Deletes only the user row; unlike deleteUser it leaves that user's UserChannel rows
            // in place.
            userDao.delete(user);
        } catch (SQLException e) {
            Utils.notifyException(e,
                    "DBUserAdapter deleteNonCompanyUser Exception: " + e.toString()
                            + " with message: " + e.getMessage());
        }
    }

    /**
     * Bulk save in one transaction; per-row SQL and IO errors are caught in
     * insertRecordWithoutStatus, so they do not roll back the batch.
     */
    public void insertRecordsWithoutStatus(final List<User> userList) {

        SQLiteDatabase sdb = db.getWritableDatabase();
        sdb.beginTransaction();
        try {
            for (User user : userList) {
                insertRecordWithoutStatus(user);
            }
            sdb.setTransactionSuccessful();
        } finally {
            sdb.endTransaction();
        }

    }

    /**
     * Copies favorite and showContact from the stored row onto the incoming model, so a refresh
     * changes only the other fields. When the model equals the signed-in user from UserDataHelper,
     * the stored status is also kept, so a list refresh does not replace that user's own status.
     * Rows with no stored copy are written as given.
     */
    private void insertRecordWithoutStatus(User model) {
        try {

            // save is_favorite from local db before update.
            // keep the favorite and showContact status of the original user.
            User originalUser = getUserbyId(model.getId());
            if (originalUser != null) {
                model.setFavorite(originalUser.isFavorite());
                model.setShowContact(originalUser.isShowContact());
            }

            if (model.equals(UserDataHelper.getUser())) {
                model.setStatus(originalUser.getStatus());
            }
            userDao.createOrUpdate(model);
            userDao.getConnectionSource().close();
        } catch (SQLException e) {
            Utils.notifyException(e,
                    "DBUserAdapter insertRecordWithoutStatus SQLException: " + e.toString()
                            + " with message: " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

}
