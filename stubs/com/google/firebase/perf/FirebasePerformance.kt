// Stand-in for com.google.firebase.perf.FirebasePerformance (Firebase Performance Monitoring SDK):
// holds the collection switch; there is no backend to send traces to.
package com.google.firebase.perf

class FirebasePerformance private constructor() {
    var isPerformanceCollectionEnabled: Boolean = false

    companion object {
        private val instance = FirebasePerformance()

        @JvmStatic
        fun getInstance(): FirebasePerformance = instance
    }
}
