/*
 * Lets the user pick a source ("from") and target ("to") language, with a tab per side, a list of
 * recent picks above the full list, and a search box that filters the full list. An AsyncTask
 * reads the full list from a file and each side's recents from shared preferences as JSON off the
 * main thread, then fills the adapters and calls changeView. mIsFromSelected decides which side
 * every selection, highlight and recents update applies to. A pick is written to shared
 * preferences at once, but the recents lists are saved only in BackScreen. mChangeViewCalled and
 * mSearchSelected mark query changes made by the code itself, so onQueryTextChange ignores them.
 */
package com.dm.apps.cameratranslator.rs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.cameratranslator.rs.adapters.LanguageAdapter;
import com.dm.apps.cameratranslator.rs.adapters.SearchListAdapter;
import com.dm.apps.cameratranslator.rs.appads.AdNetworkClass;
import com.dm.apps.cameratranslator.rs.classes.FileIOUtils;
import com.dm.apps.cameratranslator.rs.classes.LanguageModel;
import com.dm.apps.cameratranslator.rs.classes.LanguageParseModel;

import java.util.ArrayList;

public class LanguageSelectionActivity extends BaseActivity implements SearchView.OnQueryTextListener, SearchListAdapter.SelectedItemListener {

    RecyclerView rv_recent_languages, rv_all_languages;
    NestedScrollView mNestedScrollView;
    LanguageAdapter recent_language_adapter,all_language_adapter;
    Toolbar mToolbar;
    /**
     * Full language list. It starts empty and is replaced by the background load, so if loading
     * throws, the adapters receive this empty list.
     */
    ArrayList<LanguageModel> mAllDataList = new ArrayList<>();
    /**
     * True only while changeView runs, so the onQueryTextChange call fired synchronously by its
     * setQuery("") is ignored instead of filtering.
     */
    private boolean mChangeViewCalled = false;

    TextView lbl_select_from_lang, lbl_select_to_lang;

    /**
     * Recent picks for the from side, newest first. onSelectedFromAll drops index 4 before
     * inserting at index 0, so a list of five stays at five.
     */
    private ArrayList<LanguageModel> mFromRecentDataList = new ArrayList<>();
     /**
      * True when the from tab is active. It chooses which preference key, recents list and
      * shared_prefs setter every pick uses.
      */
     public boolean mIsFromSelected = true;
     /**
      * Set when a search result is picked, so that the query clearing which follows is skipped by
      * onQueryTextChange, which then resets it.
      */
     public boolean mSearchSelected = false;

    private ArrayList<LanguageModel> mToRecentDataList = new ArrayList<>();

    RelativeLayout mProgress_rl,rel_select_from_lang,rel_select_to_lang;


    SearchListAdapter mSearchAdapter;
    ListView lv_search_records;
    private MenuItem searchMenu;
    SearchView mSearchView;


    @Override
    public int SetContentView() {
        return R.layout.activity_language_selection;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // init only looks up and styles views, so it can run before mContext and shared_prefs are
        // set. Both must be set before initUi, which uses them to build the adapters.
        init();
        mContext  = this;
        shared_prefs = new SharedPref(mContext);
    }

    public void init() {
        mToolbar = findViewById(R.id.toolbar_actionbar);
        lv_search_records = findViewById(R.id.language_search_list);

        rel_select_from_lang = findViewById(R.id.language_rel_from_language);
        rel_select_to_lang = findViewById(R.id.language_rel_to_language);
        lbl_select_from_lang = findViewById(R.id.language_lbl_from_language);
        lbl_select_to_lang = findViewById(R.id.language_lbl_to_language);

        mNestedScrollView = findViewById(R.id.nested_scroll_view);
        rv_recent_languages = findViewById(R.id.language_rv_recent_languages);
        rv_all_languages = findViewById(R.id.language_rv_all_languages);

        mProgress_rl= findViewById(R.id.layout_progress);

        rel_select_from_lang.setBackgroundResource(R.drawable.category_selected_rounded_bg);
        rel_select_to_lang.setBackgroundResource(R.drawable.category_normal_rounded_bg);
        lbl_select_from_lang.setTextColor(getResources().getColor(R.color.category_selected_text_color));
        lbl_select_to_lang.setTextColor(getResources().getColor(R.color.category_normal_text_color));




    }

