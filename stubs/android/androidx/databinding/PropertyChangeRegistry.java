// Stand-in for androidx.databinding.PropertyChangeRegistry from databinding-runtime, which the
// registries here do not serve. Written from its caller, the FarmReport model: it keeps the
// model's watchers and tells each which property changed.
package androidx.databinding;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PropertyChangeRegistry {
    /** Copied on change, so a watcher told of a change may stop watching. */
    private final List<Observable.OnPropertyChangedCallback> watchers = new CopyOnWriteArrayList<>();

    public void add(Observable.OnPropertyChangedCallback watcher) {
        watchers.add(watcher);
    }

    public void remove(Observable.OnPropertyChangedCallback watcher) {
        watchers.remove(watcher);
    }

    public void notifyChange(Observable sender, int propertyId) {
        for (Observable.OnPropertyChangedCallback watcher : watchers) {
            watcher.onPropertyChanged(sender, propertyId);
        }
    }
}
