/*
 * Contract for driving one content item: the caller supplies data, bounds and download status,
 * obtains the Android view, attaches or detaches it, and forwards keyboard and back-key events.
 */
package hk.norlelor.look_core.ui.components;

import android.view.View;

import look.model.ContentType;
import look.model.ui.PayloadDownloadStatus;
import look.model.ui.UIContentData;
import look.ui.Bounds;

public interface ComponentAdapter {

    ContentType getType();

    UIContentData getData();

    void setListener(ComponentListener listener);

    void updateBounds(Bounds bounds);

    void updateData(UIContentData data);

    void updateDownloadStatus(PayloadDownloadStatus status);

    View getView();

    void attachView();

    void detachView(boolean destroy);

    void handleKeyboard(boolean isOpened, int size);

    boolean onBackKeyPressed();
}
