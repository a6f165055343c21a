/*
 * Draws a horizontal progress bar with an integer percentage label, in one of two layouts chosen
 * by a style attribute. The default layout centres the bar vertically and puts the label to its
 * right, in space reserved for "100%". The other layout anchors the bar near the bottom, draws a
 * round thumb at the progress point and centres the label over it inside a nine-patch bubble.
 * setProgress precomputes the label, and onDraw recomputes every rectangle from the current size
 * before painting.
 */
package com.lorlatra.common.appupdate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorlatra.common.appupdate.R;

public class UpdateProgressBar extends View {

    // 进度
    private int mCurrentProgress = 0;
    // 最大进度，默认100
    private int mMaxProgress;
    // 进度颜色
    private int mProgressColor;
    // 背景颜色
    private int mBgColor;
    // 进度条高度
    private float mBarHeight;
    // 进度条圆角
    private float mRoundCorner = 0;

    //文字大小
    private float mTextSize;
    //文字颜色
    private int mTextColor;
    //当前进度百分比
    private String mCurrentDrawText;
    //当前进度文字的宽度
    private float mDrawTextWidth;
    //最大进度文字要展示的宽度
    private float mDrawMaxTextWidth;
    //文字开始的坐标点
    private float mDrawTextPointX;
    private float mDrawTextPointY;

    //水平 margin 为默认达到居中
    private int mHorizontalMargin = 0;
    //第一种样式底部的Margin
    private int mBottomMargin = 20;
    //百分比文字和进度条之间的间距
    private int mTextMargin = 0;
    //是否默认样式
    private boolean mDefaultStyle;

    //画最中间的点
    private float mProgressX;
    private float mProgressY;

    /**
     * The bubble's bounds; created only in the non-default style, like mProgressBgNp.
     */
    private RectF mNinePatchRectF;

    /**
     * Reused and overwritten on every draw, so onDraw allocates no rectangles.
     */
    private final RectF mBgRectF = new RectF(0, 0, 0, 0);
    private final RectF mProgressRectF = new RectF(0, 0, 0, 0);

    private Paint mBackgroundPaint;
    private Paint mProgressPaint;
    private Paint mProgressDotPaint;
    private Paint mTextPaint;

    /**
     * Null in the default style; onDraw draws it only when the default style is off.
     */
    private NinePatch mProgressBgNp;


    public UpdateProgressBar(Context context) {
        this(context, null);
    }

