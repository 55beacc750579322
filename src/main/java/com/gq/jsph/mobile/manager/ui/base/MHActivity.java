/*
 * Wraps every subclass screen in a shared frame holding a title text, a back button and a content
 * container. onCreate inflates that frame through the superclass setContentView. After that, the
 * overridden setContentView variants place subclass layouts inside the container instead of
 * replacing the frame. Subclasses must call super.onCreate before their own setContentView,
 * because the inflater and container are assigned only in onCreate. Back button clicks go through
 * onBackButtonPressed, and the static helpers add show or hide steps only when the fragment's
 * hidden state differs.
 */
package com.gq.jsph.mobile.manager.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gq.jsph.mobile.manager.R;

public abstract class MHActivity extends FragmentActivity
{
    private TextView mTitleView;
    private Button mBackButton;
    private FrameLayout mContainer;
    
    private LayoutInflater mLayoutInflater; 

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Calls the superclass directly because the overridden setContentView would add into
        // mContainer, which is still null at this point.
        superSetContentView(R.layout.activity);

        mLayoutInflater = getLayoutInflater();
        mTitleView = (TextView) findViewById(R.id.title);

        mBackButton = (Button) findViewById(R.id.back);
         mBackButton.setOnClickListener(mOnClickListener);

        mContainer = (FrameLayout) findViewById(R.id.content_container);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // attachToRoot is true, so the inflated views go straight into the container; a second
        // call adds another layout on top in the same FrameLayout.
        mLayoutInflater.inflate(layoutResID, mContainer, true);
    }

    @Override
    public void setContentView(View view)
    {
        mContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        mContainer.addView(view, params);
    }

    private void superSetContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
    }

    /**
     * As a field initializer this runs before onCreate, so the listener already exists when
     * onCreate attaches it to the back button.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.back:
                onBackButtonPressed();
                break;

            default:
                break;
            }
        }
    };

    protected void setCommonTitleString(CharSequence title)
    {
        mTitleView.setText(title);
    }

    protected void setCommonTitleRes(int resid)
    {
        mTitleView.setText(resid);
    }

    protected void setBackButtonImage(int resid)
    {
        mBackButton.setBackgroundResource(resid);
    }

    /**
     * By default the title bar's back button acts like the system back key; subclasses override
     * this to change it.
     */
    protected void onBackButtonPressed()
    {
        onBackPressed();
    }

    protected  static void showFragment(FragmentTransaction transaction, Fragment fragment)
    {
        // Checking the hidden state first keeps a redundant show step out of the transaction.
        if(fragment.isHidden())    
        {
              transaction.show(fragment);
        }  
    }

    protected static void hideFragment(FragmentTransaction transaction, Fragment fragment)
    {
        if(!fragment.isHidden())    
        {
              transaction.hide(fragment);
        }
    }
}