    @Override
    public void initUi(Bundle savedInstanceState) {
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

            getSupportActionBar().setTitle(null);
            mToolbar.setTitle(R.string.select_language);
            mToolbar.setNavigationIcon(R.drawable.app_action_icon_back);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Switching tabs restyles both buttons, records the active side, then reloads the recents
        // and selection for that side through changeView.
        rel_select_from_lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_select_from_lang.setBackgroundResource(R.drawable.category_selected_rounded_bg);
                rel_select_to_lang.setBackgroundResource(R.drawable.category_normal_rounded_bg);
                lbl_select_from_lang.setTextColor(getResources().getColor(R.color.category_selected_text_color));
                lbl_select_to_lang.setTextColor(getResources().getColor(R.color.category_normal_text_color));
                mIsFromSelected = true;
                changeView();

            }
        });

        rel_select_to_lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rel_select_from_lang.setBackgroundResource(R.drawable.category_normal_rounded_bg);
                rel_select_to_lang.setBackgroundResource(R.drawable.category_selected_rounded_bg);
                lbl_select_from_lang.setTextColor(getResources().getColor(R.color.category_normal_text_color));
                lbl_select_to_lang.setTextColor(getResources().getColor(R.color.category_selected_text_color));
                mIsFromSelected = false;
                changeView();
            }
        });

        // Both adapters must exist before the task starts, because onPostExecute fills them and a
        // tab click before loading ends already calls changeView on them.
        initializeRecyclerView();

        new AsyncTaskHandler().execute("");



    }

    public void checkFilterResult() {

        // Filter.filter publishes its results asynchronously, so the result count is read after a
        // 100 ms delay rather than right after filtering.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped while a search pick is pending. Otherwise any match shows the result
                // list and makes the scroll view invisible. For example, three matches show the
                // list, while zero matches bring back the scroll view.
                if (!mSearchSelected) {
                    int searchCount = mSearchAdapter.getCount();
                    if (searchCount > 0) {
                        lv_search_records.setVisibility(View.VISIBLE);
                        mNestedScrollView.setVisibility(View.INVISIBLE);
                    } else {
                        lv_search_records.setVisibility(View.GONE);
                        mNestedScrollView.setVisibility(View.VISIBLE);
                    }
                }

            }
        }, 100);
    }

    /**
     * Shows the recents and selection for whichever side is active and resets search. The search
     * adapter exists only once the loading task has built it; before that, a tab click skips it.
     */
    public void changeView() {

        // Raised before the setQuery below so the synchronous onQueryTextChange it may trigger
        // returns early, and lowered again after the views are reset.
        mChangeViewCalled = true;

        int id;
        if (mIsFromSelected) {
            // The id is read as a string and parsed. The literal is the fallback when nothing is
            // stored for this side.
            id = Integer.parseInt(shared_prefs.getStringPref("from_lang_id", "21"));
            recent_language_adapter.addData(mFromRecentDataList, id);
        } else {
            id = Integer.parseInt(shared_prefs.getStringPref("to_lang_id", "26"));
            recent_language_adapter.addData(mToRecentDataList, id);
        }

        if (mSearchAdapter != null) {
            mSearchAdapter.setSelectedLanguageId(id);
        }
        all_language_adapter.setSelectedLanguageId(id);

        // Both lists go back to their first row so the side just shown starts at the top.
        rv_recent_languages.smoothScrollToPosition(0);
        rv_all_languages.smoothScrollToPosition(0);

        if (mSearchView != null) {
            mSearchView.setQuery("", false);
            mSearchView.clearFocus();
        }
        if (lv_search_records.getVisibility() == View.VISIBLE) {
            lv_search_records.setVisibility(View.GONE);
        }
        mNestedScrollView.setVisibility(View.VISIBLE);

        mChangeViewCalled = false;

        // The listener removes itself on its first call, so the scroll view is moved to the top
        // exactly once, after the next layout pass applies the visibility changes above.
        mNestedScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mNestedScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mNestedScrollView.fullScroll(View.FOCUS_UP);
                mNestedScrollView.smoothScrollTo(0, 0);
            }
        });

    }

    public void initializeData() {


        // Runs on the background thread. If reading or parsing throws, AsyncTaskHandler catches it
        // and the fields keep their earlier lists, which are empty on the first load.
        mAllDataList = Constants.fromJSON(FileIOUtils.getFData(mContext), LanguageParseModel.class).getData();

        String from_recent_data = shared_prefs.getStringPref("from_recent_data", "");
        // An empty preference means no recents have been saved yet, so the empty list is kept and
        // nothing is parsed.
        if (!TextUtils.isEmpty(from_recent_data)) {
            mFromRecentDataList = Constants.fromJSON(from_recent_data, LanguageParseModel.class).getData();
        }

        String to_recent_data = shared_prefs.getStringPref("to_recent_data", "");
        if (!TextUtils.isEmpty(to_recent_data)) {
            mToRecentDataList = Constants.fromJSON(to_recent_data, LanguageParseModel.class).getData();
        }

    }




    private void initializeRecyclerView() {
        // The same divider decoration instance is added to both RecyclerViews.
        DividerItemDecoration recentItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        RecyclerView.LayoutManager recentLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rv_recent_languages.setLayoutManager(recentLayoutManager);
        rv_recent_languages.addItemDecoration(recentItemDecoration);
        recent_language_adapter = new LanguageAdapter(mContext, recentSelectionInterface);
        rv_recent_languages.setAdapter(recent_language_adapter);

        RecyclerView.LayoutManager allLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        rv_all_languages.setLayoutManager(allLayoutManager);
        rv_all_languages.addItemDecoration(recentItemDecoration);
        all_language_adapter = new LanguageAdapter(mContext, allSelectionInterface);
        rv_all_languages.setAdapter(all_language_adapter);


    }
    /**
     * Picks in the full list go through onSelectedFromAll, which also updates the recents.
     */
    private LanguageAdapter.iSelection allSelectionInterface = new LanguageAdapter.iSelection() {
        @Override
        public void onSelected(int pos,LanguageModel model) {
            onSelectedFromAll(pos, model);
        }
    };

    /**
     * A pick from the recents stores it for the active side and moves the highlight in both lists.
     * The order of the recents is left unchanged.
     */
    private LanguageAdapter.iSelection recentSelectionInterface = new LanguageAdapter.iSelection() {
        @Override
        public void onSelected(int pos,LanguageModel model) {

            if (mIsFromSelected) {
                shared_prefs.setFromLanguage(String.valueOf(model.getId()), model.getLanguageCode(), model.getCountryCode(), model.getFlag(), model.getLanguage());
            } else {
                shared_prefs.setToLanguage(String.valueOf(model.getId()), model.getLanguageCode(), model.getCountryCode(), model.getFlag(), model.getLanguage());
            }

            recent_language_adapter.setSelectedLanguageId(model.getId());
            all_language_adapter.setSelectedLanguageId(model.getId());
        }
    };

    /**
     * Search picks also arrive here through selectedItem. The method stores the model as the
     * active side's language, then puts it at the front of that side's recents only if its id is
     * not already there. Example: recents [A,B,C,D,E] plus a pick of F give [F,A,B,C,D]. Picking C
     * instead leaves the list as it is and only moves the highlight.
     */
    public void onSelectedFromAll(int pos,LanguageModel model) {
        if (mIsFromSelected) {
            shared_prefs.setFromLanguage(String.valueOf(model.getId()), model.getLanguageCode(), model.getCountryCode(), model.getFlag(), model.getLanguage());
            boolean isFound = false;
            for (LanguageModel recentModel : mFromRecentDataList) {
                if (recentModel.getId() == model.getId()) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                // Removing index 4 before inserting keeps at most five entries when the list
                // starts at five or fewer. A longer list loaded from preferences keeps its length.
                if (mFromRecentDataList.size() > 4)
                    mFromRecentDataList.remove(4);

                mFromRecentDataList.add(0, model);
                recent_language_adapter.addData(mFromRecentDataList, model.getId());
                all_language_adapter.setSelectedLanguageId(model.getId());
            }

        } else {
            shared_prefs.setToLanguage(String.valueOf(model.getId()), model.getLanguageCode(), model.getCountryCode(), model.getFlag(), model.getLanguage());
            boolean isFound = false;
            for (LanguageModel recentModel : mToRecentDataList) {
                if (recentModel.getId() == model.getId()) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                if (mToRecentDataList.size() > 4)
                    mToRecentDataList.remove(4);

                mToRecentDataList.add(0, model);
                recent_language_adapter.addData(mToRecentDataList, model.getId());
                all_language_adapter.setSelectedLanguageId(model.getId());
            }
        }
        // The highlight is updated in both lists whether or not the recents changed.
        recent_language_adapter.setSelectedLanguageId(model.getId());
        all_language_adapter.setSelectedLanguageId(model.getId());
    }

    private void saveFromRecentData() {
        // Wraps the list in a LanguageParseModel so it serializes to the same JSON shape that
        // initializeData parses back from from_recent_data.
        LanguageParseModel mLanguageParseModel = new LanguageParseModel();
        mLanguageParseModel.setData(mFromRecentDataList);

        shared_prefs.savePref("from_recent_data", Constants.toJSON(mLanguageParseModel));
    }

    private void saveToRecentData() {
        // Same wrapping for the to side, read back from to_recent_data.
        LanguageParseModel mLanguageParseModel = new LanguageParseModel();
        mLanguageParseModel.setData(mToRecentDataList);

        shared_prefs.savePref("to_recent_data", Constants.toJSON(mLanguageParseModel));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        searchMenu = menu.findItem(R.id.action_search);

        mSearchView = (SearchView) searchMenu.getActionView();
        mSearchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu is prepared. It fetches the SearchView again and reapplies its
        // icons, text colours, hint and listeners.
        mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        ImageView searchBtn = mSearchView.findViewById(R.id.search_button);
        searchBtn.setImageResource(R.drawable.ic_action_search);
        ImageView closeBtn = mSearchView.findViewById(R.id.search_close_btn);
        closeBtn.setImageResource(R.drawable.ic_action_close);
        SearchView.SearchAutoComplete searchTextView = mSearchView.findViewById(R.id.search_src_text);
        searchTextView.setTextColor(ContextCompat.getColor(mContext, R.color.tool_bar_title_text_color));
        searchTextView.setHint(getString(R.string.lbl_search_hint));
        searchTextView.setHintTextColor(ContextCompat.getColor(mContext, R.color.search_hint_text_color ));
        mSearchView.setOnQueryTextListener(this);
        // Closing the search brings back the main lists. Returning false keeps SearchView's own
        // close handling.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                lv_search_records.setVisibility(View.GONE);
                mNestedScrollView.setVisibility(View.VISIBLE);
                return false;
            }
        });

        return super.onPrepareOptionsMenu(menu);
    }



    @Override
    public boolean onQueryTextChange(String newText) {

        // Query changes caused by changeView or by a search pick are ignored. The pick flag is
        // cleared so the next real typing filters again.
        if (mChangeViewCalled || mSearchSelected) {
            mSearchSelected = false;
            return false;
        }

        // There is no search adapter until the loading task finishes, so typing before then only
        // reports the event as handled.
        if (mSearchAdapter != null) {
            mSearchSelected = false;
            mSearchAdapter.getFilter().filter(newText);
            checkFilterResult();
        }
        return true;
    }


    @Override
    public void selectedItem(int pos,LanguageModel model) {
        // The flag is set before setQuery so the query change it triggers is dropped by
        // onQueryTextChange instead of refiltering.
        mSearchSelected = true;
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
        lv_search_records.setVisibility(View.GONE);
        mNestedScrollView.setVisibility(View.VISIBLE);
        onSelectedFromAll(pos, model);
        mSearchView.clearFocus();
        // If the search box is still expanded, it is collapsed back to its icon.
        if (!mSearchView.isIconified()) {
            mSearchView.setIconified(true);
            mSearchView.onActionViewCollapsed();
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling. Results come only from
        // onQueryTextChange.
        return false;
    }

    /**
     * Loads the data off the main thread while the progress overlay is shown. The string parameter
     * and the result carry nothing.
     */
    private class AsyncTaskHandler extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            mProgress_rl.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(final String... params) {

            // Any exception is printed and swallowed, so onPostExecute still runs with whatever
            // lists initializeData managed to set.
            try {

                initializeData();
                return "";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        public void onPostExecute(String result) {

            // -1 is passed as the selected id here. changeView below then applies the stored id
            // for the active side.
            all_language_adapter.addData(mAllDataList, -1);

            // The search adapter is created only here, once the full list is known. Until then,
            // search and changeView skip it.
            mSearchAdapter = new SearchListAdapter(mContext, mAllDataList, LanguageSelectionActivity.this);
            lv_search_records.setAdapter(mSearchAdapter);

            changeView();
            mProgress_rl.setVisibility(View.GONE);
            mNestedScrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // A banner ad is requested on every resume.
        AdMobConsent();
    }
    private void AdMobConsent() {

        LoadBannerAd();
    }

    private void LoadBannerAd() {
        AdNetworkClass.ShowBannerAd(this, findViewById(R.id.ad_layout));
    }



    @Override
    public void onBackPressed() {

        // Relies on onCreateOptionsMenu having set mSearchView and searchMenu. An expanded search
        // is collapsed first, and only a back press with the search closed leaves the screen.
        if (!mSearchView.isIconified()) {
            mSearchView.setIconified(true);
            searchMenu.collapseActionView();
            lv_search_records.setVisibility(View.GONE);
        } else {
            BackScreen();
        }
    }

    private void BackScreen() {

        // The recents of both sides are persisted only here. The chosen languages themselves were
        // already stored when they were picked.
        saveFromRecentData();
        saveToRecentData();

        Intent intent = new Intent();
        // The result intent carries no extras.
        setResult(RESULT_OK, intent);
        EUGeneralHelper.is_show_open_ad = true;
        finish();
        // Passing 0 for both animations turns off the exit transition.
        overridePendingTransition(0, 0);
    }


}
