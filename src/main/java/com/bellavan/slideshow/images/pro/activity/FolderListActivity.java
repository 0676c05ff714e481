/*
 * Shows the folder list screen by inflating a layout and adding a FolderListFragment into its
 * folder_fragment container.
 */
package com.bellavan.slideshow.images.pro.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.bellavan.slideshow.images.pro.R;
import com.bellavan.slideshow.images.pro.fragment.FolderListFragment;

/**
 * showing list of folders with its content
 *
 */

public class FolderListActivity extends Activity {

    /**
     * Tag the fragment is added under, so FragmentManager.findFragmentByTag can locate it.
     */
    private static final String TAG = FolderListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_list_layout);
        FragmentManager fmgr = getFragmentManager();
        FragmentTransaction ftr = fmgr.beginTransaction();
        ftr.add(R.id.folder_fragment, new FolderListFragment(), TAG);
        ftr.commit();
    }
}
