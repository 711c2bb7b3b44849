/*
 * Draws a circular avatar: a filled circle in the chosen colour, centred white text, and a group
 * icon near the bottom when the type is group and the view is not small. Setters update the state
 * and call invalidate, so onDraw repaints from the fields. setTextTypeAndColor shortens the full
 * name with Utils.getCustomName and derives a colour from that name when given 0. It also records
 * the colour per name through UserDataHelper. Measurement is square, and onDraw relies on that by
 * taking both centre coordinates from the width.
 */
package com.garderio.voiceping.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.garderio.voiceping.R;
import com.garderio.voiceping.Utils;
import com.garderio.voiceping.VoiceOverApplication;
import com.garderio.voiceping.helper.UserDataHelper;
import com.garderio.voiceping.model.ChannelType;

public class CustomAvatarView extends View {

    public static final String DEFAULT_TEXT = "";

    private String mText;
    private String mFullText;
    private int mType;
    /**
     * -1 means no colour chosen yet, and onDraw paints black in that case.
     */
    private int mColor;
    private boolean mUseSmallView;
    /**
     * Pixel text size, set only through setUseSmallView. It is 0 until that call.
     */
    private float mTextSize;

    private Paint mPaintCircularBackgroud;
    private Paint mPaintGroupIcon;
    private Paint mPaintText;
    private Rect mRectText;
    private Rect mRectGroupIcon;

    public CustomAvatarView(Context context) {
        super(context);
        init();
    }

    public CustomAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The width serves for both centre coordinates because onMeasure makes the view square,
        // and radius half the width fills it.
        int centerX = getWidth() / 2;
        int centerY = getWidth() / 2;
        int radius = centerX;

        mPaintCircularBackgroud.setColor((mColor == -1) ? getContext().getResources().getColor(R.color.black) : mColor);
        canvas.drawCircle(centerX, centerY, radius, mPaintCircularBackgroud);

        // Substituting the default keeps getTextBounds and drawText from receiving null.
        if (mText == null) {
            mText = DEFAULT_TEXT;
        }

        mPaintText.setTextSize(mTextSize);
        mPaintText.getTextBounds(mText, 0, mText.length(), mRectText);
        float textHeight = mRectText.bottom - mRectText.top;
        // The space between text and edge sizes the icon. For example, width and height 100 and
        // text height 20 give a radius of 50, freeSpace 40, icon 28 and margin 6. The rect is then
        // 36 to 64 across and 66 to 94 down.
        float freeSpace = radius - (textHeight / 2);
        float iconLength = freeSpace * 0.7f;
        float iconMargin = freeSpace * 0.15f;

        mRectGroupIcon.left = (int) (centerX - (iconLength / 2));
        mRectGroupIcon.right = (int) (centerX + (iconLength / 2));
        mRectGroupIcon.top = (int) (getHeight() - iconLength - iconMargin);
        mRectGroupIcon.bottom = (int) (mRectGroupIcon.top + iconLength);

        // With CENTER alignment, x is the text's horizontal middle. Putting the baseline half the
        // measured height below the centre places the glyphs around the middle.
        canvas.drawText(mText, centerX, centerY + textHeight / 2, mPaintText); // baseX, baseY

        // The icon is decoded and scaled on each draw, and both bitmaps are recycled right after
        // drawing so they do not outlive the frame.
        if (!mUseSmallView && (mType == ChannelType.Group_type.getType())) {
            Bitmap iconRaw = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_group_white_without_bg);
            Bitmap icon = Bitmap.createScaledBitmap(iconRaw, (int) iconLength, (int) iconLength, false);
            canvas.drawBitmap(icon, mRectGroupIcon.left, mRectGroupIcon.top, mPaintGroupIcon);

            iconRaw.recycle();
            icon.recycle();
        }
    }

    private void init() {
        mColor = -1;
        mText = null;
        mType = ChannelType.Private_type.getType();
        mUseSmallView = false;

        mPaintCircularBackgroud = new Paint();
        mPaintCircularBackgroud.setStyle(Paint.Style.FILL);
        // setFlags replaces all flags with anti-aliasing alone.
        mPaintCircularBackgroud.setFlags(Paint.ANTI_ALIAS_FLAG);

        mPaintGroupIcon = new Paint();
        mPaintGroupIcon.setAntiAlias(true);
        mPaintGroupIcon.setFilterBitmap(true);
        mPaintGroupIcon.setDither(true);

        mPaintText = new Paint();
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setColor(getContext().getResources().getColor(R.color.white));
        mPaintText.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mRectText = new Rect();
        mRectGroupIcon = new Rect();
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        // The colour follows the new text and overrides an earlier setColor, so setColor must come
        // after setText to keep a chosen colour.
        mColor = Utils.getColorForString(getContext(), mText);
        invalidate();
    }

    public void setType(int type) {
        mType = type;
        invalidate();
    }

    public void setTextTypeAndColor(String fullText, int type, int color) {
        mFullText = fullText;
        mText = Utils.getCustomName(fullText);
        mType = type;

        // 0 means no colour was supplied, so one is derived from the full name using the
        // application context.
        if (color == 0) {
            mColor = Utils.getColorForString(VoiceOverApplication.getContext(), mFullText);
        } else {
            mColor = color;
        }

        // Stores the colour under the full name only, and a null name stores nothing.
        if (fullText != null) {
            UserDataHelper.setColor(fullText, mColor);
        }

        invalidate();
    }

    /**
     * AvatarView calls this from init and again whenever its text size changes.
     */
    public void setUseSmallView(boolean useSmallView, float textSize) {
        mUseSmallView = useSmallView;
        mTextSize = textSize;
        invalidate();
    }

}
