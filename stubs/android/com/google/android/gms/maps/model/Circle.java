// Stand-in for Google Play services maps' Circle (the real maps library needs the Play services app
// on the device). The stand-in GoogleMap makes it and is told of remove.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Circle {
    private final Consumer<Circle> onRemove;

    public Circle(Consumer<Circle> onRemove) {
        this.onRemove = onRemove;
    }

    public void remove() {
        onRemove.accept(this);
    }
}