    public UpdateProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Painters are set up first because setProgress measures its label with mTextPaint. setMax
     * comes before setProgress because setProgress rejects values above the current max, which is
     * still 0 until then. The dimension defaults (12, 6, 20) are raw pixels.
     */
    public UpdateProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.UpdateProgressBar, defStyleAttr, 0);
        mProgressColor = typedArray.getColor(R.styleable.UpdateProgressBar_update_progress_bg_color,
                context.getResources().getColor(R.color.update_dialog_default_pb_progress));
        mBgColor = typedArray.getColor(R.styleable.UpdateProgressBar_update_progress_pb_color,
                context.getResources().getColor(R.color.update_dialog_default_pb_bg));
        mBarHeight = typedArray.getDimension(R.styleable.UpdateProgressBar_update_progress_bar_height, 12);
        mRoundCorner = typedArray.getDimension(R.styleable.UpdateProgressBar_update_progress_round_corner, 6);
        mTextSize = typedArray.getDimension(R.styleable.UpdateProgressBar_update_progress_text_size, 20);
        mTextColor = typedArray.getColor(R.styleable.UpdateProgressBar_update_progress_text_color,
                context.getResources().getColor(R.color.update_dialog_default_pb_progress));
        mDefaultStyle = typedArray.getBoolean(R.styleable.UpdateProgressBar_update_progress_style_default,true);
        initializePainters();
        setMax(typedArray.getInt(R.styleable.UpdateProgressBar_update_progress_max, 100));
        setProgress(typedArray.getInt(R.styleable.UpdateProgressBar_update_progress_current, 0));
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measure(widthMeasureSpec, true);
        int height = measure(heightMeasureSpec, false);
        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY takes the given size. Otherwise the size is the padding plus the suggested minimum;
     * under AT_MOST the width takes the larger of that and the offered size, while the height is
     * capped at the offered size.
     */
    private int measure(int measureSpec, boolean isWidth) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = padding + (isWidth ? getSuggestedMinimumWidth() : getSuggestedMinimumHeight());
            if (mode == MeasureSpec.AT_MOST) {
                if (isWidth) {
                    result = Math.max(result, size);
                } else {
                    result = Math.min(result, size);
                }
            }
        }
        return result;
    }

    private void initializePainters() {
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(mBgColor);
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setColor(mProgressColor);

        mProgressDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressDotPaint.setColor(Color.WHITE);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
        // Measured once on the widest possible label, so the default layout reserves a fixed gap
        // and the bar does not shift as the label changes.
        mDrawMaxTextWidth = mTextPaint.measureText("100%");

        if(!mDefaultStyle){
            Bitmap buttonBg = BitmapFactory.decodeResource(getResources(), R.mipmap.dbt_update_progress_bg);
            mProgressBgNp = new NinePatch(buttonBg, buttonBg.getNinePatchChunk(), null);
            mNinePatchRectF = new RectF(0,0,0,0);
            mHorizontalMargin = 60;
            mTextMargin = 65;
        }else{
            mHorizontalMargin = 30;
            mTextMargin = 20;
        }
    }

    public int getProgress() {
        return mCurrentProgress;
    }

    public void setProgress(int progress) {
        // Out-of-range values are dropped silently and the old progress stays. The label uses
        // integer division: 37 of a max of 200 gives 3700 / 200 = 18, shown as "18%".
        // postInvalidate allows this to be called off the UI thread.
        if (progress > getMax() || progress < 0) {
            return;
        }

        mCurrentProgress = progress;
        mCurrentDrawText = getProgress() * 100 / getMax() +"%";
        mDrawTextWidth = mTextPaint.measureText(mCurrentDrawText);
        postInvalidate();
    }

    public int getMax() {
        return mMaxProgress;
    }

    public void setMax(int max) {
        // Non-positive values are ignored, so this setter never makes the draw-time divisor zero
        // or negative.
        if (max > 0) {
            mMaxProgress = max;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mDefaultStyle) {
            calculateDefaultRect();
        }else {
            calculateStyleOneRect();
        }
        // Progress is painted over the background, then the thumb and bubble, and the label last
        // so it sits on top of the bubble.
        canvas.drawRoundRect(mBgRectF, mRoundCorner, mRoundCorner, mBackgroundPaint);
        canvas.drawRoundRect(mProgressRectF, mRoundCorner, mRoundCorner, mProgressPaint);

        if(!mDefaultStyle) {
            // Outer thumb in the progress colour with an inner white dot; with a 12 px bar the
            // radii are 8 and 4.
            canvas.drawCircle(mProgressX, mProgressY, mBarHeight/1.5f, mProgressPaint);
            canvas.drawCircle(mProgressX, mProgressY, mBarHeight/3f, mProgressDotPaint);
            mProgressBgNp.draw(canvas,mNinePatchRectF);
        }

        canvas.drawText(mCurrentDrawText, mDrawTextPointX, mDrawTextPointY, mTextPaint);
    }

    private void calculateDefaultRect() {
        // The right edge leaves room for the side margin, the widest label and the gap. Example:
        // width 600, no padding, margin 30, label width 50 and gap 20 give a right edge of 500; at
        // 50 of 100 the progress ends at 30 + 470 * 50 / 100 = 265.
        float progressBarRight = getWidth() - getPaddingRight() - mHorizontalMargin - mDrawMaxTextWidth - mTextMargin;
        mBgRectF.left = getPaddingLeft() + mHorizontalMargin;
        mBgRectF.top = getHeight() / 2.0f - mBarHeight / 2.0f;
        mBgRectF.right = progressBarRight;
        mBgRectF.bottom = getHeight() / 2.0f + mBarHeight / 2.0f;

        mProgressRectF.left = getPaddingLeft() + mHorizontalMargin;
        mProgressRectF.top = getHeight() / 2.0f - mBarHeight / 2.0f;
        mProgressRectF.right = mProgressRectF.left + (progressBarRight - mProgressRectF.left) * mCurrentProgress / mMaxProgress;
        mProgressRectF.bottom = getHeight() / 2.0f + mBarHeight / 2.0f;

        // The label is right-aligned to end mHorizontalMargin from the right edge; a 40 px label
        // in a 600 px view starts at 530.
        mDrawTextPointX = getWidth() - mHorizontalMargin - mDrawTextWidth;
        // Subtracting half of descent plus ascent (ascent is negative) centres the glyphs on the
        // view's vertical middle.
        mDrawTextPointY = (int) (getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2);
    }

    private void calculateStyleOneRect() {
        mBgRectF.left = getPaddingLeft() + mHorizontalMargin;
        mBgRectF.top = getHeight() - mBarHeight - mBottomMargin;
        mBgRectF.right = getWidth() - getPaddingRight() - mHorizontalMargin;
        mBgRectF.bottom = getHeight() - mBottomMargin;

        // The thumb is scaled across the bar, from its left edge.
        mProgressX = mBgRectF.left + (mBgRectF.right - mBgRectF.left) * mCurrentProgress / mMaxProgress;
        mProgressY = getHeight() - mBottomMargin - mBarHeight / 2f;

        mProgressRectF.left = getPaddingLeft() + mHorizontalMargin;
        mProgressRectF.top = getHeight() - mBarHeight - mBottomMargin;
        mProgressRectF.right = mProgressX;
        mProgressRectF.bottom = getHeight() - mBottomMargin;

        // The label is centred on the thumb, with its baseline mTextMargin above the bar top.
        mDrawTextPointX = mProgressX - mDrawTextWidth/2f;
        mDrawTextPointY = getHeight() - mBarHeight - mTextMargin;

        // The bubble is the widest label plus 5 px on each side, centred on the thumb. With height
        // 200 and a 12 px bar it spans y 88 to 148, and the label baseline at 200 - 12 - 65 = 123
        // falls inside it.
        mNinePatchRectF.left = mProgressX - mDrawMaxTextWidth/2f - 5;
        mNinePatchRectF.top =  getHeight() - mBarHeight-100;
        mNinePatchRectF.right = mProgressX + mDrawMaxTextWidth/2f + 5;
        mNinePatchRectF.bottom = getHeight() - mBarHeight-mBottomMargin*2;
    }
}
