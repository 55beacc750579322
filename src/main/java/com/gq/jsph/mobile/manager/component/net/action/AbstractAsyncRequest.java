/*
 * Sends one HTTP request on a background thread, waits up to a fixed timeout for its answer, then
 * parses the body as JSON or XML and reports the result on the thread that built the object.
 * sendRequest opens a transaction with a fresh UUID and a one-count latch, then starts the task.
 * doInBackground posts the actual client call to mHandler and blocks on that latch. The response
 * handler releases the latch and passes the body to mParser. The parser works on the shared pool
 * and posts callbacks back through mHandler. Responses whose transaction is no longer current are
 * dropped, so a resend or cancel() silences earlier answers.
 */
package com.gq.jsph.mobile.manager.component.net.action;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.internal.bind.ModifiedReflectiveTypeAdapterFactory;
import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.component.net.HttpErrorHandler;
import com.gq.jsph.mobile.manager.util.UriUtil;
import com.gq.jsph.mobile.manager.util.Util;
import com.gq.jsph.mobile.manager.util.reflection.Reflector;
import com.gq.jsph.mobile.manager.util.reflection.invoker.FieldInvoker;
import com.gq.jsph.mobile.manager.util.reflection.invoker.MethodInvoker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;
import com.thoughtworks.xstream.XStreamException;

import java.io.UnsupportedEncodingException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Http请求具体实现对象，使用异步线程调用接口
 * <p>
 */
@SuppressWarnings("deprecation")
public class AbstractAsyncRequest<Param, Progress, T> extends AsyncTask<Param,Progress, T>{

    private static final String TAG = AbstractAsyncRequest.class.getName();

    /**
     * How long doInBackground waits on the transaction latch: 42500 ms, or 42.5 seconds, before it
     * cancels and reports a timeout error.
     */
    private static final int REQUEST_TIMEOUT_MILLIS = 42500;
    
    /**
     * Placeholder transaction held whenever no request is live; transactionValid never accepts it.
     */
    private static final String INVALID_TRANSACTION_ID = "invalid_transaction_id";

    /**
     * Finds a case-insensitive "rows" key with an array value. The greedy match runs to the last
     * ']' that is followed by a closing brace at a line end, or by a comma and a quote. It can
     * therefore run past the real end of the array, which parseResponse trims by counting
     * brackets.
     */
    private static final Pattern sResultsPattern = Pattern.compile(
            "(?s)(?m)(?i)\"rows\"\\s*:\\s*\\[.*\\](?=(?:\\s*\\}\\s*$)|(?:\\s*,\\s*\"))");

    /**
     * Matches a double quote that is not preceded by a colon or a backslash and is not followed by
     * an optional comma and a key or a closing brace. parseObject backslash-escapes such quotes so
     * stray quotes inside string values do not break the parse.
     */
    private static final Pattern sEscapeQuotesFromJson = Pattern
            .compile("(?<!(?:\"?:|\\\\))\"(?!\\s*,?(?:(?:\\s*\"?[^\"]+\"?:)|\\s*\\}))");

    /**
     * Matches quotes around attribute values in embedded HTML, as in a="b" or a quote before a
     * word and '=' or a '>'. parseObject escapes these in a second pass.
     */
    private static final Pattern sEscapeQuotesFromHtmlToken = Pattern
            .compile("(?:(?:(?<=(?:\\w=))\"(?=\\w+)))|(?:(?:(?<=(?:\\w))\"(?=\\s?\\w+=|\\>)))");

    /**
     * One shared matcher, reset for each response; parseResponse must hold its lock while using
     * it.
     */
    private static final Matcher sResultsMatcher = sResultsPattern.matcher("");

    /**
     * Cached pool shared by the AsyncTask itself, the HTTP client (after the static block) and
     * every parse and failure runnable.
     */
    private static final ExecutorService mExecutor = Executors.newCachedThreadPool();

    /**
     * A single client shared by every instance of this class.
     */
    private static AsyncHttpClient mClient = new AsyncHttpClient();
    static {
        Util.setHttpConnectionTimeout(mClient, 0);
        Util.setHttpRequestTimeout(mClient, 0);

        // Reads the client's private "threadPool" field by reflection, installs the shared pool in
        // its place and shuts the old one down. If the field is missing, the client keeps its own
        // pool.
        try {
            FieldInvoker invoker = Reflector.getFieldInvoker("threadPool", AsyncHttpClient.class,
                    ThreadPoolExecutor.class);
            ThreadPoolExecutor tempExecutor = (ThreadPoolExecutor) invoker.invoke(mClient, null);
            // The cast holds because Executors.newCachedThreadPool returns a ThreadPoolExecutor.
            mClient.setThreadPool((ThreadPoolExecutor) mExecutor);
            tempExecutor.shutdownNow();
        } catch (NoSuchFieldException e) {
        }
    }

