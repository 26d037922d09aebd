/*
 * Inflates one list row, stores itself as the row view's tag, and caches child views by id so a
 * lookup walks the row's view tree only until it finds a view. obtain either builds a holder for a
 * fresh row or pulls the existing holder back out of a recycled row's tag. The fluent setters then
 * resolve a child through findView and apply text, images, visibility, selection or click
 * handlers, returning the holder so calls can be chained.
 */
package net.rentavel.comm.pulltorefresh;

import app.util.ImageHelper;
import app.util.StringUtils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

//Universal ViewHolder for the Adapter
public class AdapterViewHolder {
    private final Context context;
    /**
     * Child views keyed by view id, filled lazily by findView and kept for the row's lifetime,
     * because a recycled row keeps its holder instead of being inflated again.
     */
    private final SparseArray<View> views;
    private int position;
    private final View itemView;

    public AdapterViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.views = new SparseArray<View>();
        this.context = context;
        itemView = LayoutInflater.from(this.context).inflate(layoutId, parent, false);
        // The tag is how obtain later recovers this holder from a recycled convertView.
        itemView.setTag(this);
        StringUtils.setOnClick(itemView, null);
    }

    public static AdapterViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new AdapterViewHolder(context, parent, layoutId, position);
        }

        // convertView must be a row created by this class, since any other tag fails this cast.
        // The recycled holder keeps its cached children, and only its position is updated.
        AdapterViewHolder holder = (AdapterViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    public View getItemView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        // A null result from findViewById is stored as well, and get returns null for it, so a
        // missing id is searched again on every call. The cast to T is unchecked and only fails
        // where the caller assigns the result to a different view type.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public AdapterViewHolder setImageUrl(int viewId, String url) {
        ImageView view = findView(viewId);
        ImageHelper.loadImage(context, view, url);
        return this;
    }

    public AdapterViewHolder setImageUrlStyled(int viewId, String url) {
        ImageView view = findView(viewId);
        ImageHelper.loadPlaceholder(context, view, url);
        return this;
    }

    public AdapterViewHolder setOnClick(int viewId, View.OnClickListener listener) {
        View view = findView(viewId);
        StringUtils.setOnClick(view, listener);
        return this;
    }

    /**
     * 设置视图可见性，可见时设置点击监听
     */
    public AdapterViewHolder setVisibleWithClick(int viewId, boolean visible, View.OnClickListener listener) {
        View view = findView(viewId);
        // The listener is set only when showing, so hiding the view leaves any earlier listener in
        // place.
        if (visible) {
            StringUtils.setOnClick(view, listener);
        }

        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public AdapterViewHolder setOnItemClick(View.OnClickListener listener) {
        StringUtils.setOnClick(getItemView(), listener);
        return this;
    }

    public AdapterViewHolder setImageUrlWithPlaceholder(int viewId, String url, int radius) {
        ImageView imageView = this.findView(viewId);
        ImageHelper.loadRoundUrl(context, imageView, url, radius);
        return this;
    }

    public AdapterViewHolder setSelected(int viewId, boolean selected) {
        View view = findView(viewId);
        view.setSelected(selected);
        return this;
    }

    public AdapterViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    public AdapterViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
