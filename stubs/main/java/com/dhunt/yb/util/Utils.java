/*
 * Stand-in for the com.dhunt.yb utility library, which no registry serves: the one helper the
 * app calls.
 */
package com.dhunt.yb.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

public class Utils {

    /**
     * Removes every fragment the activity's support FragmentManager holds, such as those the
     * system restored after a recreation, so the activity can add fresh ones.
     */
    public static void clearAllFragments(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        if (fragments.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        // at once, so a lookup by tag right after no longer finds them
        transaction.commitNowAllowingStateLoss();
    }
}
