package com.zoho.creator.onpremise

/**
 * Animates the text of the dashboard's refresh bar: the message followed by one, two, three dots, every half
 * second, until stopThread.
 */
class LoadingTextViewThread(private val message: String) : Thread() {
    @Volatile
    private var isRunning = true

    override fun run() {
        var dots = 0
        while (isRunning) {
            CreatorDashboardFragment.fragmentInstance?.setTextToLoading(message + ".".repeat(dots % 3 + 1))
            dots++
            try {
                sleep(500)
            } catch (e: InterruptedException) {
                return
            }
        }
    }

    fun stopThread() {
        isRunning = false
        interrupt()
    }
}
