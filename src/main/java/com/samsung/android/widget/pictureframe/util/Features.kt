/*
 * Lists device and platform capabilities, and each constant computes its answer in enabling from
 * build values, system properties, floating features or package versions. Callers ask through
 * Features.isEnabled, which caches the first result of each constant for the rest of the process.
 * The companion reads several system properties once when it loads and holds the helpers that the
 * getters share.
 */
package com.samsung.android.widget.pictureframe.util

import android.os.Build
import android.os.SemSystemProperties

enum class Features {
    IS_BOS {
        override val enabling: Boolean
            get() = (Build.VERSION.SDK_INT > 35) ||
                Build.VERSION.RELEASE.startsWith("16.")
    },
    IS_UOS {
        override val enabling: Boolean
            get() = (Build.VERSION.SDK_INT > 33) ||
                Build.VERSION.RELEASE.startsWith("14.")
    },
    ONE_UI_6_1_1 { // One UI 6.1.1
        override val enabling: Boolean
            get() = SEP_VERSION_INT >= 150500
    },
    ONE_UI_7_0 {
        override val enabling: Boolean
            get() = SEP_VERSION_INT >= 160000
    },
    ONE_UI_8_5 {
        override val enabling: Boolean
            get() = SEP_VERSION_INT >= 170500
    },
    /**
     * Reads ONE_UI_6_1_1 through its cached value, so both constants give the same answer.
     */
    SUPPORT_QUICK_VIEW_MULTI_BUCKET_IDS {
        override val enabling: Boolean
            get() = isEnabled(ONE_UI_6_1_1)
    },
    SUPPORT_PICKER_PRESELECTED {

        override val enabling: Boolean
            get() = isEnabled(ONE_UI_6_1_1)
    },
    IS_FOLDABLE_DEVICE {

        // Qualifying with Companion reads the companion's foldable flag. An unqualified enabling
        // would resolve to this override and call itself.
        override val enabling: Boolean
            get() = Companion.enabling
    },
    IS_MULTI_FOLDABLE_DEVICE {
        override val enabling: Boolean
            get() = isMultiFoldable()
    },
    IS_FLIPABLE_DEVICE {
        override val enabling: Boolean
            get() = isFlipSeriesModel()
    },
    SUPPORT_REAL_DATA_PREVIEW {
        override val enabling: Boolean
            get() = false
    },
    SUPPORT_INTERACTIVE_WIDGET {
        override val enabling: Boolean
            get() = false
    },
    SUPPORT_SEC_MP_ORIENTATION_TAG {
        // Compares the media provider package version against a fixed minimum through
        // SecMpVersionHolder.
        override val enabling: Boolean
            get() = SecMpVersionHolder.support(1303)
    },
    SUPPORT_SMART_SUGGESTION {
        override val enabling: Boolean
            get() = false
    },
    IS_SEP_LITE {
        override val enabling: Boolean
            get() {
                // Any one of three sources marks a lite build: this category value, the system
                // feature, or gallery.feature.seplite set to "true".
                val value = FloatingFeatures.getString("SEC_FLOATING_FEATURE_COMMON_CONFIG_SEP_CATEGORY")
                return ("sep_lite" == value || "sep_lite_new" == value) ||
                        hasSystemFeature("com.samsung.feature.samsung_experience_mobile_lite") ||
                        isFeatureEnabledByProperties("seplite")
            }
    },
    IS_TABLET_BY_SYSTEM_PROPERTIES {
        override val enabling: Boolean
            get() = isTabletDeviceBySystemProperties()
    },
    SUPPORT_GALLERY_SECURE_ACTIVITY {
        override val enabling: Boolean
            get() = supportGallerySecureActivity()
    },
    SUPPORT_SAMSUNG_PLACE {
        override val enabling: Boolean
            get() = supportGalleryPlace()
    },
    IS_CHINESE_DEVICE {
        // && binds tighter than ||, so this is true for any listed code, or for PAP only when the
        // country code is CHINA. PAP resolves to the single-string isSalesCode overload.
        override val enabling: Boolean
            get() = isSalesCode("CHN", "CHM", "CHC", "CHU", "CTC", "LHS", "CBK", "OZL") ||
                    isSalesCode("PAP") && isCountryCode("CHINA")
    };

    abstract val enabling: Boolean

