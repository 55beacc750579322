/*
 * Builds XML request bodies from the request object and reads XML responses with XStream, using a
 * new XStream on each call. A response counts as successful when its first RESULTCODE element is
 * 0. Before any fromXML, allowResponseTypes limits which classes XStream may create. A list
 * response is read into an AbstractResponse, and its page data and items are copied into the
 * caller's ParseContext.
 */
package com.gq.jsph.mobile.manager.component.net.action;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.enums.EnumSingleValueConverter;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 描述:基于XML格式响应的HTTP请求
 */
public abstract class AbstractXMLHttpRequest<T> extends AbstractHttpRequest<T> {
    /**
     * This one matcher is shared by all instances; isResultSuccess locks on it because reset and
     * find change its state.
     */
    private static final Matcher S_RESULTCODE_MATCHER = Pattern.compile("<RESULTCODE>(\\d+)</RESULTCODE>").matcher("");

    /**
     * Subclasses return the name of the element that holds the items in a list response.
     */
    protected String getArrayTag() {
		return "";
	}

    private static void allowResponseTypes(XStream xstream, Class<?> resultType) {
        // NONE comes first and clears earlier permissions, so only the types added after it are
        // allowed.
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.addPermission(ArrayTypePermission.ARRAYS);
        xstream.allowTypeHierarchy(Collection.class);
        xstream.allowTypeHierarchy(Map.class);
        xstream.allowTypes(new Class[] {String.class, Date.class, AbstractResponse.class});
        xstream.allowTypeHierarchy(resultType);
        String name = resultType.getName();
        int dot = name.lastIndexOf('.');
        // For example, a result class a.b.Item allows every class under a.b.**, while a class with
        // no package gets no wildcard.
        if (dot > 0) {
            xstream.allowTypesByWildcard(new String[] {name.substring(0, dot) + ".**"});
        }
    }

    @Override
	protected boolean isResultSuccess(int statusCode, String respBody, Header[] headers) {
        synchronized (S_RESULTCODE_MATCHER) {
            boolean result = false;
            S_RESULTCODE_MATCHER.reset(respBody);
            // A missing tag gives false. <RESULTCODE>0</RESULTCODE> gives true and
            // <RESULTCODE>12</RESULTCODE> gives false; only the first match is read.
            if (S_RESULTCODE_MATCHER.find()) {
                int resultCode = Integer.parseInt(S_RESULTCODE_MATCHER.group(1));
                result = (0 == resultCode);
            }

            return result;
        }
	}

    @Override
    protected String makeRequestParams() {
        XStream xstream = new XStream();
        xstream.ignoreUnknownElements();
        xstream.processAnnotations(this.getClass());
        // The send handle is not a request parameter.
        xstream.omitField(AbstractHttpRequest.class, "mRequestHandle");

        return xstream.toXML(this);
    }

    @Override
	public List<T> parseObjectList(AbstractAsyncRequest.ParseContext<T> context, String respBody, Type typeOfObject) {
		XStream xstream = new XStream();
        // singleResultType must return a Class here, or the cast fails.
        allowResponseTypes(xstream, (Class<?>)singleResultType());

        // 此处修改字段名，是为了解析响应数据中数组字段的名称，并让框架使用相同的变量来承载他们
        xstream.aliasField(getArrayTag(), AbstractResponse.class, "mResults");
		xstream.ignoreUnknownElements();
		xstream.processAnnotations(AbstractResponse.class);
        xstream.processAnnotations((Class<T>)singleResultType());
        // 注册枚举解析和序列化方法
        // The converter needs an enum type. At low priority, XStream's own enum converter, which
        // knows each field's type, still reads enum fields first.
        xstream.registerConverter(new EnumSingleValueConverter(Enum.class), XStream.PRIORITY_LOW);

		// The body needs the RESULT root, so that an AbstractResponse comes back for this cast.
		AbstractResponse<T> response = (AbstractResponse<T>)xstream.fromXML(respBody);
        // The page numbers and the list are also handed back through the context for the caller.
        context.mPage = response.getCurrentPage();
        context.mTotalPages = response.getTotalPages();
        context.mResultList = response.getResultList();

        return response.getResultList();
	}

    @Override
    public T parseObject(String respBody, Type typeOfObject) {
        XStream xstream = new XStream();
        allowResponseTypes(xstream, (Class<?>)singleResultType());
        xstream.ignoreUnknownElements();
        // The root element must map to singleResultType through its annotations for this cast to
        // hold.
        xstream.processAnnotations((Class<T>)singleResultType());

        return (T)xstream.fromXML(respBody);
    }
}
