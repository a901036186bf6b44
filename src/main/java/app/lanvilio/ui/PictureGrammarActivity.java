/*
 * Hosts the picture-grammar screens in one container. onCreate puts a MenuFragment there, and the
 * features and structure handlers replace it with their page, pushed on the back stack so back
 * returns to the menu. Every page gets its language from getLanguage, which reads the saved
 * choice. Before the features page opens, fragments left from an earlier features pager are
 * removed.
 */
package app.lanvilio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrebex.topscreen.R;

import app.lanvilio.locale.LocaleHelper;

import java.util.Locale;

/**
 * The picture-style grammar pages: the menu, whose features and structure buttons open their
 * pages.
 */
public class PictureGrammarActivity extends FragmentActivity {

    /** The language of the pages: Japanese or English. */
    private String getLanguage() {
        // With no saved "select_lang", the device language is the default.
        String lang = getSharedPreferences("grammer", MODE_PRIVATE).getString("select_lang",
                LocaleHelper.getLocale().getLanguage());
        // Any language but Japanese falls back to English: a saved "fr" gives "en", while "ja"
        // stays "ja".
        return Locale.JAPANESE.getLanguage().equals(lang) ? lang : Locale.ENGLISH.getLanguage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_grammar);
        // On recreation the fragment manager restores the menu itself; adding it again would stack
        // a second one.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putBoolean("isSelectedJapanese", Locale.JAPANESE.getLanguage().equals(getLanguage()));
            args.putBoolean("isGrammer", true);
            args.putString("ezoeshikiFeatures", getString(R.string.ezoeshiki_features));
            args.putString("kindOfPartOfSpeech", getString(R.string.ezoeshiki_part_of_speech));
            args.putString("typeOfParticle", getString(R.string.ezoeshiki_particle));
            args.putString("hierarchicalStructure", getString(R.string.ezoeshiki_structure));
            args.putString("ezoeshikiCenter", getString(R.string.ezoeshiki_center));
            MenuFragment menu = new MenuFragment();
            menu.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.picture_grammar, menu).commit();
        }
    }

    public void onClickFeatures(View v) {
        // The pages of an earlier visit stay in this activity's fragment manager, some still in
        // that visit's pager; they go, so that the new pager builds every page again.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction oldPages = manager.beginTransaction();
        Fragment page;
        // Tags follow FragmentPagerAdapter's "android:switcher:<pager id>:<position>" names. The
        // loop stops at the first position with no fragment, so pages after a gap stay.
        for (int i = 0; (page = manager.findFragmentByTag("android:switcher:" + R.id.featureViewPager + ":" + i)) != null; i++) {
            oldPages.remove(page);
        }
        // Committed before the new page's transaction, so the removals are queued first.
        oldPages.commit();
        Bundle args = new Bundle();
        args.putString("lang", getLanguage());
        open(new FeaturesFragment(), args);
    }

    public void onClickStructure(View v) {
        Bundle args = new Bundle();
        args.putString("lang", getLanguage());
        args.putString("baloonText", getString(R.string.structure_balloon));
        args.putString("strTxt", getString(R.string.structure_label));
        args.putString("translation", getString(R.string.structure_translation));
        args.putString("strBtnTry", getString(R.string.structure_try));
        open(new HierarchicalStructureFragment(), args);
    }

    private void open(Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        // replace drops the menu from the container, and addToBackStack(null) lets back bring it
        // back.
        getSupportFragmentManager().beginTransaction().replace(R.id.picture_grammar, fragment)
                .addToBackStack(null).commit();
    }
}
