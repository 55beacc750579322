/*
 * Maps OrgContactInfo to the ORG_CONTACT table through greenDAO, with the text column OrgID as
 * primary key. Properties, createTable, bindValues (parameter index + 1) and both readEntity
 * methods (offset + index) share one column order, so they must change together. bindValues writes
 * null fields as SQL NULL, and readEntity turns NULL back into null. loadByParam searches the rows
 * under one PID by name and sorts them by OrgName.
 */
package com.gq.jsph.mobile.manager.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.gq.jsph.mobile.manager.bean.contact.OrgContactInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;
import java.util.Map;

/** 
 * DAO for table "ORG_CONTACT".
*/
public class OrgContactInfoDao extends AbstractDao<OrgContactInfo, String> {

    public static final String TABLENAME = "ORG_CONTACT";

    /**
     * Properties of entity OrgContactInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index 0 carries the primary-key flag; PID at index 4 is the column that loadByParam
         * compares against the "pid" entry.
         */
        public final static Property MOrgID = new Property(0, String.class, "mOrgID", true, "OrgID");
        public final static Property MOrgName = new Property(1, String.class, "mOrgName", false, "OrgName");
        public final static Property MPhone = new Property(2, String.class, "mPhone", false, "Phone");
        public final static Property MOrgNamePY = new Property(3, String.class, "mOrgNamePY", false, "OrgNamePY");
        public final static Property MPID = new Property(4, String.class, "mPID", false, "PID");
        public final static Property MIsLeaf = new Property(5, String.class, "mIsLeaf", false, "IsLeaf");
    };


    public OrgContactInfoDao(DaoConfig config) {
        super(config);
    }
    
    public OrgContactInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists; with
        // false, it throws in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ORG_CONTACT' (" + //
                "'OrgID' TEXT PRIMARY KEY NOT NULL ," + // 0: mOrgID
                "'OrgName' TEXT," + // 1: mOrgName
                "'Phone' TEXT," + // 2: mPhone
                "'OrgNamePY' TEXT," + // 3: mOrgNamePY
                "'PID' TEXT," + // 4: mPID
                "'IsLeaf' TEXT);"); // 5: mIsLeaf
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ORG_CONTACT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OrgContactInfo entity) {
        // The statement is reused, so clearing first turns every optional column left unbound
        // below into NULL instead of keeping a stale value.
        stmt.clearBindings();
 
        // The key is bound without a null check; bindString throws IllegalArgumentException on
        // null, and the column is NOT NULL.
        stmt.bindString(1, entity.getMOrgID());
 
        // Parameters are 1-based: OrgName (index 1) binds to parameter 2, and IsLeaf (index 5) to
        // parameter 6.
        String mOrgName = entity.getMOrgName();
        if (mOrgName != null) {
            stmt.bindString(2, mOrgName);
        }
 
        String mPhone = entity.getMPhone();
        if (mPhone != null) {
            stmt.bindString(3, mPhone);
        }
 
        String mOrgNamePY = entity.getMOrgNamePY();
        if (mOrgNamePY != null) {
            stmt.bindString(4, mOrgNamePY);
        }
 
        String mPID = entity.getMPID();
        if (mPID != null) {
            stmt.bindString(5, mPID);
        }
 
        String mIsLeaf = entity.getMIsLeaf();
        if (mIsLeaf != null) {
            stmt.bindString(6, mIsLeaf);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public OrgContactInfo readEntity(Cursor cursor, int offset) {
        // Column 0 is read without an isNull check because OrgID is NOT NULL; the other five map
        // NULL to null.
        OrgContactInfo entity = new OrgContactInfo(
            cursor.getString(offset + 0), // mOrgID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mOrgName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mPhone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mOrgNamePY
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mPID
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // mIsLeaf
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OrgContactInfo entity, int offset) {
        entity.setMOrgID(cursor.getString(offset + 0));
        entity.setMOrgName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMOrgNamePY(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMPID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMIsLeaf(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(OrgContactInfo entity, long rowId) {
        // The key is the entity's own OrgID, so the SQLite rowId is ignored.
        return entity.getMOrgID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(OrgContactInfo entity) {
        // Returns null for a null entity instead of throwing.
        return entity != null ? entity.getMOrgID() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * 根据条件搜索数据
     * @param paramMap
     * @return
     */
    public List<OrgContactInfo> loadByParam(Map<String, String> paramMap) {
        QueryBuilder<OrgContactInfo> query = queryBuilder();
        // A null map adds no condition, so every row is returned, sorted by OrgName.
        if(paramMap != null) {
            // A missing name becomes "", which gives the patterns '%%' and '%'; these match any
            // non-null value, leaving PID as the effective filter.
            String name = paramMap.get("name") == null ? "" : paramMap.get("name");
            // For name "nk" and pid "12" this binds '%nk%', 'nk%' (made 'NK%' by UPPER) and '12'.
            // String.valueOf turns a missing pid into the text "null", which is then compared with
            // PID.
            query.where(new WhereCondition.StringCondition("(OrgName LIKE ? OR OrgNamePY LIKE UPPER(?)) AND PID=?",
                    "%" + name + "%", name + "%", String.valueOf(paramMap.get("pid"))));
        }

        // 名称升序
        query.orderAsc(OrgContactInfoDao.Properties.MOrgName);

        // Builds a query instance for the calling thread and loads all matching rows into entities
        // at once.
        return query.build().forCurrentThread().list();
    }

}
