/*
 * Wraps an AutoCompleteTextView and an arrow image, both inflated from combobox_layout, into a
 * drop-down picker over a list of beans of type T. setItems hands a copy of the list to an inner
 * adapter. That adapter's filter ignores the typed text and always returns the whole list, and
 * setItems also sets the match threshold to zero through reflection. Tapping the arrow focuses the
 * text field and calls its text-change hooks by reflection, then tells the OnShowDropDownListener.
 * Row text comes from the ViewBinder and the text put into the field comes from the BeanConverter;
 * both default to toString(). The selected index is recorded only by the wrapped item-selected and
 * item-click listeners.
 */
package com.gq.jsph.mobile.manager.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gq.jsph.mobile.manager.R;
import com.gq.jsph.mobile.manager.util.reflection.Reflector;
import com.gq.jsph.mobile.manager.util.reflection.invoker.FieldInvoker;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 可选择下拉列表框，支持过滤查询
 */
public class ComboBox<T> extends FrameLayout{
    
    /**下拉列表框视图监听器**/
    public interface OnShowDropDownListener{
        /**当点击箭头下拉列表框*/
        public void onShowDropDown();
    }
    /**Bean与文本转化器*/
    public interface BeanConverter<T>{
        /**将bean转化为字符串*/
        public String convertToString(T t);
    }
    /**数据展现适配器*/
    public interface ViewBinder<T>{
        /**绑定展现界面*/
        public void bindView(TextView cachedView, T bean);
    }
    
    private static Field mThresholdField;
    private static Field mBlockCompletionField;
    
    static{
        // Both fields are looked up once for the whole class and made accessible together. On
        // NoSuchFieldException the trace is printed, and any field not yet found stays null.
        try {
            mThresholdField = AutoCompleteTextView.class.getDeclaredField("mThreshold");
            mBlockCompletionField = AutoCompleteTextView.class.getDeclaredField("mBlockCompletion");
            AccessibleObject.setAccessible(new AccessibleObject[]{mBlockCompletionField, mThresholdField}, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
    
    
    private AutoCompleteTextView mAutoCompleteTextView;//自动完成识别view
    private boolean mEnabledTextChangeListener;//是否开放文本框监听器
    /**
     * Holds the watchers taken out of the text view while its text listeners are switched off,
     * until setEnableTextChangeListener(true) puts them back.
     */
    private ArrayList<TextWatcher> mListeners = new ArrayList<TextWatcher>();//当前监听器列表
    private OnShowDropDownListener mDropDownListener;//下拉展示监听器
    /**
     * Starts as the shared Object-typed default; the unchecked cast holds because that default
     * only calls toString().
     */
    private ViewBinder<T> mViewBinder = (ViewBinder<T>)sDefaultBinder;//bean与view的绑定器
    private BeanConverter<T> mBeanConverter = (BeanConverter<T>) sDefaultConverter;//bean与字符串的转化器
    /**
     * Stays -1 until a wrapped listener installed by setOnItemSelectedListener or
     * setOnItemClickListener records a position; nothing else in this class changes it.
     */
    private int mCurrentItemIndex = -1;//当前选择的对象位置
    
    @SuppressLint("NewApi")
    public ComboBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The constructor that inflation calls has already built the layout.
        if (mAutoCompleteTextView == null) {
            initLayout(getContext(), null, 0);
        }
    }

    public ComboBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ComboBox(Context context) {
        super(context);
        initLayout(context, null, 0);
    }

    /**
     * Builds the content as a separate view tree and adds it to this frame; attrs and defStyle are
     * passed in but not read.
     */
    private void initLayout(Context context, AttributeSet attrs, int defStyle){
        View contentView = View.inflate(context, R.layout.combobox_layout, null);
        mAutoCompleteTextView = (AutoCompleteTextView)contentView.findViewById(R.id.autotextview);
        ImageView anchor = (ImageView)contentView.findViewById(R.id.anchor);
        // The arrow opens the list first and only then notifies the drop-down listener, which may
        // be null.
        anchor.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showDropDownItems();
                if(mDropDownListener != null){
                    mDropDownListener.onShowDropDown();
                }
            }
        });
        
