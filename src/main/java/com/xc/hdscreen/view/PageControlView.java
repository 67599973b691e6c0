/*
 * A page indicator bound to a ScrollLayout. Binding records the child count and registers a
 * listener, so every screen change rebuilds the indicators. Pages show in windows of six, with a
 * marker before the window when earlier pages exist and after it when later pages exist.
 */
package com.xc.hdscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xc.hdscreen.R;

public class PageControlView
  extends LinearLayout
{
  private Context context;
  private int count;
  
  public void bindScrollViewGroup(ScrollLayout scrollViewGroup)
  {
    // The count is taken only at bind time. Pages added later are not reflected until binding runs
    // again.
    this.count = scrollViewGroup.getChildCount();
    System.out.println("count=" + this.count);
    generatePageControl(scrollViewGroup.getCurrentScreenIndex());
    scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener()
    {
      public void onScreenChange(int currentIndex)
      {
        PageControlView.this.generatePageControl(currentIndex);
      }
    });
  }
  
  public PageControlView(Context context)
  {
    super(context);
    init(context);
  }
  
  public PageControlView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }
  
  private void init(Context context)
  {
    this.context = context;
  }
  
  private void generatePageControl(int currentIndex)
  {
    removeAllViews();
    // indicators are shown in groups of this many pages
    int pageNum = 6;
    int currIndex = currentIndex + 1;
    int pageSum;
    // With zero or one page nothing is drawn. The old views have already been removed.
    if ((pageSum = this.count) <= 1) {
      return;
    }
    int currentNum;
    // Finds the window start. currentIndex 6 gives currIndex 7 and start 6, covering pages 7 to
    // 12. currentIndex 5 gives currIndex 6, which divides evenly, so the start is 0 and covers
    // pages 1 to 6.
    if (currIndex % pageNum == 0) {
      currentNum = currIndex / pageNum - 1;
    } else {
      currentNum = currIndex / pageNum;
    }
    currentNum *= pageNum;
    if (currentNum < 0) {
      currentNum = 0;
    }
    // A leading marker appears only when earlier windows exist.
    if (currIndex > pageNum)
    {
      ImageView imageView = new ImageView(this.context);
      imageView.setImageResource(R.drawable.dvr_select_page);
      addView(imageView);
    }
    // Stops at the last page. With count 8 and start 6, only pages 7 and 8 are drawn.
    for (int k = 0; (k < pageNum) && ((currentNum + k + 1 <= pageSum) && (pageSum >= 2)); k++)
    {
      ImageView imageView = new ImageView(this.context);
      if (currentNum + k + 1 == currIndex) {
        imageView.setImageResource(R.drawable.dvr_select_page);
      } else {
        imageView.setImageResource(R.drawable.dvr_nomle_page);
      }
      addView(imageView);
    }
    // A trailing marker appears when pages follow the window. For example, count 8 at start 0
    // satisfies 8 > 6.
    if (pageSum > currentNum + pageNum)
    {
      ImageView imageView = new ImageView(this.context);
      imageView.setImageResource(R.drawable.dvr_select_page);
      addView(imageView);
    }
  }
}