    /**
     * Held weakly, so a finished screen can be collected while a request is still in flight; once
     * it is gone, doInBackground sends nothing and JSON and XML results are dropped.
     */
    private final Reference<Context> mContextRef;

    /**
     * Supplies the URI, the parameters, the success test, the result types and the optional custom
     * parsers; parsers cast it to the JSON or XML subtype.
     */
    private final AbstractHttpRequest<T> mRequest;

    private HttpRequestCallback<T> mCallback;

    private RequestHandle mHandle;

    /**
     * JSON unless setRequestParserType is called; the constructor builds mParser from it.
     */
    private RequestParserType mParserType = RequestParserType.JSON;

    /**
     * Chooses how a successful body is turned into callbacks; it is read when the parse runs, not
     * when the request is sent.
     */
    private ParseType mParseType = ParseType.COLLECTION;
    
    /**
     * Id of the live transaction; each response handler captures the value it was built with and
     * compares it to this.
     */
    private String mThreadTransaction = INVALID_TRANSACTION_ID;
    
    /**
     * Maps a transaction id to the latch that doInBackground waits on. Removing the entry and
     * counting it down (in cancel or releaseTransactionLatch) wakes the waiter at most once.
     */
    private Map<String, CountDownLatch> mTransactionLatchMap = new ConcurrentHashMap<String, CountDownLatch>();
    
    /**
     * Receives every accepted response; setRequestParserType replaces it.
     */
    private RequestParser mParser;
    
    /**
     * Bound to the Looper of the constructing thread, so the object must be built on a thread that
     * has one. Client calls and all callbacks run on that thread.
     */
    private Handler mHandler = new Handler();

    public AbstractAsyncRequest(Context context, AbstractHttpRequest<T> request) {
        super();
        mContextRef = new WeakReference<Context>(context);
        mRequest = request;

        mParser = mParserType.getParser(this);
    }

    public final void setParseType(ParseType type) {
        mParseType = type;
    }

    public final void setHttpRequestCallback(HttpRequestCallback<T> callback) {
        mCallback = callback;
    }

    /**
     * Call before sendRequest; responses go to whichever parser is set when they arrive.
     */
    public final void setRequestParserType(RequestParserType type) {
        mParserType = type;

        mParser = mParserType.getParser(this);
    }

    /**
     * Ends the live transaction. A blocked doInBackground wakes at once, and handlers that are
     * still in flight fail transactionValid because the current id becomes the placeholder.
     */
    public final void cancel() {
        CountDownLatch latch = mTransactionLatchMap.remove(mThreadTransaction);
        mThreadTransaction = INVALID_TRANSACTION_ID;
        if (mHandle != null) {
            mHandle.cancel(true);
        }
        if (latch != null) {
            // Counting down after the map entry is removed wakes the waiter; because the entry is
            // gone, a later release finds nothing and does nothing.
            latch.countDown();
        }
    }

    /**
     * Starts a new transaction. executeOnExecutor is found by reflection so the task runs on the
     * shared pool; plain execute is the fallback when the method does not exist.
     */
    @SuppressWarnings("unchecked")
    public final void sendRequest() {
        // Cancels the previous client call; its handler also fails transactionValid because the id
        // changes below.
        if (mHandle != null) {
            mHandle.cancel(true);
        }
        mThreadTransaction = UUID.randomUUID().toString();
        // The latch must be in the map before the task starts, or doInBackground would find none
        // and return without waiting.
        mTransactionLatchMap.put(mThreadTransaction, new CountDownLatch(1));
        try {
            MethodInvoker invoker = Reflector.getMethodInvoker("executeOnExecutor",
                    AsyncTask.class, new Class[] {
                            Executor.class, Object[].class
                    });
            // It will call doInBackground
            invoker.invoke(this, new Object[] {
                    mExecutor, (Object[]) null
            });
        } catch (NoSuchMethodException e) {
            // It will call doInBackground
            super.execute((Param[]) null);
        }
    }
    
