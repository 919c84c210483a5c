/*
 * A RecyclerView listing message entries, one row per MsgInfoData showing its time as HH:mm:ss and
 * its type, with the first row in bold. init creates its own vertical LinearLayoutManager and
 * adapter, so callers only pass data through updateData. The adapter copies each new list and
 * rebinds every row.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.norlelor.look_core.R;
import hk.norlelor.look_core.data.MsgInfoData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class MsgInfoView extends RecyclerView {

    private MsgInfoAdapter mAdapter;
    private LayoutManager mLayoutManager;

    public MsgInfoView(Context context) {
        super(context);
        init(context);
    }

    public MsgInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MsgInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so data
        // changes do not trigger a resize of this view.
        setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        setLayoutManager(mLayoutManager);
        mAdapter = new MsgInfoAdapter();
        setAdapter(mAdapter);
    }

    public void updateData(List<MsgInfoData> data) {
        mAdapter.updateData(data);
    }

    private static class MsgInfoAdapter extends RecyclerView.Adapter<MsgInfoAdapter.MyViewHolder> {

        /**
         * The adapter owns this list; updateData copies into it, so later changes to the caller's
         * list show only on the next updateData call. A null list passed to updateData throws at
         * addAll.
         */
        private List<MsgInfoData> mData = new ArrayList<>();

        public static class MyViewHolder extends RecyclerView.ViewHolder {

            public MsgInfoItem mView;

            public MyViewHolder(MsgInfoItem itemView) {
                super(itemView);
                mView = itemView;
            }

        }

        public MsgInfoAdapter() { }

        public void updateData(List<MsgInfoData> data) {
            mData.clear();
            mData.addAll(data);
            // Rebinds every row without item animations, even if only one entry changed.
            notifyDataSetChanged();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are built in code rather than inflated from a row layout, and viewType is
            // ignored because every row is the same kind.
            return new MyViewHolder(new MsgInfoItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Only the entry at position 0 is drawn in bold.
            holder.mView.set(mData.get(position), position == 0);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        public static class MsgInfoItem extends LinearLayout {

            public TextView mTimeView;
            public TextView mTypeView;

            public MsgInfoItem(Context context) {
                super(context);
                init(context);
            }

            public MsgInfoItem(Context context, AttributeSet attrs) {
                super(context, attrs);
                init(context);
            }

            public MsgInfoItem(Context context, AttributeSet attrs, int defStyleAttr) {
                super(context, attrs, defStyleAttr);
                init(context);
            }

            private void init(Context context) {
                LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                View rootView = inflater.inflate(R.layout.msg_info_item, this);
                setOrientation(VERTICAL);
                mTimeView = rootView.findViewById(R.id.id_item_time);
                mTypeView = rootView.findViewById(R.id.id_item_type);
            }

            public void set(MsgInfoData data, boolean isFirst) {
                // A null entry leaves the row showing whatever its recycled view last displayed.
                if (data != null) {
                    mTimeView.setText(parseTime(data.mMsgTime));
                    mTypeView.setText(data.mMsgType);
                    // Both branches set a typeface because rows are recycled; without the NORMAL
                    // branch, a view that once held the first row would stay bold.
                    if (isFirst) {
                        mTimeView.setTypeface(null, Typeface.BOLD);
                        mTypeView.setTypeface(null, Typeface.BOLD);
                    } else {
                        mTimeView.setTypeface(null, Typeface.NORMAL);
                        mTypeView.setTypeface(null, Typeface.NORMAL);
                    }
                }
            }

            private String parseTime(long time) {
                // A new formatter is built on each call and uses the default locale and time zone;
                // only the time of day is kept, so 0 milliseconds formats as 00:00:00 when the
                // zone is UTC.
                SimpleDateFormat dataFormat = new SimpleDateFormat("HH:mm:ss");
                return dataFormat.format(new Date(time));
            }

        }

    }
}
