/*
 * Inflates the menu and, when the isSelectedJapanese argument is false or absent, swaps the four
 * buttons and the center panel to their _e backgrounds and shows their labels with text taken from
 * the arguments. When Japanese is selected and isGrammer is true, only the center background
 * changes; otherwise the inflated layout is returned unchanged.
 */
package app.lanvilio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.topscreen.R;

/**
 * Main ezoeshiki menu.
 *
 * When Japanese is not selected, the buttons get the translated images and labels.
 */
public class MenuFragment extends Fragment
{
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
  	// レイアウトを設定
  	View v = inflater.inflate(R.layout.fragment_ezoeshikim_menu, null);

  	//選択状態が日本語の場合と、翻訳の場合の処理
  	if(!getArguments().getBoolean("isSelectedJapanese")){
  		// 特徴ボタンの設定
    	FrameButtonPlus kindOfCategoryBtn = (FrameButtonPlus) v.findViewById(R.id.ezoeshikiFeatures);
    	// Every translated button follows the same three steps: swap the background, make its
    	// label visible, and fill the label from the argument of the same name.
    	kindOfCategoryBtn.setBackgroundResource(R.drawable.btn_ezoeshiki_top_normal_e);
    	TextView ezoeshikFeatures = (TextView) v.findViewById(R.id.ezoeshikiFeaturesTextView);
    	// Labels are only made visible in this branch; the Japanese branches leave them as the
    	// layout inflates them.
    	ezoeshikFeatures.setVisibility(View.VISIBLE);
    	ezoeshikFeatures.setText(getArguments().getString("ezoeshikiFeatures"));

    	// 品詞の種類ボタンの設定
    	FrameButtonPlus kindOfPartOfSpeechBtn = (FrameButtonPlus) v.findViewById(R.id.kindOfPartOfSpeech);
    	kindOfPartOfSpeechBtn.setBackgroundResource(R.drawable.btn_ezoeshiki_left_normal_e);
    	TextView kindOfPartOfSpeechTextView = (TextView) v.findViewById(R.id.kindOfPartOfSpeechTextView);
    	kindOfPartOfSpeechTextView.setVisibility(View.VISIBLE);
    	kindOfPartOfSpeechTextView.setText(getArguments().getString("kindOfPartOfSpeech"));

    	// 助詞の種類ボタンの設定
    	FrameButtonPlus typeOfParticleBtn = (FrameButtonPlus) v.findViewById(R.id.typeOfParticle);
    	typeOfParticleBtn.setBackgroundResource(R.drawable.btn_ezoeshiki_right_normal_e);
    	TextView typeOfParticleTextView = (TextView) v.findViewById(R.id.typeOfParticleTextView);
    	typeOfParticleTextView.setVisibility(View.VISIBLE);
    	typeOfParticleTextView.setText(getArguments().getString("typeOfParticle"));

    	//文の構造ボタンの設定
    	FrameButtonPlus hierarchicalStructureBtn = (FrameButtonPlus) v.findViewById(R.id.hierarchicalStructure);
    	hierarchicalStructureBtn.setBackgroundResource(R.drawable.btn_ezoeshiki_bottom_normal_e);
    	TextView hierarchicalStructureTextView = (TextView) v.findViewById(R.id.hierarchicalStructureTextView);
    	hierarchicalStructureTextView.setVisibility(View.VISIBLE);
    	hierarchicalStructureTextView.setText(getArguments().getString("hierarchicalStructure"));

    	// The center panel is a FrameLayout rather than a FrameButtonPlus, but gets the same
    	// background-and-label treatment.
    	FrameLayout centerBtn = (FrameLayout) v.findViewById(R.id.ezoeshikiCenterFrameLayout);
    	centerBtn.setBackgroundResource(R.drawable.img_ezoeshiki_center_e);
    	TextView ezoeshikiCenterTextView = (TextView) v.findViewById(R.id.ezoeshikiCenterTextView);
    	ezoeshikiCenterTextView.setVisibility(View.VISIBLE);
    	ezoeshikiCenterTextView.setText(getArguments().getString("ezoeshikiCenter"));
  	}else if(getArguments().getBoolean("isGrammer",false)){//日本語かつ、文法の場合
  		// isGrammer defaults to false, so without it the Japanese center keeps its inflated
  		// background.
  		FrameLayout centerBtn = (FrameLayout) v.findViewById(R.id.ezoeshikiCenterFrameLayout);
    	centerBtn.setBackgroundResource(R.drawable.img_ezoeshiki_center_j_g);
  	}

    // The same view is returned in every branch; only backgrounds and label visibility differ.
    return v;
  }
}
