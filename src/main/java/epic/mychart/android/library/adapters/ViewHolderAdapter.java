package epic.mychart.android.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * A list adapter whose rows are inflated from one layout; each row's views are looked up once into a
 * holder kept as the row's tag, then bound for each item shown.
 */
public abstract class ViewHolderAdapter<T> extends ArrayAdapter<T> {

    protected final Context context;
    private final int layoutId;

    public ViewHolderAdapter(Context context, int layoutId, List<T> objects) {
        super(context, layoutId, objects);
        this.context = context;
        this.layoutId = layoutId;
    }

    protected abstract Object createViewHolder(View view);

    protected abstract void bindView(int position, T item, Object viewHolder, Context context);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutId, parent, false);
            view.setTag(createViewHolder(view));
        }
        bindView(position, getItem(position), view.getTag(), context);
        return view;
    }
}
