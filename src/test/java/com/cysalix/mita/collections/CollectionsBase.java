package com.cysalix.mita.collections;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysalix.mita.AppTestBase;
import com.cysalix.mita.R;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.main.MainActivity;
import com.cysalix.mita.business.main.collection.MainCollectionFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.State;

/**
 * Shared steps of the collection tests: the collection tab of a logged-in user, rows found by
 * their name, screens opened from the intents the app starts.
 */
@Config(qualifiers = "w411dp-h3000dp")
abstract class CollectionsBase extends AppTestBase {

    static final String OWNER = "13800000001";
    static final String FRIEND = "13800000002";
    static final String VERIFIED = "13800000003";

    /** Starts the app, logs mobile in and opens the collection tab; returns the tab's view. */
    static View collectionTab(String mobile) {
        MainActivity main = startFromSplash();
        loginAs(mobile);
        return collectionTab(main);
    }

    /** Another user logs in on the running app; the main screen opens again on the collection tab. */
    static View switchUser(String mobile) {
        AccountManager.getInstance().userLogout();
        loginAs(mobile);
        return collectionTab(launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)));
    }

    /** Opens the collection tab of main; returns the tab's view. */
    static View collectionTab(MainActivity main) {
        main.findViewById(R.id.tab_collection).performClick();
        return main.getSupportFragmentManager().findFragmentByTag(MainCollectionFragment.class.getName()).getView();
    }

    /** The row of the visible list under root whose name view (nameId) reads name. */
    static View row(View root, int nameId, String name) {
        View[] found = new View[1];
        idleUntil(() -> (found[0] = find(root, nameId, name)) != null, 10000);
        assertNotNull("no row " + name, found[0]);
        return found[0];
    }

    static View find(View v, int nameId, String name) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getParent() instanceof RecyclerView) {
            TextView label = v.findViewById(nameId);
            return label != null && name.equals(label.getText().toString()) ? v : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), nameId, name);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The visible texts under v, in order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Opens the screen an intent the app started names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> open(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Waits for the toast with this text. */
    static boolean toasted(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static State state() {
        return server.state();
    }
}
