/*
 * Image view that stays square: after the normal measure pass it reuses the measured width as the
 * height, so the height spec from the layout is ignored.
 */
package common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }



    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    public SquareImageView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        //*** 高度設定為與量測寬度相同，維持正方形
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width must come from super.onMeasure first; for example, a measured width of 300 px
        // gives a 300 x 300 view.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
