/*
 * Serves employee and department contact lists to the UI and keeps them in step with a server.
 * Page reads run on a five-thread pool against the local database through the nested proxy. Each
 * read's outcome is gathered in a ResultContext and handed to the caller's callback on the main
 * thread. The sync methods run on the calling thread instead. They page through the remote lists,
 * block on a latch until a request started on the main thread answers, store each page, and retry
 * a failing page up to three times. Last-update times are kept in preferences under the two key
 * constants.
 */
package com.gq.jsph.mobile.manager.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.gq.jsph.mobile.manager.bean.contact.EmpContactInfo;
import com.gq.jsph.mobile.manager.bean.contact.OrgContactInfo;
import com.gq.jsph.mobile.manager.component.GqJsphApplication;
import com.gq.jsph.mobile.manager.component.net.HttpErrorHandler;
import com.gq.jsph.mobile.manager.component.net.action.AbstractAsyncRequest;
import com.gq.jsph.mobile.manager.component.net.action.HttpRequestCallbackAdapter;
import com.gq.jsph.mobile.manager.component.net.action.contact.GetContactListRequest;
import com.gq.jsph.mobile.manager.component.net.action.contact.GetDepartContactListRequest;
import com.gq.jsph.mobile.manager.util.PreferencesWrapper;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;

public class ContactServiceFacade2
{
    /**
     * Shared by loadContacts and loadDepartContacts, so at most five page reads run at once and
     * later ones wait in the pool's queue.
     */
    private static ExecutorService mExecutor = Executors.newFixedThreadPool(5);
    
    /**
     * One proxy serves every static call and holds the only ContactDBService this class creates,
     * so reads, sync writes and merges all go through that instance.
     */
    private static ContactServiceProxy mProxy = new ContactServiceProxy(new ContactDBService());
    
    /**
     * Built from the application context when the class loads, so the application object must
     * exist before any member of this class is first used.
     */
    private static PreferencesWrapper mPrefs = new PreferencesWrapper(GqJsphApplication.getApplication()
        .getApplicationContext());
    
    /**
     * Preference key for the employee list's last update time, passed to getUpdateTime and
     * setUpdateTime.
     */
    public static final String EMP_CONTACT_UPDATE_KEY = "emp_contact_update_key";
    
    /**
     * Preference key for the department list's last update time, used the same way as the employee
     * key.
     */
    public static final String ORG_CONTACT_UPDATE_KEY = "org_contact_update_key";
    
    /**
     * Bound to the main looper. The network requests are started through it and every callback in
     * this class is posted through it, so listeners run on the UI thread.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Receives department results on the main thread. onDepartContactsLoaded takes the total pages
     * before the record count, the opposite order to ContactCallback.
     */
    public static interface DepartContactCallback
    {
        void onDepartContactsLoaded(int currentPage, int totalPages, int records, List<OrgContactInfo> contacts);
        
        void onError(int errorCode, String errorMessage);
    }
    
    /**
     * Receives employee results on the main thread. A successful read with no rows still arrives
     * as onContactsLoaded, with zero page fields and a null list.
     */
    public static interface ContactCallback
    {
        void onContactsLoaded(int currentPage, int records, int totalPages, List<EmpContactInfo> contacts);
        
        void onError(int errorCode, String errorMessage);
    }
    
    /**
     * Returns 0 when nothing has been stored under the key yet, so callers can treat 0 as never
     * updated.
     */
    public static final long getUpdateTime(String key)
    {
        return mPrefs.getPreferencesLongValue(key, 0);
    }
    
    public static final void setUpdateTime(String key, long time)
    {
        mPrefs.setPreferencesLongValue(key, time);
    }
    
    /**
     * Counts come straight from the local tables on the caller's thread, with no network call.
     */
    public static final long getDepartContactsCount()
    {
        return mProxy.getDepartContactsCount();
    }
    
    public static final long getAllContactsCount()
    {
        return mProxy.getAllContactsCount();
    }
    
