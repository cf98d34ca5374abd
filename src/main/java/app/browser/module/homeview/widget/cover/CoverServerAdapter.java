/*
 * Lists the server covers as plain coloured tiles that show only a title, and marks one of them as
 * selected. A tap makes that cover the only selected one and redraws the list. It then saves the
 * cover's title through the home background provider as the cover mode and passes the same title
 * to the optional listener. Colours follow the night-mode flag, which is fixed at construction.
 */
package app.browser.module.homeview.widget.cover;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.braranor.browser.R;
import com.braranor.browser.dataprovider.DataProvider;
import com.braranor.browser.homeview.home.cover.HomeCoverBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * The server covers. Only their URLs are known and nothing is fetched, so each shows a plain
 * placeholder with its title. A tap selects the cover and stores its name as the cover mode.
 */
public class CoverServerAdapter extends BaseQuickAdapter<HomeCoverBean, BaseViewHolder> {
    private final Context mContext;
    private final boolean mNightMode;
    private ItemClickListener mItemClickListener;

    public interface ItemClickListener {
        void onItemClick(String coverName);
    }

    public CoverServerAdapter(Context context, boolean nightMode) {
        super(R.layout.item_cover_server, null);
        mContext = context;
        mNightMode = nightMode;
        // Selection is exclusive and compared by reference, so each time exactly the tapped bean
        // ends up selected. Example: with beans A, B, C and a tap on C, the flags become false,
        // false, true.
        setOnItemClickListener((adapter, view, position) -> {
            HomeCoverBean selected = getItem(position);
            for (HomeCoverBean bean : getData()) {
                bean.setSelected(bean == selected);
            }
            notifyDataSetChanged();
            // The title is saved before the listener runs, and apply() updates the in-memory
            // preferences at once. A listener that reads getCoverSelectedMode therefore already
            // gets the new name.
            DataProvider.getInstance().getHomeBgProvider().setCoverSelectedMode(selected.getTitle());
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(selected.getTitle());
            }
        });
    }

    public void setData(List<HomeCoverBean> data) {
        setNewData(data);
    }

    public void setItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeCoverBean item) {
        TextView title = helper.getView(R.id.cover_server_title);
        title.setText(item.getTitle());
        title.setTextColor(ContextCompat.getColor(mContext, mNightMode ? R.color.public_night_mode_text : R.color.dark_333333));
        helper.getView(R.id.cover_server_image).setBackgroundColor(ContextCompat.getColor(mContext,
                mNightMode ? R.color.dark_333333 : R.color.gray_EEF3FB));
        // The selected mark shows only on the bean whose flag is set; the tap handler keeps that
        // to at most one bean.
        helper.getView(R.id.cover_server_selected).setVisibility(item.isSelected() ? TextView.VISIBLE : TextView.GONE);
    }
}
