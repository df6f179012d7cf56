// Stand-in for androidx.databinding.ViewDataBinding from databinding-runtime, which the registries
// here do not serve. Written from what the app's binding classes (com.alremex.common.databinding)
// call: a binding holds its root and the views found by tag or id, watches the Observable model
// it is given, and runs executeBindings on the main thread after a change.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import java.util.HashMap;
import java.util.Map;

public abstract class ViewDataBinding {
    private static final Handler mainThread = new Handler(Looper.getMainLooper());

    private final View root;
    /** By local field id: the model watched, and the watcher added to it. */
    private final Observable[] models;
    private final Observable.OnPropertyChangedCallback[] watchers;
    /** The binding that includes this one; it binds this one in its own pass. */
    private ViewDataBinding includer;
    private boolean bindPosted;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        models = new Observable[localFieldCount];
        watchers = new Observable.OnPropertyChangedCallback[localFieldCount];
    }

    public abstract boolean setVariable(int variableId, Object value);

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    public View getRoot() {
        return root;
    }

    /** Nothing in the app looks a binding up by its root view, so the root keeps no reference. */
    protected void setRootTag(View view) {
    }

    /** Nothing in the app watches a binding itself, so there is no one to tell. */
    public void notifyPropertyChanged(int fieldId) {
    }

    public void notifyChange() {
    }

    /** No screen gives its binding a lifecycle owner: bindings run as soon as the main thread can. */
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
    }

    protected static boolean safeUnbox(Boolean value) {
        return value != null && value;
    }

    /** Has executeBindings run on the main thread, once for any number of requests made meanwhile. */
    protected void requestRebind() {
        if (includer != null) {
            includer.requestRebind();
            return;
        }
        synchronized (this) {
            if (bindPosted) {
                return;
            }
            bindPosted = true;
        }
        mainThread.post(() -> {
            synchronized (this) {
                bindPosted = false;
            }
            bindIfDirty();
        });
    }

    private void bindIfDirty() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /** Called by an including binding's executeBindings for the binding it includes. */
    protected static void executeBindingsOn(ViewDataBinding included) {
        included.bindIfDirty();
    }

    protected void setContainedBinding(ViewDataBinding included) {
        if (included != null) {
            included.includer = this;
        }
    }

    /**
     * Watches model as local field localFieldId (in place of the model watched there before): a
     * change that onFieldChange accepts brings a rebind.
     */
    protected boolean updateRegistration(int localFieldId, Observable model) {
        Observable old = models[localFieldId];
        if (old == model) {
            return false;
        }
        if (watchers[localFieldId] == null) {
            watchers[localFieldId] = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int fieldId) {
                    if (onFieldChange(localFieldId, sender, fieldId)) {
                        requestRebind();
                    }
                }
            };
        }
        if (old != null) {
            old.removeOnPropertyChangedCallback(watchers[localFieldId]);
        }
        models[localFieldId] = model;
        if (model != null) {
            model.addOnPropertyChangedCallback(watchers[localFieldId]);
        }
        return true;
    }

    /** The app has no binding component, so component is always null. */
    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object component) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent);
    }

    protected static ViewDataBinding bind(Object component, View root, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) component, root, layoutId);
    }

    /**
     * The views of a bound layout, in slots numbered by the binding class: the root in slot 0, each
     * view tagged "binding_N" in slot N, each view listed in viewsWithIds in the slot given for its
     * id, and for an included layout the binding made for it, in the slot includes gives.
     */
    protected static Object[] mapBindings(DataBindingComponent component, View root, int slotCount,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] slots = new Object[slotCount];
        slots[0] = root;
        findViews(component, root, slots, includes, viewsWithIds);
        return slots;
    }

    private static void findViews(DataBindingComponent component, View view, Object[] slots,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            Object tag = child.getTag();
            int[] include = includes == null ? null : includes.byRootTag.get(tag);
            if (include != null) {
                // The included layout's views are its own binding's.
                slots[include[0]] = DataBindingUtil.bind(component, child, include[1]);
                continue;
            }
            if (tag instanceof String && ((String) tag).startsWith("binding_")) {
                slots[Integer.parseInt(((String) tag).substring("binding_".length()))] = child;
            } else if (viewsWithIds != null && viewsWithIds.indexOfKey(child.getId()) >= 0) {
                slots[viewsWithIds.get(child.getId())] = child;
            }
            findViews(component, child, slots, includes, viewsWithIds);
        }
    }

    /** The layouts a bound layout includes, found by their root's tag "layout/NAME_0". */
    protected static class IncludedLayouts {
        /** By root tag: the slot of the included binding, and the included layout's id. */
        private final Map<Object, int[]> byRootTag = new HashMap<>();

        public IncludedLayouts(int slotCount) {
        }

        /** The layouts named, included in the view group of slot parentSlot. */
        public void setIncludes(int parentSlot, String[] names, int[] slots, int[] layoutIds) {
            for (int i = 0; i < names.length; i++) {
                byRootTag.put("layout/" + names[i] + "_0", new int[] {slots[i], layoutIds[i]});
            }
        }
    }
}
