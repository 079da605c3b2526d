/*
 * Switches the main screen among three tab fragments sharing one container. Each fragment is
 * created once, tagged with its class name, and afterwards only hidden or shown. onTab hides every
 * tab fragment found by tag, then adds or shows the chosen one, and both steps commit immediately
 * with state loss allowed. lastTab keeps the last requested index, so selecting the same tab again
 * does nothing.
 */
package com.cysalix.mita.business.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.main.collection.MainCollectionFragment;
import com.cysalix.mita.business.main.home.fragment.MainHomeFragment;
import com.cysalix.mita.business.main.mine.MainMineContentFragment;
import com.cysalix.mita.business.main.mine.MainMineFragment;
import com.cysalix.mita.business.main.mine.MainMineUnAuthorizedFragment;
import com.cysalix.mita.entity.UserInfo;

public class MainContentFragmentSwitcher {
    public static final int TAB_HOME = 0;
    public static final int TAB_COLLECTION = 1;
    public static final int TAB_MINE = 2;

    /**
     * Starts at -1 so the first onTab call goes ahead for any index.
     */
    private int lastTab = -1;

    public void onTab(FragmentManager manager, int container, int tabIndex) {
        if (lastTab == tabIndex) {
            return;
        }

        // Recorded before the switch, so an index outside 0 to 2 still hides every tab and is
        // remembered; repeating it is then ignored.
        lastTab = tabIndex;
        hideAllFragment(manager);
        switch (tabIndex) {
            case TAB_HOME:
                createOrShowFragmentByTag(manager, container, MainHomeFragment.class);
                break;
            case TAB_COLLECTION:
                createOrShowFragmentByTag(manager, container, MainCollectionFragment.class);
                break;
            case TAB_MINE:
                createOrShowFragmentByTag(manager, container, MainMineContentFragment.class);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the fragment by its class name tag and, if none exists, builds it with the
     * no-argument constructor; if that throws, the error is printed and nothing is added, leaving
     * every tab hidden.
     */
    private void createOrShowFragmentByTag(FragmentManager manager, int container, Class<?> clz) {
        Fragment fragment = manager.findFragmentByTag(clz.getName());

        if (fragment == null) {
            try {
                fragment = (Fragment) clz.newInstance();
                manager.beginTransaction()
                        .add(container, fragment, clz.getName())
                        .show(fragment)
                        .commitNowAllowingStateLoss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            manager.beginTransaction()
                    .show(fragment)
                    .commitNowAllowingStateLoss();
        }
    }

    /**
     * Only the three tab classes are looked up by tag; the commit is skipped when none exists yet,
     * as on the first call.
     */
    private void hideAllFragment(FragmentManager manager) {
        Fragment homeFragment = manager.findFragmentByTag(MainHomeFragment.class.getName());
        Fragment collectionFragment = manager.findFragmentByTag(MainCollectionFragment.class.getName());
        Fragment mineFragment = manager.findFragmentByTag(MainMineContentFragment.class.getName());

        FragmentTransaction transaction = manager.beginTransaction();
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (collectionFragment != null) {
            transaction.hide(collectionFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
        if (!transaction.isEmpty()) {
            transaction.commitNowAllowingStateLoss();
        }
    }

    /**
     * Gives MainMineFragment when the stored profile has identityStatus 1, and the unauthorized
     * fragment otherwise, including when no profile is stored.
     */
    private Class<?> getMineFragmentClazz() {
        UserInfo userInfo = AccountManager.getInstance().userInfoLiveData.getValue();
        if (userInfo != null && userInfo.identityStatus == 1) {
            return MainMineFragment.class;
        } else {
            return MainMineUnAuthorizedFragment.class;
        }
    }
}
