/*
 * Builds a screen for one tag, named by the launch intent extra, with a pager of seven TagFragment
 * pages, each created with its tab's title and the tag, under a tab strip. A search field over the
 * same tag replaces the pager area while focused and fills a results list from
 * DownloadManager.searchDownloads. The page in view, tracked by UniteAdapter.setPrimaryItem,
 * receives edit, cancel, delete and select-all clicks. It reports back through the TagListener
 * callbacks, which set the toolbar edit icon, the bottom bar and pager swiping. Back first leaves
 * search, then asks the current page, then finishes.
 */
package com.braranor.browser.downloadprovider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.downloadprovider.adapter.SearchAdapter;
import com.braranor.browser.downloadprovider.dao.EDownloadInfo;
import com.braranor.browser.downloadprovider.fragment.BaseTagFragment;
import com.braranor.browser.downloadprovider.fragment.TagFragment;
import com.braranor.browser.downloadprovider.ui.IndexViewPager;
import com.braranor.commonview.base.BaseStatusBarActivity;
import com.braranor.commonview.tablayout.CommonNavigator;
import com.braranor.commonview.tablayout.LinePagerIndicator;
import com.braranor.commonview.tablayout.MagicIndicator;
import com.braranor.commonview.tablayout.ScaleTransitionPagerTitleView;
import com.braranor.commonview.tablayout.SimplePagerTitleView;
import com.braranor.commonview.tablayout.NavigatorAdapter;
import com.braranor.commonview.tablayout.PagerIndicator;
import com.braranor.commonview.tablayout.PagerTitleView;
import com.braranor.commonview.tablayout.ViewPagerBinder;

import java.util.ArrayList;
import java.util.List;

public class TagActivity extends BaseStatusBarActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, BaseTagFragment.TagListener {

    /**
     * Extra key for the tag, which becomes the toolbar title and is also the filter passed to
     * every page and to search.
     */
    private static final String FILE_TAG = "file_tag";

    private DownloadManager mDownloadManager;
    private SearchAdapter mSearchAdapter;
    private UniteAdapter mAdapter;
    private String mToolbarShowTitle;
    /**
     * Read once in initConfig, so searches keep using the privacy space that was current when the
     * screen was created.
     */
    private String mPrivacyId;

    /**
     * 搜索结果的数据
     */
    private List<EDownloadInfo> mSearchList = new ArrayList<>();

    /***********************************************************************************************************
     *                                                                                                        *
     *                                                    View Start                                          *
     *                                                                                                        *
     **********************************************************************************************************/

    /**
     * MagicIndicator 配置
     */
    private static final int TAB_TEXT_UNSELECTED = 14;
    /**
     * Text size applied to every tab title in getTitleView.
     */
    private static final int TAB_TEXT_SELECTED = 18;
    /**
     * Static, but filled in pixels from dimension resources on each onCreate by initConfig, which
     * runs before the indicator reads it.
     */
    private static int TAB_INDICATOR_WIDTH;
    private static int TAB_INDICATOR_HEIGHT;

    /**
     * Toolbar
     */

    private ImageView mToolBack;

    private TextView mToolTitle;
    private ImageView mToolEdit;
    private View mBottomView;
    private TextView mBomDeleteText;
    private TextView mBomSelectedText;

    /**
     * Search
     */
    private RelativeLayout mSearchRoot;
    private ImageView mSearchBack;
    private ImageView mSearchClear;
    private EditText mSearchEdit;
    private RecyclerView mSearchRecyclerView;


    /**
     * Content
     */
    private RelativeLayout mFragmentRoot;
    private TextView mEmptyView;
    private IndexViewPager mViewPager;
    private MagicIndicator mMagicIndicator;
    /**
     * Tag
     */
    private final int[] mTabIds = new int[]{R.string.edit_selected_all, R.string.music, R.string.video,
            R.string.photo, R.string.apps, R.string.document,
            R.string.other,};

    /***********************************************************************************************************
     *                                                                                                        *
     *                                                    View End                                            *
     *                                                                                                        *
     **********************************************************************************************************/

    /***********************************************************************************************************
     *                                                                                                        *
     *                                            Activity Init Start                                         *
     *                                                                                                        *
     **********************************************************************************************************/

    public static void startActivity(Context context, String tag) {
        try {
            Intent intent = new Intent(context, TagActivity.class);
            // A non-Activity context needs the new-task flag to start an activity; an
            // ActivityNotFoundException is swallowed.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(FILE_TAG, tag);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initConfig must run before initView, because the indicator needs the tab sizes and the
        // search callbacks use mDownloadManager and mPrivacyId.
        initIntent();
        initConfig();
        initView();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            mToolbarShowTitle = "";
        } else {
            // An intent without the extra gives null here, not the empty string used when there is
            // no intent at all.
            mToolbarShowTitle = intent.getStringExtra(FILE_TAG);
        }
    }

