/*
 * Compound view that inflates the code-entry layout and exposes its code input field, hint text
 * and activate button to callers. The hint and button are public fields, and the input is reached
 * through a getter and setter. All four constructors run the same inflation, so the fields are set
 * whatever the constructor.
 */
package com.jalrafen.coffee_automatization.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jalrafen.coffee_automatization.R;

public class CoderView extends RelativeLayout{

    private Context mContext;
    private AppCompatEditText mInputeCode;
    public AppCompatTextView tvBtnHint;
    public Button activateButton;

    public CoderView(Context context) {
        super(context);
        ini();
    }

    public CoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ini();
    }

    public CoderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ini();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CoderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ini();
    }

    /**
     * Attaches the inflated layout to this view, so the findViewById lookups resolve in the layout
     * just added.
     */
    private void ini(){
        mContext=this.getContext();

        LayoutInflater.from(mContext)
                .inflate(R.layout.widget_coder,this,true);

        mInputeCode=(AppCompatEditText)findViewById(R.id.tvInputCode);
        tvBtnHint=(AppCompatTextView)findViewById(R.id.tvBtnHint);
        activateButton=(Button) findViewById(R.id.activateButton);
    }

    public AppCompatEditText getmInputeCode() {
        return mInputeCode;
    }

    /**
     * Replaces only the stored reference; the field shown in the layout stays where it is.
     */
    public void setmInputeCode(AppCompatEditText mInputeCode) {
        this.mInputeCode = mInputeCode;
    }
}
