/*
 * Lists the user's own cover images; a tile whose bean has no file path is the "add" tile. Binding
 * decodes each tile's image file on every bind and colours the tiles by the night-mode flag fixed
 * at construction. A plain tap on position 0 reports an add request. A tap on a tile's delete view
 * removes that image file and that list entry, then reports the change. Both events go through the
 * optional LocalCoverCallback.
 */
package app.browser.module.homeview.widget.cover;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.braranor.browser.R;
import com.braranor.browser.homeview.home.cover.HomeCoverBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.io.File;
import java.util.List;

/**
 * The local covers: the first tile (the placeholder, no file) adds a cover; the others show their
 * image file, each with a delete that removes the file and the tile.
 */
public class CoverLocalAdapter extends BaseQuickAdapter<HomeCoverBean, BaseViewHolder> {
    private final Context mContext;
    private final boolean mNightMode;
    private LocalCoverCallback mCallback;

    public CoverLocalAdapter(Context context, boolean nightMode) {
        super(R.layout.item_cover_local, null);
        mContext = context;
        mNightMode = nightMode;
        // Only position 0 reacts to a plain tap, so the add placeholder has to be first in the
        // list; taps on image tiles do nothing.
        setOnItemClickListener((adapter, view, position) -> {
            if (position == 0 && mCallback != null) {
                mCallback.onAddClick();
            }
        });
        // Only image tiles register their delete view, so this runs just for them. Removing from
        // getData() also shrinks the caller's list, and the full redraw renumbers the tiles that
        // follow.
        setOnItemChildClickListener((adapter, view, position) -> {
            new File(getItem(position).getFilePath()).delete();
            getData().remove(position);
            notifyDataSetChanged();
            if (mCallback != null) {
                mCallback.onLocalCoverCleared();
            }
        });
    }

    /** Shows the given list itself, so a delete removes the item from it. */
    public void setData(List<HomeCoverBean> data) {
        setNewData(data);
    }

    public void setLocalCoverCallback(LocalCoverCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeCoverBean item) {
        // A null file path marks the add tile: it shows no image, shows its hint text and hides
        // its delete view.
        boolean add = item.getFilePath() == null;
        ImageView image = helper.getView(R.id.cover_local_image);
        // The file is decoded on the main thread at full size each time the tile is bound.
        image.setImageBitmap(add ? null : BitmapFactory.decodeFile(item.getFilePath()));
        image.setBackgroundColor(ContextCompat.getColor(mContext, mNightMode ? R.color.dark_333333 : R.color.gray_EEF3FB));
        TextView addText = helper.getView(R.id.cover_local_add);
        addText.setVisibility(add ? View.VISIBLE : View.GONE);
        addText.setTextColor(ContextCompat.getColor(mContext, mNightMode ? R.color.public_night_mode_text : R.color.dark_333333));
        helper.getView(R.id.cover_local_delete).setVisibility(add ? View.GONE : View.VISIBLE);
        // The delete view is registered only on image tiles, so the hidden delete view of the add
        // tile never reaches the child-click handler.
        if (!add) {
            helper.addOnClickListener(R.id.cover_local_delete);
        }
    }
}
