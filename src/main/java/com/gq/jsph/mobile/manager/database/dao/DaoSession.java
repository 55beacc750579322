/*
 * Ties the two contact DAOs to one greenDAO session. The constructor clones each DAO's shared
 * DaoConfig and gives the clone an identity scope of the requested type. It then builds
 * EmpContactInfoDao and OrgContactInfoDao on those clones and registers each under its entity
 * class, so generic session calls reach the right DAO. clear empties both identity scopes.
 */
package com.gq.jsph.mobile.manager.database.dao;

import android.database.sqlite.SQLiteDatabase;

import com.gq.jsph.mobile.manager.bean.contact.EmpContactInfo;
import com.gq.jsph.mobile.manager.bean.contact.OrgContactInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig empContactInfoDaoConfig;
    private final DaoConfig orgContactInfoDaoConfig;

    private final EmpContactInfoDao empContactInfoDao;
    private final OrgContactInfoDao orgContactInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map; the map must hold both DAO classes, or get returns null and clone throws
        // NullPointerException.
        empContactInfoDaoConfig = daoConfigMap.get(EmpContactInfoDao.class).clone();
        empContactInfoDaoConfig.initIdentityScope(type);

        orgContactInfoDaoConfig = daoConfigMap.get(OrgContactInfoDao.class).clone();
        orgContactInfoDaoConfig.initIdentityScope(type);

        empContactInfoDao = new EmpContactInfoDao(empContactInfoDaoConfig, this);
        orgContactInfoDao = new OrgContactInfoDao(orgContactInfoDaoConfig, this);

        registerDao(EmpContactInfo.class, empContactInfoDao);
        registerDao(OrgContactInfo.class, orgContactInfoDao);
    }
    
    /**
     * Drops the cached entity instances of both scopes, so later loads build new objects from the
     * database rows.
     */
    public void clear() {
        empContactInfoDaoConfig.getIdentityScope().clear();
        orgContactInfoDaoConfig.getIdentityScope().clear();
    }

    public EmpContactInfoDao getEmpContactInfoDao() {
        return empContactInfoDao;
    }

    public OrgContactInfoDao getOrgContactInfoDao() {
        return orgContactInfoDao;
    }

}
