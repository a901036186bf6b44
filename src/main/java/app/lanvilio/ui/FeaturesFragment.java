/*
 * Builds seven feature page paths from string resources, each formatted with the "lang" argument
 * and the package name, and shows them in a ViewPager whose PageAdapter makes one PageFragment per
 * path. The same view gets a PageChangeListener that toggles the previous/next arrows, and click
 * listeners on both arrows. pagePaths is shared: the adapter reads it for count and items, and
 * PageChangeListener reads it through its owner, so the list must be filled before the adapter is
 * set.
 */
package app.lanvilio.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrebex.topscreen.R;

import java.util.ArrayList;

//@formatter:off
/**
 * Feature pages shown in a view pager with previous/next arrows.
 */
//@formatter:on
public class FeaturesFragment extends Fragment
{
  /**
   * Null until onCreateView fills it; holds one path per pager page, in page order.
   */
  ArrayList<String> pagePaths = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
  	// レイアウトを設定
		View view = inflater.inflate(R.layout.fragment_ezoeshiki_features, null);

		// 言語を取得
  	String lang = getArguments().getString("lang");

  	pagePaths = new ArrayList<String>();

  	// Each resource takes two format arguments, the language code then the package name;
  	// PageChangeListener treats position 6 as the last page, so it must match this list of seven.
  	pagePaths.add(getActivity().getString(R.string.ezoe_feature1, lang,getActivity().getPackageName()));
  	pagePaths.add(getActivity().getString(R.string.ezoe_feature2, lang,getActivity().getPackageName()));
  	pagePaths.add(getActivity().getString(R.string.ezoe_feature3, lang,getActivity().getPackageName()));
  	pagePaths.add(getActivity().getString(R.string.ezoe_feature4, lang,getActivity().getPackageName()));
  	pagePaths.add(getActivity().getString(R.string.ezoe_feature5, lang,getActivity().getPackageName()));
  	pagePaths.add(getActivity().getString(R.string.ezoe_feature6, lang,getActivity().getPackageName()));
  	pagePaths.add(getActivity().getString(R.string.ezoe_feature7, lang,getActivity().getPackageName()));
  	

		ViewPager pager = (ViewPager) view.findViewById(R.id.featureViewPager);
    pager.setAdapter(new PageAdapter(getActivity().getSupportFragmentManager()));

		pager.setOnPageChangeListener(new PageChangeListener(this, pager, view));


  	ImageView featureImgNext = (ImageView) view.findViewById(R.id.featureImgNext);
  	featureImgNext.setOnClickListener(new NextPageClickListener(this, pager));

  	ImageView featureImgPrev = (ImageView) view.findViewById(R.id.featureImgPrev);
  	featureImgPrev.setOnClickListener(new PrevPageClickListener(this,pager));

    return view;
  }

	public class PageAdapter extends FragmentPagerAdapter{

    public PageAdapter(FragmentManager fm)
    {
      super(fm);
    }

    @Override
    public int getCount()
    {
      return pagePaths.size();
    }

    @Override
    public Fragment getItem(int position)
    {
      return new PageFragment(pagePaths.get(position));
    }
	}
}
