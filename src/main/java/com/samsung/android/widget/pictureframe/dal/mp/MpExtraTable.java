/*
 * Configures a table query over a fixed content URI that returns each media id with its total
 * smart-crop ratio. Results are limited to the extra media ids supplied in the query parameters.
 * The base constructor runs first. Then the two setters append to the inherited projection list
 * and selection builder.
 */
package com.samsung.android.widget.pictureframe.dal.mp;

import android.net.Uri;

import com.samsung.android.widget.pictureframe.dal.abstraction.query.QueryParams;
import com.samsung.android.widget.pictureframe.dal.abstraction.table.BaseTable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MpExtraTable extends BaseTable {
    private static final Uri AUTHORITY_URI_FACES = Uri.parse("content://secmedia.cmh/extra");
    public static final Companion Companion = new Companion(null);

    public MpExtraTable(QueryParams queryParams) {
        super(AUTHORITY_URI_FACES, queryParams);
        Intrinsics.checkNotNullParameter(queryParams, "queryParams");
        setDefaultProjection();
        setDefaultSelection();
    }

    private final void setDefaultProjection() {
        getMProjectionArray().add("sec_media_id as __absID");
        getMProjectionArray().add("total_smartcrop_ratio as __totalSmartCropRatio");
    }

    private final void setDefaultSelection() {
        // A null id array and an empty array both yield an empty in-list. For example, ids {5, 7}
        // produce "sec_media_id in (5,7)".
        long[] mediaIdsExtra = getMParams().getMediaIdsExtra();
        String idsExtra;
        if (mediaIdsExtra != null) {
            // Builds "(id1,id2,...)"
            StringBuilder builder = new StringBuilder();
            builder.append("(");
            int count = 0;
            for (long id : mediaIdsExtra) {
                // Incrementing before the check puts a comma before every id except the first.
                if (++count > 1) {
                    builder.append(",");
                }
                builder.append(String.valueOf(id));
            }
            builder.append(")");
            idsExtra = builder.toString();
        } else {
            idsExtra = "()";
        }
        getMSelectionBuilder().append("sec_media_id in " + idsExtra);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
