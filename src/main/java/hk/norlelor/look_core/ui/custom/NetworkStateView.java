/*
 * An overlay with network and socket status indicators above a list of recent messages. The public
 * setters store new state and call update(), which sets this view's visibility from mShow and each
 * part's visibility from mConfig, then pushes the stored status and messages into the child views.
 * Changes to config, network state or messages are applied only when they differ from what is
 * stored; show() always redraws. Messages are kept newest-first in mExtMsgs, and bounds from
 * GlobalLayoutManager are only stored.
 */
package hk.norlelor.look_core.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.R;
import hk.norlelor.look_core.data.Bounds;
import hk.norlelor.look_core.data.MsgInfoData;
import hk.norlelor.look_core.data.NetworkState;
import hk.norlelor.look_core.ui.GlobalLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class NetworkStateView extends LinearLayout implements GlobalLayoutManager.Listener {

    /**
     * Value equality on both flags lets setEnabled skip redraws for a config equal to the current
     * one.
     */
    public static final class Config {
        public boolean mStatusEnabled;
        public boolean mMsgInfoEnabled;

        public Config() { }

        public Config(boolean statusEnabled, boolean msgInfoEnabled) {
            mStatusEnabled = statusEnabled;
            mMsgInfoEnabled = msgInfoEnabled;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Config config = (Config) o;
            return mStatusEnabled == config.mStatusEnabled &&
                    mMsgInfoEnabled == config.mMsgInfoEnabled;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mStatusEnabled, mMsgInfoEnabled);
        }
    }

    private SimpleStatusView mNetworkStatusView;
    private SimpleStatusView mSocketStatusView;
    private MsgInfoView mMsgInfoView;
    private LinearLayout mStatusContainer;
    private Config mConfig;
    private NetworkState mNetworkState;
    private Bounds mBounds;
    private List<MsgInfoData> mExtMsgs;
    /**
     * Starts false, so until show(true) is called any update() hides the view.
     */
    private boolean mShow;

    public NetworkStateView(Context context) {
        super(context);
        mConfig = new Config();
        mNetworkState = new NetworkState(true, false);
        mBounds = new Bounds();
        mExtMsgs = new ArrayList<>();
        init(context);
    }

    public NetworkStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mConfig = new Config();
        mNetworkState = new NetworkState(true, false);
        mBounds = new Bounds();
        mExtMsgs = new ArrayList<>();
        init(context);
    }

    public NetworkStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mConfig = new Config();
        mNetworkState = new NetworkState(true, false);
        mBounds = new Bounds();
        mExtMsgs = new ArrayList<>();
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View rootView = inflater.inflate(R.layout.layout_network_state_view, this);

        mStatusContainer = rootView.findViewById(R.id.id_status_container);
        mNetworkStatusView = rootView.findViewById(R.id.id_network_view);
        mNetworkStatusView.setTitle("Network");
        mNetworkStatusView.setTitleColor(context.getResources().getColor(R.color.util_overlay_text_color));
        mNetworkStatusView.setTitleTextSize(15);
        mSocketStatusView = rootView.findViewById(R.id.id_socket_view);
        mSocketStatusView.setTitle("Socket");
        mSocketStatusView.setTitleColor(context.getResources().getColor(R.color.util_overlay_text_color));
        mSocketStatusView.setTitleTextSize(15);
        mMsgInfoView = rootView.findViewById(R.id.id_msg_info_view);

        setOrientation(VERTICAL);
        // Uses the private no-argument updateState to paint the starting statuses into the
        // indicators, without touching visibility.
        updateState();
    }

    public void setEnabled(Config config) {
        if (!mConfig.equals(config)) {
            mConfig = config;
            update();
        }
    }

    public void show(boolean show) {
        // Unlike the other setters, show() redraws even when the value is unchanged.
        mShow = show;
        update();
    }

    public void updateState(NetworkState state) {
        // Stores and redraws only when NetworkState.equals reports a difference.
        if (!mNetworkState.equals(state)) {
            mNetworkState = state;
            update();
        }
    }

    public void updateMsgInfo(List<MsgInfoData> data, boolean infoOnly) {
        // The toast shows the type of the caller's last entry, which becomes the first row after
        // reversal. It is shown only when infoOnly is set, message info is enabled and the list is
        // not empty, and it appears even while this view is hidden and whether or not the list
        // changed.
        if (infoOnly && mConfig.mMsgInfoEnabled && data.size() > 0) {
            Toast.makeText(CoreApplication.getContext(), data.get(data.size() - 1).mMsgType, Toast.LENGTH_SHORT).show();
        }
        // mExtMsgs is stored reversed, so the check compares against a reversed copy; for example,
        // data [a, b, c] is stored as [c, b, a], and passing [a, b, c] again compares equal and
        // skips the redraw.
        List<MsgInfoData> reversed = new ArrayList<>(data);
        Collections.reverse(reversed);
        if (!mExtMsgs.equals(reversed)) {
            mExtMsgs.clear();
            mExtMsgs.addAll(data);
            Collections.reverse(mExtMsgs);
            update();
        }
    }

    @Override
    public void onUpdateBounds(Bounds bounds) {
        if (!mBounds.equals(bounds)) {
            // Bounds are only stored; no redraw follows.
            mBounds = bounds;
        }
    }

    @Override
    public void onKeyboardChanged(boolean opened, int keyboardHeight) { }

    private void update() {
        // While hidden, the child views are not updated, but the stored state is pushed the next
        // time update() runs with mShow true.
        if (!mShow) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (mConfig.mStatusEnabled) {
                updateState();
                mStatusContainer.setVisibility(VISIBLE);
            } else {
                mStatusContainer.setVisibility(GONE);
            }
            if (mConfig.mMsgInfoEnabled) {
                // Hands over the newest-first list, which the adapter copies.
                updateMsgInfo();
                mMsgInfoView.setVisibility(VISIBLE);
            } else {
                mMsgInfoView.setVisibility(GONE);
            }
        }
    }

    private void updateState() {
        mNetworkStatusView.setStatus(mNetworkState.mNetworkStatus);
        mSocketStatusView.setStatus(mNetworkState.mSocketStatus);
    }

    private void updateMsgInfo() {
        mMsgInfoView.updateData(mExtMsgs);
    }
}
