/*
 * Runs a TapTargetView tutorial over the given activity, showing the targets one after another in
 * list order. The listener's callbacks are empty, so finishing, stepping or cancelling the
 * sequence triggers nothing further.
 */
package com.dev.common.utils.viewUtils

import android.app.Activity
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence

class MaterialIntro {
    companion object {
        fun showIntroSequence(context: Activity, targets: List<TapTarget>) {
            TapTargetSequence(context).apply {
                targets(targets)
                listener(object : TapTargetSequence.Listener {
                    override fun onSequenceFinish() {
                    }

                    fun onSequenceStep(lastTarget: TapTarget) {
                    }

                    override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {
                    }

                    override fun onSequenceCanceled(lastTarget: TapTarget) {
                    }
                })
                // Called last, so the sequence already holds its targets and listener when the
                // first target appears.
                start()
            }
        }
    }
}
