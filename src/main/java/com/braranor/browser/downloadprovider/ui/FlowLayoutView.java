/*
 * A collapsible tag strip: TagAdapter shows the items inside a TagFlowLayout, limited to two lines
 * until the more toggle expands them, with an add button and at most one selected tag. Clicks and
 * long clicks on a tag run the same selection logic, which asks FlowListener.onFlowClick first and
 * changes the highlight only when it returns true. The selection is tracked by the tag's View in
 * selectedView. The items list is refilled by setItems and passed to the adapter. Source is read
 * when setItems and setAddVisible run, so setSource must come first to affect them.
 */
package com.braranor.browser.downloadprovider.ui;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.commonview.R;
import com.braranor.commonview.flow.FlowAdapter;
import com.braranor.commonview.flow.FlowLayout;
import com.braranor.commonview.flow.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutView<T> extends LinearLayout implements View.OnClickListener, FlowLayout.OnExpandShowListener {
    private Context context;
    private TagFlowLayout tagLayout;
    private TextView moreView;
    private LinearLayout toolbar;
    private LinearLayout addContainer;
    private View selectedView;
    /**
     * The same list object is given to the adapter in init and again through setData in setItems.
     */
    private List<T> items = new ArrayList<>();
    private FlowAdapter<T> adapter;
    private int source;

    public FlowLayoutView(Context context) {
        super(context);
        init(context);
    }

    public FlowLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlowLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Null until setOnFlowLayoutEvent is called; while null, tag clicks return false and the add
     * button does nothing.
     */
    private FlowListener listener;

    public interface FlowListener {
        /**
         * currentItem is the tag being selected, or empty when the selected tag is tapped again to
         * deselect it; addItem is the tapped tag. Returning false leaves the highlight unchanged.
         */
        boolean onFlowClick(String currentItem, String addItem);

        /**
         * The add button calls this with true.
         */
        void onFlowAddStart(boolean first);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_flow_view, this);
        setOrientation(VERTICAL);
        toolbar = findViewById(R.id.flow_toolbar);
        addContainer = findViewById(R.id.flow_toolbar_add_container);
        addContainer.setOnClickListener(this);
        moreView = findViewById(R.id.view_more);
        moreView.setOnClickListener(this);
        tagLayout = findViewById(R.id.flow_layout_tag);
        tagLayout.setOnExpandShowListener(this);
        adapter = new TagAdapter(items);
        tagLayout.setAdapter(adapter);
        // Starts collapsed: status 0 limits the layout to two lines.
        setMoreView(0);

        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {

                try {
                    if (view == null || listener == null) {
                        return false;
                    }
                    // Tapping the selected tag again asks to deselect by passing an empty current
                    // item; the highlight is reset only on acceptance, but selectedView is cleared
                    // either way.
                    if (selectedView == view) {
                        boolean isSuccess = listener.onFlowClick("", (String) items.get(position));
                        if (selectedView != null && isSuccess) {
                            selectedView.setBackgroundResource(R.drawable.flow_bg);
                            ((TextView) selectedView).setTextColor(ContextCompat.getColor(context, R.color.dark_414141));
                        }
                        selectedView = null;
                    } else {
                        boolean isSuccess ;
                        // When position is past the end of items, the listener is skipped and the
                        // tap counts as accepted.
                        if (items != null && items.size() > position) {
                            isSuccess = listener.onFlowClick((String) items.get(position), (String) items.get(position));
                        }else {
                            isSuccess = true;
                        }
                        // The new tag is highlighted, the old one reset and the selection moved
                        // only on acceptance; on refusal the old tag stays selected.
                        if (isSuccess) {
                            view.setBackgroundResource(R.drawable.flow_select_bg);
                            ((TextView) view).setTextColor(ContextCompat.getColor(context, R.color.white));
                        }
                        if (selectedView != null && isSuccess) {
                            selectedView.setBackgroundResource(R.drawable.flow_bg);
                            ((TextView) selectedView).setTextColor(ContextCompat.getColor(context, R.color.dark_414141));
                        }
                        if (isSuccess) {
                            selectedView = view;
                        }
                    }
                }catch (Exception e){

                }
                // Returns true for every tap that reaches the listener check, including one the
                // listener refuses.
                return true;
            }
        });
        // Long clicks repeat the click logic, so a long press selects or deselects a tag the same
        // way a tap does.
        tagLayout.setOnTagLongClickListener(new TagFlowLayout.OnTagLongClickListener() {
            @Override
            public boolean onTagLongClick(View view, int position, FlowLayout parent) {
                if (view == null || listener == null) {
                    return false;
                }

                try {
                if (selectedView == view) {
                    boolean isSuccess = listener.onFlowClick("", (String) items.get(position));
                    if (selectedView != null && isSuccess) {
                        selectedView.setBackgroundResource(R.drawable.flow_bg);
                        ((TextView) selectedView).setTextColor(ContextCompat.getColor(context, R.color.dark_414141));
                    }
                    selectedView = null;
                } else {
                    boolean isSuccess ;
                    if (items != null && items.size() > position) {
                        isSuccess = listener.onFlowClick((String) items.get(position), (String) items.get(position));
                    }else {
                        isSuccess = true;
                    }
                    if (isSuccess) {
                        view.setBackgroundResource(R.drawable.flow_select_bg);
                        ((TextView) view).setTextColor(ContextCompat.getColor(context, R.color.white));
                    }
                    if (selectedView != null && isSuccess) {
                        selectedView.setBackgroundResource(R.drawable.flow_bg);
                        ((TextView) selectedView).setTextColor(ContextCompat.getColor(context, R.color.dark_414141));
                    }
                    if (isSuccess) {
                        selectedView = view;
                    }
                }
                }catch (Exception e){

                }
                return true;
            }
        });
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Replaces the shown items; hides the view when empty unless source is 4.
     */
    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null && !newItems.isEmpty()) {
            items.addAll(newItems);
        }
        if (adapter != null)
            adapter.setData(items);
        // For source 4, both visibilities are left as they are, whatever the item count.
        if (source != 4) {
            if (items.isEmpty()) {
                toolbar.setVisibility(GONE);
                setVisibility(GONE);
            } else {
                toolbar.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
            }
        }
    }

    public void setAddVisible(boolean canAdd) {
        if (source == 4) {
            addContainer.setVisibility(VISIBLE);
        }else {
            // For source 4 the add button is always shown and canAdd is ignored.
            addContainer.setVisibility(canAdd ? VISIBLE : GONE);
        }
    }

    @Override
    public void onExpandShow(boolean newLine) {
        // The more toggle is shown whatever newLine is, and this view never hides it again.
        moreView.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == moreView) {
            // The tag holds the status set in setMoreView, 0 for collapsed and 1 for expanded; the
            // click flips it and asks the adapter to redraw under the new line limit.
            int viewStatus = (int) moreView.getTag();
            int inverseStatus = viewStatus == 0 ? 1 : 0;
            setMoreView(inverseStatus);
            if (adapter != null)
            adapter.notifyDataChanged();
        } else if (v == addContainer) {
            if (listener != null) {
                listener.onFlowAddStart(true);
            }
        }
    }

    public void setMoreView(int status) {
        moreView.setTag(status);
        moreView.setText(status == 0 ? R.string.show_more : R.string.close);
        // Expanded uses Integer.MAX_VALUE - 1 as an effectively unlimited line count.
        tagLayout.setLimitLineCount(status == 0 ? 2 : Integer.MAX_VALUE - 1);
    }

    public void setOnFlowLayoutEvent(FlowListener listener) {
        this.listener = listener;
    }

    class TagAdapter extends FlowAdapter<T> {

        public TagAdapter(List<T> mTagDatas) {
            super(mTagDatas);
        }

        @Override
        public View getView(FlowLayout parent, int position, T t) {
            TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.flow_item, parent, false);
            // Casts each item to String, so an item of any other type throws ClassCastException
            // here; the click handlers cast the same way.
            tv.setText((String)t);
            return tv;
        }
    }
}
