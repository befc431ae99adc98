/*
 * Draws a 270-degree gauge with a grey track, a gradient progress arc over it and two centred
 * labels: the fixed text "SOC" and the progress as a percentage. onMeasure stores the size in
 * mWidth and mHeight, which onDraw and the text helpers use for all geometry. setProgress changes
 * mProgress and requests a redraw only when the value differs.
 */
package com.raltalia.bms.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.raltalia.bms.utils.Tools;

import java.util.Locale;

import timber.log.Timber;

public class StateProgressView extends View {
    private Paint mPaint;//画笔
    private Paint mProgressPaint;
    private Paint mTextPaint;

    private int mWidth;//宽度
    private int mHeight;//高度

    private int progressColor = Color.parseColor("#008aff");
    /**
     * Stroke width in pixels shared by the track and progress paints; init reads it once, so
     * changing it later does not affect the paints.
     */
    private int mProgressWidth = 10;//画笔宽度
    private int mProgress = 0;//进度值  默认为0

    public StateProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    //初始化画笔
    private void init(){
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//抗锯齿画笔
        mPaint.setStrokeWidth(mProgressWidth);//画笔宽度
        mPaint.setStyle(Paint.Style.STROKE);//只描边，不填充
        mPaint.setStrokeCap(Paint.Cap.ROUND);//圆角
        //画笔颜色
        mPaint.setColor(progressColor);

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mProgressPaint.setStrokeWidth(mProgressWidth);
        mProgressPaint.setStyle(Paint.Style.STROKE);//只描边，不填充
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);//圆角

        //文字画笔
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // An exact size is used as given, and an at-most size becomes a fixed 500 pixels; in
        // unspecified mode the earlier value, 0 at first, is kept.
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            mWidth = 500;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            mHeight = 500;
        }
        Timber.e("onMeasure--->mWidth = " + mWidth + ",mHeight = " + mHeight);

        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Timber.d("on draw... %d", mProgress);
        //画圆所在的矩形区域
        int radius = (mWidth - ( mHeight >>1)) >> 2;
        // The inset is derived from both sides; for a 500 by 500 view it is (500 - 250) >> 2 = 62,
        // giving the rectangle 62..438 on both axes.
        RectF rectF = new RectF(radius, radius, mWidth - radius, mHeight - radius);

        mPaint.setColor(Color.parseColor("#cbcbcb"));
        // Angles run clockwise from the 3 o'clock direction, so starting at 135 and sweeping 270
        // leaves a 90-degree gap centred at the bottom.
        canvas.drawArc(rectF, 135f, 270f, false, mPaint);

        int[] colors = {Color.parseColor("#469DFF"), Color.parseColor("#469DFF"), Color.parseColor("#00E8A9")};
        // Positions are fractions of a full turn measured from 3 o'clock, so blue holds until 144
        // degrees and blends to green by 270 degrees, the top of the gauge.
        float[] position = {0f, 0.4f, 0.75f};
        SweepGradient sweepGradient = new SweepGradient(mWidth / 2f, mHeight / 2f, colors, position);
        mProgressPaint.setShader(sweepGradient);
        // Progress 0..100 maps linearly onto the 270-degree track; 50 sweeps 135 degrees.
        canvas.drawArc(rectF, 135f, mProgress / 100.0f * 270f, false, mProgressPaint);

        drawText(canvas);
        drawProgressText(canvas, mProgress);
    }

    private void drawText(Canvas canvas) {
        mTextPaint.setColor(Color.parseColor("#111333"));
        mTextPaint.setTextSize(Tools.dip2px(getContext(),14));
        float textWidth = mTextPaint.measureText("SOC");
        // The text x is the centre minus half the measured width, shifted by the start padding;
        // the baseline sits 20dp above the bottom edge.
        canvas.drawText("SOC", -textWidth / 2 + getPaddingStart() + mWidth / 2f, mHeight - Tools.dip2px(getContext(), 20), mTextPaint);
    }

    private void drawProgressText(Canvas canvas, int progress){
        int fontSize = Tools.sp2px(getContext(),23);
        mTextPaint.setTextSize(fontSize);
        mTextPaint.setColor(Color.parseColor("#2E88FF"));
        String text = String.format(Locale.CHINA, "%d%%", progress);
        float textWidth = mTextPaint.measureText(text);
        canvas.drawText(text, -textWidth / 2 + getPaddingStart() + mWidth / 2f, (mHeight>>1) + Tools.dip2px(getContext(),4), mTextPaint);
    }

    //设置进度值
    public void setProgress(int progress){
        Timber.d("set progress... %d, %d", progress, mProgress);
        if (mProgress != progress) {
            mProgress = progress;
            //重绘
            invalidate();
        }
    }
}
