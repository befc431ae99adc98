/*
 * Draws a 140-degree arc gauge across the top of a circle whose centre lies on the view's bottom
 * edge, with a grey track, a solid progress arc and the labels "SOC" and the percentage. onMeasure
 * derives the radius from the height and then replaces the width so that circle fits. onDraw uses
 * those stored values for all geometry. setProgress stores the value and redraws on every call.
 */
package com.raltalia.bms.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.raltalia.bms.utils.Tools;

import java.util.Locale;

import timber.log.Timber;

public class StateProgressView2 extends View {

  private Paint mPaint;
  private Paint mTextPaint;

  private int mWidth;//宽度
  private int mHeight;//高度

  private int progressColor = Color.parseColor("#008aff");
  private int mProgressWidth = 20;//画笔宽度
  private int mProgressR;//外圈进度半径
  private int mProgress = 0;//进度值  默认为0

  public StateProgressView2(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public StateProgressView2(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    init();
  }

  //初始化画笔
  private void init() {
    mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//抗锯齿画笔
    mPaint.setStrokeWidth(mProgressWidth);//画笔宽度
    mPaint.setStyle(Paint.Style.STROKE);//只描边，不填充
    mPaint.setStrokeCap(Paint.Cap.ROUND);//圆角
    //画笔颜色
    mPaint.setColor(progressColor);

    //文字画笔
    mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);

    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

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

    // The width passed in is replaced: with a height of 100 and stroke 20, the radius is 90 and
    // the width is 180 + 20 plus horizontal padding, so the circle touches the top and fills the
    // width.
    mProgressR = mHeight - mProgressWidth / 2;
    mWidth = mProgressR * 2 + mProgressWidth + getPaddingLeft() + getPaddingRight();
    Timber.e("onMeasure--->mWidth = " + mWidth + ",mHeight = " + mHeight);

    setMeasuredDimension(mWidth, mHeight);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Timber.d("on draw... %d", mProgress);
    //画圆所在的矩形区域
    int paddingLeft = mProgressWidth / 2 + getPaddingLeft();
    // The rectangle reaches mHeight + radius, below the view, which puts the circle centre on the
    // bottom edge so only its upper part is visible; with the numbers above it spans 10..190
    // vertically.
    RectF rectF = new RectF(paddingLeft, mHeight - mProgressR,
        paddingLeft + mProgressR * 2, mHeight + mProgressR
    );

    mPaint.setColor(Color.parseColor("#cbcbcb"));
    // From 200 to 340 degrees clockwise from 3 o'clock is the part of the circle above its centre,
    // symmetric about the top.
    canvas.drawArc(rectF, 200f, 140f, false, mPaint);

    //绘制进度
    mPaint.setColor(progressColor);
    //根据进度画圆弧
    float sweepAngle = mProgress * 140 / (float) 100;
    // Progress 0..100 maps onto the 140-degree track; 50 gives 70 degrees.
    canvas.drawArc(rectF, 200f, sweepAngle, false, mPaint);

    drawText(canvas);
    drawProgressText(canvas, mProgress);
  }

  private void drawText(Canvas canvas) {
    mTextPaint.setColor(Color.parseColor("#666666"));
    mTextPaint.setTextSize(Tools.dip2px(getContext(), 16));
    float textWidth = mTextPaint.measureText("SOC");
    canvas.drawText("SOC", -textWidth / 2 + getPaddingStart() + mWidth / 2f,
        mHeight / 2.0f + 8, mTextPaint
    );
  }

  private void drawProgressText(Canvas canvas, int progress) {
    int fontSize = Tools.dip2px(getContext(), 24);
    Timber.d("progress text size %d", fontSize);
    mTextPaint.setTextSize(fontSize);
    mTextPaint.setColor(progressColor);
    String text = String.format(Locale.CHINA, "%d%%", progress);
    float textWidth = mTextPaint.measureText(text);
    canvas.drawText(text, mWidth / 2f - textWidth / 2, mHeight - 16, mTextPaint);
  }

  //设置进度值
  public void setProgress(int progress) {
    Timber.d("set progress... %d", progress);
    mProgress = progress;
    //重绘
    invalidate();
  }
}