        addView(contentView);
    }
    /**
     * 设置bean对象展示适配器
     * @param viewBinder
     */
    public final void setViewBinder(ViewBinder<T> viewBinder) {
        mViewBinder = viewBinder;
    }
    /**
     * 设置bean对象和字符串转化的对应关系
     * @param beanConverter
     */
    public final void setBeanConverter(BeanConverter<T> beanConverter) {
        mBeanConverter = beanConverter;
    }
    /**
     * 下拉列表框点击监听器
     * @param listener
     */
    public final void setOnShowDropDownListener(OnShowDropDownListener listener){
        mDropDownListener = listener;
    }
    /**
     * 设置下拉列表高度
     * @param height
     */
    public final void setDropDownHeight(int height){
        mAutoCompleteTextView.setDropDownHeight(height);
    }
    /**
     * 是否开启文本框文本监听器
     * @param isEnabled
     */
    public final void setEnableTextChangeListener(boolean isEnabled){
        // Reads TextView's private mListeners list by name through the Reflector helper and moves
        // watchers between it and mListeners, so the text view's watchers stop or resume without
        // being removed and added one by one.
        try {
            FieldInvoker invoker = Reflector.getFieldInvoker("mListeners", TextView.class, ArrayList.class);
            invoker.threadInvokeType(FieldInvoker.InvokeType.GET);
            ArrayList<TextWatcher> listeners = (ArrayList<TextWatcher>)invoker.invoke(mAutoCompleteTextView, null);
            // Disabling appends all current watchers to mListeners and empties the text view's
            // list; disabling twice also saves whatever was registered in between.
            if(!isEnabled){//disabled listener
                if(listeners != null){
                    mListeners.addAll(listeners);
                    listeners.clear();
                }
            }else{
                // Enabling appends the saved watchers after any added while disabled, then clears
                // the saved list; with nothing saved it changes nothing.
                if(listeners != null && !mListeners.isEmpty()){
                    listeners.addAll(mListeners);
                    mListeners.clear();
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        
    }
    /**
     * 设置文本
     * @param text
     */
    public final void setText(String text){
        mAutoCompleteTextView.setText(text);
    }
    
    /**
     * 设置下拉列表项
     * @param items
     */
    public final void setItems(List<T> items){
        // The adapter keeps its own copy of items, so later changes to the passed list are not
        // shown until setItems is called again.
        mAutoCompleteTextView.setAdapter(new SimpleFilterAdapter(getContext(), items));
        // Anchors the drop-down to the text field itself, by its id.
        mAutoCompleteTextView.setDropDownAnchor(mAutoCompleteTextView.getId());
        // Threshold 0 lets the list be requested even when the field is empty.
        setThreshold(0);
    }
    /**
     * 设置下拉列表框当前高亮项，单机后下拉列表默认选中此项
     * @param position
     */
    public final void setSelection(int position){
        mAutoCompleteTextView.setListSelection(position);
    }
    /**
     * 获取当前item对象
     * @param item
     * @return
     */
    public final T getSelectedItem(int item){
        // Reads from the adapter that setItems installed, so setItems must come first; item must
        // be in 0 to count minus one or List.get throws IndexOutOfBoundsException.
        return (T)mAutoCompleteTextView.getAdapter().getItem(item);
    }
    /**
     * 获取当前选择项目对象
     * @return
     */
    public final T getSelectedItem(){
        // Returns null until a position has been recorded; if neither listener setter was called,
        // it always returns null.
        return mCurrentItemIndex >= 0 ? getSelectedItem(mCurrentItemIndex):null;
    }
    /**
     * 设置项目选择监听器
     * @param listener
     */
    public final void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener){
        mAutoCompleteTextView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
               // Records the position before the caller's listener runs, so getSelectedItem()
               // inside that listener already sees it; onNothingSelected keeps the old index and
               // is not passed on.
               mCurrentItemIndex = position;
               listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
              
            }
        });
    }
    /**
     * 设置下拉项目点击监听器
     * @param listener
     */
    public final void setOnItemClickListener(final AdapterView.OnItemClickListener listener){
        mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Records the position in the same way, so a click alone is enough for
                // getSelectedItem() to work.
                mCurrentItemIndex = position;
                listener.onItemClick(parent, view, position, id);
                
            }
        });
    }
    
    /**
     * 设置最小匹配字符
     * @param threshold
     */
    public void setThreshold(int threshold){
        // Writes AutoCompleteTextView's private mThreshold directly through the Reflector helper,
        // so 0 is kept as given; the public setThreshold would raise values of 0 or less to 1.
        try {
            FieldInvoker invoker = Reflector.getFieldInvoker("mThreshold", AutoCompleteTextView.class, Integer.TYPE);
            invoker.threadInvokeType(FieldInvoker.InvokeType.SET);
            invoker.invoke(mAutoCompleteTextView, threshold);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 显示下拉列表
     */
    public final void showDropDownItems(){
        try {
            // Focus comes first. The two hooks are then invoked by reflection, before and after,
            // with a null argument, so the view reacts as it would after an edit although the text
            // is unchanged.
            mAutoCompleteTextView.requestFocus();
            Reflector.getMethodInvoker("doBeforeTextChanged", AutoCompleteTextView.class, null)
                    .invoke(mAutoCompleteTextView, null);
            Reflector.getMethodInvoker("doAfterTextChanged", AutoCompleteTextView.class, null)
                    .invoke(mAutoCompleteTextView, null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Serves the copied list to the text view's drop-down; each row shows one bean formatted by
     * the current ViewBinder.
     */
    private final class SimpleFilterAdapter extends BaseAdapter implements Filterable{
        
        private final List<T> mItems;
        private Context mContext;
        
        private Filter mFilter;
        
        private SimpleFilterAdapter(Context context, List<T> items) {
            mContext = context;
            mItems = new ArrayList<T>(items);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public T getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so item listeners should rely on the position and not on the
            // id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, and only otherwise inflates the platform
            // one-line drop-down item.
            if(convertView == null){
                convertView = View.inflate(mContext, android.R.layout.simple_dropdown_item_1line, null);
            }
            TextView tx = ViewHolder.get(convertView, android.R.id.text1);
            mViewBinder.bindView(tx, getItem(position));
            return convertView;
        }

        @Override
        public Filter getFilter() {
            if(mFilter == null){
                // Created on first request and then reused, so its cached result lasts as long as
                // this adapter.
                mFilter = new SimpleFilter(this);
            }
            return mFilter;
        }
        
    }
    
    /**
     * Ignores the typed constraint: every filtering pass yields the whole item list, so typing
     * never narrows the choices.
     */
    private final class SimpleFilter extends Filter{
        private Filter.FilterResults mCachedResult;
        private ComboBox<T>.SimpleFilterAdapter mAdapter;
        private SimpleFilter(ComboBox<T>.SimpleFilterAdapter adapter) {
            super();
            mAdapter = adapter;
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Built on the first pass only; later passes return the same object, whose count was
            // taken from the copied list at that time.
            if(mCachedResult == null){
                mCachedResult = new FilterResults();
                mCachedResult.count = mAdapter.getCount();
                mCachedResult.values = mAdapter.mItems;
            }
            return mCachedResult;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            // Only tells the list to redraw; the adapter already holds every item, so results are
            // not copied into it.
            mAdapter.notifyDataSetChanged();
           
        }
        
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Gives the text put into the field when a row is chosen; a null converter set through
            // setBeanConverter falls back to Filter's own conversion.
            return mBeanConverter !=null ? mBeanConverter.convertToString((T)resultValue): super.convertResultToString(resultValue);
        }
        
    }
    
    
    /**
     * Default row binder; a null item throws NullPointerException here.
     */
    private static ViewBinder<Object> sDefaultBinder = new ViewBinder<Object>() {
        
        @Override
        public void bindView(TextView cachedView, Object t) {
           cachedView.setText(t.toString());
        }
    };
    
    /**
     * Default converter; as with the binder, a null bean throws NullPointerException.
     */
    private static BeanConverter<Object> sDefaultConverter = new BeanConverter<Object>() {
        
        @Override
        public String convertToString(Object bean) {
            return bean.toString();
        }
    };
}