    /**
     * Removes and counts down the latch of the given transaction; if the transaction is no longer
     * in the map it does nothing.
     */
    private void releaseTransactionLatch(String transaction) {
        CountDownLatch latch = mTransactionLatchMap.remove(transaction);
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Runs on a pool thread. The client call is posted to mHandler's thread while this thread
     * blocks on the latch, so the task stays alive until a response arrives, cancel() runs or the
     * timeout passes. It always returns null; results travel only through the callback.
     */
    @Override
    protected T doInBackground(Param... params) {
        final Context context = mContextRef.get();
        if (context != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Non-empty parameters give a POST with a GBK-encoded body; empty or null
                        // ones give a GET.
                        if (!TextUtils.isEmpty(mRequest.makeRequestParams())) {//判断是否有参数
                            mHandle = mClient.post(
                                    context,
                                    UriUtil.formatUri(mRequest.getRequestUri()),
                                    new StringEntity(mRequest.makeRequestParams(), "GBK"),
                                    "application/x-json;chatset=\"GBK\"",
                                    new TransactionaHttpResponseHandler(mThreadTransaction));
                        } else {
                            mHandle = mClient.get(UriUtil.formatUri(mRequest.getRequestUri()),
                                    new TransactionaHttpResponseHandler(mThreadTransaction));
                        }
                        Log.i(TAG, "http url : " + UriUtil.formatUri(mRequest.getRequestUri()));
                        Log.i(TAG, "http post data: " + mRequest.makeRequestParams());
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            });
            // The latch is read from the map, not kept from sendRequest; if cancel() has already
            // removed it, nothing is awaited and no timeout is reported.
            CountDownLatch latch = mTransactionLatchMap.get(mThreadTransaction);
            boolean timeout = false;
            if (latch != null) {
                try {
                    // await returns false only when the time runs out; a countdown from a response
                    // or from cancel() gives true, which means no timeout.
                    timeout = !latch.await(REQUEST_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // On timeout the transaction is cancelled first, so a late response is ignored and the
            // caller gets only the timeout error, with code 0.
            if (timeout) {
                cancel();
                final Context activityContext = mContextRef.get();
                if (activityContext != null) {
                    mHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            if (mCallback != null) {
                                mCallback.notifyError(0,
                                        activityContext.getString(R.string.error_request_timeout));
                            }        
                       }
                    });
                }
            }
        }

