/*
 * Exposes two string-quoting routines through one Kotlin Function1, choosing between them by the
 * id fixed at construction.
 */
package com.samsung.android.widget.pictureframe.database;

import kotlin.jvm.functions.Function1;

public final class StoryDataFunction implements Function1 {
    public final int classId;

    public StoryDataFunction(int i) {
        this.classId = i;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.classId;
        // An argument that is not a String throws ClassCastException here.
        String it = (String) obj;
        // The id picks which of the two merged lambda bodies runs.
        switch (i) {
            case 0:
                return LocalDbUtils$insertAllStoryData$1.quoteValue(it);
            // Any id other than 0, including negative ones, reaches this second routine.
            default:
                return LocalDbUtils$insertStoryIdBnR$1$result$1.quoteValue(it);
        }
    }
}
