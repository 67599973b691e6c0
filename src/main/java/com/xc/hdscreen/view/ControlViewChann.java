/*
 * A LinearLayout that draws one dot per page, with the current page in the show drawable. Each
 * addPage call clears the children and rebuilds them from scratch.
 */
package com.xc.hdscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xc.hdscreen.R;

/**
 * 翻页指的控制view
 * 
 * 
 */
public class ControlViewChann
  extends LinearLayout
{
  private Context context;
  
  public ControlViewChann(Context context)
  {
    super(context);
    init(context);
  }
  
  private void init(Context context)
  {
    this.context = context;
  }
  
  public void addPage(int currentpage, int count)
  {
    generatePageControl(currentpage, count);
  }
  
  public ControlViewChann(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }
  
  private void generatePageControl(int currentIndex, int pageSum)
  {
    removeAllViews();
    // Accepts only 0 <= currentIndex < pageSum. For example, addPage(2, 5) gives five dots with
    // the third highlighted. addPage(5, 5) or a negative index leaves the view empty.
    if (((currentIndex > 0) || (currentIndex == 0)) && (currentIndex < pageSum)) {
      for (int i = 0; i < pageSum; i++)
      {
        ImageView imageView = new ImageView(this.context);
        if (i == currentIndex) {
          imageView.setImageResource(R.drawable.ico_priview_page_show);
        } else {
          imageView.setImageResource(R.drawable.ico_priview_page_hide);
        }
        addView(imageView);
      }
    }
  }
}
