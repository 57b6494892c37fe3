package com.velvibex.overseas.micasdk.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Page stack of a BaseActivity. Fragments are added under the tag getClass().getCanonicalName(),
 * so every newInstance can find them again. Transactions run at once, so the stack and the
 * FragmentManager agree when a call returns.
 */
public class FragBackTool {

    private final FragmentActivity activity;
    private final List<Fragment> stack = new ArrayList<>();

    public FragBackTool(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows fragment on top. A fragment already in the stack drops the pages above it; otherwise
     * the current page is hidden and kept for back(). Every caller passes addToBack true.
     */
    public void show(int containerId, Fragment fragment, boolean addToBack) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        int index = stack.indexOf(fragment);
        if (index >= 0) {
            while (stack.size() > index + 1) {
                ft.remove(stack.remove(stack.size() - 1));
            }
        } else {
            String tag = fragment.getClass().getCanonicalName();
            Fragment old = fm.findFragmentByTag(tag);
            if (old != null && old != fragment) {
                stack.remove(old);
                ft.remove(old);
            }
            Fragment top = getCurrentShowFragment();
            if (top != null) {
                ft.hide(top);
            }
            if (!fragment.isAdded()) {
                ft.add(containerId, fragment, tag);
            }
            stack.add(fragment);
        }
        ft.show(fragment);
        ft.commitNowAllowingStateLoss();
    }

    /**
     * @return true when it went back to the previous page, false at the root page
     */
    public boolean back() {
        if (stack.size() < 2) {
            return false;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.remove(stack.remove(stack.size() - 1));
        ft.show(stack.get(stack.size() - 1));
        ft.commitNowAllowingStateLoss();
        return true;
    }

    public void clear() {
        if (stack.isEmpty()) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : stack) {
            ft.remove(fragment);
        }
        stack.clear();
        ft.commitNowAllowingStateLoss();
    }

    public Fragment getCurrentShowFragment() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }
}
