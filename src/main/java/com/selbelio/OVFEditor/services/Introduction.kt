/*
 * Persists progress through an introductory guide in SharedPreferences, keyed by an experience
 * number. A newer experience restarts the guide, while an older experience leaves a newer
 * install's result untouched. On construction it reads the stored stage and experience, decides
 * whether the user is returning, derives the current stage, and writes state back when it is
 * missing, incomplete or older. move and finish then advance the stage, but only while the stored
 * experience matches and the stored stage is not COMPLETE.
 */
package com.selbelio.OVFEditor.services

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.edit

class Introduction(
    private val prefs: SharedPreferences,
    private val experience: Int,
    existingUse: () -> Boolean,
) {
    /**
     * existingUse treats any trace of earlier use as a returning user: a library database, a
     * notification prompt or permission, a chosen language, or a review counter.
     */
    constructor(context: Context) : this(
        context.getSharedPreferences("ovf_introduction", Context.MODE_PRIVATE),
        experience = STUDIO,
        existingUse = {
            context.getDatabasePath("library.sqlite").exists() ||
                Notifications.asked(context) ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                    PackageManager.PERMISSION_GRANTED ||
                AppLanguage.selected(context) != null ||
                context.getSharedPreferences("ovf_review", Context.MODE_PRIVATE)
                    .contains("count")
        },
    )

    /**
     * An unknown or missing stored name yields null.
     */
    private val priorStage = GuideStage.entries
        .firstOrNull { it.name == prefs.getString("stage", null) }
    /**
     * A stored stage with no stored experience is taken as STUDIO's; with nothing stored, the
     * current experience is assumed.
     */
    private val priorExperience = prefs.getInt(
        "experience",
        if (priorStage == null) experience else STUDIO,
    )
    /**
     * For example, a stored COMPLETE at experience 1 while running experience 2 counts as
     * returning; otherwise a stored flag wins, and only then is existing use probed.
     */
    val returning = when {
        priorStage == GuideStage.COMPLETE && priorExperience < experience -> true
        prefs.contains("returning") -> prefs.getBoolean("returning", false)
        else -> existingUse()
    }

    var stage: GuideStage =
        when {
            // An installation from a newer project cannot have this older flow accidentally
            // discard its completed introduction.
            priorExperience > experience -> GuideStage.COMPLETE
            // The same experience resumes its saved stage; a returning user who has no saved stage
            // for this experience starts at GUIDE, and others at WELCOME.
            priorExperience == experience && priorStage != null -> priorStage
            returning -> GuideStage.GUIDE
            else -> GuideStage.WELCOME
        }
        private set

    init {
        // Record the current experience when it is missing, incomplete or older.
        if (priorExperience <= experience &&
            (!prefs.contains("experience") || priorStage == null || priorExperience < experience)
        ) {
            prefs.edit {
                putInt("experience", experience)
                putString("stage", stage.name)
                putBoolean("returning", returning)
                // An upgrade clears the previous skipped flag so it does not carry over into the
                // new guide.
                if (priorExperience < experience) remove("skipped")
            }
        }
    }

    fun move(next: GuideStage) {
        // COMPLETE always goes through finish, which records skipped as false.
        if (next == GuideStage.COMPLETE) {
            finish(skipped = false)
            return
        }
        if (!canChange()) return
        stage = next
        prefs.edit { putString("stage", next.name) }
    }

    fun finish(skipped: Boolean) {
        if (!canChange()) return
        stage = GuideStage.COMPLETE
        prefs.edit {
            putString("stage", stage.name)
            putBoolean("skipped", skipped)
        }
    }

    /**
     * Reads the stored values rather than the fields, so a newer experience or completion written
     * elsewhere blocks further changes.
     */
    private fun canChange() =
        prefs.getInt("experience", STUDIO) == experience &&
            prefs.getString("stage", null) != "COMPLETE"

    companion object {
        private const val STUDIO = 2
    }
}
