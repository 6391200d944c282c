package com.dalnorel.testing;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The real LocalActivityManager launches children through ActivityThread.startActivityNow, which
 * fails under Robolectric (IPackageManager.getSdkSandboxPackageName unsupported). This shadow starts
 * each child with Robolectric's ActivityController instead (created, started, resumed, not attached
 * to a window of its own), so TabHost can put the child's decor view into the tab content. An
 * id started again with another intent gets a new activity, as with the real manager. As the real
 * manager in single mode, only the current child is resumed, and only while the group is: the
 * child left is paused, the child shown resumed, and the group's pause and resume reach it; the
 * group's destroy destroys every child.
 */
@SuppressWarnings("deprecation")
@Implements(LocalActivityManager.class)
public class RoboLocalActivityManager {
    @RealObject private LocalActivityManager real;
    private final Map<String, ActivityController<? extends Activity>> children =
            new HashMap<String, ActivityController<? extends Activity>>();
    private String currentId;
    private String resumedId;
    private boolean groupResumed;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        ActivityController<? extends Activity> c = children.get(id);
        if (resumedId != null && (!resumedId.equals(id) || c != null && !c.getIntent().filterEquals(intent))) {
            children.get(resumedId).pause();
            resumedId = null;
        }
        if (c != null && !c.getIntent().filterEquals(intent)) {
            // as the real manager does: another intent under the same id replaces the activity
            c.stop().destroy();
            c = null;
        }
        if (c == null) {
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            c = Robolectric.buildActivity(cls, intent);
            Activity parent = ReflectionHelpers.getField(real, "mParent");
            ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent);
            // the id the group routes the child's activity results by, as startActivityNow sets it
            ReflectionHelpers.setField(Activity.class, c.get(), "mEmbeddedID", id);
            c.create().start().postCreate(null);
            children.put(id, c);
        }
        currentId = id;
        if (groupResumed) {
            dispatchResume();
        }
        return c.get().getWindow();
    }

    @Implementation
    protected void dispatchResume() {
        groupResumed = true;
        if (currentId != null && resumedId == null) {
            resumedId = currentId;
            children.get(currentId).resume();
        }
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
        groupResumed = false;
        if (resumedId != null) {
            children.get(resumedId).pause();
            resumedId = null;
        }
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
        dispatchPause(finishing);
        for (ActivityController<? extends Activity> c : children.values()) {
            c.stop().destroy();
        }
        children.clear();
        currentId = null;
    }

    @Implementation
    protected Activity getActivity(String id) {
        ActivityController<? extends Activity> c = children.get(id);
        return c == null ? null : c.get();
    }

    @Implementation
    protected Activity getCurrentActivity() {
        return currentId == null ? null : getActivity(currentId);
    }

    @Implementation
    protected String getCurrentId() {
        return currentId;
    }
}
