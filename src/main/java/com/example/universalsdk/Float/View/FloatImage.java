/*
 * Draws a red badge circle with a white number in the top-right corner, on top of the normal image
 * drawing. showCorner and hideCorner only change the private counter num and call invalidate, and
 * onDraw reads that counter on the next drawing pass, so the badge appears or vanishes with no
 * other state involved.
 */
package com.example.universalsdk.Float.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FloatImage extends ImageView{
    /**
     * Badge count read by onDraw; it starts at 0, so no badge shows until showCorner is called.
     */
    private int num=0;
    private float radius; //圆圈半径
    private float textSize;//字体大小
    private int paddingRight; //右边内边距
    private int paddingTop; //上边内边距
    public FloatImage(Context context) {
        super(context);
    }
    public FloatImage(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
    }
    public FloatImage(Context context,AttributeSet attrs){
        super(context,attrs);
    }
    public void showCorner() {
        num = 1;
        invalidate();
    }
    public void hideCorner() {
        // Any value at or below 0 hides the badge, because onDraw draws only when num is positive.
        num=-10;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(num>0){
            // getWidth()/5 is integer division done before the float assignment; a 100 px wide
            // view gets radius 20.
            radius=this.getWidth()/5;
            textSize=radius;
            // Single-digit counts get a font 5 px larger than the radius, e.g. 25 for radius 20.
            if (num<10){
                textSize=radius+5;
            }
             paddingRight = this.getPaddingRight();
            paddingTop = this.getPaddingTop();
            //绘制抗锯齿画笔
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.RED);        //设置前景颜色
            paint.setStyle(Paint.Style.FILL); //设置样式为填充样式
            //绘制圆形
            canvas.drawCircle(this.getWidth()-radius-paddingRight/2,paddingTop/2+radius, radius, paint);
            //填写新的画笔颜色
            paint.setColor(Color.WHITE);        //设置前景颜色
            paint.setTextSize(textSize); //设置字体大小
            //绘制数字
            String showText;
            if (num>=99){
                showText="99";
            }else{
                showText=num+"";
            }
            if(num<10){
                // With width 100, radius 20, textSize 25 and both paddings 10, the circle is
                // centred at (75, 25) and the text starts at x = 100-20-6.25-5 = 68.75 with
                // baseline y ≈ 20+8.33+5 = 33.3; paddingRight/2 is integer division.
                canvas.drawText(showText,this.getWidth()-radius-textSize/4-paddingRight/2, radius+textSize/3+ paddingTop/2, paint);
            }else{
                canvas.drawText(showText,this.getWidth()-radius-textSize/2-paddingRight/2, radius+textSize/3+ paddingTop/2, paint);
            }
        }
    }
}