    public static final void mergeDB(SQLiteDatabase db)
    {
        mProxy.mergeDB(db);
    }
    
    /**
     * Reads one page of employees from the local database only. The work runs on the pool and the
     * callback is posted to the main thread, so this returns before the result exists.
     */
    public static final void loadContacts(final Context context, final int currentPage, final int rowsPerPage,
        final Map<String, String> paramMap, final ContactCallback callback)
    {
        mExecutor.execute(new Runnable()
        {
            
            @Override
            public void run()
            {
                // A fresh context for each call, so concurrent loads never share result state.
                ResultContext<EmpContactInfo> resultContext = new ResultContext<EmpContactInfo>();
                try
                {
                    mProxy.loadContacts(context, currentPage, rowsPerPage, paramMap, resultContext);
                }
                catch (Exception ex)
                {
                    // Any exception from the read becomes an error callback: HttpErrorHandler maps
                    // it to a code and message, which are copied into the context.
                    resultContext.mIsSuccess = false;
                    HttpErrorHandler.ErrorContext errorContext = new HttpErrorHandler.ErrorContext();
                    HttpErrorHandler.handleError(ex, errorContext);
                    resultContext.mErrorCode = errorContext.getErrorCode();
                    resultContext.mErrorMessage = errorContext.getErrorMessage();
                }
                
                // Reached on both the success and the exception path, so the callback is notified
                // once per load.
                notifyContacts(resultContext, callback);
            }
        });
    }
    
    /**
     * Department counterpart of loadContacts. It takes no page arguments and loads every row
     * matching paramMap from the database.
     */
    public static final void loadDepartContacts(final Context context, final Map<String, String> paramMap,
        final DepartContactCallback callback)
    {
        mExecutor.execute(new Runnable()
        {
            
            @Override
            public void run()
            {
                ResultContext<OrgContactInfo> resultContext = new ResultContext<OrgContactInfo>();
                try
                {
                    mProxy.loadDepartContacts(context, paramMap, resultContext);
                }
                catch (Exception ex)
                {
                    resultContext.mIsSuccess = false;
                    HttpErrorHandler.ErrorContext errorContext = new HttpErrorHandler.ErrorContext();
                    HttpErrorHandler.handleError(ex, errorContext);
                    resultContext.mErrorCode = errorContext.getErrorCode();
                    resultContext.mErrorMessage = errorContext.getErrorMessage();
                }
                
                notifyDepartContacts(resultContext, callback);
            }
        });
    }
    
    /**
     * Runs on the caller's thread and blocks for the whole sync, including latch waits and
     * back-off sleeps, so it must not be called from the main thread. The outcome is reported
     * through errorContext.
     */
    public static final void syncRemoteContacts(final Context context,
        final HttpErrorHandler.ErrorContext errorContext, final int pageSize)
    {
        mProxy.syncRemoteContacts(context, errorContext, pageSize);
    }
    
    public static final void syncRemoteDepartContacts(final Context context,
        final HttpErrorHandler.ErrorContext errorContext, final int pageSize)
    {
        mProxy.syncRemoteDepartContacts(context, errorContext, pageSize);
    }
    
    /**
     * Does the database and network work. Each method fills a ResultContext supplied by the caller
     * instead of returning a value.
     */
    private static final class ContactServiceProxy
    {
        private final ContactDBService mDBService;
        
        private ContactServiceProxy(ContactDBService dbService)
        {
            this.mDBService = dbService;
        }
        
        private final long getDepartContactsCount()
        {
            return mDBService.getOrgContactCount();
        }
        
        private final long getAllContactsCount()
        {
            return mDBService.getEmpContactCount();
        }
        
