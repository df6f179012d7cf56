// Stand-in: a small replacement for ReActiveAndroid, the ORM the app was built with (not served).
package com.reactiveandroid.internal.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One database: its @Database class, its model classes and its type serializers. */
public final class DatabaseConfig {

    public final Class<?> databaseClass;
    final List<Class<?>> modelClasses;
    final List<Class<?>> typeSerializers;
    final boolean migrationsChecking;

    private DatabaseConfig(Builder builder) {
        databaseClass = builder.databaseClass;
        modelClasses = builder.modelClasses;
        typeSerializers = builder.typeSerializers;
        migrationsChecking = builder.migrationsChecking;
    }

    public static final class Builder {
        private final Class<?> databaseClass;
        private final List<Class<?>> modelClasses = new ArrayList<>();
        private final List<Class<?>> typeSerializers = new ArrayList<>();
        private boolean migrationsChecking = true;

        public Builder(Class<?> databaseClass) {
            this.databaseClass = databaseClass;
        }

        public Builder addModelClasses(Class<?>... classes) {
            modelClasses.addAll(Arrays.asList(classes));
            return this;
        }

        /** Without this, opening an older version of the file throws IllegalStateException. */
        public Builder disableMigrationsChecking() {
            migrationsChecking = false;
            return this;
        }

        public Builder addTypeSerializers(Class<?>... classes) {
            typeSerializers.addAll(Arrays.asList(classes));
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(this);
        }
    }
}
