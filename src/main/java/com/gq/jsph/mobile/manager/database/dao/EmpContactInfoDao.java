/*
 * Maps EmpContactInfo to the EMP_CONTACT table through greenDAO, with the text column EmpID as
 * primary key. The index order in Properties is shared by createTable, bindValues (parameter index
 * + 1) and both readEntity methods (offset + index), so these four must change together.
 * bindValues writes null fields as SQL NULL, and readEntity turns NULL back into null. loadByPage
 * adds a paged search sorted by name on top of the generated mapping.
 */
package com.gq.jsph.mobile.manager.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.gq.jsph.mobile.manager.bean.contact.EmpContactInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 
 * DAO for table "EMP_CONTACT".
*/
public class EmpContactInfoDao extends AbstractDao<EmpContactInfo, String> {

    public static final String TABLENAME = "EMP_CONTACT";

    /**
     * Properties of entity EmpContactInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the column index, Java type, property name, primary-key flag and
         * column name; only index 0 is the key.
         */
        public final static Property MEmpID = new Property(0, String.class, "mEmpID", true, "EmpID");
        public final static Property MEmpName = new Property(1, String.class, "mEmpName", false, "EmpName");
        public final static Property MEmpNamePY = new Property(2, String.class, "mEmpNamePY", false, "EmpNamePY");
        public final static Property MEmpOrgName = new Property(3, String.class, "mEmpOrgName", false, "EmpOrgName");
        public final static Property MMobilePhone = new Property(4, String.class, "mMobilePhone", false, "MobilePhone");
        public final static Property MVirtualPhone = new Property(5, String.class, "mVirtualPhone", false, "VirtualPhone");
        public final static Property MMobilePhone2 = new Property(6, String.class, "mMobilePhone2", false, "MobilePhone2");
        public final static Property MFamilyPhone = new Property(7, String.class, "mFamilyPhone", false, "FamilyPhone");
        public final static Property MRemark = new Property(8, String.class, "mRemark", false, "Remark");
    };


    public EmpContactInfoDao(DaoConfig config) {
        super(config);
    }
    
    public EmpContactInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists; with
        // false, it throws in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'EMP_CONTACT' (" + //
                "'EmpID' TEXT PRIMARY KEY NOT NULL ," + // 0: mEmpID
                "'EmpName' TEXT," + // 1: mEmpName
                "'EmpNamePY' TEXT," + // 2: mEmpNamePY
                "'EmpOrgName' TEXT," + // 3: mEmpOrgName
                "'MobilePhone' TEXT," + // 4: mMobilePhone
                "'VirtualPhone' TEXT," + // 5: mVirtualPhone
                "'MobilePhone2' TEXT," + // 6: mMobilePhone2
                "'FamilyPhone' TEXT," + // 7: mFamilyPhone
                "'Remark' TEXT);"); // 8: mRemark
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EMP_CONTACT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EmpContactInfo entity) {
        // The statement is reused across entities, so clearing first turns every optional column
        // left unbound below into NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // The id is bound without a null check; Android's bindString throws
        // IllegalArgumentException on null, and the column is NOT NULL anyway.
        stmt.bindString(1, entity.getMEmpID());
 
        String mEmpName = entity.getMEmpName();
        if (mEmpName != null) {
            // Statement parameters are 1-based, so property index 1 binds to parameter 2, and so
            // on up to Remark at 9.
            stmt.bindString(2, mEmpName);
        }
 
        String mEmpNamePY = entity.getMEmpNamePY();
        if (mEmpNamePY != null) {
            stmt.bindString(3, mEmpNamePY);
        }
 
        String mEmpOrgName = entity.getMEmpOrgName();
        if (mEmpOrgName != null) {
            stmt.bindString(4, mEmpOrgName);
        }
 
        String mMobilePhone = entity.getMMobilePhone();
        if (mMobilePhone != null) {
            stmt.bindString(5, mMobilePhone);
        }
 
        String mVirtualPhone = entity.getMVirtualPhone();
        if (mVirtualPhone != null) {
            stmt.bindString(6, mVirtualPhone);
        }
 
        String mMobilePhone2 = entity.getMMobilePhone2();
        if (mMobilePhone2 != null) {
            stmt.bindString(7, mMobilePhone2);
        }
 
        String mFamilyPhone = entity.getMFamilyPhone();
        if (mFamilyPhone != null) {
            stmt.bindString(8, mFamilyPhone);
        }
 
        String mRemark = entity.getMRemark();
        if (mRemark != null) {
            stmt.bindString(9, mRemark);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the same code reads
        // rows whose columns follow other columns.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EmpContactInfo readEntity(Cursor cursor, int offset) {
        // Column 0 is read without an isNull check because the key column is NOT NULL; columns 1
        // to 8 map NULL to null.
        EmpContactInfo entity = new EmpContactInfo(
            cursor.getString(offset + 0), // mEmpID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mEmpName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mEmpNamePY
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mEmpOrgName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mMobilePhone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mVirtualPhone
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mMobilePhone2
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mFamilyPhone
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // mRemark
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EmpContactInfo entity, int offset) {
        // Same column order as the constructor call above, but it overwrites the fields of an
        // existing instance instead of creating one.
        entity.setMEmpID(cursor.getString(offset + 0));
        entity.setMEmpName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMEmpNamePY(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMEmpOrgName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMMobilePhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMVirtualPhone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMMobilePhone2(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMFamilyPhone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(EmpContactInfo entity, long rowId) {
        // The key is the entity's own string id, so the SQLite rowId passed in is ignored.
        return entity.getMEmpID();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(EmpContactInfo entity) {
        // Returns null for a null entity instead of throwing.
        return entity != null ? entity.getMEmpID() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * 加载列表分页数据
     * @return
     */
    public List<EmpContactInfo> loadByPage(Map<String, String> conditions, int pageNumber, int pageSize) {
        // pageNumber is zero-based: page 2 with pageSize 20 gives offset 40, which returns rows 41
        // to 60 of the sorted result.
        QueryBuilder<EmpContactInfo> query = queryBuilder().limit(pageSize).offset(pageNumber*pageSize);
        if(conditions != null) {
            Iterator<Map.Entry<String, String>> iterator = conditions.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();

                // Only the USER_KEY entry with a non-empty value adds a filter; other keys are
                // ignored, and a null or empty map leaves just the paging and sorting.
                if(!TextUtils.isEmpty(entry.getValue()) && "USER_KEY".equals(entry.getKey())) {
                    // The value is bound as a parameter: for "li", EmpName LIKE '%li%' matches the
                    // value anywhere in the name, while EmpNamePY LIKE UPPER('li%') = 'LI%'
                    // matches pinyin that starts with it. Any % or _ in the input act as
                    // wildcards.
                    query.where(new WhereCondition.StringCondition("EmpName LIKE ? OR EmpNamePY LIKE UPPER(?)",
                            "%" + entry.getValue() + "%", entry.getValue() + "%"));
                }

            }
        }

        // 姓名升序
        query.orderAsc(EmpContactInfoDao.Properties.MEmpName);

        // forCurrentThread gives a query instance for the calling thread, and list reads every row
        // of the page into entities at once.
        return query.build().forCurrentThread().list();
    }
    
}