        private final void loadContactsFromDB(Context context, Map<String, String> paramMap, int currentPage,
            int rowsPerPage, ResultContext<EmpContactInfo> resultContext)
        {
            // The database page index is zero-based, hence currentPage - 1: page 1 asks for index
            // 0.
            List<EmpContactInfo> contacts = mDBService.loadEmpContactsFromDB(paramMap, currentPage - 1, rowsPerPage);
            // Success is set before the emptiness check, so an empty read still counts as a
            // success, with page, totals and list left at their defaults.
            resultContext.mIsSuccess = true;
            if (resultContext == null || contacts == null || contacts.isEmpty())
            {
                return;
            }
            
            resultContext.mPage = currentPage;
            // Total pages rounds up, and rowsPerPage must be positive because it is the divisor.
            // For example, 450 rows at 200 per page gives 450 % 200 = 50, so 450 / 200 + 1 = 3
            // pages, while 400 rows gives exactly 2.
            long totalRows = mDBService.getEmpContactCount();
            resultContext.mTotalPages =
                (int)((totalRows % rowsPerPage == 0) ? (totalRows / rowsPerPage) : (totalRows / rowsPerPage + 1));
            // Records is reported as the requested page size, not as the size of the returned list
            // or the table total.
            resultContext.mRecords = rowsPerPage;
            resultContext.mResults = contacts;
            
        }
        
        private final void loadDepartContactsFromDB(Context context, Map<String, String> paramMap,
            ResultContext<OrgContactInfo> resultContext)
        {
            // All matching departments come back in one list; the page and total fields stay at 0.
            List<OrgContactInfo> contacts = mDBService.loadOrgContactsFromDB(paramMap);
            resultContext.mIsSuccess = true;
            if (resultContext == null || contacts == null || contacts.isEmpty())
            {
                return;
            }
            
            resultContext.mResults = contacts;
        }
        
