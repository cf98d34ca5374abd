/*
 * Maps EDownloadInfo to the E_DOWNLOAD_INFO table for greenDAO. It creates the table and binds an
 * entity's sixteen fields into a statement in column order. It reads those fields back from a
 * cursor at the same positions, and writes the row id into the entity after an insert. The same
 * order appears in Properties, createTable, values and readEntity. Nothing links them but
 * position, so a column added or moved must change all four together.
 */
package com.braranor.browser.downloadprovider.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO DAO of table "E_DOWNLOAD_INFO".
 */
public class EDownloadInfoDao extends AbstractDao<EDownloadInfo, Long> {

    public static final String TABLENAME = "E_DOWNLOAD_INFO";

    /**
     * Each Property's first argument is its position, matching the offset readEntity reads and the
     * slot values fills. Id maps to the "_id" column and is the primary key. Query conditions,
     * such as the service's pending-status filter, are built from these.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property File_name = new Property(2, String.class, "file_name", false, "FILE_NAME");
        public final static Property Save_path = new Property(3, String.class, "save_path", false, "SAVE_PATH");
        public final static Property Mime_type = new Property(4, String.class, "mime_type", false, "MIME_TYPE");
        public final static Property Current_status = new Property(5, int.class, "current_status", false, "CURRENT_STATUS");
        public final static Property Is_notification_shown = new Property(6, boolean.class, "is_notification_shown", false, "IS_NOTIFICATION_SHOWN");
        public final static Property Tag = new Property(7, String.class, "tag", false, "TAG");
        public final static Property File_type = new Property(8, String.class, "file_type", false, "FILE_TYPE");
        public final static Property Privacy_id = new Property(9, String.class, "privacy_id", false, "PRIVACY_ID");
        public final static Property Cookie = new Property(10, String.class, "cookie", false, "COOKIE");
        public final static Property User_agent = new Property(11, String.class, "user_agent", false, "USER_AGENT");
        public final static Property Referer = new Property(12, String.class, "referer", false, "REFERER");
        public final static Property Total_size = new Property(13, long.class, "total_size", false, "TOTAL_SIZE");
        public final static Property Current_size = new Property(14, long.class, "current_size", false, "CURRENT_SIZE");
        public final static Property Create_time = new Property(15, long.class, "create_time", false, "CREATE_TIME");
    }

    public EDownloadInfoDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With true the statement does nothing when the table already exists; with false, creating
        // it a second time fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive fields get NOT NULL columns; AUTOINCREMENT keeps the ids of deleted rows from
        // being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"E_DOWNLOAD_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"URL\" TEXT," +
                "\"FILE_NAME\" TEXT," +
                "\"SAVE_PATH\" TEXT," +
                "\"MIME_TYPE\" TEXT," +
                "\"CURRENT_STATUS\" INTEGER NOT NULL ," +
                "\"IS_NOTIFICATION_SHOWN\" INTEGER NOT NULL ," +
                "\"TAG\" TEXT," +
                "\"FILE_TYPE\" TEXT," +
                "\"PRIVACY_ID\" TEXT," +
                "\"COOKIE\" TEXT," +
                "\"USER_AGENT\" TEXT," +
                "\"REFERER\" TEXT," +
                "\"TOTAL_SIZE\" INTEGER NOT NULL ," +
                "\"CURRENT_SIZE\" INTEGER NOT NULL ," +
                "\"CREATE_TIME\" INTEGER NOT NULL );");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EDownloadInfo entity) {
        // Clearing first leaves every null value as SQL NULL, since the loop below skips nulls.
        stmt.clearBindings();
        Object[] values = values(entity);
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value instanceof String) {
                // Binding positions start at 1, hence i + 1.
                stmt.bindString(i + 1, (String) value);
            } else if (value != null) {
                // Every non-string value here is a Long or an Integer, so it is bound as a long;
                // the boolean was already turned into 1 or 0.
                stmt.bindLong(i + 1, ((Number) value).longValue());
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EDownloadInfo entity) {
        // Wraps the Android statement so both overloads share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    private static Object[] values(EDownloadInfo e) {
        // The id goes first, so a null id binds NULL, and the database picks the id on insert.
        return new Object[]{e.getId(), e.getUrl(), e.getFile_name(), e.getSave_path(), e.getMime_type(),
                e.getCurrent_status(), e.getIs_notification_shown() ? 1L : 0L, e.getTag(), e.getFile_type(),
                e.getPrivacy_id(), e.getCookie(), e.getUser_agent(), e.getReferer(), e.getTotal_size(),
                e.getCurrent_size(), e.getCreate_time()};
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor; a NULL key reads as null.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public EDownloadInfo readEntity(Cursor cursor, int offset) {
        EDownloadInfo entity = new EDownloadInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EDownloadInfo entity, int offset) {
        // Offsets are relative to the given start column; text columns holding NULL read as null.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUrl(cursor.getString(offset + 1));
        entity.setFile_name(cursor.getString(offset + 2));
        entity.setSave_path(cursor.getString(offset + 3));
        entity.setMime_type(cursor.getString(offset + 4));
        entity.setCurrent_status(cursor.getInt(offset + 5));
        // Reads back the 1 or 0 written by values.
        entity.setIs_notification_shown(cursor.getShort(offset + 6) != 0);
        entity.setTag(cursor.getString(offset + 7));
        entity.setFile_type(cursor.getString(offset + 8));
        entity.setPrivacy_id(cursor.getString(offset + 9));
        entity.setCookie(cursor.getString(offset + 10));
        entity.setUser_agent(cursor.getString(offset + 11));
        entity.setReferer(cursor.getString(offset + 12));
        entity.setTotal_size(cursor.getLong(offset + 13));
        entity.setCurrent_size(cursor.getLong(offset + 14));
        entity.setCreate_time(cursor.getLong(offset + 15));
    }

    @Override
    protected final Long updateKeyAfterInsert(EDownloadInfo entity, long rowId) {
        // Gives a newly inserted entity its id, which getDownloadId and the service's row lookups
        // then use.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EDownloadInfo entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(EDownloadInfo entity) {
        // A null id means the entity has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO refresh an existing object in place through the three-argument readEntity.
        return true;
    }
}