    /**
     * Null until first read, then holds the result of enabling for the life of the process.
     */
    private var mIsEnabled: Boolean? = null

    /**
     * Evaluates enabling only on the first call. Later calls return the stored value even if the
     * underlying property or package changes.
     */
    private fun isEnabled(): Boolean {
        if (mIsEnabled == null) {
            mIsEnabled = enabling
        }
        return mIsEnabled!!
    }

    companion object {
        /**
         * Read once when the companion loads. It defaults to 0, which fails every ONE_UI
         * threshold.
         */
        private val SEP_VERSION_INT = SemSystemProperties.getInt("ro.build.version.sep", 0)

        fun isEnabled(feature: Features): Boolean {
            return feature.isEnabled()
        }

        fun isFlipSeriesModel(): Boolean {
            return foldModelHingeDirection() == HINGE_HORIZONTAL
        }

        fun isMultiFoldable(): Boolean {
            return FloatingFeatures.getBoolean("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_MULTI_FOLD")
        }

        private fun hasSystemFeature(feature: String): Boolean {
            try {
                val packageManager = AppResources.appContext.packageManager
                return packageManager.hasSystemFeature(feature)
            } catch (e: Exception) {
                Log.w("Features", "hasSystemFeature failed e= $e")
            }

            return false
        }

        private fun foldModelHingeDirection(): Int {
            // Keeps the low four bits of the fold UX value, so 0x12 masks to 2, which
            // isFlipSeriesModel counts as a horizontal hinge.
            return foldUXValue and 0xf
        }

        private fun isFeatureEnabledByProperties(feature: String): Boolean {
            // Only the exact string "true" enables, and a missing property defaults to "false".
            return "true" ==
                SemSystemProperties.get("gallery.feature.$feature", "false")
        }

        val enabling: Boolean
            get() = FloatingFeatures.getBoolean("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_FOLDABLE_TYPE_FOLD")

        val aospCodecDecoding: Boolean
            get() = AospCodecDecoding

        private val AospCodecDecoding = SemSystemProperties.getBoolean("aosp_codec_decoding", false)

        private val foldUXValue: Int
            get() {
                return FloatingFeatures.getInt(
                    "SEC_FLOATING_FEATURE_SIP_CONFIG_FOLD_UX_VERSION"
                )
            }

        private const val HINGE_HORIZONTAL = 2

        private fun isTabletDeviceBySystemProperties(): Boolean {
            try {
                // Matches any characteristics value containing "tablet", such as
                // "tablet,nosdcard". The empty default gives false.
                return SemSystemProperties.get("ro.build.characteristics", "")
                    .contains("tablet")
            } catch (e: Exception) {
                Log.w("Features", "isTabletDeviceBySystemProperties failed e= $e")
            }
            return false
        }

        /**
         * Compared case-insensitively, so "chn" matches CHN. The empty default matches none of the
         * listed codes.
         */
        private val SALES_CODE = SemSystemProperties.get("ro.csc.sales_code", "")

        private fun isSalesCode(salesCode: String): Boolean {
            return salesCode.equals(SALES_CODE, ignoreCase = true)
        }

        /**
         * Returns on the first matching code, and an empty argument list gives false.
         */
        private fun isSalesCode(vararg salesCodes: String): Boolean {
            for (salesCode in salesCodes) {
                if (salesCode.equals(SALES_CODE, ignoreCase = true)) {
                    return true
                }
            }
            return false
        }

        private fun supportGallerySecureActivity(): Boolean {
            val packageVersion = PackageUtil.getPackageVersion("com.sec.android.gallery3d")
            return packageVersion >= 1560000036L
        }

        private fun supportGalleryPlace(): Boolean {
            return FloatingFeatures.getBoolean("SEC_FLOATING_FEATURE_GALLERY_SUPPORT_SPC_LOCATION_POI")
        }

        private val COUNTRY_CODE = SemSystemProperties.get("ro.csc.country_code", "")

        private fun isCountryCode(countryCode: String): Boolean {
            return countryCode.equals(COUNTRY_CODE, ignoreCase = true)
        }
    }

    object SecMpVersionHolder {
        /**
         * Loaded once when the holder is first touched, and every support call compares against
         * that single value.
         */
        private val sVersion: Long = PackageUtil.getPackageVersion("com.samsung.android.providers.media")
        fun support(version: Long): Boolean {
            return sVersion >= version
        }
    }
}