        return null;
    }

    private void notifySingleObjectInUiThread(final T obj) {
        if (mCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.notifySingleObject(obj);
                }
            });
        }
    }

    /**
     * Forwards to the single-argument form; pid is not passed on.
     */
    private void notifySingleObjectInUiThread(int pid, T obj) {
        notifySingleObjectInUiThread(obj);
    }

    private void notifySuccessInUiThread() {
        if (mCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.notifySuccess();
                }
            });
        }
    }

    private void notifyErrorInUiThread(final int errCode, final String errorMessage) {
        if (mCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.notifyError(errCode, errorMessage);
                }
            });
        }
    }

    /**
     * Each notify helper posts to mHandler, so callbacks run on the constructing thread; with no
     * callback set, nothing is posted.
     */
    private void notifyObjectListInUiThread(final int page, final int rowsPerPage,
            final int totalPages, final List<T> list) {
        if (mCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.notifyObjectList(page, rowsPerPage, totalPages, list);
                }
            });
        }
    }

    /**
     * Forwards to the four-argument form; pid is not passed on.
     */
    private void notifyObjectListInUiThread(int pid, int page, int rowsPerPage,
            int totalPages, List<T> list) {
        notifyObjectListInUiThread(page, rowsPerPage, totalPages, list);
    }
    
    /** Http 请求结果类型：JSON or XML */
    public static enum RequestParserType {
        JSON {
            @Override
            <Param, Progress, T> RequestParser getParser(
                    AbstractAsyncRequest<Param, Progress, T> request) {
                return new JsonRequestParser<Param, Progress, T>(request);
            }
        },
        XML {
            @Override
            <Param, Progress, T> RequestParser getParser(
                    AbstractAsyncRequest<Param, Progress, T> request) {
                return new XmlRequestParser<Param, Progress, T>(request);
            }
        };

        /**
         * Each constant builds its own parser, bound weakly to the given request.
         */
        abstract <Param, Progress, T> RequestParser getParser(
                AbstractAsyncRequest<Param, Progress, T> request);
    }

    /** 请求结果解析的对象类型：集合、单独对象、不做解析或JSON数组对象 */
    public enum ParseType {
        /**
         * COLLECTION expects a paged object with a rows array, SINGLE one object, JSONARRAY a bare
         * array and NONE only a success flag.
         */
        COLLECTION, SINGLE, NONE, JSONARRAY
    }

    /** Http请求结果回调接口 */
    public interface HttpRequestCallback<T> {

        /**
         * Every callback is invoked through mHandler, never on the parse thread.
         */
        void notifyObjectList(int page, int rowsPerPage, int totalPages, List<T> list);

        void notifyObjectList(int pid, int page, int rowsPerPage, int totalPages,
                List<T> list);

        void notifySingleObject(T obj);

        void notifySingleObject(int pid, T obj);

        void notifyError(int errorCode, String errorMessage);

        void notifySuccess();
    }
    
    /**
     * Tags one client call with the transaction that was current when the call was posted.
     */
    private final class TransactionaHttpResponseHandler extends TextHttpResponseHandler {

        private String mTransaction;

        private TransactionaHttpResponseHandler(String transaction) {
            mTransaction = transaction;
        }
        
        @Override
        public void onFailure(int statusCode, Header[] headers,
                String responseBody, Throwable error) {
            // Releasing the latch before parsing lets doInBackground return while the body is
            // still being parsed on the pool.
            if (transactionValid()) {
                releaseTransactionLatch(mTransaction);
                mParser.parseFailure(statusCode, headers, responseBody, error);
            }
        }

        @Override
        public void onFailure(String responseBody, Throwable error) {
            if (transactionValid()) {
                releaseTransactionLatch(mTransaction);
                // This overload has no status or headers, so -1 and null are passed on to the
                // error handler.
                mParser.parseFailure(-1, null, responseBody, error);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                String responseBody) {
            Log.i(AbstractAsyncRequest.class.getName(), "http respose:" + responseBody);
            if (transactionValid()) {
                releaseTransactionLatch(mTransaction);
                mParser.parseSuccess(statusCode, headers, responseBody);
            }
        }

        private boolean transactionValid() {
            // A handler built after cancel() holds the placeholder, which is never valid.
            return mHandle != null && !mHandle.isCancelled()
                    && !INVALID_TRANSACTION_ID.equals(mTransaction)
                    && mTransaction.equals(mThreadTransaction);
        }
    }
    
    /**
     * Both implementations return at once and do the work on the shared pool.
     */
    private interface RequestParser {
        public <T> void parseSuccess(int statusCode, Header[] headers,
                String respBody);

        public <T> void parseFailure(int statusCode, Header[] headers,
                String responseBody, Throwable error);
    }

    /** 请求结果JSON解析对象 */
    private static final class JsonRequestParser<Param, Progress, T> implements RequestParser {

        /**
         * Built lazily on first use and then reused for this parser's later fallbacks.
         */
        private Gson mGson;

        /**
         * Weak, so the parser does not keep a dropped request alive; each step re-reads it and
         * skips work if it is gone.
         */
        private Reference<AbstractAsyncRequest<Param, Progress, T>> mRequestRef;

        private JsonRequestParser(AbstractAsyncRequest<Param, Progress, T> request) {
            mRequestRef = new WeakReference<AbstractAsyncRequest<Param, Progress, T>>(request);
        }

        /**
         * Splits a paged body into the rows array, stored in context.mResults, and paging fields
         * read from what remains. If no rows key matches, mResults stays null and the paging
         * fields stay 0.
         */
        private static <T> void parseResponse(String resp, ParseContext<T> context)
                throws JsonParseException {
            String rows = "";
            int matchStart = 0;
            //静态变量是多个线程共享
            synchronized (sResultsMatcher) {
                sResultsMatcher.reset(resp);

                // Only the first match is used; matchStart marks where the "rows" key begins in
                // resp.
                if (sResultsMatcher.find()) {
                    matchStart = sResultsMatcher.start();
                    rows = sResultsMatcher.group();
                }
            }
            if (!TextUtils.isEmpty(rows)) {
                // The trailing space gives the loop one more step after the closing ']' is
                // counted, so the depth-zero branch can run even when that ']' is the last
                // character.
                rows = rows.concat(" ");
                int startIndex = rows.indexOf("[");
                if (startIndex >= 0) {
                    // Bracket nesting depth; the rows array ends where it drops back to zero
                    int deep = 1;
                    char ch;
                    // Example: for resp {"Page":1,"Total":3,"Records":10,"rows":[{"a":[1]}]} the
                    // depth goes 1, 2, 1, 0. At the step after the last ']', rows is cut to
                    // [{"a":[1]}].
                    for (int i = startIndex + 1, j = rows.length(); i < j; i++) {
                        if (deep != 0) {
                            ch = rows.charAt(i);
                            if (ch == '[') {
                                deep++;
                            } else if (ch == ']') {
                                deep--;
                            }
                        } else {
                            // i indexes the match string, which starts at matchStart in resp, so
                            // matchStart + i in resp is the first character after the array.
                            rows = rows.substring(startIndex, i);

                            // In the example, cutting out the rows entry leaves
                            // {"Page":1,"Total":3,"Records":10,} and the cleanup below turns that
                            // into valid JSON.
                            String otherInfo = resp.substring(0, matchStart).concat(
                                    resp.substring(matchStart + i));
                            // Strips a leftover key, then collapses double commas, a comma after
                            // '{' and a comma before the final '}'; the example loses its trailing
                            // comma here.
                            otherInfo = otherInfo.replaceAll("(?i)\"rows\":", "");
                            otherInfo = otherInfo.replaceAll("\\s*,\\s*,\\s*", ",");
                            otherInfo = otherInfo.replaceAll("^\\s*\\{\\s*,", "\\{");
                            otherInfo = otherInfo.replaceAll(",\\s*\\}\\s*$", "\\}");

                            try {
                                JSONObject json = new JSONObject(otherInfo);
                                // Page and Total must both be present; if either is missing, the
                                // JSONException becomes a JsonParseException and the user sees a
                                // parse error. The example gives page 1 and total 3.
                                context.mPage = json.getInt("Page");
                                context.mTotalPages = json.getInt("Total");

                                // Rows per page comes from Records or RECORDS; if neither exists,
                                // the field stays 0. The example gives 10.
                                if (json.has("Records")) {
                                    context.mRowsPerPage = json.getInt("Records");
                                } else if (json.has("RECORDS")) {
                                    context.mRowsPerPage = json.getInt("RECORDS");
                                }

                            } catch (JSONException e) {
                                throw new JsonParseException(otherInfo);
                            }

                            break;
                        }
                    }

                    // A non-zero depth means the array never closed inside the match, so the body
                    // is rejected.
                    if (deep != 0) {
                        throw new JsonParseException(rows);
                    }

                    context.mResults = rows;
                }
            }
        }

        /**
         * The switch runs on the shared pool. It is skipped when the request or its context has
         * been collected, so nothing is reported in that case.
         */
        @Override
        public void parseSuccess(final int statusCode, final Header[] headers,
                final String respBody) {
            mExecutor.execute(new Runnable() {
                @SuppressWarnings("unchecked")
				public void run() {
                    AbstractAsyncRequest<Param, Progress, T> request = mRequestRef.get();
                    final Context activityContext = request != null ? request.mContextRef.get() : null;
                    if (request != null && activityContext != null) {
                        try {
                            AbstractJsonHttpRequest<T> jsonRequest = (AbstractJsonHttpRequest<T>) request.mRequest;
                            boolean isSuccess = jsonRequest.isResultSuccess(statusCode, respBody,
                                    headers);
                            if (!isSuccess) {
                                // A body the request rejects goes through the failure path, with
                                // no throwable.
                                parseFailure(statusCode, headers, respBody, null);
                            } else {
                                // Sets a field parser for the current thread that the custom Gson
                                // factory uses. The finally block clears it, so later tasks on
                                // this pooled thread do not see it.
                                ModifiedReflectiveTypeAdapterFactory
                                        .setThreadBoundFieldParser(jsonRequest.getBoundFieldParser());

                                switch (request.mParseType) {
                                    case COLLECTION: {
                                        ParseContext<T> context = new ParseContext<T>();
                                        parseResponse(respBody, context);
                                        // complexResultType must describe a list type, since the
                                        // rows array is read as a whole list.
                                        List<T> result = parseObjectList(context.mResults,
                                                jsonRequest.<T> complexResultType());

                                        request.notifyObjectListInUiThread(context.mPage,
                                                context.mRowsPerPage,
                                                context.mTotalPages,
                                                result);
                                    }
                                        break;

                                    case SINGLE: {
                                        T result = parseObject(respBody,
                                                jsonRequest.singleResultType());
                                        request.notifySingleObjectInUiThread(result);
                                    }
                                        break;

                                    case JSONARRAY: {
                                        // This context is never filled, so a JSONARRAY result
                                        // always reports page, rows per page and total pages as 0.
                                        ParseContext<T> context = new ParseContext<T>();
                                        List<T> result = parseObjectList(respBody,
                                                jsonRequest.<T> complexResultType());
                                        request.notifyObjectListInUiThread(context.mPage,
                                                context.mRowsPerPage,
                                                context.mTotalPages,
                                                result);
                                    }
                                        break;

                                    // The body is not parsed at all; only success is reported.
                                    case NONE:
                                        request.notifySuccessInUiThread();
                                        break;

                                    default: break;
                                }
                            }
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                            // Parse errors and any runtime exception both reach the callback as
                            // code -1 with the same message.
                            request.notifyErrorInUiThread(-1, activityContext.getString(R.string.parse_response_error));
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            request.notifyErrorInUiThread(-1, activityContext.getString(R.string.parse_response_error));
                        } finally {
                            ModifiedReflectiveTypeAdapterFactory.clearThreadBoundFieldParser();
                        }
                    } else {
                        // Cleared here too, although this branch sets nothing, so the pooled
                        // thread never keeps a field parser.
                        ModifiedReflectiveTypeAdapterFactory.clearThreadBoundFieldParser();
                    }
                }
            });
        }

        /**
         * Status code, body, error and headers are turned into a code and message by
         * HttpErrorHandler. The error is reported even if the context is gone, as long as the
         * request is still reachable.
         */
        @Override
        public void parseFailure(final int statusCode, final Header[] headers,
                final String responseBody, final Throwable error) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AbstractAsyncRequest<Param, Progress, T> request = mRequestRef.get();
                    if (request != null) {
                        HttpErrorHandler.ErrorContext errorContext = new HttpErrorHandler.ErrorContext();
                        HttpErrorHandler.handleError(statusCode, responseBody, error, headers,
                                errorContext);

                        request.notifyErrorInUiThread(
                                errorContext.getErrorCode(),
                                errorContext.getErrorMessage());
                    }
                }
            });
        }

        //普通json的数据转实体
        private T parseObject(String respBody, Type resultType) {
            // Escapes stray quotes in two passes. The request's own parseObject is tried first; if
            // it returns null, Gson with the custom reflective factory is used. An empty or null
            // body gives null.
            T result = null;
            if (!TextUtils.isEmpty(respBody)) {
                Matcher matcher = sEscapeQuotesFromJson.matcher(respBody);
                String processed = matcher.replaceAll("\\\\\"");
                matcher = sEscapeQuotesFromHtmlToken.matcher(processed);
                processed = matcher.replaceAll("\\\\\"");

                AbstractAsyncRequest<Param, Progress, T> request = mRequestRef.get();
                if (request != null) {
                    result = request.mRequest.<T> parseObject(processed, resultType);
                }
                if (result == null) {
                    if (mGson == null) {
                        mGson = new GsonBuilder().registerTypeAdapterFactory(new ModifiedReflectiveTypeAdapterFactory()).create();
                    }
                    result = mGson.fromJson(processed, resultType);
                }
            }
            return result;
        }

        /**
         * Same order as parseObject but without the quote escaping. A null or empty body, as when
         * no rows key was found, returns null and that null is passed to the callback.
         */
        private List<T> parseObjectList(String respBody, Type resultType) {
            List<T> result = null;
            if (!TextUtils.isEmpty(respBody)) {
                AbstractAsyncRequest<Param, Progress, T> request = mRequestRef.get();
                if (request != null) {
                    result = request.mRequest.<T> parseObjectList(respBody, resultType);
                }
                if (result == null) {
                    if (mGson == null) {
                        mGson = new GsonBuilder().registerTypeAdapterFactory(new ModifiedReflectiveTypeAdapterFactory()).create();
                    }
                    result = mGson.fromJson(respBody, resultType);
                }
            }
            return result;
        }
    }

    /** 请求结果XML解析对象 */
    private static final class XmlRequestParser<Param, Progress, T> implements RequestParser {

        /**
         * Weak, for the same reason as in the JSON parser; a collected request or context means
         * the response is dropped.
         */
        private Reference<AbstractAsyncRequest<Param, Progress, T>> mRequestRef;

        private XmlRequestParser(AbstractAsyncRequest<Param, Progress, T> request) {
            mRequestRef = new WeakReference<AbstractAsyncRequest<Param, Progress, T>>(request);
        }

        /**
         * Unlike the JSON parser, this path sets no thread-bound field parser, and XStream errors
         * are reported the same way as runtime errors.
         */
        @SuppressWarnings("unchecked")
		@Override
        public void parseSuccess(final int statusCode, final Header[] headers,
                final String respBody) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AbstractAsyncRequest<Param, Progress, T> request = mRequestRef.get();
                    final Context activityContext = request != null ? request.mContextRef.get() : null;
                    if (request != null && activityContext != null) {
                        try {
                            AbstractXMLHttpRequest<T> xmlRequest = (AbstractXMLHttpRequest<T>) request.mRequest;
                            boolean isSuccess = xmlRequest.isResultSuccess(statusCode, respBody,
                                    headers);
                            if (!isSuccess) {
                                // A failed XML result is decoded by the request's own
                                // parseErrorMessage rather than by HttpErrorHandler, and it is
                                // reported at once on this pool thread.
                                parseXMLErrorCode(respBody);

                            } else {

                                switch (request.mParseType) {
                                    case COLLECTION:
                                        // Here the request fills the paging fields of the context
                                        // itself while it parses the list.
                                        ParseContext<T> context = new ParseContext<T>();
                                        List<T> result = parseObjectList(xmlRequest,
                                                context,
                                                respBody,
                                                xmlRequest.singleResultType());
                                        request.notifyObjectListInUiThread(context.mPage,
                                                context.mRowsPerPage,
                                                context.mTotalPages,
                                                result);
                                        break;

                                    case SINGLE:
                                        T singleResult = parseObject(xmlRequest, respBody,
                                                xmlRequest.singleResultType());
                                        request.notifySingleObjectInUiThread(singleResult);
                                        break;

                                    case NONE:
                                        request.notifySuccessInUiThread();
                                        break;
                                    
                                    // JSONARRAY has no XML case, so with that type a successful
                                    // response produces no callback.
                                    default: break;
                                }
                            }
                        } catch (XStreamException e) {
                            e.printStackTrace();
                            request.notifyErrorInUiThread(-1, activityContext.getString(R.string.parse_response_error));
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                            request.notifyErrorInUiThread(-1, activityContext.getString(R.string.parse_response_error));
                        }
                    }
                }
            });
        }

        @Override
        public void parseFailure(final int statusCode, final Header[] headers,
                final String responseBody, final Throwable error) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AbstractAsyncRequest<Param, Progress, T> request = mRequestRef.get();
                    if (request != null) {
                        HttpErrorHandler.ErrorContext errorContext = new HttpErrorHandler.ErrorContext();
                        HttpErrorHandler.handleError(statusCode, responseBody, error, headers,
                                errorContext);

                        request.notifyErrorInUiThread(
                                errorContext.getErrorCode(),
                                errorContext.getErrorMessage());
                    }
                }
            });
        }

        /**
         * Turns an XML error body into a code and message through the request, then posts them to
         * the callback.
         */
        private final void parseXMLErrorCode(String respBody) {
            AbstractAsyncRequest<Param, Progress, T> request = mRequestRef.get();
            if (request != null) {
                HttpErrorHandler.ErrorContext errorContext = new HttpErrorHandler.ErrorContext();
                request.mRequest.parseErrorMessage(errorContext, respBody);
                request.notifyErrorInUiThread(
                        errorContext.getErrorCode(),
                        errorContext.getErrorMessage());
            }
        }

        private T parseObject(AbstractXMLHttpRequest<T> xmlRequest, String respBody, Type resultType) {
            return xmlRequest.<T> parseObject(respBody, resultType);
        }

        private List<T> parseObjectList(AbstractXMLHttpRequest<T> xmlRequest,
                ParseContext<T> context, String respBody, Type resultType) {
            return xmlRequest.parseObjectList(context, respBody, resultType);
        }
    }

    /**
     * Carries paging values out of a parse. mResults is private but still readable by the
     * enclosing parsers, because Java lets nested classes reach each other's private members.
     */
    public static final class ParseContext<T> {
        public int mPage;

        public int mRowsPerPage;

        public int mTotalPages;

        public List<T> mResultList;

        private String mResults;
    }
}
