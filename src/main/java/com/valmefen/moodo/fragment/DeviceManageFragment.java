/*
 * Chooses which of the activity's two device fragments to show. Both are hidden first, then
 * DeviceListFragment is shown when TApplication.controlDevice is null or has an empty did, and
 * DeviceActionFragment otherwise.
 */
package com.valmefen.moodo.fragment;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.valmefen.moodo.R;
import com.valmefen.moodo.TApplication;

public class DeviceManageFragment extends BaseFragment {

    @Override
    protected View getViews() {
        return view_Parent = View.inflate(getActivity(), R.layout.fragment_device_manage, null);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void widgetListener() {

    }

    @Override
    protected void init() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        DeviceActionFragment deviceActionFragment = (DeviceActionFragment) fragmentManager
                .findFragmentById(R.id.fragment_action);
        DeviceListFragment deviceListFragment = (DeviceListFragment) fragmentManager
                .findFragmentById(R.id.fragment_list);

        // Each change is its own committed transaction, and FragmentManager applies commits in
        // order, so the later show overrides the earlier hide.
        fragmentManager.beginTransaction().hide(deviceActionFragment).commit();
        fragmentManager.beginTransaction().hide(deviceListFragment).commit();

        if (TApplication.controlDevice == null || TextUtils.isEmpty(TApplication.controlDevice.getDid())) {
            fragmentManager.beginTransaction().show(deviceListFragment).commit();
        } else {
            fragmentManager.beginTransaction().show(deviceActionFragment).commit();
        }
    }

    @Override
    public void initGetData() {

    }

}
