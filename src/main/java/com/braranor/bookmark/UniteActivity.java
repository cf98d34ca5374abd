/*
 * Hosts a bookmarks page and a history page in a swipeable pager, with a tab indicator, a search
 * field and a bottom bar that only the bookmark page uses. Selecting a page decides whether the
 * toolbar delete button and the bottom bar show, and it clears search focus. Pressing edit puts
 * the bookmark fragment into edit mode. Edit mode swaps the bottom bar to the edit controls and
 * turns off swiping and tab clicks until cancel, done or back restores them. Search text goes to
 * whichever fragment the adapter last marked as current. The fragment fields are filled only by
 * the adapter, so every use checks them for null.
 */
package com.braranor.bookmark;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranor.bookmark.fragment.BaseFragment;
import com.braranor.bookmark.fragment.BookmarkFragment;
import com.braranor.bookmark.fragment.HistoryFragment;
import com.braranor.bookmark.listener.BookmarkOperatorListener;
import com.braranor.browser.downloadprovider.ui.IndexViewPager;
import com.braranor.browser.res.R;
import com.braranor.commontools.utils.HandlerUtils;
import com.braranor.commonview.base.BaseStatusBarActivity;
import com.braranor.commonview.tablayout.CommonNavigator;
import com.braranor.commonview.tablayout.LinePagerIndicator;
import com.braranor.commonview.tablayout.MagicIndicator;
import com.braranor.commonview.tablayout.NavigatorAdapter;
import com.braranor.commonview.tablayout.PagerIndicator;
import com.braranor.commonview.tablayout.PagerTitleView;
import com.braranor.commonview.tablayout.ScaleTransitionPagerTitleView;
import com.braranor.commonview.tablayout.SimplePagerTitleView;
import com.braranor.commonview.tablayout.ViewPagerBinder;

/**
 * The activity is itself the listener for the search field (text and focus), for every clickable
 * view, and for the bookmark fragment's selection and operator callbacks.
 */
public class UniteActivity extends BaseStatusBarActivity implements TextWatcher ,View.OnClickListener, View.OnFocusChangeListener, BookmarkOperatorListener,BookmarkFragment.ItemSelectedListener {
    private ImageView mToolbarBack;
    private ImageView mToolbarDelete;
    private IndexViewPager mViewPager;
    private UniteAdapter mAdapter;
    /**
     * Page requested by the launching intent and used directly as the pager index, so it is
     * expected to be POSITION_BOOKMARK or POSITION_HISTORY; after startup, mCurrentPosition tracks
     * the live page instead.
     */
    private int mPageId;
    private BookmarkFragment mBookmarkFragment;
    private MagicIndicator mMagicIndicator;
    private ImageView mSearchBack;
    private ImageView mSearchClear;
    private EditText mSearchEditText;
    private LinearLayout mBottombarContainer;
    private RelativeLayout mBottomNormalContainer;
    private RelativeLayout mBottomEditContainer;
    private TextView mBottomAddFolder;
    private TextView mBottomEdit;
    private TextView mBottomSelectedAll;
    private TextView mBottomDelete;
    private TextView mBottomCancel;
    /**
     * Static pixel sizes that initConfig fills from dimension resources; initIndicator reads them,
     * so initConfig must run first.
     */
    private static int TAB_INDICATOR_WIDTH;
    private static int TAB_INDICATOR_HEIGHT;



    private final static int POSITION_BOOKMARK = 0;
    private final static int POSITION_HISTORY = 1;
    /**
     * Tab title resources indexed by pager position; their count sets both the tab count and the
     * pager's page count.
     */
    private final int[] mTabIds = {R.string.tab_bookmarks,R.string.tab_history};
    private static final int TAB_TEXT_SELECTED= 17;
    private static final int TAB_TEXT_UNSELECTED= 14;
    private HistoryFragment mHistoryFragment;
    /**
     * Kept in step with the pager by onPageSelected; the delayed runnable in onFocusChange reads
     * it when it runs, not when it is posted.
     */
    private int mCurrentPosition = POSITION_BOOKMARK;

