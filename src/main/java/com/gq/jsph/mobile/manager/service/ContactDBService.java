/*
 * Wraps one greenDAO session over employee and organization contacts. Loads, counts and deletes go
 * straight to each DAO. Saves are queued on one async session per DAO, as a single
 * insert-or-replace transaction each. mergeDB replaces both local tables with the rows of another
 * SQLite database. It copies them in pages of 200, running the DAO's own built query SQL against
 * that database and mapping rows back through the DAO's entity reader.
 */
package com.gq.jsph.mobile.manager.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.gq.jsph.mobile.manager.bean.contact.EmpContactInfo;
import com.gq.jsph.mobile.manager.bean.contact.OrgContactInfo;
import com.gq.jsph.mobile.manager.component.GqJsphApplication;
import com.gq.jsph.mobile.manager.database.dao.DaoSession;
import com.gq.jsph.mobile.manager.database.dao.EmpContactInfoDao;
import com.gq.jsph.mobile.manager.database.dao.OrgContactInfoDao;
import com.gq.jsph.mobile.manager.util.reflection.Reflector;

import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ContactDBService {
	
	private DaoSession mSession;
	
	private EmpContactInfoDao mEmpContactInfoDao;
	
	private OrgContactInfoDao mOrgContactInfoDao;
	
	private AsyncSession mAsyncEmpContactSession;
	
	private AsyncSession mAsyncOrgContactSession;
	
	ContactDBService() {
		// Both DAOs come from this one new session, and each async session is started from it.
		this.mSession = GqJsphApplication.getApplication().getDaoMaster().newSession();
		this.mEmpContactInfoDao = this.mSession.getEmpContactInfoDao();
		this.mOrgContactInfoDao = this.mSession.getOrgContactInfoDao();
		this.mAsyncEmpContactSession = this.mEmpContactInfoDao.getSession().startAsyncSession();
		this.mAsyncOrgContactSession = this.mOrgContactInfoDao.getSession().startAsyncSession();
	}

	List<EmpContactInfo> loadEmpContactsFromDB() {
		return this.mEmpContactInfoDao.loadAll();
	}
	
	List<EmpContactInfo> loadEmpContactsFromDB(Map<String, String> paramMap, int page, int rowsPerPage) {
		return this.mEmpContactInfoDao.loadByPage(paramMap, page, rowsPerPage);
	}
	
	long getEmpContactCount() {
		return this.mEmpContactInfoDao.count();
	}
	
	long getOrgContactCount() {
		return this.mOrgContactInfoDao.count();
	}
	
	void clearEmpContacts() {
		this.mEmpContactInfoDao.deleteAll();
	}
	
	void saveEmpContacts(List<EmpContactInfo> contacts) {
		// The async session queues this transaction and returns without waiting for it, so a load
		// made right after may not yet see these rows.
		this.mAsyncEmpContactSession.insertOrReplaceInTx(EmpContactInfo.class, contacts);
	}
	
	List<OrgContactInfo> loadOrgContactsFromDB() {
		return this.mOrgContactInfoDao.loadAll();
	}
	
	List<OrgContactInfo> loadOrgContactsFromDB(Map<String, String> paramMap) {
		return this.mOrgContactInfoDao.loadByParam(paramMap);
	}
	
	void clearOrgContacts() {
		this.mOrgContactInfoDao.deleteAll();
	}
	
	void saveOrgContacts(List<OrgContactInfo> contacts) {
		this.mAsyncOrgContactSession.insertOrReplaceInTx(OrgContactInfo.class, contacts);
	}
	
	/**
	 * 合并db 
	 */
	void mergeDB(SQLiteDatabase otherDb) {
		SQLiteStatement empContactStatement = otherDb.compileStatement("select count(1) from EMP_CONTACT");
		SQLiteStatement orgContactStatement = otherDb.compileStatement("select count(1) from ORG_CONTACT");
		// Both local tables are emptied first, so only rows present in otherDb remain after the
		// merge.
		this.mEmpContactInfoDao.deleteAll();
		this.mOrgContactInfoDao.deleteAll();
		// Pass 0 handles EMP_CONTACT and pass 1 handles ORG_CONTACT; every switch below picks the
		// matching count statement, DAO and cursor converter for the pass.
		for (int i = 0; i < 2; i++) {
			long count = 0; 
			switch (i) {
				case 0:
					// 	查询EMP_CONTACT表数量
					count = empContactStatement.simpleQueryForLong();
					break;
				case 1:
					// 	查询ORG_CONTACT表数量
					count = orgContactStatement.simpleQueryForLong();
					break;
			}
			
			int offset = 0;
			int limit  = 200;
			QueryBuilder<?> queryBuilder = null;
			
			switch (i) {
				case 0:
					queryBuilder = this.mEmpContactInfoDao.queryBuilder();
					break;
				case 1:
					queryBuilder = this.mOrgContactInfoDao.queryBuilder();
					break;
			}
			
			// Pages advance by 200; for example, a count of 450 gives offsets 0, 200 and 400, and
			// the last page returns 50 rows.
			while (offset < count) {
				queryBuilder.offset(offset).limit(limit);
				
				Query<?> query = queryBuilder.build();
				Cursor cursor = null;
				try {
					// 通过反射取出Query的sql，并填入分页参数
					String sql = (String)Reflector.getFieldInvoker("sql", Query.class, String.class).invoke(query, null);
					// The built query keeps placeholders for limit and offset; writing in the
					// literal numbers lets rawQuery run with no bind arguments against otherDb,
					// whose table must expose the same columns as the local one.
					sql = sql.replaceFirst("LIMIT \\? OFFSET \\?", String.format("LIMIT %d OFFSET %d", limit, offset));
					cursor = otherDb.rawQuery(sql, null);
					switch (i) {
						case 0:
							this.mEmpContactInfoDao.insertOrReplaceInTx(this.cursorToEmpContactList(cursor));
							break;
						case 1:
							this.mOrgContactInfoDao.insertOrReplaceInTx(this.cursorToOrgContactList(cursor));
							break;
					}
					offset += limit;
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		}
		empContactStatement.close();
		orgContactStatement.close();
	}
	
	private List<EmpContactInfo> cursorToEmpContactList(Cursor cursor) {
		List<EmpContactInfo> contactList = new ArrayList<EmpContactInfo>(cursor.getCount());
		
		while (cursor.moveToNext()) {
			// readEntity starting at column 0 maps columns by position, so the query's column
			// order must match the DAO's column order.
			EmpContactInfo contactInfo = this.mEmpContactInfoDao.readEntity(cursor, 0);
			contactList.add(contactInfo);
		}
		
		return contactList;
	}
	
	private List<OrgContactInfo> cursorToOrgContactList(Cursor cursor) {
		List<OrgContactInfo> contactList = new ArrayList<OrgContactInfo>(cursor.getCount());
		
		while (cursor.moveToNext()) {
			// Same positional mapping as the employee converter, using the organization DAO's
			// column order.
			OrgContactInfo contactInfo = this.mOrgContactInfoDao.readEntity(cursor, 0);
			contactList.add(contactInfo);
		}
		
		return contactList;
	}
}
