/*
 * Supplies an ImageComponent as this adapter's view. Between attachView and detachView it also
 * listens to the label manager, so that any change to label data redraws the component with its
 * current data.
 */
package hk.norlelor.look_core.ui.components.image;

import hk.norlelor.look_core.CoreApplication;
import hk.norlelor.look_core.managers.LabelManager;
import hk.norlelor.look_core.ui.components.common.BaseComponentAdapter;

public class ImageAdapter extends BaseComponentAdapter implements LabelManager.Listener {
    //region Init

    @Override
    protected void initView() {
        ImageComponent imageView = new ImageComponent(CoreApplication.getContext());
        imageView.setListener(this);
        this.mView = imageView;
    }

    @Override
    public void attachView() {
        super.attachView();
        CoreApplication.getLabelManager().addListener(this);
    }

    @Override
    public void detachView(boolean destroyView) {
        super.detachView(destroyView);
        CoreApplication.getLabelManager().removeListener(this);
    }
    //endregion

    //region LabelManager.Listener
    @Override
    public void onLabelDataUpdated() {
        // View.post queues the redraw on the UI thread, so updateData runs there no matter which
        // thread delivers the label notification.
        mView.getViewToRunOnUIThread().post(() -> mView.updateData(mData));
    }
    //endregion
}