        /**
         * Blocks the calling thread until the server answers one page. The request is built here
         * but started on the main thread through mHandler, so calling this on the main thread
         * would wait forever for a runnable that can never run. When isPersist is true, a
         * successful page is written to the employee table.
         */
        private final void loadContactsFromNetwork(final Context context, boolean isPersist, int currentPage,
            int rowsPerPage, Map<String, String> paramMap, final ResultContext<EmpContactInfo> resultContext)
        {
            // Count of one: whichever callback fires first releases the waiting thread.
            final CountDownLatch latch = new CountDownLatch(1);
            final GetContactListRequest request = new GetContactListRequest(currentPage);
            
            request.setmCurrentPage(currentPage);
            request.setRowsPerPage(rowsPerPage);
            
            mHandler.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    // Created inside the posted runnable, so the async request is set up on the
                    // main thread.
                    final AbstractAsyncRequest<?, ?, EmpContactInfo> requestHandle =
                        new AbstractAsyncRequest<>(context, request);
                    requestHandle.setHttpRequestCallback(new HttpRequestCallbackAdapter<EmpContactInfo>()
                    {
                        
                        @Override
                        public void notifyObjectList(int page, int resultCount, int totalRecords,
                            List<EmpContactInfo> objList)
                        {
                            // Forwards with code 200, and its fourth argument lands in the
                            // totalPages slot of the overload below.
                            notifyObjectList(200, page, resultCount, totalRecords, objList);
                        }
                        
                        @Override
                        public void notifyObjectList(int errorCode, int page, int resultCount, int totalPages, List<EmpContactInfo> contacts)
                        {
                            // A null list leaves resultContext untouched, so it keeps the
                            // failure that the sync loop sets before each attempt.
                            if (null == contacts || null == resultContext)
                            {
                                latch.countDown();
                                return;
                            }


                            // Identity comparison against the request's EMPTY_LIST marker. Only
                            // that exact instance counts as a failure; any other list, even an
                            // empty one, is stored as a success.
                            if (GetContactListRequest.EMPTY_LIST != contacts)
                            {
                                resultContext.mIsSuccess = true;
                                resultContext.mPage = page;
                                resultContext.mTotalPages = totalPages;
                                resultContext.mRecords = resultCount;
                                resultContext.mResults = contacts;
                            }
                            else
                            {
                                resultContext.mIsSuccess = false;
                            }
                            
                            // Counted down only after the fields are written, so once await
                            // returns the waiting thread sees the finished result.
                            latch.countDown();
                        }
                        
                        @Override
                        public void notifyError(int errorCode, String errorMessage)
                        {
                            // Only the message is recorded; mErrorCode keeps whatever value the
                            // context already held.
                            if (null != resultContext)
                            {
                                resultContext.mIsSuccess = false;
                                resultContext.mErrorMessage = errorMessage;
                            }
                            latch.countDown();
                        }
                    });
                    request.setRequestHandle(requestHandle);
                    request.sendRequest();
                }
            });
            
            try
            {
                // Waits with no timeout, so if no callback ever counts down, this thread stays
                // blocked.
                latch.await();
            }
            catch (InterruptedException e)
            {
                // On interruption the wait ends and the context is read in whatever state it holds
                // at that moment.
                e.printStackTrace();
            }
            
            // Nothing is saved on failure, when persistence is off, or when no list arrived.
            if (null == resultContext || !resultContext.mIsSuccess || !isPersist || null == resultContext.mResults)
            {
                return;
            }
            
            // Page 1 empties the table before its rows are saved, so later pages append and a full
            // run replaces the stored employees. If page 1 never succeeds, the old rows stay.
            if (resultContext.mPage == 1)
            {
                mDBService.clearEmpContacts();
            }
            mDBService.saveEmpContacts(resultContext.mResults);
            
        }
        
        /**
         * Same flow as loadContactsFromNetwork for departments, except that a successful page is
         * only appended. Clearing the table is done by syncRemoteDepartContacts.
         */
        private final void loadDepartContactsFromNetwork(final Context context, boolean isPersist, int currentPage,
            int rowsPerPage, Map<String, String> paramMap, final ResultContext<OrgContactInfo> resultContext)
        {
            final CountDownLatch latch = new CountDownLatch(1);
            final GetDepartContactListRequest request = new GetDepartContactListRequest(currentPage);
            request.setmCurrentPage(currentPage);
            request.setRowsPerPage(rowsPerPage);
            
            mHandler.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    final AbstractAsyncRequest<?, ?, OrgContactInfo> requestHandle =
                        new AbstractAsyncRequest<>(context, request);
                    requestHandle.setHttpRequestCallback(new HttpRequestCallbackAdapter<OrgContactInfo>()
                    {
                        
                        @Override
                        public void notifyObjectList(int page, int resultCount, int totalRecords,
                            List<OrgContactInfo> objList)
                        {
                            notifyObjectList(200, page, resultCount, totalRecords, objList);
                        }
                        
                        @Override
                        public void notifyObjectList(int errorCode, int page, int resultCount, int totalPages, List<OrgContactInfo> contacts)
                        {
                            if (null == contacts || null == resultContext)
                            {
                                latch.countDown();
                                return;
                            }
                            
                            if (GetDepartContactListRequest.EMPTY_LIST != contacts)
                            {
                                resultContext.mIsSuccess = true;
                                resultContext.mPage = page;
                                resultContext.mTotalPages = totalPages;
                                resultContext.mRecords = resultCount;
                                resultContext.mResults = contacts;
                            }
                            else
                            {
                                resultContext.mIsSuccess = false;
                            }
                            
                            latch.countDown();
                        }
                        
                        @Override
                        public void notifyError(int errorCode, String errorMessage)
                        {
                            if (null != resultContext)
                            {
                                resultContext.mIsSuccess = false;
                                resultContext.mErrorMessage = errorMessage;
                            }
                            latch.countDown();
                        }
                    });
                    request.setRequestHandle(requestHandle);
                    request.sendRequest();
                }
            });
            
            try
            {
                latch.await();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            
            if (null == resultContext || !resultContext.mIsSuccess || !isPersist || null == resultContext.mResults)
            {
                return;
            }
            
            // Appends only; the department table is emptied once, at the start of
            // syncRemoteDepartContacts.
            mDBService.saveOrgContacts(resultContext.mResults);
            
        }
        
        /**
         * Reads only the local database; in this class, network loading happens only through the
         * sync methods.
         */
        final void loadContacts(Context context, int currentPage, int rowsPerPage, Map<String, String> paramMap,
            ResultContext<EmpContactInfo> resultContext)
        {
            loadContactsFromDB(context, paramMap, currentPage, rowsPerPage, resultContext);
        }
        
        final void loadDepartContacts(Context context, Map<String, String> paramMap,
            ResultContext<OrgContactInfo> resultContext)
        {
            loadDepartContactsFromDB(context, paramMap, resultContext);
        }
        
        /**
         * Walks the remote employee list page by page, saving each page. totalPages starts equal
         * to currentPage, so the loop runs at least once, and it is replaced by the server's total
         * after each successful page.
         */
        final void syncRemoteContacts(Context context, HttpErrorHandler.ErrorContext errorContext, int pageSize)
        {
            int currentPage = 1;
            int totalPages = currentPage;
            int retryTime = 3;
            int currentRetryTime = 0;
            // A non-positive page size falls back to 200 rows per request.
            pageSize = (pageSize <= 0) ? 200 : pageSize;
            // One context is reused for every page. Before each attempt its page is set to the
            // page tried and its success cleared, so the retry check below counts failures of
            // that page, and a reply that sets nothing counts as a failure.
            ResultContext<EmpContactInfo> resultContext = new ResultContext<EmpContactInfo>();
            while (currentPage <= totalPages)
            {
                // After three consecutive failed attempts the sync stops, and the pages already
                // saved stay in place.
                if (currentRetryTime >= retryTime)
                {
                    break;
                }

                // Reset before every attempt, so the exception checked for back-off below comes
                // from this attempt.
                errorContext.reset();
                resultContext.mPage = currentPage;
                resultContext.mIsSuccess = false;
                try
                {
                    loadContactsFromNetwork(context, true, currentPage, pageSize, null, resultContext);
                }
                catch (RuntimeException ex)
                {
                    // A runtime failure is mapped like the page-read errors, and the exception is
                    // kept on errorContext for the back-off checks below.
                    resultContext.mIsSuccess = false;
                    errorContext.mIsSuccess = false;
                    errorContext.setException(ex);
                    HttpErrorHandler.handleError(ex, errorContext);
                    resultContext.mErrorCode = errorContext.getErrorCode();
                    resultContext.mErrorMessage = errorContext.getErrorMessage();
                }
                
                // On success the retry count resets and the next page follows the one the server
                // reported. For example, page 2 fails twice and then succeeds with mTotalPages 4;
                // the count returns to 0 and the loop goes on to page 3 of 4.
                if (resultContext.mIsSuccess)
                {
                    errorContext.setSuccess(true);
                    currentRetryTime = 0;
                    currentPage = resultContext.mPage +  1;
                    totalPages = resultContext.mTotalPages;
                    continue;
                }
                else if (currentPage == resultContext.mPage)
                {
                    // A failure is counted only while the context still names the page just tried.
                    currentRetryTime ++;
                }
                
                // Back-off is skipped when no retry remains, since the loop is about to stop.
                if (currentRetryTime < retryTime)
                {
                    // Back off before retrying after a network error
                    if (errorContext.getException() instanceof SocketException)
                    {
                        try
                        {
                            // Each of the three network exception types waits 10 seconds before
                            // the next attempt; any other failure is retried at once.
                            TimeUnit.MILLISECONDS.sleep(10000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (errorContext.getException() instanceof SocketTimeoutException)
                    {
                        try
                        {
                            TimeUnit.MILLISECONDS.sleep(10000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (errorContext.getException() instanceof ConnectTimeoutException)
                    {
                        try
                        {
                            TimeUnit.MILLISECONDS.sleep(10000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        /**
         * Department version of syncRemoteContacts, with the same paging, retry and back-off
         * rules.
         */
        final void syncRemoteDepartContacts(Context context, HttpErrorHandler.ErrorContext errorContext, int pageSize)
        {
            int currentPage = 1;
            int totalPages = currentPage;
            int retryTime = 3;
            int currentRetryTime = 0;
            pageSize = (pageSize <= 0) ? 200 : pageSize;
            // The department table is cleared before the first request, so a sync that stops
            // part-way leaves it holding only the pages already fetched, or nothing.
            mDBService.clearOrgContacts();
            ResultContext<OrgContactInfo> resultContext = new ResultContext<OrgContactInfo>();
            while (currentPage <= totalPages)
            {
                if (currentRetryTime >= retryTime)
                {
                    break;
                }
                
                errorContext.reset();
                resultContext.mPage = currentPage;
                resultContext.mIsSuccess = false;
                try
                {
                    loadDepartContactsFromNetwork(context, true, currentPage, pageSize, null, resultContext);
                }
                catch (RuntimeException ex)
                {
                    // Unlike the employee loop, errorContext.mIsSuccess is not written here;
                    // errorContext only receives the exception and the mapped code and message.
                    resultContext.mIsSuccess = false;
                    errorContext.setException(ex);
                    HttpErrorHandler.handleError(ex, errorContext);
                    resultContext.mErrorCode = errorContext.getErrorCode();
                    resultContext.mErrorMessage = errorContext.getErrorMessage();
                }
                
                if (resultContext.mIsSuccess)
                {
                    errorContext.setSuccess(true);
                    currentRetryTime = 0;
                    currentPage = resultContext.mPage + 1;
                    totalPages = resultContext.mTotalPages;
                    continue;
                }
                else if (currentPage == resultContext.mPage)
                {
                    currentRetryTime ++;
                }
                
                if (currentRetryTime < retryTime)
                {
                    // Back off before retrying after a network error
                    if (errorContext.getException() instanceof SocketException)
                    {
                        try
                        {
                            TimeUnit.MILLISECONDS.sleep(10000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (errorContext.getException() instanceof SocketTimeoutException)
                    {
                        try
                        {
                            TimeUnit.MILLISECONDS.sleep(10000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if (errorContext.getException() instanceof ConnectTimeoutException)
                    {
                        try
                        {
                            TimeUnit.MILLISECONDS.sleep(10000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        final void mergeDB(SQLiteDatabase db)
        {
            mDBService.mergeDB(db);
        }
        
    }
    
    /**
     * Mutable holder filled by a worker or a network callback and read by the waiting thread or
     * the posted notifier. The enclosing class reaches its fields directly.
     */
    private static final class ResultContext<T>
    {
        /**
         * Chooses which callback method fires. The page fields and list are used only when it is
         * true, and the error code and message only when it is false.
         */
        private boolean mIsSuccess;
        
        private int mPage;
        
        private int mTotalPages;
        
        private int mRecords;
        
        private int mErrorCode;
        
        private String mErrorMessage;
        
        /**
         * Stays null when nothing was loaded.
         */
        private List<T> mResults;
    }
    
    /**
     * Posts to the main thread so the listener never runs on a pool thread. The arguments follow
     * ContactCallback's order: page, records, total pages.
     */
    private static void notifyContacts(final ResultContext<EmpContactInfo> context,
        final ContactCallback callback)
    {
        mHandler.post(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (context.mIsSuccess)
                {
                    callback.onContactsLoaded(context.mPage, context.mRecords, context.mTotalPages, context.mResults);
                }
                else
                {
                    callback.onError(context.mErrorCode, context.mErrorMessage);
                }
            }
        });
    }
    
    /**
     * Same as notifyContacts, but in DepartContactCallback's order: page, total pages, records.
     */
    private static void notifyDepartContacts(final ResultContext<OrgContactInfo> context,
        final DepartContactCallback callback)
    {
        mHandler.post(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (context.mIsSuccess)
                {
                    callback.onDepartContactsLoaded(context.mPage, context.mTotalPages, context.mRecords, context.mResults);
                }
                else
                {
                    callback.onError(context.mErrorCode, context.mErrorMessage);
                }
            }
        });
    }
}
