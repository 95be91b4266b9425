/*
 * Base for the login screen fragments. One method swaps in another fragment with slide animations
 * in the same container; the other closes the host activity.
 */
package com.solmetor.eyudomesticsdk.core.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.solmetor.eyudomesticsdk.activity.ResourceUtil;

/** A login screen fragment; the screens replace each other in the host's container. */
public class BaseFragment extends Fragment {

    public void replaceFragmentToActivity(Fragment fragment, boolean addToBackStack) {
        // A detached fragment has no manager, so the call then does nothing, as it also does for a
        // null fragment.
        if (getFragmentManager() == null || fragment == null) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(ResourceUtil.getAnimId(getActivity(), "eyu_right_in"),
                ResourceUtil.getAnimId(getActivity(), "eyu_left_out"),
                ResourceUtil.getAnimId(getActivity(), "eyu_left_in"),
                ResourceUtil.getAnimId(getActivity(), "eyu_right_out"));
        // getId is the id of the container that holds this fragment, so the new fragment takes its
        // place.
        transaction.replace(getId(), fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Does not throw after the state is saved, but such a change can be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
