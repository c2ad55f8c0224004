/*
 * A list-fragment base that follows the same pattern as the plain fragment base. It registers on
 * the event bus when attached and unregisters when detached. Its title and error helpers reach the
 * host activity and skip silently when the host lacks the required type.
 */
package com.pelbevio.core.libs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quaberex.libraries.application.CustomActivity;
import com.quaberex.libraries.application.CustomListFragment;
import com.quaberex.libraries.communication.ErrorMessage;
import com.quaberex.libraries.events.EventBus;
import com.quaberex.libraries.interfaces.AlertActivity;
import com.pelbevio.core.R;

import java.util.ArrayList;

public class MyCustomListFragment extends CustomListFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getInstance().register(this);
    }

    /**
     * Only a CustomActivity host whose action_bar_title is a TextView gets the new text. Any other
     * host or view is ignored.
     */
    public void setTitle(String newTitle) {
        Activity currentActivity = this.getActivity();
        if (currentActivity instanceof CustomActivity) {
            View actionBarHome = ((CustomActivity) currentActivity).getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);

            if (actionBarHome instanceof TextView) {
                ((TextView) actionBarHome).setText(newTitle);
            }
        }
    }

    protected void showErrors(ArrayList<ErrorMessage> errors) {
        if (this.getActivity() instanceof AlertActivity) {
            ((AlertActivity) this.getActivity()).showAlerts(errors);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getInstance().unregister(this);
    }
}
