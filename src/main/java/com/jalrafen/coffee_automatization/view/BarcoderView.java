/*
 * Shows a payment code as an EAN-8 barcode image with its digits as text beneath, and switches
 * between that view and a loading view. Construction inflates the layout, looks up the child
 * views, fixes a 220x100 dp barcode size and starts in the loading state. setBarCode builds a
 * black-and-white bitmap from the code and shows it. Any message delivered to mHandler returns the
 * view to loading and recycles the bitmap, while cancel and setBarCode remove pending messages.
 */
package com.jalrafen.coffee_automatization.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.module.type15.PlatiusStatus;
import com.jalrafen.coffee_automatization.util.Helper;

public class BarcoderView extends FrameLayout{
    private Context mContext;

    // Показыватель загрузки баркода
    private View mBarcoderProgress;

    // Показыватель баркода
    private View mBarcodeShower;
    private ProgressBar mProgressBar;
    private ProgressBar mRealProgressBar;

    // текст под баркодом
    private AppCompatTextView textBarCode;

    private Bitmap mBitmap;

    /**
     * Marks that no barcode has been set yet, so cancel has no message to remove.
     */
    private static final int NONE = -1;

    // номер текущего баркода
    private int mBarCode;
    private Handler mHandler;
    private int width;
    private int height;


    public BarcoderView(Context context) {
        super(context);
        ini();
    }

    public BarcoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ini();
    }

    public BarcoderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ini();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BarcoderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ini();
    }

    /**
     * All four constructors call this once the superclass is built, so the child views exist
     * before any setter runs.
     */
    private void ini(){
        mContext=this.getContext();

        LayoutInflater.from(mContext)
                .inflate(R.layout.widget_barcoder,this,true);

        mBarcoderProgress=findViewById(R.id.barcoderProgress);
        mBarcodeShower=findViewById(R.id.barcoderShower);

        mProgressBar=(ProgressBar)findViewById(R.id.progresBar);
        mRealProgressBar=(ProgressBar)findViewById(R.id.realProgressBar);

        textBarCode=(AppCompatTextView)mBarcodeShower.findViewById(R.id.textBardCode);

        width= Helper.dpToPx(mContext,220f);
        height= Helper.dpToPx(mContext,100f);

        setOn(false);

        mBarCode=NONE;
        // Whatever the message, the callback hides the barcode, shows loading and recycles the
        // bitmap; returning false lets the Handler's own handleMessage run too.
        mHandler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                setOn(false);
                clearBitmap();
                System.out.println(">>> to Time!");
                return false;
            }
        });
    }

    public View getmBarcoderProgress(){
        return mBarcoderProgress;
    }

    public View getProgressBar(){
        return mProgressBar;
    }

    public ProgressBar getRealProgressBar(){
        return mRealProgressBar;
    }

    // Включает или выключает вьюшки
    public void setOn(boolean is){
        if (is){
            mBarcodeShower.setVisibility(VISIBLE);
            mBarcoderProgress.setVisibility(INVISIBLE);
            mBarcoderProgress.setEnabled(true);
            mRealProgressBar.setVisibility(GONE);
        } else {
            mBarcoderProgress.setEnabled(true);
            mBarcodeShower.setVisibility(INVISIBLE);
            mBarcoderProgress.setVisibility(VISIBLE);
            mProgressBar.setVisibility(VISIBLE);
            mRealProgressBar.setVisibility(GONE);
        }
    }

    public void setBarCode(PlatiusStatus barCode){
        Log.e("expiresIn",barCode.getBarCodeInfo().getExpiresIn()+"");
        Log.e("currentTimeMillis",System.currentTimeMillis()+"");
        String strBarcode=barCode.getPaymentCode();

        // A non-numeric payment code makes Integer.parseInt throw NumberFormatException here.
        if (strBarcode!=null && !strBarcode.isEmpty()){
            strBarcode=Helper.getEAN8(Integer.parseInt(barCode.getPaymentCode()));
        }

        // The first and last characters are dropped and the middle six split in two, e.g.
        // "12345670" becomes "234567" and is shown as "234 567".
        if (strBarcode!=null && strBarcode.length()>7){
            StringBuilder sb=new StringBuilder(strBarcode);
            sb.delete(7,8);
            sb.delete(0,1);
            textBarCode.setText(sb.toString().substring(0,3)+" "+sb.toString().substring(3,6));
        }
        // A status without a payment code has no barcode to show.
        if (strBarcode == null || strBarcode.isEmpty()) {
            return;
        }
        cancel();
        mBarCode=Integer.parseInt(barCode.getPaymentCode());

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        ImageView im_barcode=(ImageView) mBarcodeShower.findViewById(R.id.imngBardCode);
        try {
            Log.e("hello",im_barcode.getHeight()+";"+im_barcode.getWidth());
            // The writer scales the EAN-8 pattern to the requested 220x100 dp pixel size;
            // bitMatrix reports the size actually produced.
            BitMatrix bitMatrix = multiFormatWriter.encode(strBarcode, BarcodeFormat.EAN_8,
                    width,height);
            int m_Width = bitMatrix.getWidth();
            int m_Heigth = bitMatrix.getHeight();
            int[] pixels = new int[m_Width * m_Heigth];
            // The pixels are filled row-major (index = y * width + x), the layout that setPixels
            // expects with stride m_Width.
            for (int y = 0; y < m_Heigth; y++) {
                int offset = y * m_Width;
                for (int x = 0; x < m_Width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // The ImageView lets go of the old bitmap before it is recycled, so it never draws a
            // recycled one.
            im_barcode.setImageDrawable(null);
            clearBitmap();
            mBitmap=Bitmap.createBitmap(m_Width, m_Heigth, Bitmap.Config.ARGB_8888);
            mBitmap.setPixels(pixels, 0, m_Width, 0, 0, m_Width, m_Heigth);
            im_barcode.setImageBitmap(mBitmap);
            Log.e("hello","setted Bitmap");
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Drops every pending message, so an earlier timeout cannot hide the barcode that was just
        // drawn.
        mHandler.removeCallbacksAndMessages(null);
        setOn(true);
    }

    private void clearBitmap(){
        // A bitmap is recycled at most once; calling this again or with no bitmap does nothing.
        if (mBitmap!=null && !mBitmap.isRecycled()){
            mBitmap.recycle();
        }
    }

    public void cancel(){
        this.setEnabled(true);
        if (mBarCode!=NONE){
            mHandler.removeMessages(mBarCode);
        }
        clearBitmap();
    }

    @Override
    public void setEnabled(boolean enabled) {
        mBarcoderProgress.setEnabled(enabled);
        // The small spinner follows the enabled state: visible when enabled, invisible when
        // disabled.
        mProgressBar.setVisibility(enabled ? VISIBLE :INVISIBLE);
        super.setEnabled(enabled);
    }
}
