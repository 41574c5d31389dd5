/*
 * Each kind has a title string and a fixed value string. The value, not the constant's name, is
 * what gets sent.
 */
package com.syvonix.lib.applet.modules.feedback

import com.syvonix.lib.applet.R

/**
 * The kinds of problem a user can report: the abnormal-function ones first, then the complaint
 * ones. value is the problem type sent with the feedback.
 */
internal enum class FeedBackQuestionType(val titleRes: Int, val value: String) {
    /**
     * Declaration order is the order entries and values() return, so any list built from them
     * shows the kinds in this order.
     */
    CANT_OPEN_APP(R.string.fin_applet_fdbk_type_cant_open_app, "cantOpenApp"),
    APP_FALL_BACK(R.string.fin_applet_fdbk_type_app_fall_back, "appFallBack"),
    APP_STUCK(R.string.fin_applet_fdbk_type_app_stuck, "appStuck"),
    /**
     * The name WB_SCREE differs from its value "whiteScreen". Match on the value when reading
     * reports.
     */
    WB_SCREE(R.string.fin_applet_fdbk_type_white_screen, "whiteScreen"),
    CRASH(R.string.fin_applet_fdbk_type_crash, "crash"),
    SURFACE_MIS(R.string.fin_applet_fdbk_type_surface_mis, "surfaceMis"),
    SURFACE_LOAD_SLOW(R.string.fin_applet_fdbk_type_surface_load_slow, "surfaceLoadSlow"),
    /**
     * OTHER ("other") and REPORT_OTHER ("reportOther") are different values. Keep them apart.
     */
    OTHER(R.string.fin_applet_fdbk_type_other, "other"),
    PORNOGRAPHIC(R.string.fin_applet_fdbk_type_pornographic, "pornographic"),
    ERR_GUIDE(R.string.fin_applet_fdbk_type_err_guide, "errGuide"),
    HARASS(R.string.fin_applet_fdbk_type_harass, "harass"),
    FAKE(R.string.fin_applet_fdbk_type_fake, "fake"),
    SMEAR_CAMPAIGN(R.string.fin_applet_fdbk_type_smear_campaign, "smearCampaign"),
    /**
     * The name INCONSISTEN_SVR differs from its value "inconsistentService".
     */
    INCONSISTEN_SVR(R.string.fin_applet_fdbk_type_inconsistent_service, "inconsistentService"),
    ILLEGAL_CRIME(R.string.fin_applet_fdbk_type_illegal_crime, "illegalCrime"),
    TORT(R.string.fin_applet_fdbk_type_tort, "tort"),
    DISINFORMATION(R.string.fin_applet_fdbk_type_disinformation, "disinformation"),
    COLL_PRI_INFO(R.string.fin_applet_fdbk_type_collect_private_info, "collectPrivateInfo"),
    /**
     * Renaming a constant changes only the code. Changing a value changes what is sent for that
     * kind.
     */
    REPORT_OTHER(R.string.fin_applet_fdbk_type_report_other, "reportOther")
}