    private void initConfig() {
        mDownloadManager = DownloadManager.getInstance();
        TAB_INDICATOR_WIDTH = mContext.getResources().getDimensionPixelSize(R.dimen.indicator_width);
        TAB_INDICATOR_HEIGHT = mContext.getResources().getDimensionPixelSize(R.dimen.indicator_height);
        mPrivacyId = DataProvider.getInstance().getPrivacySpaceProvider().getCurrentPrivacySpaceId();
    }

    private void initView() {
        initToolbarView();
        initSearchbarView();
        initViewPager();
        initIndicator();
        initEmptyView();
        initBottomView();
    }

    private void initBottomView() {
        mBottomView = findViewById(R.id.download_bottombar);
        mBomDeleteText = findViewById(R.id.download_edit_delete);
        mBomSelectedText = findViewById(R.id.download_edit_selected_all);

        mBomDeleteText.setText(R.string.delete);

        mBomDeleteText.setOnClickListener(this);
        mBomSelectedText.setOnClickListener(this);
    }

    private void initEmptyView() {
        mSearchRoot = findViewById(R.id.tag_search);
        mFragmentRoot = findViewById(R.id.tag_fragment);
        mEmptyView = findViewById(R.id.tag_empty_view);
        // Starting state: the pager area is visible and the search results stay hidden until the
        // search field gains focus.
        mSearchRoot.setVisibility(View.GONE);
        mFragmentRoot.setVisibility(View.VISIBLE);
    }


    private void initToolbarView() {
        mToolBack = findViewById(R.id.toolbar_back);
        mToolEdit = findViewById(R.id.toolbar_edit);
        mToolTitle = findViewById(R.id.toolbar_title);
        mToolBack.setOnClickListener(this);
        mToolEdit.setOnClickListener(this);
        mToolEdit.setVisibility(View.VISIBLE);
        mToolTitle.setText(mToolbarShowTitle);
        // The tag must hold an Integer before onClick unboxes it; 0 is normal mode.
        setToolbarEditStatus(0);
    }


    private void initSearchbarView() {
        mSearchEdit = findViewById(R.id.db_search);
        mSearchBack = findViewById(R.id.icon_search_back);
        mSearchClear = findViewById(R.id.icon_search_clear);
        mSearchRecyclerView = findViewById(R.id.tag_search_list);
        // The adapter is built over mSearchList, which updateSearchData refills in place instead
        // of replacing.
        mSearchAdapter = new SearchAdapter(mContext, mSearchList);
        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mSearchRecyclerView.setAdapter(mSearchAdapter);
        mSearchBack.setOnClickListener(this);
        mSearchClear.setOnClickListener(this);
        mSearchEdit.setOnFocusChangeListener(this);
        mSearchEdit.addTextChangedListener(this);
    }


    private void initViewPager() {
        mViewPager = findViewById(R.id.view_pager_tag);
        mAdapter = new UniteAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
    }

