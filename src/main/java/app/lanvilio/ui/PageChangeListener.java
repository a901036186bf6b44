package app.lanvilio.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.garrebex.topscreen.R;

import app.lanvilio.log.Logger;

import java.io.File;

/**
 * Respond to page change events for a view pager.
 * <p/>
 * Shows or hides the previous/next arrows depending on the current page.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener
{
  final FeaturesFragment owner;
  final ViewPager pager;
  final View pageView;

  /**
   * v is the view that holds both arrows and the WebView, and owner supplies pagePaths.
   */
  PageChangeListener(FeaturesFragment owner, ViewPager pager, View v)
  {
    this.owner = owner;
    this.pager = pager;
    this.pageView = v;
  }

  @Override
  public void onPageScrollStateChanged(int state)
  {
  }

  /**
   * On value 2, update the arrows and load the current page's HTML file.
   *
   * @param pos The value passed by the pager.
   */
  @Override
  public void onPageSelected(int pos)
  {
		  // Only a pos of exactly 2 triggers this update. The page index used below comes from the
		  // pager, not from pos.
		  if(pos == 2){
			  int position = pager.getCurrentItem();
			ImageView featureImgPrev = (ImageView) pageView.findViewById(R.id.featureImgPrev);
			ImageView featureImgNext = (ImageView) pageView.findViewById(R.id.featureImgNext);

			if(position == 0){
			  featureImgPrev.setVisibility(View.INVISIBLE);
			  featureImgNext.setVisibility(View.VISIBLE);
			}else if(6 == position){
			  featureImgPrev.setVisibility(View.VISIBLE);
			  featureImgNext.setVisibility(View.INVISIBLE);
			}else{
			  featureImgPrev.setVisibility(View.VISIBLE);
			  featureImgNext.setVisibility(View.VISIBLE);
			}

		    WebView feature_webview = (WebView) pageView.findViewById(R.id.feature_webview);
			feature_webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			// position comes from getCurrentItem(), so it stays inside pagePaths as long as the
			// adapter count equals that list's size.
			File htmlfilePath = new File(owner.pagePaths.get(position));
			Logger.e("htmlfilePath : " +htmlfilePath.toString());
		    feature_webview.loadUrl("file:///" + htmlfilePath);
		  }
  }

  /**
   * Update the previous/next arrows for the current page.
   *
   * @param pos Unused.
   * @param offset Unused.
   * @param offsetPixels Unused.
   */
  @Override
  public void onPageScrolled(int pos, float offset, int offsetPixels) {
	  // This runs on every scroll callback, so the arrows follow the current item even when
	  // onPageSelected skips its update.
	  int position = pager.getCurrentItem();
	ImageView featureImgPrev = (ImageView) pageView.findViewById(R.id.featureImgPrev);
	ImageView featureImgNext = (ImageView) pageView.findViewById(R.id.featureImgNext);
	
	if(position == 0){
	  featureImgPrev.setVisibility(View.INVISIBLE);
	  featureImgNext.setVisibility(View.VISIBLE);
	}else if(6 == position){
	  featureImgPrev.setVisibility(View.VISIBLE);
	  featureImgNext.setVisibility(View.INVISIBLE);
	}else{
	  featureImgPrev.setVisibility(View.VISIBLE);
	  featureImgNext.setVisibility(View.VISIBLE);
	}

  }
}