    /**
     * A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and the fade
     * transition can only be applied through an Activity. An ActivityNotFoundException is
     * swallowed, so the caller gets no sign of failure.
     */
    public static void startActivity(Context context, int pageId, boolean animate) {
        try {
            Intent intent = new Intent(context,UniteActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("pageId",pageId);
            context.startActivity(intent);
            if (context instanceof Activity && animate) {
                ((Activity) context).overridePendingTransition(R.anim.fade_in, 0);
            }
        } catch (ActivityNotFoundException ex) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Order matters: initConfig must precede initIndicator, and initIntent must precede every step
     * that reads mPageId.
     */
    private void initView() {
        initConfig();
        initIntent();
        initToolbar();
        initViewPager();
        initIndicator();
        initBottombar();
        initSearch();
    }

    private void initSearch() {
        mSearchBack = findViewById(R.id.icon_search_back);
        mSearchClear = findViewById(R.id.icon_search_clear);
        mSearchEditText = findViewById(R.id.db_search);
        mSearchBack.setOnClickListener(this);
        mSearchClear.setOnClickListener(this);
        mSearchEditText.setOnFocusChangeListener(this);
        mSearchEditText.addTextChangedListener(this);
        // The field starts unfocused, so the search back and clear icons stay in whatever state
        // the layout gives them until the first focus change.
        mSearchEditText.clearFocus();
    }

    @Override
    public int getStatusBarColor() {
        return ContextCompat.getColor(mContext,R.color.white);
    }

    private void initConfig() {
        TAB_INDICATOR_WIDTH=mContext.getResources().getDimensionPixelSize(R.dimen.indicator_width);
        TAB_INDICATOR_HEIGHT=mContext.getResources().getDimensionPixelSize(R.dimen.indicator_height);
    }

    private void initToolbar() {
        mToolbarBack = findViewById(R.id.toolbar_back);
        mToolbarBack.setOnClickListener(this);
        mToolbarDelete = findViewById(R.id.toolbar_delete);
        mToolbarDelete.setOnClickListener(this);
        setToolbarVisible(mPageId);
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent!=null) {
            // A missing extra defaults to 0, the bookmark page.
            mPageId = intent.getIntExtra("pageId",0);
            mCurrentPosition = mPageId;
        }
    }

    private void initViewPager() {
        mViewPager = findViewById(R.id.unite_view_pager);
        mAdapter = new UniteAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mPageId);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setToolbarVisible(position);
                setBottombarVisible(position);
                mCurrentPosition = position;
                if (mSearchEditText.hasFocus()) {
                    mSearchEditText.clearFocus();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initIndicator() {
        mMagicIndicator = findViewById(R.id.magic_indicator);
        mMagicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.8f);
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                return mTabIds.length;
            }

            @Override
            public PagerTitleView getTitleView(Context context, final int index) {

                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mTabIds[index]);
                // Every title gets the larger size; the smaller constant is not applied here.
                simplePagerTitleView.setTextSize(TAB_TEXT_SELECTED);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(mContext,R.color.gray_999999));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(mContext,R.color.black_1F272B));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewPager.setCurrentItem(index);
                    }

                });
                return simplePagerTitleView;
            }

            @Override
            public PagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                // The line is drawn at the fixed width and height taken from initConfig.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(TAB_INDICATOR_HEIGHT);
                indicator.setLineWidth(TAB_INDICATOR_WIDTH);
                indicator.setColors(ContextCompat.getColor(mContext,R.color.black_1F272B));
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Selects the requested tab before binding, so the indicator starts on the same page as
        // the pager.
        mMagicIndicator.onPageSelected(mPageId);
        ViewPagerBinder.bind(mMagicIndicator, mViewPager);
    }

    private void initBottombar() {
        mBottombarContainer = findViewById(R.id.unite_bottom_container);
        mBottomNormalContainer = findViewById(R.id.bookmark_bottom);
        mBottomAddFolder = findViewById(R.id.bookmark_add_folder);
        mBottomEdit = findViewById(R.id.bookmark_bottom_edit);
        mBottomEditContainer = findViewById(R.id.bookmark_edit);
        mBottomSelectedAll = findViewById(R.id.bookmark_edit_selected_all);
        mBottomDelete = findViewById(R.id.bookmark_edit_delete);
        mBottomCancel = findViewById(R.id.bookmark_edit_cancel);

        mBottomAddFolder.setOnClickListener(this);
        mBottomEdit.setOnClickListener(this);
        mBottomSelectedAll.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
        mBottomCancel.setOnClickListener(this);

        setBottomEditTextColor();
        setBottombarVisible(mPageId);
    }

    private void setBottomEditTextColor() {
        // If the bookmark fragment has not been created yet, nothing changes. Otherwise edit is
        // grey when isNull() is true and dark when it is false.
        if (mBookmarkFragment != null) {
            mBottomEdit.setTextColor(ContextCompat.getColor(mContext,mBookmarkFragment.isNull() ? R.color.gray_999999 : R.color.black_1F272B));
        }
    }

    /**
     * Bookmark page: the container shows, and the edit or normal row is chosen by the fragment's
     * edit state. Any other page hides all three containers. If the bookmark fragment does not
     * exist yet, only the container is shown and the rows keep their current visibility.
     */
    private void setBottombarVisible(int position) {
        if (position == POSITION_BOOKMARK) {
            mBottombarContainer.setVisibility(View.VISIBLE);
            if (mBookmarkFragment != null) {
                if (mBookmarkFragment.isEdit()) {
                    mBottomEditContainer.setVisibility(View.VISIBLE);
                    mBottomNormalContainer.setVisibility(View.GONE);
                    // Entering edit mode resets the delete label to a count of 0 and disables it
                    // until onItemSelected reports a selection.
                    String deleteText = String.format(getResources().getString(R.string.edit_delete), 0);
                    mBottomDelete.setText(deleteText);
                    mBottomDelete.setClickable(false);
                    mBottomDelete.setTextColor(ContextCompat.getColor(this,R.color.gray_999999));
                } else {
                    mBottomEditContainer.setVisibility(View.GONE);
                    mBottomNormalContainer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            mBottombarContainer.setVisibility(View.GONE);
            mBottomNormalContainer.setVisibility(View.GONE);
            mBottomEditContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only the history page shows the toolbar delete button.
     */
    private void setToolbarVisible(int position) {
        mToolbarDelete.setVisibility(position == POSITION_HISTORY ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_unite;
    }

    @Override
    public void onClick(View v) {
        // These checks are independent ifs, so after finish() the remaining comparisons still run;
        // a given view matches at most one of them.
        if (v == mToolbarBack) {
            finish();
        }
        if (v == mSearchBack) {
            mSearchEditText.clearFocus();
        } else if (v == mSearchClear) {
            mSearchEditText.setText("");
        }
        // Delete is only visible on the history page, and it asks the history fragment to clear
        // everything.
        if (v == mToolbarDelete && mHistoryFragment != null) {
            mHistoryFragment.clearAll();
        }

        if (mBookmarkFragment != null) {
            if (mBottomEdit == v) {
                // Edit mode locks the user onto the bookmark page: swiping and tab clicks stay
                // disabled until operatorCancelText re-enables them.
                mBookmarkFragment.setOnBottomEdit();
                setBottombarVisible(POSITION_BOOKMARK);
                mViewPager.setScanScroll(false);
                setMagicIndicatorClick(false);
            } else if (mBottomAddFolder == v) {
                mBookmarkFragment.setOnBottomAddFolder();
            } else if (mBottomDelete == v) {
                mBookmarkFragment.setOnBottomDelete();
            } else if (mBottomCancel == v) {
                operatorCancelText();
            } else if (mBottomSelectedAll == v) {
                mBookmarkFragment.setOnBottomSelectedAll();
            }
        }
    }

    /**
     * Toggles clickability on every tab title. Any exception, such as a failed cast or a missing
     * navigator, is discarded and leaves the tabs unchanged.
     */
    private void setMagicIndicatorClick(boolean isClick) {
        try {
            CommonNavigator commonNavigator = mMagicIndicator.getNavigator();
            int count = commonNavigator.getAdapter().getCount();
            for (int i = 0; i < count; i++) {
                SimplePagerTitleView pagerTitleView = (SimplePagerTitleView) commonNavigator.getPagerTitleView(i);
                pagerTitleView.setClickable(isClick);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Leaves edit mode. It restores swiping and tab clicks, tells the fragment to cancel and
     * resets the select-all icon. Recomputing the bottom bar last means it sees the fragment's new
     * edit state and shows the normal row.
     */
    private void operatorCancelText() {
        if (mBookmarkFragment != null && mViewPager != null) {
            mViewPager.setScanScroll(true);
            setMagicIndicatorClick(true);
            mBookmarkFragment.setOnBottomCancel();
            updateSelectedAll(false);
            setBottombarVisible(POSITION_BOOKMARK);
        }
    }

    @Override
    public void onItemSelected(int selectedCount,boolean isSelectedAll) {
        // For example, 3 selected items formats the edit_delete string with 3 and makes delete
        // clickable and dark. A count of 0 greys it out and disables it.
        String deleteText = String.format(getResources().getString(R.string.edit_delete), selectedCount);
        mBottomDelete.setText(deleteText);
        if (selectedCount != 0) {
            mBottomDelete.setClickable(true);
            mBottomDelete.setTextColor(ContextCompat.getColor(this,R.color.black_1F272B));
        } else {
            mBottomDelete.setClickable(false);
            mBottomDelete.setTextColor(ContextCompat.getColor(this,R.color.gray_999999));
        }
        updateSelectedAll(isSelectedAll);
    }

    private void updateSelectedAll(boolean isSelectedAll) {
        // setCompoundDrawables does not size the drawable itself, so the bounds are set to its
        // minimum size first.
        Drawable drawable = ContextCompat.getDrawable(mContext,isSelectedAll?R.drawable.icon_edit_selected:R.drawable.icon_edit_unselected);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        mBottomSelectedAll.setCompoundDrawables(drawable,null,null,null);
    }

    @Override
    public void operatorDone() {
        operatorCancelText();
    }

    @Override
    public void operatorEdit(int itemSize) {
        // An empty list (itemSize 0 or less) greys out edit and makes it unclickable, so edit mode
        // cannot be entered with nothing to edit.
        mBottomEdit.setTextColor(ContextCompat.getColor(mContext,itemSize<=0?R.color.gray_999999:R.color.black_1F272B));
        mBottomEdit.setClickable(itemSize > 0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus shows the search icons and keyboard and hides the bottom bar; losing focus
        // reverses this.
        mSearchBack.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        mSearchClear.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        if (hasFocus) {
            showInputMethod();
            mBottombarContainer.setVisibility(View.GONE);
        } else {
            hideInputMethod();
            // The bar returns after 60 ms and only if the bookmark page is still current when the
            // runnable runs. This stops it reappearing on the history page after a page switch.
            HandlerUtils.postOnMainThreadDelay(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentPosition == POSITION_BOOKMARK) {
                        mBottombarContainer.setVisibility(View.VISIBLE);
                    }
                }
            },60);
        }
        // The field is emptied on both focus gain and focus loss. This fires afterTextChanged, so
        // the current fragment receives state 2 (focused, empty) or 1 (not focused).
        mSearchEditText.setText("");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The search state is derived from focus and text. For example, typing "a" while focused
        // sends 0, and emptying the field while focused sends 2.
        String inputKey = s.toString();
        if (mAdapter != null) {
            BaseFragment fragment = mAdapter.getCurrentFragment();
            if (fragment != null) {
                // search state: 0 = focused with text, 2 = focused and empty, 1 = not focused
                fragment.updateSearchData(inputKey,mSearchEditText.hasFocus()? !TextUtils.isEmpty(inputKey)?0:2:1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: first clear search focus, then leave edit mode, then
        // delegate to the bookmark fragment while its stack is non-empty, and otherwise finish.
        if (mSearchEditText.hasFocus()) {
            mSearchEditText.clearFocus();
        } else if (mAdapter != null) {
            if (mAdapter.getCurrentFragment() instanceof BookmarkFragment) {
                if (mBookmarkFragment != null) {
                    if (mBookmarkFragment.isEdit()) {
                        // This repeats operatorCancelText step by step in a different order,
                        // ending with the bottom bar recomputed.
                        mBookmarkFragment.setOnBottomCancel();
                        updateSelectedAll(false);
                        mViewPager.setScanScroll(true);
                        setMagicIndicatorClick(true);
                        setBottombarVisible(POSITION_BOOKMARK);
                    }else if (mBookmarkFragment.getStackSize() <= 0) {
                        finish();
                    }else {
                        mBookmarkFragment.onBackPress();
                    }
                }
            }else {
                // The history page, or no current fragment yet, simply finishes.
                finish();
            }
        }
    }

    /**
     * The keyboard is requested for the search field only if the system input service is
     * available.
     */
    public void showInputMethod() {
        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(mSearchEditText, 0);
        }
    }

    /**
     * The keyboard is hidden through the search field's window token; nothing happens if the
     * service or the field is missing.
     */
    public void hideInputMethod() {
        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && mSearchEditText != null) {
            manager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        }
    }

    /**
     * Supplies one fragment per tab, caches it, and records which page the pager last made primary
     * so that search and back handling can target it.
     */
    private class UniteAdapter extends FragmentPagerAdapter {
        /**
         * Fragments are cached per position, so repeated getItem calls return the same instance.
         * mBookmarkFragment and mHistoryFragment are set only in this adapter, which is why the rest
         * of the activity checks them for null.
         */
        private SparseArray<BaseFragment> mSparseArray = new SparseArray<>(4);
        private BaseFragment mCurrentFragment;

        public UniteAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Any position other than the two constants leaves fragment null, and null is returned.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = mSparseArray.get(position);
            if (fragment == null) {
                switch (position) {
                    case POSITION_BOOKMARK:
                        mBookmarkFragment = BookmarkFragment.newInstance();
                        mBookmarkFragment.setSelectedListener(UniteActivity.this);
                        mBookmarkFragment.setBookmarkOperatorListener(UniteActivity.this);
                        fragment =mBookmarkFragment;
                        mSparseArray.put(POSITION_BOOKMARK,mBookmarkFragment);
                        break;
                    case POSITION_HISTORY:
                        mHistoryFragment = HistoryFragment.newInstance();
                        fragment =mHistoryFragment;
                        mSparseArray.put(POSITION_HISTORY,mHistoryFragment);
                        break;
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated activity gets its saved fragments back here without getItem; they are
            // recorded and wired as getItem does.
            Object fragment = super.instantiateItem(container, position);
            // Identity comparison: a fragment that getItem already cached is skipped, and only a
            // restored instance gets recorded and wired.
            if (mSparseArray.get(position) != fragment) {
                mSparseArray.put(position, (BaseFragment) fragment);
                if (fragment instanceof BookmarkFragment) {
                    mBookmarkFragment = (BookmarkFragment) fragment;
                    mBookmarkFragment.setSelectedListener(UniteActivity.this);
                    mBookmarkFragment.setBookmarkOperatorListener(UniteActivity.this);
                } else if (fragment instanceof HistoryFragment) {
                    mHistoryFragment = (HistoryFragment) fragment;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mTabIds.length;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this with the page it treats as current; until its first call,
            // getCurrentFragment returns null.
            mCurrentFragment = (BaseFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public BaseFragment getCurrentFragment() {
            return mCurrentFragment;
        }
    }

}