    private void initIndicator() {
        mMagicIndicator = findViewById(R.id.magic_indicator);
        mMagicIndicator.setBackgroundColor(Color.WHITE);

        final CommonNavigator navigator = new CommonNavigator(this);
        navigator.setScrollPivotX(0.8f);
        navigator.setAdapter(new NavigatorAdapter() {

            @Override
            public int getCount() {
                // One tab for each entry in mTabIds, the same count UniteAdapter reports, so a tab
                // index and a page index match.
                return mTabIds.length;
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView indicatorView = new ScaleTransitionPagerTitleView(context);
                indicatorView.setText(mTabIds[index]);
                indicatorView.setTextSize(TAB_TEXT_SELECTED);
                indicatorView.setNormalColor(ContextCompat.getColor(mContext, R.color.gray_999999));
                indicatorView.setSelectedColor(ContextCompat.getColor(mContext, R.color.blue_14A8ED));
                // index is final, so each title's listener jumps to its own page.
                indicatorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return indicatorView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(TAB_INDICATOR_HEIGHT);
                indicator.setLineWidth(TAB_INDICATOR_WIDTH);
                indicator.setColors(ContextCompat.getColor(mContext, R.color.blue_14A8ED));
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(navigator);
        ViewPagerBinder.bind(mMagicIndicator, mViewPager);
    }


    @Override
    public int getLayoutResId() {
        return R.layout.layout_tag_ui;
    }

    /***********************************************************************************************************
     *                                                                                                        *
     *                                            Activity Init End                                           *
     *                                                                                                        *
     **********************************************************************************************************/

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty keyword, including the one produced by setText("") in onFocusChange, skips the
        // query and yields an empty list, which shows the empty view.
        String keyword = editable.toString();
        if (TextUtils.isEmpty(keyword)) {
            updateSearchData(new ArrayList<EDownloadInfo>());
        } else {
            // Results are limited by the privacy id captured at startup and by this screen's tag.
            List<EDownloadInfo> list = mDownloadManager.searchDownloads(keyword, mPrivacyId, mToolbarShowTitle);
            updateSearchData(list);

        }
    }

    /**
     * Null or empty input just empties the list; the empty view is visible exactly when the list
     * ends up empty.
     */
    private void updateSearchData(List<EDownloadInfo> list) {
        mSearchList.clear();
        if (list != null && !list.isEmpty()) {
            mSearchList.addAll(list);
        }
        if (mSearchAdapter != null) {
            mSearchAdapter.notifyDataSetChanged();
        }
        mEmptyView.setVisibility(mSearchList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        mSearchBack.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        mSearchClear.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        // Clearing the text runs afterTextChanged, which turns the empty view on; the lose-focus
        // branch below hides it again.
        mSearchEdit.setText("");
        if (hasFocus) {
            showInputMethod();
            mFragmentRoot.setVisibility(View.GONE);
            mSearchRoot.setVisibility(View.VISIBLE);
        } else {
            hideInputMethod();
            mEmptyView.setVisibility(View.GONE);
            mFragmentRoot.setVisibility(View.VISIBLE);
            mSearchRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The search back button also lands in onBackPressed, which, while the field is focused,
        // only clears focus.
        if (mToolBack == view) {
            onBackPressed();
        } else if (mSearchBack == view) {
            onBackPressed();
        } else if (mSearchClear == view) {
            mSearchEdit.setText("");
        }
        // Runs for every click but matches only the edit-mode buttons. Until the pager sets a
        // primary page, mCurrentFragment is null and these clicks do nothing.
        if (mAdapter != null) {
            BaseTagFragment currentFragment = mAdapter.getCurrentFragment();
            if (currentFragment != null) {
                if (mToolEdit == view) {
                    // Tag 0 (normal mode) asks the page to enter edit mode; any other value asks
                    // it to cancel.
                    if (((Integer) mToolEdit.getTag()) == 0) {
                        currentFragment.fraToEdit();
                    } else {
                        currentFragment.fraToCancel();
                    }
                } else if (mBomDeleteText == view) {
                    currentFragment.fraToDelete();
                } else if (mBomSelectedText == view) {
                    currentFragment.fraToSelectedAll();
                }
            }
        }
    }

    private void setToolbarEditStatus(int status) {
        mToolEdit.setTag(status);
        mToolEdit.setImageResource(status == 1 ? R.drawable.icon_edit_enable : R.drawable.icon_edit_normal);
    }

    @Override
    public void onBackPressed() {
        // An open search is closed first, so one press leaves search and the next one goes to the
        // page.
        if (mSearchEdit.hasFocus()) {
            mSearchEdit.clearFocus();
        } else if (mAdapter != null) {
            BaseTagFragment fragment = mAdapter.getCurrentFragment();
            // False from the page finishes the activity; true keeps it open.
            if (fragment != null && !fragment.onBackPress()) {
                super.finish();
            }
        }
    }

    public void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and then the keyboard call is skipped.
        if (imm != null) {
            imm.showSoftInput(mSearchEdit, 0);
        }
    }

    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && mSearchEdit != null) {
            imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
        }
    }

    /**
     * Delete is enabled and drawn black only for a non-zero count; for example, a count of 0 greys
     * it out. isSelected picks the select-all icon.
     */
    @Override
    public void selectedCount(int count, boolean isSelected) {
        mBomDeleteText.setEnabled(count != 0);
        mBomDeleteText.setTextColor(ContextCompat.getColor(mContext, count == 0 ? R.color.gray_999999 : R.color.black_1F272B));

        Drawable drawable = ContextCompat.getDrawable(mContext, isSelected ? R.drawable.icon_edit_selected : R.drawable.icon_edit_unselected);
        // setCompoundDrawables draws with the drawable's own bounds, so they are first set to its
        // minimum size; without this it would draw with empty bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mBomSelectedText.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    public void onModelChanged(int model) {
        // Model 1 is edit mode: the bottom bar shows and setScanScroll gets false, and any other
        // value restores normal mode. The same value becomes the edit tag that onClick reads.
        boolean isEdit = (model == 1);
        mBottomView.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        mViewPager.setScanScroll(!isEdit);

        setToolbarEditStatus(model);
    }


    /***********************************************************************************************************
     *                                                                                                        *
     *                                            ViewPager Adapter Start                                     *
     *                                                                                                        *
     **********************************************************************************************************/

    private class UniteAdapter extends FragmentPagerAdapter {

        /**
         * The page in view, as last given by setPrimaryItem; null until the pager first calls it.
         */
        private BaseTagFragment mCurrentFragment;

        public UniteAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called only for pages the fragment manager does not already hold; each page gets its
         * tab's title string together with this screen's tag.
         */
        @Override
        public BaseTagFragment getItem(int position) {
            BaseTagFragment fragment =
                    TagFragment.newInstance(mContext.getResources().getString(mTabIds[position]), mToolbarShowTitle);
            fragment.setOnTagListener(TagActivity.this);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated activity gets its saved fragments back here without getItem.
            BaseTagFragment fragment = (BaseTagFragment) super.instantiateItem(container, position);
            // Pages from getItem also pass through here, so they receive the same listener twice.
            fragment.setOnTagListener(TagActivity.this);
            return fragment;
        }

        @Override
        public int getCount() {
            return mTabIds.length;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this with the page in view, so the field follows both swipes and tab
            // clicks.
            mCurrentFragment = (BaseTagFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public BaseTagFragment getCurrentFragment() {
            return mCurrentFragment;
        }
    }
}
